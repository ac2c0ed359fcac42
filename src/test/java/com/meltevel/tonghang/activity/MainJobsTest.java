/*
 * Robolectric tests drive the app's main screen end to end against a test backend. Each test signs
 * up or logs in peers, lets them publish, comment or call endpoints directly, then opens
 * MainActivity, clicks views and waits on the rendered text. It checks both sides: the UI (joined
 * view text, toasts, the activity started next, drawn badges) and the backend state read back
 * through RetrofitUtil's blocking calls. The private helpers at the end find views by predicate
 * and, after most actions, idle the main looper so posted work and delayed popups run before the
 * next assertion.
 */
package com.meltevel.tonghang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.hyphenate.chat.EMClient;
import com.lidroid.xutils.db.sqlite.Selector;
import com.meltevel.tonghang.AppTestCase;
import com.meltevel.tonghang.MyApplication;
import com.meltevel.tonghang.Peer;
import com.meltevel.tonghang.R;
import com.meltevel.tonghang.entity.Article;
import com.meltevel.tonghang.entity.Comment;
import com.meltevel.tonghang.entity.NewTongHangBean;
import com.meltevel.tonghang.entity.RedMessage;
import com.meltevel.tonghang.entity.SNS;
import com.meltevel.tonghang.entity.UserInfo;
import com.meltevel.tonghang.retrofit.RetrofitUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;

/**
 * Leans on AppTestCase for login, the logged-in index screen, view lookup by predicate (find),
 * joined view text (texts), the activity started next (next), the latest toast and polling
 * (waitFor).
 */
public class MainJobsTest extends AppTestCase {

    @Test
    public void tabsTitleBarsAndBackTwiceExits() throws Exception {
        loginNewUser();
        MainActivity main = index;
        View bar = main.findViewById(R.id.templet_title_bar);
        assertEquals(" 同行圈 \n行业资讯\n", texts(bar));
        assertTrue(bell(main));
        // On the first tab a popup with the publish entry appears by itself, so popup() must idle
        // past its delay before reading it.
        assertEquals("发布同行圈\n", texts(popup()));
        tab(main, 1);
        assertEquals("发现我的同行\n", texts(bar));
        tab(main, 2);
        assertEquals("    消息    \n我的朋友\n", texts(bar));
        assertFalse(bell(main));
        tab(main, 3);
        assertEquals("我\n", texts(bar));
        assertTrue(bell(main));
        tab(main, 0);
        assertEquals(" 同行圈 \n行业资讯\n", texts(bar));
        assertEquals("发布同行圈\n", texts(popup()));
        // The title bar's third child holds its right-hand actions; on this tab there is exactly
        // one, and clicking it both closes the popup and starts PublishActivity.
        ViewGroup actions = (ViewGroup) ((ViewGroup) bar).getChildAt(2);
        assertEquals(1, actions.getChildCount());
        actions.getChildAt(0).performClick();
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        PublishActivity publish = next(main);

        // The same back event is sent twice: the first only toasts and keeps the activity, the
        // second finishes the main screen together with the publish screen it opened.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.dispatchKeyEvent(back);
        assertEquals("再按一次退出程序", lastToast());
        assertFalse(main.isFinishing());
        main.dispatchKeyEvent(back);
        // Finishing is checked only after idling, as the second press's work runs on the main
        // looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing() && publish.isFinishing());
    }

    @Test
    public void feedBannerHotArticlePagesRefreshAndPublished() throws Exception {
        Peer me = Peer.signUp("乙", 2), other = Peer.signUp("丙", 2);
        for (int i = 1; i <= 12; i++) {
            other.publish("动态" + i);
        }
        MainActivity main = login(me.mobile);
        RecyclerView feed = list(main);
        waitFor(() -> feed.getAdapter().getItemCount() == 11);
        String shown = texts(feed);
        assertTrue(shown, shown.startsWith("热门资讯\n今年秋冬面料流行趋势发布\n"));
        assertTrue(shown, shown.contains("丙\n『面料』\n丙纺织 经理\n动态12\n"));
        scrollDown(feed);
        waitFor(() -> feed.getAdapter().getItemCount() == 13);
        // The second scroll binds the last rows, so the oldest post's text becomes visible.
        scrollDown(feed);
        assertTrue(texts(feed).contains("动态1\n"));

        other.publish("动态13");
        // A refresh reloads from the first page, so the count falls back to 11 while the newest
        // post, published after the first load, now shows.
        pullDown(feed);
        waitFor(() -> feed.getAdapter().getItemCount() == 11 && texts(feed).contains("动态13"));

        ((View) find(feed, v -> v.getId() == R.id.daimajia_slider_image).getParent()).performClick();
        // The banner image's parent takes the click and opens a WebActivity whose url points at an
        // article on the test server.
        WebActivity banner = next(main);
        assertTrue(banner.getIntent().getStringExtra("url").startsWith(server.baseUrl() + "/article/"));

        click(main, R.id.view_item_frag_index_left_header_hot_articel);
        ArticleDetailActivity hot = next(main);
        assertEquals("1", hot.getIntent().getStringExtra("articleId"));

        ((ViewGroup) ((ViewGroup) main.findViewById(R.id.templet_title_bar)).getChildAt(2)).getChildAt(0).performClick();
        PublishActivity publish = next(main);
        type(publish, R.id.activity_publish_input_content, "我的新动态");
        clickText(publish, "发布");
        waitFor(() -> "发布成功".equals(lastToast()));
        // The post just published shows in the feed with the user's name, tag and company.
        waitFor(() -> texts(feed).contains("乙\n『面料』\n乙纺织 经理\n我的新动态\n"));
    }

    @Test
    public void likeUnlikeCommentAndReply() throws Exception {
        Peer me = Peer.signUp("丁", 3), other = Peer.signUp("戊", 3);
        String id = other.publish("求购棉纱");
        other.call("social/comment", "id", id, "content", "有货的联系");
        MainActivity main = login(me.mobile);
        RecyclerView feed = list(main);
        waitFor(() -> texts(feed).contains("求购棉纱\n刚刚\n0\n1\n0\n操作\n戊 :有货的联系\n"));

        action(feed, R.id.view_action_tv_like);
        // Liking raises the first number to 1 and puts the liker's line after the action button.
        // The backend agrees on both isLike and favour.
        waitFor(() -> texts(feed).contains("求购棉纱\n刚刚\n1\n1\n0\n操作\n丁喜欢\n"));
        assertTrue(sns(id).isLike());
        assertEquals(1, sns(id).getFavour());
        // The same action tapped again unlikes and brings back the earlier row text.
        action(feed, R.id.view_action_tv_like);
        waitFor(() -> texts(feed).contains("求购棉纱\n刚刚\n0\n1\n0\n操作\n戊 :有货的联系\n"));
        assertEquals(0, sns(id).getFavour());

        action(feed, R.id.view_action_tv_comment);
        comment("说得好");
        waitFor(() -> texts(feed).contains("操作\n戊 :有货的联系\n丁 :说得好\n"));
        TextView commentList = (TextView) find(feed, v -> v.getId() == R.id.view_item_frag_index_left_tv_comment_list);
        // Tapping the first comment's span opens a reply box whose hint names the commenter.
        tapSpan(commentList, "有货的联系");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("回复戊:", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_comment_input)).getHint());
        comment("多少钱");
        // After the reply the comment count is 3, and the reply line reads "<me> 回复 <them>
        // :<text>".
        waitFor(() -> texts(feed).contains("0\n3\n0\n操作\n戊 :有货的联系\n丁 :说得好\n丁 回复 戊 :多少钱\n"));
        List<Comment> comments = sns(id).getComments();
        assertEquals(3, comments.size());
        assertEquals("多少钱", comments.get(2).getContent());
        // The reply is linked to the first comment by its id through replyId.
        assertEquals(comments.get(0).getId(), comments.get(2).getReplyId());
        // the replied-to name opens that user's homepage
        tapSpan((TextView) find(feed, v -> v.getId() == R.id.view_item_frag_index_left_tv_comment_list), "戊 :多少钱");
        HomePageActivity replied = next(main);
        assertEquals(other.id, replied.getIntent().getStringExtra("userId"));
    }

    @Test
    public void commentRefusals() throws Exception {
        Peer me = Peer.signUp("己", 4), other = Peer.signUp("庚", 4);
        String id = other.publish("转让旧机器");
        MainActivity main = login(me.mobile);
        RecyclerView feed = list(main);
        waitFor(() -> texts(feed).contains("转让旧机器"));
        action(feed, R.id.view_action_tv_comment);
        comment("");
        assertEquals("请输入评论内容", lastToast());
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_comment_input)).setText("还在吗");
        // The post is deleted after the dialog opens, so the send fails on the backend side.
        other.call("social/delete", "id", id);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_comment_send).performClick();
        waitFor(() -> "评论失败:内容不存在或已删除".equals(lastToast()));
        // The failed comment leaves every count at 0.
        assertTrue(texts(feed).contains("转让旧机器\n刚刚\n0\n0\n0\n操作\n"));
    }

    @Test
    public void sharePostAppAndCard() throws Exception {
        Peer me = Peer.signUp("辛", 7), other = Peer.signUp("壬", 7);
        String id = other.publish("新到一批坯布");
        MainActivity main = login(me.mobile);
        RecyclerView feed = list(main);
        waitFor(() -> texts(feed).contains("新到一批坯布"));
        action(feed, R.id.view_action_tv_share);
        // sheet returns the sheet's title and picks the entry. Sharing a post raises the shown
        // share count (the third number) to 1 and records the sharer on the backend.
        assertEquals("分享我的同行圈到", sheet("微信好友"));
        waitFor(() -> texts(feed).contains("新到一批坯布\n刚刚\n0\n0\n1\n操作\n"));
        waitFor(() -> sns(id).getShare() == 1);
        assertEquals("辛", sns(id).getUsershares().get(0).getName());
        // Even when the share is made inside offline, the shown count still rises, to 2.
        offline(() -> {
            action(feed, R.id.view_action_tv_share);
            return sheet("微信好友");
        });
        assertTrue(texts(feed).contains("新到一批坯布\n刚刚\n0\n0\n2\n操作\n"));

        tab(main, 3);
        click(main, R.id.img_share);
        // From the me tab, "复制链接" copies the app's share link and toasts; a QQ share toasts
        // success.
        assertEquals("分享APP到", sheet("复制链接"));
        assertEquals("链接已复制到粘贴板中.", lastToast());
        assertEquals("http://share.example/share/shareapp", clipboard());
        click(main, R.id.img_share);
        sheet("QQ好友");
        assertEquals("QQ 分享成功啦", lastToast());
        click(main, R.id.frag_main_mine_relative_share_my_card);
        assertEquals("分享我的同行名片到", sheet("复制链接"));
        // Sharing the card copies a homepage link that ends with the user's own id.
        assertEquals("http://share.example/share/homepage/" + me.id, clipboard());
    }

    @Test
    public void newPeerMessagesPolledKeptListedAndOpened() throws Exception {
        Peer me = Peer.signUp("癸", 8), other = Peer.signUp("子", 8);
        String id = me.publish("找印染厂");
        MainActivity main = login(me.mobile);
        RecyclerView feed = list(main);
        waitFor(() -> texts(feed).contains("找印染厂"));
        String phone = newPhone();
        UserInfo signed = signUp(phone);
        Peer untagged = new Peer(signed.getId(), signed.getToken(), phone);
        untagged.call("user/modifyinfo", "name", "丑", "company", "丑纺织", "position", "经理");
        for (int i = 1; i <= 12; i++) {
            (i == 1 ? other : untagged).call("social/comment", "id", id, "content", "回复" + i);
        }
        // Sixty seconds of looper time let the periodic poll run; it shows one "1条新消息" banner and
        // stores all 12 messages locally.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        waitFor(() -> texts(feed).contains("1条新消息"));
        assertEquals(12, kept());
        untagged.call("social/comment", "id", id, "content", "回复13");
        // Another comment plus 30 more seconds of idling brings the locally kept count to 13.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        waitFor(() -> kept() > 12);
        assertEquals(13, kept());

        // Opening the banner hides it and starts the message list.
        click(main, R.id.new_msg_rela);
        assertFalse(texts(feed).contains("1条新消息"));
        TongHangNewMsgActivity msgs = next(main);
        RecyclerView rows = list(msgs);
        // The list's first page holds 10 rows, newest first; the untagged sender's row has no tag
        // line.
        waitFor(() -> rows.getAdapter().getItemCount() == 10);
        assertFalse("load data error!!".equals(lastToast()));
        assertTrue(texts(rows), texts(rows).startsWith("丑\n丑纺织 经理\n回复了你:  回复13\n"));
        scrollDown(rows);
        waitFor(() -> rows.getAdapter().getItemCount() == 13);
        // the oldest is bound in a row that showed an untagged sender, and shows its sender's tags
        assertTrue(texts(rows), texts(rows).endsWith("子\n『面料』\n子纺织 经理\n回复了你:  回复1\n刚刚\n"));
        // Position 12 is the oldest message, and tapping it opens the post it belongs to.
        rows.findViewHolderForAdapterPosition(12).itemView.performClick();
        DynamicInfoActivity post = next(msgs);
        waitFor(() -> texts(post.getWindow().getDecorView()).contains("找印染厂"));
        Peer.app().call("social/delete", "id", id);
        // The list is scrolled back and idled so that position 0 is laid out again;
        // findViewHolderForAdapterPosition returns null for a position with no attached view.
        rows.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        // With the post deleted through the app account, opening it from the newest row toasts the
        // failure.
        waitFor(() -> "获取同行圈详情失败:内容不存在或已删除".equals(lastToast()));
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void articlesByDaySeenAndOpened() throws Exception {
        loginNewUser();
        MainActivity main = index;
        clickText(main, "行业资讯");
        // Switching to the articles page scrolls the pager, which only advances while frames are
        // drawn.
        frames(main);
        RecyclerView articles = list(main);
        waitFor(() -> articles.getAdapter().getItemCount() == 5);
        // each article under the label of its day, shown once a day: 今天 or the date
        StringBuilder days = new StringBuilder();
        String last = null;
        // Rebuilds the expected text from the backend list: each day's label appears once, before
        // its first article. For example, two articles from today and one from an earlier day give
        // "今天\nA\nB\n", then the date in yyyy年MM月dd日 form, then "\nC\n".
        for (Article a : articles()) {
            LocalDate d = Instant.ofEpochMilli(a.getDatetime()).atZone(ZoneId.systemDefault()).toLocalDate();
            String label = d.equals(LocalDate.now()) ? "今天" : d.format(DateTimeFormatter.ofPattern("yyyy年MM月dd日"));
            days.append(label.equals(last) ? "" : label + "\n").append(a.getTitle()).append("\n");
            last = label;
        }
        // Index 2 is the article tapped below, whose id is 3; its page views are read before the
        // tap.
        int views = articles().get(2).getPageView();
        // With (?m), ^ matches at each line, so the regex drops lines that are just "热" and lines
        // holding a view count, leaving day labels and titles only.
        assertEquals(days.toString(), texts(articles).replaceAll("(?m)^(热|.*浏览.*)\n", ""));
        assertTrue(texts(articles).contains("热\n今年秋冬面料流行趋势发布\n"));
        // Unread titles are drawn in 0xff1f282f; after the tap only that title turns 0xffb2b3b7.
        assertEquals(0xff1f282f, title(articles, "印染企业环保改造进展").getCurrentTextColor());
        tap(articles, "印染企业环保改造进展");
        frames(main);
        assertEquals(0xffb2b3b7, title(articles, "印染企业环保改造进展").getCurrentTextColor());
        assertEquals(0xff1f282f, title(articles, "面料市场周报：订单回暖").getCurrentTextColor());
        ArticleDetailActivity detail = next(main);
        assertEquals("3", detail.getIntent().getStringExtra("articleId"));
        waitFor(() -> articles().get(2).getPageView() == views + 1);
        pullDown(articles);
        String seen = (views + 1) + "浏览";
        // The view count sits in the title's grandparent row. With 7 views before, for example,
        // the refreshed row must show "8浏览", and the title keeps its read colour across the
        // refresh.
        waitFor(() -> texts((View) title(articles, "印染企业环保改造进展").getParent().getParent()).contains(seen));
        assertEquals(0xffb2b3b7, title(articles, "印染企业环保改造进展").getCurrentTextColor());
    }

    @Test
    public void discoverTradesRecommendedPreferencesAndUsers() throws Exception {
        Peer me = Peer.signUp("寅", 11), same = Peer.signUp("卯", 11), other = Peer.signUp("辰", 12);
        MainActivity main = login(me.mobile);
        tab(main, 1);
        RecyclerView found = list(main);
        waitFor(() -> texts(found).contains("卯"));
        String shown = texts(main.getWindow().getDecorView());
        assertTrue(shown, shown.contains("当前为杭州 互联网/电商\n设置偏好\n原料行业\n织造加工行业\n"));
        assertTrue(shown, shown.contains("其他行业\n新用户\n卯\n『面料』\n杭州\n卯纺织 经理\n"));
        assertFalse(shown.contains("辰"));

        // Tapping a trade category opens its user list. The tradeName extra is compared after
        // turning '_' into '/', so either form passes.
        tap(main.getWindow().getDecorView(), "物流/货运行业");
        TradeListActivity trade = next(main);
        assertEquals("物流/货运行业", trade.getIntent().getStringExtra("tradeName").replace('_', '/'));
        RecyclerView users = list(trade);
        waitFor(() -> texts(users).contains("辰\n『面料』\n杭州\n辰纺织 经理\n"));
        assertTrue(texts(trade.getWindow().getDecorView()).startsWith("返回\n物流/货运行业\n"));
        assertFalse(texts(users).contains("卯"));
        users.findViewHolderForAdapterPosition(0).itemView.performClick();
        HomePageActivity home = next(trade);
        assertEquals(other.id, home.getIntent().getStringExtra("userId"));

        click(main, R.id.frag_main_disconver_btn_set_preferences);
        assertTrue(next(main) instanceof SetPerferencesActivity);
        // Adapter position 1 of the recommendation list holds the matching peer's row.
        found.findViewHolderForAdapterPosition(1).itemView.performClick();
        home = next(main);
        assertEquals(same.id, home.getIntent().getStringExtra("userId"));
    }

    @Test
    public void meTabCardServiceAndLinks() throws Exception {
        String phone = loginNewUser();
        String me = MyApplication.instance().userId();
        MainActivity main = index;
        tab(main, 3);
        waitFor(() -> main.findViewById(R.id.user_services__btn_to_add_service).isShown());
        // A new account's default name is "同行" followed by the phone's characters from index 7 on,
        // for example the last four digits of an 11-digit number.
        assertTrue(texts(main.findViewById(R.id.frag_main_mine_relative_my_homepage))
                .startsWith("同行" + phone.substring(7) + "\n『面料』\n纺织公司   经理\n我的主页 >\n"));
        // Without a service, the add button shows and the service panel is hidden; for the seller
        // below it is the other way round.
        assertFalse(main.findViewById(R.id.user_services_relativeLayout).isShown());
        click(main, R.id.user_services__btn_to_add_service);
        assertTrue(next(main) instanceof AddServiceActivity);
        click(main, R.id.frag_main_mine_relative_my_homepage);
        assertEquals(me, next(main).getIntent().getStringExtra("userId"));
        click(main, R.id.frag_main_mine_goto_mydynamics);
        MyDynamicListActivity posts = next(main);
        // The post list is opened for the user's own id with the name "我".
        assertEquals(me + "/我", posts.getIntent().getStringExtra("userId") + "/" + posts.getIntent().getStringExtra("name"));
        click(main, R.id.frag_main_mine_goto_tracks);
        assertEquals(me, ((MyTrackActivity) next(main)).getIntent().getStringExtra("userId"));
        click(main, R.id.frag_main_mine_goto_myfavorite);
        assertTrue(next(main) instanceof MyFavoriteActivity);
        click(main, R.id.frag_main_mine_goto_setting);
        assertTrue(next(main) instanceof SettingActivity);
        click(main, R.id.frag_main_mine_goto_about);
        assertTrue(next(main) instanceof AboutActivity);

        Peer seller = Peer.signUp("午", 13);
        // The id of the new service is read from the endpoint's JSON reply.
        int service = seller.call("user/addservice", "name", "坯布加工", "describe", "承接各类坯布加工").getAsJsonObject().get("id").getAsInt();
        MainActivity main2 = login(seller.mobile);
        tab(main2, 3);
        waitFor(() -> main2.findViewById(R.id.user_services_relativeLayout).isShown());
        assertEquals("坯布加工\n承接各类坯布加工\n", texts(main2.findViewById(R.id.user_services_relativeLayout)));
        assertFalse(main2.findViewById(R.id.user_services__btn_to_add_service).isShown());
        click(main2, R.id.user_services_relativeLayout);
        UserServiceDetailActivity detail = next(main2);
        assertEquals(String.valueOf(service), detail.getIntent().getStringExtra("serviceId"));
        // another account without a service logs in: the button adds one
        login(phone);
        waitFor(() -> main2.findViewById(R.id.user_services__btn_to_add_service).isShown());
        click(main2, R.id.user_services__btn_to_add_service);
        assertTrue(next(main2) instanceof AddServiceActivity);
    }

    @Test
    public void notificationsTabsReadAndOpen() throws Exception {
        Peer me = Peer.signUp("未", 14), other = Peer.signUp("申", 14);
        String id = me.publish("出售库存面料");
        int service = me.call("user/addservice", "name", "面料定制", "describe", "小单快反").getAsJsonObject().get("id").getAsInt();
        JsonArray mine = me.call("social/comment", "id", 5, "content", "用工难").getAsJsonArray();
        // The comment call answers with the article's comments, and the last entry is taken as the
        // user's own, so the other peer replies to it.
        other.call("social/comment", "id", 5, "commentId", mine.get(mine.size() - 1).getAsJsonObject().get("id").getAsInt(), "content", "同感");
        other.call("social/comment", "id", service, "content", "怎么联系");
        other.call("social/comment", "id", id, "content", "什么价");
        MainActivity main = login(me.mobile);
        ((ViewGroup) main.findViewById(R.id.templet_title_bar)).getChildAt(0).performClick();
        MessageActivity messages = next(main);
        View root = messages.getWindow().getDecorView();
        waitFor(() -> texts(root).contains("申\n『面料』\n申纺织 经理\n评论了你的动态: 什么价\n"));
        // Three comment notifications (on a post, a service and an article reply), no review
        // notice and one system notice.
        assertTrue(texts(root), texts(root).contains("评论通知(3)\n审核通知(0)\n系统通知(1)\n"));
        assertTrue(texts(root).contains("评论了你的服务: 怎么联系\n"));
        assertTrue(texts(root).contains("回复了你的评论: 同感\n"));
        // Tapping a notification marks it read, lowering its tab count from 3 to 2, and opens the
        // post through the "sns" extra.
        tap(root, "评论了你的动态: 什么价");
        assertTrue(texts(root).contains("评论通知(2)\n"));
        assertEquals(id, next(messages).getIntent().getStringExtra("sns"));
        waitFor(() -> counts().getCircle() == 0);
        offline(() -> { // a read mark that fails changes nothing
            tap(root, "评论了你的动态: 什么价");
            return null;
        });
        assertTrue(texts(root).contains("评论通知(2)\n"));
        assertTrue(next(messages) instanceof DynamicInfoActivity);
        tap(root, "评论了你的服务: 怎么联系");
        UserServiceDetailActivity detail = next(messages);
        // The service detail opens with the service id and the user's name shown as "我".
        assertEquals(service + "/我", detail.getIntent().getStringExtra("serviceId") + "/" + detail.getIntent().getStringExtra("userName"));
        tap(root, "回复了你的评论: 同感");
        // Reading the service and reply notices brings the comment count to 0, and the reply
        // notice opens article 5.
        assertTrue(texts(root).contains("评论通知(0)\n"));
        assertEquals("5", ((ArticleDetailActivity) next(messages)).getIntent().getStringExtra("articleId"));

        ((View) title(root, "审核通知(0)").getParent()).performClick();
        frames(messages);
        waitFor(() -> texts(list(messages)).contains("服务审核通过\n你的服务「面料定制」已通过审核。\n"));
        ((View) title(root, "系统通知(1)").getParent()).performClick();
        frames(messages);
        RecyclerView system = list(messages);
        waitFor(() -> texts(system).contains("欢迎加入同行\n"));
        // The system list shows the welcome notice but no "完善资料" entry.
        assertFalse(texts(system).contains("完善资料"));
        tap(system, "欢迎加入同行");
        // Reading the system notice clears its count and opens the notice's url on the test server
        // in a WebActivity.
        assertTrue(texts(root).contains("系统通知(0)\n"));
        WebActivity web = next(messages);
        assertEquals(server.baseUrl() + "/welcome", web.getIntent().getStringExtra("url"));
        assertTrue(texts(web.getWindow().getDecorView()).contains("欢迎加入同行"));
        // On the backend all of the system, service and article counts reach zero after these
        // reads.
        waitFor(() -> counts().getSystem() + counts().getService() + counts().getArticle() == 0);
        // Tapping the already read notice again inside offline must not raise an error.
        offline(() -> {
            tap(system, "欢迎加入同行");
            return null;
        });
    }

    @Test
    public void unreadCountsShowAndClear() throws Exception {
        Peer me = Peer.signUp("酉", 10), other = Peer.signUp("戌", 10);
        String id = me.publish("收购废纱");
        other.call("social/comment", "id", id, "content", "我有");
        other.call("social/applyfriend", "userId", me.id);
        other.call("social/homepage", "userId", me.id);
        MainActivity main = login(me.mobile);
        View bell = ((ViewGroup) main.findViewById(R.id.templet_title_bar)).getChildAt(0);
        // The badge drawn on the bell reads a dot and 2. Tab 2 starts at 1 for the friend request
        // and tab 3 at 1 for the homepage visit.
        waitFor(() -> badge(bell).equals("•2"));
        assertEquals("•1", badge(tabIcon(main, 2)));
        assertEquals("•1", badge(tabIcon(main, 3)));
        // An incoming chat message raises tab 2 to 2, while tabs 0 and 1 draw no badge.
        EMClient.deliverText(other.mobile, me.mobile, "在吗");
        waitFor(() -> badge(tabIcon(main, 2)).equals("•2"));
        assertEquals("", badge(tabIcon(main, 0)) + badge(tabIcon(main, 1)));

        bell.performClick();
        MessageActivity messages = next(main);
        waitFor(() -> texts(messages.getWindow().getDecorView()).contains("评论了你的动态: 我有"));
        tap(messages.getWindow().getDecorView(), "评论了你的动态: 我有");
        // Reading the post comment lowers the bell badge to 1.
        assertEquals("•1", badge(bell));

        tab(main, 2);
        click(main, R.id.view_item_fragment_friends_right_goto_friend_apply);
        // Opening friend requests drops tab 2 from 2 to 1, leaving the chat message counted.
        assertEquals("•1", badge(tabIcon(main, 2)));
        tab(main, 3);
        View visitors = main.findViewById(R.id.tv_who_look_me);
        waitFor(() -> visitors.isShown() && visitors.getWidth() > 0); // the me tab shows once it has loaded
        assertEquals("•1", badge(visitors));
        click(main, R.id.frag_main_mine_goto_tracks);
        // Opening tracks clears both the visitor badge and tab 3's badge at once; the backend
        // track count then reaches 0.
        assertEquals("", badge(visitors) + badge(tabIcon(main, 3)));
        next(main);
        waitFor(() -> counts().getTrack() == 0);
    }

    // ---- helpers ----

    /** The peer messages kept in the local database. */
    private static int kept() throws Exception {
        // Counts every NewTongHangBean row through the app's DbUtils, so duplicates stored by
        // repeated polls would raise the count.
        return MyApplication.instance().getDbUtils().findAll(Selector.from(NewTongHangBean.class)).size();
    }

    private static RecyclerView list(Activity a) {
        // Takes the first RecyclerView that has a visible rect on screen, so lists on hidden pager
        // pages or tabs are skipped.
        return (RecyclerView) find(a.getWindow().getDecorView(), v -> v instanceof RecyclerView && v.getGlobalVisibleRect(new Rect()));
    }

    private static void scrollDown(RecyclerView list) {
        // Scrolls 20 times by 2000 px, idling after each step so that page loads and row binding
        // run between steps.
        for (int i = 0; i < 20; i++) {
            list.scrollBy(0, 2000);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A pull down on the list: its refresh layout tells its listener (the list screen). */
    private static void pullDown(RecyclerView list) throws Exception {
        // The listener is called directly through SwipeRefreshLayout's private field, which needs
        // the list's direct parent to be that layout; no spinner is shown.
        list.scrollToPosition(0);
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(list.getParent())).onRefresh();
    }

    /** Lets the screen draw a second of frames (the pager's scroll runs as it draws). */
    private static void frames(Activity a) {
        View root = a.getWindow().getDecorView();
        // The bitmap takes the decor view's size, so the root must already be laid out with a
        // non-zero width and height.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // Sixty steps of 16 ms come to about one second of frames.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(canvas);
        }
    }

    private static TextView title(View list, String text) {
        // Matches the whole text exactly, so a title with extra text around it is not found.
        return (TextView) find(list, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
    }

    /** Taps the nearest clickable view around the text shown. */
    private static void tap(View root, String text) {
        View v = title(root, text);
        // Walks up until a view has a click listener; if none does, the walk ends on a parent that
        // is not a View and the cast fails.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the action popup of the (only) post shown and taps one of its items. */
    private static void action(RecyclerView feed, int item) {
        // Takes the first action button found, which is why the callers show a single post.
        find(feed, v -> v.getId() == R.id.view_item_frag_index_left_btn_action).performClick();
        popup().findViewById(item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types into the open comment box and sends. */
    private static void comment(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.dialog_comment_input)).setText(text);
        d.findViewById(R.id.dialog_comment_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks an entry of the open share sheet; the sheet's title. */
    private static String sheet(String entry) {
        Dialog d = ShadowDialog.getLatestDialog();
        // The sheet's title is taken as the first TextView in the dialog.
        AbsListView grid = find(d.getWindow().getDecorView(), AbsListView.class);
        String title = ((TextView) find(d.getWindow().getDecorView(), v -> v instanceof TextView)).getText().toString();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each entry's view is built fresh from the adapter to read its text, and every entry
            // whose text matches is clicked.
            View item = grid.getAdapter().getView(i, null, grid);
            if (texts(item).equals(entry + "\n")) {
                grid.performItemClick(item, i, grid.getAdapter().getItemId(i));
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return title;
    }

    private static String clipboard() {
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the text of the primary clip's first item, so something must have been copied
        // first.
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** The articles, newest first, as the backend lists them. */
    private static List<Article> articles() {
        // Blocks on the first emission of the service call and returns its data list.
        return RetrofitUtil.getService().browsearticle(null, 10, 0).toBlocking().first().getData();
    }

    private static View tabIcon(MainActivity main, int index) {
        return main.mTabHost.getTabWidget().getChildTabViewAt(index).findViewById(R.id.tab_img);
    }

    /** What a badge draws on the view: "" when hidden, "•" for a dot, "•" and the count. */
    private static String badge(View v) {
        StringBuilder sb = new StringBuilder();
        // Draws the view into a Canvas that records each circle as "•" and each String text as is.
        // Hidden gives "", a dot gives "•", and a count of 2 gives "•2".
        v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                sb.append("•");
            }

            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                sb.append(text);
            }
        });
        return sb.toString();
    }

    private static RedMessage counts() {
        // The backend's unread counts, read by blocking on the first emission.
        return RetrofitUtil.getService().messageamount().toBlocking().first().getData();
    }

    private static SNS sns(String id) {
        return RetrofitUtil.getService().getsns(id).toBlocking().first().getData();
    }

    private static void tab(MainActivity main, int index) {
        // Clicks the tab at that index, then idles 100 ms so the title bar can switch.
        main.mTabHost.getTabWidget().getChildTabViewAt(index).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static boolean bell(Activity a) {
        ViewGroup bar = a.findViewById(R.id.templet_title_bar);
        // The bell is the left compound drawable of the title bar's first child; null means it is
        // hidden.
        return ((TextView) bar.getChildAt(0)).getCompoundDrawables()[0] != null;
    }

    /** The content of the popup that shows after its delay. */
    private static View popup() {
        // Idles 400 ms so a delayed popup has shown before the latest one is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }
}
