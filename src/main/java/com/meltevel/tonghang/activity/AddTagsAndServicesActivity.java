/*
 * Collects tags for a profile update and lets the user add one service along the way. The route
 * supplies an image path and a map of profile fields. The finish action puts the tags into that
 * map and sends it with the image file to modifyInfo, and the store's answer arrives in
 * updateView. Adding a service opens AddServiceActivity for a result, and a returned service
 * replaces the add button with a card that shows it.
 */
package com.meltevel.tonghang.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.github.mzule.activityrouter.annotation.Router;
import com.github.mzule.activityrouter.router.Routers;
import com.dalvolor.base.BaseApplication;
import com.dalvolor.flux.stores.Store;
import com.dalvolor.utils.ImageUtils;
import com.dalvolor.utils.RxBus;
import com.meltevel.templete.widget.TitleBar;
import com.meltevel.tonghang.R;
import com.meltevel.tonghang.actions.FirstEditMyInfoActionCreator;
import com.meltevel.tonghang.entity.UserService;
import com.meltevel.tonghang.stores.FirstEditMyInfoStore;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

@Router({"add_tags_and_services/:imagePath/:infoParams"})
public class AddTagsAndServicesActivity extends TempletWithTopMsgActivity<FirstEditMyInfoStore, FirstEditMyInfoActionCreator> {

    @Override
    protected boolean flux() {
        return true;
    }

    String imagePath;
    HashMap<String,String> params;



    @Bind(R.id.user_services__btn_to_add_service)
    View btnGotoAddService;

    @Bind(R.id.user_services_relativeLayout)
    View userServiceLayout;

    @Bind(R.id.user_serviec_iv_icon)
    ImageView ivIcon;

    @Bind(R.id.user_serviec_tv_title)
    TextView tvTitle;

    @Bind(R.id.user_serviec_tv_content)
    TextView tvContent;
    /**
     * 标签
     */
    @Bind(R.id.activity_add_tags_input_tag)
    EditText inputTags;

    UserService userService;
    @Override
    public void initView() {
        super.initView();

        titleBar.setTitle("添加标签和服务");
        titleBar.setTitleColor(Color.WHITE);
        titleBar.setLeftText("返回");
        titleBar.setLeftTextColor(Color.WHITE);
        titleBar.setActionTextColor(getResources().getColor(R.color.main_yellow));
        titleBar.addAction(new TitleBar.TextAction("完成") {
            @Override
            public void performAction(View view) {
                // Runs only on click, after initView has filled params and imagePath, so both
                // fields are read at that time; empty tags stop the submit with a toast.
                String tags = inputTags.getText().toString();
                if(TextUtils.isEmpty(tags)){
                    showToast("请输入您的标签.");
                    return;
                }
                params.put("tags",tags);


                showWaitDialog("正在修改...请稍后.");
                actionsCreator().modifyInfo(params,new File(imagePath));
            }
        });

        // Opened through the route, infoParams is the URL's plain string, not the map.
        Serializable infoParams = getIntent().getSerializableExtra("infoParams");
        params = infoParams instanceof HashMap ? (HashMap<String, String>) infoParams : new HashMap<String, String>();

        imagePath = getIntent().getStringExtra("imagePath");
        // setView comes before the two visibility calls, which start the screen with the add
        // button shown and the service card hidden.
        setView(R.layout.activity_add_tags_and_services);
        btnGotoAddService.setVisibility(View.VISIBLE);
        userServiceLayout.setVisibility(View.GONE);
    }

    @Override
    protected void updateView(Store.StoreChangeEvent event) {
        super.updateView(event);
        hideWaitDialog();
        // Code 1 is the profile update result; on success the index route is opened, message 309
        // is posted on RxBus and this screen closes.
        if(event.code == 1){
            if(event.error){
                showToast("修改信息失败:"+event.message);
            }else{
                showToast("修改信息成功");
                Routers.open(this, "tonghang://index");
                RxBus.getDefault().post(new BaseApplication.Message(309, "index"));
                finish();
            }
        }
    }


    @OnClick(R.id.user_services__btn_to_add_service)
    public void toAddService(View v){
        Intent intent = new Intent(this, AddServiceActivity.class);
        // Request code 1 is the one that onActivityResult below checks for.
        startActivityForResult(intent,1);
    }

    @OnClick(R.id.act_add_service_iv_goto_serviceinfo)
    public void toServiceInfo(View v){
        Routers.open(this,"tonghang://tonghangservice");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode==Activity.RESULT_OK && requestCode==1){
            // Reads the userService extra that AddServiceActivity sets on success; when it is
            // present, the card takes the add button's place.
            userService = (UserService) data.getSerializableExtra("userService");
            if(userService!=null){

                userServiceLayout.setVisibility(View.VISIBLE);
                btnGotoAddService.setVisibility(View.GONE);
                List<String> images = userService.getImgs();
                if(images!=null && images.size()>0){
                    // Only the first image is shown, using its URL with the "!cover.h" suffix
                    // appended; with no images the icon is left unchanged.
                    ImageUtils.loadImage(userService.getImgs().get(0)+"!cover.h",ivIcon);
                }

                tvTitle.setText(userService.getTitle());
                tvContent.setText(userService.getDescription());

            }
        }
    }
}
