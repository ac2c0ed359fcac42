/*
 * Widens the area that accepts taps for this ImageView beyond its drawn bounds. The extra margins
 * are read once from XML attributes: one value for every side, plus optional per-side overrides.
 * After each layout that moves the view, a TouchDelegate with the widened rectangle is installed
 * on the parent, which then forwards touches in that rectangle to this view.
 */
package com.meltevel.tonghang.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.ImageView;

import com.meltevel.tonghang.R;

/**
 * 放大ImageView的可点击区域
 */
public class LargeTouchableAreasImageView extends ImageView {

    /**
     * Default margin when no attribute is given, so the touch area then equals the view bounds.
     */
    private final int TOUCH_ADDITION = 0;
    private int mTouchAdditionBottom = 0;
    private int mTouchAdditionLeft = 0;
    private int mTouchAdditionRight = 0;
    private int mTouchAdditionTop = 0;

    private int mPreviousLeft = -1;
    private int mPreviousRight = -1;
    private int mPreviousBottom = -1;
    private int mPreviousTop = -1;

    public LargeTouchableAreasImageView(Context context) {
        // Skips init, so a view built in code keeps every margin at zero.
        super(context);
    }

    public LargeTouchableAreasImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public LargeTouchableAreasImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray styledAttributes = context.obtainStyledAttributes(attrs,
                R.styleable.LargeTouchableAreaView);

        // Styleable index 0 sets all four margins; indices 1 to 4 then override bottom, left,
        // right and top in turn, each falling back to that shared value.
        mTouchAdditionBottom = mTouchAdditionLeft = mTouchAdditionRight = mTouchAdditionTop = (int) styledAttributes.getDimension(0, TOUCH_ADDITION);

        mTouchAdditionBottom = (int) styledAttributes.getDimension(1, mTouchAdditionBottom);
        mTouchAdditionLeft = (int) styledAttributes.getDimension(2, mTouchAdditionLeft);
        mTouchAdditionRight = (int) styledAttributes.getDimension(3, mTouchAdditionRight);
        mTouchAdditionTop = (int) styledAttributes.getDimension(4, mTouchAdditionTop);

        styledAttributes.recycle();

        //recycle() 回收 TypeArray 对象，这样能够使其重用
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // The starting -1 values make the first layout always install a delegate; after that, only
        // a change of bounds rebuilds it.
        if (left != mPreviousLeft || top != mPreviousTop || right != mPreviousRight || bottom != mPreviousBottom) {
            mPreviousLeft = left;
            mPreviousTop = top;
            mPreviousRight = right;
            mPreviousBottom = bottom;
            // The parent must be a View. It holds one TouchDelegate, so setting it replaces any
            // delegate a sibling installed there.
            final View parent = (View) getParent();

            // onLayout bounds are in the parent's coordinates, which is what the parent's delegate
            // tests against. For example, bounds 100,50,148,98 with a margin of 20 on every side
            // give Rect(80,30,168,118).
            parent.setTouchDelegate(new TouchDelegate(new Rect(
                    left - mTouchAdditionLeft,              //Rect构造参数, 左边
                    top - mTouchAdditionTop,                //Rect构造参数,顶部
                    right + mTouchAdditionRight,            //Rect构造参数,右边
                    bottom + mTouchAdditionBottom),         //Rect构造参数,下边
                    this                            //将新的Rect 变量设置给哪个view
            ));
            //TouchDelegate的构造函数，
            // ① Rect bounds必须是当前view的坐标系统，一般是onLayout()里面完成的，即view在onLayout()才能确定自己的位置信息；
            // ② View delegateView - 委托控件，触摸事件的派发请求将直接发送给这个控件，即ImagView；
            //onLayout()即当前view的Parent指定位置。
        }
    }
}
