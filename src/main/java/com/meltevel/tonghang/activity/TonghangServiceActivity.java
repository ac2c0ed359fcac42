/*
 * Screen titled 同行服务 that shows the activity_tonghang_service layout inside the shared title-bar
 * template, with title, left text and action text set white; it loads no data.
 */
package com.meltevel.tonghang.activity;

import android.graphics.Color;

import com.github.mzule.activityrouter.annotation.Router;
import com.meltevel.tonghang.R;

@Router("tonghangservice")
public class TonghangServiceActivity extends TempletWithTopMsgActivity {


    @Override
    public void initView() {
        super.initView();
        titleBar.setTitle("同行服务");
        titleBar.setActionTextColor(Color.WHITE);
        titleBar.setLeftTextColor(Color.WHITE);
        titleBar.setTitleColor(Color.WHITE);

        setView(R.layout.activity_tonghang_service);

    }
}
