/*
 * Shows one user's posts as a paged list, with a like list, up to three comments and images for
 * each post, plus a popup for liking, commenting and sharing. Pages come from `observable`, which
 * sends the page size and the id of the last post loaded so far. `convert` then binds each post
 * and builds clickable spans through the two `setLinks` overloads and `Range`. Likes and shares
 * change the post in memory first, then call the action creator and refresh the adapter.
 * `updateView` and `updateShare` apply comment results and share counts from the store and the
 * event bus to the same list.
 */
package com.meltevel.tonghang.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cocosw.bottomsheet.BottomSheet;
import com.github.mzule.activityrouter.router.Routers;
import com.dalvolor.base.BaseApplication;
import com.dalvolor.base.BaseRecyclerListFragment;
import com.dalvolor.base.baseadapter.BaseAdapterHelper;
import com.dalvolor.base.widget.FlowLayout;
import com.dalvolor.flux.stores.Store;
import com.dalvolor.utils.ImageUtils;
import com.dalvolor.utils.Log;
import com.dalvolor.utils.StringUtils;
import com.meltevel.tonghang.MyApplication;
import com.meltevel.tonghang.R;
import com.meltevel.tonghang.actions.MyDynamicListActionCreator;
import com.meltevel.tonghang.activity.DynamicInfoActivity;
import com.meltevel.tonghang.activity.ImagePreviewActivity;
import com.meltevel.tonghang.entity.Comment;
import com.meltevel.tonghang.entity.Result;
import com.meltevel.tonghang.entity.SNS;
import com.meltevel.tonghang.entity.UserInfo;
import com.meltevel.tonghang.retrofit.RetrofitUtil;
import com.meltevel.tonghang.stores.MyDynamicListStore;
import com.meltevel.tonghang.widget.CommentDialog;
import com.meltevel.tonghang.widget.tooltip.Tooltip;
import com.squareup.otto.Subscribe;
import com.umeng.socialize.ShareAction;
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
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * List fragment that supplies the request, the row layout, the row binding and the paging
 * settings; the base class drives loading and store events.
 */
public class MyDynamicListFragment extends BaseRecyclerListFragment<SNS, MyDynamicListStore, MyDynamicListActionCreator>{
    /**
     * Set each time the action popup is shown, then read by the like, comment and share branches
     * of the same click listener to swap its background, so those branches rely on a popup having
     * been shown first.
     */
    LinearLayout lin_all;
    private String userId;
    /**
     * Holds the single action popup currently open, or null; code that hides it also resets it to
     * null so the next button press builds a fresh one.
     */
    private Tooltip.TooltipView tooltip = null;
    /**
     * Builds the fragment with the user id in its arguments; `onCreate` throws when arguments are
     * missing, so the fragment must be created here rather than through a bare constructor.
     */
    public static MyDynamicListFragment instance(String userId){
        MyDynamicListFragment fragment = new MyDynamicListFragment();
        Bundle args = new Bundle();
        args.putString("userId", userId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the whole life of the fragment so `updateShare` receives bus messages;
        // the matching unregister is in `onDestroy`.
        MyApplication.eventBus().register(this);
        if(getArguments() == null){
            throw new IllegalArgumentException("userId == null.");
        }
        // A bundle without the key yields null here, which is then sent as the user id of every
        // page request.
        userId = getArguments().getString("userId");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MyApplication.eventBus().unregister(this);
    }

    /**
     * Ignores `pageNo`; paging is cursor based, sending `pageSize` and `tonghangMaxId`, which each
     * response moves forward.
     */
    @Override
    protected Observable observable(int pageNo, int pageSize) {
        Observable.Transformer<Result<List<SNS>>, List<SNS>> transformer = RetrofitUtil.applySchedulers();
        Log.d("DynamicList","psgeSize pageNo:"+pageSize+","+ tonghangMaxId);
        Observable<List<SNS>> observable = RetrofitUtil.getService()
                .browsesns(userId, pageSize, tonghangMaxId).compose(transformer);
        return observable.flatMap(new Func1<List<SNS>, Observable<?>>() {
            @Override
            public Observable<?> call(List<SNS> snses) {
                // remember the last loaded id as the cursor for the next page
                if (snses != null) {
                    // The cursor becomes the id of the last post in the page, e.g. a page ending
                    // with post 57 makes the next request ask after 57; an empty or null page sets
                    // it to -1.
                    tonghangMaxId = snses.size() > 0 ? snses.get(snses.size() - 1).getId() : -1;
                } else {
                    tonghangMaxId = -1;
                }
                // The list passes through unchanged; the flatMap exists only to update the cursor
                // as a side effect.
                return Observable.just(snses);
            }
        });
    }

    @Override
    protected int getListItemLayoutId() {
        return R.layout.view_item_fragment_index_left_bottom;
    }

    /**
     * Converts dp to pixels and rounds to the nearest pixel, e.g. 7dp at density 2.0 gives 7*2+0.5
     * = 14.5, truncated to 14.
     */
    int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 给每条动态的视图赋值。
     * @param helper things hold to get view
     * @param item dynamic data
     */
    @Override
    protected void convert(BaseAdapterHelper helper, final SNS item) {
        // Header fields (delete link, name, tag, position, avatar) are bound only when the post
        // carries user info; otherwise those views keep whatever a recycled row last showed.
        final UserInfo userInfo =  item.getUserinfo();
        if(userInfo != null) {
            // The delete link appears only when the post's author id equals the logged-in user's
            // id.
            if(userInfo.getId().equals(MyApplication.instance().userId())){
                helper.setVisible(R.id.dynamic_delete, true);
                TextView tvDelete = helper.getTextView(R.id.dynamic_delete);

                SpannableStringBuilder ssb = new SpannableStringBuilder("删除");
                tvDelete.setMovementMethod(LinkMovementMethod.getInstance());
                // Range 0..2 covers the whole two-character label; the range carries no object
                // because the callback uses the captured `item` instead.
                setLinks(ssb, new Range(0,2), tvDelete.getCurrentTextColor(), new ClickCallback(){
                    @Override
                    public void click(View view, Object obj) {
                        new AlertDialog.Builder(getContext()).setTitle(null).setMessage("确认删除动态?")
                                .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        MyDynamicListFragment.this.showWaitDialog("正在删除...请稍后");
                                        // The delete request runs on the IO scheduler and its
                                        // result is delivered on the main thread, so the dialog
                                        // and list updates below are safe to touch views.
                                        RetrofitUtil.getService().delete(String.valueOf(item.getId()))
                                                .subscribeOn(Schedulers.io())
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribe(new Action1<Result>() {
                                                    @Override
                                                    public void call(Result result){
                                                        MyDynamicListFragment.this.hideWaitDialog();
                                                        // Only result code 200 counts as success; any other
                                                        // code or a thrown error just hides the wait dialog
                                                        // and shows the failure toast.
                                                        if(result.getCode() == 200){
                                                            MyDynamicListFragment.this.showToast("删除成功.");
                                                            // Removing the post from the store's list and then
                                                            // notifying the adapter is what drops the row; the
                                                            // server is not asked for the list again.
                                                            store().list().remove(item);
                                                            MyDynamicListFragment.this.notifyDataSetChanged();
                                                        }else{
                                                            MyDynamicListFragment.this.showToast("删除失败.");
                                                        }
                                                    }
                                                }, new Action1<Throwable>() {
                                                    @Override
                                                    public void call(Throwable throwable) {
                                                        MyDynamicListFragment.this.hideWaitDialog();
                                                        MyDynamicListFragment.this.showToast("删除失败.");
                                                    }
                                                });
                                    }
                                })
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                }).show();
                    }
                });
                tvDelete.setText(ssb);
            }else{
                helper.setVisible(R.id.dynamic_delete, false);
            }
            // The name is a single link over its full length; this needs a non-null name, because
            // `name.length()` is used for the range.
            final String name = item.getUserinfo().getName();
            SpannableStringBuilder ssb = new SpannableStringBuilder(name);
            TextView tvName =  helper.getTextView(R.id.view_item_frag_friends_right_tv_name);
            tvName.setMovementMethod(LinkMovementMethod.getInstance());
            setLinks(ssb, new Range(0, name.length()), tvName.getCurrentTextColor(), new ClickCallback(){
                @Override
                public void click(View view, Object obj) {
                    Routers.open(getActivity(), "tonghang://homepage/"+userInfo.getId());
                }
            });
            tvName.setText(ssb);
            helper.setText(R.id.view_item_frag_index_left_tv_tag, "『" + userInfo.getRemark() +"』");
            //公司 + 职位
            helper.setText(R.id.view_item_frag_index_left_tv_position, (userInfo.getCompany() == null ? "" : userInfo.getCompany() + " ") + userInfo.getPosition());
            // The avatar URL gets the same "!cover.h" suffix as the post images further down.
            ImageUtils.loadImage(userInfo.getPic() + "!cover.h", helper.getImageView(R.id.view_item_iv_header));
            helper.setOnClickListener(R.id.view_item_iv_header, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Routers.open(getActivity(), "tonghang://homepage/"+userInfo.getId());
                }
            });
        }

        helper.setText(R.id.view_item_frag_friends_left_tv_position, item.getContent());
        helper.setText(R.id.view_item_frag_index_left_tv_likes, String.valueOf(item.getFavour()));
        helper.setText(R.id.view_item_frag_index_left_tv_shares, String.valueOf(item.getShare()));
        helper.setText(R.id.view_item_frag_index_left_tv_comments, String.valueOf(item.getComment()));
        helper.setText(R.id.view_item_frag_index_left_tv_time, StringUtils.friendly_time(new Date(item.getDatetime())));

        // Builds one line of liker names separated by "、" and ending in "喜欢", with one clickable
        // range per name that opens that user's home page.
        List<UserInfo> userlikes = item.getUserlikes();
        TextView tvUserLikes = helper.getTextView(R.id.view_item_frag_index_left_tv_like_users);
        tvUserLikes.setMovementMethod(LinkMovementMethod.getInstance());
        if(userlikes != null && userlikes.size() > 0){
            int len = userlikes.size();
            StringBuilder userLikes = new StringBuilder();
            int lastIndex = 0;
            final List<Range> ranges = new ArrayList<Range>(len);
            for(int i=0; i< userlikes.size(); i++){
                UserInfo likeUser = userlikes.get(i);
                String username = likeUser.getName();
                // A missing name is shown as "未知", so every liker still gets a range of non-zero
                // length.
                if(username == null){
                    username = "未知";
                }
                userLikes.append(username);
                // Each range records the liker's id as its object; for likers named "张三" and "李四"
                // the text is "张三、李四喜欢" with ranges 0..2 and 3..5.
                Range range = new Range(lastIndex, lastIndex + username.length(), likeUser.getId());
                ranges.add(range);
                if(i < len-1) {
                    userLikes.append("、");
                }else{
                    userLikes.append("喜欢");
                }
                // Taken after the separator or suffix is appended, so the next name's range starts
                // right after it.
                lastIndex = userLikes.length();
            }
            final SpannableStringBuilder ssbLikes = new SpannableStringBuilder(userLikes.toString());
            setLinks(ssbLikes, ranges, Color.parseColor("#82858D"), new ClickCallback(){
                @Override
                public void click(View view, Object obj) {
                    String id = (String)obj;
                    Routers.open(getActivity(), "tonghang://homepage/"+id);
                }
            });
            // Recolours the final two characters, the "喜欢" suffix, black after the grey name links
            // were set.
            ssbLikes.setSpan(new ForegroundColorSpan(0xFF000000), userLikes.length()-2, userLikes.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            tvUserLikes.setVisibility(View.VISIBLE);
            tvUserLikes.setText(ssbLikes);
        }else{
            tvUserLikes.setVisibility(View.GONE);
        }


        //comments
        List<Range> commentRanges = null, contentRanges = null;
        // The comment block shows at most three comments, each as "name :content" or "name 回复
        // parent :content". Author names are profile links and comment text opens a reply dialog.
        StringBuilder userComments = null;
        TextView tvCommnets = helper.getTextView(R.id.view_item_frag_index_left_tv_comment_list);
        List<Comment> comments = item.getComments();
        if(comments != null && comments.size() > 0){
            tvCommnets.setVisibility(View.VISIBLE);
            userComments = new StringBuilder();
            commentRanges = new ArrayList<Range>();
            contentRanges = new ArrayList<Range>();
            for(int i=0;i<comments.size(); i++){
                // The loop visits every comment but only the first three are rendered; the rest
                // only take part in the parent search below.
                if (i < 3) {
                    Comment comment = comments.get(i);
                    String uname = comment.getUserinfo().getName();
                    String rname = null;
                    String cname = comment.getContent();
                    int pidId = comment.getReplyId();
                    Comment pComment = null;
                    // The parent is searched for among all comments, not just the shown three;
                    // with duplicate ids the last match wins, and an unfound parent renders as a
                    // plain comment.
                    if(pidId != 0){
                        for(Comment c : comments){
                            if( c.getId() == pidId){
                                pComment = c;
                            }
                        }
                    }

                    if(pComment != null){
                        rname = pComment.getUserinfo().getName();
                    }
                    // Ranges are computed from the current builder length before appending, so
                    // each range covers exactly the text appended next.
                    commentRanges.add(new Range(userComments.length(), userComments.length() + uname.length(), comment.getUserinfo()));
                    userComments.append(uname);
                    if (!TextUtils.isEmpty(rname)) {
                        userComments.append(" 回复 ");
                        commentRanges.add(new Range(userComments.length(), userComments.length() + rname.length(), pComment.getUserinfo()));
                        userComments.append(rname);
                    }
                    userComments.append(" :");
                    contentRanges.add(new Range(userComments.length(), userComments.length() + cname.length(), comment));
                    userComments.append(cname);
                    // The newline is skipped only after the list's last comment. With more than
                    // three comments the third still gets one, which puts the "more" text on its
                    // own line.
                    if(i != comments.size() - 1){
                        userComments.append("\n");
                    }
                }
            }
            if(comments.size() > 3) {
                // "点击查看更多" is six characters, which the range built further down depends on.
                userComments.append("点击查看更多");
            }else{
                userComments.append("");
            }
            tvCommnets.setMovementMethod(LinkMovementMethod.getInstance());
            SpannableStringBuilder ssbComment = new SpannableStringBuilder(userComments.toString());
            // Two span sets go on the same text: grey name links carrying a `UserInfo`, and black
            // content links carrying the `Comment` itself.
            setLinks(ssbComment, commentRanges, Color.parseColor("#82858D"), new ClickCallback(){
                @Override
                public void click(View view, Object obj) {
                    UserInfo user = (UserInfo) obj;
                    Routers.open(getActivity(), "tonghang://homepage/"+user.getId());
                }
            });
            setLinks(ssbComment, contentRanges, 0xFF000000, new ClickCallback(){
                @Override
                public void click(View view, Object obj) {
                    Comment comment = (Comment) obj;
                    // Opens the reply dialog pre-filled with the tapped comment's id and author
                    // name; its reply id is passed on to the action creator as a string.
                    CommentDialog.showDialog(getActivity(), item.getId(), comment.getId(), comment.getUserinfo().getName(), new CommentDialog.PublishListener(){
                        @Override
                        public void publish(int circleId, int replayId, String content) {
                            actionsCreator().comment(String.valueOf(circleId),  String.valueOf(replayId), content);
                        }
                    });
                }
            });
            if(comments.size() > 3) {
                // The last six characters are the "more" text; tapping it opens the post detail
                // with this `SNS` as the range object.
                setLinks(ssbComment, new Range(userComments.length()-6, userComments.length(), item), 0xFF000000,  new ClickCallback(){
                    @Override
                    public void click(View view, Object obj) {
                        DynamicInfoActivity.showDynamicIfo(getActivity(), (SNS)obj);
                    }
                });
            }
            tvCommnets.setText(ssbComment);
            // The like row's margins depend on whether comments follow it: zero when they do, a
            // 7dp bottom margin when it is the last visible block.
            if(tvUserLikes.getVisibility() != View.GONE) {
                RelativeLayout.LayoutParams flp = (RelativeLayout.LayoutParams) tvUserLikes.getLayoutParams();
                flp.setMargins(0, 0, 0, 0);//left, top, right, bottom
                tvUserLikes.setLayoutParams(flp);
            }
        }else{
            tvCommnets.setVisibility(View.GONE);
            if(tvUserLikes.getVisibility() != View.GONE) {
                RelativeLayout.LayoutParams flp = (RelativeLayout.LayoutParams) tvUserLikes.getLayoutParams();
                flp.setMargins(0, 0, 0, dip2px(getActivity(), 7));
                tvUserLikes.setLayoutParams(flp);
            }
        }

        // When neither likes nor comments show, the divider stays invisible but keeps 4dp of top
        // margin to hold spacing; otherwise it is visible with 12dp.
        if(tvUserLikes.getVisibility() == View.GONE && tvCommnets.getVisibility() == View.GONE){
            ImageView divider = helper.getView(R.id.imageView6);
            divider.setVisibility(View.INVISIBLE);
            RelativeLayout.LayoutParams flp = (RelativeLayout.LayoutParams) divider.getLayoutParams();
            flp.setMargins(0, dip2px(getActivity(), 4), 0, 0);//left, top, right, bottom
            divider.setLayoutParams(flp);
        }else{
            helper.setVisible(R.id.imageView6, true);
            ImageView divider = helper.getView(R.id.imageView6);
            RelativeLayout.LayoutParams flp = (RelativeLayout.LayoutParams) divider.getLayoutParams();
            flp.setMargins(0, dip2px(getActivity(), 12), 0, 0);//left, top, right, bottom
            divider.setLayoutParams(flp);
        }

        // One listener instance serves the action button and the three buttons inside the popup,
        // so it branches on the clicked view's id.
        helper.setOnClickListener(R.id.view_item_frag_index_left_btn_action, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.view_item_frag_index_left_btn_action){  //显示操作浮层
                    // A tap on the same post while its popup is showing does nothing; a tap on a
                    // different post closes the old popup first, so only one is ever open.
                    if (tooltip != null && tooltip.isShown()) {
                        if (tooltip.getTooltipId() == item.getId() ) {
                            return;
                        } else if (tooltip != null) {
                            tooltip.hide();
                            tooltip = null;
                        }
                    }
                    // The popup is keyed by the post id, anchored to the right of the action
                    // button, closes on an outside touch, shows after 300ms and uses the custom
                    // action layout.
                    tooltip = Tooltip.make(getActivity(),
                            new Tooltip.Builder(item.getId())
                                    .anchor(helper.getView(R.id.view_item_frag_index_left_btn_action), Tooltip.Gravity.RIGHT)
                                    .closePolicy(Tooltip.ClosePolicy.TOUCH_OUTSIDE_CONSUME, 0)
                                    .showDelay(300)
                                    .withCustomView(R.layout.view_action)
                                    .maxWidth(500)
                                    .withOverlay(true)
                                    .build()
                    );
                    tooltip.show();
                    View actionView = tooltip.view();
                    if(actionView != null) {
                        lin_all = (LinearLayout) actionView.findViewById(R.id.lin_all);
                        TextView tvLike = (TextView) actionView.findViewById(R.id.view_action_tv_like);
                        TextView tvComment = (TextView) actionView.findViewById(R.id.view_action_tv_comment);
                        TextView tvShare = (TextView) actionView.findViewById(R.id.view_action_tv_share);
                        //设置按钮选中的样式
                        if (item.isLike()) {
                            tvLike.setText("取消");
                            tvLike.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_liked, 0, 0, 0);
                        } else {
                            tvLike.setText("喜欢");
                            tvLike.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_like, 0, 0, 0);
                        }
                        // The popup buttons reuse this listener, so their taps come back into the
                        // branches below with the captured `item`.
                        tvLike.setOnClickListener(this);
                        tvComment.setOnClickListener(this);
                        tvShare.setOnClickListener(this);
                    }
                }else if(v.getId() == R.id.view_action_tv_like){
                    // Liking updates the post in memory right away, before the request: the count,
                    // the like flag and the liker list change so the row redraws at once.
                    lin_all.setBackgroundResource(R.drawable.ic_like_click);
                    TextView tvLike = (TextView)v;
                    if(!item.isLike()) {
                        tvLike.setText("取消");
                        tvLike.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_liked, 0, 0, 0);
                        item.setFavour(item.getFavour() + 1);
                        item.setLike(true);
                        List<UserInfo> likeUsers = item.getUserlikes();
                        if(likeUsers == null) {
                            likeUsers = new ArrayList<UserInfo>();
                            item.setUserlikes(likeUsers);
                        }
                        // The current user is appended without a duplicate check, so liking relies
                        // on `isLike()` being false to avoid adding them twice.
                        likeUsers.add(MyApplication.instance().userInfo());
                    }else{
                        tvLike.setText("喜欢");
                        tvLike.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_like, 0, 0, 0);
                        item.setFavour(item.getFavour() - 1);
                        item.setLike(false);

                        // Unliking removes the first liker whose id equals the current user's id.
                        List<UserInfo> likeUsers = item.getUserlikes();
                        if(likeUsers != null) {
                            final String id = MyApplication.instance().userId();
                            UserInfo tmp = null;
                            for(UserInfo user : likeUsers){
                                if(id.equals(user.getId())){
                                    tmp = user;
                                    break;
                                }
                            }
                            likeUsers.remove(tmp);
                        }
                    }
                    // The like request is sent for both like and unlike; the same call covers both
                    // directions.
                    actionsCreator().like(String.valueOf(item.getId()));
                    // After 100ms on the main thread the adapter is refreshed and the popup
                    // closed, so the new icon shows briefly before the popup goes away.
                    Observable.timer(100, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Long>() {
                        @Override
                        public void call(Long aLong) {
                        MyDynamicListFragment.this.notifyDataSetChanged();
                        if (tooltip != null) {
                            tooltip.hide();
                            tooltip = null;
                        }
                        }
                    });
                }else if(v.getId() == R.id.view_action_tv_comment){
                    // Commenting from the popup closes it and opens the dialog with reply id 0 and
                    // an empty name, which means a top-level comment.
                    lin_all.setBackgroundResource(R.drawable.ic_comm_click);
                    tooltip.hide();
                    tooltip = null;
                    CommentDialog.showDialog(getActivity(), item.getId(), 0, "", new CommentDialog.PublishListener(){
                        @Override
                        public void publish(int circleId, int replayId, String content) {
                            // A reply id of 0 is sent as null, so top-level comments carry no
                            // reply id, unlike replies made from the comment text.
                            actionsCreator().comment(String.valueOf(circleId),  replayId == 0 ? null : String.valueOf(replayId), content);
                        }
                    });
                }else if(v.getId() == R.id.view_action_tv_share){
                    lin_all.setBackgroundResource(R.drawable.ic_share_click);
                    if(tooltip != null) {
                        tooltip.hide();
                        tooltip = null;
                    }
                    // The share sheet maps each menu id to a platform; the result listener then
                    // bumps the share count through `MyUMShareListener`.
                    BottomSheet sheet = new BottomSheet.Builder(getActivity())
                            .title("分享我的同行圈到")
                            .sheet(R.menu.frag_main_mine_bottom_share_without_copylink)
                            .listener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == R.id.share_to_copy_link) {
                                    } else {
                                        // Friend chat is the default, so any menu id not listed in
                                        // the switch still shares to it.
                                        SHARE_MEDIA shareMedia = SHARE_MEDIA.WEIXIN;
                                        switch (which) {
                                            case R.id.share_to_wechat:  //朋友圈
                                                shareMedia = SHARE_MEDIA.WEIXIN_CIRCLE;
                                                break;
                                            case R.id.share_to_wechat_friend:
                                                shareMedia = SHARE_MEDIA.WEIXIN;
                                                break;
                                            case R.id.share_to_qq_friend:
                                                shareMedia = SHARE_MEDIA.QQ;
                                                break;
                                            case R.id.share_to_sina_weibo:
                                                shareMedia = SHARE_MEDIA.SINA;
                                                break;
                                            case R.id.share_to_qq_zone:
                                                shareMedia = SHARE_MEDIA.QZONE;
                                                break;
                                        }
                                        String imageurl = null;
                                        // The post's first image is the share thumbnail; a post
                                        // with no images, or an empty first URL, uses the bundled
                                        // logo.
                                        if(item.getImgs() != null && item.getImgs().size() > 0){
                                            imageurl = item.getImgs().get(0);
                                        }
                                        UMImage image;
                                        if(TextUtils.isEmpty(imageurl)){
                                            image = new UMImage(getActivity(), R.drawable.icon_share_logo);
                                        }else{
                                            image = new UMImage(getActivity(), imageurl);
                                        }
                                        // Title, text, target URL and thumbnail come from the
                                        // post; `MyUMShareListener` is handed the same item so the
                                        // right post's count changes.
                                        new ShareAction(getActivity()).setPlatform(shareMedia)
                                                .setCallback(new MyUMShareListener(item))
                                                .withTitle(item.getUserinfo().getName() + "的同行动态")
                                                .withText(item.getContent())
                                                .withTargetUrl("http://app.example/share/c/"+item.getId())
                                                .withMedia(image)
                                                .share();
                                        RetrofitUtil.getService().share(String.valueOf(item.getId()));
                                     }
                                    }
                                })
                            .grid().build();
                     sheet.show();
                  }
            }
        });

        // The image grid is rebuilt on every bind; `removeAllViews` stops recycled rows from
        // keeping images from an earlier post.
        FlowLayout flowLayout = helper.getView(R.id.view_item_frag_index_left_bottom_image_flowlayout);
        flowLayout.removeAllViews();
        // Sizes are in design units scaled by the screen width, e.g. a thumbnail is 80 units and
        // each margin 2 units.
        int size = (int)(80 * AutoUtils.getPercentWidth1px());
        int margin = (int)(2 * AutoUtils.getPercentWidth1px());
        List<String> imgs = item.getImgs();
        if(imgs != null) {
            int l = imgs.size();
            for(int i=0; i<l; i++){
                String img = imgs.get(i);
                ImageView iv = new ImageView(getActivity());
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                FlowLayout.LayoutParams params;
                // A single image is shown twice as wide with its height following the image; two
                // or more images become square thumbnails.
                if(l == 1){
                    params  = new FlowLayout.LayoutParams(size * 2, FlowLayout.LayoutParams.WRAP_CONTENT);
                }else {
                    params = new FlowLayout.LayoutParams(size, size);

                }
                iv.setLayoutParams(params);
                iv.setBackgroundResource(R.color.main_text_gray);
                params.bottomMargin = margin;
                params.topMargin = margin;
                params.leftMargin = margin;
                params.rightMargin = margin;
                flowLayout.addView(iv);
                // Copying the index into a final local lets each click open the preview at its own
                // image.
                final int finalI = i;
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ImagePreviewActivity.showImagePrivew(getActivity(), finalI, imgs);
                    }
                });
                if(l == 1){
                    // A single image is loaded to fit the doubled width, matching the wrap-content
                    // height set above.
                    ImageUtils.loadImageFitWidth(getActivity(), img+"!cover.h", iv, size * 2);
                }else {
                    ImageUtils.loadImage(img + "!cover.h", iv);
                }
            }
        }
    }

    /**
     * Called after a link's highlight ends, with the clicked view and the object stored in the
     * link's `Range`.
     */
    private interface ClickCallback {
        void click(View view, Object obj);
    }

    /**
     * Applies the same colour and callback to each range in turn.
     */
    private void setLinks(final SpannableStringBuilder ssb, List<Range> ranges, final @ColorInt int color, final ClickCallback callback){
        for(final Range range: ranges){
            setLinks(ssb, range, color, callback);
        }
    }
    /**
     * The link draws in the given colour without underline. A click shows a grey background for
     * 200ms, then calls back. The view must have `LinkMovementMethod` set first, which every
     * caller here does, or clicks do nothing.
     */
    private void setLinks(final SpannableStringBuilder ssb, final Range range, final @ColorInt int color, final ClickCallback callback){
        ssb.setSpan(new URLSpan("tonghang://homepage/7"){
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(color);
                ds.setUnderlineText(false);
            }
            @Override
            public void onClick(View widget) {
                // briefly highlight the clicked range, then run the callback
                final BackgroundColorSpan span = new BackgroundColorSpan(Color.GRAY);
                // The highlight goes on the same builder the view shows; the text is set again so
                // the view picks up the new span.
                ssb.setSpan(span, range.start, range.end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                final TextView tv = (TextView)widget;
                tv.setText(ssb);
                // After 200ms on the main thread the highlight is removed and the text reset
                // before the callback runs, so the row looks normal again before any new screen
                // opens.
                Observable.timer(200, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        ssb.removeSpan(span);
                        tv.setText(ssb);
                        if(callback != null){
                            callback.click(tv, range.obj);
                        }
                    }
                });
            }
        }, range.start, range.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }



    /**
     * A span's character bounds, end exclusive, plus the object handed to the click callback (a
     * user id, a `UserInfo`, a `Comment` or an `SNS`, depending on the caller).
     */
    private static class Range{
        public  Range(int start, int end, Object obj){
            this.start = start;
            this.end = end;
            this.obj = obj;
        }
        /**
         * Leaves `obj` null; used only where the callback ignores its object.
         */
        public Range(int start, int end){
            this.start = start;
            this.end = end;
        }
        int start;
        int end;
        Object obj;
    }

    @Override
    protected void updateView(Store.StoreChangeEvent event) {
        // Events with code 2 skip both the base handling and the comment handling below; all other
        // codes reach the base class first.
        if(event.code != 2) {
            super.updateView(event);
            if (event.code == 1) {  // code = 1 is Comment
                if (event.error) {
                    // On a comment error the store's message is appended to the toast.
                    showToast("评论失败:" + event.message);
                } else {
                    List<Comment> comments = (List<Comment>) event.obj;
                    if (comments != null && comments.size() > 0) {
                        // The post is found by the circle id of the first returned comment, so an
                        // empty result changes nothing.
                        int id = comments.get(0).getCircleId();
                        List<SNS> list = store().list();
                        for (SNS sns : list) {
                            if (sns.getId() == id) {
                                List<Comment> commentList = sns.getComments();
                                if (commentList == null) {
                                    commentList = new ArrayList<Comment>();
                                    sns.setComments(commentList);
                                }
                                // The returned list replaces the post's comments, and the comment
                                // count is set to its size instead of being increased.
                                commentList.clear();
                                commentList.addAll(comments);
                                sns.setComment(commentList.size());
                                notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 重写这个onItemClick事件来处理item的点击事件
     */
    @Override
    protected void onItemClick(View view, int position){
        // Opens the detail screen for the post at the tapped position in the store's list.
        super.onItemClick(view, position);
        DynamicInfoActivity.showDynamicIfo(getActivity(), store().list().get(position));
    }

    /**
     * Records a share: calls the action creator, raises the count by one and adds the current user
     * to the sharers once.
     */
    private void share(SNS item){
        actionsCreator().share(String.valueOf(item.getId()));
        item.setShare(item.getShare()+1);
        List<UserInfo> userShares = item.getUsershares();
        if(userShares == null){
            userShares = new ArrayList<UserInfo>();
            item.setUsershares(userShares);
        }
        // The current user is added to the sharer list only if no sharer already has their id; the
        // count still goes up on every call.
        boolean needAdd = true;
        for(UserInfo userInfo: userShares){
            if(userInfo.getId().equals(MyApplication.instance().userId())){
                needAdd = false;
                break;
            }
        }
        if(needAdd) {
            userShares.add(MyApplication.instance().userInfo());
        }
        notifyDataSetChanged();
    }

    @Subscribe
    public void updateShare(BaseApplication.Message msg){
        // Only bus messages with code 1125 are handled; their object must be an `Integer` post id,
        // and each matching post's share count goes up by one.
        if(msg.code == 1125){
            int snsId = (Integer)msg.obj;
            List<SNS> list = store().list();
            for(SNS sns: list){
                if(sns.getId() == snsId){
                    sns.setShare(sns.getShare() + 1);
                    notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    protected int dividerHeight() {
        return 1;
    }

    @Override
    protected @ColorInt
    int dividerColor() {
        // The alpha byte is zero, so the one-pixel divider is fully transparent.
        return 0x00e8e8e8;
    }

    @Override
    protected int pageSize() {
        // Each request asks for 10 posts, passed to `observable` as `pageSize`.
        return 10;
    }

    @Override
    protected boolean needLoadMore(){
        return true;
    }

    /**
     * Receives the share outcome for one post. A finished or cancelled share both record it
     * through `share`; an error only shows a toast naming the platform.
     */
    private class MyUMShareListener implements UMShareListener{
        private SNS shareSns;
        public MyUMShareListener(SNS shareSns){
            this.shareSns = shareSns;
        }
        @Override
        public void onResult(SHARE_MEDIA share_media) {
            share(shareSns);
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            Toast.makeText(getActivity(), share_media + " 分享失败.", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            // Cancelling counts the same as a finished share, so the count goes up either way.
            share(shareSns);
        }
    }
}
