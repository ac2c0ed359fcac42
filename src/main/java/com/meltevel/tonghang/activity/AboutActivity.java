/*
 * Fills the about screen with the app's label and its versionName, both read from the package
 * manager.
 */
package com.meltevel.tonghang.activity;

import android.content.pm.PackageManager;
import android.graphics.Color;
import android.widget.TextView;

import com.github.mzule.activityrouter.annotation.Router;
import com.meltevel.tonghang.R;

/**
 * 关于: the app's name and version.
 */
@Router("about")
public class AboutActivity extends TempletWithTopMsgActivity {

    @Override
    public void initView() {
        super.initView();
        titleBar.setTitle("关于");
        titleBar.setTitleColor(Color.WHITE);
        titleBar.setLeftTextColor(Color.WHITE);
        // setView must come first, since the findViewById calls below look inside the inflated
        // activity_about layout.
        setView(R.layout.activity_about);
        ((TextView) findViewById(R.id.activity_about_tv_name)).setText(getApplicationInfo().loadLabel(getPackageManager()));
        String version;
        try {
            // Looks up this app's own package; if it is not found, the version line reads just "版本
            // " with nothing after it.
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "";
        }
        ((TextView) findViewById(R.id.activity_about_tv_version)).setText("版本 " + version);
    }
}
