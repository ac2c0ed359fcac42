/*
 * Shows the home feed of posts as a paged list whose first row is a header with a banner slider,
 * one hot article and a new-message notice. observable builds each page from network calls. Page 1
 * zips banners, the hot article and posts into one header row plus post rows. Later pages add only
 * post rows, and tonghangMaxId carries the last post id into the next request. convert binds both
 * kinds of row, building clickable texts through setLinks and Range, and opens a per-post popup
 * for like, comment and share. Store events go to updateView, event-bus messages refresh the list
 * or bump share counts, and a handler polls for new messages between onCreate and onDestroy.
 */
package com.meltevel.tonghang.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.ColorInt;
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
import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.github.mzule.activityrouter.router.Routers;
import com.lidroid.xutils.db.sqlite.Selector;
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
import com.meltevel.tonghang.actions.MainIndexLeftActionCreator;
import com.meltevel.tonghang.activity.DynamicInfoActivity;
import com.meltevel.tonghang.activity.ImagePreviewActivity;
import com.meltevel.tonghang.activity.WebActivity;
import com.meltevel.tonghang.entity.Article;
import com.meltevel.tonghang.entity.Banner;
import com.meltevel.tonghang.entity.Comment;
import com.meltevel.tonghang.entity.MainIndexLeft;
import com.meltevel.tonghang.entity.MainIndexLeft.NewTongHangMsg;
import com.meltevel.tonghang.entity.NewTongHangBean;
import com.meltevel.tonghang.entity.Result;
import com.meltevel.tonghang.entity.SNS;
import com.meltevel.tonghang.entity.UserInfo;
import com.meltevel.tonghang.retrofit.RetrofitUtil;
import com.meltevel.tonghang.stores.MainIndexLeftStore;
import com.meltevel.tonghang.widget.CommentDialog;
import com.meltevel.tonghang.widget.tooltip.Tooltip;
import com.squareup.otto.Subscribe;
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
import rx.functions.Func1;
import rx.functions.Func3;

/**
 * Every row is a MainIndexLeft. A row is either the header (isHeader true, data in getHeader) or a
 * post (data in getSns). The store list holds the header only when page 1 put it first, and
 * onItemClick relies on that position.
 */
public class MainIndexLeftFragment extends BaseRecyclerListFragment<MainIndexLeft, MainIndexLeftStore, MainIndexLeftActionCreator> {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is paired with the unregister in onDestroy, so the @Subscribe methods
        // addSns and updateShare get bus messages only while the fragment exists.
        MyApplication.eventBus().register(this);
        // The first poll waits 60000 ms. After that, r re-posts itself every duration (30000 ms),
        // so the first interval is longer than the rest.
        handler.postDelayed(r, 60000L);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The callback must be removed here. Otherwise r keeps re-posting itself and calling
        // actionsCreator after the fragment is destroyed.
        handler.removeCallbacks(r);
        MyApplication.eventBus().unregister(this);
    }

    @Override
    protected Observable observable(final int page, int pageSize) {

        Observable<List<Banner>> bannerObservable = null;
        Observable<Article> articleObservable = null;
        Observable<List<SNS>> snsObservable;

        // applySchedulers is typed to turn a Result<List<SNS>> stream into a List<SNS> stream.
        // That is why each source below gets its own transformer, typed for its payload.
        Observable.Transformer<Result<List<SNS>>, List<SNS>> tranformer = RetrofitUtil.applySchedulers();

        Log.d("Messi", "psgeSize pageNo:"+pageSize+","+tonghangMaxId);
        // The cursor is read now, when the request is built, not when it runs. A page loaded
        // before the previous one finished would send the old cursor.
        snsObservable = RetrofitUtil.getService().browsesns(null, pageSize, tonghangMaxId).compose(tranformer);

        // Only the first page fetches banners and the hot article. A refresh, which asks for page
        // 1 again, therefore also rebuilds the header row.
        if (page == 1) {
            Observable.Transformer<Result<List<Banner>>, List<Banner>> tBanner = RetrofitUtil.applySchedulers();
            Observable.Transformer<Result<List<Article>>, List<Article>> tArtilcle = RetrofitUtil.applySchedulers();

            bannerObservable = RetrofitUtil.getService().banner().compose(tBanner);

            // Only the first hot article is used. An empty or null list maps to a null Article,
            // which convert treats as "hide the hot-article block".
            articleObservable = RetrofitUtil.getService().hotarticle()
                    .compose(tArtilcle)
                    .map(new Func1<List<Article>, Article>() {
                        @Override
                        public Article call(List<Article> articles) {
                            return articles != null && articles.size() > 0 ? articles.get(0) : null;
                        }
                    });

            // zip waits until all three requests have emitted once, then builds the rows. If any
            // one request fails, the whole first page fails with it.
            return Observable.zip(bannerObservable, articleObservable, snsObservable, new Func3<List<Banner>, Article, List<SNS>, List<MainIndexLeft>>() {
                @Override
                public List<MainIndexLeft> call(List<Banner> banners, Article article, List<SNS> snses) {
                    List<MainIndexLeft> mainIndexLefts = new ArrayList<MainIndexLeft>();
                    // The header row always comes first and is always added, even with no banners
                    // and no article. That keeps post rows at positions 1 and up.
                    MainIndexLeft mainIndexLeft = new MainIndexLeft();
                    mainIndexLeft.setHeader(true);
                    MainIndexLeft.MainIndexLeftHeader mainIndexLeftHeader = new MainIndexLeft.MainIndexLeftHeader();
                    mainIndexLeftHeader.setBanners(banners);
                    mainIndexLeftHeader.setHotArtical(article);
                    mainIndexLeft.setHeader(mainIndexLeftHeader);
                    mainIndexLefts.add(mainIndexLeft);

                    if (snses != null) {
                        // Example: posts with ids 58, 54 and 51 set the cursor to 51. An empty or
                        // null list sets -1, and the null case is replaced by an empty list so the
                        // loop below adds nothing.
                        tonghangMaxId = snses.size() > 0 ? snses.get(snses.size() - 1).getId() : -1;
                    } else {
                        tonghangMaxId = -1;
                        snses = new ArrayList<>();
                    }

                    for (SNS sns : snses) {
                        MainIndexLeft left = new MainIndexLeft();
                        left.setSns(sns);
                        mainIndexLefts.add(left);
                    }
                    return mainIndexLefts;
                }
            });
        } else {
            // flatMap with Observable.just emits exactly one list per response, the same shape as
            // the zip branch, but with no header row.
            return snsObservable.flatMap(new Func1<List<SNS>, Observable<?>>() {
                @Override
                public Observable<?> call(List<SNS> snses) {
                    List<MainIndexLeft> mainIndexLefts = new ArrayList<>();

                    if (snses != null) {
                        // Same cursor rule as page 1: the last post's id, or -1 when nothing came
                        // back.
                        tonghangMaxId = snses.size() > 0 ? snses.get(snses.size() - 1).getId() : -1;
                    } else {
                        tonghangMaxId = -1;
                        snses = new ArrayList<>();
                    }

                    for (SNS sns : snses) {
                        MainIndexLeft left = new MainIndexLeft();
                        left.setSns(sns);
                        mainIndexLefts.add(left);
                    }
                    return Observable.just(mainIndexLefts);
                }
            });
        }
    }

    @Override
    protected int getListItemLayoutId() {
        // Post rows use this layout, and the header row uses getHeaderLayoutId.
        return R.layout.view_item_fragment_index_left_bottom;
    }

    @Override
    protected boolean needHeader() {
        return true;
    }

    @Override
    protected int getHeaderLayoutId() {
        return R.layout.view_item_fragment_index_left_header;
    }

    @Override
    protected boolean needAddEmptyHeaderData() {
        // Returning false means the base class does not insert a placeholder header row. The
        // header row always comes from the zip on page 1.
        return false;
    }

    @Override
    protected int dividerHeight() {
        return 1;
    }

    @Override
    @ColorInt
    protected int dividerColor() {
        // The divider is an opaque light grey. The top byte 0xff is full alpha, as @ColorInt
        // requires.
        return 0xffe8e8e8;
    }

    /**
     * Converts dp to pixels and rounds to nearest. Example: 7 dp at density 3.0 gives 21.0 + 0.5 =
     * 21.5, which truncates to 21 px.
     */
    int dip2px( Context context,float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int)(dpValue * scale + 0.5f);
    }

    /**
     * Binds one recycled row view. Each branch must set or reset every view it touches, because
     * the view may still show another post's data.
     */
    @Override
    protected void convert(final BaseAdapterHelper helper, final MainIndexLeft item) {
        // Rescales the row's sizes with AutoUtils before any data is bound, so layouts match the
        // screen width.
        AutoUtils.auto(helper.getConvertView());
        if (item.isHeader()) {
            SliderLayout mDemoSlider = helper.getView(R.id.fragment_index_left_header_imagebanner);
            MainIndexLeft.MainIndexLeftHeader header = item.getHeader();
            // The tag marks a slider that already has slides. Slides are added once per view, so
            // banners that arrive in a later refresh are not added to a slider that already has
            // them.
            if (mDemoSlider.getTag() == null) {
                mDemoSlider.setTag("SliderLayout");
                PagerIndicator indicator = helper.getView(R.id.custom_indicator);
                mDemoSlider.setCustomIndicator(indicator);

                // A null banner list leaves the slider empty. Each slide opens its banner's URL in
                // WebActivity, and ic_banner shows while loading and on error.
                if (header.getBanners() != null)
                    for (int i = 0; i < header.getBanners().size(); i++) {
                        final Banner banner = header.getBanners().get(i);
                        DefaultSliderView defaultSliderView = new DefaultSliderView(getActivity());
                        defaultSliderView
                                .description("")
                                .setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                                    @Override
                                    public void onSliderClick(BaseSliderView slider) {
                                        WebActivity.showWbActivity(getActivity(), "", banner.getUrl());
                                    }
                                })
                                .empty(R.mipmap.ic_banner)
                                .error(R.mipmap.ic_banner)
                                .image(banner.getImg());
                        mDemoSlider.addSlider(defaultSliderView);
                    }
            }

            final Article article = header.getHotArtical();
            if (article != null) {
                // A null Seen marks an unread article, shown in dark text. Any Seen object shows
                // the title grey.
                if (article.getSeen()==null){
                    helper.setTextColor(R.id.view_item_frag_index_tv_title, Color.parseColor("#1f282f"));
                } else {
                    helper.setTextColor(R.id.view_item_frag_index_tv_title, Color.parseColor("#b2b3b7"));
                }
                helper.setVisible(R.id.view_item_frag_index_left_header_hot_articel, true);
                helper.setOnClickListener(R.id.view_item_frag_index_left_header_hot_articel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Setting Seen before routing makes the rebind grey the title at once,
                        // with no reload.
                        if (article.getSeen()==null){
                            article.setSeen(new Article.Seen());
                        }
                        notifyDataSetChanged();
                        Routers.open(getActivity(), "tonghang://article_detail/" + article.getId());
                    }
                });
                helper.setText(R.id.view_item_frag_index_tv_title, article.getTitle());
                StringBuilder sb = new StringBuilder();
                // The info line reads views, comments and a relative time, separated by tabs.
                // getDatetime is passed to new Date, so it is a millisecond epoch value.
                sb.append(article.getPageView()).append("浏览").append("\t").append(article.getComment()).append("评论").append("\t").append(StringUtils.friendly_time(new Date(article.getDatetime())));
                helper.setText(R.id.view_item_frag_index_tv_info, sb.toString());

                // The same "!cover.h" suffix is appended to every image URL loaded in this file.
                ImageUtils.loadImage(article.getPic() + "!cover.h", helper.getImageView(R.id.view_item_frag_index_iv_header));

            } else {
                helper.setVisible(R.id.view_item_frag_index_left_header_hot_articel, false);
            }

            // The notice shows whenever any new message exists. Its avatar comes from the first
            // message, and its text is the fixed string set below, whatever the count.
            if(item.getHeader().getNewMsgs()!=null&&item.getHeader().getNewMsgs().size()!=0){
                helper.setVisible(R.id.new_rela,true);
                ImageUtils.loadImage(item.getHeader().getNewMsgs().get(0).getUserinfo().getPic(),
                        helper.getImageView(R.id.newmsg_img));
                helper.setText(R.id.txt_newmsgname,"1条新消息");

                helper.setOnClickListener(R.id.new_msg_rela, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clearing the header's messages before rebinding hides the notice once
                        // the user opens the message page.
                        item.getHeader().setNewMsgs(null);
                        notifyDataSetChanged();
                        Routers.open(getActivity(), "tonghang://tonghangnewmsg/");
                    }
                });
            }else{
                helper.setVisible(R.id.new_rela,false);
            }
        } else {
            // Post row. sns is non-null here because post rows are built only from SNS objects in
            // observable.
            final SNS sns = item.getSns();

            final UserInfo userInfo = sns.getUserinfo();
            if (userInfo != null) {
                String name = sns.getUserinfo().getName();

                // The name link has no payload, since the two-argument Range leaves obj null. The
                // callback uses the captured userInfo instead.
                SpannableStringBuilder ssb = new SpannableStringBuilder(name);

                TextView tvName = helper.getTextView(R.id.view_item_frag_friends_right_tv_name);
                // LinkMovementMethod is what makes the URLSpans from setLinks react to taps.
                // Without it the spans only change colour.
                tvName.setMovementMethod(LinkMovementMethod.getInstance());
                setLinks(ssb, new Range(0, name.length()), tvName.getCurrentTextColor(), new ClickCallback() {
                    @Override
                    public void click(View view, Object obj) {
                        Routers.open(getActivity(), "tonghang://homepage/"+userInfo.getId());
                    }
                });
                tvName.setText(ssb);

                helper.setText(R.id.view_item_frag_index_left_tv_tag, "『" + userInfo.getRemark() + "』");
                // A null company is dropped, and so is its trailing space. The position is
                // appended as is.
                helper.setText(R.id.view_item_frag_index_left_tv_position, (userInfo.getCompany() == null ? "" : userInfo.getCompany() + " ") + userInfo.getPosition());
                ImageUtils.loadImage(userInfo.getPic() + "!cover.h", helper.getImageView(R.id.view_item_iv_header));
                helper.setOnClickListener(R.id.view_item_iv_header, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Routers.open(getActivity(), "tonghang://homepage/" + userInfo.getId());
                    }
                });
            }


            helper.setText(R.id.view_item_frag_friends_left_tv_position, sns.getContent());
            helper.setText(R.id.view_item_frag_index_left_tv_likes, String.valueOf(sns.getFavour()));
            helper.setText(R.id.view_item_frag_index_left_tv_shares, String.valueOf(sns.getShare()));
            helper.setText(R.id.view_item_frag_index_left_tv_comments, String.valueOf(sns.getComment()));
            helper.setText(R.id.view_item_frag_index_left_tv_time, StringUtils.friendly_time(new Date(sns.getDatetime())));

            // The liker line is built below. The name links carry user ids, and the line ends with
            // a two-character suffix drawn in black.
            List<UserInfo> userlikes = sns.getUserlikes();
            TextView tvUserLikes = helper.getTextView(R.id.view_item_frag_index_left_tv_like_users);
            tvUserLikes.setMovementMethod(LinkMovementMethod.getInstance());
            if (userlikes != null && userlikes.size() > 0) {
                int len = userlikes.size();
                StringBuilder userLikes = new StringBuilder();
                List<Range> ranges = new ArrayList<Range>(len);

                // Example: likers "A" and "Bc" produce "A、Bc喜欢". The ranges are [0,1) and [2,4).
                // lastIndex is taken after each separator or suffix, so the next name starts right
                // after it.
                int lastIndex = 0;
                for (int i = 0; i < userlikes.size(); i++) {
                    UserInfo likeUser = userlikes.get(i);
                    String name = likeUser.getName();
                    // A missing name is replaced by a placeholder, so the range length and the
                    // string stay in step.
                    if (name == null) {
                        name = "未知";
                    }
                    userLikes.append(name);
                    //记录每个用户的位置,为了生成多个超链接
                    Range range = new Range(lastIndex, name.length() + lastIndex, likeUser.getId());
                    ranges.add(range);
                    if (i < len - 1) {
                        userLikes.append("、");
                    } else {
                        userLikes.append("喜欢");
                    }
                    lastIndex = userLikes.length();
                }
                //更新为最新的多个超链接
                SpannableStringBuilder ssbLikes = new SpannableStringBuilder(userLikes.toString());
                setLinks(ssbLikes, ranges, Color.parseColor("#82858D"), new ClickCallback() {
                    @Override
                    public void click(View view, Object obj) {
                        // The payload is likeUser.getId(), put in the Range above, so the cast to
                        // String matches that getter.
                        String id = (String) obj;
                        Routers.open(getActivity(), "tonghang://homepage/"+id);
                    }
                });

                // Covers the last two characters, which always hold the suffix appended after the
                // final name.
                ssbLikes.setSpan(new ForegroundColorSpan(Color.BLACK), userLikes.length() - 2, userLikes.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                tvUserLikes.setVisibility(View.VISIBLE);
                tvUserLikes.setText(ssbLikes);
            } else {
                // GONE, not INVISIBLE. The margin and divider logic below tests this visibility to
                // decide spacing.
                tvUserLikes.setVisibility(View.GONE);
            }

            // Builds up to three comment lines. Names, and reply targets, are links into
            // commentRanges with a UserInfo payload. Each comment's text is a link into
            // contentRanges with the Comment as payload.
            StringBuilder userComments = new StringBuilder();
            List<Range> commentRanges = new ArrayList<>();
            List<Range> contentRanges = new ArrayList<>();
            List<Comment> comments = sns.getComments();
            final TextView tvCommnets = helper.getTextView(R.id.view_item_frag_index_left_tv_comment_list);
            if (comments != null && comments.size() > 0) {
                tvCommnets.setVisibility(View.VISIBLE);
                for (int i = 0; i < comments.size(); i++) {
                    // Only the first three comments are written out. The loop still walks the
                    // whole list, but skips the rest.
                    if (i < 3) {
                        Comment comment = comments.get(i);
                        String name = comment.getUserinfo().getName();
                        String content = comment.getContent();

                        int pidId = comment.getReplyId();

                        Comment pComment = null;
                        // A reply id of 0 means a top-level comment. Otherwise the parent is
                        // searched only among this post's loaded comments. If several match, the
                        // last one wins. If none matches, the line shows no reply target.
                        if(pidId!=0) {
                            for (Comment c : comments) {
                                if (c.getId() == pidId) {
                                    pComment = c;
                                }
                            }
                        }
                        String replyName = null;
                        if (pComment!=null){
                            replyName = pComment.getUserinfo().getName();
                        }


                        // Example: name "A" replying to "B" with text "hi" gives "A 回复 B :hi".
                        // Name range [0,1), reply range [5,6), content range [8,10).
                        commentRanges.add(new Range(userComments.length(), userComments.length() + name.length(), comment.getUserinfo()));
                        userComments.append(name);
                        Log.d("Messi", replyName==null?"":replyName);
                        Log.d("Messi", pidId+"");
                        if(!TextUtils.isEmpty(replyName)){
                            userComments.append(" 回复 ");
                            commentRanges.add(new Range(userComments.length(), userComments.length() + replyName.length(), pComment.getUserinfo()));
                            userComments.append(replyName);
                        }
                        userComments.append(" :");
                        contentRanges.add(new Range(userComments.length(), userComments.length() + content.length(), comment));
                        userComments.append(content);
                        // A newline follows every written line except the list's final comment.
                        // With more than three comments, the third line also gets a newline before
                        // the "see more" text.
                        if (i != comments.size() - 1) {
                            userComments.append("\n");
                        }
                    }
                }

                if (comments.size() > 3) {
                    // This text is six characters long. The range at the "see more" link below
                    // uses userComments.length() - 6 to cover exactly this text.
                    userComments.append("点击查看更多");
                } else {
                    userComments.append("");
                }

                tvCommnets.setMovementMethod(LinkMovementMethod.getInstance());
                SpannableStringBuilder ssbComment = new SpannableStringBuilder(userComments.toString());

                // Both setLinks passes work on the same builder, one for name links and one for
                // comment-text links. Their ranges never overlap, so each tap fires only one
                // callback.
                setLinks(ssbComment, commentRanges, Color.parseColor("#82858D"), new ClickCallback() {
                    @Override
                    public void click(View view, Object obj) {
                        UserInfo user = (UserInfo) obj;
                        Routers.open(getActivity(), "tonghang://homepage/"+user.getId());
                    }
                });

                setLinks(ssbComment, contentRanges, Color.BLACK, new ClickCallback() {
                    @Override
                    public void click(View view, Object obj) {
                        Comment comment = (Comment) obj;
                        // Tapping a comment's text opens a reply to that comment. The dialog is
                        // given the post id, the comment id and the author name, and the publish
                        // callback forwards them to actionsCreator().comment.
                        CommentDialog.showDialog(getActivity(), item.getSns().getId(), comment.getId(), comment.getUserinfo().getName(), new CommentDialog.PublishListener() {
                            @Override
                            public void publish(int id, int commentId, String content) {
                                actionsCreator().comment(String.valueOf(id), String.valueOf(commentId), content);
                            }
                        });
                    }
                });

                if (comments.size() > 3) {
                    // The Range payload is the post itself, so the callback can open its detail
                    // page.
                    setLinks(ssbComment, new Range(userComments.length() - 6, userComments.length(), sns), Color.BLACK, new ClickCallback() {
                        @Override
                        public void click(View view, Object obj) {
                            DynamicInfoActivity.showDynamicIfo(getActivity(), (SNS) obj);
                        }
                    });
                }
                tvCommnets.setText(ssbComment);

                // With comments shown, the liker line needs no bottom gap, so its margins are
                // zeroed.
                if(tvUserLikes.getVisibility()!=View.GONE){
                    RelativeLayout.LayoutParams flp = (RelativeLayout.LayoutParams) tvUserLikes.getLayoutParams();
                    flp.setMargins(0, 0, 0, 0);
                    tvUserLikes.setLayoutParams(flp);
                }
            } else {
                tvCommnets.setVisibility(View.GONE);

                // With no comments, the liker line gets a 7 dp bottom margin instead. That margin
                // must be set both ways, because recycled views keep whatever margins were set
                // last.
                if(tvUserLikes.getVisibility()!=View.GONE){
                    RelativeLayout.LayoutParams flp = (RelativeLayout.LayoutParams) tvUserLikes.getLayoutParams();
                    flp.setMargins(0, 0, 0, dip2px(getActivity(),7));
                    tvUserLikes.setLayoutParams(flp);
                }
            }


            // The divider gets a 12 dp top margin when either list is visible. When both are
            // hidden, it is INVISIBLE, so it still takes space, but with only 4 dp above it.
            if (tvUserLikes.getVisibility()!=View.GONE || tvCommnets.getVisibility()!=View.GONE){
                helper.setVisible(R.id.imageView6,true);
                ImageView divider = helper.getView(R.id.imageView6);
                RelativeLayout.LayoutParams flp = (RelativeLayout.LayoutParams) divider.getLayoutParams();
                flp.setMargins(0, dip2px(getActivity(),12), 0, 0);
                divider.setLayoutParams(flp);
            }else{
                ImageView divider = helper.getView(R.id.imageView6);
                divider.setVisibility(View.INVISIBLE);
                RelativeLayout.LayoutParams flp = (RelativeLayout.LayoutParams) divider.getLayoutParams();
                flp.setMargins(0, dip2px(getActivity(),4), 0, 0);
                divider.setLayoutParams(flp);
            }




            // One listener serves both the row's action button and the three popup entries. The
            // popup entries are wired to this same instance below and are told apart by view id.
            helper.setOnClickListener(R.id.view_item_frag_index_left_btn_action, new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (v.getId() == R.id.view_item_frag_index_left_btn_action) {
                        // Tooltips carry the post id. A second tap on the same post's button while
                        // its popup is up does nothing, and a tap on another post's button closes
                        // the old popup first.
                        if (tooltip != null && tooltip.isShown()) {
                            if (tooltip.getTooltipId() == item.getSns().getId()) {
                                return;
                            } else {
                                if (tooltip != null) {
                                    tooltip.hide();
                                    tooltip = null;
                                }
                            }
                        }

                        // The popup is anchored to the right of the button, closes on an outside
                        // touch, which it consumes, appears after 300 ms and uses the view_action
                        // layout.
                        tooltip = Tooltip.make(getActivity(), new Tooltip.Builder(item.getSns().getId())
                                .anchor(helper.getView(R.id.view_item_frag_index_left_btn_action), Tooltip.Gravity.RIGHT)
                                .closePolicy(Tooltip.ClosePolicy.TOUCH_OUTSIDE_CONSUME, 0)
                                .showDelay(300)
                                .withCustomView(R.layout.view_action)
                                .maxWidth(500)
                                .withOverlay(true)
                                .build());

                        tooltip.show();

                        View view = tooltip.view();


                        if (view != null) {
                             // lin_all is kept in a field because the entry clicks below run in
                             // later calls of this listener and need the popup container to change
                             // its background.
                             lin_all = (LinearLayout) view.findViewById(R.id.lin_all);
                            TextView tvLike = (TextView) view.findViewById(R.id.view_action_tv_like);
                            TextView tvComment = (TextView) view.findViewById(R.id.view_action_tv_comment);
                            TextView tvShare = (TextView) view.findViewById(R.id.view_action_tv_share);

                            // The like entry shows the opposite action: a liked post offers the
                            // cancel label and filled icon.
                            if (sns.isLike()) {
                                tvLike.setText("取消");
                                tvLike.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_liked, 0, 0, 0);
                            } else {
                                tvLike.setText("喜欢");
                                tvLike.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_like, 0, 0, 0);
                            }

                            // the popup actions are handled by this same listener
                            tvLike.setOnClickListener(this);
                            tvComment.setOnClickListener(this);
                            tvShare.setOnClickListener(this);
                        }
                    } else if (v.getId() == R.id.view_action_tv_like) {


                        lin_all.setBackgroundResource(R.drawable.ic_like_click);
                        TextView tvLike = (TextView) v;
                        // The like state and count change locally before the server is told, so
                        // the row updates without waiting for a reload.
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
                            // The current user is appended to the local likers, so the liker line
                            // shows them after the rebind.
                            likeUsers.add(MyApplication.instance().userInfo());
                        } else {
                            tvLike.setText("喜欢");
                            tvLike.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_like, 0, 0, 0);
                            sns.setFavour(sns.getFavour() - 1);
                            sns.setLike(false);
                            List<UserInfo> likeUsers = sns.getUserlikes();
                            if (likeUsers != null) {
                                // Removes the first liker whose id equals the current user id.
                                // Users are matched by id string, not by object.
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

                        // The same like call is made for both directions, after the local state
                        // has been flipped.
                        actionsCreator().like(String.valueOf(sns.getId()));
                        // The rebind and popup close wait 100 ms on the main thread, so the
                        // changed entry is seen briefly before the popup goes.
                        Observable
                                .timer(100, TimeUnit.MILLISECONDS)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Action1<Long>() {
                                    @Override
                                    public void call(Long aLong) {
                                        notifyDataSetChanged();
                                        if (tooltip != null) {
                                            tooltip.hide();
                                            tooltip = null;
                                        }
                                    }
                                });

                    } else if (v.getId() == R.id.view_action_tv_comment) {
                        lin_all.setBackgroundResource(R.drawable.ic_comm_click);
                        tooltip.hide();
                        tooltip = null;
                        // Comment id 0 opens a top-level comment. The publish callback turns 0
                        // into null, so no reply target is sent.
                        CommentDialog.showDialog(getActivity(), item.getSns().getId(), 0, "", new CommentDialog.PublishListener() {
                            @Override
                            public void publish(int id, int commentId, String content) {
                                actionsCreator().comment(String.valueOf(id), commentId == 0 ? null : String.valueOf(commentId), content);
                            }
                        });
                    } else if (v.getId() == R.id.view_action_tv_share) {
                        lin_all.setBackgroundResource(R.drawable.ic_share_click);
                        if (tooltip != null) {
                            tooltip.hide();
                            tooltip = null;
                        }

                        BottomSheet sheet = new BottomSheet.Builder(getActivity())
                                .title("分享我的同行圈到")
                                .sheet(R.menu.frag_main_mine_bottom_share_without_copylink)
                                .listener(new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Any entry other than copy-link shares. WEIXIN is the
                                        // default for ids not listed in the switch.
                                        if (which != R.id.share_to_copy_link) {
                                            SHARE_MEDIA shareTo = SHARE_MEDIA.WEIXIN;
                                            switch (which) {
                                                case R.id.share_to_wechat:
                                                    shareTo = SHARE_MEDIA.WEIXIN_CIRCLE;
                                                    break;
                                                case R.id.share_to_wechat_friend:
                                                    shareTo = SHARE_MEDIA.WEIXIN;
                                                    break;
                                                case R.id.share_to_sina_weibo:
                                                    shareTo = SHARE_MEDIA.SINA;
                                                    break;
                                                case R.id.share_to_qq_zone:
                                                    shareTo = SHARE_MEDIA.QZONE;
                                                    break;
                                                case R.id.share_to_qq_friend:
                                                    shareTo = SHARE_MEDIA.QQ;
                                                    break;
                                                default:
                                                    break;
                                            }


                                            String imageurl = null;

                                            // The first image of the post is shared. A post with
                                            // no images, or an empty first URL, uses the bundled
                                            // share logo instead.
                                            if(sns.getImgs()!=null&&sns.getImgs().size()>0){
                                                imageurl = sns.getImgs().get(0);
                                            }

                                            UMImage image = null;

                                            if(TextUtils.isEmpty(imageurl)){
                                                image = new UMImage(getActivity(), R.drawable.icon_share_logo);
                                            }else{
                                                image = new UMImage(getActivity(), imageurl);
                                            }

                                            // The title is the author name plus a fixed suffix.
                                            // The target URL ends with the post id.
                                            // MyUMShareListener updates the counts when the share
                                            // returns.
                                            new ShareAction(getActivity())
                                                    .setPlatform(shareTo)
                                                    .setCallback(new MyUMShareListener(sns))
                                                    .withTitle(sns.getUserinfo().getName()+"的同行动态")
                                                    .withText(sns.getContent())
                                                    .withTargetUrl("http://share.example/share/c/"+sns.getId())
                                                    .withMedia(image)
                                                    .share();
                                        }
                                    }
                                }).grid().build();
                        sheet.show();
                    }
                }
            });


            // The image grid is emptied first because the FlowLayout is recycled with the row.
            // Without that, images from a previous post would stay.
            FlowLayout flowLayout = helper.getView(R.id.view_item_frag_index_left_bottom_image_flowlayout);
            flowLayout.removeAllViews();
            // Sizes come from 80 and 2 design units scaled to pixels by
            // AutoUtils.getPercentWidth1px.
            int size = (int) (80 * AutoUtils.getPercentWidth1px());

            int margin = (int) (2 * AutoUtils.getPercentWidth1px());

            final List<String> imgs = sns.getImgs();
            if (imgs != null) {
                int l = imgs.size();
                for (int i = 0; i < l; i++) {
                    String img = imgs.get(i);
                    ImageView iv = new ImageView(getActivity());
                    iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    FlowLayout.LayoutParams params;
                    // A single image gets double width and free height, and is loaded to fit that
                    // width. Several images get square cells of size by size.
                    if (l == 1) {
                        params = new FlowLayout.LayoutParams(size * 2, FlowLayout.LayoutParams.WRAP_CONTENT);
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
                    // The index is copied to a final local so the click can open the preview at
                    // this image within the whole list.
                    final int finalI = i;
                    iv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ImagePreviewActivity.showImagePrivew(getActivity(), finalI, imgs);
                        }
                    });

                    if (l == 1) {
                        ImageUtils.loadImageFitWidth(getActivity(), img + "!cover.h", iv, size * 2);
                    } else {
                        ImageUtils.loadImage(img + "!cover.h", iv);
                    }
                }
            }
        }
    }

    /**
     * Applies the same colour and callback to every range in the list, one span each.
     */
    private void setLinks(SpannableStringBuilder ssb, List<Range> ranges, @ColorInt final int color, ClickCallback callback) {
        for (Range range : ranges) {
            setLinks(ssb, range, color, callback);
        }
    }

    /**
     * Turns one range of the builder into a tappable link drawn in the given colour with no
     * underline. onClick is overridden and never calls super, so a tap runs only the code below
     * and not the span's URL.
     */
    private void setLinks(final SpannableStringBuilder ssb, final Range range, @ColorInt final int color, final ClickCallback callback) {
        ssb.setSpan(new URLSpan("tonghang://homepage/7") {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(color);
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(final View widget) {
                // briefly highlight the clicked range before running the callback
                final BackgroundColorSpan span = new BackgroundColorSpan(Color.GRAY);
                // The grey background marks the tapped range for 200 ms. The text is set again so
                // the TextView shows the span, then the span is removed, the text reset once more,
                // and only then is the callback run.
                ssb.setSpan(span, range.start, range.end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                TextView tv = (TextView) widget;
                tv.setText(ssb);
                Observable
                        .timer(200, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Long>() {
                            @Override
                            public void call(Long aLong) {
                                ssb.removeSpan(span);
                                TextView tv = (TextView) widget;
                                tv.setText(ssb);
                                if (callback != null) {
                                    // The callback gets range.obj, which is null for ranges made
                                    // with the two-argument constructor.
                                    callback.click(tv, range.obj);
                                }
                            }
                        });
            }
        }, range.start, range.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Receives the tapped TextView and the payload stored in the Range for that link.
     */
    private interface ClickCallback {
        void click(View view, Object obj);
    }

    /**
     * A half-open character span [start, end) of a SpannableStringBuilder, plus an optional
     * payload handed to the click callback.
     */
    private static class Range {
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

    @Override
    protected void updateView(Store.StoreChangeEvent event) {
        if (event.code != 2) {
            super.updateView(event);

            if(event.code==3){
                if(!event.error){
                    List<NewTongHangMsg> nList = (List<MainIndexLeft.NewTongHangMsg>) event.obj;
                    List<NewTongHangMsg> mList = new ArrayList<NewTongHangMsg>();
                    for (NewTongHangMsg p: nList) {
                        // Only messages whose type string is "3" are kept. getType must not be
                        // null, because equals is called on it.
                        if(p.getType().equals("3")){
                            mList.add(p);
                        }
                    }
                    List<MainIndexLeft> list = store().list();
                    // The filtered messages are attached to the first header row found. Without a
                    // header row, for example before page 1 loads, they are still saved below but
                    // not shown.
                    for (MainIndexLeft index :list){
                        if(index.isHeader()){
                            index.getHeader().setNewMsgs(mList);
                            notifyDataSetChanged();
                            break;
                        }
                    }
                    for (NewTongHangMsg p: mList) {
                       // Each message is saved separately inside its own try block. A failed save
                       // is logged and the loop goes on with the next message.
                       try {
                            Log.d("Messi","NewTongHangMsg:"+p.toString());
                            NewTongHangBean bean = new NewTongHangBean();
                            bean.setUid(p.getUserinfo().getId());
                            bean.setCId(p.getId());
                            bean.setCircleId(p.getCircleId());
                            bean.setCompany(p.getUserinfo().getCompany());
                            bean.setContent(p.getContent());
                            bean.setName(p.getUserinfo().getName());
                            bean.setContentId(p.getContentId());
                            bean.setDatetime(p.getDatetime());
                            bean.setPidId(p.getPidId());
                            bean.setPosition(p.getUserinfo().getPosition());
                            bean.setRemark(p.getUserinfo().getRemark());
                            bean.setTitle(p.getTitle());
                            bean.setType(p.getType());
                            bean.setUrl(p.getUrl());
                            bean.setPic(p.getUserinfo().getPic());
                           // A message whose cId is already stored is skipped, so repeated polls
                           // do not save duplicates.
                           List<NewTongHangBean> tempList = MyApplication.instance().getDbUtils().findAll(Selector.from(NewTongHangBean.class).where("cId", "=", bean.getCId()));
                           if(tempList!=null&&tempList.size()!=0){
                               continue;
                           }
                            MyApplication.instance().getDbUtils().save(bean);
                        }catch (Exception ex){
                           Log.d("Messi","save NewTongHangMsg:"+ex.getMessage());
                       }
                    }
                }else{
                    Log.d("Messi","getNewCMsgError:"+event.message);
                }
                return;
            }

            if(event.code==1){
                if(!event.error){
                    List<Comment> comments = (List<Comment>) event.obj;
                    if(comments!=null&&comments.size()>0) {
                        // All comments in the list are assumed to belong to one post, named by the
                        // first comment's circle id.
                        int cycleId = comments.get(0).getCircleId();
                        List<MainIndexLeft> list = store().list();
                        for(MainIndexLeft l :list){
                            if(!l.isHeader()){
                                if(l.getSns().getId()==cycleId){
                                    List<Comment> cList = l.getSns().getComments();
                                    if(cList==null){
                                        cList=new ArrayList<Comment>();
                                        l.getSns().setComments(cList);
                                    }
                                    // The post's comment list is replaced in place, and its
                                    // comment count is set to the new list size. Only the first
                                    // matching post is updated.
                                    cList.clear();
                                    cList.addAll(comments);
                                    l.getSns().setComment(cList.size());
                                    notifyDataSetChanged();
                                    break;
                                }
                            }
                        }
                    }
                }else{
                    // Any error on code 1 is shown to the user with the event message attached.
                    showToast("评论失败:"+event.message);
                }
            }
        }
    }

    @Override
    protected boolean needLoadMore() {
        return true;
    }

    @Override
    protected int pageSize() {
        // Ten posts per request, sent as pageSize to browsesns.
        return 10;
    }

    @Subscribe
    public void addSns(BaseApplication.Message msg) {
        // Code 1024 on the bus triggers a full refresh, which reloads from page 1 and rebuilds the
        // header.
        if (msg.code == 1024) {
            onRefresh();
        }
    }

    @Subscribe
    public void updateShare(BaseApplication.Message msg) {
        if (msg.code == 1125) {
            // The message object is unboxed to an int post id. Every loaded row with that post id
            // gets one more share, and the list is rebound per match.
            int snsId = (int) msg.obj;
            List<MainIndexLeft> mainIndexLefts = store().list();
            for (MainIndexLeft left : mainIndexLefts) {
                if (left.getSns() != null && left.getSns().getId() == snsId) {
                    SNS sns = left.getSns();
                    sns.setShare(sns.getShare() + 1);
                    notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    protected void onItemClick(View view, int position) {
        super.onItemClick(view, position);
        // Position 0 is the header row, which has no post. Other positions index the store list
        // directly.
        if (position != 0)
            DynamicInfoActivity.showDynamicIfo(getActivity(), store().list().get(position).getSns());
    }

    /**
     * Sends the share to the server and bumps the local share count. Adds the current user to the
     * sharers only when their id is not there yet.
     */
    private void share(SNS sns) {
        actionsCreator().share(String.valueOf(sns.getId()));
        sns.setShare(sns.getShare() + 1);
        List<UserInfo> userShares = sns.getUsershares();
        if (userShares == null) {
            userShares = new ArrayList<>();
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

        notifyDataSetChanged();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to UMShareAPI so it can handle returns from the share platforms.
        UMShareAPI.get(getActivity()).onActivityResult(requestCode, resultCode, data);
    }

    private class MyUMShareListener implements UMShareListener {

        private SNS shareSns;

        public MyUMShareListener(SNS shareSns) {
            this.shareSns = shareSns;
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.d("Messi", "tong hang share onResult");
            share(shareSns);
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(getActivity(), platform + " 分享失败.", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            // A cancelled share is recorded the same way as a successful one. Only onError skips
            // share() and shows a toast instead.
            share(shareSns);
        }
    }

    /**
     * The handler is made when the fragment is built, so it posts to that thread's looper, and r
     * runs there.
     */
    private Handler handler = new Handler();
    private long duration = 1000 * 30;
    // polls for new messages every duration ms
    Runnable r = new Runnable() {
        @Override
        public void run() {
            // Each run asks for new messages, whose reply reaches updateView as code 3, and then
            // schedules the next run.
            actionsCreator().getNewMsg();
            handler.postDelayed(this, duration);
        }
    };


    /**
     * Set each time a popup is built, and read by the popup entry clicks that follow.
     */
    LinearLayout lin_all;
    /**
     * At most one popup is kept. It is set to null whenever it is hidden, and the action listener
     * checks it before making a new one.
     */
    private Tooltip.TooltipView tooltip = null;
}
