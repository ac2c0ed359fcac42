/*
 * Shows users matching a search key, loading only when a search request arrives on the application
 * event bus. doSearch receives BaseApplication.Message events with code 400, stores the new key,
 * shows a wait dialog and refreshes. observable then sends that key to searchuser, and updateView
 * hides the dialog once the store reports a change. Each row shows the user's profile and, when
 * present, a summary of the user's service; a click opens the user's home page.
 */
package com.meltevel.tonghang.fragment;

import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.text.TextUtils;
import android.view.View;

import com.github.mzule.activityrouter.router.Routers;
import com.dalvolor.base.BaseApplication;
import com.dalvolor.base.BaseRecyclerListFragment;
import com.dalvolor.base.baseadapter.BaseAdapterHelper;
import com.dalvolor.flux.stores.Store;
import com.dalvolor.utils.ImageUtils;
import com.meltevel.tonghang.MyApplication;
import com.meltevel.tonghang.R;
import com.meltevel.tonghang.actions.SearchUserListActionCreator;
import com.meltevel.tonghang.entity.Result;
import com.meltevel.tonghang.entity.UserInfo;
import com.meltevel.tonghang.entity.UserService;
import com.meltevel.tonghang.retrofit.RetrofitUtil;
import com.meltevel.tonghang.stores.SearchUserListStore;
import com.squareup.otto.Subscribe;

import java.util.List;

import rx.Observable;

public class SearchUserListFragment extends BaseRecyclerListFragment<UserInfo,SearchUserListStore,SearchUserListActionCreator>{


    /**
     * Starts empty, so the first search with any non-empty key differs from it and starts a load.
     */
    private String key = "";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered from onCreate to onDestroy, so doSearch can run at any time while the
        // fragment exists.
        MyApplication.eventBus().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MyApplication.eventBus().unregister(this);
    }

    @Override
    protected Observable observable(int page, int pageSize) {
        Observable.Transformer<Result<List<UserInfo>>, List<UserInfo>> transformer = RetrofitUtil.applySchedulers();
        // Page and pageSize are not sent; each search returns one result set for the current key.
        return RetrofitUtil.getService().searchuser(key)
                .compose(transformer);
    }

    @Override
    protected int getListItemLayoutId() {
        return R.layout.view_item_fragment_main_disconver_left_bottom;
    }

    @Override
    protected void convert(BaseAdapterHelper helper, UserInfo item) {

        ImageUtils.loadImage(item.getPic()+"!cover.h",helper.getImageView(R.id.view_item_iv_header));
        helper.setText(R.id.view_item_frag_friends_right_tv_name,item.getName());
        helper.setText(R.id.view_item_frag_index_left_tv_tag, "『" +item.getRemark() + "』");
        // A null company leaves only the position; otherwise the text is the company, a space,
        // then the position.
        helper.setText(R.id.view_item_frag_index_left_tv_position,((item.getCompany() == null)?"":(item.getCompany()+" ")) + item.getPosition());
        helper.setText(R.id.view_item_frag_index_left_tv_time,item.getCity());

        UserService service = item.getService();
        // The service block is shown or hidden on every bind, since a recycled row may have shown
        // another user's service.
        if (service != null) {
            helper.setVisible(R.id.view_item_frag_index_left_include_userservice, true);
            helper.setText(R.id.user_serviec_tv_title, service.getTitle());
            helper.setText(R.id.user_serviec_tv_content, service.getDescription());
            List<String> imgs = service.getImgs();
            if (imgs != null && imgs.size() > 0) {
                ImageUtils.loadImage(imgs.get(0)+"!cover.h",helper.getImageView(R.id.user_serviec_iv_icon));
            }
        } else {
            helper.setVisible(R.id.view_item_frag_index_left_include_userservice, false);
        }
    }

    @Override
    protected void onItemClick(View view, int position) {
        super.onItemClick(view, position);
        Routers.open(getActivity(),"tonghang://homepage/" + store().getItem(position).getId());
    }

    @Override
    protected boolean autoLoadData() {
        return false;
    }

    @Override
    protected boolean needRefresh() {
        return false;
    }

    @Override
    @ColorInt
    protected int dividerColor() {
        return 0xFFE8E8E8;
    }

    @Override
    protected int dividerHeight() {
        return 1;
    }

    @Override
    protected void updateView(Store.StoreChangeEvent event) {
        super.updateView(event);
        // Hides the dialog that doSearch shows, after every store change, whether or not it holds
        // results.
        hideWaitDialog();
    }

    @Subscribe
    public void doSearch(BaseApplication.Message msg){
        // Only code 400 carries a search key in msg; other messages on the bus are ignored.
        if (msg.code == 400){
            String key = msg.msg;
            // An empty key, or a repeat of the current key, does nothing, so posting the same
            // search twice loads once.
            if (!TextUtils.isEmpty(key) && !(this.key.equals(key))){
                this.key = key;
                showWaitDialog("正在搜索...");
                refreshData();
            }
        }
    }
}
