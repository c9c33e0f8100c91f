package com.fenlaro.sfmlite.model;

/**
 * One beat row: its id, name and upload status (0 local, 1 on the server).
 */
public class BeatsModel {
    public String id;
    public String name;
    public int status;

    public BeatsModel(String id, String name, int status) {
        this.id = id;
        this.name = name;
        this.status = status;
    }
}
