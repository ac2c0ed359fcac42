package com.dalvolor.widget.badgeview;

/**
 * A view that can show a small red badge at its top right: a count, or a dot for a count of 0.
 */
public interface IBadgeView {

    IBadgeViewImpl setBadgeCount(int count);

    IBadgeViewImpl setBadgeShown(boolean isShowBadge);

    IBadgeViewImpl setBadgeColor(int color);

    IBadgeViewImpl setPaddingRight(int padingRight);

    IBadgeViewImpl setPaddingTop(int padingTop);
}
