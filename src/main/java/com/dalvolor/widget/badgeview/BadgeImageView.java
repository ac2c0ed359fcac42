/*
 * An ImageView that draws a badge over its image by handing size changes and drawing to an
 * IBadgeViewImpl. The IBadgeView setters forward to that helper and return it, so a chain of calls
 * goes on on the helper and not on the view.
 */
package com.dalvolor.widget.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

public class BadgeImageView extends ImageView implements IBadgeView {

    private final IBadgeViewImpl badge;

    public BadgeImageView(Context context) {
        this(context, null);
    }

    public BadgeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Created after super so the helper gets a fully built view to invalidate.
        badge = new IBadgeViewImpl(this, context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The helper needs the new width to keep the badge at the right edge.
        badge.onSizeChanged(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawn after super, so the badge sits on top of the image.
        badge.draw(canvas);
    }

    @Override
    public IBadgeViewImpl setBadgeCount(int count) {
        return badge.setCount(count);
    }

    @Override
    public IBadgeViewImpl setBadgeShown(boolean isShowBadge) {
        return badge.setShown(isShowBadge);
    }

    @Override
    public IBadgeViewImpl setBadgeColor(int color) {
        return badge.setColor(color);
    }

    @Override
    public IBadgeViewImpl setPaddingRight(int padingRight) {
        return badge.setPaddingRight(padingRight);
    }

    @Override
    public IBadgeViewImpl setPaddingTop(int padingTop) {
        return badge.setPaddingTop(padingTop);
    }
}
