package com.meltevel.tonghang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.TextView;

import com.github.mzule.activityrouter.router.Routers;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meltevel.tonghang.AppTestCase;
import com.meltevel.tonghang.MyApplication;
import com.meltevel.tonghang.R;
import com.meltevel.tonghang.entity.Comment;
import com.meltevel.tonghang.entity.Favorite;
import com.meltevel.tonghang.entity.SNS;
import com.meltevel.tonghang.retrofit.RetrofitUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.function.Predicate;

/** Content jobs (issue 10): article and post detail, publish, my posts, favourites, visitors, services, preview. */
public class ContentJobsTest extends AppTestCase {

    @Test
    public void articleDetailFavouriteLikeCommentReplyShare() throws Exception {
        Peer me = Peer.signUp("文章读者");
        Peer other = Peer.signUp("评论者");
        other.call("social/comment", "id", "2", "content", "好文章");
        SNS before = article(2);
        MainActivity main = login(me);
        Routers.open(main, "tonghang://article_detail/2");
        ArticleDetailActivity a = next(main);
        waitFor(() -> a.tabLayout.getTabCount() == 3);
        assertEquals(server.baseUrl() + "/article/2", shadowOf(a.webView).getLastLoadedUrl());
        assertEquals(before.getFavour() + "|" + before.getComment() + "|" + before.getShare(), tabs(a.tabLayout));
        assertTrue(texts(a.viewPager).contains("好文章"));

        View fav = find(a.getWindow().getDecorView(), v -> v.getTag(R.id.favorite) != null);
        fav.performClick();
        waitFor(() -> favorites().size() == 1);
        assertEquals(2, favorites().get(0).getArticle().getId());
        fav.performClick();
        waitFor(() -> favorites().isEmpty());

        click(a, R.id.activity_dynamic_info_iv_action);
        clickInPopup(R.id.view_action_tv_like);
        waitFor(() -> tabs(a.tabLayout).startsWith((before.getFavour() + 1) + "|"));
        waitFor(() -> article(2).isLike());

        click(a, R.id.activity_dynamic_info_iv_action);
        clickInPopup(R.id.view_action_tv_comment);
        assertEquals(View.VISIBLE, a.inputComment.getVisibility());
        a.inputComment.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("评论不能为空.", lastToast());
        a.inputComment.setText("写得很好");
        a.inputComment.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> texts(a.viewPager).contains("写得很好"));
        assertTrue(tabs(a.tabLayout).contains("|" + (before.getComment() + 1) + "|"));

        tapRow(a.viewPager, "好文章");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.dialog_comment_input)).setText("同意");
        dialog.findViewById(R.id.dialog_comment_send).performClick();
        waitFor(() -> texts(a.viewPager).contains("回复评论者: 同意"));
        List<Comment> comments = article(2).getComments();
        Comment reply = comments.get(comments.size() - 1);
        assertEquals("同意", reply.getContent());
        assertEquals(comments.get(comments.size() - 3).getId(), reply.getReplyId());

        click(a, R.id.activity_dynamic_info_iv_action);
        clickInPopup(R.id.view_action_tv_share);
        shareToFirst();
        waitFor(() -> article(2).getShare() == before.getShare() + 1);
        assertTrue(tabs(a.tabLayout).endsWith("|" + (before.getShare() + 1)));
    }

    // ---- helpers ----

    /** Signs in through the login screen as the given user; the app opens the index. */
    private static MainActivity login(Peer me) throws Exception {
        LoginActivity login = start(LoginActivity.class, null);
        type(login, R.id.activity_login_input_phone, me.phone);
        type(login, R.id.activity_login_input_psd, "pw1");
        click(login, R.id.activity_login_btn_submit_login);
        MainActivity main = next(login);
        me.token = MyApplication.instance().token();
        return main;
    }

    private static SNS article(int id) {
        return RetrofitUtil.getService().getarticle(String.valueOf(id)).toBlocking().first().getData();
    }

    private static List<Favorite> favorites() {
        return RetrofitUtil.getService().favorites().toBlocking().first().getData();
    }

    /** The like, comment and share counts the detail tabs show. */
    private static String tabs(TabLayout tabs) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            sb.append(i > 0 ? "|" : "").append(((TextView) tabs.getTabAt(i).getCustomView()).getText());
        }
        return sb.toString();
    }

    /** Waits for the action popup (shown after a delay) and taps one of its items. */
    private static void clickInPopup(int id) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        View v = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the first platform of the share sheet; the share stand-in reports it done. */
    private static void shareToFirst() {
        AbsListView list = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), AbsListView.class);
        assertNotNull(list);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the row (the nearest clickable parent) that shows this text. */
    private static void tapRow(View root, String text) {
        View v = find(root, TextView.class, text);
        assertNotNull("no row shows " + text, v);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends View> T find(View v, Class<T> cls) {
        return cls.cast(find(v, cls::isInstance));
    }

    private static View find(View v, Class<? extends TextView> cls, String text) {
        return find(v, x -> cls.isInstance(x) && ((TextView) x).getText().toString().contains(text));
    }

    private static View find(View v, Predicate<View> cond) {
        if (cond.test(v)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), cond);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Another user (or me before login), driven over raw HTTP as RetrofitUtil.MyInterceptor sends. */
    static final class Peer {
        String id, token, phone, name;

        static Peer signUp(String name) throws Exception {
            Peer p = new Peer();
            p.phone = newPhone();
            p.name = name;
            p.call("support/getverifycode", "mobile", p.phone, "type", "1");
            p.call("support/verifycode", "mobile", p.phone, "code", server.lastCode(p.phone));
            JsonObject u = p.call("user/regist", "mobile", p.phone, "password", "pw1").getAsJsonObject();
            p.id = u.get("id").getAsString();
            p.token = u.get("token").getAsString();
            p.call("user/modifyinfo", "name", name, "company", name + "纺织", "position", "经理", "tradeId", "1",
                    "provinceId", "1", "cityId", "101", "tags", "面料");
            return p;
        }

        JsonElement call(String api, String... kv) throws Exception {
            JsonObject a = new JsonObject();
            for (int i = 0; i < kv.length; i += 2) {
                a.addProperty(kv[i], kv[i + 1]);
            }
            String body = "a=" + URLEncoder.encode(a.toString(), "UTF-8") + (id == null ? "" : "&e=" + id + "&f=" + token);
            HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/api/" + api).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    bytes.write(buf, 0, n);
                }
            }
            JsonObject r = JsonParser.parseString(bytes.toString("UTF-8")).getAsJsonObject();
            assertEquals(r.toString(), 200, r.get("code").getAsInt());
            return r.get("data");
        }
    }
}
