/*
 * Hosts three message tabs in a view pager and keeps a count on each tab title in step with
 * RedCountManager. setupViewPager adds the comment list and two MessageSystemListFragment
 * instances, for types 4 and 1. bindRedMsg writes each tab's count and badge. It runs when the
 * view is created and whenever RedCountManager calls onChange on this listener, registered from
 * onCreate to onDestroy.
 */
package com.meltevel.tonghang.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;

import com.dalvolor.base.BaseViewPagerFragment;
import com.dalvolor.widget.badgeview.BadgeTextView;
import com.meltevel.tonghang.entity.RedMessage;
import com.meltevel.tonghang.manager.RedCountManager;

public class MyMessageFragment extends BaseViewPagerFragment implements RedCountManager.RedCountChangeListener {

    /**
     * One badge view per tab, indexed in the order the tabs are added in setupViewPager.
     */
    BadgeTextView[] textViews = new BadgeTextView[3];

    Fragment commentFragment;
    Fragment reviewFragment;
    Fragment systemFragment;

    @Override
    protected void setupViewPager(ViewPagerAdapter adapter) {
        // The child fragments are created once and kept in fields, so later setupViewPager calls
        // add the same instances again.
        if (commentFragment == null) {
            commentFragment = new MessageCommentListFragment();
            reviewFragment = MessageSystemListFragment.instance(4);
            systemFragment = MessageSystemListFragment.instance(1);
        }
        adapter.addFragment(commentFragment, "评论通知");
        adapter.addFragment(reviewFragment, "审核通知");
        adapter.addFragment(systemFragment, "系统通知");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // bindRedMsg reads tabLayout's tabs, so it runs after super.onViewCreated. A new view has
        // new tabs, which get new badge views.
        textViews = new BadgeTextView[3];
        bindRedMsg();
    }

    private void bindRedMsg(){
        RedMessage msg = RedCountManager.instance().redMessage();
        for (int i = 0 ; i < 3 ; i ++) {
            int count = 0;
            if (i == 0) {
                // Tab 0 sums the article, service and circle counters, the three that clicks in
                // MessageCommentListFragment lower.
                count = msg.getArticle() + msg.getService() + msg.getCircle();
            } else if ( i == 1) {
                count = msg.getCheck();
            } else if ( i == 2) {
                count = msg.getSystem();
            }

            BadgeTextView textView = textViews[i];
            // One BadgeTextView is created per tab of the view and cached. Later calls only update
            // its text and badge.
            if (textView == null) {
                textView = new BadgeTextView(getActivity(),null);
                textView.setGravity(Gravity.CENTER);
                tabLayout.getTabAt(i).setCustomView(textView);
                textViews[i] = textView;
            }
            // Title and count are joined: a tab titled T with count 3 shows "T(3)".
            textView.setText(tabLayout.getTabAt(i).getText() + "(" + count +")");
            // The badge is only shown or hidden; its count is 0 in both branches, and the number
            // lives in the text.
            if (count > 0){
                textView.setBadgeCount(0);
                textView.setBadgeShown(true);
            } else {
                textView.setBadgeCount(0);
                textView.setBadgeShown(false);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with removeListener in onDestroy, so the manager drops this fragment when it is
        // destroyed.
        RedCountManager.instance().addListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RedCountManager.instance().removeListener(this);
    }

    @Override
    public void onChange(RedMessage redMessage) {
        bindRedMsg();
    }
}
