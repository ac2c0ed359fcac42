// Stand-in for AutoLayout's config (not served by any registry), written for this app: the screen
// size from the display metrics, the design size from the manifest's application meta-data
// "design_width" and "design_height" (720 x 1280 when absent).
package com.zhy.autolayout.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.DisplayMetrics;

public class AutoLayoutConifg {
    private static final AutoLayoutConifg instance = new AutoLayoutConifg();

    private boolean ready;
    private int screenWidth, screenHeight;
    private int designWidth = 720, designHeight = 1280;

    public static AutoLayoutConifg getInstance() {
        // Unlike AutoLayout, whose getInstance only returns the instance and leaves init to the
        // app, this stub calls init itself on first use, with the current application as context.
        if (!instance.ready) {
            try {
                instance.init((Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    public void init(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            if (meta != null) {
                designWidth = meta.getInt("design_width", designWidth);
                designHeight = meta.getInt("design_height", designHeight);
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        ready = true;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public int getDesignWidth() {
        return designWidth;
    }

    public int getDesignHeight() {
        return designHeight;
    }
}
