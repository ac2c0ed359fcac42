/*
 * Shows one user's service post, fetched by the serviceId route parameter. createRequest supplies
 * the request, and bindView renders the returned SNS into a header, an image grid and three tab
 * pages for likes, comments and shares, keeping it in the shared sns field. A tooltip on the
 * action icon lets the user like, open the comment box or share. Likes and shares change sns
 * locally and then call bindView again, while a posted comment comes back as a store event with
 * code 1 that updateView merges. A keyboard listener registered in onCreate and removed in
 * onDestroy keeps the comment box above the soft keyboard.
 */
package com.meltevel.tonghang.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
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
import com.github.mzule.activityrouter.router.Routers;
import com.dalvolor.base.widget.FlowLayout;
import com.dalvolor.flux.stores.Store;
import com.dalvolor.utils.ImageUtils;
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
 * 同行服务
 */
@Router("userservice_detail/:serviceId/:userName")
public class UserServiceDetailActivity extends BaseLoadDataWithTopMsgActivity<SNS, DynamicInfoStore, DynamicInfoActionCreator> implements TempletActivity.OnSoftKeyboardStateChangedListener {

    /**
     * The ViewBinder fills these fields from the activity layout, and bindView writes into them on
     * every render.
     */
    @Bind(R.id.view_item_iv_header) ImageView ivHeader;
    @Bind(R.id.view_item_frag_friends_right_tv_name) TextView tvName;
    @Bind(R.id.view_item_frag_index_left_tv_tag) TextView tvTags;
    @Bind(R.id.view_item_frag_friends_left_tv_position) TextView tvPosition;
    @Bind(R.id.view_item_frag_friends_left_tv_content) TextView tvDynamicContent;
    @Bind(R.id.view_item_frag_index_left_tv_time) TextView tvLocation;
    @Bind(R.id.view_item_frag_index_left_tv_location) TextView tvTime;
    @Bind(R.id.view_item_frag_index_left_bottom_image_flowlayout) FlowLayout flowLayout;

    @Bind(R.id.main_tabs) TabLayout tabLayout;
    @Bind(R.id.pager) ViewPager viewPager;
    @Bind(R.id.activity_dynamic_info_iv_action) ImageView ivAction;
    @Bind(R.id.activity_user_service_tv_title)TextView tvServiceTitle;


    @Bind(R.id.activity_dynamic_info_input_comment) EditText inputComment;

    /**
     * Zero means the comment is not a reply, and it is then sent to the action creator as a null
     * parent id.
     */
    private int replyCommentId = 0;
    /**
     * Holds the action popup while it exists. Every path that hides it also sets this to null, so
     * the null checks elsewhere mean "no popup open".
     */
    private Tooltip.TooltipView tooltip = null;
    private MyViewPagerAdapter adapter;
    /**
     * Holds the three tab pages. They are rebuilt from scratch on each bindView.
     */
    private List<View> views;
    /**
     * Kept so that bindView can look up this action's ImageView through getViewByAction and sync
     * the favorite icon.
     */
    TitleBar.Action action;

    /**
     * Sets a provisional title from the userName extra, adds the favorite action, inflates the
     * content layout and configures the comment box. bindView later replaces the title once the
     * post has loaded.
     */
    @Override
    public void initView() {
        super.initView();
        titleBar.setTitle(getIntent().getStringExtra("userName")+"的服务");
        titleBar.setActionTextColor(Color.WHITE);
        titleBar.setLeftTextColor(Color.WHITE);
        titleBar.setTitleColor(Color.WHITE);
        action = new TitleBar.ImageAction(R.drawable.icon_favorite) {
            @Override
            public void performAction(View view) {
                // sns stays null until the data arrives, so a tap before loading does nothing.
                if (sns != null){
                    // The favorite request is sent before the icon changes. The icon is then
                    // flipped locally from the tag without waiting for the result.
                    actionsCreator().favorite(String.valueOf(sns.getId()), 3);
                    // bindView sets this tag. If it is missing, only the request is sent and the
                    // icon is left alone.
                    if (view.getTag(R.id.favorite) != null){
                        boolean favorite = (boolean) view.getTag(R.id.favorite);
                        ImageView iv = (ImageView)view;
                        if (favorite){
                            iv.setImageResource(R.drawable.icon_favorite);
                            iv.setTag(R.id.favorite, false);
                        }else {
                            iv.setImageResource(R.drawable.icon_favorited);
                            iv.setTag(R.id.favorite, true);
                        }
                    }
                }
            }
        };
        titleBar.addAction(action);
        setView(R.layout.activity_user_service_detail);

        // Makes the keyboard show a Done key, which the listener below reacts to.
        inputComment.setImeOptions(EditorInfo.IME_ACTION_DONE);
        inputComment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Empty input shows a toast and returns true, which consumes the event and leaves
                // the keyboard up. Non-empty input hides the keyboard, sends the comment, clears
                // the box and returns false.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String content = v.getText().toString();
                    if (TextUtils.isEmpty(content)) {
                        showToast("评论不能为空.");
                        return true;
                    } else {

                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                        // The post id and the reply id are turned into strings by concatenating
                        // them with "". A reply id of 0 becomes null.
                        actionsCreator().comment((sns.getId() + ""), replyCommentId == 0 ? null : replyCommentId + "", content);
                        inputComment.setText("");
                    }
                }
                return false;
            }
        });
    }

    @Override
    protected void updateView(Store.StoreChangeEvent event) {
        // Code 2 is ignored entirely and skips the base handling. Code 1 is the result of posting
        // a comment. Every other code goes only to the base class.
        switch (event.code) {
            case 2:
                break;
            case 1:
                // The base handling runs first for code 1, before the result is checked for an
                // error.
                super.updateView(event);
                if (event.error) {
                    showToast("评论失败:" + event.message);
                } else {
                    @SuppressWarnings("unchecked")
                    List<Comment> comments = ((List<Comment>) event.obj);
                    List<Comment> commentList = sns.getComments();
                    if (commentList == null) {
                        commentList = new ArrayList<>();
                        sns.setComments(commentList);
                    }
                    commentList.clear();
                    commentList.addAll(comments);
                    // The comment count is taken from the list size. For example, 5 returned
                    // comments give a count of 5, and bindView then shows "5" on the comment tab.
                    sns.setComment(commentList.size());
                    bindView(sns);
                    // bindView installs a new adapter, so this switches back to page 1, the
                    // comments page, to show the new comment.
                    viewPager.setCurrentItem(1);
                }
                break;
            default:
                super.updateView(event);
                break;
        }
    }

    @Override
    protected void bindView(SNS sns) {
        // Stores the post so that the click handlers and share callbacks work on the same object
        // later.
        this.sns = sns;

        final UserInfo userInfo = sns.getUserinfo();

        // The header image is only loaded when a picture URL exists. Otherwise the ImageView keeps
        // whatever it showed before.
        if (userInfo.getPic() != null) {
            ImageUtils.loadImage(userInfo.getPic() + "!cover.h", ivHeader);
        }

        // Shows the "my service" title when the owner is the logged-in user. This assumes
        // userInfo.getId() is not null.
        if (userInfo.getId().equals(MyApplication.instance().userId())){
            titleBar.setTitle("我的服务");
        }else {
            titleBar.setTitle(userInfo.getName()+"的服务");
        }

        tvName.setText(userInfo.getName());
        tvTags.setText("『" + userInfo.getRemark() + "』");
        // An empty company is replaced by "", but the three spaces and the position are still
        // added. For example, company "" and position "CTO" give "   CTO".
        tvPosition.setText((TextUtils.isEmpty(userInfo.getCompany()) ? "" : userInfo.getCompany()) + "   " + userInfo.getPosition());
        tvDynamicContent.setText(String.valueOf(sns.getContent()));
        tvLocation.setText(userInfo.getCity());
        tvTime.setText(StringUtils.friendly_time(new Date(sns.getDatetime())));

        // The span covers characters 0 to 2, which is exactly the two-character prefix before the
        // middle dot. Only that prefix is drawn in main_yellow, not the title after it.
        SpannableStringBuilder ssbTitle = new SpannableStringBuilder("服务·" + sns.getTitle());
        ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.main_yellow));
        ssbTitle.setSpan(span, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvServiceTitle.setText(ssbTitle);

        // The container is cleared first because bindView runs again after each like, share and
        // comment, and would otherwise duplicate the thumbnails.
        flowLayout.removeAllViews();
        // Sizes come from AutoUtils' scaled one-pixel width. A thumbnail side is 100 of those
        // units and the margin is 2.
        final int size = (int) (AutoUtils.getPercentWidth1px() * 100);
        final int margin = (int) (AutoUtils.getPercentWidth1px() * 2);
        final List<String> imgs = sns.getImgs();
        if (imgs != null) {
            int l = imgs.size();
            for (int i = 0; i < l; i++) {
                String img = imgs.get(i);
                ImageView iv = new ImageView(this);
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);

                FlowLayout.LayoutParams params;
                // A single image gets double width and a wrapped height, and is later loaded
                // fit-to-width at size*2 so its height follows the aspect ratio. Two or more
                // images become size-by-size center-cropped squares.
                if (l == 1) {
                    params = new FlowLayout.LayoutParams(size * 2, ViewGroup.LayoutParams.WRAP_CONTENT);
                } else {
                    params = new FlowLayout.LayoutParams(size, size);
                }

                iv.setLayoutParams(params);
                iv.setBackgroundResource(R.color.main_text_gray);
                params.bottomMargin = margin;
                params.topMargin = margin;
                params.leftMargin = margin;
                params.rightMargin = margin;
                flowLayout.addView(iv);
                // The index is copied into a final variable so that each thumbnail opens the
                // preview at its own position in imgs.
                final int finalI = i;
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ImagePreviewActivity.showImagePrivew(UserServiceDetailActivity.this, finalI, imgs);
                    }
                });

                if (l == 1) {
                    ImageUtils.loadImageFitWidth(this, img + "!cover.h", iv, size * 2);
                } else {
                    ImageUtils.loadImage(img + "!cover.h", iv);
                }
            }
        }

        // Builds the likes page as a vertical list of user rows, each followed by a 1-pixel
        // divider.
        LinearLayout likeView = new LinearLayout(this);
        likeView.setBackgroundColor(getResources().getColor(R.color.white));
        likeView.setOrientation(LinearLayout.VERTICAL);

        // Adds a 1dp gap below each row before its divider.
        int marginBottom = ViewUtil.dp2px(this, 1);

        List<UserInfo> userLikes = sns.getUserlikes();
        if (userLikes != null) {
            for (int i = 0; i < userLikes.size(); i++) {
                final UserInfo likeUser = userLikes.get(i);
                // Uses the same row layout that the shares page uses, filled with the liking
                // user's name, tag, position, city and avatar.
                final View v = inflateView(R.layout.view_item_likes);

                TextView tvName = ((TextView) v.findViewById(R.id.view_item_frag_friends_right_tv_name));
                TextView tvTag = ((TextView) v.findViewById(R.id.view_item_frag_index_left_tv_tag));
                TextView tvPosition = ((TextView) v.findViewById(R.id.view_item_frag_friends_left_tv_position));
                TextView tvLocation = ((TextView) v.findViewById(R.id.view_item_frag_index_left_tv_time));
                // The position line is built with the same company formatting as the header.
                tvPosition.setText((TextUtils.isEmpty(likeUser.getCompany()) ? "" : likeUser.getCompany()) + "   " + likeUser.getPosition());
                tvLocation.setText(likeUser.getCity());
                ImageView ivHeader = ((ImageView) v.findViewById(R.id.view_item_iv_header));
                ImageUtils.loadImage(likeUser.getPic() + "!cover.h", ivHeader);
                tvName.setText(likeUser.getName());
                tvTag.setText("『" + likeUser.getRemark() + "』");

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.bottomMargin = marginBottom;

                likeView.addView(v, params);

                View lineView = new View(this);
                lineView.setBackgroundColor(getResources().getColor(R.color.main_line));
                LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
                likeView.addView(lineView, lineParams);
            }
        }


        // Builds the comments page. Each row shows the comment text and time along with the
        // commenter's profile, so every comment needs non-null user info.
        LinearLayout commentView = new LinearLayout(this);
        commentView.setOrientation(LinearLayout.VERTICAL);
        commentView.setBackgroundColor(getResources().getColor(R.color.white));

        List<Comment> comments = sns.getComments();
        if (comments != null) {
            for (Comment comment : comments) {
                final View v = inflateView(R.layout.view_item_comments);

                TextView tvComment = ((TextView) v.findViewById(R.id.view_item_comment_tv_comment));

                TextView tvName = ((TextView) v.findViewById(R.id.view_item_frag_friends_right_tv_name));
                TextView tvTag = ((TextView) v.findViewById(R.id.view_item_frag_index_left_tv_tag));
                TextView tvPosition = ((TextView) v.findViewById(R.id.view_item_frag_friends_left_tv_position));
                TextView tvTime = ((TextView) v.findViewById(R.id.view_item_tv_datetime));
                TextView tvLocation = ((TextView) v.findViewById(R.id.view_item_frag_index_left_tv_time));
                ImageView ivHeader = ((ImageView) v.findViewById(R.id.view_item_iv_header));


                ImageUtils.loadImage(comment.getUserinfo().getPic() + "!cover.h", ivHeader);
                tvComment.setText(comment.getContent());
                tvName.setText(comment.getUserinfo().getName());
                tvTag.setText("『" + comment.getUserinfo().getRemark() + "』");
                tvTime.setText(StringUtils.friendly_time(new Date(comment.getDatetime())));
                tvPosition.setText((TextUtils.isEmpty(comment.getUserinfo().getCompany()) ? "" : comment.getUserinfo().getCompany()) + "   " + comment.getUserinfo().getPosition());
                tvLocation.setText(comment.getUserinfo().getCity());



                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.bottomMargin = marginBottom;

                commentView.addView(v, params);

                View lineView = new View(this);
                lineView.setBackgroundColor(getResources().getColor(R.color.main_line));
                LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
                commentView.addView(lineView, lineParams);
            }
        }

        // Builds the shares page the same way as the likes page.
        LinearLayout shareView = new LinearLayout(this);
        shareView.setOrientation(LinearLayout.VERTICAL);
        shareView.setBackgroundColor(getResources().getColor(R.color.white));

        List<UserInfo> userShares = sns.getUsershares();
        if (userShares != null) {
            for (int i = 0; i < userShares.size(); i++) {
                final View v = inflateView(R.layout.view_item_likes);
                final UserInfo shareUser = userShares.get(i);
                TextView tvName = ((TextView) v.findViewById(R.id.view_item_frag_friends_right_tv_name));
                TextView tvTag = ((TextView) v.findViewById(R.id.view_item_frag_index_left_tv_tag));
                TextView tvPosition = ((TextView) v.findViewById(R.id.view_item_frag_friends_left_tv_position));
                TextView tvLocation = ((TextView) v.findViewById(R.id.view_item_frag_index_left_tv_time));
                tvPosition.setText((TextUtils.isEmpty(shareUser.getCompany()) ? "" : shareUser.getCompany()) + "   " + shareUser.getPosition());
                tvLocation.setText(shareUser.getCity());
                ImageView ivHeader = ((ImageView) v.findViewById(R.id.view_item_iv_header));
                ImageUtils.loadImage(shareUser.getPic() + "!cover.h", ivHeader);
                tvName.setText(shareUser.getName());
                tvTag.setText("『" + shareUser.getRemark() + "』");

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.bottomMargin = marginBottom;

                shareView.addView(v, params);

                View lineView = new View(this);
                lineView.setBackgroundColor(getResources().getColor(R.color.main_line));
                LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
                shareView.addView(lineView, lineParams);
            }
        }

        // The list order fixes the tab indices: 0 is likes, 1 is comments and 2 is shares.
        // updateView and the comment button both rely on index 1.
        views = new ArrayList<>(3);
        views.add(likeView);
        views.add(commentView);
        views.add(shareView);

        // Tab labels come from the count fields on sns, not from the list sizes. The like, share
        // and comment paths update those counts before calling bindView again.
        final String[] titles = new String[3];
        titles[0] = String.valueOf(sns.getFavour());
        titles[1] = String.valueOf(sns.getComment());
        titles[2] = String.valueOf(sns.getShare());

        // A new adapter is installed on every render. setupWithViewPager then recreates the tabs
        // from it, which is why the custom tab views are attached again below.
        adapter = new MyViewPagerAdapter(this, views, titles);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

        final List<View> customViews = new ArrayList<>();
        final int[] icons = new int[]{R.drawable.icon_like, R.drawable.icon_comment, R.drawable.icon_share};

        // Each tab shows an icon plus its count. Only the likes tab changes with state: it uses
        // the filled icon and yellow text when sns.isLike() is true.
        for (int i = 0; i < 3; i++) {
            TextView tvTab = new TextView(this);
            tvTab.setText(titles[i]);
            tvTab.setTextSize(14);
            tvTab.setGravity(Gravity.CENTER_VERTICAL);
            tvTab.setCompoundDrawablePadding(ViewUtil.dp2px(this, 2));
            if (i == 0) {
                if (sns.isLike()) {
                    tvTab.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_liked, 0, 0, 0);
                    tvTab.setTextColor(this.getResources().getColor(R.color.main_yellow));
                } else {
                    tvTab.setCompoundDrawablesWithIntrinsicBounds(icons[i], 0, 0, 0);
                    tvTab.setTextColor(this.getResources().getColor(R.color.main_text_gray));
                }
            } else {
                tvTab.setCompoundDrawablesWithIntrinsicBounds(icons[i], 0, 0, 0);
                tvTab.setTextColor(this.getResources().getColor(R.color.main_text_gray));
            }

            customViews.add(tvTab);

        }

        // Custom views are matched to tabs by index. There are three pages, so there are three
        // tabs for the three views built above.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(customViews.get(i));
            }
        }

        // Syncs the favorite icon with the server state, where a favoriteId above 0 means
        // favorited. The tag records that state for the toggle in performAction.
        ImageView iv = (ImageView) titleBar.getViewByAction(action);
        if (sns.getFavorite() != null && sns.getFavorite().getFavoriteId() > 0){
            iv.setImageResource(R.drawable.icon_favorited);
            iv.setTag(R.id.favorite, true);
        }else {
            iv.setImageResource(R.drawable.icon_favorite);
            iv.setTag(R.id.favorite, false);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers for keyboard changes. onDestroy removes this same registration.
        addSoftKeyboardChangedListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        removeSoftKeyboardChangedListener(this);
    }

    /**
     * Acts only while the comment box is visible. When the keyboard shows, the box is pinned to
     * the bottom with a bottom margin equal to the keyboard height, so an 800px keyboard gives an
     * 800px margin, and its height is 50 scaled units. When the keyboard hides, the box becomes
     * invisible.
     */
    @Override
    public void OnSoftKeyboardStateChanged(boolean isKeyBoardShow, int keyboardHeight) {
        if (inputComment.getVisibility() == View.VISIBLE) {
            if (isKeyBoardShow) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (50.0f * AutoUtils.getPercentWidth1px()));
                params.bottomMargin = keyboardHeight;
                params.gravity = Gravity.BOTTOM;
                inputComment.setLayoutParams(params);
            } else {
                inputComment.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Pages over a fixed list of views that are already built. Each page object is the view
     * itself, which is why isViewFromObject compares by identity.
     */
    public class MyViewPagerAdapter extends PagerAdapter {

        private List<View> viewList;//view数组
        private Context context;
        private String[] titles;

        public MyViewPagerAdapter(Context context, List<View> viewList, String[] titles) {
            this.viewList = viewList;
            this.context = context;
            this.titles = titles;
        }

        @Override
        public int getCount() {
            // A null list yields zero pages.
            return this.viewList == null ? 0 : this.viewList.size();//返回视图的个数
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view from the pager. It stays in viewList and instantiateItem can
            // add it again.
            container.removeView(viewList.get(position));//删除视图
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {//这个方法用来实例化页卡
            View view = viewList.get(position);
            container.addView(view);//添加进viewPager
            return view;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are indexed the same way as the views, so each position's title is that
            // page's count.
            return titles != null ? titles[position] : "";
        }
    }

    /**
     * Handles the two bound views and the three popup buttons, which register this activity as
     * their listener once the popup is shown.
     */
    @OnClick({R.id.activity_dynamic_info_iv_action, R.id.activity_user_service_iv_question})
    @Override
    public void onClick(final View v) {
        // The base handling runs first, and then the view id picks the branch.
        super.onClick(v);
        if (v.getId() == R.id.activity_dynamic_info_iv_action) {
            // A tap while the popup for this same post is showing does nothing. A popup with a
            // different id is hidden and replaced.
            if (tooltip != null && tooltip.isShown()) {
                if (tooltip.getTooltipId() == sns.getId()) {
                    return;
                } else {
                    tooltip.hide();
                    tooltip = null;
                }
            }
            // The popup id is the post id. It is anchored to the right of the action icon, closes
            // on an outside touch and appears after 300 ms.
            tooltip = Tooltip.make(this, new Tooltip.Builder(sns.getId())
                    .anchor(ivAction, Tooltip.Gravity.RIGHT)
                    .closePolicy(Tooltip.ClosePolicy.TOUCH_OUTSIDE_CONSUME, 0)
                    .showDelay(300)
                    .withCustomView(R.layout.view_action)
                    .maxWidth(500)
                    .withOverlay(true)
                    .build());
            tooltip.show();
            // The popup view can be null. The buttons are only set up when it exists.
            View view = tooltip.view();

            if (view != null) {

                TextView tvLike = (TextView) view.findViewById(R.id.view_action_tv_like);
                TextView tvComment = (TextView) view.findViewById(R.id.view_action_tv_comment);
                TextView tvShare = (TextView) view.findViewById(R.id.view_action_tv_share);

                // The like button label and icon reflect the current like state.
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
        } else if (v.getId() == R.id.view_action_tv_like) {
            TextView tvLike = (TextView) v;
            // Updates the post locally right away: it flips the like flag, changes the count by
            // one, and adds or removes the current user from the likes list.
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
                    // Finds the first entry whose id matches the logged-in user and removes it.
                    for (UserInfo user : likeUsers) {
                        if (id.equals(user.getId())) {
                            tmp = user;
                            break;
                        }
                    }

                    likeUsers.remove(tmp);
                }
            }

            // Sends the like toggle to the server and ignores both its result and any error, so
            // the local state stays as set above.
            RetrofitUtil.getService().like(String.valueOf(sns.getId()))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Actions.empty(), Actions.empty());

            // Waits 100 ms on the main thread, then rebuilds the pages from the changed sns and
            // closes the popup.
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
        } else if (v.getId() == R.id.view_action_tv_comment) {
            // Closes the popup, shows the comment box, switches to the comments page and forces
            // the keyboard open. The keyboard listener then positions the box.
            tooltip.hide();
            tooltip = null;

            inputComment.setVisibility(View.VISIBLE);
            viewPager.setCurrentItem(1);

            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(inputComment, InputMethodManager.SHOW_FORCED);

        } else if (v.getId() == R.id.view_action_tv_share) {
            if (tooltip != null) {
                tooltip.hide();
                tooltip = null;
            }
            BottomSheet sheet = new BottomSheet.Builder(this).title("分享我的服务到").sheet(R.menu.frag_main_mine_bottom_share_without_copylink).listener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The copy-link choice does nothing. Ids not listed in the switch keep the
                    // WEIXIN default.
                    if (which != R.id.share_to_copy_link) {
                        SHARE_MEDIA shareMedia = SHARE_MEDIA.WEIXIN;
                        switch (which) {
                            case R.id.share_to_wechat:
                                shareMedia = SHARE_MEDIA.WEIXIN_CIRCLE;
                                break;
                            case R.id.share_to_wechat_friend:
                                shareMedia = SHARE_MEDIA.WEIXIN;
                                break;
                            case R.id.share_to_qq_friend:
                                shareMedia = SHARE_MEDIA.QQ;
                                break;
                            case R.id.share_to_qq_zone:
                                shareMedia = SHARE_MEDIA.QZONE;
                                break;
                            case R.id.share_to_sina_weibo:
                                shareMedia = SHARE_MEDIA.SINA;
                                break;
                            default:
                                break;
                        }

                        // Uses the first post image as the share thumbnail. With no images, or an
                        // empty first URL, the app's share logo drawable is used.
                        String imageurl = null;
                        if (sns.getImgs() != null && sns.getImgs().size() > 0) {
                            imageurl = sns.getImgs().get(0);
                        }

                        UMImage image;

                        if (TextUtils.isEmpty(imageurl)) {
                            image = new UMImage(UserServiceDetailActivity.this, R.drawable.icon_share_logo);
                        } else {
                            image = new UMImage(UserServiceDetailActivity.this, imageurl);
                        }

                        // Shares the post text under a title built from the owner's name. The link
                        // uses the logged-in user's id. Outcomes arrive at umShareListener.
                        new ShareAction(UserServiceDetailActivity.this).setPlatform(shareMedia)
                                .setCallback(umShareListener)
                                .withTitle(sns.getUserinfo().getName() + "的同行服务")
                                .withText(sns.getContent())
                                .withTargetUrl("http://share-app.example/share/c/" + MyApplication.instance().userInfo().getId())
                                .withMedia(image)
                                .share();
                    }
                }
            }).grid().build();
            sheet.show();
        }else if(v.getId() == R.id.activity_user_service_iv_question){
            // Opens the in-app route for the service page.
            Routers.open(this, "tonghang://tonghangservice");
        }
    }

    /**
     * On success, reports the share, adds one to the share count, adds the current user to the
     * shares list once (checked by id), and calls bindView again.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            actionsCreator().share(String.valueOf(sns.getId()));

            sns.setShare(sns.getShare() + 1);

            List<UserInfo> userShares = sns.getUsershares();
            if (userShares == null) {
                userShares = new ArrayList<>();
                sns.setUsershares(userShares);
            }

            boolean needAdd = true;
            for (UserInfo userInfo : userShares){
                if (userInfo.getId().equals(MyApplication.instance().userId())){
                    needAdd = false;
                    break;
                }
            }

            if (needAdd){
                userShares.add(MyApplication.instance().userInfo());
            }

            bindView(sns);
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // A failed share only shows a toast naming the platform. The counts and lists are not
            // changed.
            Toast.makeText(UserServiceDetailActivity.this, platform + " 分享失败.", Toast.LENGTH_SHORT).show();
        }

        // Runs the same steps as onResult.
        @Override
        public void onCancel(SHARE_MEDIA platform) {
            actionsCreator().share(String.valueOf(sns.getId()));
            sns.setShare(sns.getShare() + 1);

            List<UserInfo> userShares = sns.getUsershares();
            if (userShares == null) {
                userShares = new ArrayList<>();
                sns.setUsershares(userShares);
            }

            boolean needAdd = true;
            for (UserInfo userInfo : userShares){
                if (userInfo.getId().equals(MyApplication.instance().userId())){
                    needAdd = false;
                    break;
                }
            }

            if (needAdd){
                userShares.add(MyApplication.instance().userInfo());
            }

            bindView(sns);
        }
    };

    @Override
    protected Observable<SNS> createRequest() {
        // The transformer from RetrofitUtil turns the Result<SNS> stream into a plain SNS stream.
        final Observable.Transformer<Result<SNS>, SNS> transformer = RetrofitUtil.applySchedulers();
        // The service id comes from the serviceId intent extra.
        return RetrofitUtil.getService().getUserService(getIntent().getStringExtra("serviceId")).compose(transformer);
    }

    /**
     * Stays null until bindView first runs. Handlers that check it skip their work before data
     * arrives.
     */
    private SNS sns;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes activity results on to UMShareAPI so that it can deliver the outcome of a share
        // to umShareListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
