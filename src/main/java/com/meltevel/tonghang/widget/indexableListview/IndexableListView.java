/*
 * The fast-scroll flag switches this view's own index bar, drawn after the list in a right-edge
 * strip 20dp wide. Sections come from the adapter, unwrapped first if headers or footers have
 * wrapped it. A touch that starts in the strip is taken from the list. For the rest of that
 * gesture its y picks a section, whose first row is selected. touchingIndex also shades the strip
 * while held.
 */
package com.meltevel.tonghang.widget.indexableListview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * A ListView with an index bar on its right edge, shown while fast scroll is enabled: the
 * sections of the adapter (a SectionIndexer) from top to bottom; touching one jumps to its
 * first item.
 */
public class IndexableListView extends ListView {
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint();
    private final float density;
    private boolean indexEnabled;
    private boolean touchingIndex;

    public IndexableListView(Context context) {
        this(context, null);
    }

    public IndexableListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public IndexableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = getResources().getDisplayMetrics().density;
        textPaint.setColor(0xFF666666);
        textPaint.setTextAlign(Paint.Align.CENTER);
        barPaint.setColor(0x33000000);
    }

    /**
     * Turns the index bar on or off (instead of the platform's fast scroller).
     */
    @Override
    public void setFastScrollEnabled(boolean enabled) {
        // super is not called, so the platform fast scroller stays off and only this bar responds
        // to the flag.
        indexEnabled = enabled;
        invalidate();
    }

    @Override
    public boolean isFastScrollEnabled() {
        return indexEnabled;
    }

    private SectionIndexer indexer() {
        ListAdapter adapter = getAdapter();
        // addHeaderView or addFooterView wraps the adapter, which would hide its SectionIndexer
        // without this unwrap.
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter instanceof SectionIndexer ? (SectionIndexer) adapter : null;
    }

    private Object[] sections() {
        SectionIndexer indexer = indexer();
        Object[] sections = (indexEnabled && indexer != null) ? indexer.getSections() : null;
        // An empty section array counts as none: no bar is drawn and touches in the strip go to
        // the list as usual.
        return (sections == null || sections.length == 0) ? null : sections;
    }

    private float barWidth() {
        return 20 * density;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Object[] sections = sections();
        if (sections == null) {
            return;
        }
        float top = getPaddingTop();
        // Sections share the padded height evenly: 1000 px with no padding and 26 sections gives
        // about 38.5 px each.
        float cell = (getHeight() - top - getPaddingBottom()) / (float) sections.length;
        float x = getWidth() - barWidth() / 2;
        if (touchingIndex) {
            canvas.drawRect(getWidth() - barWidth(), 0, getWidth(), getHeight(), barPaint);
        }
        // 80% of a cell, capped at 12dp: at density 2 the cap is 24 px, which beats 0.8 x 38.5 =
        // 30.8.
        textPaint.setTextSize(Math.min(cell * 0.8f, 12 * density));
        for (int i = 0; i < sections.length; i++) {
            // Places the baseline so the letter sits about midway down its cell.
            float y = top + cell * i + (cell + textPaint.getTextSize()) / 2 - textPaint.descent() / 2;
            canvas.drawText(String.valueOf(sections[i]), x, y, textPaint);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Taking the down event here keeps the rows from starting a press or scroll on a touch
        // meant for the bar.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && inIndexBar(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && inIndexBar(ev)) {
            touchingIndex = true;
        }
        if (!touchingIndex) {
            return super.onTouchEvent(ev);
        }
        Object[] sections = sections();
        if (sections != null) {
            float height = getHeight() - getPaddingTop() - getPaddingBottom();
            // Maps y to a section: y = 500 in a 1000 px list with 26 sections gives 13.
            int section = (int) ((ev.getY() - getPaddingTop()) / height * sections.length);
            // Clamps drags above or below the list to the first or last section.
            section = Math.max(0, Math.min(sections.length - 1, section));
            // The indexer counts positions in the unwrapped adapter, so the header count is added
            // to get the list position.
            setSelection(indexer().getPositionForSection(section) + getHeaderViewsCount());
        }
        // The gesture ends on up or cancel; the invalidate below then redraws without the shading.
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            touchingIndex = false;
        }
        invalidate();
        return true;
    }

    private boolean inIndexBar(MotionEvent ev) {
        // False whenever no bar is shown, so touches in that strip then reach the list.
        return sections() != null && ev.getX() >= getWidth() - barWidth();
    }
}
