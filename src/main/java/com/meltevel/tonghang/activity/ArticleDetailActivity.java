/*
 * Shows one article: its web page in a WebView, and below it a three-page pager listing the users
 * who liked it, its comments and the users who shared it, each tab labelled with a count.
 * createRequest supplies the request that loads the article for the articleId extra, and bindView
 * draws a loaded SNS, rebuilding all pages, tab views and the favorite icon from scratch each time
 * and keeping the article in sns. Like, comment and share start from a tooltip on the action icon.
 * Likes and shares change sns locally and then call bindView again to redraw. A posted comment
 * comes back through updateView as the full comment list, and the comment box is moved above the
 * soft keyboard by OnSoftKeyboardStateChanged.
 */
package com.meltevel.tonghang.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import com.cocosw.bottomsheet.BottomSheet;
import com.github.mzule.activityrouter.annotation.Router;
import com.dalvolor.flux.stores.Store;
import com.dalvolor.utils.ImageUtils;
import com.dalvolor.utils.Log;
import com.dalvolor.utils.StringUtils;
import com.dalvolor.utils.ViewUtil;
import com.meltevel.templete.activity.TempletActivity;
import com.meltevel.templete.widget.TitleBar;
import com.meltevel.tonghang.MyApplication;
import com.meltevel.tonghang.R;
import com.meltevel.tonghang.actions.DynamicInfoActionCreator;
import com.meltevel.tonghang.entity.Comment;
import com.meltevel.tonghang.entity.Result;
import com.meltevel.tonghang.entity.SNS;
import com.meltevel.tonghang.entity.UserInfo;
import com.meltevel.tonghang.retrofit.RetrofitUtil;
import com.meltevel.tonghang.stores.DynamicInfoStore;
import com.meltevel.tonghang.widget.CommentDialog;
import com.meltevel.tonghang.widget.tooltip.Tooltip;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Actions;
import rx.schedulers.Schedulers;

/**
 * The articleId path segment of this route is read back in createRequest as an intent extra of the
 * same name.
 */
@Router("article_detail/:articleId")
public class ArticleDetailActivity extends BaseLoadDataWithTopMsgActivity<SNS, DynamicInfoStore, DynamicInfoActionCreator> implements
        TempletActivity.OnSoftKeyboardStateChangedListener {
    @Bind(R.id.main_tabs)
    TabLayout tabLayout;
    @Bind(R.id.pager)
    ViewPager viewPager;
    /**
     * Pager pages in tab order (likers, comments, sharers); bindView replaces the list and the
     * adapter on every call.
     */
    private List<View> views;
    private MyViewPagerAdapter adapter;
    @Bind(R.id.activity_dynamic_info_iv_action)
    ImageView ivAction;
    @Bind(R.id.activity_dynamic_info_input_comment)
    EditText inputComment;
    @Bind(R.id.activity_articel_detail_webview)
    WebView webView;
    /**
     * Last article passed to bindView; the like, share and comment handlers read and change it in
     * place, and the favorite action skips its work while it is still null.
     */
    private SNS sns;
    /**
     * Parent comment id for the comment box; the value 0 is sent as a null reply id.
     */
    private int replyCommentId = 0;
    /**
     * Favorite image action in the title bar, kept so bindView can look up its ImageView and set
     * the icon and the favorite tag.
     */
    TitleBar.Action action;

    List<Range> commentRanges = new ArrayList<>();
    List<Range> contentRanges = new ArrayList<>();
    StringBuilder userComments = new StringBuilder();

    /**
     * Sets up the white title bar with its favorite action, inflates the article layout, and
     * configures the comment box and the WebView.
     */
    @Override
    public void initView() {
        super.initView();
        titleBar.setTitle("网页详情");
        titleBar.setActionTextColor(Color.WHITE);
        titleBar.setLeftTextColor(Color.WHITE);
        titleBar.setTitleColor(Color.WHITE);
        // The favorite request is sent first; the icon then flips according to the Boolean that
        // bindView stores under R.id.favorite. With no tag yet, the request still goes out but the
        // icon stays as it is.
        action = new TitleBar.ImageAction(R.drawable.icon_favorite) {
            @Override
            public void performAction(View view) {
                if (sns != null) {
                    actionsCreator().favorite(String.valueOf(sns.getId()), 2);
                    if (view.getTag(R.id.favorite) != null) {
                        boolean favorite = (Boolean) view.getTag(R.id.favorite);
                        ImageView iv = (ImageView) view;
                        if (favorite) {
                            iv.setImageResource(R.drawable.icon_favorite);
                            iv.setTag(R.id.favorite, false);
                        } else {
                            iv.setImageResource(R.drawable.icon_favorited);
                            iv.setTag(R.id.favorite, true);
                        }
                    }
                }


            }
        };
        titleBar.addAction(action);
        setView(R.layout.activity_articel_detail);
        // The keyboard's DONE key submits the comment.
        inputComment.setImeOptions(EditorInfo.IME_ACTION_DONE);
        inputComment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // An empty comment returns true, so the event is consumed and the box and keyboard
                // stay up. After a send the method returns false, leaving the TextView's default
                // handling of the action in place.
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    String content = v.getText().toString();
                    if(TextUtils.isEmpty(content)){
                        showToast("评论不能为空.");
                        return true;
                    }
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    // A replyCommentId of 0 becomes a null reply id; any other value is sent as
                    // text.
                    actionsCreator().comment(String.valueOf(sns.getId()), replyCommentId == 0 ? null : String
                            .valueOf(replyCommentId), content);
                    inputComment.setText("");
                }
                return false;
            }
        });
        WebSettings webSettings = webView.getSettings();

        // A wide viewport together with overview mode lays the page out at its own width and then
        // zooms out to fit the screen.
        webSettings.setUseWideViewPort(true);
        // Page scripts run and may open windows without a user gesture.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);

        //设置是否使用内置的缩放机制
        webSettings.setBuiltInZoomControls(true);



    }


    /**
     * Event code 2 is dropped before the base class sees it. Code 1 carries the result of posting
     * a comment. On error, the store's message is shown. On success, event.obj is the article's
     * full comment list: it replaces the list on sns in place, the comment count is reset to its
     * size, the screen is redrawn and the comments page is selected.
     */
    @Override
    protected void updateView(Store.StoreChangeEvent event) {
        if(event.code == 2){
            return;
        }
        super.updateView(event);
        if(event.code == 1){
            if(event.error){
                showToast("评论失败:" + event.message);
            }else{
                List<Comment> comments = (List<Comment>) event.obj;
                List<Comment> commentList = sns.getComments();
                // A missing list is created and attached to sns so the following bindView sees the
                // new comments.
                if(commentList == null){
                    commentList = new ArrayList<Comment>();
                    sns.setComments(commentList);
                }
                commentList.clear();
                commentList.addAll(comments);
                // Example: if 3 comments come back, the count becomes 3 and the comment tab label
                // reads 3.
                sns.setComment(commentList.size());
                bindView(sns);

                // Index 1 is the comments page, given the order in which bindView adds the pages.
                viewPager.setCurrentItem(1);
            }
        }
    }

    /**
     * Action tooltip now on screen, or null. onClick clears it after each action and replaces one
     * whose id differs from the article id.
     */
    private Tooltip.TooltipView tooltip = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the removal in onDestroy, so keyboard events stop once the activity is
        // destroyed.
        this.addSoftKeyboardChangedListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.removeSoftKeyboardChangedListener(this);
    }

    /**
     * Acts only while the comment box is visible. When the keyboard appears, the box is pinned to
     * the bottom with a bottom margin equal to the keyboard height, so it sits just above the
     * keyboard. When the keyboard goes away, the box is made invisible, which ends comment entry.
     */
    @Override
    public void OnSoftKeyboardStateChanged(boolean isKeyBoardShow, int keyboardHeight) {
        if (inputComment.getVisibility() == View.VISIBLE) {
            if (isKeyBoardShow) {
                // The height of 50 is scaled by AutoUtils.getPercentWidth1px(), so it follows the
                // screen width.
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams
                        .MATCH_PARENT, (int) (50 * AutoUtils.getPercentWidth1px()));
                layoutParams.bottomMargin = keyboardHeight;
                layoutParams.gravity = Gravity.BOTTOM;
                inputComment.setLayoutParams(layoutParams);
            } else {
                inputComment.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Each call reloads the article URL in the WebView and builds new row views, a new adapter and
     * new tab views. Calling it again after a local change to sns is how the like, share and
     * comment handlers refresh the screen.
     */
    @Override
    protected void bindView(SNS sns) {
        this.sns = sns;

        webView.loadUrl(sns.getUrl());
        Log.d("Messi", sns.getUrl());

        LinearLayout likeView = new LinearLayout(this);
        likeView.setBackgroundColor(getResources().getColor(R.color.white));
        likeView.setOrientation(LinearLayout.VERTICAL);
        // 1 dp converted to pixels, used as the gap under each row.
        int marginBottom = ViewUtil.dp2px(this, 1);
        // Liker rows use one view_item_likes row per user, each followed by a 1 px divider in the
        // line colour; a null list leaves the page empty.
        List<UserInfo> userLikes = sns.getUserlikes();
        if (userLikes != null) {
            for (int i = 0; i < userLikes.size(); i++) {
                UserInfo likeUser = userLikes.get(i);
                View v = inflateView(R.layout.view_item_likes);
                TextView tvName = (TextView) v.findViewById(R.id.view_item_frag_friends_right_tv_name);
                TextView tvTag = (TextView) v.findViewById(R.id.view_item_frag_index_left_tv_tag);
                TextView tvPosition = (TextView) v.findViewById(R.id.view_item_frag_friends_left_tv_position);
                TextView tvLocation = (TextView) v.findViewById(R.id.view_item_frag_index_left_tv_time);
                // The company is blanked when null or empty, and three spaces separate it from the
                // position. Example: an empty company with position "Editor" gives "   Editor".
                tvPosition.setText((TextUtils.isEmpty(likeUser
                        .getCompany()) ? "" : likeUser.getCompany()) + "   " +
                        likeUser.getPosition());
                tvLocation.setText(likeUser.getCity());

                ImageView ivHeader = (ImageView) v.findViewById(R.id.view_item_iv_header);
                ImageUtils.loadImage(likeUser.getPic() + "!cover.h", ivHeader);
                tvName.setText(likeUser.getName());
                // The remark is shown wrapped in corner brackets.
                tvTag.setText("『" + likeUser.getRemark() + "』");
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams
                        .MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.bottomMargin = marginBottom;
                likeView.addView(v, lp);

                View lineView = new View(this);
                lineView.setBackgroundColor(getResources().getColor(R.color.main_line));
                LinearLayout.LayoutParams lineLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
                likeView.addView(lineView, lineLp);
            }
        }
        // Comment rows follow the same row-plus-divider pattern with their own layout, and tapping
        // a row opens CommentDialog to reply to that comment.
        LinearLayout commentView = new LinearLayout(this);
        commentView.setOrientation(LinearLayout.VERTICAL);
        commentView.setBackgroundColor(getResources().getColor(R.color.white));
        List<Comment> comments = sns.getComments();
        if (comments != null) {
            for (final Comment comment : comments) {
                View v = inflateView(R.layout.view_item_comments);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog gets the article id, this comment's id and its author's name.
                        // publish posts the text with whatever ids the dialog hands back.
                        CommentDialog.showDialog(ArticleDetailActivity.this, sns.getId(), comment.getId(), comment.getUserinfo().getName(), new
                                CommentDialog.PublishListener() {
                            @Override
                            public void publish(int derId, int replyId, String comments) {
                                actionsCreator().comment(String.valueOf(derId), String.valueOf(replyId), comments);
                            }
                        });
                    }
                });
                TextView tvComment = (TextView) v.findViewById(R.id.view_item_comment_tv_comment);
                TextView tvName = (TextView) v.findViewById(R.id.view_item_frag_friends_right_tv_name);
                TextView tvTag = (TextView) v.findViewById(R.id.view_item_frag_index_left_tv_tag);
                TextView tvPosition = (TextView) v.findViewById(R.id.view_item_frag_friends_left_tv_position);
                TextView tvTime = (TextView) v.findViewById(R.id.view_item_tv_datetime);
                TextView tvLocation = (TextView) v.findViewById(R.id.view_item_frag_index_left_tv_time);

                ImageView ivHeader = (ImageView) v.findViewById(R.id.view_item_iv_header);
                ImageUtils.loadImage(comment.getUserinfo().getPic() + "!cover.h", ivHeader);

                // A non-zero reply id is looked up among this article's comments so the parent's
                // author can be prefixed. The loop has no break, so if ids repeat the last match
                // wins, and a parent missing from the list shows the plain content. Example: reply
                // id 12 matching a comment by user A gives "回复A: " followed by the content.
                int pidId = comment.getReplyId();
                Comment pComment = null;
                if (pidId != 0) {
                    for (Comment c : comments) {
                        if (c.getId() == pidId) {
                            pComment = c;
                        }
                    }
                }
                if (pComment != null) {
                    String name = pComment.getUserinfo().getName();
                    tvComment.setText("回复" + name + ": " + comment.getContent());
                } else {
                    tvComment.setText(comment.getContent());
                }
                tvName.setText(comment.getUserinfo().getName());
                tvTag.setText("『" + comment.getUserinfo().getRemark() + "』");
                // The datetime is passed to Date as epoch milliseconds before formatting.
                tvTime.setText(StringUtils.friendly_time(new Date(comment.getDatetime())));

                tvPosition.setText((TextUtils.isEmpty(comment
                        .getUserinfo().getCompany()) ? "" : comment.getUserinfo().getCompany()) + "   " +
                        comment.getUserinfo().getPosition());
                tvLocation.setText(comment.getUserinfo().getCity());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams
                        .MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.bottomMargin = marginBottom;
                commentView.addView(v, lp);


                View lineView = new View(this);
                lineView.setBackgroundColor(getResources().getColor(R.color.main_line));
                LinearLayout.LayoutParams lineLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
                commentView.addView(lineView, lineLp);
            }
        }

        // Sharer rows reuse the liker row layout and fill the same fields from each sharing user.
        LinearLayout shareView = new LinearLayout(this);
        shareView.setOrientation(LinearLayout.VERTICAL);
        shareView.setBackgroundColor(getResources().getColor(R.color.white));
        List<UserInfo> userShares = sns.getUsershares();
        if (userShares != null) {
            for (int i = 0; i < userShares.size(); i++) {
                View v = inflateView(R.layout.view_item_likes);
                UserInfo shareUser = userShares.get(i);
                TextView tvName = (TextView) v.findViewById(R.id.view_item_frag_friends_right_tv_name);
                TextView tvTag = (TextView) v.findViewById(R.id.view_item_frag_index_left_tv_tag);
                TextView tvPosition = (TextView) v.findViewById(R.id.view_item_frag_friends_left_tv_position);
                TextView tvLocation = (TextView) v.findViewById(R.id.view_item_frag_index_left_tv_time);
                tvPosition.setText((TextUtils.isEmpty(shareUser
                        .getCompany()) ? "" : shareUser.getCompany()) + "   " +
                        shareUser.getPosition());
                tvLocation.setText(shareUser.getCity());

                ImageView ivHeader = (ImageView) v.findViewById(R.id.view_item_iv_header);
                ImageUtils.loadImage(shareUser.getPic() + "!cover.h", ivHeader);
                tvName.setText(shareUser.getName());
                tvTag.setText("『" + shareUser.getRemark() + "』");
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams
                        .MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.bottomMargin = marginBottom;
                shareView.addView(v, lp);

                View lineView = new View(this);
                lineView.setBackgroundColor(getResources().getColor(R.color.main_line));
                LinearLayout.LayoutParams lineLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
                shareView.addView(lineView, lineLp);
            }
        }

        // This order fixes the page indices as 0 likes, 1 comments and 2 shares; updateView and
        // the comment action switch to index 1.
        views = new ArrayList<View>(3);
        views.add(likeView);
        views.add(commentView);
        views.add(shareView);
        // Tab titles come from the counts stored on sns, not from the list sizes, which is why the
        // like and share handlers update both.
        String[] titles = new String[3];
        titles[0] = String.valueOf(sns.getFavour());
        titles[1] = String.valueOf(sns.getComment());
        titles[2] = String.valueOf(sns.getShare());

        adapter = new MyViewPagerAdapter(this, views, titles);
        viewPager.setAdapter(adapter);
        // setupWithViewPager creates one tab per adapter page using getPageTitle. Those tabs then
        // get custom TextViews that show the same count next to an icon.
        tabLayout.setupWithViewPager(viewPager);
        List<View> customViews = new ArrayList<>();
        int[] icons = new int[]{R.drawable.icon_like, R.drawable.icon_comment, R.drawable.icon_share};
        for (int i = 0; i < 3; i++) {
            TextView tv = new TextView(this);
            tv.setText(titles[i]);
            tv.setTextSize(14);
            tv.setGravity(Gravity.CENTER_VERTICAL);
            tv.setCompoundDrawablePadding(ViewUtil.dp2px(this, 2));
            // Only the likes tab shows the user's own state: yellow text and the filled icon once
            // liked, grey otherwise like the other tabs.
            if (i == 0) {
                if (sns.isLike()) {
                    tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_liked, 0, 0, 0);
                    tv.setTextColor(getResources().getColor(R.color.main_yellow));
                } else {
                    tv.setCompoundDrawablesWithIntrinsicBounds(icons[i], 0, 0, 0);
                    tv.setTextColor(getResources().getColor(R.color.main_text_gray));
                }
            } else {
                tv.setCompoundDrawablesWithIntrinsicBounds(icons[i], 0, 0, 0);
                tv.setTextColor(getResources().getColor(R.color.main_text_gray));
            }
            customViews.add(tv);
        }
        // customViews holds three entries, one per page, so the tab count and the list line up.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(customViews.get(i));
            }
        }

        // The favorite icon follows the loaded state: a favorite object with a positive id counts
        // as favorited. The Boolean tag stored here is what the title bar action reads and flips.
        ImageView iv = (ImageView) titleBar.getViewByAction(action);
        if (sns.getFavorite() != null && sns.getFavorite().getFavoriteId() > 0) {
            iv.setImageResource(R.drawable.icon_favorited);
            iv.setTag(R.id.favorite, true);
        } else {
            iv.setImageResource(R.drawable.icon_favorite);

            iv.setTag(R.id.favorite, false);
        }
    }

    /**
     * Receives the clicked view and the object attached to the clicked Range.
     */
    private interface ClickCallback{
        void click(View v, Object obj);
    }

    /**
     * Span bounds within a SpannableStringBuilder, used as setSpan start and end, with an optional
     * payload handed to the click callback.
     */
    private static class Range{
        int start;
        int end;
        Object obj;

        public Range(int start, int end, Object obj) {
            this.start = start;
            this.end = end;
            this.obj = obj;
        }

        public Range(int start, int end) {
            this.start = start;
            this.end = end;
        }
    }

    /**
     * Applies the single-range version to each range, with one shared colour and callback.
     */
    private void setLinks(final SpannableStringBuilder ssb, List<Range> ranges, @ColorInt int color, final ClickCallback callback){
        for(final Range range: ranges){
            setLinks(ssb, range, color, callback);
        }
    }
    /**
     * Makes one range clickable with a URLSpan whose onClick is overridden, so the span's URL is
     * never opened; the text is drawn in the given colour without underline.
     */
    private void setLinks(final SpannableStringBuilder ssb, final Range range,@ColorInt int color, final ClickCallback callback){
        ssb.setSpan(new URLSpan("tonghang://homepage/7"){

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(color);
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(final View widget) {
                // briefly highlight the clicked range before invoking the callback
                BackgroundColorSpan span = new BackgroundColorSpan(Color.GRAY);
                ssb.setSpan(span, range.start, range.end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                final TextView tv = (TextView) widget;
                // Setting the builder again makes the TextView redraw with the grey highlight; the
                // same builder is reused after the delay.
                tv.setText(ssb);

                // After 200 ms on the main thread, the highlight is removed and the text redrawn
                // before the callback runs, so the highlight is gone by the time the callback
                // acts.
                Observable.timer(200, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Long>() {
                            @Override
                            public void call(Long aLong) {
                                ssb.removeSpan(span);
                                tv.setText(ssb);
                                if (callback != null) {
                                    callback.click(tv, range.obj);
                                }
                            }
                        });
            }
        }, range.start, range.end, Spanned
                .SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Fetches the article named by the articleId extra; the composed transformer turns the
     * Result<SNS> stream into a plain SNS stream.
     */
    @Override
    protected Observable<SNS> createRequest() {
        Observable.Transformer<Result<SNS>, SNS> transformer = RetrofitUtil.applySchedulers();
        return RetrofitUtil.getService().getarticle(getIntent().getStringExtra("articleId")).compose(transformer);
    }

    /**
     * Handles the action icon and the three tooltip items, which are wired to this method once the
     * tooltip is shown; super.onClick runs first for every click.
     */
    @OnClick({R.id.activity_dynamic_info_iv_action})
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.activity_dynamic_info_iv_action) {
            // Clicking again while a tooltip with this article's id is showing leaves it open; a
            // tooltip with another id is hidden and dropped first.
            if (tooltip != null && tooltip.isShown()) {
                if (tooltip.getTooltipId() == sns.getId()) {
                    return;
                } else {
                    tooltip.hide();
                    tooltip = null;
                }
            }
            // The tooltip sits right of the action icon, shows after 300 ms, is at most 500 wide,
            // has an overlay and closes on a touch outside, which it consumes.
            tooltip = Tooltip.make(this, new Tooltip.Builder(sns.getId())
                            .anchor(ivAction, Tooltip.Gravity.RIGHT)
                            .closePolicy(Tooltip.ClosePolicy.TOUCH_OUTSIDE_CONSUME, 0)
                            .showDelay(300)
                            .withCustomView(R.layout.view_action)
                            .maxWidth(500)
                            .withOverlay(true).build()
            );
            tooltip.show();
            // If view() returns null, the items are not wired and only the tooltip shows.
            View view = tooltip.view();
            if (view != null) {
                // lin_all is the tooltip's root row; each item branch below swaps its background
                // to mark which item was picked.
                lin_all = (LinearLayout) view.findViewById(R.id.lin_all);
                TextView tvLike = (TextView) view.findViewById(R.id.view_action_tv_like);

                TextView tvComment = (TextView) view.findViewById(R.id.view_action_tv_comment);
                TextView tvShare = (TextView) view.findViewById(R.id.view_action_tv_share);
                // The like item's text and icon follow the current state, so on an already-liked
                // article it offers to cancel.
                if (sns.isLike()) {
                    tvLike.setText("取消");
                    tvLike.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_liked, 0, 0, 0);
                } else {
                    tvLike.setText("喜欢");
                    tvLike.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_like, 0, 0, 0);
                }

                tvLike.setOnClickListener(this);
                tvComment.setOnClickListener(this);
                tvShare.setOnClickListener(this);
            }
        } else if (v.getId() == R.id.view_action_tv_like) {//点赞
            // The like toggle is optimistic: the count, the flag and the liker list on sns change
            // first, the server is told without waiting for a reply, and a redraw follows.
            lin_all.setBackgroundResource(R.drawable.ic_like_click);
            TextView tvLike = (TextView) v;

            // Liking appends the current user's info to the likers, creating the list when absent.
            // Unliking removes the first liker whose id equals the current user id. Example:
            // favour 7 becomes 8 on like and goes back to 7 on unlike.
            if (!sns.isLike()) {
                tvLike.setText("取消");
                tvLike.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_liked, 0, 0, 0);

                sns.setFavour(sns.getFavour() + 1);
                sns.setLike(true);
                List<UserInfo> likeUsers = sns.getUserlikes();
                if (likeUsers == null) {
                    likeUsers = new ArrayList<>();
                    sns.setUserlikes(likeUsers);
                }
                likeUsers.add(MyApplication.instance().userInfo());
            } else {
                tvLike.setText("喜欢");
                tvLike.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_like, 0, 0, 0);
                sns.setFavour(sns.getFavour() - 1);
                sns.setLike(false);
                List<UserInfo> likeUsers = sns.getUserlikes();
                if (likeUsers != null) {
                    String id = MyApplication.instance().userId();
                    UserInfo tmp = null;
                    for (UserInfo user : likeUsers) {
                        if (id.equals(user.getId())) {
                            tmp = user;
                            break;
                        }
                    }

                    likeUsers.remove(tmp);
                }
            }

            // Fire-and-forget: the result and any failure are ignored.
            RetrofitUtil.getService().like(String.valueOf(sns.getId()))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Actions.empty(), Actions.empty());

            // After 100 ms on the main thread, the whole screen is rebuilt from sns, which
            // refreshes the like tab and its list, and the tooltip is closed.
            Observable.timer(100, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Long>() {
                        @Override
                        public void call(Long aLong) {
                            bindView(sns);
                            if (tooltip != null) {
                                tooltip.hide();
                                tooltip = null;
                            }
                        }
                    });
        } else if (v.getId() == R.id.view_action_tv_comment) {//评论
            // Comment item: closes the tooltip, shows the comment box, moves to the comments page
            // and forces the keyboard up. OnSoftKeyboardStateChanged then places the box just
            // above the keyboard.
            lin_all.setBackgroundResource(R.drawable.ic_comm_click);
            tooltip.hide();
            tooltip = null;
            inputComment.setVisibility(View.VISIBLE);
            viewPager.setCurrentItem(1);
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(inputComment, InputMethodManager.SHOW_FORCED);
        } else if (v.getId() == R.id.view_action_tv_share) {//分享
            // Share item: closes the tooltip and opens a grid bottom sheet of share targets.
            lin_all.setBackgroundResource(R.drawable.ic_share_click);
            if (tooltip != null) {
                tooltip.hide();
                tooltip = null;
            }
            BottomSheet shareSheet = new BottomSheet.Builder(this).title("分享资讯到").sheet(R.menu
                    .frag_main_mine_bottom_share_without_copylink).listener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The menu item id picks the platform. Ids not listed in the switch keep the
                    // WeChat default, and the copy-link id does nothing.
                    if (which != R.id.share_to_copy_link) {
                        SHARE_MEDIA md = SHARE_MEDIA.WEIXIN;
                        switch (which) {
                            case R.id.share_to_qq_friend://QQ好友
                                md = SHARE_MEDIA.QQ;
                                break;
                            case R.id.share_to_qq_zone://QQ空间
                                md = SHARE_MEDIA.QZONE;
                                break;
                            case R.id.share_to_wechat_friend://微信好友
                                md = SHARE_MEDIA.WEIXIN;
                                break;
                            case R.id.share_to_wechat://微信朋友圈
                                md = SHARE_MEDIA.WEIXIN_CIRCLE;
                                break;
                            case R.id.share_to_sina_weibo://新浪微博
                                md = SHARE_MEDIA.SINA;
                                break;
                        }

                        // Uses the article picture when it is non-empty, otherwise the bundled
                        // share logo drawable.
                        String imageurl = null;
                        if(sns.getPic() != null){
                            imageurl = sns.getPic();
                        }

                        UMImage image;
                        if (TextUtils.isEmpty(imageurl)) {
                            image = new UMImage(ArticleDetailActivity.this, R.drawable.icon_share_logo);
                        } else {
                            image = new UMImage(ArticleDetailActivity.this, imageurl);
                        }

                        // Title, text, target page and image come from sns; the outcome arrives in
                        // umShareListener.
                        new ShareAction(ArticleDetailActivity.this).setPlatform(md)
                                .setCallback(umShareListener)
                                .withTitle(sns.getTitle())
                                .withText(sns.getContent())
                                .withTargetUrl("http://share-site.example/share/c/" + sns.getId())
                                .withMedia(image)
                                .share();

                        RetrofitUtil.getService().share(String.valueOf(sns.getId()));
                    }
                }
            }).grid().build();
            shareSheet.show();
        }
    }


    /**
     * Share callbacks from the Umeng SDK. Success and cancel both report a share, raise the count
     * by one, add the current user to the sharers unless an entry with the same id is already
     * there, and redraw. Failure only shows a toast with the platform name.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            actionsCreator().share(String.valueOf(sns.getId()));
            sns.setShare(sns.getShare() + 1);

            List<UserInfo> userShares = sns.getUsershares();
            if (userShares == null) {
                userShares = new ArrayList<UserInfo>();
                sns.setUsershares(userShares);
            }
            // Entries are matched by id, so repeated shares raise the count but list the user
            // once. Example: a count of 4 with the user already listed becomes 5 and the list is
            // unchanged.
            boolean needAdd = true;
            for (UserInfo userInfo : userShares) {
                if (userInfo.getId().equals(MyApplication.instance().userId())) {
                    needAdd = false;
                    break;
                }
            }
            if (needAdd) {
                userShares.add(MyApplication.instance().userInfo());
            }

            bindView(sns);

        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(ArticleDetailActivity.this, platform + " 分享失败.", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            actionsCreator().share(String.valueOf(sns.getId()));
            sns.setShare(sns.getShare() + 1);
            List<UserInfo> userShares = sns.getUsershares();
            if (userShares == null) {
                userShares = new ArrayList<UserInfo>();
                sns.setUsershares(userShares);
            }
            boolean needAdd = true;
            for (UserInfo userInfo : userShares) {
                if (userInfo.getId().equals(MyApplication.instance().userId())) {
                    needAdd = false;
                    break;
                }
            }
            if (needAdd) {
                userShares.add(MyApplication.instance().userInfo());
            }
            bindView(sns);
        }

    };

    LinearLayout lin_all;


    /**
     * Passes every activity result on to UMShareAPI so the share SDK can complete flows that
     * return through onActivityResult.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Pager over a fixed list of prebuilt views. Each page object is the view itself, added to the
     * container on instantiate and removed on destroy, so an identity check in isViewFromObject is
     * enough.
     */
    public class MyViewPagerAdapter extends PagerAdapter {

        private List<View> viewList;// 界面列表
        private Context context;
        private String[] titles;

        public MyViewPagerAdapter(Context context, List<View> list, String[] titles) {
            viewList = list;
            this.context = context;
            this.titles = titles;
        }

        @Override
        public int getCount() {
            // A null list yields zero pages.
            return viewList == null ? 0 : viewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(viewList.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            View view = viewList.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are read by position with no length check, so there must be at least as many
            // titles as views; bindView passes three of each.
            return titles != null ? titles[position] : "";
        }
    }
}
