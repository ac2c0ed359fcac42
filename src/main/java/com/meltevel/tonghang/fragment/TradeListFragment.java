/*
 * Paged list of the users in one trade. instance stores the trade id in the fragment arguments and
 * onCreate reads it back. For each page the base list fragment calls observable with a page number
 * and size, and the fetched Recommend is flattened into one UserInfo list. convert binds a row in
 * the discover row layout with its top label hidden, and onItemClick opens the tapped user's
 * homepage by id. needLoadMore returning true lets the base fragment ask for further pages.
 */
package com.meltevel.tonghang.fragment;

import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.view.View;

import com.github.mzule.activityrouter.router.Routers;
import com.dalvolor.base.BaseRecyclerListFragment;
import com.dalvolor.base.baseadapter.BaseAdapterHelper;
import com.dalvolor.utils.ImageUtils;
import com.meltevel.tonghang.MyApplication;
import com.meltevel.tonghang.R;
import com.meltevel.tonghang.actions.TradeListActionCreator;
import com.meltevel.tonghang.entity.Recommend;
import com.meltevel.tonghang.entity.Result;
import com.meltevel.tonghang.entity.UserInfo;
import com.meltevel.tonghang.entity.UserService;
import com.meltevel.tonghang.retrofit.RetrofitUtil;
import com.meltevel.tonghang.stores.TradeListStore;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

/**
 * Users of one trade, paged like the discover list; the trade comes from the arguments.
 */
public class TradeListFragment extends BaseRecyclerListFragment<UserInfo, TradeListStore, TradeListActionCreator> {

    private int tradeId;

    /**
     * Passes the id through arguments rather than a field, because Android restores fragment
     * arguments when it recreates the fragment.
     */
    public static TradeListFragment instance(int tradeId) {
        TradeListFragment fragment = new TradeListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("tradeId", tradeId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is set only when the fragment was made through instance.
        tradeId = getArguments().getInt("tradeId");
    }

    /**
     * One Recommend per page becomes one list: new users first, then active users.
     */
    @Override
    protected Observable observable(int page, int pageSize) {
        // As its type shows, the transformer turns the Result<Recommend> stream into a Recommend
        // stream for the map below.
        Observable.Transformer<Result<Recommend>, Recommend> transformer = RetrofitUtil.applySchedulers();
        // The trade id is sent as a string, and the page size comes before the page number in the
        // call.
        return RetrofitUtil.getService().recommend(String.valueOf(tradeId), pageSize, page)
                .compose(transformer)
                .map(new Func1<Recommend, List<UserInfo>>() {
                    @Override
                    public List<UserInfo> call(Recommend recommend) {
                        // Three new users and five active users give one page of eight rows, with
                        // the new users first; a null list adds nothing, so a reply with both
                        // lists null gives an empty page.
                        List<UserInfo> users = new ArrayList<>();
                        if (recommend.getNewUserList() != null) {
                            users.addAll(recommend.getNewUserList());
                        }
                        if (recommend.getActiveUserList() != null) {
                            users.addAll(recommend.getActiveUserList());
                        }
                        return users;
                    }
                });
    }

    @Override
    protected boolean needLoadMore() {
        return true;
    }

    @Override
    protected int getListItemLayoutId() {
        return R.layout.view_item_fragment_main_disconver_left_bottom;
    }

    @Override
    protected void convert(BaseAdapterHelper helper, UserInfo item) {
        // The top label of the shared discover row is hidden on every row.
        helper.setVisible(R.id.view_item_frag_main_disconver_left_bottom_tv_top, false);
        ImageUtils.loadImage(item.getPic() + "!cover.h", helper.getImageView(R.id.view_item_iv_header));
        helper.setText(R.id.view_item_frag_friends_right_tv_name, item.getName());
        helper.setText(R.id.view_item_frag_index_left_tv_tag, "『" + item.getRemark() + "』");
        helper.setText(R.id.view_item_frag_index_left_tv_position, (item.getCompany() == null ? "" : item.getCompany() + " ") + item.getPosition());
        // The view with the time id shows the city name, looked up from cityId.
        helper.setText(R.id.view_item_frag_index_left_tv_time, MyApplication.instance().getCityNameById(item.getCityId()));

        UserService service = item.getService();
        // Shown or hidden on every bind, since rows are recycled.
        if (service != null) {
            helper.setVisible(R.id.view_item_frag_index_left_include_userservice, true);
            helper.setText(R.id.user_serviec_tv_title, service.getTitle());
            helper.setText(R.id.user_serviec_tv_content, service.getDescription());
            List<String> imgs = service.getImgs();
            // Only the first image is loaded as the icon.
            if (imgs != null && imgs.size() > 0) {
                ImageUtils.loadImage(imgs.get(0) + "!cover.h", helper.getImageView(R.id.user_serviec_iv_icon));
            }
        } else {
            helper.setVisible(R.id.view_item_frag_index_left_include_userservice, false);
        }
    }

    @Override
    protected void onItemClick(View view, int position) {
        super.onItemClick(view, position);
        Routers.open(getActivity(), "tonghang://homepage/" + store().getItem(position).getId());
    }

    @Override
    protected int dividerHeight() {
        return 1;
    }

    @Override
    @ColorInt
    protected int dividerColor() {
        // ARGB with full alpha: an opaque light grey.
        return 0xFFE8E8E8;
    }
}
