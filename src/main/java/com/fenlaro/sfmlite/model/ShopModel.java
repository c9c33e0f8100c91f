package com.fenlaro.sfmlite.model;

/**
 * One shop of a beat: its id, name and upload status (0 local, 1 on the server).
 */
public class ShopModel {
    public String id;
    public String name;
    public int syncStatus;

    public ShopModel(String id, String name, int syncStatus) {
        this.id = id;
        this.name = name;
        this.syncStatus = syncStatus;
    }
}
