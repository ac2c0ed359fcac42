/*
 * Shows the user's stored reply notifications as a paged, pull-to-refresh list read from the local
 * database through xUtils. initView builds the list and binds the adapter to the store's list, and
 * initData starts the first load. Each load wraps one database page in an Observable and hands it
 * to the action creator, and the result reaches updateView as a store change event. Scrolling near
 * the end asks for the store's current page, while a pull-down reloads page 1. Tapping a row
 * fetches that post's details, which return as a code 1 event and open the detail screen.
 */
package com.meltevel.tonghang.activity;

import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.mzule.activityrouter.annotation.Router;
import com.github.mzule.activityrouter.router.Routers;
import com.lidroid.xutils.db.sqlite.Selector;
import com.dalvolor.base.baseadapter.BaseAdapterHelper;
import com.dalvolor.base.baseadapter.BaseQuickAdapter;
import com.dalvolor.base.baseadapter.QuickAdapter;
import com.dalvolor.base.listener.EndlessRecyclerOnScrollListener;
import com.dalvolor.flux.stores.Store;
import com.dalvolor.utils.ImageUtils;
import com.dalvolor.utils.Log;
import com.dalvolor.utils.StringUtils;
import com.dalvolor.widget.EmptyRecyclerView;
import com.dalvolor.widget.RecycleViewDivider;
import com.meltevel.tonghang.MyApplication;
import com.meltevel.tonghang.R;
import com.meltevel.tonghang.actions.TongHangNewMsgActionCreator;
import com.meltevel.tonghang.entity.NewTongHangBean;
import com.meltevel.tonghang.entity.SNS;
import com.meltevel.tonghang.stores.TongHangNewMsgActionStore;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

@Router("tonghangnewmsg")
public class TongHangNewMsgActivity extends TempletWithTopMsgActivity<TongHangNewMsgActionStore<NewTongHangBean>, TongHangNewMsgActionCreator<NewTongHangBean>>
        implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Receives the view that was tapped and the object stored in the tapped Range.
     */
    private static interface ClickCallback {
        void click(View view, Object obj);
    }

    /**
     * Character span [start, end) inside a SpannableStringBuilder, with an optional payload that
     * is passed to the click callback; the two-argument constructor leaves obj null.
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
    protected boolean flux() {
        return true;
    }

    /**
     * Public and overridable; initView adds the row divider only when this is not a
     * GridLayoutManager, so switching to a grid also drops the dividers.
     */
    public RecyclerView.LayoutManager layoutManager() {
        return new LinearLayoutManager(this);
    }

    /**
     * Makes the range a clickable link drawn in the given color with no underline. On click it
     * lays a gray background over the same range and re-sets the text so the highlight shows.
     * After 200 ms, on the main thread, it removes the highlight, re-sets the text and calls the
     * callback with range.obj, so navigation happens after the flash. The TextView needs
     * LinkMovementMethod for clicks to reach the span, which convert sets.
     */
    private void setLinks(SpannableStringBuilder ssb, final Range range, final @ColorInt int color, final ClickCallback callback) {
        ssb.setSpan(new URLSpan("tonghang://homepage/7") {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(color);
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(final View widget) {
                // Briefly highlight the clicked link before invoking the callback
                final BackgroundColorSpan span = new BackgroundColorSpan(Color.GRAY);
                ssb.setSpan(span, range.start, range.end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                final TextView tv = (TextView) widget;
                tv.setText(ssb);
                Observable.timer(200, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Long>() {
                            @Override
                            public void call(Long aLong) {
                                ssb.removeSpan(span);
                                tv.setText(ssb);
                                // A null callback still gets the highlight flash but does nothing
                                // afterwards.
                                if (callback != null) {
                                    callback.click(tv, range.obj);
                                }
                            }
                        });

            }
        }, range.start, range.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Binds one message row: the whole sender name becomes a link to their homepage, drawn in the
     * TextView's current text color, then remark, company, avatar, content, time and attached
     * picture are filled in.
     */
    protected void convert(BaseAdapterHelper helper, final NewTongHangBean item) {
        String name = item.getName();
        SpannableStringBuilder ssb = new SpannableStringBuilder(name);
        TextView tvName = helper.getTextView(R.id.view_item_frag_friends_right_tv_name);
        tvName.setMovementMethod(LinkMovementMethod.getInstance());
        setLinks(ssb, new Range(0, name.length()), tvName.getCurrentTextColor(), new ClickCallback() {
            @Override
            public void click(View view, Object obj) {
                Routers.open(TongHangNewMsgActivity.this, "tonghang://homepage/"+item.getUid());
            }
        });
        tvName.setText(ssb);
        // A null or empty remark hides the tag view; otherwise the remark is shown wrapped in 『』,
        // e.g. remark X shows as 『X』.
        if(item.getRemark() == null || item.getRemark().isEmpty()) {
            helper.setVisible(R.id.view_item_frag_index_left_tv_tag, false);
        } else {
            helper.setVisible(R.id.view_item_frag_index_left_tv_tag, true);
            helper.setText(R.id.view_item_frag_index_left_tv_tag, "『" + item.getRemark() + "』");
        }
        // A non-null company is followed by one space and then the position, e.g. company A and
        // position B give "A B"; with no company only the position is shown.
        helper.setText(R.id.view_item_frag_index_left_tv_position, (item.getCompany()==null ? "" : item.getCompany() + " " ) + item.getPosition());
        ImageUtils.loadImage(item.getPic(), helper.getImageView(R.id.view_item_iv_header));
        helper.setOnClickListener(R.id.view_item_iv_header, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Routers.open(TongHangNewMsgActivity.this, "tonghang://homepage/"+item.getUid());
            }
        });
        helper.setText(R.id.view_item_frag_index_left_tv_content, "回复了你:  " + item.getContent());
        // Date(long) takes getDatetime as epoch milliseconds, and the value is shown as a relative
        // time.
        helper.setText(R.id.view_item_frag_index_left_tv_time, StringUtils.friendly_time(new Date(item.getDatetime())));
        ImageView img = helper.getImageView(R.id.view_item_iv_pic);
        // INVISIBLE rather than GONE keeps the picture's space, so rows with and without a picture
        // keep the same layout.
        if(TextUtils.isEmpty(item.getUrl())) {
            img.setVisibility(View.INVISIBLE);
        } else {
            img.setVisibility(View.VISIBLE);
            ImageUtils.loadImage(item.getUrl(), helper.getImageView(R.id.view_item_iv_pic));
        }
    }


    ProgressBar mProgressBar;
    /**
     * Pull-down always reloads page 1; it passes false where initData and onLoadMore pass true.
     */
    @Override
    public void onRefresh() {
        actionsCreator().loadData(observable(1, pageSize), false);
    }
    private QuickAdapter<NewTongHangBean> adapter;
    private FrameLayout emptyView;
    protected RecyclerView mListView;
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Rows per page, used both by the database query and by the endless scroll listener.
     */
    int pageSize = 10;


    /**
     * Reads one page of rows ordered by datetime with the descending flag set. Any database
     * exception is logged and an empty list is returned, so callers never see the error.
     */
    private List<NewTongHangBean> getMyMsgList(int limit , int offset){
        List<NewTongHangBean> tempList = new ArrayList<NewTongHangBean>();
        try {
            tempList = MyApplication.instance().getDbUtils().findAll(Selector.from(NewTongHangBean.class).orderBy("datetime",true).limit(limit).offset(offset));

        } catch (Exception ex) {
            Log.d("Messi", "getNewMsgListext:"+ex.getMessage());
        }
        return tempList;
    }

    /**
     * Pages are 1-based: the offset is (page-1)*pageSize, so page 3 with size 10 skips 20 rows and
     * returns rows 21 to 30. On subscribe it emits the whole page once and completes, but only
     * while the subscriber is still subscribed. The query runs on whichever thread subscribes.
     */
    public Observable observable(final int page, final int pageSize) {
        return Observable.create(new Observable.OnSubscribe<List<NewTongHangBean>>() {
            @Override
            public void call(Subscriber<? super List<NewTongHangBean>> subscriber) {
                try {
                    List<NewTongHangBean> msgList = getMyMsgList(pageSize, (page-1)*pageSize);
                    if(subscriber != null && !subscriber.isUnsubscribed()){
                        subscriber.onNext(msgList);
                        subscriber.onCompleted();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }



    private void startRefresh() {
        // Posted to the view's queue instead of being set directly, so the spinner is turned on
        // after pending layout work, including when called from initData.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
            }
        });
    }

    private void stopRefresh() {
        mSwipeRefreshLayout.post(new Runnable() {
            @Override public void run() {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    private void stopLoadMore() {
        mProgressBar.setVisibility(View.GONE);
    }

    protected View getEmptyView() {
        return inflateView(R.layout.view_empty);
    }

    @Override
    public void initView() {
        super.initView();
        titleBar.setTitle("我的消息");
        titleBar.setTitleColor(Color.WHITE);
        titleBar.setLeftText("同行圈");
        titleBar.setLeftTextColor(Color.WHITE);
        setView(R.layout.base_recycler_list);
        Log.d("Messi", "initView FT");
        emptyView = (FrameLayout) findViewById(R.id.listview_empty);
        mListView = (RecyclerView) findViewById(R.id.listview);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefreshlayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.swiperefresh_color1, R.color.swiperefresh_color2,
                R.color.swiperefresh_color3, R.color.swiperefresh_color4);
        RecyclerView.LayoutManager layoutManager = layoutManager();
        if (!(layoutManager instanceof GridLayoutManager)) {
            mListView.addItemDecoration(new RecycleViewDivider(this, LinearLayoutManager.HORIZONTAL, dividerHeight(),
                    dividerColor()));
        }

        // The empty placeholder is attached only if the layout supplies an EmptyRecyclerView; it
        // is centered inside the listview_empty frame.
        if (mListView instanceof EmptyRecyclerView) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            emptyView.addView(getEmptyView(), params);
            ((EmptyRecyclerView) mListView).setEmptyView(emptyView);
        }
        adapter = new QuickAdapter<NewTongHangBean>(this, R.layout.newtonghangitem, store().list()) {
            @Override protected void convert(BaseAdapterHelper helper, NewTongHangBean item) {
                TongHangNewMsgActivity.this.convert(helper, item);
            }
        };

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position indexes straight into store().list(), which is the adapter's own list
                // and has no header row. getSNS receives the content id as a string, and its
                // result returns as a code 1 event.
                NewTongHangBean bean = store().list().get(position);
                actionsCreator().getSNS(bean.getContentId()+"");
            }
        });


        mListView.setLayoutManager(layoutManager);

        mListView.addOnScrollListener(new EndlessRecyclerOnScrollListener(mSwipeRefreshLayout) {
            @Override protected int pageSize() {
                return pageSize;
            }

            @Override protected ProgressBar progressBar() {
                return mProgressBar;
            }

            @Override protected boolean haveHeader() {
                return false;
            }

            @Override
            public void onLoadMore() {
                mProgressBar.setVisibility(View.VISIBLE);
                // The page requested is whatever the store reports as current, so which rows come
                // next depends on how the store advances that page after each load.
                actionsCreator().loadData(observable(store().getCurrentPage(), pageSize()), true);
            }
        });
        mListView.setAdapter(adapter);
    }

    /** The list divider height */
    protected int dividerHeight() {
        return 1;
    }

    /** List divider color */
    @ColorInt
    protected int dividerColor() {
        return 0xffe8e8e8;
    }

    @Override
    public void initData() {
        super.initData();
        // The spinner is shown before page 1 is requested, and stopRefresh in updateView hides it
        // when the result event arrives.
        startRefresh();
        actionsCreator().loadData(observable(1, pageSize), true);
        actionsCreator().readCMessage();
    }

    @Override
    protected void updateView(Store.StoreChangeEvent event) {
        // Code 1 is the post-detail result from getSNS. Any other code is treated as a list load,
        // which stops both the refresh spinner and the load-more bar before showing the error or
        // refreshing the rows.
        if(event.code == 1) {
            if(event.error) {
                showToast("获取同行圈详情失败:"+event.message);
            } else {
                SNS sns = (SNS)event.obj;
                DynamicInfoActivity.showDynamicIfo(this, sns);
            }
        }else {
            stopRefresh();
            stopLoadMore();
            if (event.error) {
                showToast(event.message);
            } else {
                // The adapter shares store().list(), so notifying it is enough to show the loaded
                // rows.
                adapter.notifyDataSetChanged();
            }
        }
    }

    protected void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
    }
}
