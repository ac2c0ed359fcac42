/*
 * Holds a city's id and name, plus the id and name of its province, as plain fields with
 * accessors.
 */
package com.meltevel.tonghang.entity;

import java.io.Serializable;

/**
 * A city; ids are those of the city.json asset. Setters are there for fastjson.
 */
public class City implements Serializable {

    private int id;
    private String name;
    /**
     * Links the city to its province by number, alongside the province name held below.
     */
    private int provinceId;
    private String province;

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

    public int getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(int provinceId) {
        this.provinceId = provinceId;
    }

    public void setProvince(String province) {
        this.province = province;
    }
}
