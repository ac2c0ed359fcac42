/*
 * Screen for one trade, reached through the tradelist route, titled from the tradeName extra and
 * showing a TradeListFragment for the tradeId extra.
 */
package com.meltevel.tonghang.activity;

import android.graphics.Color;

import com.github.mzule.activityrouter.annotation.Router;
import com.meltevel.tonghang.fragment.TradeListFragment;

@Router(intExtra = "tradeId", value = "tradelist/:tradeId/:tradeName")
public class TradeListActivity extends TempletWithTopMsgActivity {

    @Override
    public void initView() {
        super.initView();
        // Underscores in tradeName are shown as slashes, e.g. A_B becomes A/B, since a slash would
        // split the route path.
        titleBar.setTitle(getIntent().getStringExtra("tradeName").replaceAll("_", "/"));
        titleBar.setTitleColor(Color.WHITE);
        titleBar.setLeftTextColor(Color.WHITE);

        // getIntExtra falls back to 1 when tradeId is absent.
        setFragment(TradeListFragment.instance(getIntent().getIntExtra("tradeId", 1)));
    }
}
