/*
 * Shows a swipeable preview of a list of image URLs, lets the user delete the image on screen from
 * an action sheet, and hands the remaining list back to the caller as the activity result.
 * showImagePrivew packs the URLs and a start index into an Intent. initView reads them into
 * mImageUrls, builds a SamplePagerAdapter over that same list and selects the start page.
 * onPageSelected keeps mCurrentPostion and the "n/total" counter in step with the pager, and the
 * delete path removes the image at that index and rebuilds the adapter. Back and the title's left
 * button both go through returnImages, which sets RESULT_OK with the list and finishes.
 */
package com.meltevel.tonghang.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baoyz.actionsheet.ActionSheet;
import com.dalvolor.utils.ImageUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.meltevel.templete.widget.TitleBar;
import com.meltevel.tonghang.R;
import com.meltevel.tonghang.adapter.HackyViewPager;
import com.meltevel.tonghang.adapter.RecyclingPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ImagePreviewWithDeleteActivity extends TempletWithTopMsgActivity implements ViewPager.OnPageChangeListener {
    /**
     * Key of the String[] extra in the launching intent; the result list travels under a different
     * key, "imageUrls".
     */
    public static final String BUNDLE_KEY_IMAGES = "bundle_key_images";
    /**
     * Key of the int start index; initView falls back to 0 when it is absent.
     */
    private static final String BUNDLE_KEY_INDEX = "bundle_key_index";
    /**
     * 默认的图片Index
     */
    private int                  mCurrentPostion = 0;

    /**
     * 保存图片的链接集合
     */
    private ArrayList<String> mImageUrls = new ArrayList<>();

    /**
     * 当前图片位置的显示
     */
    private TextView    mTvImgIndex;

    /**
     * 放图片的View
     */
    HackyViewPager mViewPager;

    /**
     * 打开预览图片的Activity
     *
     * @param ctx       上下文
     * @param idx       要显示的索引，从0开始计算
     * @param imgUrls   图片链接集合
     * @param toRequestCode
     */
    public static void showImagePrivew(Activity ctx, int idx, final List<String> imgUrls,
            int toRequestCode) {
        // The list is turned into a String[] because initView reads it back with
        // getStringArrayExtra; the pre-sized array is filled in place by toArray.
        String[] imgs = new String[imgUrls.size()];
        imgs = imgUrls.toArray(imgs);

        Intent intent = new Intent(ctx, ImagePreviewWithDeleteActivity.class);
        intent.putExtra(BUNDLE_KEY_IMAGES, imgs);
        intent.putExtra(BUNDLE_KEY_INDEX, idx);
        // Started for a result, so the caller gets the edited list back under toRequestCode.
        ctx.startActivityForResult(intent,toRequestCode);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    @Override
    public void initView() {
        super.initView();
        titleBar.setTitle("图片");
        titleBar.setTitleColor(Color.WHITE);
        titleBar.setLeftText("返回");
        titleBar.setLeftTextColor(Color.WHITE);
        // The delete icon in the title bar is the only way into deletion; it opens the confirm
        // sheet rather than deleting at once.
        titleBar.addAction(new TitleBar.ImageAction(R.drawable.icon_delete) {
            @Override
            public void performAction(View view) {
                showActionSheet();
            }
        });
        setView(R.layout.activity_image_preview);
        mViewPager = (HackyViewPager) findViewById(R.id.view_pager);
        String[] imgs =
                this.getIntent().getStringArrayExtra(BUNDLE_KEY_IMAGES);
        // Without the extra the list stays empty and the pager has no pages.
        if (imgs != null) {
            for(String str:imgs){
                mImageUrls.add(str);
            }
        }
        int pagerPosition = this.getIntent().getIntExtra(BUNDLE_KEY_INDEX, 0);

        // The adapter keeps a reference to mImageUrls itself, not a copy, so removals from
        // mImageUrls show up in it too.
        SamplePagerAdapter mAdapter = new SamplePagerAdapter(mImageUrls);
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(this);
        mViewPager.setCurrentItem(pagerPosition);
        mTvImgIndex = (TextView) findViewById(R.id.tv_img_index);
        // Called directly because any callback from setCurrentItem above ran while mTvImgIndex was
        // still null, and selecting page 0 when it is already current fires no callback; e.g. a
        // start index of 2 with 5 images shows "3/5".
        onPageSelected(pagerPosition);
    }

    @Override
    public void initData() {
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {

    }

    @Override
    public void onPageSelected(int idx) {
        // The delete action removes the image at this index, so it must follow every page change.
        mCurrentPostion = idx;
        // With no image the counter is never written and keeps whatever the layout holds.
        if (mImageUrls != null && mImageUrls.size() > 0 && mTvImgIndex != null) {
            // The counter is 1-based: idx 0 with 4 images shows "1/4".
            mTvImgIndex.setText(String.format("%d/%d", mCurrentPostion + 1, mImageUrls.size()));
        }
    }

    /**
     * 把图片数组返回
     */
    private void returnImages() {
        Intent intent=new Intent();
        // The whole list goes back, even when nothing was deleted, and even when it is empty after
        // the last deletion.
        intent.putExtra("imageUrls",mImageUrls);
        setResult(RESULT_OK,intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        // Back is consumed here so the result is always set before the activity closes; every
        // other key falls through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            returnImages();
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    @Override
    protected void onTitleLeftBtnClick(View view) {
        returnImages();
    }

    /**
     * Supplies one page per URL; RecyclingPagerAdapter hands previously used page views back as
     * convertView.
     */
    public class SamplePagerAdapter extends RecyclingPagerAdapter {
        private List<String> images; // 要显示的图片链接

        SamplePagerAdapter(List<String> images) {
            this.images = images;
        }

        public String getItem(int position) {
            return images.get(position);
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        @SuppressLint("InflateParams")
        public View getView(int position, View convertView, ViewGroup container) {
            com.meltevel.tonghang.activity.ImagePreviewWithDeleteActivity.SamplePagerAdapter.ViewHolder holder;
            // A reused view carries its ViewHolder in its tag, so inflation and PhotoViewAttacher
            // creation happen once per view, not once per page shown.
            if (convertView == null) {
                convertView = LayoutInflater.from(container.getContext())
                        .inflate(R.layout.image_preview_item, null);
                holder = new com.meltevel.tonghang.activity.ImagePreviewWithDeleteActivity.SamplePagerAdapter.ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (com.meltevel.tonghang.activity.ImagePreviewWithDeleteActivity.SamplePagerAdapter.ViewHolder) convertView.getTag();
            }
            final ProgressBar bar = holder.progress;
            // The progress bar is shown while the image loads and hidden on completion or failure;
            // a failure also shows a toast.
            ImageUtils.loadImage(images.get(position), holder.image, new ImageUtils.ImageLoadingCallback() {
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
            holder.attacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float x, float y) {
                }

                public void onOutsidePhotoTap() {

                }
            });
            return convertView;
        }

        /**
         * Caches the page's lookups and the zoom attacher bound to its PhotoView.
         */
        class ViewHolder {
            PhotoView image;
            ProgressBar progress;
            PhotoViewAttacher attacher;

            ViewHolder(View view) {
                image = (PhotoView) view.findViewById(R.id.photoview);
                progress = (ProgressBar) view.findViewById(R.id.progress);
                attacher = new PhotoViewAttacher(image);
            }
        }

    }

    /**
     * 底下的选择 确定
     */
    private void showActionSheet(){
        // Switches the activity theme to the sheet style before the action sheet is built.
        setTheme(R.style.ActionSheetStyleiOS7);
        ActionSheet.createBuilder(this, getSupportFragmentManager())
                .setCancelButtonTitle("取消")
                .setOtherButtonTitles("删除")
                .setCancelableOnTouchOutside(true)
                .setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                                    // Removes the image on screen; the images after it shift down
                                    // by one index.
                                    mImageUrls.remove(mCurrentPostion);
                                    if(mImageUrls.size()==0){
                                        // Deleting the last image closes the preview at once and
                                        // returns an empty list.
                                        returnImages();
                                    }else{
                                        // A new adapter makes the pager rebuild all its pages from
                                        // the shortened list.
                                        SamplePagerAdapter mAdapter=new SamplePagerAdapter(mImageUrls);
                                        mViewPager.setAdapter(mAdapter);
                                        // Shows the image before the deleted one, or the new first
                                        // image when the first was deleted; e.g. deleting index 2
                                        // of 5 selects index 1, shown as "2/4", and deleting index
                                        // 0 of 3 selects 0, shown as "1/2".
                                        int item=mCurrentPostion==0?0:mCurrentPostion-1;
                                        mViewPager.setCurrentItem(item);
                                        // Called directly so mCurrentPostion and the counter match
                                        // the selected item even when setCurrentItem fires no
                                        // callback.
                                        onPageSelected(item);
                                    }


                    }
                }).show();
    }



    /**
     * Builds one standalone preview page for a single URL, with the same loading and progress
     * handling as the adapter but no view recycling.
     */
    public View getView(String url) {
        View convertView = inflateView(R.layout.image_preview_item);
        ViewHolder holder= new ViewHolder(convertView);
        final ProgressBar bar = holder.progress;
        ImageUtils.loadImage(url, holder.image, new ImageUtils.ImageLoadingCallback() {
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
        holder.attacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
            }

            public void onOutsidePhotoTap() {

            }
        });
        return convertView;
    }

    /**
     * Activity-level holder doing the same lookups as the adapter's nested ViewHolder, used by
     * getView(String).
     */
    class ViewHolder {
        PhotoView image;
        ProgressBar progress;
        PhotoViewAttacher attacher;

        ViewHolder(View view) {
            image = (PhotoView) view.findViewById(R.id.photoview);
            progress = (ProgressBar) view.findViewById(R.id.progress);
            attacher = new PhotoViewAttacher(image);
        }
    }
}
