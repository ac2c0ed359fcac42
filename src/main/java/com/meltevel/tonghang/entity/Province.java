package com.meltevel.tonghang.entity;

import java.util.ArrayList;

/**
 * A province with its cities, as in the city.json asset (read with fastjson).
 */
public class Province {

    private String name;
    private ArrayList<City> cities;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<City> getCities() {
        return cities;
    }

    public void setCities(ArrayList<City> cities) {
        this.cities = cities;
    }
}
