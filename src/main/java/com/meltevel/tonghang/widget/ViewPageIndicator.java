/*
 * Builds one BadgeTextView per title in a centred horizontal row. A tap on a title moves the pager
 * to that index. Because the indicator listens to the pager, onPageSelected then colours the
 * selected title main_yellow and the rest grey. setViewPage may be called again: it detaches from
 * the old pager and rebuilds the titles.
 */
package com.meltevel.tonghang.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.dalvolor.widget.badgeview.BadgeTextView;
import com.meltevel.tonghang.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Page titles side by side for a title bar: a tap on a title shows its page, and the title of
 * the page shown is highlighted. Each title can carry a badge.
 */
public class ViewPageIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {
    private static final int COLOR_NORMAL = 0xFFBBBBBB;

    private final List<BadgeTextView> titleViews = new ArrayList<>();
    private ViewPager viewPager;

    public ViewPageIndicator(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setViewPage(ViewPager pager, String[] titles) {
        if (viewPager != null) {
            // Detaching first stops an earlier pager from recolouring the new titles.
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        removeAllViews();
        titleViews.clear();
        // 10dp in pixels; the vertical padding below is half of that.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        for (int i = 0; i < titles.length; i++) {
            // A final copy of i for the click listener to capture.
            final int index = i;
            BadgeTextView tv = new BadgeTextView(getContext());
            tv.setText(titles[i]);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(pad, pad / 2, pad, pad / 2);
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the field when tapped, so a title drives whichever pager is current;
                    // with no pager a tap does nothing.
                    if (viewPager != null) {
                        viewPager.setCurrentItem(index);
                    }
                }
            });
            addView(tv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            titleViews.add(tv);
        }
        if (pager != null) {
            pager.addOnPageChangeListener(this);
        }
        // Colours the titles at once rather than waiting for a page change; with no pager the
        // first title is highlighted.
        onPageSelected(pager == null ? 0 : pager.getCurrentItem());
    }

    public BadgeTextView getLeftTitleView() {
        // Throws if no titles have been set; with a single title the left and right views are the
        // same.
        return titleViews.get(0);
    }

    public BadgeTextView getRightTitleView() {
        return titleViews.get(titleViews.size() - 1);
    }

    @Override
    public void onPageSelected(int position) {
        int selected = getResources().getColor(R.color.main_yellow);
        for (int i = 0; i < titleViews.size(); i++) {
            // A position past the last title leaves all titles grey.
            titleViews.get(i).setTextColor(i == position ? selected : COLOR_NORMAL);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
