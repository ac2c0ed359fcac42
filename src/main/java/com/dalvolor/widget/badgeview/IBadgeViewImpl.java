/*
 * Holds the badge state (count, shown, color, padding) and the view's width, and paints the badge
 * as a circle plus optional centred text. Each setter stores its value and invalidates the host
 * view, so the change appears on the next draw pass. Sizes are in dp scaled by the screen density
 * read once in the constructor.
 */
package com.dalvolor.widget.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the badge for a view that calls onSizeChanged and draw from its own. Hidden until
 * setShown(true); a count above 0 is written in the badge (99+ above 99), 0 gives a plain dot.
 */
public class IBadgeViewImpl {

    private final View view;
    private final float density;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int count;
    private boolean shown;
    private int paddingRight;
    private int paddingTop;
    /**
     * Zero until the host's first onSizeChanged.
     */
    private int width;

    public IBadgeViewImpl(View view, Context context, AttributeSet attrs) {
        this.view = view;
        density = context.getResources().getDisplayMetrics().density;
        // The starting fill; setColor replaces it.
        paint.setColor(0xFFE53935);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Text is 10 dp high, for example 20 px at density 2.
        textPaint.setTextSize(10 * density);
    }

    public IBadgeViewImpl setCount(int count) {
        this.count = count;
        view.invalidate();
        return this;
    }

    public IBadgeViewImpl setShown(boolean shown) {
        this.shown = shown;
        view.invalidate();
        return this;
    }

    public IBadgeViewImpl setColor(int color) {
        paint.setColor(color);
        view.invalidate();
        return this;
    }

    public IBadgeViewImpl setPaddingRight(int paddingRight) {
        this.paddingRight = paddingRight;
        view.invalidate();
        return this;
    }

    public IBadgeViewImpl setPaddingTop(int paddingTop) {
        this.paddingTop = paddingTop;
        view.invalidate();
        return this;
    }

    public void onSizeChanged(int w, int h) {
        width = w;
    }

    public void draw(Canvas canvas) {
        if (!shown) {
            return;
        }
        // With density 2, width 100 and paddings 0, a count of 5 gives radius 16 and centre (84,
        // 16), so the circle touches the top and right edges. A count of 0 gives radius 8, centre
        // (92, 8).
        float radius = (count > 0 ? 8 : 4) * density;
        float cx = width - paddingRight - radius;
        float cy = paddingTop + radius;
        canvas.drawCircle(cx, cy, radius, paint);
        if (count > 0) {
            // Counts above 99 are capped so the text fits in the circle.
            String text = count > 99 ? "99+" : String.valueOf(count);
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            // Ascent is negative and descent positive, so subtracting half their sum lowers the
            // baseline. With ascent -20 and descent 5 the baseline is cy + 7.5, which centres the
            // text on cy.
            canvas.drawText(text, cx, cy - (fm.ascent + fm.descent) / 2, textPaint);
        }
    }
}
