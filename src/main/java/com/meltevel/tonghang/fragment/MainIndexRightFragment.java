/*
 * Shows a paged list of articles with per-day date headers, read state and a hot marker, and opens
 * an article's detail screen on tap. The base list fragment calls observable for each page. The
 * store holds the loaded items, and convert reads them to compare each row's date with the
 * previous row's. Resuming clears the unread article count, and a click marks the article seen
 * locally before routing.
 */
package com.meltevel.tonghang.fragment;

import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.view.View;

import com.github.mzule.activityrouter.router.Routers;
import com.dalvolor.base.BaseRecyclerListFragment;
import com.dalvolor.base.baseadapter.BaseAdapterHelper;
import com.dalvolor.utils.DateUtil;
import com.dalvolor.utils.ImageUtils;
import com.dalvolor.utils.StringUtils;
import com.meltevel.tonghang.R;
import com.meltevel.tonghang.actions.MainIndexRightActionCreator;
import com.meltevel.tonghang.entity.Article;
import com.meltevel.tonghang.entity.Result;
import com.meltevel.tonghang.manager.RedCountManager;
import com.meltevel.tonghang.retrofit.RetrofitUtil;
import com.meltevel.tonghang.stores.MainIndexRightStore;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.Date;
import java.util.List;

import rx.Observable;

public class MainIndexRightFragment extends BaseRecyclerListFragment<Article, MainIndexRightStore, MainIndexRightActionCreator> {

    @Override
    protected Observable observable(int pageNum,int pageSize) {
        Observable.Transformer<Result<List<Article>>,List<Article>> transformer = RetrofitUtil.applySchedulers();
        return RetrofitUtil.getService().browsearticle(null,pageSize, (pageNum-1)*pageSize).compose(transformer);
    }

    @Override
    protected int getListItemLayoutId() {
        return R.layout.view_item_fragment_index_right;
    }


    @Override
    protected int dividerHeight() {
        return 1;
    }

    @Override
    @ColorInt
    protected int dividerColor() {
        return 0xffe8e8e8;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so each return to this page sets the unread article count to 0
        // again.
        RedCountManager.instance().setArticleunread(0);
    }

    @Override
    protected void convert(BaseAdapterHelper helper, Article item) {
        AutoUtils.auto(helper.getConvertView());
        int position = helper.getLayoutPosition();
        boolean isTaday = DateUtil.isToday(new Date(item.getDatetime()));
        // Days are compared by FMT_DATE2 text, so articles at different times on one day share a
        // header, and a header for today reads 今天.
        String dateTime = DateUtil.FMT_DATE2.format(new Date(item.getDatetime()));
        // Show the date header only on the first item of each day
        if(position != 0 && DateUtil.FMT_DATE2.format(new Date(store().getItem(position-1).getDatetime())).equals(dateTime)){
            helper.setVisible(R.id.view_item_frag_index_tv_date,false);
        }else {
            helper.setVisible(R.id.view_item_frag_index_tv_date,true);
            if(isTaday){
                dateTime = "今天";
            }
            helper.setText(R.id.view_item_frag_index_tv_date,dateTime);
        }
        // A null seen means unread and gets a dark title; any Seen object, including one set by
        // onItemClick, greys the title.
        if(item.getSeen() == null){
            helper.setTextColor(R.id.view_item_frag_index_tv_title, Color.parseColor("#1f282f"));
        }else {
            helper.setTextColor(R.id.view_item_frag_index_tv_title,Color.parseColor("#b2b3b7"));
        }
        helper.setText(R.id.view_item_frag_index_tv_title,item.getTitle());
        StringBuilder stringBuilder = new StringBuilder();
        // Info line: page views, comments and relative time, separated by tabs.
        stringBuilder.append(item.getPageView()).append("浏览").append("\t")
                .append(item.getComment()).append("评论").append("\t").append(StringUtils.friendly_time(new Date(item.getDatetime())));
        helper.setText(R.id.view_item_frag_index_tv_info,stringBuilder.toString());
        ImageUtils.loadImage(item.getPic()+"!cover.h",helper.getImageView(R.id.view_item_frag_index_iv_header));
        // The hot marker appears for any nonzero hot value.
        if(item.getHot() == 0){
            helper.setVisible(R.id.view_item_frag_index_tv_hot,false);
        }else {
            helper.setVisible(R.id.view_item_frag_index_tv_hot,true);
        }
    }

    @Override
    protected void onItemClick(View view, int position) {
        super.onItemClick(view, position);
        // Giving the article an empty Seen and refreshing greys its title through convert before
        // the detail screen opens; only the local item changes here.
        Article article = store().list().get(position);
        if(article.getSeen() == null){
            article.setSeen(new Article.Seen());
        }
        notifyDataSetChanged();
        Routers.open(getActivity(), "tonghang://article_detail/"+article.getId());
    }

}
