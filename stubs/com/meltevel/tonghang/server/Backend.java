/*
 * Stand-in for the app's own backend, which can't be had here: the data it keeps in memory and one
 * method per call of retrofit/ApiService and the upload addresses. BackendServer does the HTTP.
 * Posts, articles and services share one id space, as like/comment/share take a bare id. Times are
 * epoch milliseconds, as the entities read them.
 */
package com.meltevel.tonghang.server;

import com.meltevel.tonghang.widget.indexableListview.StringMatcher;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

class Backend {

    static final int POST = 1, ARTICLE = 2, SERVICE = 3;
    static final long DAY = 24 * 3600 * 1000L;

    static final String[] TRADES = {"原料行业", "织造加工行业", "坯布行业", "印染加工行业", "后整理行业", "面料行业",
            "家纺行业", "服装/成品业", "辅料/皮革业", "纺机/配件业", "互联网/电商", "物流/货运行业", "会计/财务行业", "其他行业"};
    /** Provinces and cities, the same ids as the app's assets/city.json. */
    static final String[] PROVINCES = {"浙江省", "江苏省", "广东省", "福建省"};
    static final Object[][] CITIES = {{101, "杭州"}, {102, "绍兴"}, {103, "宁波"}, {201, "苏州"}, {202, "南通"},
            {203, "无锡"}, {301, "广州"}, {302, "深圳"}, {303, "佛山"}, {401, "福州"}, {402, "泉州"}};
    static final int[] RECOMMEND_AREA = {101, 102, 201, 301, 302, 402};

    static class Refuse extends Exception {
        final int code;

        Refuse(int code, String msg) {
            super(msg);
            this.code = code;
        }

        Refuse(String msg) {
            this(400, msg);
        }
    }

    static class Upload {
        final String field, filename;
        final byte[] data;

        Upload(String field, String filename, byte[] data) {
            this.field = field;
            this.filename = filename;
            this.data = data;
        }
    }

    static class Req {
        final Map<String, String> p = new HashMap<>();
        final List<Upload> uploads = new ArrayList<>();
        User user;
    }

    static class User {
        int id, sex, provinceId, cityId, tradeId;
        String mobile, password, token, impassword, name, pic, company, position, remark, college, education;
        long created, active, cmsgRead, articleRead, trackRead;
        final Set<Integer> friends = new LinkedHashSet<>();
    }

    /** A post, an article or a service. */
    static class Item {
        int id, kind, owner, tradeId, hot, pageView, shares;
        String title, content, url, pic;
        long datetime;
        List<String> imgs = new ArrayList<>();
        final List<Integer> likes = new ArrayList<>();
        final List<Integer> sharers = new ArrayList<>();
        final Set<Integer> seen = new HashSet<>();
        final List<Cmt> comments = new ArrayList<>();
    }

    static class Cmt {
        int id, circleId, replyId, userId;
        String content;
        long datetime;
    }

    static class Msg {
        int id, to, from, type, contentId;
        String title, content, url;
        long datetime;
        boolean read;
    }

    static class Apply {
        int from, to, confirm;
        long datetime;
        boolean seen;
    }

    static class Visit {
        int visitor, owner;
        long time;
    }

    static class Fav {
        int id, userId, itemId, type;
    }

    String baseUrl;
    final Map<String, String> codes = new HashMap<>();
    final Set<String> verified = new HashSet<>();
    final Map<String, byte[]> files = new HashMap<>();
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<Integer, Item> items = new LinkedHashMap<>();
    final List<Msg> messages = new ArrayList<>();
    final List<Apply> applies = new ArrayList<>();
    final List<Visit> visits = new ArrayList<>();
    final List<Fav> favs = new ArrayList<>();
    final List<Map<String, Object>> banners = new ArrayList<>();
    private final Random random = new Random();
    private int userSeq, itemSeq, cmtSeq, msgSeq, favSeq;
    private long clock;

    Backend() {
        String[][] articles = {
                {"1", "今年秋冬面料流行趋势发布", "天然纤维与功能性面料继续走强，色彩以大地色系为主。"},
                {"6", "面料市场周报：订单回暖", "本周轻纺市场成交量环比上升，针织面料走货较快。"},
                {"4", "印染企业环保改造进展", "多家印染企业完成废水处理升级，产能逐步恢复。"},
                {"8", "服装外贸订单新变化", "小单快反成为主流，工厂需要更灵活的排产。"},
                {"0", "纺织行业用工情况调查", "熟练工缺口仍在，自动化设备投入持续增加。"}};
        for (int i = 0; i < articles.length; i++) {
            Item a = newItem(ARTICLE, 0);
            a.tradeId = Integer.parseInt(articles[i][0]);
            a.title = articles[i][1];
            a.content = articles[i][2];
            a.datetime = System.currentTimeMillis() - (i + 1) * DAY / 2;
            a.hot = i == 0 ? 1 : 0;
            a.pic = "/files/" + image("article" + a.id, new Color(70 + 30 * i, 130, 180));
        }
        int first = items.keySet().iterator().next();
        banners.add(m("img", "/files/" + image("banner1", new Color(230, 120, 60)), "url", "/article/" + first));
        banners.add(m("img", "/files/" + image("banner2", new Color(60, 160, 110)), "url", "/article/" + (first + 1)));
    }

    /** A strictly increasing clock, so "since last read" never loses an event of the same millisecond. */
    long now() {
        clock = Math.max(clock + 1, System.currentTimeMillis());
        return clock;
    }

    private String image(String name, Color color) {
        try {
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, color.getRGB());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            files.put(name + ".png", out.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return name + ".png";
    }

    private Item newItem(int kind, int owner) {
        Item it = new Item();
        it.id = ++itemSeq;
        it.kind = kind;
        it.owner = owner;
        it.datetime = now();
        items.put(it.id, it);
        return it;
    }

    /** The HTML of an article page or of the welcome notice, or null. */
    String page(String path) {
        String title = null, text = null;
        if (path.equals("/welcome")) {
            title = "欢迎加入同行";
            text = "在这里认识同行，发布动态，阅读行业资讯。";
        } else if (path.startsWith("/article/")) {
            Item a = items.get(num(path.substring(9), 0));
            if (a == null || a.kind != ARTICLE) return null;
            title = a.title;
            text = a.content;
        }
        return title == null ? null : "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h2>"
                + title + "</h2><p>" + text + "</p></body></html>";
    }

    Object call(String call, Req r) throws Refuse {
        switch (call) {
            case "support/gettrade": return trades();
            case "support/getprovince": return provinces();
            case "support/getcity": return cities(num(r.p.get("provinceId"), 0));
            case "support/getrecommendarea": return recommendArea();
            case "support/getverifycode": return getVerifyCode(r);
            case "support/verifycode": return verifyCode(r);
            case "support/banner": return abs(banners);
            case "user/login": return login(r);
            case "user/regist": return regist(r);
            case "user/password": return resetPassword(r);
        }
        User me = r.user;
        if (me == null) throw new Refuse(403, "请先登录");
        switch (call) {
            case "support/message": return messages(me);
            case "support/cmessage": return cmessage(me);
            case "support/messageamount": return messageAmount(me);
            case "support/readmessage": return readMessage(me, num(r.p.get("id"), 0));
            case "support/readcmessage": me.cmsgRead = now(); return null;
            case "user/modifypassword": return modifyPassword(me, r);
            case "user/modifyicon": return modifyIcon(me, r);
            case "user/modifyinfo": return modifyInfo(me, r);
            case "user/getinfo": return userJson(target(r, me), me);
            case "user/gettrack": return tracks(me, r);
            case "user/getservice": return snsJson(item(r.p.get("id"), SERVICE), me);
            case "user/getservices": return services(target(r, me));
            case "user/addservice": return saveService(me, r, null);
            case "user/updateservice": return saveService(me, r, item(r.p.get("id"), SERVICE));
            case "social/recommend": return recommend(me, r);
            case "social/browsearticle": return browseArticle(me, r);
            case "social/browsesns": return browseSns(me, r);
            case "social/hotarticle": return hotArticle(me);
            case "social/getsns": return snsJson(item(r.p.get("circleId"), POST), me);
            case "social/getarticle": return getArticle(me, item(r.p.get("id"), ARTICLE));
            case "social/publishsns": return publish(me, r);
            case "social/delete": return delete(me, item(r.p.get("id"), POST));
            case "social/like": return like(me, item(r.p.get("id"), 0));
            case "social/comment": return comment(me, item(r.p.get("id"), 0), r);
            case "social/share": return share(me, item(r.p.get("id"), 0));
            case "social/favorite": return favorite(me, item(r.p.get("id"), 0));
            case "social/favorites": return favorites(me);
            case "social/applyfriend": return applyFriend(me, r);
            case "social/friendapply": return friendApply(me);
            case "social/confirmfriend": return confirmFriend(me, r);
            case "social/friends": return friends(me);
            case "social/homepage": return homepage(me, target(r, me));
            case "search/searchuser": return searchUser(me, r.p.get("key"));
        }
        throw new Refuse(404, "未知接口: " + call);
    }

    // ---- support ----

    private List<Object> trades() {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < TRADES.length; i++) list.add(m("id", i + 1, "name", TRADES[i], "enName", ""));
        return list;
    }

    private List<Object> provinces() {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < PROVINCES.length; i++) {
            list.add(m("id", i + 1, "name", PROVINCES[i], "cities", cities(i + 1)));
        }
        return list;
    }

    private List<Object> cities(int provinceId) {
        List<Object> list = new ArrayList<>();
        for (Object[] c : CITIES) {
            if ((int) c[0] / 100 == provinceId) list.add(cityJson((int) c[0]));
        }
        return list;
    }

    private List<Object> recommendArea() {
        List<Object> list = new ArrayList<>();
        for (int id : RECOMMEND_AREA) list.add(cityJson(id));
        return list;
    }

    private Map<String, Object> cityJson(int id) {
        return m("id", id, "name", cityName(id), "provinceId", id / 100, "province", provinceName(id / 100));
    }

    static String cityName(int id) {
        for (Object[] c : CITIES) if ((int) c[0] == id) return (String) c[1];
        return null;
    }

    static String provinceName(int id) {
        return id > 0 && id <= PROVINCES.length ? PROVINCES[id - 1] : null;
    }

    static String tradeName(int id) {
        return id > 0 && id <= TRADES.length ? TRADES[id - 1] : null;
    }

    private Object getVerifyCode(Req r) throws Refuse {
        String mobile = need(r, "mobile");
        boolean registered = byMobile(mobile) != null;
        // type 2 is a password reset, any other type a sign-up
        if ("2".equals(r.p.get("type"))) {
            if (!registered) throw new Refuse("该手机未注册,请直接注册.");
        } else if (registered) {
            throw new Refuse("该手机已注册,请直接登陆.");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(mobile, code);
        verified.remove(mobile);
        System.out.println("[backend] SMS code for " + mobile + ": " + code);
        return m("isRegist", String.valueOf(registered));
    }

    private Object verifyCode(Req r) throws Refuse {
        String mobile = need(r, "mobile");
        if (!need(r, "code").equals(codes.get(mobile))) throw new Refuse("验证码错误");
        verified.add(mobile);
        return m("mobile", mobile);
    }

    // ---- account ----

    User userById(String id) {
        return users.get(num(id, 0));
    }

    private User byMobile(String mobile) {
        for (User u : users.values()) if (u.mobile.equals(mobile)) return u;
        return null;
    }

    private Object login(Req r) throws Refuse {
        String mobile = r.p.get("mobile"), password = r.p.get("password");
        if (empty(mobile) || empty(password)) throw new Refuse("手机号和密码不能为空");
        User u = byMobile(mobile);
        if (u == null) throw new Refuse("该手机号未注册");
        if (!u.password.equals(password)) throw new Refuse("密码错误");
        u.token = UUID.randomUUID().toString().replace("-", "");
        u.active = now();
        Map<String, Object> j = userJson(u, u);
        j.put("impassword", u.impassword);
        return j;
    }

    private Object regist(Req r) throws Refuse {
        String mobile = need(r, "mobile"), password = need(r, "password");
        if (byMobile(mobile) != null) throw new Refuse("该手机已注册,请直接登陆.");
        if (!verified.remove(mobile)) throw new Refuse("请先验证手机号");
        codes.remove(mobile);
        User u = new User();
        u.id = ++userSeq;
        u.mobile = mobile;
        u.password = password;
        u.token = UUID.randomUUID().toString().replace("-", "");
        u.impassword = UUID.randomUUID().toString().substring(0, 8);
        u.created = u.active = now();
        users.put(u.id, u);
        message(u.id, 0, 1, 0, "欢迎加入同行", "完善资料，认识更多同行。", baseUrl + "/welcome");
        Map<String, Object> j = userJson(u, u);
        j.put("impassword", u.impassword);
        return j;
    }

    private Object resetPassword(Req r) throws Refuse {
        // the two English messages are the ones ForgetPwdActivity translates
        User u = byMobile(need(r, "mobile"));
        if (u == null) throw new Refuse("userId invalid");
        if (!need(r, "code").equals(codes.get(u.mobile))) throw new Refuse("verify code wrong ");
        u.password = need(r, "password");
        codes.remove(u.mobile);
        return m();
    }

    private Object modifyPassword(User me, Req r) throws Refuse {
        if (!me.password.equals(r.p.get("old"))) throw new Refuse("原密码错误");
        me.password = need(r, "password");
        return m();
    }

    private Object modifyIcon(User me, Req r) throws Refuse {
        if (r.uploads.isEmpty()) throw new Refuse("请选择头像");
        me.pic = save(r.uploads.get(0));
        return userJson(me, me);
    }

    private Object modifyInfo(User me, Req r) {
        Map<String, String> p = r.p;
        if (p.containsKey("name")) me.name = p.get("name");
        if (p.containsKey("company")) me.company = p.get("company");
        if (p.containsKey("position")) me.position = p.get("position");
        if (p.containsKey("college")) me.college = p.get("college");
        if (p.containsKey("education")) me.education = p.get("education");
        if (!empty(p.get("tags"))) me.remark = p.get("tags");
        me.sex = num(p.get("sex"), me.sex);
        me.tradeId = num(p.get("tradeId"), me.tradeId);
        me.cityId = num(p.get("cityId"), me.cityId);
        me.provinceId = num(p.get("provinceId"), me.provinceId);
        return userJson(me, me);
    }

    private User target(Req r, User me) throws Refuse {
        String id = r.p.get("userId");
        if (empty(id)) return me;
        User u = userById(id);
        if (u == null) throw new Refuse("用户不存在");
        return u;
    }

    // ---- messages ----

    private void message(int to, int from, int type, int contentId, String title, String content, String url) {
        Msg g = new Msg();
        g.id = ++msgSeq;
        g.to = to;
        g.from = from;
        g.type = type;
        g.contentId = contentId;
        g.title = title;
        g.content = content;
        g.url = url;
        g.datetime = now();
        messages.add(g);
    }

    private Object messages(User me) {
        List<Object> list = new ArrayList<>();
        for (int i = messages.size() - 1; i >= 0; i--) {
            Msg g = messages.get(i);
            if (g.to != me.id) continue;
            list.add(m("id", g.id, "type", g.type, "contentId", g.contentId, "title", g.title, "content", g.content,
                    "url", g.url, "datetime", g.datetime, "read", g.read,
                    "userinfo", g.from > 0 ? userJson(users.get(g.from), me) : null));
            // review notices count as read once listed: the app clears that count on opening the tab
            if (g.type == 4) g.read = true;
        }
        return list;
    }

    private Object readMessage(User me, int id) {
        for (Msg g : messages) if (g.id == id && g.to == me.id) g.read = true;
        return null;
    }

    /** Comments by others on my posts, or replies to my comments there, since I last read them. */
    private Object cmessage(User me) {
        List<Object> list = new ArrayList<>();
        for (Item it : items.values()) {
            if (it.kind != POST) continue;
            for (Cmt c : it.comments) {
                Cmt parent = comment(it, c.replyId);
                boolean mine = it.owner == me.id || (parent != null && parent.userId == me.id);
                if (mine && c.userId != me.id && c.datetime > me.cmsgRead) {
                    list.add(0, m("id", c.id, "contentId", it.id, "circleId", it.id, "pidId", c.replyId, "type", "3",
                            "title", it.content, "url", it.imgs.isEmpty() ? null : it.imgs.get(0), "content", c.content,
                            "datetime", c.datetime, "userinfo", userJson(users.get(c.userId), me)));
                }
            }
        }
        return list;
    }

    private Object messageAmount(User me) {
        int[] unread = new int[6];
        for (Msg g : messages) if (g.to == me.id && !g.read) unread[g.type]++;
        int friend = 0, track = 0, articles = 0;
        for (Apply a : applies) if (a.to == me.id && a.confirm == 0 && !a.seen) friend++;
        for (Visit v : visits) if (v.owner == me.id && v.time > me.trackRead) track++;
        for (Item it : items.values()) if (it.kind == ARTICLE && it.datetime > me.articleRead) articles++;
        return m("system", unread[1], "circle", unread[2], "article", unread[3], "check", unread[4], "service", unread[5],
                "friend", friend, "track", track, "articleunread", articles, "unReadMsgCount", 0);
    }

    // ---- content ----

    private Item item(String id, int kind) throws Refuse {
        Item it = items.get(num(id, 0));
        if (it == null || (kind != 0 && it.kind != kind)) throw new Refuse("内容不存在或已删除");
        return it;
    }

    private static Cmt comment(Item it, int id) {
        for (Cmt c : it.comments) if (c.id == id) return c;
        return null;
    }

    private String save(Upload u) {
        int dot = u.filename.lastIndexOf('.');
        String name = UUID.randomUUID().toString().replace("-", "") + (dot >= 0 ? u.filename.substring(dot) : ".jpg");
        files.put(name, u.data);
        return baseUrl + "/files/" + name;
    }

    private Object publish(User me, Req r) throws Refuse {
        String content = r.p.get("content");
        if (empty(content) && r.uploads.isEmpty()) throw new Refuse("内容不能为空");
        Item it = newItem(POST, me.id);
        it.content = content;
        for (Upload u : r.uploads) it.imgs.add(save(u));
        return Arrays.asList(snsJson(it, me));
    }

    private Object saveService(User me, Req r, Item it) throws Refuse {
        if (it != null && it.owner != me.id) throw new Refuse("只能修改自己的服务");
        if (empty(r.p.get("name")) || empty(r.p.get("describe"))) throw new Refuse("请填写服务标题和描述");
        if (it == null) {
            it = newItem(SERVICE, me.id);
        } else {
            // filepaths holds the images kept, comma separated
            it.imgs = new ArrayList<>();
            for (String s : r.p.getOrDefault("filepaths", "").split(",")) if (!s.trim().isEmpty()) it.imgs.add(s.trim());
        }
        it.title = r.p.get("name");
        it.content = r.p.get("describe");
        for (Upload u : r.uploads) it.imgs.add(save(u));
        message(me.id, 0, 4, it.id, "服务审核通过", "你的服务「" + it.title + "」已通过审核。", null);
        return serviceJson(it, me);
    }

    private Object services(User owner) {
        List<Object> list = new ArrayList<>();
        for (Item it : items.values()) if (it.kind == SERVICE && it.owner == owner.id) list.add(serviceJson(it, null));
        return list;
    }

    private Item firstService(User u) {
        for (Item it : items.values()) if (it.kind == SERVICE && it.owner == u.id) return it;
        return null;
    }

    /** pageNo is a cursor here: the id of the last post already shown (0: from the newest; -1, as
     * the app sends it after an empty page: the end, nothing more). */
    private Object browseSns(User me, Req r) {
        String userId = r.p.get("userId");
        int cursor = num(r.p.get("pageNo"), 0), size = num(r.p.get("pageSize"), 10);
        List<Object> list = new ArrayList<>();
        if (cursor < 0) return list;
        for (Item it : newestFirst()) {
            if (list.size() >= size) break;
            if (it.kind != POST || (cursor > 0 && it.id >= cursor)) continue;
            User owner = users.get(it.owner);
            boolean shown = empty(userId) ? owner == me || me.friends.contains(owner.id) || (me.tradeId > 0 && owner.tradeId == me.tradeId)
                    : String.valueOf(owner.id).equals(userId);
            if (shown) list.add(snsJson(it, me));
        }
        return list;
    }

    private List<Item> newestFirst() {
        List<Item> list = new ArrayList<>(items.values());
        list.sort(Comparator.comparingInt((Item it) -> it.id).reversed());
        return list;
    }

    /** pageNo is an offset here, as MainIndexRightFragment sends it. */
    private Object browseArticle(User me, Req r) {
        int trade = num(r.p.get("tradeId"), 0), offset = num(r.p.get("pageNo"), 0), size = num(r.p.get("pageSize"), 10);
        me.articleRead = now();
        List<Item> found = new ArrayList<>();
        for (Item it : items.values()) {
            if (it.kind == ARTICLE && (trade == 0 || it.tradeId == trade || it.tradeId == 0)) found.add(it);
        }
        found.sort(Comparator.comparingLong((Item it) -> it.datetime).reversed());
        List<Object> list = new ArrayList<>();
        for (int i = Math.max(offset, 0); i < found.size() && list.size() < size; i++) list.add(articleJson(found.get(i), me));
        return list;
    }

    private Object hotArticle(User me) {
        List<Object> list = new ArrayList<>();
        for (Item it : items.values()) if (it.kind == ARTICLE && it.hot > 0) list.add(articleJson(it, me));
        return list;
    }

    private Object getArticle(User me, Item a) {
        a.pageView++;
        a.seen.add(me.id);
        return snsJson(a, me);
    }

    private Object delete(User me, Item it) throws Refuse {
        if (it.owner != me.id) throw new Refuse("只能删除自己的动态");
        items.remove(it.id);
        return null;
    }

    private Object like(User me, Item it) {
        if (!it.likes.remove((Integer) me.id)) it.likes.add(me.id);
        return null;
    }

    /** commentId is the comment answered, if any; the answer is the item's new comment list. */
    private Object comment(User me, Item it, Req r) throws Refuse {
        String content = r.p.get("content");
        if (empty(content)) throw new Refuse("评论内容不能为空");
        Cmt c = new Cmt();
        c.id = ++cmtSeq;
        c.circleId = it.id;
        c.userId = me.id;
        c.content = content;
        c.datetime = now();
        Cmt parent = comment(it, num(r.p.get("commentId"), 0));
        c.replyId = parent == null ? 0 : parent.id;
        it.comments.add(c);

        int type = it.kind == POST ? 2 : it.kind == ARTICLE ? 3 : 5;
        String what = it.kind == POST ? "动态" : it.kind == ARTICLE ? "文章" : "服务";
        Set<Integer> to = new LinkedHashSet<>();
        if (it.owner > 0) to.add(it.owner);
        if (parent != null) to.add(parent.userId);
        to.remove(me.id);
        for (int uid : to) {
            String title = parent != null && parent.userId == uid ? "回复了你的评论: " : "评论了你的" + what + ": ";
            message(uid, me.id, type, it.id, title + content, content, null);
        }
        return commentsJson(it);
    }

    private Object share(User me, Item it) {
        it.shares++;
        if (!it.sharers.contains(me.id)) it.sharers.add(me.id);
        return null;
    }

    private Fav fav(User me, int itemId) {
        for (Fav f : favs) if (f.userId == me.id && f.itemId == itemId) return f;
        return null;
    }

    private Object favorite(User me, Item it) throws Refuse {
        if (it.kind == POST) throw new Refuse("只能收藏文章和服务");
        Fav f = fav(me, it.id);
        if (f != null) {
            favs.remove(f);
        } else {
            f = new Fav();
            f.id = ++favSeq;
            f.userId = me.id;
            f.itemId = it.id;
            f.type = it.kind == ARTICLE ? 2 : 3;
            favs.add(f);
        }
        return favorites(me);
    }

    private Object favorites(User me) {
        List<Object> list = new ArrayList<>();
        for (int i = favs.size() - 1; i >= 0; i--) {
            Fav f = favs.get(i);
            Item it = items.get(f.itemId);
            if (f.userId != me.id || it == null) continue;
            list.add(m("favoriteId", f.id, "type", f.type, it.kind == ARTICLE ? "article" : "service",
                    it.kind == ARTICLE ? articleJson(it, me) : serviceJson(it, me)));
        }
        return list;
    }

    // ---- people ----

    /** New users (the last three days) first, then the others by activity; tradeId defaults to mine. */
    private Object recommend(User me, Req r) {
        int trade = num(r.p.get("tradeId"), me.tradeId);
        int page = Math.max(num(r.p.get("pageNo"), 1), 1), size = num(r.p.get("pageSize"), 10);
        long since = System.currentTimeMillis() - 3 * DAY;
        List<User> fresh = new ArrayList<>(), active = new ArrayList<>();
        for (User u : users.values()) {
            if (u == me || u.name == null || (trade > 0 && u.tradeId != trade)) continue;
            (u.created > since ? fresh : active).add(u);
        }
        fresh.sort(Comparator.comparingLong((User u) -> u.created).reversed());
        active.sort(Comparator.comparingLong((User u) -> u.active).reversed());
        List<User> all = new ArrayList<>(fresh);
        all.addAll(active);
        List<Object> newList = new ArrayList<>(), activeList = new ArrayList<>();
        for (int i = (page - 1) * size; i < all.size() && i < page * size; i++) {
            User u = all.get(i);
            (fresh.contains(u) ? newList : activeList).add(userJson(u, me));
        }
        return m("new", newList, "active", activeList);
    }

    private Object searchUser(User me, String key) {
        List<Object> list = new ArrayList<>();
        for (User u : users.values()) {
            if (!empty(key) && (contains(u.name, key) || contains(u.company, key) || contains(u.remark, key))) list.add(userJson(u, me));
        }
        return list;
    }

    private static boolean contains(String field, String key) {
        return field != null && field.contains(key);
    }

    private Object homepage(User me, User u) {
        if (u != me) {
            visits.removeIf(v -> v.owner == u.id && v.visitor == me.id);
            Visit v = new Visit();
            v.owner = u.id;
            v.visitor = me.id;
            v.time = now();
            visits.add(v);
        }
        return m("userinfo", userJson(u, me), "friend", me.friends.contains(u.id), "apply", pending(me.id, u.id) != null);
    }

    /** The visitors of a user, latest first; pageNo is an offset, as TracksListFragment sends it. */
    private Object tracks(User me, Req r) throws Refuse {
        User u = target(r, me);
        int offset = num(r.p.get("pageNo"), 0), size = num(r.p.get("pageSize"), 10);
        if (u == me) me.trackRead = now();
        List<Object> list = new ArrayList<>();
        int seen = 0;
        for (int i = visits.size() - 1; i >= 0 && list.size() < size; i--) {
            Visit v = visits.get(i);
            if (v.owner == u.id && seen++ >= offset) {
                list.add(m("userinfo", userJson(users.get(v.visitor), me), "createTime", v.time));
            }
        }
        return list;
    }

    private Apply pending(int from, int to) {
        for (Apply a : applies) if (a.from == from && a.to == to && a.confirm == 0) return a;
        return null;
    }

    /** With the id of another user it sends a request; either way it answers the requests I sent. */
    private Object applyFriend(User me, Req r) throws Refuse {
        User u = userById(r.p.get("userId"));
        if (u != null && u != me) {
            if (me.friends.contains(u.id)) throw new Refuse("你们已经是好友了");
            if (pending(me.id, u.id) == null) {
                Apply a = new Apply();
                a.from = me.id;
                a.to = u.id;
                a.datetime = now();
                applies.add(a);
            }
        }
        List<Object> list = new ArrayList<>();
        for (int i = applies.size() - 1; i >= 0; i--) {
            Apply a = applies.get(i);
            if (a.from == me.id) list.add(applyJson(a, a.to, me));
        }
        return list;
    }

    private Object friendApply(User me) {
        List<Object> list = new ArrayList<>();
        for (int i = applies.size() - 1; i >= 0; i--) {
            Apply a = applies.get(i);
            if (a.to != me.id || a.confirm != 0) continue;
            list.add(applyJson(a, a.from, me));
            a.seen = true;
        }
        return list;
    }

    private Object confirmFriend(User me, Req r) throws Refuse {
        Apply a = pending(num(r.p.get("userId"), 0), me.id);
        if (a == null) throw new Refuse("没有这条好友申请");
        a.confirm = 1;
        a.seen = true;
        me.friends.add(a.from);
        users.get(a.from).friends.add(me.id);
        return applyJson(a, a.from, me);
    }

    /** My friends by the initial that the app's A-Z index matches (digits first), as that index expects. */
    private Object friends(User me) {
        List<User> friends = new ArrayList<>();
        for (int id : me.friends) friends.add(users.get(id));
        friends.sort(Comparator.comparing((User u) -> empty(u.name) ? ' ' : StringMatcher.initial(u.name.charAt(0))));
        List<Object> list = new ArrayList<>();
        for (User u : friends) list.add(userJson(u, me));
        return list;
    }

    // ---- JSON shapes of the entities ----

    private Map<String, Object> userJson(User u, User viewer) {
        Item service = firstService(u);
        return m("id", String.valueOf(u.id), "userId", String.valueOf(u.id), "name", u.name, "pic", u.pic, "sex", u.sex,
                "company", u.company, "position", u.position, "remark", u.remark, "college", u.college,
                "education", u.education, "provinceId", u.provinceId, "province", provinceName(u.provinceId),
                "cityId", u.cityId, "city", cityName(u.cityId), "tradeId", u.tradeId, "trade", tradeName(u.tradeId),
                "phone", u.mobile, "info", u.name != null && u.company != null && u.tradeId > 0 && u.cityId > 0,
                "service", service == null ? null : serviceJson(service, null),
                "token", u == viewer ? u.token : null);
    }

    private List<Object> usersJson(List<Integer> ids, User viewer) {
        List<Object> list = new ArrayList<>();
        for (int id : ids) if (users.containsKey(id)) list.add(userJson(users.get(id), viewer));
        return list;
    }

    /** A post, or the detail of an article or service; viewer may be null. */
    private Map<String, Object> snsJson(Item it, User viewer) {
        Fav f = viewer == null ? null : fav(viewer, it.id);
        return m("id", it.id, "title", it.title, "content", it.content, "pic", abs(it.pic), "datetime", it.datetime,
                "url", it.kind == ARTICLE ? baseUrl + "/article/" + it.id : it.url, "imgs", it.imgs,
                "userinfo", it.owner > 0 ? userJson(users.get(it.owner), viewer) : null,
                "favour", it.likes.size(), "comment", it.comments.size(), "share", it.shares,
                "like", viewer != null && it.likes.contains(viewer.id), "comments", commentsJson(it),
                "userlikes", usersJson(it.likes, viewer), "usershares", usersJson(it.sharers, viewer),
                "favorite", f == null ? null : m("favoriteId", f.id, "type", f.type));
    }

    private List<Object> commentsJson(Item it) {
        List<Object> list = new ArrayList<>();
        for (Cmt c : it.comments) {
            list.add(m("id", c.id, "circleId", c.circleId, "replyId", c.replyId, "content", c.content,
                    "datetime", c.datetime, "userinfo", userJson(users.get(c.userId), null)));
        }
        return list;
    }

    private Map<String, Object> articleJson(Item a, User viewer) {
        return m("id", a.id, "title", a.title, "pic", abs(a.pic), "pageView", a.pageView, "comment", a.comments.size(),
                "datetime", a.datetime, "hot", a.hot, "seen", a.seen.contains(viewer.id) ? m() : null);
    }

    private Map<String, Object> serviceJson(Item s, User viewer) {
        return m("id", s.id, "title", s.title, "description", s.content, "imgs", s.imgs,
                "userinfo", viewer == null ? null : userJson(users.get(s.owner), viewer));
    }

    private Map<String, Object> applyJson(Apply a, int other, User viewer) {
        return m("pid", other, "confirm", a.confirm, "userinfo", userJson(users.get(other), viewer));
    }

    // ---- helpers ----

    /** Seed paths are kept relative, as the port is known only at start. */
    private String abs(String path) {
        return path != null && path.startsWith("/") ? baseUrl + path : path;
    }

    private List<Object> abs(List<Map<String, Object>> list) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> b : list) out.add(m("img", abs((String) b.get("img")), "url", abs((String) b.get("url"))));
        return out;
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    private static String need(Req r, String key) throws Refuse {
        String v = r.p.get(key);
        if (empty(v)) throw new Refuse("缺少参数: " + key);
        return v;
    }

    static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    static int num(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }
}
