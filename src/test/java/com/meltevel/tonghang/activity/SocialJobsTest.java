/*
 * Drives the app's social screens under Robolectric against a live backend: each test logs in a
 * fresh user, creates other users with Peer, and checks both what the screens show and what the
 * backend then records. The tests cover a user's homepage and the friend request sent from it,
 * user search, sent and received requests, the indexed friends list, chat history paging with text
 * and photo sending, and the banner and conversation list for arriving messages. Peers act only
 * through their own backend calls, while the logged-in user acts through taps or the app's
 * RetrofitUtil service, so each side's view can be compared. The private helpers at the end
 * imitate gestures and drawing that the shadowed framework does not run by itself.
 */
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
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.github.mzule.activityrouter.router.Routers;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.meltevel.tonghang.AppTestCase;
import com.meltevel.tonghang.MyApplication;
import com.meltevel.tonghang.Peer;
import com.meltevel.tonghang.R;
import com.meltevel.tonghang.entity.Track;
import com.meltevel.tonghang.entity.UserInfo;
import com.meltevel.tonghang.retrofit.RetrofitUtil;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

public class SocialJobsTest extends AppTestCase {

    @Test
    public void homepageAddFriendMessageAndPosts() throws Exception {
        loginNewUser();
        String me = MyApplication.instance().userId();
        Peer peer = Peer.signUp("主页乙", 1);
        // A route to an id with no user is checked first: the screen must report the failure as a
        // toast rather than show a page.
        open(index, "homepage/999999");
        waitFor(() -> "加载失败:用户不存在".equals(lastToast()));
        HomePageActivity home = open(index, "homepage/" + peer.id);
        waitFor(() -> texts(home.getWindow().getDecorView()).contains("主页乙"));
        String shown = texts(home.getWindow().getDecorView());
        // The whole screen text is the assertion message, so a failure prints what was actually
        // rendered.
        assertTrue(shown, shown.contains("主页乙纺织 经理") && shown.contains("杭州") && shown.contains("『面料』"));
        // opening it made me a visitor of the peer
        List<Track> tracks = RetrofitUtil.getService().gettrack(peer.id, 10, 0).toBlocking().first().getData();
        // The peer was just created, so the newest track (limit 10, offset 0) can only come from
        // opening its homepage above.
        assertEquals(me, tracks.get(0).getUserinfo().getId());

        clickText(home, "加为好友");
        waitFor(() -> "好友申请已发送".equals(lastToast()));
        assertFalse(home.findViewById(R.id.activity_homepage_btn_add).isEnabled());
        assertEquals("已申请", texts(home.findViewById(R.id.activity_homepage_btn_add)).trim());
        // The backend side is checked as well: the peer's pending requests must name me as the
        // applicant.
        assertEquals(me, peer.call("social/friendapply").getAsJsonArray().get(0).getAsJsonObject().get("pid").getAsString());

        clickText(home, "发布的动态");
        // The posts screen is not launched; only the intent it would get is read, with its user id
        // and display name.
        Intent posts = shadowOf(home).getNextStartedActivity();
        assertEquals(MyDynamicListActivity.class.getName(), posts.getComponent().getClassName());
        assertEquals(peer.id, posts.getStringExtra("userId"));
        assertEquals("主页乙", posts.getStringExtra("name"));

        // once the peer accepts, the homepage offers a message instead
        peer.call("social/confirmfriend", "userId", me);
        // A new homepage is opened so that the relation is loaded after the confirmation.
        HomePageActivity again = open(index, "homepage/" + peer.id);
        waitFor(() -> texts(again.getWindow().getDecorView()).contains("发消息"));
        assertFalse(texts(again.getWindow().getDecorView()).contains("加为好友"));
        clickText(again, "发消息");
        ChatActivity chat = next(again);
        // Chats are keyed by the peer's phone number, not by its user id.
        assertEquals(peer.mobile, chat.getIntent().getStringExtra("userName"));
    }

    @Test
    public void searchUsersFromAddFriend() throws Exception {
        loginNewUser();
        // The key is unique per run: nanoTime % 100000 leaves at most five digits, e.g. 搜4321, so
        // users left by earlier runs on the same backend rarely match.
        String key = "搜" + System.nanoTime() % 100000;
        Peer peer = Peer.signUp(key + "乙", 1);
        // the key in a name, a company or the tags finds the user
        Peer.signUp("公司丙", 1).call("user/modifyinfo", "company", key + "丝绸");
        Peer.signUp("标签丁", 1).call("user/modifyinfo", "tags", "坯布" + key);
        friendsTab(index);
        clickText(index, "添加好友");
        AddFriendActivity add = next(index);
        clickText(add, "搜索同行: 姓名 / 公司 / 标签");
        SearchActivity search = next(add);
        EditText input = (EditText) search.findViewById(R.id.search_input);
        // Searching with an empty box must stop at the toast.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入搜索关键字.", lastToast());

        input.setText(key);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> texts(search.getWindow().getDecorView()).contains(key + "乙"));
        assertTrue(texts(search.getWindow().getDecorView()).contains("公司丙"));
        assertTrue(texts(search.getWindow().getDecorView()).contains("标签丁"));
        clickRow(search, key + "乙");
        HomePageActivity home = next(search);
        assertEquals(peer.id, home.getIntent().getStringExtra("userId"));
        waitFor(() -> texts(home.getWindow().getDecorView()).contains(key + "乙"));
    }

    @Test
    public void friendRequestsISentWithTheirState() throws Exception {
        loginNewUser();
        // One request stays pending and the other is confirmed, so each row's state text can be
        // told apart.
        Peer waiting = Peer.signUp("等待乙", 1), accepted = Peer.signUp("同意丙", 1);
        RetrofitUtil.getService().applyfriend(waiting.id).toBlocking().first();
        RetrofitUtil.getService().applyfriend(accepted.id).toBlocking().first();
        accepted.call("social/confirmfriend", "userId", MyApplication.instance().userId());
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
        Peer peer = Peer.signUp("请求乙", 1);
        // The peer's request exists before the apply screen opens, so it appears on the first
        // load.
        peer.call("social/applyfriend", "userId", me);
        friendsTab(index);
        click(index, R.id.view_item_fragment_friends_right_goto_friend_apply);
        FriendApplyActivity apply = next(index);
        waitFor(() -> texts(apply.getWindow().getDecorView()).contains("请求乙"));
        clickText(apply, "同意");
        waitFor(() -> "你们已经是好友了.".equals(lastToast()));
        List<UserInfo> mine = RetrofitUtil.getService().friends().toBlocking().first().getData();
        assertEquals("请求乙", mine.get(0).getName());
        assertEquals(me, peer.call("social/friends").getAsJsonArray().get(0).getAsJsonObject().get("id").getAsString());
        // the list is loaded again: only requests that still wait are offered
        waitFor(() -> texts(apply.getWindow().getDecorView()).contains("暂无好友申请"));
        assertFalse(texts(apply.getWindow().getDecorView()).contains("请求乙"));
    }

    @Test
    public void friendsListIndexChatAndHeader() throws Exception {
        // the friends and a request are there before I log in (the request count loads then)
        String phone = newPhone();
        // A Peer is built from my own account so the two-peer befriend can make friendships before
        // the app logs in.
        UserInfo user = newUser(phone);
        Peer me = new Peer(user.getId(), user.getToken(), phone);
        // The names cover a blank name, a digit, a Latin name and Chinese names, so the sort must
        // place all four kinds.
        String[] names = {"张九", "白一", "陈二", "丁三", "范四", "高五", "何六", "金七", "Lily", "孙十", "8号", ""};
        for (String name : names) {
            befriend(me, Peer.signUp(name, 1));
        }
        Peer.signUp("新人", 1).call("social/applyfriend", "userId", me.id);
        MainActivity main = login(phone);
        friendsTab(main);
        ListView list = (ListView) main.findViewById(R.id.indexable_listview);
        // rows in the order of the index bar (a friend with no name first): digits, then by initial (pinyin or Latin)
        StringBuilder order = new StringBuilder();
        // Header rows are skipped; every other position holds a UserInfo.
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
            order.append(((UserInfo) list.getItemAtPosition(i)).getName()).append(' ');
        }
        // Traced: the blank name adds just a space, then 8号, then initials B 白, C 陈, D 丁, F 范, G
        // 高, H 何, J 金, L Lily, S 孙, Z 张.
        assertEquals(" 8号 白一 陈二 丁三 范四 高五 何六 金七 Lily 孙十 张九 ", order.toString());
        // 张九 sorts last, so before the jump it lies below the first screenful.
        assertFalse(texts(list).contains("张九"));
        touchIndex(list, 'Z');
        assertTrue(texts(list).contains("张九"));
        touchIndex(list, 'B');
        assertEquals(3, list.getFirstVisiblePosition()); // the header, the friend with no name, 8号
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
        Peer peer = Peer.signUp("聊天乙", 1);
        befriend(peer);
        // %02d pads the numbers (01 to 22), so messages one and two never match as part of another
        // text.
        for (int i = 1; i <= 22; i++) {
            EMClient.deliverText(peer.mobile, myPhone, String.format("旧消息%02d", i));
        }
        friendsTab(index);
        clickRow(index, "聊天乙");
        ChatActivity chat = next(index);
        RecyclerView rv = (RecyclerView) chat.findViewById(R.id.listview);
        assertTrue(texts(rv).contains("旧消息22"));
        rv.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        // 03 shown and 02 missing means the first load holds the newest 20 of 22 messages, leaving
        // two older ones.
        assertTrue(texts(rv).contains("旧消息03") && !texts(rv).contains("旧消息02"));
        // pulling down at the top brings the older page above
        pullDown((SwipeRefreshLayout) chat.findViewById(R.id.swiperefreshlayout),
                (SwipeRefreshLayout.OnRefreshListener) chat.getSupportFragmentManager().getFragments().get(0));
        rv.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        String top = texts(rv);
        // All three must be present and in ascending order once the older page is placed above.
        assertTrue(top, top.indexOf("旧消息01") >= 0 && top.indexOf("旧消息01") < top.indexOf("旧消息02")
                && top.indexOf("旧消息02") < top.indexOf("旧消息03"));

        click(chat, R.id.frag_chat_btn_send);
        assertEquals("消息不能为空", lastToast());
        type(chat, R.id.frag_chat_input_msg, "你好");
        click(chat, R.id.frag_chat_btn_send);
        assertTrue(texts(rv).contains("你好"));
        EMMessage sent = EMClient.getInstance().chatManager().getConversation(peer.mobile).getLastMessage();
        assertEquals("你好", ((EMTextMessageBody) sent.getBody()).getMessage());

        File gallery = Files.createTempDirectory("gallery").toFile();
        File png = new File(gallery, "photo.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The GalleryFinal stub reads this property and returns the folder's images, newest first,
        // so picking from the gallery yields this single PNG.
        System.setProperty("tonghang.gallery", gallery.getPath());
        click(chat, R.id.frag_chat_btn_add);
        clickInDialog("从相册选择");
        // The stub posts its result to the main looper, so the image message appears only after a
        // later turn of it.
        waitFor(() -> EMClient.getInstance().chatManager().getConversation(peer.mobile).getLastMessage().getType() == EMMessage.Type.IMAGE);
        EMImageMessageBody image = (EMImageMessageBody) EMClient.getInstance().chatManager().getConversation(peer.mobile).getLastMessage().getBody();
        assertEquals(png.getAbsolutePath(), image.getLocalUrl());
        // The last adapter position is the newest message, which must show its image view.
        View last = rv.getLayoutManager().findViewByPosition(rv.getAdapter().getItemCount() - 1);
        assertEquals(View.VISIBLE, last.findViewById(R.id.view_item_chat_msg_iv_msg).getVisibility());
    }

    @Test
    public void arrivingMessageTopBarAndConversationList() throws Exception {
        String myPhone = loginNewUser();
        Peer peer = Peer.signUp("来信乙", 1);
        befriend(peer);
        friendsTab(index);
        waitFor(() -> texts(index.findViewById(R.id.indexable_listview)).contains("来信乙"));
        clickText(index, "添加好友");
        AddFriendActivity other = next(index);
        // The main screen is paused and stopped so the add-friend screen is the one in front when
        // the message arrives.
        controller(index).pause().stop();

        EMClient.deliverText(peer.mobile, myPhone, "在吗");
        // topMsgView can stay null until a message has arrived, hence the null test inside the
        // wait.
        waitFor(() -> other.topMsgView != null && other.topMsgView.getVisibility() == View.VISIBLE);
        assertEquals("来信乙: 在吗", texts(other.topMsgView).trim());
        other.topMsgView.performClick();
        ChatActivity chat = next(other);
        assertEquals(peer.mobile, chat.getIntent().getStringExtra("userName"));
        assertTrue(texts(chat.findViewById(R.id.listview)).contains("在吗"));

        // back on the messages page: the last message, and no unread count once read
        controller(chat).close();
        controller(other).close();
        controller(index).start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // Row text is name, tag, time and last message on separate lines, with no leading count
        // because the chat was read.
        assertEquals("来信乙\n『面料』\n刚刚\n在吗\n", texts(row(index, "在吗")));
        EMClient.deliverText(peer.mobile, myPhone, "还在吗");
        // The unread count comes first in the row's text, so one new message makes it start with
        // 1.
        waitFor(() -> texts(row(index, "还在吗")).startsWith("1\n"));
        // drawn anew after another tab, the row keeps its count
        index.mTabHost.getTabWidget().getChildTabViewAt(0).performClick();
        friendsTab(index);
        assertTrue(texts(row(index, "还在吗")).startsWith("1\n"));
    }

    // ---- helpers ----

    /** Makes two users friends through the backend, as their own apps would. */
    private static void befriend(Peer a, Peer b) throws Exception {
        // b's request must exist before a confirms it.
        b.call("social/applyfriend", "userId", a.id);
        a.call("social/confirmfriend", "userId", b.id);
    }

    /** The peer asks me (logged in) to be friends, and I accept through the app's ApiService. */
    private static void befriend(Peer peer) throws Exception {
        peer.call("social/applyfriend", "userId", MyApplication.instance().userId());
        // The acceptance goes through the app's logged-in client, so the app's own request
        // handling is used.
        RetrofitUtil.getService().confirmfriend(peer.id).toBlocking().first();
    }

    /** Switches the main screen to the peers tab (messages and friends pages) once it has loaded. */
    private static void friendsTab(MainActivity main) throws Exception {
        // Tab index 2 is the peers tab; the wait needs both non-null and shown because the page's
        // list appears only after its fragment is laid out.
        main.mTabHost.getTabWidget().getChildTabViewAt(2).performClick();
        waitFor(() -> main.findViewById(R.id.indexable_listview) != null && main.findViewById(R.id.indexable_listview).isShown());
    }

    /**
     * Drags the layout down from its top: its spinner starts; the listener is then told, as the
     * layout does when its spinner animation ends (no frames run here).
     */
    private static void pullDown(SwipeRefreshLayout layout, SwipeRefreshLayout.OnRefreshListener listener) {
        // Seven events are sent: DOWN at y 10, MOVE through 60 to 460, then UP at the last y,
        // since the final index is clamped to ys.length - 1; the drag spans 450 pixels.
        int[] ys = {10, 60, 160, 260, 360, 460};
        for (int i = 0; i <= ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(0, 0, action, layout.getWidth() / 2f, ys[Math.min(i, ys.length - 1)], 0);
            layout.dispatchTouchEvent(e);
            e.recycle();
        }
        // Refreshing is asserted first so that a drag too short to trigger the spinner fails here,
        // not later.
        assertTrue(layout.isRefreshing());
        listener.onRefresh();
        // Drains the main looper so the page loaded by onRefresh is shown before the caller
        // scrolls.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Touches the list's index bar at the given letter. */
    private static void touchIndex(ListView list, char letter) {
        // The bar is split into 27 equal slots, # then A to Z, and y is a slot's middle: B has
        // index 2, so y is 2.5/27 of the list height. The letter must be # or A to Z.
        float y = list.getHeight() * ("#ABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf(letter) + 0.5f) / 27;
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // x lies 5 pixels inside the right edge, where the index bar is.
            MotionEvent e = MotionEvent.obtain(0, 0, action, list.getWidth() - 5, y, 0);
            list.dispatchTouchEvent(e);
            e.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text the view draws itself (a badge's count). */
    private static String drawn(View v) {
        StringBuilder sb = new StringBuilder();
        // The bitmap is at least 1x1 because createBitmap rejects zero sizes before layout; only
        // text drawn through drawText(String, float, float, Paint) is collected, and other
        // drawText overloads add nothing.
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
        View v = shows(a.getWindow().getDecorView(), text);
        assertNotNull("no row shows " + text, v);
        // Climbs from the matching view to the direct child of the list; the text must lie inside
        // a RecyclerView or ListView.
        while (!(v.getParent() instanceof RecyclerView || v.getParent() instanceof ListView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Taps the list row that shows this text. */
    private static void clickRow(Activity a, String text) {
        View row = row(a, text);
        // A ListView sends item clicks through performItemClick to its OnItemClickListener, while
        // RecyclerView rows carry their own click listener.
        if (row.getParent() instanceof ListView) {
            ListView list = (ListView) row.getParent();
            int position = list.getPositionForView(row);
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        } else {
            row.performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens a route as the app does (Routers.open) and starts the screen it asked for. */
    private static <T extends Activity> T open(Activity from, String route) throws Exception {
        Routers.open(from, "tonghang://" + route);
        return next(from);
    }
}
