/*
 * Shows an image view that paints a badge over its drawee content. Every constructor creates an
 * IBadgeViewImpl for this view. Size changes and drawing are forwarded to it, and the badge
 * setters pass straight through, returning that object so calls can be chained.
 */
package com.meltevel.tonghang.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvolor.widget.badgeview.IBadgeView;
import com.dalvolor.widget.badgeview.IBadgeViewImpl;

/**
 * 能显示未读消息数的头像
 */

public class RedDotSimpleDraweeView extends SimpleDraweeView implements IBadgeView {
    private IBadgeViewImpl mBadgeView;

    public RedDotSimpleDraweeView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
        mBadgeView = new IBadgeViewImpl(this, context, null);
    }

    public RedDotSimpleDraweeView(Context context) {
        // The cast selects the AttributeSet overload over the GenericDraweeHierarchy one, which a
        // bare null would make ambiguous.
        this(context, (AttributeSet) null);
    }

    public RedDotSimpleDraweeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RedDotSimpleDraweeView(Context context, AttributeSet attrs, int defStyleAttr) {
        // Passes 0 as the style resource, so the one-, two- and three-argument constructors all
        // end in the four-argument one.
        this(context, attrs, defStyleAttr, 0);
    }

    public RedDotSimpleDraweeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        mBadgeView = new IBadgeViewImpl(this, context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mBadgeView.onSizeChanged(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The badge is drawn after the image, so it appears on top of it.
        mBadgeView.draw(canvas);
    }

    @Override
    public IBadgeViewImpl setBadgeCount(int count) {
        return mBadgeView.setCount(count);
    }

    @Override
    public IBadgeViewImpl setBadgeShown(boolean isShowBadge) {
        return mBadgeView.setShown(isShowBadge);
    }

    @Override
    public IBadgeViewImpl setBadgeColor(int color) {
        return mBadgeView.setColor(color);
    }

    @Override
    public IBadgeViewImpl setPaddingRight(int padingRight) {
        return mBadgeView.setPaddingRight(padingRight);
    }

    @Override
    public IBadgeViewImpl setPaddingTop(int padingTop) {
        return mBadgeView.setPaddingTop(padingTop);
    }
}
