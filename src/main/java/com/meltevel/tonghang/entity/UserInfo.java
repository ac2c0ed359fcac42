/*
 * Serializable profile of one user. Location and trade are each held twice, as a display name and
 * a numeric id; for example, TradeListFragment turns cityId into a name through
 * MyApplication.getCityNameById. Only id, userId, pic, phone, token and info have setters; the
 * other fields have getters alone. The nested service feeds the service card that HomePageActivity
 * and TradeListFragment show.
 */
package com.meltevel.tonghang.entity;

import java.io.Serializable;

/**
 * A user as the backend sends it. id and userId both hold the user id; phone is also the IM
 * user name; token and impassword come with login and sign-up; info is true once the first
 * profile is filled in.
 */
public class UserInfo implements Serializable {

    /**
     * TradeListFragment builds the homepage route from getId.
     */
    private String id;
    private String userId;
    private String name;
    private String pic;
    private int sex;
    private String company;
    private String position;
    private String remark;
    private String college;
    private String education;
    private String province;
    private int provinceId;
    /**
     * city is text for display, while cityId is the number used for lookups; provinceId and
     * tradeId pair with their names the same way.
     */
    private String city;
    private int cityId;
    private String trade;
    private int tradeId;
    /**
     * HomePageActivity keys the chat route and the FriendManager lookup by this value.
     */
    private String phone;
    private String token;
    private String impassword;
    private boolean info;
    /**
     * Null when the user offers no service; both screens that show users hide the service card
     * then.
     */
    private UserService service;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public int getSex() {
        return sex;
    }

    public String getCompany() {
        return company;
    }

    public String getPosition() {
        return position;
    }

    public String getRemark() {
        return remark;
    }

    public String getCollege() {
        return college;
    }

    public String getEducation() {
        return education;
    }

    public String getProvince() {
        return province;
    }

    public int getProvinceId() {
        return provinceId;
    }

    public String getCity() {
        return city;
    }

    public int getCityId() {
        return cityId;
    }

    public String getTrade() {
        return trade;
    }

    public int getTradeId() {
        return tradeId;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getImpassword() {
        return impassword;
    }

    public boolean isInfo() {
        return info;
    }

    public void setInfo(boolean info) {
        this.info = info;
    }

    public UserService getService() {
        return service;
    }
}
