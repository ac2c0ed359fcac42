/*
 * Lists the tracks of one user, whose id is passed through instance() and read back in onCreate.
 * observable requests one page of tracks for that id with a limit and an offset. convert shows the
 * UserInfo attached to each track with a time from StringUtils.friendly_time, and a click opens
 * that user's home page.
 */
package com.meltevel.tonghang.fragment;

import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.view.View;

import com.github.mzule.activityrouter.router.Routers;
import com.dalvolor.base.BaseRecyclerListFragment;
import com.dalvolor.base.baseadapter.BaseAdapterHelper;
import com.dalvolor.utils.ImageUtils;
import com.dalvolor.utils.StringUtils;
import com.meltevel.tonghang.R;
import com.meltevel.tonghang.actions.TrackListActionCreator;
import com.meltevel.tonghang.entity.Result;
import com.meltevel.tonghang.entity.Track;
import com.meltevel.tonghang.entity.UserInfo;
import com.meltevel.tonghang.retrofit.RetrofitUtil;
import com.meltevel.tonghang.stores.TrackListStore;

import java.util.Date;
import java.util.List;

import rx.Observable;

public class TracksListFragment extends BaseRecyclerListFragment<Track,TrackListStore,TrackListActionCreator>{

    private String userId;

    /**
     * The id travels in the arguments Bundle, so onCreate can read it again when the fragment is
     * recreated.
     */
    public static TracksListFragment instance(String userId){
        TracksListFragment fragment = new TracksListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("userId",userId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fragment has no id to load tracks for, so it fails at once.
        if (getArguments() == null) {
            throw new IllegalArgumentException("userId == null.");
        }
        userId = getArguments().getString("userId");
    }

    @Override
    protected Observable observable(int page, int pageSize) {
        Observable.Transformer<Result<List<Track>>, List<Track>> transformer = RetrofitUtil.applySchedulers();
        // The offset is (page - 1) * pageSize: page 1 starts at 0, and page 3 with pageSize 20
        // starts at 40.
        return RetrofitUtil.getService().gettrack(userId, pageSize, (page - 1) * pageSize)
                .compose(transformer);
    }

    @Override
    protected void onItemClick(View view, int position) {
        super.onItemClick(view, position);
        // The route uses the id of the user on the track, not the userId this list was opened for.
        Routers.open(getContext(),"tonghang://homepage/"+store().list().get(position).getUserinfo().getId());
    }

    @Override
    protected int getListItemLayoutId() {
        return R.layout.view_item_fragment_friends_left;
    }

    @Override
    protected void convert(BaseAdapterHelper helper, Track track) {
        UserInfo userInfo = track.getUserinfo();
        // A null company leaves only the position; otherwise the text is the company, a space,
        // then the position.
        helper.setText(R.id.view_item_frag_friends_left_tv_position,((userInfo.getCompany() == null)?"":(userInfo.getCompany()+" ")) + userInfo.getPosition());
        helper.setText(R.id.view_item_frag_index_left_tv_tag, "『" +userInfo.getRemark() + "』");
        helper.setText(R.id.view_item_frag_friends_right_tv_name,userInfo.getName());
        // createTime goes into new Date(long), so it is taken as milliseconds before
        // StringUtils.friendly_time formats it.
        helper.setText(R.id.view_item_frag_index_left_tv_time, StringUtils.friendly_time(new Date(track.getCreateTime())));
        ImageUtils.loadImage(userInfo.getPic()+"!cover.h",helper.getImageView((R.id.view_item_iv_header)));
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

}
