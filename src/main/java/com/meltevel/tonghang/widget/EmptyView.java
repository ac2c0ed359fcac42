/*
 * Shows a vertically centered placeholder with an image and a message by inflating a layout into
 * this RelativeLayout; callers set the picture and text after construction.
 */
package com.meltevel.tonghang.widget;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltevel.tonghang.R;

public class EmptyView extends RelativeLayout {
    ImageView ivImage;
    TextView tvMsg;

    public EmptyView(Context context) {
        this(context, null);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflating without a root discards the layout's own root params, so the full-width,
        // wrap-height, vertically centered params below take their place.
        View view = inflate(getContext(), R.layout.view_empty_listview, null);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_VERTICAL);
        addView(view, params);

        ivImage = (ImageView) view.findViewById(R.id.empty_view_iv_image);
        tvMsg = (TextView) view.findViewById(R.id.empty_view_tv_msg);
    }

    public void setImageResource(@DrawableRes int resId) {
        ivImage.setImageResource(resId);
    }

    public void setMessage(String msg) {
        tvMsg.setText(msg);
    }

    /**
     * 点击监听只设置在图片上，只有图片可以点击
     */

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Taps on the rest of this view are not delivered to this listener.
        ivImage.setOnClickListener(l);
    }

}
