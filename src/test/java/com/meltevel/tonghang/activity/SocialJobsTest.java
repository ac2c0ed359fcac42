package com.meltevel.tonghang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mzule.activityrouter.router.Routers;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.meltevel.tonghang.AppTestCase;
import com.meltevel.tonghang.MyApplication;
import com.meltevel.tonghang.R;
import com.meltevel.tonghang.entity.Track;
import com.meltevel.tonghang.entity.UserInfo;
import com.meltevel.tonghang.retrofit.RetrofitUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.List;

public class SocialJobsTest extends AppTestCase {

    @Test
    public void homepageAddFriendMessageAndPosts() throws Exception {
        loginNewUser();
        String me = MyApplication.instance().userId();
        String[] peer = user("主页乙");
        open(index, "homepage/999999");
        waitFor(() -> "加载失败:用户不存在".equals(lastToast()));
        HomePageActivity home = open(index, "homepage/" + peer[0]);
        waitFor(() -> texts(home.getWindow().getDecorView()).contains("主页乙"));
        String shown = texts(home.getWindow().getDecorView());
        assertTrue(shown, shown.contains("织造厂 经理") && shown.contains("杭州") && shown.contains("『面料』"));
        // opening it made me a visitor of the peer
        List<Track> tracks = RetrofitUtil.getService().gettrack(peer[0], 10, 0).toBlocking().first().getData();
        assertEquals(me, tracks.get(0).getUserinfo().getId());

        clickText(home, "加为好友");
        waitFor(() -> "好友申请已发送".equals(lastToast()));
        assertFalse(home.findViewById(R.id.activity_homepage_btn_add).isEnabled());
        assertEquals("已申请", texts(home.findViewById(R.id.activity_homepage_btn_add)).trim());
        assertEquals(me, call(peer, "social/friendapply").getAsJsonArray("data").get(0).getAsJsonObject().get("pid").getAsString());

        clickText(home, "发布的动态");
        Intent posts = shadowOf(home).getNextStartedActivity();
        assertEquals(MyDynamicListActivity.class.getName(), posts.getComponent().getClassName());
        assertEquals(peer[0], posts.getStringExtra("userId"));
        assertEquals("主页乙", posts.getStringExtra("name"));

        // once the peer accepts, the homepage offers a message instead
        call(peer, "social/confirmfriend", "userId", me);
        HomePageActivity again = open(index, "homepage/" + peer[0]);
        waitFor(() -> texts(again.getWindow().getDecorView()).contains("发消息"));
        assertFalse(texts(again.getWindow().getDecorView()).contains("加为好友"));
        clickText(again, "发消息");
        ChatActivity chat = next(again);
        assertEquals(peer[2], chat.getIntent().getStringExtra("userName"));
    }

    @Test
    public void searchUsersFromAddFriend() throws Exception {
        loginNewUser();
        String key = "搜" + System.nanoTime() % 100000;
        String[] peer = user(key + "乙");
        friendsTab(index);
        clickText(index, "添加好友");
        AddFriendActivity add = next(index);
        clickText(add, "搜索同行: 姓名 / 公司 / 标签");
        SearchActivity search = next(add);
        EditText input = (EditText) search.findViewById(R.id.search_input);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入搜索关键字.", lastToast());

        input.setText(key);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> texts(search.getWindow().getDecorView()).contains(key + "乙"));
        clickRow(search, key + "乙");
        HomePageActivity home = next(search);
        assertEquals(peer[0], home.getIntent().getStringExtra("userId"));
        waitFor(() -> texts(home.getWindow().getDecorView()).contains(key + "乙"));
    }

    @Test
    public void friendRequestsISentWithTheirState() throws Exception {
        loginNewUser();
        String[] waiting = user("等待乙"), accepted = user("同意丙");
        RetrofitUtil.getService().applyfriend(waiting[0]).toBlocking().first();
        RetrofitUtil.getService().applyfriend(accepted[0]).toBlocking().first();
        call(accepted, "social/confirmfriend", "userId", MyApplication.instance().userId());
        friendsTab(index);
        clickText(index, "添加好友");
        AddFriendActivity add = next(index);
        waitFor(() -> texts(add.getWindow().getDecorView()).contains("等待乙"));
        assertTrue(texts(row(add, "等待乙")).contains("您已经发送一个好友申请,等待对方同意."));
        assertTrue(texts(row(add, "同意丙")).contains("你们已经是好友了."));
    }

    @Test
    public void friendRequestToMeAccepted() throws Exception {
        loginNewUser();
        String me = MyApplication.instance().userId();
        String[] peer = user("请求乙");
        call(peer, "social/applyfriend", "userId", me);
        friendsTab(index);
        click(index, R.id.view_item_fragment_friends_right_goto_friend_apply);
        FriendApplyActivity apply = next(index);
        waitFor(() -> texts(apply.getWindow().getDecorView()).contains("请求乙"));
        clickText(apply, "同意");
        waitFor(() -> "你们已经是好友了.".equals(lastToast()));
        List<UserInfo> mine = RetrofitUtil.getService().friends().toBlocking().first().getData();
        assertEquals("请求乙", mine.get(0).getName());
        assertEquals(me, call(peer, "social/friends").getAsJsonArray("data").get(0).getAsJsonObject().get("id").getAsString());
        // the row stays; accepting it again is refused by the backend
        waitFor(() -> texts(apply.getWindow().getDecorView()).contains("请求乙"));
        clickText(apply, "同意");
        waitFor(() -> "确认失败:没有这条好友申请".equals(lastToast()));
    }

    @Test
    public void friendsListIndexChatAndHeader() throws Exception {
        // the friends and a request are there before I log in (the request count loads then)
        String phone = newPhone();
        UserInfo user = newUser(phone);
        String[] me = {user.getId(), user.getToken(), phone};
        String[] names = {"白一", "陈二", "丁三", "范四", "高五", "何六", "金七", "刘八", "张九", "孙十"};
        for (String name : names) {
            befriend(me, user(name));
        }
        call(user("新人"), "social/applyfriend", "userId", me[0]);
        MainActivity main = login(phone);
        friendsTab(main);
        ListView list = (ListView) main.findViewById(R.id.indexable_listview);
        assertEquals(names.length + 1, list.getCount());
        assertFalse(texts(list).contains("张九"));
        touchIndex(list, 'Z');
        assertTrue(texts(list).contains("张九"));
        touchIndex(list, 'B');
        assertEquals(1, list.getFirstVisiblePosition());
        // the request count on the header
        waitFor(() -> "1".equals(drawn(main.findViewById(R.id.view_item_imageview_friendapply))));

        clickRow(main, "白一");
        ChatActivity chat = next(main);
        assertTrue(texts(chat.getWindow().getDecorView()).contains("白一"));
        click(main, R.id.view_item_fragment_friends_right_goto_addfriend);
        assertEquals(AddFriendActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        click(main, R.id.view_item_fragment_friends_right_goto_friend_apply);
        FriendApplyActivity apply = next(main);
        waitFor(() -> texts(apply.getWindow().getDecorView()).contains("新人"));
    }

    @Test
    public void chatHistoryOlderPagesTextAndPhotos() throws Exception {
        String myPhone = loginNewUser();
        String[] peer = user("聊天乙");
        befriend(peer);
        for (int i = 1; i <= 22; i++) {
            EMClient.deliverText(peer[2], myPhone, String.format("旧消息%02d", i));
        }
        friendsTab(index);
        clickRow(index, "聊天乙");
        ChatActivity chat = next(index);
        RecyclerView rv = (RecyclerView) chat.findViewById(R.id.listview);
        assertTrue(texts(rv).contains("旧消息22"));
        rv.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(rv).contains("旧消息03") && !texts(rv).contains("旧消息02"));
        // pulling down at the top brings the older page above
        pullDown((SwipeRefreshLayout) chat.findViewById(R.id.swiperefreshlayout),
                (SwipeRefreshLayout.OnRefreshListener) chat.getSupportFragmentManager().getFragments().get(0));
        rv.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        String top = texts(rv);
        assertTrue(top, top.indexOf("旧消息01") >= 0 && top.indexOf("旧消息01") < top.indexOf("旧消息02")
                && top.indexOf("旧消息02") < top.indexOf("旧消息03"));

        click(chat, R.id.frag_chat_btn_send);
        assertEquals("消息不能为空", lastToast());
        type(chat, R.id.frag_chat_input_msg, "你好");
        click(chat, R.id.frag_chat_btn_send);
        assertTrue(texts(rv).contains("你好"));
        EMMessage sent = EMClient.getInstance().chatManager().getConversation(peer[2]).getLastMessage();
        assertEquals("你好", ((EMTextMessageBody) sent.getBody()).getMessage());

        File gallery = Files.createTempDirectory("gallery").toFile();
        File png = new File(gallery, "photo.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.setProperty("tonghang.gallery", gallery.getPath());
        click(chat, R.id.frag_chat_btn_add);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册选择");
        waitFor(() -> EMClient.getInstance().chatManager().getConversation(peer[2]).getLastMessage().getType() == EMMessage.Type.IMAGE);
        EMImageMessageBody image = (EMImageMessageBody) EMClient.getInstance().chatManager().getConversation(peer[2]).getLastMessage().getBody();
        assertEquals(png.getAbsolutePath(), image.getLocalUrl());
        View last = rv.getLayoutManager().findViewByPosition(rv.getAdapter().getItemCount() - 1);
        assertEquals(View.VISIBLE, last.findViewById(R.id.view_item_chat_msg_iv_msg).getVisibility());
    }

    @Test
    public void arrivingMessageTopBarAndConversationList() throws Exception {
        String myPhone = loginNewUser();
        String[] peer = user("来信乙");
        befriend(peer);
        friendsTab(index);
        waitFor(() -> texts(index.findViewById(R.id.indexable_listview)).contains("来信乙"));
        clickText(index, "添加好友");
        AddFriendActivity other = next(index);
        controller(index).pause().stop();

        EMClient.deliverText(peer[2], myPhone, "在吗");
        waitFor(() -> other.topMsgView != null && other.topMsgView.getVisibility() == View.VISIBLE);
        assertEquals("来信乙: 在吗", texts(other.topMsgView).trim());
        other.topMsgView.performClick();
        ChatActivity chat = next(other);
        assertEquals(peer[2], chat.getIntent().getStringExtra("userName"));
        assertTrue(texts(chat.findViewById(R.id.listview)).contains("在吗"));

        // back on the messages page: the last message, and no unread count once read
        controller(chat).close();
        controller(other).close();
        controller(index).start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("来信乙\n『面料』\n刚刚\n在吗\n", texts(row(index, "在吗")));
        EMClient.deliverText(peer[2], myPhone, "还在吗");
        waitFor(() -> texts(row(index, "还在吗")).startsWith("1\n"));
    }

    // ---- helpers ----

    /** Makes two users friends through the backend, as their own apps would. */
    private static void befriend(String[] a, String[] b) throws Exception {
        call(b, "social/applyfriend", "userId", a[0]);
        call(a, "social/confirmfriend", "userId", b[0]);
    }

    /** The peer asks me (logged in) to be friends, and I accept through the app's ApiService. */
    private static void befriend(String[] peer) throws Exception {
        call(peer, "social/applyfriend", "userId", MyApplication.instance().userId());
        RetrofitUtil.getService().confirmfriend(peer[0]).toBlocking().first();
    }

    /** Switches the main screen to the peers tab (messages and friends pages) once it has loaded. */
    private static void friendsTab(MainActivity main) throws Exception {
        main.mTabHost.getTabWidget().getChildTabViewAt(2).performClick();
        waitFor(() -> main.findViewById(R.id.indexable_listview) != null && main.findViewById(R.id.indexable_listview).isShown());
    }

    /**
     * Drags the layout down from its top: its spinner starts; the listener is then told, as the
     * layout does when its spinner animation ends (no frames run here).
     */
    private static void pullDown(SwipeRefreshLayout layout, SwipeRefreshLayout.OnRefreshListener listener) {
        int[] ys = {10, 60, 160, 260, 360, 460};
        for (int i = 0; i <= ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(0, 0, action, layout.getWidth() / 2f, ys[Math.min(i, ys.length - 1)], 0);
            layout.dispatchTouchEvent(e);
            e.recycle();
        }
        assertTrue(layout.isRefreshing());
        listener.onRefresh();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Touches the list's index bar at the given letter. */
    private static void touchIndex(ListView list, char letter) {
        float y = list.getHeight() * ("#ABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf(letter) + 0.5f) / 27;
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(0, 0, action, list.getWidth() - 5, y, 0);
            list.dispatchTouchEvent(e);
            e.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text the view draws itself (a badge's count). */
    private static String drawn(View v) {
        StringBuilder sb = new StringBuilder();
        v.draw(new Canvas(Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                sb.append(text);
            }
        });
        return sb.toString();
    }

    /** The list row that shows this text. */
    private static View row(Activity a, String text) {
        View v = view(a.getWindow().getDecorView(), text);
        assertNotNull("no row shows " + text, v);
        while (!(v.getParent() instanceof RecyclerView || v.getParent() instanceof ListView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Taps the list row that shows this text. */
    private static void clickRow(Activity a, String text) {
        View row = row(a, text);
        if (row.getParent() instanceof ListView) {
            ListView list = (ListView) row.getParent();
            int position = list.getPositionForView(row);
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        } else {
            row.performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clickText(View root, String text) {
        View v = view(root, text);
        assertNotNull("no view shows " + text, v);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View view(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = view(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens a route as the app does (Routers.open) and starts the screen it asked for. */
    private static <T extends Activity> T open(Activity from, String route) throws Exception {
        Routers.open(from, "tonghang://" + route);
        return next(from);
    }

    /** Logs in through the login screen; the user's profile is filled, so the index opens. */
    private static MainActivity login(String phone) throws Exception {
        LoginActivity login = start(LoginActivity.class, null);
        type(login, R.id.activity_login_input_phone, phone);
        type(login, R.id.activity_login_input_psd, PASSWORD);
        click(login, R.id.activity_login_btn_submit_login);
        return next(login);
    }

    /** Signs up a user with a filled profile, as that user's own app would: {id, token, phone}. */
    private static String[] user(String name) throws Exception {
        String phone = newPhone();
        call(null, "support/getverifycode", "mobile", phone, "type", "1");
        call(null, "support/verifycode", "mobile", phone, "code", server.lastCode(phone));
        JsonObject u = call(null, "user/regist", "mobile", phone, "password", PASSWORD).getAsJsonObject("data");
        String[] user = {u.get("id").getAsString(), u.get("token").getAsString(), phone};
        call(user, "user/modifyinfo", "name", name, "company", "织造厂", "position", "经理", "tradeId", "1",
                "provinceId", "1", "cityId", "101", "tags", "面料");
        return user;
    }

    /** A call as another user's app makes it (RetrofitUtil.MyInterceptor): a = JSON, e/f = id and token. */
    private static JsonObject call(String[] user, String path, String... fields) throws Exception {
        JsonObject a = new JsonObject();
        for (int i = 0; i < fields.length; i += 2) {
            a.addProperty(fields[i], fields[i + 1]);
        }
        String form = "a=" + URLEncoder.encode(a.toString(), "UTF-8") + (user == null ? "" : "&e=" + user[0] + "&f=" + user[1]);
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/api/" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(form.getBytes("UTF-8"));
        JsonObject r = JsonParser.parseReader(new InputStreamReader(c.getInputStream(), "UTF-8")).getAsJsonObject();
        assertEquals(r.toString(), 200, r.get("code").getAsInt());
        return r;
    }
}
