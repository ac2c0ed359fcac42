/*
 * Shows the user's friends as an alphabetically indexed list, with a fixed header row that links
 * to the add-friend and friend-request screens. The base class runs createRequest to fetch friends
 * and passes the result to bindView. bindView hands the result to FriendManager, refills the
 * shared mItems list and toggles the empty view. ContentAdapter reads mItems directly, so a
 * refresh only needs notifyDataSetChanged. The header carries a badge whose count bindRedCount
 * reads from RedCountManager on setup and on every resume. A static helper can stretch a ListView
 * to the full height of its content.
 */
package com.meltevel.tonghang.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import butterknife.Bind;

import com.github.mzule.activityrouter.router.Routers;
import com.dalvolor.base.BaseLoadDataFragment;
import com.dalvolor.flux.actions.BaseLoadDataActionCreator;
import com.dalvolor.flux.stores.BaseLoadDataStore;
import com.dalvolor.utils.ImageUtils;
import com.dalvolor.utils.ViewUtil;
import com.dalvolor.widget.badgeview.BadgeImageView;
import com.meltevel.tonghang.R;
import com.meltevel.tonghang.entity.Result;
import com.meltevel.tonghang.entity.UserInfo;
import com.meltevel.tonghang.manager.FriendManager;
import com.meltevel.tonghang.manager.RedCountManager;
import com.meltevel.tonghang.retrofit.RetrofitUtil;
import com.meltevel.tonghang.widget.indexableListview.IndexableListView;
import com.meltevel.tonghang.widget.indexableListview.StringMatcher;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

public class MainFriendsRightFragment extends BaseLoadDataFragment<List<UserInfo>,
        BaseLoadDataStore<List<UserInfo>>, BaseLoadDataActionCreator<List<UserInfo>>> {


    @Bind(R.id.indexable_listview)
    IndexableListView mListView;
    @Bind(R.id.view_empty_listview)
    View emptyView;

    /**
     * Static, so every instance of this fragment shares one list, and the adapter keeps a
     * reference to this same list object.
     */
    private static ArrayList<UserInfo> mItems = new ArrayList<>();
    private ContentAdapter adapter;
    /**
     * Set in initContentView and null until then, which bindRedCount checks for.
     */
    private BadgeImageView badgeImageView;


    /**
     * Shows the badge with the friend count when that count is above zero, and otherwise hides it
     * and sets it to 0; does nothing before the header exists.
     */
    private void bindRedCount() {
        if(badgeImageView != null){
            if(RedCountManager.instance().redMessage().getFriend() > 0) {
                badgeImageView.setBadgeCount(RedCountManager.instance().redMessage().getFriend());
                badgeImageView.setBadgeShown(true);
            }else {
                badgeImageView.setBadgeShown(false);
                badgeImageView.setBadgeCount(0);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the count each time the fragment returns, for example after the friend-request
        // screen was opened from onClick.
        bindRedCount();
    }

    @Override
    protected void initContentView(View contentView) {
        super.initContentView(contentView);
        adapter = new ContentAdapter(getActivity(), mItems,R.layout.view_item_fragment_friends_right_bottom);
        // The header is inflated without a parent, so the layout parameters on its XML root are
        // not applied.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_item_fragment_friends_right_top,null);
        View addfriend = view.findViewById(R.id.view_item_fragment_friends_right_goto_addfriend);
        View friendapply = view.findViewById(R.id.view_item_fragment_friends_right_goto_friend_apply);
        badgeImageView = (BadgeImageView) view.findViewById(R.id.view_item_imageview_friendapply);
        bindRedCount();
        addfriend.setOnClickListener(this);
        friendapply.setOnClickListener(this);
        AutoUtils.auto(view);
        // The header is added before setAdapter because older Android ListView versions reject
        // addHeaderView once an adapter is set; it takes list position 0.
        mListView.addHeaderView(view);
        mListView.setAdapter(adapter);
        mListView.setFastScrollEnabled(true);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header, so data positions are shifted by one: position 1 opens
                // the chat route built from the phone of mItems.get(0).
                if(position == 0) return;
                Routers.open(getActivity(),"tonghang://chat/"+mItems.get(position-1).getPhone());
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if(v.getId() == R.id.view_item_fragment_friends_right_goto_addfriend){
            Routers.open(getActivity(), "tonghang://addfriend");
        }else if(v.getId() == R.id.view_item_fragment_friends_right_goto_friend_apply){
            // Calls setFriend(0) before leaving, so the next onResume runs bindRedCount against
            // the updated friend count.
            RedCountManager.instance().setFriend(0);
            Routers.open(getActivity(),"tonghang://friend_apply");
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_main_friends_right;
    }

    @Override
    protected void bindView(List<UserInfo> userInfos) {
        // FriendManager receives the raw result, including a null or empty one, before the
        // adapter's list changes.
        FriendManager.instance().update(userInfos);
        // Clearing first means a null or empty result leaves no stale friends behind and shows
        // only the empty view.
        mItems.clear();
        if(userInfos == null || userInfos.size() == 0){
            emptyView.setVisibility(View.VISIBLE);
        }else {
            emptyView.setVisibility(View.GONE);
            mItems.addAll(userInfos);
        }
        // Needed because mItems is changed in place, and the adapter holds that same reference.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected Observable<List<UserInfo>> createRequest() {
        // applySchedulers supplies a transformer from Result<List<UserInfo>> to the plain
        // List<UserInfo> that the base class passes to bindView.
        Observable.Transformer<Result<List<UserInfo>>,List<UserInfo>> transformer = RetrofitUtil.applySchedulers();
        return RetrofitUtil.getService().friends().compose(transformer);
    }

    /**
     * Adapter over the friend list that also serves the section index for the IndexableListView
     * fast scroller; getSections gives one label per character of mSections, with '#' first and
     * then A to Z.
     */
    private static class ContentAdapter extends BaseAdapter implements SectionIndexer {
        String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        private Context context;
        private List<UserInfo> data;
        private int layputId;

        public ContentAdapter(Context context, List<UserInfo> data, int layoutId) {
            this.context = context;
            this.data = data;
            this.layputId = layoutId;
        }


        /**
         * Scans from the requested section downward and returns the first item whose name
         * StringMatcher.match pairs with that section's letter; section 0 ('#') tries the digits 0
         * to 9 instead. Example: asking for 'C' (section 3) when there are no C or B names but an
         * A name at index 4 gives 4. If nothing matches, it returns 0.
         */
        @Override
        public int getPositionForSection(int section) {
            // If there is no item for current section, previous section will be selected
            for (int i = section; i >= 0; i--) {
                for (int j = 0; j < getCount(); j++) {
                    if (i == 0) {
                        // For numeric section
                        for (int k = 0; k <= 9; k++) {
                            if (StringMatcher.match(getItem(j).getName(), String.valueOf(k)))
                                return j;
                        }
                    } else {
                        if (StringMatcher.match(getItem(j).getName(), String.valueOf(mSections.charAt(i))))
                            return j;
                    }
                }
            }
            return 0;
        }

        @Override
        public int getSectionForPosition(int position) {
            return 0;
        }

        @Override
        public Object[] getSections() {
            String[] sections = new String[mSections.length()];
            for (int i = 0; i < mSections.length(); i++)
                sections[i] = String.valueOf(mSections.charAt(i));
            return sections;
        }

        @Override
        public int getCount() {
            // A null list counts as empty.
            return data == null ? 0 : data.size();
        }

        @Override
        public UserInfo getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Child views are inflated and looked up only for a fresh row; a recycled row reuses
            // the ViewHolder stored in its tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();

                convertView = LayoutInflater.from(context).inflate(layputId, null);

                viewHolder.tvName = (TextView) convertView.findViewById(R.id.view_item_frag_friends_right_tv_name);
                viewHolder.ivHeader = (ImageView) convertView.findViewById(R.id.view_item_iv_header);
                viewHolder.tvTag = (TextView) convertView.findViewById(R.id.view_item_frag_index_left_tv_tag);
                viewHolder.tvInfo = (TextView) convertView.findViewById(R.id.view_item_frag_friends_left_tv_position);
                convertView.setTag(viewHolder);

                AutoUtils.auto(convertView);
            } else {
                viewHolder = (ViewHolder)convertView.getTag();
            }
            viewHolder.tvName.setText(data.get(position).getName());
            // The remark is shown wrapped in 『』 brackets.
            viewHolder.tvTag.setText("『"+data.get(position).getRemark()+"』");
            // With no company, only the position is shown; otherwise company and position are
            // joined by a space, so company "A" and position "B" give "A B".
            viewHolder.tvInfo.setText((data.get(position).getCompany() == null ? "" : data.get(position).getCompany() + " ") + data.get(position).getPosition());
            ImageUtils.loadImage(data.get(position).getPic() + "!cover.h", (viewHolder.ivHeader));
            return convertView;
        }

        private static class ViewHolder{
            TextView tvName;
            TextView tvTag;
            ImageView ivHeader;
            TextView tvInfo;
        }
    }

    /**
     * Sets the list's layout height to the sum of every row's measured height plus the dividers,
     * with a floor of 500dp; returns early when the list or its adapter is null.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        if (listView == null)
            return;
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null)
            return;

        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
            // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            // 计算子项View的宽高
            listItem.measure(0, 0);
            // 统计所有子项的总高度
            totalHeight += listItem.getMeasuredHeight();
        }
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        totalHeight += (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // Example: three rows of 100px with a 2px divider give 300 + 2*2 = 304px, which is below
        // the floor, so the height becomes the pixel value of 500dp.
        int minHeight = ViewUtil.dp2px(listView.getContext(),500f);
        if (totalHeight < minHeight)
            totalHeight = minHeight;
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // params.height最后得到整个ListView完整显示需要的高度
        params.height = totalHeight;
        listView.setLayoutParams(params);
    }
}
