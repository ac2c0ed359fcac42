/*
 * Exercises the content screens against the local backend: article and post detail, publishing
 * with photos, paged own posts and their deletion, favourites, visitors, services, image preview,
 * a system notice's web page, and content removed meanwhile. Other accounts are made with
 * Peer.signUp and act through call, publish or upload, while me() logs in the app's own user and
 * wraps it as a Peer. Screens are opened by Routers URLs or me-tab entries and followed with
 * next(). Counts and lists are read back from the backend through RetrofitUtil's service.
 * likeCommentShare checks the same action popup on article, post and service detail screens.
 */
package com.meltevel.tonghang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mzule.activityrouter.router.Routers;
import com.meltevel.tonghang.AppTestCase;
import com.meltevel.tonghang.Peer;
import com.meltevel.tonghang.R;
import com.meltevel.tonghang.entity.Comment;
import com.meltevel.tonghang.entity.Favorite;
import com.meltevel.tonghang.entity.SNS;
import com.meltevel.tonghang.entity.UserService;
import com.meltevel.tonghang.retrofit.RetrofitUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/** Content jobs: article and post detail, publish, my posts, favourites, visitors, services, preview. */
public class ContentJobsTest extends AppTestCase {
    @Test
    public void articleDetail() throws Exception {
        // A peer comments on article 2 before the app logs in, so the detail screen loads with
        // that comment already present.
        Peer.signUp("评论者", 6).call("social/comment", "id", "2", "content", "好文章");
        me();
        MainActivity main = index;
        // The counts are read before opening so the tab labels can be compared with what the
        // backend reported.
        SNS before = article(2);
        Routers.open(main, "tonghang://article_detail/2");
        ArticleDetailActivity a = next(main);
        // Three tabs exist once the detail data has arrived; tabs() joins their labels as
        // favour|comment|share.
        waitFor(() -> a.tabLayout.getTabCount() == 3);
        assertEquals(server.baseUrl() + "/article/2", shadowOf(a.webView).getLastLoadedUrl());
        assertEquals(before.getFavour() + "|" + before.getComment() + "|" + before.getShare(), tabs(a));
        assertTrue(texts(a.viewPager).contains("好文章"));

        // The favourite toggle is found by its R.id.favorite tag; a tap sets the tag to true and
        // the backend then holds one favourite, and a second tap removes it.
        View fav = find(a.getWindow().getDecorView(), v -> v.getTag(R.id.favorite) != null);
        fav.performClick();
        assertEquals(true, fav.getTag(R.id.favorite));
        waitFor(() -> favorites().size() == 1);
        assertEquals(2, favorites().get(0).getArticle().getId());
        fav.performClick();
        waitFor(() -> favorites().isEmpty());

        likeCommentShare(a, () -> article(2));

        // Tapping the comment's row opens the reply dialog; the sent reply is shown prefixed with
        // the name of the peer replied to.
        tapRow(a.viewPager, "好文章", true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.dialog_comment_input)).setText("同意");
        dialog.findViewById(R.id.dialog_comment_send).performClick();
        waitFor(() -> texts(a.viewPager).contains("回复评论者: 同意"));
        List<Comment> comments = article(2).getComments();
        Comment reply = comments.get(comments.size() - 1);
        assertEquals("同意", reply.getContent());
        // The new comment's replyId must point at the peer's comment, looked up by id among all of
        // the article's comments.
        assertEquals("好文章", comments.stream().filter(c -> c.getId() == reply.getReplyId()).findFirst().get().getContent());
    }

    @Test
    public void postDetailFromFeedAndById() throws Exception {
        Peer other = Peer.signUp("发帖人", 6);
        // Two posts in order: the newer one is reached from the feed, the older one by its id URL.
        String older = other.publish("今天开工");
        String newest = other.publish("新到一批坯布");
        me();
        MainActivity main = index;
        waitFor(() -> texts(main.getWindow().getDecorView()).contains("新到一批坯布"));
        // tapRow clicks the nearest clickable ancestor of the text, which is the feed row.
        tapRow(main.getWindow().getDecorView(), "新到一批坯布", true);
        DynamicInfoActivity fromFeed = next(main);
        // Three tabs mean the post's data has loaded.
        waitFor(() -> ((TabLayout) fromFeed.findViewById(R.id.main_tabs)).getTabCount() == 3);
        assertTrue(texts(fromFeed.getWindow().getDecorView()).contains("发帖人"));
        likeCommentShare(fromFeed, () -> post(newest));

        // The same actions are checked again on a screen opened by id, a separate path into the
        // same activity.
        Routers.open(main, "tonghang://dynamic_info_id/" + older);
        DynamicInfoActivity byId = next(main);
        waitFor(() -> texts(byId.getWindow().getDecorView()).contains("今天开工"));
        likeCommentShare(byId, () -> post(older));
    }

    @Test
    public void publishWithPhotos() throws Exception {
        // Seven images are offered, one more than the six the publish screen accepts.
        gallery(7);
        Peer me = me();
        MainActivity main = index;
        Routers.open(main, "tonghang://publish");
        PublishActivity p = next(main);
        // An empty post is refused before any photo is chosen.
        clickText(p, "发布");
        assertEquals("请输入内容.", lastToast());

        // Before any photo is picked, child 0 of the photo row is the add button.
        p.flowLayout.getChildAt(0).performClick();
        clickInDialog("从相册选择");
        waitFor(() -> p.flowLayout.getChildCount() == 7); // six photos at most, then the add button
        // Child 1 is the second photo, so the preview opens at 2/6; after the deletion it shows
        // 1/5.
        p.flowLayout.getChildAt(1).performClick();
        ImagePreviewWithDeleteActivity preview = next(p);
        assertEquals("2/6", ((TextView) preview.findViewById(R.id.tv_img_index)).getText().toString());
        imageOf(preview, R.drawable.icon_delete).performClick();
        clickInDialog("删除");
        assertEquals("1/5", ((TextView) preview.findViewById(R.id.tv_img_index)).getText().toString());
        clickText(preview, "返回");
        // The preview finished with a result; once returnResult hands it over, the publish screen
        // holds five photos and the add button, six children.
        returnResult(p, preview);
        assertEquals(6, p.flowLayout.getChildCount());

        type(p, R.id.activity_publish_input_content, "新品上架");
        clickText(p, "发布");
        waitFor(() -> "发布成功".equals(lastToast()));
        assertTrue(p.isFinishing());
        // Asks for up to 10 of my posts from offset 0; index 0 is the one just published, the
        // newest.
        SNS post = RetrofitUtil.getService().browsesns(me.id, 10, 0).toBlocking().first().getData().get(0);
        assertEquals("新品上架", post.getContent());
        // Five images were uploaded, the photos left after one was deleted.
        assertEquals(5, post.getImgs().size());
        // ImageIO.read gives null for data it cannot decode, so non-null shows the stored URL
        // serves a real image.
        assertNotNull(ImageIO.read(new URL(post.getImgs().get(0))));
        waitFor(() -> texts(main.getWindow().getDecorView()).contains("新品上架"));
    }

    @Test
    public void myPostsPagedAndDeleteAfterConfirm() throws Exception {
        Peer me = me();
        MainActivity main = index;
        String newest = null;
        // Eleven posts, one more than the first page of ten, so the list has to load a second
        // page.
        for (int i = 1; i <= 11; i++) {
            newest = me.publish("帖子" + i);
        }
        Peer other = Peer.signUp("评者", 6);
        // The comment call answers with a JSON array of comments; the id of the first is the one
        // replied to.
        String first = other.call("social/comment", "id", newest, "content", "好货").getAsJsonArray().get(0).getAsJsonObject().get("id").getAsString();
        // Passing commentId makes my comment a reply, shown in the row as 评者 :谢谢.
        me.call("social/comment", "id", newest, "commentId", first, "content", "谢谢");
        Activity mine = openFromMeTab(main, R.id.frag_main_mine_goto_mydynamics);
        RecyclerView list = list(mine);
        // The first page holds ten posts.
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        assertTrue(texts(list).contains("帖子11"));
        // the replied-to name opens that user's homepage
        tapSpan((TextView) find(list, v -> v.getId() == R.id.view_item_frag_index_left_tv_comment_list), "评者 :谢谢");
        HomePageActivity replied = next(mine);
        assertEquals(other.id, replied.getIntent().getStringExtra("userId"));
        offline(() -> { // a share with no network
            find(list, v -> v.getId() == R.id.view_item_frag_index_left_btn_action).performClick();
            clickInPopup(R.id.view_action_tv_share);
            shareToFirst();
            return null;
        });
        // Scrolling inside the wait keeps pushing to the end until the eleventh post has loaded.
        waitFor(() -> {
            list.scrollBy(0, 2000); // to the end: the next page loads
            return list.getAdapter().getItemCount() == 11;
        });
        // A large scroll brings 帖子1, the oldest, into view; tapRow only matches shown views.
        list.scrollBy(0, 20000);

        // The confirm dialog must ask the question; after confirming, ten posts remain on screen
        // and on the backend, the oldest being 帖子2.
        assertTrue(deleteAfterConfirm(list, "帖子1").contains("确认删除动态?"));
        waitFor(() -> "删除成功.".equals(lastToast()));
        assertEquals(10, list.getAdapter().getItemCount());
        // A page size of 20 fetches all remaining posts in one call.
        List<SNS> left = RetrofitUtil.getService().browsesns(me.id, 20, 0).toBlocking().first().getData();
        assertEquals(10, left.size());
        assertEquals("帖子2", left.get(9).getContent());
    }

    @Test
    public void myFavouritesOpenArticleAndService() throws Exception {
        Peer owner = Peer.signUp("服务商", 6);
        // The service is added through the raw API; its id is read from the JSON object of the
        // answer.
        String service = owner.call("user/addservice", "name", "专业染色", "describe", "小批量快反")
                .getAsJsonObject().get("id").getAsString();
        Peer me = me();
        MainActivity main = index;
        // Favourites of type 2 and type 3 are an article and a service, which the list then shows.
        me.call("social/favorite", "id", "3", "type", "2");
        me.call("social/favorite", "id", service, "type", "3");
        Activity favs = openFromMeTab(main, R.id.frag_main_mine_goto_myfavorite);
        waitFor(() -> texts(favs.getWindow().getDecorView()).contains("专业染色"));
        tapRow(favs.getWindow().getDecorView(), "专业染色", true);
        UserServiceDetailActivity detail = next(favs);
        waitFor(() -> texts(detail.getWindow().getDecorView()).contains("小批量快反"));
        assertTrue(texts(detail.getWindow().getDecorView()).contains("服务商的服务"));

        // The article favourite shows under its title; its row opens the article detail.
        waitFor(() -> texts(favs.getWindow().getDecorView()).contains("印染企业环保改造进展"));
        tapRow(favs.getWindow().getDecorView(), "印染企业环保改造进展", true);
        ArticleDetailActivity article = next(favs);
        waitFor(() -> shadowOf(article.webView).getLastLoadedUrl() != null);
        assertEquals(server.baseUrl() + "/article/3", shadowOf(article.webView).getLastLoadedUrl());
    }

    @Test
    public void visitorsOpenTheirHomepage() throws Exception {
        Peer visitor = Peer.signUp("来访者", 6);
        Peer me = me();
        MainActivity main = index;
        // The peer opening my homepage records the visit that the tracks list then shows.
        visitor.call("social/homepage", "userId", me.id);
        Activity tracks = openFromMeTab(main, R.id.frag_main_mine_goto_tracks);
        waitFor(() -> texts(tracks.getWindow().getDecorView()).contains("来访者"));
        tapRow(tracks.getWindow().getDecorView(), "来访者", true);
        HomePageActivity home = next(tracks);
        assertEquals(visitor.id, home.getIntent().getStringExtra("userId"));
        waitFor(() -> texts(home.getWindow().getDecorView()).contains("来访者纺织"));
    }

    @Test
    public void addServiceShownOnMeTab() throws Exception {
        gallery(2);
        Peer me = me();
        MainActivity main = index;
        // The cast is needed because the me-tab helper returns a plain Activity.
        AddServiceActivity add = (AddServiceActivity) openFromMeTab(main, R.id.user_services__btn_to_add_service);
        clickText(add, "完成");
        // Each press with one field still missing shows the next check: title, description, then
        // at least one image.
        assertEquals("请输入服务标题", lastToast());
        type(add, R.id.activity_add_service_input_title, "来样加工");
        clickText(add, "完成");
        assertEquals("请输入服务描述", lastToast());
        type(add, R.id.activity_add_service_input_content, "针织面料来样加工");
        clickText(add, "完成");
        assertEquals("请至少选择一张图片.", lastToast());
        add.flowLayout.getChildAt(0).performClick();
        clickInDialog("从相册选择");
        // Two picked photos plus the add button make three children.
        waitFor(() -> add.flowLayout.getChildCount() == 3);
        clickText(add, "完成");
        waitFor(() -> "添加服务成功.".equals(lastToast()));
        assertTrue(add.isFinishing());
        UserService saved = RetrofitUtil.getService().getUserServices(me.id).toBlocking().first().getData().get(0);
        assertEquals("来样加工", saved.getTitle());
        assertEquals("针织面料来样加工", saved.getDescription());
        assertEquals(2, saved.getImgs().size());
        waitFor(() -> texts(main.getWindow().getDecorView()).contains("针织面料来样加工"));
    }

    @Test
    public void serviceDetailPhotosFavouriteLikeCommentShare() throws Exception {
        Peer owner = Peer.signUp("织造厂", 6);
        // upload() sends two images together with the fields; the new service's id is read from
        // the answer.
        String id = owner.upload("user/addservice", 2, "name", "剑杆织造", "describe", "日产万米").get("id").getAsString();
        me();
        MainActivity main = index;
        // a peer's service is opened from the peer's homepage
        Routers.open(main, "tonghang://homepage/" + owner.id);
        HomePageActivity home = next(main);
        // The service's title and description must appear as consecutive texts on the peer's
        // homepage.
        waitFor(() -> texts(home.getWindow().getDecorView()).contains("剑杆织造\n日产万米"));
        click(home, R.id.user_services_relativeLayout);
        UserServiceDetailActivity s = next(home);
        // The intent carries the service id and the owner's name; joining them compares both in
        // one assertion.
        assertEquals(id + "/织造厂", s.getIntent().getStringExtra("serviceId") + "/" + s.getIntent().getStringExtra("userName"));
        waitFor(() -> texts(s.getWindow().getDecorView()).contains("日产万米"));
        assertTrue(texts(s.getWindow().getDecorView()).contains("织造厂的服务"));
        // Exactly the two uploaded photos are shown; tapping the second opens the preview at 2/2.
        assertEquals(2, s.flowLayout.getChildCount());
        s.flowLayout.getChildAt(1).performClick();
        ImagePreviewActivity preview = next(s);
        assertEquals("2/2", ((TextView) preview.findViewById(R.id.tv_img_index)).getText().toString());

        View fav = find(s.getWindow().getDecorView(), v -> v.getTag(R.id.favorite) != null);
        fav.performClick();
        waitFor(() -> favorites().size() == 1);
        // String.valueOf lets the service's id be compared with the id string the upload returned.
        assertEquals(id, String.valueOf(favorites().get(0).getService().getId()));
        likeCommentShare(s, () -> RetrofitUtil.getService().getUserService(id).toBlocking().first().getData());
    }

    @Test
    public void imagePreviewOfOneImageAndWebPageOfASystemNotice() throws Exception {
        me();
        MainActivity main = index;
        String url = server.baseUrl() + "/files/article1.png";
        // One image at index 0: the counter stays empty for a single image, and the pager holds
        // one page.
        ImagePreviewActivity.showImagePrivew(main, 0, new String[]{url});
        ImagePreviewActivity preview = next(main);
        assertEquals("", ((TextView) preview.findViewById(R.id.tv_img_index)).getText().toString());
        assertEquals(1, ((ViewPager) preview.findViewById(R.id.view_pager)).getAdapter().getCount());

        Routers.open(main, "tonghang://message");
        Activity messages = next(main);
        ((View) find(messages.getWindow().getDecorView(), x -> x instanceof TextView
                && ((TextView) x).getText().toString().startsWith("系统通知")).getParent()).performClick();
        waitFor(() -> texts(messages.getWindow().getDecorView()).contains("欢迎加入同行"));
        tapRow(messages.getWindow().getDecorView(), "欢迎加入同行", true);
        WebActivity web = next(messages);
        assertTrue(texts(web.getWindow().getDecorView()).contains("欢迎加入同行"));
        // The web screen shows the notice's title and loads the backend's welcome page.
        assertEquals(server.baseUrl() + "/welcome", shadowOf((WebView) web.findViewById(R.id.activity_web_webview)).getLastLoadedUrl());
    }

    @Test
    public void postGoneMeanwhile() throws Exception {
        Peer other = Peer.signUp("删帖人", 6);
        String id = other.publish("马上删除");
        Peer me = me();
        MainActivity main = index;
        String mine = me.publish("我的旧帖");
        Routers.open(main, "tonghang://dynamic_info_id/" + id);
        DynamicInfoActivity d = next(main);
        waitFor(() -> texts(d.getWindow().getDecorView()).contains("马上删除"));
        // The peer deletes the post while its detail is open, so the comment below targets a
        // missing post and the backend refuses it.
        other.call("social/delete", "id", id);
        click(d, R.id.activity_dynamic_info_iv_action);
        clickInPopup(R.id.view_action_tv_comment);
        d.inputComment.setText("还在吗");
        d.inputComment.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> "评论失败:内容不存在或已删除".equals(lastToast()));

        // Opening the deleted post by id shows the empty view with its retry text.
        Routers.open(main, "tonghang://dynamic_info_id/" + id);
        DynamicInfoActivity gone = next(main);
        waitFor(() -> gone.findViewById(R.id.act_templet_empty_tv_msg).isShown());
        assertTrue(texts(gone.getWindow().getDecorView()).contains("加载失败，点击重试"));

        RecyclerView list = list(openFromMeTab(main, R.id.frag_main_mine_goto_mydynamics));
        waitFor(() -> texts(list).contains("我的旧帖"));
        // The post is deleted on the backend first, so deleting it from the list fails and its row
        // stays.
        me.call("social/delete", "id", mine);
        deleteAfterConfirm(list, "我的旧帖");
        waitFor(() -> "删除失败.".equals(lastToast()));
        assertTrue(texts(list).contains("我的旧帖"));
    }

    // ---- helpers ----

    /** A new user logged in through the login screen (AppTestCase.loginNewUser), as a Peer. */
    private static Peer me() throws Exception {
        // Logs in through the screens first; Peer.app() then wraps the logged-in user.
        loginNewUser();
        return Peer.app();
    }

    /**
     * Likes, comments on (an empty comment refused first) and shares the item of a detail screen
     * through its action popup; the tab counts and the backend follow each step.
     */
    private static void likeCommentShare(Activity a, Callable<SNS> backend) throws Exception {
        SNS before = backend.call();
        // Each expected count is the earlier one plus one: a favour count of 4 before means 5
        // after the like.
        int likes = before.getFavour() + 1, comments = before.getComment() + 1, shares = before.getShare() + 1;
        click(a, R.id.activity_dynamic_info_iv_action);
        clickInPopup(R.id.view_action_tv_like);
        // The like must show in the tabs with comment and share unchanged, and isLike() must be
        // true on the backend.
        waitFor(() -> tabs(a).equals(likes + "|" + before.getComment() + "|" + before.getShare()) && backend.call().isLike());
        assertEquals(likes, backend.call().getFavour());

        click(a, R.id.activity_dynamic_info_iv_action);
        clickInPopup(R.id.view_action_tv_comment);
        EditText input = a.findViewById(R.id.activity_dynamic_info_input_comment);
        assertEquals(View.VISIBLE, input.getVisibility());
        // Sending with the field empty must be refused before any request.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("评论不能为空.", lastToast());
        input.setText("写得很好");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> tabs(a).equals(likes + "|" + comments + "|" + before.getShare()));
        assertTrue(texts(a.findViewById(R.id.pager)).contains("写得很好"));
        List<Comment> saved = backend.call().getComments();
        assertEquals("写得很好", saved.get(saved.size() - 1).getContent());

        click(a, R.id.activity_dynamic_info_iv_action);
        clickInPopup(R.id.view_action_tv_share);
        shareToFirst();
        // The share has to reach the backend before the tabs are compared.
        waitFor(() -> backend.call().getShare() == shares);
        assertEquals(likes + "|" + comments + "|" + shares, tabs(a));

        // with no network: a share; a like, and a comment tapped before the like's popup closes
        offline(() -> {
            click(a, R.id.activity_dynamic_info_iv_action);
            clickInPopup(R.id.view_action_tv_share);
            shareToFirst();
            click(a, R.id.activity_dynamic_info_iv_action);
            clickInPopup(R.id.view_action_tv_like);
            // at once, while the popup still shows
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                    .findViewById(R.id.view_action_tv_comment).performClick();
            return null;
        });
    }

    private static SNS post(String id) {
        // Blocks for the backend's copy of a post.
        return RetrofitUtil.getService().getsns(id).toBlocking().first().getData();
    }

    private static SNS article(int id) {
        // Blocks for the backend's copy of an article, looked up by its id as a string.
        return RetrofitUtil.getService().getarticle(String.valueOf(id)).toBlocking().first().getData();
    }

    private static List<Favorite> favorites() {
        // Blocks for the current user's favourites on the backend.
        return RetrofitUtil.getService().favorites().toBlocking().first().getData();
    }

    /** The like, comment and share counts the detail tabs show. */
    private static String tabs(Activity a) {
        TabLayout tabs = a.findViewById(R.id.main_tabs);
        StringBuilder sb = new StringBuilder();
        // Joins the labels of the custom tab views with |, for example 5|3|1 for five likes, three
        // comments and one share.
        for (int i = 0; i < tabs.getTabCount(); i++) {
            sb.append(i > 0 ? "|" : "").append(((TextView) tabs.getTabAt(i).getCustomView()).getText());
        }
        return sb.toString();
    }

    /** Waits for the action popup (shown after a delay) and taps one of its items. */
    private static void clickInPopup(int id) throws Exception {
        // Advances the main looper's clock by 400 ms so the delayed popup is shown before its
        // content is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        View v = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the first platform of the share sheet; the share stand-in reports it done. */
    private static void shareToFirst() {
        AbsListView list = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), AbsListView.class);
        assertNotNull(list);
        // performItemClick needs a view, so one is made from the adapter for position 0 rather
        // than taken from the list.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps (or only finds) the row, the nearest clickable parent, showing this text ("帖子1", not "帖子10"). */
    private static View tapRow(View root, String text, boolean tap) {
        // Matches shown texts that start with the given text but not where a digit follows it, so
        // 帖子1 skips 帖子10 and 帖子11.
        View v = find(root, x -> x instanceof TextView && x.isShown() && ((TextView) x).getText().toString().startsWith(text)
                && !((TextView) x).getText().toString().matches(java.util.regex.Pattern.quote(text) + "\\d.*"));
        assertNotNull("no row shows " + text, v);
        // Climbs to the first ancestor with a click listener, or stops at a direct child of a
        // RecyclerView, which is the row itself.
        while (!v.hasOnClickListeners() && !(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        if (tap) {
            v.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        return v;
    }

    /** Taps the delete link of my post's row and confirms; the texts the confirm showed. */
    private static String deleteAfterConfirm(RecyclerView list, String text) throws Exception {
        // The delete link is a ClickableSpan inside the row's text, so the first span's onClick is
        // called directly with that TextView.
        TextView delete = (TextView) tapRow(list, text, false).findViewById(R.id.dynamic_delete);
        ((Spanned) delete.getText()).getSpans(0, delete.length(), ClickableSpan.class)[0].onClick(delete);
        // Only an AlertDialog counts, so an earlier dialog still returned as the latest is not
        // mistaken for the confirm.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        String shown = texts(confirm.getWindow().getDecorView());
        // The texts are read before the positive button is pressed.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return shown;
    }

    /** Opens one of the me tab's entries; the screen it opens. */
    private static Activity openFromMeTab(MainActivity main, int id) throws Exception {
        // Tab 3 is the me tab; waiting until the entry is shown ensures the tab's content exists
        // before the click.
        main.mTabHost.getTabWidget().getChildAt(3).performClick();
        waitFor(() -> main.findViewById(id) != null && main.findViewById(id).isShown());
        click(main, id);
        return next(main);
    }

    private static RecyclerView list(Activity a) {
        // Takes the first RecyclerView found in the window.
        return find(a.getWindow().getDecorView(), RecyclerView.class);
    }

    /** A folder of n small PNGs that the gallery stand-in hands out. */
    private static void gallery(int n) throws Exception {
        File dir = Files.createTempDirectory("gallery").toFile();
        for (int i = 0; i < n; i++) {
            BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
            // Pixel (0,0) is set to 0xff0000 plus i, so no two files have the same content.
            img.setRGB(0, 0, 0xff0000 + i);
            ImageIO.write(img, "png", new File(dir, "photo" + i + ".png"));
        }
        System.setProperty("tonghang.gallery", dir.getPath());
    }

    /** The title-bar image action showing this drawable. */
    private static View imageOf(Activity a, int drawable) {
        // Compares the resource id the drawable was created from, which the Robolectric shadow
        // records.
        return find(a.getWindow().getDecorView(), v -> v instanceof ImageView && ((ImageView) v).getDrawable() != null
                && shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() == drawable);
    }

    /** Hands the result of a finished screen back to the one that started it for a result. */
    private static void returnResult(Activity caller, Activity finished) {
        assertTrue(finished.isFinishing());
        // Passes the finished screen's result code and data to the caller, matched by the intent
        // that started it, then runs the posted work.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
