/*
 * Lists incoming friend requests from the server and lets the user confirm each one. observable
 * fetches the whole list through the Retrofit service. convert fills each row with the applicant's
 * details and a confirm button that calls actionsCreator().confirmfriend with the request's pid.
 * updateView handles store events with code 1: it hides the wait dialog, then shows the failure
 * message or reloads the list.
 */
package com.meltevel.tonghang.fragment;

import android.support.annotation.ColorInt;
import android.view.View;
import android.widget.TextView;

import com.dalvolor.base.BaseRecyclerListFragment;
import com.dalvolor.base.baseadapter.BaseAdapterHelper;
import com.dalvolor.utils.ImageUtils;
import com.meltevel.tonghang.R;
import com.meltevel.tonghang.actions.FriendApplyActionCreator;
import com.meltevel.tonghang.entity.FriendApply;
import com.meltevel.tonghang.entity.Result;
import com.meltevel.tonghang.entity.UserInfo;
import com.meltevel.tonghang.retrofit.RetrofitUtil;
import com.meltevel.tonghang.stores.FriendApplyListStore;
import com.meltevel.tonghang.widget.EmptyView;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

import rx.Observable;

public class FriendApplyFragment extends BaseRecyclerListFragment<FriendApply, FriendApplyListStore, FriendApplyActionCreator> {

    /**
     * page and pageSize are ignored; every load requests the full list.
     */
    @Override
    protected Observable observable(int page, int pageSize) {
        // The transformer from RetrofitUtil turns the service's Result wrapper into the plain list
        // of requests.
        Observable.Transformer<Result<List<FriendApply>>, List<FriendApply>> transformer = RetrofitUtil.applySchedulers();
        return RetrofitUtil.getService().friendapply().compose(transformer);
    }

    @Override
    protected int getListItemLayoutId() {
        return R.layout.view_item_fragment_friend_apply;
    }

    @Override
    protected void convert(BaseAdapterHelper helper, final FriendApply friendApply) {
        View view = helper.getConvertView();
        AutoUtils.auto(view);
        UserInfo userInfo = friendApply.getUserinfo();
        ImageUtils.loadImage(userInfo.getPic() + "!cover.h", helper.getImageView(R.id.view_item_iv_header));
        helper.setText(R.id.view_item_frag_friends_right_tv_name, userInfo.getName());
        helper.setText(R.id.view_item_frag_index_left_tv_tag, "『" + userInfo.getRemark() + "』");
        // Example: company "Acme" and position "Engineer" show "Acme Engineer". A null company
        // shows just "Engineer".
        helper.setText(R.id.view_item_frag_friends_left_tv_position, (userInfo.getCompany() == null ? "" : userInfo.getCompany() + " ") + userInfo.getPosition());
        TextView tv = helper.getTextView(R.id.friend_apply_btn);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The wait dialog stays up until updateView receives the code 1 event for this
                // request.
                showWaitDialog("正在请求,请稍后...");
                actionsCreator().confirmfriend(String.valueOf(friendApply.getPid()));
            }
        });
    }

    @Override
    protected void updateView(com.dalvolor.flux.stores.Store.StoreChangeEvent event) {
        super.updateView(event);
        // 1: result of confirming a friend request
        if (event.code == 1) {
            hideWaitDialog();
            if (event.error) {
                showToast("确认失败:" + event.message);
            } else {
                // On success the list is reloaded from the server before the toast is shown.
                refreshData();
                showToast("你们已经是好友了.");
            }
        }
    }

    @Override
    protected View getEmptyView() {
        EmptyView emptyView = new EmptyView(getActivity());
        emptyView.setImageResource(R.drawable.icon_no_friend_apply);
        emptyView.setMessage("暂无好友申请,去添加新朋友吧");
        return emptyView;
    }

    @Override
    protected int dividerHeight() {
        return 1;
    }

    @Override
    @ColorInt
    protected int dividerColor() {
        // Opaque light grey, ARGB format.
        return 0xffe8e8e8;
    }
}
