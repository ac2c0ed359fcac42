package com.dalvolor.utils;

import android.content.Context;
import android.view.View;

import com.jauker.widget.BadgeView;

public class ViewUtil {

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Puts a new count badge on target (hidden while count is 0).
     */
    public static BadgeView showViewBadge(Context context, View target, int count) {
        return showViewBadge(context, new BadgeView(context), target, count);
    }

    /**
     * Sets the count of a badge, and puts it on target when it is not there yet (a list row drawn
     * anew).
     */
    public static BadgeView showViewBadge(Context context, BadgeView badgeView, View target, int count) {
        if (badgeView.getParent() != target.getParent())
            badgeView.setTargetView(target);
        badgeView.setBadgeCount(count);
        return badgeView;
    }
}
