/*
 * Flat, serializable record of one message that stores the message fields (content id, type,
 * title, content, url, circle, pidId, datetime) next to the author's profile fields copied out one
 * by one. This lets it persist as a single xUtils database row keyed on id. All accessors are
 * plain field reads and writes, except getRemark, which maps null to an empty string.
 */
package com.meltevel.tonghang.entity;

import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;

public class NewTongHangBean implements Serializable {

    @Id
    private int id;
    private int contentId;
    private String type;
    private String title;
    private String content;
    private String url;

    private String uid;
    private int cId;
    private String pic;
    private String name;
    private String company;
    private String position;
    private String remark;

    private int pidId;
    private int circleId;
    private long datetime;


    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    public void setCId(int cId) {
        this.cId = cId;
    }

    public int getCId() {
        return cId;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getPic() {
        return pic;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getCompany() {
        return company;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getPosition() {
        return position;

    }

    /**
     * The only getter with a default: a null remark reads as "", so callers can concatenate it
     * without printing "null", while the other string getters return null unchanged.
     */
    public String getRemark() {
        return remark == null ? "" : remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }


    public void setContentId(int contentId) {
        this.contentId = contentId;
    }

    public int getContentId() {
        return contentId;
    }


    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setCircleId(int circleId) {
        this.circleId = circleId;
    }

    public int getCircleId() {
        return circleId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public long getDatetime() {
        return datetime;
    }

    public void setDatetime(long datetime) {
        this.datetime = datetime;
    }

    public void setPidId(int pidId) {
        this.pidId = pidId;
    }

    public int getPidId() {
        return pidId;
    }
}
