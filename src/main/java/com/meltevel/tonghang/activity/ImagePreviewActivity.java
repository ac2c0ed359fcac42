/*
 * Shows a full-screen, swipeable list of images from URLs. Callers start it through either
 * showImagePrivew overload, which puts the URL array and the start index into the intent. initView
 * reads them back, gives a HackyViewPager an inner RecyclingPagerAdapter over the URLs, jumps to
 * the start index and sets the counter. Each page loads its URL into a reused item view, with a
 * progress bar while it loads and a toast if it fails. onPageSelected keeps the "n/total" label in
 * step as the user swipes.
 */
package com.meltevel.tonghang.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvolor.utils.ImageUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.meltevel.tonghang.R;
import com.meltevel.tonghang.adapter.HackyViewPager;
import com.meltevel.tonghang.adapter.RecyclingPagerAdapter;

import java.util.List;

/**
 * Full-screen pager over image links, read only: the twin of ImagePreviewWithDeleteActivity
 * without the delete.
 */
public class ImagePreviewActivity extends TempletWithTopMsgActivity implements ViewPager.OnPageChangeListener {
    /**
     * Both extra keys are shared between showImagePrivew, which writes them, and initView, which
     * reads them.
     */
    private static final String BUNDLE_KEY_IMAGES = "bundle_key_images";
    private static final String BUNDLE_KEY_INDEX = "bundle_key_index";

    private String[] mImageUrls;
    private TextView mTvImgIndex;

    /**
     * Copies the list to an array so both overloads build the intent in one place.
     */
    public static void showImagePrivew(Activity ctx, int idx, List<String> imgUrls) {
        showImagePrivew(ctx, idx, imgUrls.toArray(new String[imgUrls.size()]));
    }

    public static void showImagePrivew(Activity ctx, int idx, String[] imgUrls) {
        Intent intent = new Intent(ctx, ImagePreviewActivity.class);
        intent.putExtra(BUNDLE_KEY_IMAGES, imgUrls);
        intent.putExtra(BUNDLE_KEY_INDEX, idx);
        ctx.startActivity(intent);
    }

    @Override
    public void initView() {
        super.initView();
        titleBar.setTitle("图片");
        titleBar.setTitleColor(Color.WHITE);
        titleBar.setLeftText("返回");
        titleBar.setLeftTextColor(Color.WHITE);
        setView(R.layout.activity_image_preview);
        mImageUrls = getIntent().getStringArrayExtra(BUNDLE_KEY_IMAGES);
        // A missing extra becomes an empty array, so the pager has no pages and the counter is
        // never set.
        if (mImageUrls == null) {
            mImageUrls = new String[0];
        }
        mTvImgIndex = (TextView) findViewById(R.id.tv_img_index);
        HackyViewPager viewPager = (HackyViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(new ImagePagerAdapter());
        viewPager.addOnPageChangeListener(this);
        // Defaults to 0 when the extra is absent; the value is passed on without being checked
        // against the array length.
        int index = getIntent().getIntExtra(BUNDLE_KEY_INDEX, 0);
        viewPager.setCurrentItem(index);
        // Sets the counter directly, because setCurrentItem fires no selection when the index is
        // already the current page, as with index 0.
        onPageSelected(index);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
    }

    @Override
    public void onPageSelected(int idx) {
        // One-based for display, e.g. index 2 of 5 shows "3/5"; a single image shows no counter.
        if (mImageUrls.length > 1) {
            mTvImgIndex.setText(String.format("%d/%d", idx + 1, mImageUrls.length));
        }
    }

    /**
     * Reads mImageUrls from the activity, so the page count is the array length fixed in initView.
     */
    private class ImagePagerAdapter extends RecyclingPagerAdapter {
        @Override
        public int getCount() {
            return mImageUrls.length;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup container) {
            // A new page is inflated only when the adapter has no removed page to reuse.
            if (convertView == null) {
                convertView = LayoutInflater.from(container.getContext()).inflate(R.layout.image_preview_item, container, false);
            }
            final ProgressBar bar = (ProgressBar) convertView.findViewById(R.id.progress);
            ImageView image = (ImageView) convertView.findViewById(R.id.photoview);
            // Each callback holds the progress bar of this page's view: the bar shows when loading
            // starts and hides on completion or failure, and a failure also shows a toast.
            ImageUtils.loadImage(mImageUrls[position], image, new ImageUtils.ImageLoadingCallback() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    bar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    bar.setVisibility(View.GONE);
                    showToast("加载失败");
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    bar.setVisibility(View.GONE);
                }

                @Override
                public void onProgressUpdate(String imageUri, View view, int current, int total) {
                }
            });
            return convertView;
        }
    }
}
