// Stand-in for AutoLayout's AutoUtils (not served by any registry), written for this app: sizes
// given in design pixels are scaled to the screen (see AutoLayoutConifg).
package com.zhy.autolayout.utils;

import android.view.View;
import android.view.ViewGroup;

import com.zhy.autolayout.config.AutoLayoutConifg;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public class AutoUtils {
    private static final Map<View, Boolean> scaled = Collections.synchronizedMap(new WeakHashMap<View, Boolean>());

    /** Screen pixels per design pixel across. */
    public static float getPercentWidth1px() {
        AutoLayoutConifg config = AutoLayoutConifg.getInstance();
        return 1.0f * config.getScreenWidth() / config.getDesignWidth();
    }

    /** Screen pixels per design pixel down. */
    public static float getPercentHeight1px() {
        AutoLayoutConifg config = AutoLayoutConifg.getInstance();
        return 1.0f * config.getScreenHeight() / config.getDesignHeight();
    }

    /**
     * Scales the view's fixed width and height, margins and padding from design pixels to the
     * screen, once per view (adapters call it on every bind).
     */
    public static void auto(View view) {
        if (view == null || scaled.put(view, true) != null)
            return;
        float w = getPercentWidth1px();
        float h = getPercentHeight1px();
        view.setPadding((int) (view.getPaddingLeft() * w), (int) (view.getPaddingTop() * h),
                (int) (view.getPaddingRight() * w), (int) (view.getPaddingBottom() * h));
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null)
            return;
        if (params.width > 0)
            params.width = (int) (params.width * w);
        if (params.height > 0)
            params.height = (int) (params.height * h);
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
            margins.setMargins((int) (margins.leftMargin * w), (int) (margins.topMargin * h),
                    (int) (margins.rightMargin * w), (int) (margins.bottomMargin * h));
        }
        view.setLayoutParams(params);
    }
}
