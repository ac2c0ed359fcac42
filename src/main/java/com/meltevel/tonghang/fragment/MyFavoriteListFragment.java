/*
 * Shows the user's favorites, a mix of user services and articles, in one recycler list.
 * observable fetches all favorites in one request. MyMultiItemTypeSupport picks a row layout from
 * each Favorite's type, and convert fills that layout from the nested UserService or Article.
 * onItemClick opens the matching detail page through Routers. Type 3 means a user service and type
 * 2 an article in all three places, so a new kind of favorite needs changes in each.
 */
package com.meltevel.tonghang.fragment;

import android.support.annotation.ColorInt;
import android.view.View;

import com.github.mzule.activityrouter.router.Routers;
import com.dalvolor.base.BaseRecyclerListFragment;
import com.dalvolor.base.baseadapter.BaseAdapterHelper;
import com.dalvolor.base.baseadapter.MultiItemTypeSupport;
import com.dalvolor.flux.stores.BaseRecyclerListStore;
import com.dalvolor.utils.ImageUtils;
import com.dalvolor.utils.StringUtils;
import com.meltevel.tonghang.R;
import com.meltevel.tonghang.actions.MyFavoriteListActionCreator;
import com.meltevel.tonghang.entity.Article;
import com.meltevel.tonghang.entity.Favorite;
import com.meltevel.tonghang.entity.Result;
import com.meltevel.tonghang.entity.UserService;
import com.meltevel.tonghang.retrofit.RetrofitUtil;

import java.util.Date;
import java.util.List;

import rx.Observable;

public class MyFavoriteListFragment extends BaseRecyclerListFragment<Favorite,BaseRecyclerListStore<Favorite>,MyFavoriteListActionCreator>{

    @Override
    protected Observable observable(int page, int pageSize) {
        Observable.Transformer<Result<List<Favorite>>, List<Favorite>> transformer = RetrofitUtil.applySchedulers();
        // The favorites request takes no paging arguments.
        return RetrofitUtil.getService().favorites().compose(transformer);
    }

    @Override
    protected int getListItemLayoutId() {
        // Returns 0; per-type layouts come from multiItemTypeSupport() below.
        return 0;
    }

    @Override
    protected void convert(BaseAdapterHelper helper, Favorite favorite) {
        if (favorite.getType() == MyMultiItemTypeSupport.USER_SERVICE) {
            UserService userService = favorite.getService();
            // A service row shows the owner's picture, name and remark from its UserInfo, plus the
            // service's own title, description and first image.
            ImageUtils.loadImage(userService.getUserinfo().getPic() + "!cover.h", helper.getImageView(R.id.view_item_iv_header));
            helper.setText(R.id.view_item_frag_friends_right_tv_name, userService.getUserinfo().getName());
            helper.setText(R.id.view_item_frag_index_left_tv_tag, "『" + userService.getUserinfo().getRemark() + "』");

            // Only the first image is shown, and only when the list is non-null and not empty.
            if (userService.getImgs() != null && userService.getImgs().size() > 0) {
                ImageUtils.loadImage(userService.getImgs().get(0)+ "!cover.h", helper.getImageView(R.id.user_serviec_iv_icon));
            }
            helper.setText(R.id.user_serviec_tv_title, userService.getTitle());
            helper.setText(R.id.user_serviec_tv_content, userService.getDescription());
        } else if (favorite.getType() == MyMultiItemTypeSupport.ARTICEL) {
            Article item = favorite.getArticle();
            helper.setText(R.id.view_item_frag_index_tv_title, item.getTitle());
            StringBuilder sb = new StringBuilder();
            // The info line is page views, comments and a friendly time, separated by tabs: 120
            // views and 5 comments give "120浏览\t5评论\t" followed by the time text.
            sb.append(item.getPageView()).
                    append("浏览").
                    append("\t").
                    append(item.getComment()).
                    append("评论").
                    append("\t").
                    append(StringUtils.friendly_time(new Date(item.getDatetime())));

            helper.setText(R.id.view_item_frag_index_tv_info, sb.toString());

            ImageUtils.loadImage(item.getPic()+ "!cover.h", helper.getImageView(R.id.view_item_frag_index_iv_header));
            // For every article row, this layout's hot label is shown and its date label hidden.
            helper.setVisible(R.id.view_item_frag_index_tv_hot,true);
            helper.setVisible(R.id.view_item_frag_index_tv_date,false);
        }
    }

    @Override
    protected void onItemClick(View view, int position) {
        super.onItemClick(view, position);
        Favorite favorite = store().list().get(position);
        if (favorite.getType() == MyMultiItemTypeSupport.ARTICEL) {
            // Service routes add the owner's name as a last path segment after the service id.
            // Favorites of other types open nothing.
            Routers.open(getActivity(), "tonghang://article_detail/" + favorite.getArticle().getId());
        } else if (favorite.getType() == MyMultiItemTypeSupport.USER_SERVICE) {
            Routers.open(getActivity(), "tonghang://userservice_detail/"+ favorite.getService().getId()  + "/" + favorite.getService().getUserinfo().getName());
        }
    }

    @Override
    protected MultiItemTypeSupport<Favorite> multiItemTypeSupport() {
        return new MyMultiItemTypeSupport();
    }

    @Override
    protected int dividerHeight() {
        return 1;
    }

    @Override
    @ColorInt
    protected int dividerColor() {
        return 0xFFE8E8E8;
    }



    /**
     * Maps a Favorite to a view type, and that type to a layout: 3 gets the user-service row, and
     * every other type is treated as 2 and gets the article row.
     */
    public class MyMultiItemTypeSupport implements MultiItemTypeSupport<Favorite> {

        static final int USER_SERVICE = 3;
        static final int ARTICEL = 2;

        @Override
        public int getLayoutId(int itemType) {
            if (itemType == USER_SERVICE)
                return R.layout.view_item_fragment_favorite_user_service;
            return R.layout.view_item_fragment_index_right;
        }

        @Override
        public int getItemViewType(int position, Favorite favorite) {
            // Any type other than 3 falls into the article view type, while convert and
            // onItemClick act only on 3 and 2.
            if (favorite.getType() == USER_SERVICE) {
                return USER_SERVICE;
            }
            return ARTICEL;
        }
    }
}
