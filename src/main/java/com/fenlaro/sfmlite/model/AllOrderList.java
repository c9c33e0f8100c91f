/*
 * Mutable holder for one order row: order id, date, shop name, id and phone, status, type and a
 * detail string, all kept as strings behind plain getters and setters.
 */
package com.fenlaro.sfmlite.model;

public class AllOrderList {
    /**
     * No constructor assigns these, so every getter returns null until its setter has run.
     */
    private String Order_id, Order_date, Shop_name, Shop_id,Order_status;
    private String Order_type, detail,Shop_phone;

    public String getOrder_id() {
        return Order_id;
    }

    public void setOrder_id(String order_id) {
        Order_id = order_id;
    }

    public String getShop_phone() {
        return Shop_phone;
    }

    public void setShop_phone(String shop_phone) {
        Shop_phone = shop_phone;
    }

    public String getShop_id() {
        return Shop_id;
    }

    public void setShop_id(String shop_id) {
        Shop_id = shop_id;
    }

    public String getShop_name() {
        return Shop_name;
    }

    public void setShop_name(String shop_name) {
        Shop_name = shop_name;
    }

    public String getOrder_date() {
        return Order_date;
    }

    public void setOrder_date(String order_date) {
        Order_date = order_date;
    }

    /**
     * Status is written through setStatus but read through getOrder_status, so the pair does not
     * match by name.
     */
    public void setStatus(String status) {
        Order_status=status;
    }
    public String getOrder_status(){
        return Order_status;
    }

    /**
     * Order_type is reached as OrderType here, not through the underscore naming the other fields
     * use.
     */
    public void setOrderType(String orderType) {
        Order_type=orderType;
    }
    public String getOrderType(){
        return Order_type;
    }

    public void setDetail(String detail){
        this.detail=detail;
    }

    public String getDetail(){
        return this.detail;
    }
}
