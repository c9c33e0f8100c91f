/*
 * Mutable holder for one product line of an order, linked to its order by Order_id, with name,
 * quantity, mrp, ptr and image values kept as strings.
 */
package com.fenlaro.sfmlite.model;

public class AllProductList {
    /**
     * Order_id ties each product row to an order; nothing here checks that the order exists.
     */
    private String Order_id;
    private String Product_id;
    private String Product_name;
    /**
     * Quantity, mrp and ptr are strings, so any arithmetic on them needs parsing by the caller;
     * all fields start null because no constructor sets them.
     */
    private String Product_qty;
    private String Product_mrp;
    private String Product_ptr;
    /**
     * Holds whatever string the setter receives, with no format enforced.
     */
    private String Product_image;

    public String getOrder_id() {
        return Order_id;
    }

    public void setOrder_id(String order_id) {
        Order_id = order_id;
    }

    public String getProduct_id() {
        return Product_id;
    }

    public void setProduct_id(String product_id) {
        Product_id = product_id;
    }

    public String getProduct_name() {
        return Product_name;
    }

    public void setProduct_name(String product_name) {
        Product_name = product_name;
    }

    public String getProduct_qty() {
        return Product_qty;
    }

    public void setProduct_qty(String product_qty) {
        Product_qty = product_qty;
    }

    public String getProduct_mrp() {
        return Product_mrp;
    }

    public void setProduct_mrp(String product_mrp) {
        Product_mrp = product_mrp;
    }

    public String getProduct_ptr() {
        return Product_ptr;
    }

    public void setProduct_ptr(String product_ptr) {
        Product_ptr = product_ptr;
    }

    public String getProduct_image() {
        return Product_image;
    }

    public void setProduct_image(String product_image) {
        Product_image = product_image;
    }
}
