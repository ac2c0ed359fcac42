/*
 * Shows friend applications under a header row through BaseRecyclerListFragment, which calls
 * observable to load the list and convert to bind each row. Loading ignores the paging arguments
 * and issues the applyfriend request with RetrofitUtil's schedulers applied. A null item binds the
 * header's search button to the search route. Other items show the applicant's avatar, name,
 * remark, company and position, plus a status line picked by the confirm code.
 */
package com.meltevel.tonghang.fragment;

import android.support.annotation.ColorInt;
import android.view.View;

import com.github.mzule.activityrouter.router.Routers;
import com.dalvolor.base.BaseRecyclerListFragment;
import com.dalvolor.base.baseadapter.BaseAdapterHelper;
import com.dalvolor.utils.ImageUtils;
import com.meltevel.tonghang.R;
import com.meltevel.tonghang.actions.AddFriendActionCreator;
import com.meltevel.tonghang.entity.FriendApply;
import com.meltevel.tonghang.entity.Result;
import com.meltevel.tonghang.entity.UserInfo;
import com.meltevel.tonghang.retrofit.RetrofitUtil;
import com.meltevel.tonghang.stores.AddFriendListStore;

import java.util.List;

import rx.Observable;

public class AddFriendFragment extends BaseRecyclerListFragment<FriendApply,AddFriendListStore,AddFriendActionCreator> {

    @Override
    protected Observable observable(int page, int pageSize) {
        Observable.Transformer<Result<List<FriendApply>>, List<FriendApply>> transformer = RetrofitUtil.applySchedulers();
        // page and pageSize are unused, so each page load issues the same applyfriend request.
        return RetrofitUtil.getService().applyfriend("lala").compose(transformer);
    }

    @Override
    protected boolean needHeader(){
        return true;
    }


    @Override
    protected int getHeaderLayoutId() {
        return R.layout.view_item_fragment_add_friend_header;
    }

    @Override
    protected int getListItemLayoutId() {
        return R.layout.view_item_fragment_add_friend;
    }

    @Override
    protected void convert(BaseAdapterHelper helper, FriendApply item) {
        // A null item stands for the header row, whose only binding is the click on its search
        // button.
        if(item == null){
            helper.setOnClickListener(R.id.fragment_add_friend_to_search, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Routers.open(getActivity(), "tonghang://search");
                }
            });
        }else{
            UserInfo userInfo = item.getUserinfo();
            ImageUtils.loadImage(userInfo.getPic() + "!cover.h", helper.getImageView(R.id.view_item_iv_header));//加载头像
            helper.setText(R.id.view_item_frag_friends_right_tv_name,userInfo.getName());//显示姓名
            helper.setText(R.id.view_item_frag_index_left_tv_tag,"『"+userInfo.getRemark()+"』");//显示备注
            // The company is followed by a space only when present, e.g. company A with position B
            // gives "A B", and a null company gives "B".
            helper.setText(R.id.view_item_frag_friends_left_tv_position,(userInfo.getCompany() == null ? "" : userInfo.getCompany()+" ")+userInfo.getPosition());//加载职位
            // confirm 0 means the request is still pending, 1 means already friends, and 2 means
            // refused; any other value sets no status text.
            if(item.getConfirm() == 0){
                helper.setText(R.id.view_item_add_friend_tv_status,"您已经发送一个好友申请,等待对方同意.");
            }else if(item.getConfirm() == 1){
                helper.setText(R.id.view_item_add_friend_tv_status,"你们已经是好友了.");
            }else if(item.getConfirm() == 2){
                helper.setText(R.id.view_item_add_friend_tv_status,"您的好友请求被拒绝.");
            }
        }
    }

    @Override
    protected int dividerHeight() {
        return 1;
    }

    @Override
    protected
    @ColorInt
    int dividerColor() {
        // ARGB int with alpha ff, so the divider is fully opaque light grey.
        return 0xffe8e8e8;
    }
}
