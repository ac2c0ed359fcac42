/*
 * Models one row of an index list that is either a header row or an SNS item, marked by a boolean
 * flag. The header object carries a banner list, a list of new messages and one article.
 * NewTongHangMsg holds a single message with its author's UserInfo, and its toString flattens
 * every field into one string. Nothing links the flag to which object is set, so a caller building
 * a header row sets both the flag and the header object, and readers check isHeader before picking
 * getHeader or getSns.
 */
package com.meltevel.tonghang.entity;

import java.io.Serializable;
import java.util.List;

public class MainIndexLeft {

    /**
     * True marks a header row; read through isHeader() and written through the boolean overload of
     * setHeader.
     */
    private boolean isHeader;
    private MainIndexLeftHeader header;

    /**
     * Payload for a non-header row; it is stored independently of the flag and the header object.
     */
    private SNS sns;

    public boolean isHeader() {
        return isHeader;
    }

    /**
     * Overloaded with setHeader(MainIndexLeftHeader): a boolean argument sets the flag, a header
     * argument sets the payload, so building a header row takes both calls.
     */
    public void setHeader(boolean header) {
        isHeader = header;
    }

    public MainIndexLeftHeader getHeader() {
        return header;
    }

    public void setHeader(MainIndexLeftHeader header) {
        this.header = header;
    }

    public SNS getSns() {
        return sns;
    }

    public void setSns(SNS sns) {
        this.sns = sns;
    }

    public static class MainIndexLeftHeader {
        /**
         * banners : []
         * newMsgs : []
         */
        private List<Banner> banners;
        private List<NewTongHangMsg> newMsgs;

        /**
         * A single article held next to the two lists; unlike them it is one object and stays null
         * until set.
         */
        private Article hotArtical;

        public List<Banner> getBanners() {
            return banners;
        }

        public void setBanners(List<Banner> banners) {
            this.banners = banners;
        }

        public Article getHotArtical() {
            return hotArtical;
        }

        public void setHotArtical(Article hotArtical) {
            this.hotArtical = hotArtical;
        }


        public void setNewMsgs(List<NewTongHangMsg> newMsgs) {
            this.newMsgs = newMsgs;
        }

        public List<NewTongHangMsg> getNewMsgs() {
            return newMsgs;
        }
    }


    /**
     * Static nested, so it holds no MainIndexLeft and serializes alone.
     */
    public static class NewTongHangMsg implements Serializable {

        private int id;
        private int contentId;
        private int circleId;
        /**
         * Kept as a long; the class applies no conversion or unit of its own.
         */
        private long datetime;
        private String content;
        private UserInfo userinfo;
        private String type;
        private String title;
        private String url;

        private int pidId;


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

        public UserInfo getUserinfo() {
            return userinfo;
        }

        public void setUserinfo(UserInfo userinfo) {
            this.userinfo = userinfo;
        }

        @Override
        public String toString() {
            // Stays "" if anything throws; the exception is swallowed. A null userinfo shows as null.
            String info = "";
            // Values are joined with no separator before the next label, e.g. id 5 and contentId 7
            // give "id:5contentId:7...".
            try {
                // userinfo adds name, pic, company, position and remark joined by commas, or the
                // text null when it is absent.
                info = "id:" + id +
                        "contentId:" + contentId +
                        "circleId:" + circleId +
                        "content:" + content +
                        "datetime:" + datetime +
                        "type:" + type +
                        "title:" + title +
                        "pidId:" + pidId +
                        "url:" + url +
                        "userinfo:" + (userinfo == null ? null : userinfo.getName() + ","
                        + userinfo.getPic() + ","
                        + userinfo.getCompany() + ","
                        + userinfo.getPosition() + "," + userinfo.getRemark());
            } catch (Exception e) {

            }
            return info;
        }


    }
}
