/*
 * Section header for a grouped product list: a title, a category string and the BottomProductModel
 * items listed under it.
 */
package com.fenlaro.sfmlite.model;

import java.util.ArrayList;

public class HeaderProductModel {
    private String headerTitle,headerCat;
    private String GifId;
    private ArrayList<BottomProductModel> allItemsInSection;

    public String getHeaderTitle() {
        return headerTitle;
    }

    public void setHeaderTitle(String headerTitle) {
        this.headerTitle = headerTitle;
    }

    public String getHeaderCat() {
        return headerCat;
    }

    /**
     * setHeaderId writes headerCat, which getHeaderCat reads back; there is no separate id field.
     */
    public void setHeaderId(String headerCat) {
        this.headerCat = headerCat;
    }

    public ArrayList<BottomProductModel> getAllItemsInSection() {
        return allItemsInSection;
    }

    /**
     * Keeps the caller's list reference itself, so later changes to that list show through
     * getAllItemsInSection.
     */
    public void setAllItemsInSection(ArrayList<BottomProductModel> allItemsInSection) {
        this.allItemsInSection = allItemsInSection;
    }

}
