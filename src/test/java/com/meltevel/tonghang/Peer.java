package com.meltevel.tonghang;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** A user of the backend (another one, or the app's own once logged in), driven over HTTP as RetrofitUtil.MyInterceptor sends. */
public final class Peer {
    private static final OkHttpClient http = new OkHttpClient();

    public final String id, token, mobile;

    public Peer(String id, String token, String mobile) {
        this.id = id;
        this.token = token;
        this.mobile = mobile;
    }

    /**
     * Signs up a user (password AppTestCase.PASSWORD) and fills the profile: the name, company
     * name + "纺织", 经理, 杭州, tag 面料, in the given trade (newUser() puts its users in trade 6;
     * the feed and discover lists show the users of one's own trade).
     */
    public static Peer signUp(String name, int tradeId) throws Exception {
        String phone = AppTestCase.newPhone();
        Peer none = new Peer(null, null, null);
        none.call("support/getverifycode", "mobile", phone, "type", 1);
        none.call("support/verifycode", "mobile", phone, "code", AppTestCase.server.lastCode(phone));
        JsonObject u = none.call("user/regist", "mobile", phone, "password", AppTestCase.PASSWORD).getAsJsonObject();
        Peer p = new Peer(u.get("id").getAsString(), u.get("token").getAsString(), phone);
        p.call("user/modifyinfo", "name", name, "company", name + "纺织", "position", "经理", "tradeId", tradeId,
                "provinceId", 1, "cityId", 101, "tags", "面料");
        return p;
    }

    /** The user the app is logged in as, with the app's token. */
    public static Peer app() {
        return new Peer(MyApplication.instance().userId(), MyApplication.instance().token(), null);
    }

    /** Publishes a text post as the app's publish screen does; its id. */
    public String publish(String content) throws Exception {
        return call("social/publishsns", "content", content).getAsJsonArray().get(0).getAsJsonObject().get("id").getAsString();
    }

    /** A call with these fields (name, value, ...); the data it answers (the code must be 200). */
    public JsonElement call(String api, Object... kv) throws Exception {
        return send(api, new MultipartBody.Builder().setType(MultipartBody.FORM), kv);
    }

    /** A call with n small PNGs as file parts, as UploadImageUtil sends them. */
    public JsonObject upload(String api, int n, Object... kv) throws Exception {
        MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (int i = 0; i < n; i++) {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
            form.addFormDataPart("pictures" + i, "p" + i + ".png", RequestBody.create(MediaType.parse("image/png"), png.toByteArray()));
        }
        return send(api, form, kv).getAsJsonObject();
    }

    private JsonElement send(String api, MultipartBody.Builder form, Object... kv) throws Exception {
        JsonObject a = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            a.addProperty((String) kv[i], String.valueOf(kv[i + 1]));
        }
        form.addFormDataPart("a", a.toString());
        if (id != null) {
            form.addFormDataPart("e", id).addFormDataPart("f", token);
        }
        Request req = new Request.Builder().url(AppTestCase.server.baseUrl() + "/api/" + api).post(form.build()).build();
        try (Response res = http.newCall(req).execute()) {
            JsonObject r = JsonParser.parseString(res.body().string()).getAsJsonObject();
            assertEquals(r.toString(), 200, r.get("code").getAsInt());
            return r.get("data");
        }
    }
}
