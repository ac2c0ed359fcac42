/*
 * Holds a trade's id, display name and English name as plain fields with setters.
 */
package com.meltevel.tonghang.entity;

/**
 * A trade (industry); ids 1..14 match the discover grid.
 */
public class Trade {

    private int id;
    private String name;
    private String enName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEnName(String enName) {
        this.enName = enName;
    }
}
