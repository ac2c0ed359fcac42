/*
 * Builds the whole bar in code with no layout file. The constructor adds the left BadgeTextView,
 * then a weighted centre FrameLayout, then a right LinearLayout for actions. The actions list and
 * the children of actionsLayout are changed together: addAction appends one entry to each, and
 * removeAllActions clears both. That keeps them in the same order, so getViewByAction can map an
 * action to its view by index. actionTextColor is read when a text action is built, and
 * setActionTextColor pushes it to text actions that already exist. leftImage is held so the left
 * image can be hidden and shown again.
 */
package com.meltevel.templete.widget;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvolor.utils.ViewUtil;
import com.dalvolor.widget.badgeview.BadgeTextView;
import com.dalvolor.widget.badgeview.IBadgeView;

import java.util.ArrayList;
import java.util.List;

/**
 * Title bar: a left view (text and/or image, with a badge) | the title, or a custom view, in the
 * middle | actions (image or text) on the right. Left and right are at least 64dp wide, so the
 * title stays centred while they are narrow.
 */
public class TitleBar extends LinearLayout {

    /**
     * A button on the right: an image when getDrawable() is not 0, else a text.
     */
    public interface Action {
        @DrawableRes
        int getDrawable();

        String getText();

        void performAction(View view);
    }

    /**
     * Leaves performAction to the subclass. getText returns null because addAction reads the text
     * only when the drawable is 0.
     */
    public static abstract class ImageAction implements Action {
        private final int drawable;

        public ImageAction(@DrawableRes int drawable) {
            this.drawable = drawable;
        }

        @Override
        public int getDrawable() {
            return drawable;
        }

        @Override
        public String getText() {
            return null;
        }
    }

    /**
     * Returning 0 from getDrawable steers addAction to its text branch, so this action is shown as
     * a TextView.
     */
    public static abstract class TextAction implements Action {
        private final String text;

        public TextAction(String text) {
            this.text = text;
        }

        @Override
        public int getDrawable() {
            return 0;
        }

        @Override
        public String getText() {
            return text;
        }
    }

    private final BadgeTextView leftView;
    private final FrameLayout centerLayout;
    private final TextView titleView;
    private final LinearLayout actionsLayout;
    private final List<Action> actions = new ArrayList<>();
    /**
     * Opaque white in ARGB. Text actions added before any setActionTextColor call get this colour.
     */
    private int actionTextColor = 0xFFFFFFFF;
    /**
     * Stays 0 until setLeftImage is called. setLeftImageVisible(true) passes it on, and 0 there
     * puts no drawable on the left view.
     */
    private int leftImage;
    /**
     * The 12dp spacing, used by the left view and by both kinds of action.
     */
    private final int padding;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setBackgroundColor(0xFF1F282F);
        padding = ViewUtil.dp2px(context, 12);
        int minWidth = ViewUtil.dp2px(context, 64);

        leftView = new BadgeTextView(context);
        leftView.setGravity(Gravity.CENTER_VERTICAL);
        leftView.setPadding(padding, 0, padding, 0);
        leftView.setMinWidth(minWidth);
        leftView.setTextColor(0xFFFFFFFF);
        leftView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        leftView.setCompoundDrawablePadding(ViewUtil.dp2px(context, 4));
        // WRAP_CONTENT width with a 64dp minimum: a short label still takes 64dp, while a longer
        // one widens the view and pushes the title off centre.
        addView(leftView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        centerLayout = new FrameLayout(context);
        // Width 0 with weight 1 gives the centre whatever space the left and right views leave
        // over.
        addView(centerLayout, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        titleView = new TextView(context);
        titleView.setTextColor(0xFFFFFFFF);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setSingleLine(true);
        titleView.setEllipsize(android.text.TextUtils.TruncateAt.END);
        // Places titleView, centred, in centerLayout, which is why titleView has to be built
        // before this call.
        setCustomTitle(null);

        actionsLayout = new LinearLayout(context);
        actionsLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        // Holds the right side at 64dp even with no actions, so an empty right side still balances
        // a short left view.
        actionsLayout.setMinimumWidth(minWidth);
        addView(actionsLayout, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    /**
     * Shows view in the middle instead of the title; null brings the title back.
     */
    public void setCustomTitle(View view) {
        // Clearing first matters: a View can have only one parent, so re-adding titleView while it
        // is still a child would throw.
        centerLayout.removeAllViews();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        centerLayout.addView(view != null ? view : titleView, params);
    }

    public void setLeftText(CharSequence text) {
        leftView.setText(text);
    }

    public void setLeftTextColor(int color) {
        leftView.setTextColor(color);
    }

    /**
     * An image left of the left text; it shows until setLeftImageVisible(false).
     */
    public void setLeftImage(@DrawableRes int resId) {
        leftImage = resId;
        setLeftImageVisible(true);
    }

    public void setLeftImageVisible(boolean visible) {
        // The resource goes into the left slot of the compound drawables, so it sits left of the
        // text with the 4dp drawable padding between them; 0 clears it.
        leftView.setCompoundDrawablesWithIntrinsicBounds(visible ? leftImage : 0, 0, 0, 0);
    }

    public void setLeftClickListener(OnClickListener listener) {
        leftView.setOnClickListener(listener);
    }

    /**
     * The left view, for its badge.
     */
    public IBadgeView getLeftView() {
        return leftView;
    }

    /**
     * The colour of the text actions, those added already and those to come.
     */
    public void setActionTextColor(int color) {
        actionTextColor = color;
        // Only text actions are TextViews here, so the ImageViews of image actions keep their
        // look.
        for (int i = 0; i < actionsLayout.getChildCount(); i++) {
            View view = actionsLayout.getChildAt(i);
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(color);
            }
        }
    }

    /**
     * Adds action at the right end; the view made for it (an ImageView or a TextView) is also
     * handed to performAction.
     */
    public View addAction(final Action action) {
        View view;
        int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        // A non-zero drawable wins even if getText() also returns text.
        if (action.getDrawable() != 0) {
            ImageView iv = new ImageView(getContext());
            iv.setImageResource(action.getDrawable());
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            iv.setPadding(padding, padding, padding, padding);
            // Image actions get a fixed 48dp width; with 12dp padding on each side, the image is
            // fitted by FIT_CENTER into the 24dp left between.
            width = ViewUtil.dp2px(getContext(), 48);
            view = iv;
        } else {
            TextView tv = new TextView(getContext());
            tv.setText(action.getText());
            tv.setTextColor(actionTextColor);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(padding, 0, padding, 0);
            view = tv;
        }
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                action.performAction(v);
            }
        });
        // The action joins the list and the layout in the same call, so both hold it at the same
        // index.
        actions.add(action);
        actionsLayout.addView(view, new LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    public void removeAllActions() {
        actions.clear();
        actionsLayout.removeAllViews();
    }

    /**
     * The view of an added action, or null.
     */
    public View getViewByAction(Action action) {
        // indexOf compares with equals, so for an action added twice this finds only its first
        // view.
        int index = actions.indexOf(action);
        return index < 0 ? null : actionsLayout.getChildAt(index);
    }
}
