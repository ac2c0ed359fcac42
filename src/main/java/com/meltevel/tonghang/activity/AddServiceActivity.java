/*
 * Lets the user create a new service, or edit one passed in the "userservice" extra, with a title,
 * a description and images shown as thumbnails in a flow layout. Images are kept in two lists:
 * imageUrls for images already on the service, and imagePaths for local files picked from the
 * camera or the gallery. The add button is kept as the last child of the flow layout. Picking,
 * previewing and deleting images each extend or rebuild that layout and the two lists together.
 * The finish action sends the lists to the action creator, and the store's answer arrives in
 * updateView.
 */
package com.meltevel.tonghang.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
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
import com.dalvolor.base.BaseApplication;
import com.dalvolor.base.widget.FlowLayout;
import com.dalvolor.flux.stores.Store;
import com.dalvolor.utils.ImageUtils;
import com.dalvolor.utils.ViewUtil;
import com.meltevel.templete.widget.TitleBar;
import com.meltevel.tonghang.MyApplication;
import com.meltevel.tonghang.R;
import com.meltevel.tonghang.actions.AddServiceActionCreator;
import com.meltevel.tonghang.entity.UserService;
import com.meltevel.tonghang.stores.AddServiceStore;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

@Router("add_service")
public class AddServiceActivity extends TempletWithTopMsgActivity<AddServiceStore,AddServiceActionCreator> {
    @Bind(R.id.activity_add_service_flowlayout)
    FlowLayout flowLayout;
    @Bind(R.id.activity_add_service_input_title)
    EditText inputTitle;
    @Bind(R.id.activity_add_service_input_content)
    EditText inputContent;
    ArrayList<String> imagePaths = new ArrayList<>();
    /**
     * Images that already belonged to the service being edited, kept as given; on update they go
     * to the action creator separately from imagePaths.
     */
    ArrayList<String> imageUrls = new ArrayList<>();
    /**
     * Side length of each square thumbnail: 80 times AutoUtils' width factor for one pixel, so
     * thumbnails keep the same share of screen width across screen sizes.
     */
    final int imageSize = (int) (AutoUtils.getPercentWidth1px()* 80);

    private UserService  userService;

    @Override
    protected boolean flux() {
        return true;
    }

    @Override
    public void initView() {
        super.initView();
        setView(R.layout.activity_add_service);
        // The add button goes in at index 0 of the empty flow layout; every later image is
        // inserted at childCount - 1, so this button stays the last child.
        addImage(0,new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                showAddImageActionSheet();
            }
        }).setImageResource(R.drawable.icon_add_image);

        // Edit mode: a service passed in the extra fills the form and its images; without it the
        // screen adds a new service.
        if(getIntent().getSerializableExtra("userservice")!=null){
            userService = (UserService) getIntent().getSerializableExtra("userservice");
        }
        if(userService!=null){
            titleBar.setTitle("编辑服务");
            this.bindView(userService);
        }else{
            titleBar.setTitle("添加服务");
        }

        titleBar.setTitleColor(Color.WHITE);
        titleBar.setLeftTextColor(Color.WHITE);
        titleBar.setActionTextColor(getResources().getColor(R.color.main_yellow));
        titleBar.addAction(new TitleBar.TextAction("完成") {
            @Override
            public void performAction(View view) {
                // Checks run in order: title, then description, then at least one image across
                // both lists; the first failure shows a toast and nothing is sent.
                String title = inputTitle.getText().toString();

                String content = inputContent.getText().toString();

                if(TextUtils.isEmpty(title)){
                    showToast("请输入服务标题");
                    return;
                }
                if(TextUtils.isEmpty(content)){
                    showToast("请输入服务描述");
                    return;
                }
                if(imagePaths.isEmpty() && imageUrls.isEmpty()){
                    showToast("请至少选择一张图片.");
                    return;
                }

                UserService service = new UserService();
                service.setTitle(title);
                service.setDescription(content);
                // Only the new local files go into imgs; in edit mode the kept remote images
                // travel as the separate imageUrls argument.
                service.setImgs(imagePaths);

                if(userService==null){
                    showWaitDialog("正在添加,请稍后...");
                    actionsCreator().addService(service);

                }else{
                    // Copies the id of the service being edited so the update applies to that
                    // service.
                    service.setId(userService.getId());
                    showWaitDialog("正在更新,请稍后...");
                    actionsCreator().updateService(service,imageUrls);
                }
            }
        });
    }

    /**
     * Fills the form from an existing service and adds one thumbnail per image URL before the add
     * button, recording each URL in imageUrls in the same order.
     */
    private void bindView(UserService userService) {
        inputTitle.setText(userService.getTitle());
        inputContent.setText(userService.getDescription());
        List<String> imgs = userService.getImgs();
        if(imgs!=null){

            for (String img : imgs)
            {
                imageUrls.add(img);

                // Position of this thumbnail: with only the add button present the count is 1, so
                // the first image goes to index 0 and the second to 1; the listener keeps this
                // index as the preview's start position.
                final int index = flowLayout.getChildCount() - 1;
                ImageView iv = addImage(index, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        List<String> images = new ArrayList<>(imagePaths.size());
                        for (String img : imageUrls) {
                            images.add(img);
                        }
                        for (String img : imagePaths) {
                            images.add("file://" + img);
                        }
                        ImagePreviewWithDeleteActivity.showImagePrivew(AddServiceActivity.this, index, images, 1);
                    }
                });
                ImageUtils.loadImage(img, iv);
            }

        }
    }

    /**
     * Creates a center-cropped square thumbnail of imageSize with 5dp right and bottom margins,
     * inserts it into the flow layout at index, and returns it so the caller can set a drawable or
     * load a picture into it.
     */
    private ImageView addImage(int index, View.OnClickListener listener) {
        final int margin = ViewUtil.dp2px(this, 5);
        ImageView iv = new ImageView(this);
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);

        iv.setOnClickListener(listener);
        FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(imageSize, imageSize);
        params.rightMargin = margin;
        params.bottomMargin = margin;
        iv.setLayoutParams(params);
        flowLayout.addView(iv, index);
        return iv;
    }

    /**
     * Receives camera and gallery results: request code 100 comes from the camera option, and any
     * other code reaching here comes from the gallery option, which uses 101.
     */
    GalleryFinal.OnHanlderResultCallback callback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
            // Camera: each new photo is appended to imagePaths and shown just before the add
            // button, leaving the existing thumbnails in place.
            if (reqeustCode == 100) {
                for (PhotoInfo photoInfo : resultList) {
                    final String path = photoInfo.getPhotoPath();
                    imagePaths.add(path);

                    final int index = flowLayout.getChildCount() - 1;
                    ImageView iv = addImage(index, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            List<String> images = new ArrayList<>(imagePaths.size());
                            for (String img : imageUrls) {
                                images.add(img);
                            }
                            for (String img : imagePaths) {
                                images.add("file://" + img);
                            }
                            ImagePreviewWithDeleteActivity.showImagePrivew(AddServiceActivity.this, index, images, 1);
                        }
                    });
                    ImageUtils.loadImage("file://" + path, iv);
                }
            } else {
                // Gallery: the picker opened with imagePaths preselected, so resultList is the
                // whole local selection; the local list and every thumbnail are dropped, and the
                // layout is rebuilt as the add button, then the URLs, then the selected files.
                imagePaths.clear();
                flowLayout.removeAllViews();
                addImage(0, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showAddImageActionSheet();
                    }
                }).setImageResource(R.drawable.icon_add_image);

                for (String img : imageUrls)
                {
                    final int index = flowLayout.getChildCount() - 1;
                    ImageView iv = addImage(index, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            List<String> images = new ArrayList<>(imagePaths.size());
                            for (String img : imageUrls) {
                                images.add(img);
                            }
                            for (String img : imagePaths) {
                                images.add("file://" + img);
                            }
                            ImagePreviewWithDeleteActivity.showImagePrivew(AddServiceActivity.this, index, images, 1);
                        }
                    });
                    ImageUtils.loadImage(img, iv);
                }


                for (PhotoInfo photoInfo : resultList) {
                    final String path = photoInfo.getPhotoPath();
                    imagePaths.add(path);

                    final int index = flowLayout.getChildCount() - 1;
                    ImageView iv = addImage(index, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            List<String> images = new ArrayList<>(imagePaths.size());
                            for (String img : imageUrls) {
                                images.add(img);
                            }
                            for (String img : imagePaths) {
                                images.add("file://" + img);
                            }
                            ImagePreviewWithDeleteActivity.showImagePrivew(AddServiceActivity.this, index, images, 1);
                        }
                    });
                    ImageUtils.loadImage("file://" + path, iv);
                }
            }
        }


        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
        }
    };


    /**
     * Applies the iOS7 action sheet style to the activity theme before the sheet is built, then
     * offers the camera (index 0) or the album.
     */
    private void showAddImageActionSheet() {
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
                        if (index == 0) {
                            GalleryFinal.openCamera(100, callback);
                        } else {
                            // The album allows 6 minus the kept URLs, so 2 remote images leave 4
                            // picks, and it opens with the current local files already selected.
                            FunctionConfig config = new FunctionConfig.Builder()
                                    .setMutiSelectMaxSize(6- imageUrls.size())
                                    .setSelected(imagePaths)
                                    .build();
                            GalleryFinal.openGalleryMuti(101, config, callback);
                        }
                    }
                }).show();
    }

    @Override
    protected void updateView(Store.StoreChangeEvent event) {
        super.updateView(event);
        hideWaitDialog();
        if(event.code == 1){

            if(event.error){
                showToast("添加服务失败:"+event.message);
            }else{

                // Posts message 490 on the app event bus, then hands the stored service back to
                // the caller as the userService extra with RESULT_OK and closes the screen.
                MyApplication.eventBus().post(new BaseApplication.Message(490, "add service success"));

                showToast("添加服务成功.");

                Intent intent = new Intent();
                intent.putExtra("userService",store().service());
                setResult(Activity.RESULT_OK,intent);
                finish();
            }

        }else if(event.code==2){

            if(event.error){
                showToast("更新服务失败:"+event.message);
            }else{

                // Same success steps as adding, including the same message 490; only the toast
                // text differs.
                MyApplication.eventBus().post(new BaseApplication.Message(490, "add service success"));

                showToast("更新服务成功.");

                Intent intent = new Intent();
                intent.putExtra("userService",store().service());
                setResult(Activity.RESULT_OK,intent);
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==1 && resultCode== Activity.RESULT_OK){
            ArrayList<String> images  = (ArrayList<String>) data.getSerializableExtra("imageUrls");
            if(images!=null){
                // Both lists and all thumbnails are rebuilt from the returned list: the add button
                // first, then one thumbnail per entry in the returned order.
                imagePaths.clear();
                imageUrls.clear();
                flowLayout.removeAllViews();
                addImage(0, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showAddImageActionSheet();
                    }
                }).setImageResource(R.drawable.icon_add_image);

                for (int i=0;i<images.size();i++){

                    final int index = flowLayout.getChildCount() - 1;
                    ImageView iv = addImage(index, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            List<String> images = new ArrayList<>(imagePaths.size());
                            for (String img : imageUrls) {
                                images.add(img);
                            }
                            for (String img : imagePaths) {
                                images.add("file://" + img);
                            }
                            ImagePreviewWithDeleteActivity.showImagePrivew(AddServiceActivity.this, index, images, 1);
                        }
                    });
                    String img = images.get(i);
                    ImageUtils.loadImage(img, iv);

                    if(img.startsWith("file://")){
                        imagePaths.add(img.replaceFirst("file://",""));
                    }else{
                        imageUrls.add(img);
                    }
                }
            }
        }
    }
}
