/*
 * make builds a TooltipView from the Builder's settings: the content (inflated layout or styled
 * TextView), an optional arrow above it, and a PopupWindow holding both. show() posts showNow on
 * the anchor after showDelay. showNow measures the content, places it beside or below the anchor
 * within the screen, optionally dims behind it and schedules the auto-hide. hide() cancels both
 * pending runnables and dismisses. The popup's dismiss listener also clears shown, so a
 * touch-outside close resets the state too. Content and arrow are fixed at construction, while
 * anchor, gravity, delays and overlay are read from the Builder at each show.
 */
package com.meltevel.tonghang.widget.tooltip;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A popup beside an anchor view, holding a text or a custom layout. It shows after a delay and
 * closes on a touch outside it (that touch is consumed).
 */
public final class Tooltip {
    /**
     * RIGHT puts the tooltip beside the anchor, vertically centred; BOTTOM puts it below,
     * horizontally centred.
     */
    public enum Gravity {
        RIGHT, BOTTOM
    }

    /**
     * Any non-null policy makes outside touches close the popup; this one also makes the popup
     * focusable.
     */
    public enum ClosePolicy {
        TOUCH_OUTSIDE_CONSUME
    }

    private Tooltip() {
    }

    public static TooltipView make(Context context, Builder builder) {
        return new TooltipView(context, builder);
    }

    public static class Builder {
        final int id;
        View anchor;
        /**
         * BOTTOM unless anchor(...) sets another gravity.
         */
        Gravity gravity = Gravity.BOTTOM;
        ClosePolicy closePolicy;
        long closeDelay;
        long showDelay;
        CharSequence text;
        int maxWidth;
        boolean overlay;
        boolean arrow;
        int styleId;
        int layoutId;

        public Builder(int id) {
            this.id = id;
        }

        public Builder anchor(View view, Gravity gravity) {
            this.anchor = view;
            this.gravity = gravity;
            return this;
        }

        /**
         * @param delay hides the tooltip after so many ms; 0 keeps it until a touch outside
         */
        public Builder closePolicy(ClosePolicy policy, long delay) {
            this.closePolicy = policy;
            this.closeDelay = delay;
            return this;
        }

        public Builder showDelay(long ms) {
            this.showDelay = ms;
            return this;
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder maxWidth(int px) {
            this.maxWidth = px;
            return this;
        }

        /**
         * Dims the screen behind the tooltip.
         */
        public Builder withOverlay(boolean overlay) {
            this.overlay = overlay;
            return this;
        }

        /**
         * A small triangle pointing at the anchor above (Gravity.BOTTOM).
         */
        public Builder withArrow(boolean arrow) {
            this.arrow = arrow;
            return this;
        }

        /**
         * A style for the text tooltip: its android:textSize, textColor, background (a colour) and
         * padding.
         */
        public Builder withStyleId(int styleId) {
            this.styleId = styleId;
            return this;
        }

        public Builder withCustomView(int layoutId) {
            this.layoutId = layoutId;
            return this;
        }

        /**
         * Returns the same object, so later setter calls still reach a TooltipView already made
         * from it.
         */
        public Builder build() {
            return this;
        }
    }

    public static class TooltipView {
        private final Builder builder;
        private final View content;
        private final PopupWindow popup;
        private boolean shown;

        private final Runnable showRunnable = new Runnable() {
            @Override
            public void run() {
                showNow();
            }
        };

        private final Runnable hideRunnable = new Runnable() {
            @Override
            public void run() {
                hide();
            }
        };

        TooltipView(Context context, Builder builder) {
            this.builder = builder;
            // A custom layout takes precedence over the text: styleId and text are then ignored,
            // though maxWidth still bounds the measuring.
            if (builder.layoutId != 0) {
                content = LayoutInflater.from(context).inflate(builder.layoutId, null);
            } else {
                content = makeTextView(context);
            }
            View root = content;
            // The arrow exists only for BOTTOM; with RIGHT, withArrow(true) has no effect.
            if (builder.arrow && builder.gravity == Gravity.BOTTOM) {
                root = addArrow(context, content);
            }
            // The last argument makes the popup focusable only for TOUCH_OUTSIDE_CONSUME; being
            // focusable is what lets it take the outside touch instead of the window beneath.
            popup = new PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    builder.closePolicy == ClosePolicy.TOUCH_OUTSIDE_CONSUME);
            // A null policy leaves outside touches alone, so the tooltip then closes only through
            // hide() or the close delay.
            popup.setOutsideTouchable(builder.closePolicy != null);
            // PopupWindow needs a non-null background drawable to handle outside touches on some
            // platform versions; a transparent one keeps the content's look.
            popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Covers closes that bypass hide(), such as an outside touch, so a later
                    // show() is not ignored.
                    shown = false;
                }
            });
        }

        private TextView makeTextView(Context context) {
            float density = context.getResources().getDisplayMetrics().density;
            // The default 14sp is worked out in pixels and applied as PX, the same unit as a
            // dimension read from the style.
            float textSize = 14 * context.getResources().getDisplayMetrics().scaledDensity;
            int textColor = Color.WHITE;
            int background = 0xEE333333;
            int pad = (int) (8 * density);
            if (builder.styleId != 0) {
                // attributes in ascending id order, as obtainStyledAttributes wants them
                TypedArray a = context.obtainStyledAttributes(builder.styleId, new int[]{android.R.attr.textSize,
                        android.R.attr.textColor, android.R.attr.background, android.R.attr.padding});
                // The indices 0 to 3 follow the attribute array's order.
                textSize = a.getDimension(0, textSize);
                textColor = a.getColor(1, textColor);
                background = a.getColor(2, background);
                pad = a.getDimensionPixelSize(3, pad);
                a.recycle();
            }
            TextView tv = new TextView(context);
            tv.setPadding(pad, pad, pad, pad);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tv.setTextColor(textColor);
            tv.setBackgroundColor(background);
            tv.setText(builder.text);
            if (builder.maxWidth > 0) {
                tv.setMaxWidth(builder.maxWidth);
            }
            return tv;
        }

        /**
         * Puts a small triangle above the content, pointing up at the anchor (Gravity.BOTTOM).
         */
        private View addArrow(Context context, View view) {
            // The arrow matches the content's background when that is a plain colour, as the text
            // view's is; other backgrounds get the default dark grey.
            int color = view.getBackground() instanceof ColorDrawable
                    ? ((ColorDrawable) view.getBackground()).getColor() : 0xEE333333;
            // The arrow's box is 16dp wide and 8dp high.
            int size = (int) (8 * context.getResources().getDisplayMetrics().density);
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(android.view.Gravity.CENTER_HORIZONTAL);
            layout.addView(new ArrowView(context, color), new LinearLayout.LayoutParams(size * 2, size));
            layout.addView(view);
            return layout;
        }

        public void show() {
            // A second show() while one is pending or visible does nothing; so does a show() with
            // no anchor.
            if (shown || builder.anchor == null) {
                return;
            }
            shown = true;
            // The runnable is queued on the anchor, which is why hide() removes it from there.
            builder.anchor.postDelayed(showRunnable, builder.showDelay);
        }

        private void showNow() {
            View anchor = builder.anchor;
            // A hide() during the delay has already cleared shown, so this late run does nothing.
            // A detached anchor has no window token to show against; shown is reset so a later
            // show() can try again.
            if (!shown || anchor.getWindowToken() == null) {
                shown = false;
                return;
            }
            View root = popup.getContentView();
            // The width is limited to maxWidth, or to the anchor's whole window when none is set;
            // the height is left free.
            int maxWidth = builder.maxWidth > 0 ? builder.maxWidth : anchor.getRootView().getWidth();
            root.measure(View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int w = root.getMeasuredWidth();
            int h = root.getMeasuredHeight();
            int screenWidth = anchor.getResources().getDisplayMetrics().widthPixels;
            int[] loc = new int[2];
            anchor.getLocationOnScreen(loc);
            int x;
            int y;
            if (builder.gravity == Gravity.RIGHT) {
                x = loc[0] + anchor.getWidth();
                // no room on the right: to the left of the anchor instead
                if (x + w > screenWidth) {
                    x = Math.max(0, loc[0] - w);
                }
                // Centres the tooltip on the anchor's vertical midpoint.
                y = loc[1] + (anchor.getHeight() - h) / 2;
            } else {
                // Centres under the anchor, then clamps to the screen: an anchor at x 100, 50
                // wide, with a 200-wide tooltip gives 100 - 75 = 25, kept within 0 and 1080 - 200
                // on a 1080-wide screen.
                x = Math.max(0, Math.min(loc[0] + (anchor.getWidth() - w) / 2, screenWidth - w));
                // Placed directly under the anchor; the bottom edge is not checked.
                y = loc[1] + anchor.getHeight();
            }
            popup.showAtLocation(anchor, android.view.Gravity.NO_GRAVITY, x, y);
            if (builder.overlay) {
                // Runs after showAtLocation because only then is the content's root view the
                // popup's own window, carrying the WindowManager params that dimBehind changes.
                dimBehind(root);
            }
            // A zero or negative delay never auto-hides.
            if (builder.closeDelay > 0) {
                anchor.postDelayed(hideRunnable, builder.closeDelay);
            }
        }

        private void dimBehind(View root) {
            View decor = root.getRootView();
            if (decor.getLayoutParams() instanceof WindowManager.LayoutParams) {
                WindowManager.LayoutParams params = (WindowManager.LayoutParams) decor.getLayoutParams();
                // Dim-behind on the popup's window darkens everything under it by 0.2.
                params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                params.dimAmount = 0.2f;
                WindowManager wm = (WindowManager) root.getContext().getSystemService(Context.WINDOW_SERVICE);
                wm.updateViewLayout(decor, params);
            }
        }

        public void hide() {
            shown = false;
            if (builder.anchor != null) {
                // Removing the pending show keeps a hidden tooltip from reopening when its delay
                // runs out.
                builder.anchor.removeCallbacks(showRunnable);
                builder.anchor.removeCallbacks(hideRunnable);
            }
            if (popup.isShowing()) {
                popup.dismiss();
            }
        }

        /**
         * True from show() (even while its delay runs) until hidden or closed by a touch.
         */
        public boolean isShown() {
            return shown;
        }

        public int getTooltipId() {
            return builder.id;
        }

        /**
         * The custom layout (or the text view); it exists as soon as the tooltip is made.
         */
        public View view() {
            return content;
        }
    }

    private static class ArrowView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        ArrowView(Context context, int color) {
            super(context);
            paint.setColor(color);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The triangle spans the view: base along the bottom edge, apex at the top centre, so
            // it points up at the anchor.
            Path path = new Path();
            path.moveTo(0, getHeight());
            path.lineTo(getWidth() / 2f, 0);
            path.lineTo(getWidth(), getHeight());
            path.close();
            canvas.drawPath(path, paint);
        }
    }
}
