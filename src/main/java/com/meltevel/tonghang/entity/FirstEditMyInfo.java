/*
 * Bundles the trade, city and province lists into one value. All three are set only by the
 * constructor and read only through getters, and each list is kept as the same reference that was
 * passed in.
 */
package com.meltevel.tonghang.entity;

import java.util.List;

/**
 * What the profile and preference screens load: trades, recommended cities, provinces.
 */
public class FirstEditMyInfo {

    private List<Trade> tradeList;
    private List<City> cityList;
    private List<Province> provinceList;

    public FirstEditMyInfo(List<Trade> tradeList, List<City> cityList, List<Province> provinceList) {
        this.tradeList = tradeList;
        this.cityList = cityList;
        this.provinceList = provinceList;
    }

    public List<Trade> getTradeList() {
        return tradeList;
    }

    public List<City> getCityList() {
        return cityList;
    }

    public List<Province> getProvinceList() {
        return provinceList;
    }
}
