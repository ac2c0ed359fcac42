/*
 * Screen for writing a post made of text plus optional photos. initView sets up the title bar with
 * a publish action and puts an add-image tile into the flow layout. Photos from the camera, the
 * gallery or the preview screen update imagePaths and rebuild or extend the thumbnails, and the
 * add tile always stays last. The publish action passes the text and imagePaths to the action
 * creator. updateView then hides the wait dialog and either reports the error or finishes the
 * screen.
 */
package com.meltevel.tonghang.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Bind;

import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.baoyz.actionsheet.ActionSheet;
import com.github.mzule.activityrouter.annotation.Router;
import com.dalvolor.base.widget.FlowLayout;
import com.dalvolor.flux.stores.Store;
import com.dalvolor.utils.ImageUtils;
import com.dalvolor.utils.ViewUtil;
import com.meltevel.templete.widget.TitleBar;
import com.meltevel.tonghang.R;
import com.meltevel.tonghang.actions.PublishActionCreator;
import com.meltevel.tonghang.stores.PublishStore;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 发布同行圈
 */
@Router("publish")
public class PublishActivity extends TempletWithTopMsgActivity<PublishStore, PublishActionCreator> {
    @Bind(R.id.activity_publish_flowlayout)
    FlowLayout flowLayout;
    @Bind(R.id.activity_publish_input_content)
    EditText inputContent;
    private ArrayList<String> imagePaths = new ArrayList<>();
    /**
     * Side length in pixels of every square tile: 80 units scaled by AutoUtils' per-pixel width
     * ratio.
     */
    final int imageSize = (int) (AutoUtils.getPercentWidth1px() * 80);

    /**
     * Lets onRequestPermissionsResult tell this screen's camera permission request apart from
     * other requests.
     */
    private int permissionRequestCode = 88;//请求权限


    @Override
    public void initView() {
        super.initView();
        titleBar.setTitle("发布同行圈");
        titleBar.setTitleColor(Color.WHITE);
        titleBar.setLeftTextColor(Color.WHITE);
        titleBar.setActionTextColor(getResources().getColor(R.color.main_yellow));
        // Only empty text blocks publishing; an empty imagePaths list is still sent.
        titleBar.addAction(new TitleBar.TextAction("发布") {
            @Override
            public void performAction(View view) {
                String content = inputContent.getText().toString();
                if (TextUtils.isEmpty(content)) {
                    showToast("请输入内容.");
                } else {
                    showWaitDialog("正在发布...请稍后.");
                    actionsCreator().publish(content, imagePaths);
                }
            }
        });
        setView(R.layout.activity_publish);
        // The add tile is inserted at 0 while the layout is empty. Later thumbnails go in at
        // childCount - 1, which keeps this tile last.
        addImage(0, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddImageActionSheet();
            }
        }).setImageResource(R.drawable.icon_add_image);
    }

    /**
     * Makes a center-cropped square tile of imageSize with 5dp right and bottom margins and
     * inserts it into flowLayout at position. The tile is returned so the caller can set a
     * drawable or load an image into it. position must lie between 0 and the current child count.
     */
    private ImageView addImage(int position, View.OnClickListener listener) {
        int margin = ViewUtil.dp2px(this, 5);
        ImageView iv = new ImageView(this);
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        iv.setOnClickListener(listener);
        FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(imageSize, imageSize);
        params.rightMargin = margin;
        params.bottomMargin = margin;
        iv.setLayoutParams(params);
        flowLayout.addView(iv, position);
        return iv;
    }

    private void showAddImageActionSheet() {
        // The activity theme is changed before the sheet is built, so the sheet takes its styling
        // from ActionSheetStyleiOS7.
        setTheme(R.style.ActionSheetStyleiOS7);
        ActionSheet.createBuilder(this, getSupportFragmentManager())
                .setCancelButtonTitle("取消")
                .setOtherButtonTitles("拍照", "从相册选择")
                .setCancelableOnTouchOutside(true)
                .setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        // Index 0 is "拍照" and any other index is "从相册选择"; cancel is a separate
                        // button and does not reach this method.
                        if (index == 0) {
                            String[] permits = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                            // 6.0 及以上需要动态申请权限
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !checkPermissionGranted(permits)) {
                                // When permission is missing, the camera is not opened here;
                                // onRequestPermissionsResult opens it after a grant.
                                requestPermission("", permissionRequestCode, permits);
                            } else {
                                // Request code 100 tells the callback that the result came from
                                // the camera, so it appends rather than replaces.
                                GalleryFinal.openCamera(100, callback);
                            }
                        } else {
                            // The gallery opens with the current imagePaths preselected and a
                            // limit of 6. Under request code 101 the callback replaces the whole
                            // list with the returned selection.
                            FunctionConfig config = new FunctionConfig.Builder()
                                    .setMutiSelectMaxSize(6)
                                    .setSelected(imagePaths)
                                    .build();
                            GalleryFinal.openGalleryMuti(101, config, callback);
                        }
                    }
                })
                .show();
    }

    /**
     * The user's answer arrives in onRequestPermissionsResult under requestCode.
     */
    private void requestPermission(final String permissionDes, final int requestCode, final String[] permissions) {
        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }

    /**
     * Returns true only if every listed permission is granted and stops at the first missing one.
     * An empty array gives true.
     */
    private boolean checkPermissionGranted(String[] permissions) {
        boolean flag = true;
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                flag = false;
                break;
            }
        }
        return flag;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results for any other request code go to the superclass unchanged.
        if (requestCode == permissionRequestCode) {
            if (verifyPermissions(grantResults)) {
                GalleryFinal.openCamera(100, callback);
            } else {
                showToast("暂无权限执行相关操作！");
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * An empty result array counts as denied. Otherwise every entry must be granted; for example
     * {GRANTED, DENIED} gives false.
     */
    public boolean verifyPermissions(int[] grantResults) {
        // At least one result must be checked.
        if (grantResults.length < 1) {
            return false;
        }

        // Verify that each required permission has been granted, otherwise return false.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    GalleryFinal.OnHanlderResultCallback callback = new GalleryFinal.OnHanlderResultCallback() {

        @Override
        public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
            // Camera results are appended after the existing thumbnails. Any other request code,
            // here the gallery's 101, rebuilds everything from the result list.
            if (reqeustCode == 100) {
                for (PhotoInfo photoInfo : resultList) {
                    final String path = photoInfo.getPhotoPath();
                    imagePaths.add(path);
                    // childCount - 1 is the add tile's position, so the new thumbnail goes just
                    // before it. For example, with 2 thumbnails plus the tile, childCount is 3, so
                    // index is 2 and the tile moves to 3. The index also equals the photo's
                    // position in imagePaths and becomes the preview's starting page.
                    final int index = flowLayout.getChildCount() - 1;
                    ImageView iv = addImage(index, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            List<String> images = new ArrayList<String>(imagePaths.size());
                            for (String img : imagePaths) {
                                images.add("file://" + img);
                            }
                            ImagePreviewWithDeleteActivity.showImagePrivew(PublishActivity.this, index, images, 1);
                        }
                    });
                    ImageUtils.loadImage("file://" + path, iv);
                }
            } else {
                // The gallery returns the full selection, including the preselected paths. The
                // list and all tiles are therefore cleared, and the add tile is re-added first so
                // each insert at childCount - 1 lands before it.
                imagePaths.clear();
                flowLayout.removeAllViews();
                addImage(0, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showAddImageActionSheet();
                    }
                }).setImageResource(R.drawable.icon_add_image);
                for (PhotoInfo photoInfo : resultList) {
                    final String path = photoInfo.getPhotoPath();
                    imagePaths.add(path);
                    final int index = flowLayout.getChildCount() - 1;
                    ImageView iv = addImage(index, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            List<String> images = new ArrayList<String>(imagePaths.size());
                            for (String img : imagePaths) {
                                images.add("file://" + img);
                            }
                            ImagePreviewWithDeleteActivity.showImagePrivew(PublishActivity.this, index, images, 1);
                        }
                    });
                    ImageUtils.loadImage("file://" + path, iv);
                }
            }
        }

        // A failed pick changes nothing; imagePaths and the thumbnails stay as they were.
        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {

        }
    };

    /**
     * Every store event is treated as the publish result: the wait dialog is hidden, then either
     * the error message is shown or a success toast appears and the screen closes.
     */
    @Override
    protected void updateView(Store.StoreChangeEvent event) {
        super.updateView(event);
        hideWaitDialog();
        if (event.error) {
            showToast("发布失败:" + event.message);
        } else {
            showToast("发布成功");
            finish();
        }
    }

    @Override
    protected boolean flux() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the preview screen opened from a thumbnail. If its "imageUrls" extra
        // is null, the current images are left as they are.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            ArrayList<String> images = (ArrayList<String>) data.getSerializableExtra("imageUrls");
            if (null != images) {
                imagePaths.clear();
                flowLayout.removeAllViews();
                addImage(0, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showAddImageActionSheet();
                    }
                }).setImageResource(R.drawable.icon_add_image);
                for (int i = 0; i < images.size(); i++) {
                    String url = images.get(i).replaceFirst("file://", "");
                    imagePaths.add(url);
                    final int index = flowLayout.getChildCount() - 1;
                    ImageView iv = addImage(index, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            List<String> images = new ArrayList<String>(imagePaths.size());
                            for (String img : imagePaths) {
                                images.add("file://" + img);
                            }
                            ImagePreviewWithDeleteActivity.showImagePrivew(PublishActivity.this, index, images, 1);
                        }
                    });
                    ImageUtils.loadImage("file://" + url, iv);
                }
            }
        }
    }
}
