/*
 * Collects a user's first profile: an avatar, name, gender, company, position, college and
 * education, plus one trade and one city. It then hands these to AddTagsAndServicesActivity
 * instead of sending them from here. createRequest zips two network lists (trades and recommended
 * cities) with provinces parsed from the city.json asset into one FirstEditMyInfo. bindView turns
 * that into toggle buttons in two flow layouts and a two-level province/city picker. Button clicks
 * and picker choices set selectTrade and selectCity, and the gallery callback sets imagePath;
 * doPostUserInfo checks all three before starting the next screen. updateView reacts to store
 * events with codes 1 and 2, and a bus message with code 309 closes the screen.
 */
package com.meltevel.tonghang.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.alibaba.fastjson.JSON;
import com.baoyz.actionsheet.ActionSheet;
import com.bigkoo.pickerview.OptionsPickerView;
import com.github.mzule.activityrouter.annotation.Router;
import com.github.mzule.activityrouter.router.Routers;
import com.dalvolor.base.BaseApplication;
import com.dalvolor.base.widget.FlowLayout;
import com.dalvolor.flux.stores.Store;
import com.dalvolor.utils.ImageUtils;
import com.dalvolor.utils.RxBus;
import com.meltevel.templete.activity.BaseLoadDataActivity;
import com.meltevel.templete.widget.TitleBar;
import com.meltevel.tonghang.R;
import com.meltevel.tonghang.actions.FirstEditMyInfoActionCreator;
import com.meltevel.tonghang.entity.City;
import com.meltevel.tonghang.entity.FirstEditMyInfo;
import com.meltevel.tonghang.entity.Province;
import com.meltevel.tonghang.entity.Result;
import com.meltevel.tonghang.entity.Trade;
import com.meltevel.tonghang.retrofit.RetrofitUtil;
import com.meltevel.tonghang.stores.FirstEditMyInfoStore;
import com.zhy.autolayout.config.AutoLayoutConifg;
import com.zhy.autolayout.utils.AutoUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func3;

/**
 * Reachable through the router under "firsteditmyinfo". FirstEditMyInfo is the type that
 * createRequest produces and bindView consumes.
 */
@Router(value = "firsteditmyinfo")
public class FirstEditMyInfoActivity extends BaseLoadDataActivity<FirstEditMyInfo,
        FirstEditMyInfoStore, FirstEditMyInfoActionCreator> {

    /**
     * Local path of the chosen avatar, set only by the gallery callback. While it is empty,
     * doPostUserInfo stops at its first check.
     */
    private String imagePath;

    @Bind(R.id.activity_first_edit_info_iv_user_img)
    ImageView ivHeader;

    @Bind(R.id.activity_first_edit_info_tv_click_select_image)
    TextView tvClickSelectImage;

    @Bind(R.id.activity_first_edit_info_tv_gender)
    TextView tvGender;

    @Bind(R.id.activity_first_edit_myinfo_flowlayout_citys)
    FlowLayout flowLayoutCitys;

    @Bind(R.id.activity_first_edit_myinfo_flowlayout_hangye)
    FlowLayout flowLayoutHangye;

    @Bind(R.id.activity_first_edit_info_input_name)
    EditText inputName;

    @Bind(R.id.activity_first_edit_info_input_position)
    EditText inputPosition;

    @Bind(R.id.activity_first_edit_info_input_company)
    EditText inputCompany;

    @Bind(R.id.activity_first_edit_info_input_college)
    EditText inputCollege;

    @Bind(R.id.activity_first_edit_info_input_educational)
    TextView inputEducational;

    @Bind(R.id.tv_select_other_citys)
    TextView tvSelectOtherCitys;

    /**
     * Province/city picker that initSelectAreaView rebuilds from bindView and
     * actionSelectOtherCitys shows. showSelectGender and showSelectEdu use local pickers of the
     * same name instead of this field.
     */
    OptionsPickerView pvOptions;
    /**
     * Bus subscription made by doPostUserInfo. It is replaced on each submission that passes the
     * checks and ended in onDestroy.
     */
    Subscription subscription;

    /**
     * Current picks, compared by reference with button tags in onClick. Null means nothing is
     * picked, and doPostUserInfo refuses to continue.
     */
    private Trade selectTrade;
    private City selectCity;

    @Override
    public void initView() {
        super.initView();
        titleBar.setTitle("完善个人信息");
        titleBar.setTitleColor(Color.WHITE);
        titleBar.setLeftText("取消");
        titleBar.setLeftTextColor(Color.WHITE);
        titleBar.setActionTextColor(getResources().getColor(R.color.main_yellow));
        // The "下一步" action runs doPostUserInfo, which validates the form before leaving this
        // screen.
        titleBar.addAction(new TitleBar.TextAction("下一步") {
            @Override
            public void performAction(View view) {
                doPostUserInfo();
            }
        });
        setView(R.layout.activity_first_edit_myinfo);
        // The tag holds the gender code later sent as "sex". 1 matches the default text here, and
        // showSelectGender stores index + 1, so the three options map to 1, 2 and 3.
        tvGender.setTag(1);
        tvGender.setText("男");

        // setFlags replaces all of the paint's flags with the underline flag alone, so the text is
        // drawn as an underlined link.
        tvSelectOtherCitys.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    }

    @OnClick({R.id.activity_first_edit_info_iv_user_img, R.id.activity_first_edit_info_tv_click_select_image})
    public void showActionSheetSelectUploadImage(View view) {
        // The theme is set before the sheet is built so the sheet picks up that style.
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
                        // index counts only the two non-cancel buttons: 0 opens the camera and
                        // anything else the gallery. Both report to the same callback, which
                        // ignores the request codes 100 and 101.
                        if (index == 0) {
                            //拍照
                            GalleryFinal.openCamera(100, callback);
                        } else {
                            //从相册选择
                            GalleryFinal.openGallerySingle(101, callback);
                        }
                    }
                })
                .show();
    }

    @OnClick(R.id.activity_first_edit_info_tv_gender)
    public void showSelectGender(View view) {
        hideKeyboard();
        // A new picker is built on every tap and always opens on the first option, whatever was
        // chosen before.
        OptionsPickerView pvOptions = new OptionsPickerView(this);
        final ArrayList<String> data = new ArrayList<String>();
        data.add("男");
        data.add("女");
        data.add("保密");
        pvOptions.setPicker(data);
        pvOptions.setTitle("选择性别");
        pvOptions.setCyclic(false);
        pvOptions.setSelectOptions(0);
        pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                FirstEditMyInfoActivity.this.tvGender.setText(data.get(options1));
                // Stores index + 1 as the code, so picking 保密 (index 2) gives tag 3.
                FirstEditMyInfoActivity.this.tvGender.setTag(options1 + 1);
            }
        });
        pvOptions.show();
    }

    @OnClick(R.id.activity_first_edit_info_input_educational)
    public void showSelectEdu(View view) {
        hideKeyboard();
        OptionsPickerView pvOptions = new OptionsPickerView(this);
        final ArrayList<String> data = new ArrayList<String>();
        data.add("博士");
        data.add("硕士");
        data.add("本科");
        data.add("大专");
        data.add("高中");
        data.add("初中");
        pvOptions.setPicker(data);
        pvOptions.setTitle("选择学历");
        pvOptions.setCyclic(false);
        // Opens on index 2 (本科). Only the text is kept, and doPostUserInfo sends it as "education"
        // exactly as displayed.
        pvOptions.setSelectOptions(2);
        pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                FirstEditMyInfoActivity.this.inputEducational.setText(data.get(options1));
            }
        });
        pvOptions.show();
    }

    @Override
    protected void updateView(Store.StoreChangeEvent event) {
        super.updateView(event);
        // Code 1 is the profile edit result and code 2 the avatar result. Both close the wait
        // dialog first, and only a successful code 1 opens the add_tags_and_services route.
        switch (event.code) {
            case 1:
                hideWaitDialog();
                if (event.error) {
                    //edit failed.
                    showToast("修改用户信息失败:" + event.message);
                } else {
                    showToast("修改成功.");
                    Routers.open(this, "tonghang://add_tags_and_services");
                }
                break;
            case 2:
                hideWaitDialog();
                if (event.error) {
                    showToast("修改头像失败:" + event.message);
                } else {
                    showToast("修改头像成功");
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void bindView(FirstEditMyInfo firstEditMyInfo) {
        // Both layouts are emptied first so a repeated bind does not add a second set of buttons.
        flowLayoutCitys.removeAllViews();
        flowLayoutHangye.removeAllViews();
        // Fits three buttons per row: w = (W − 6m) / 3. For example, with W = 1080 and m = 30, w =
        // (1080 − 180) / 3 = 300. Height uses the same per-pixel scale applied to 40.
        int W = AutoLayoutConifg.getInstance().getScreenWidth();
        int m = (int) (10 * AutoUtils.getPercentWidth1px()); // margin
        int w = (W - 6 * m) / 3;
        int h = (int) (40 * AutoUtils.getPercentWidth1px());
        // The same params instance is passed for every city and trade button added below.
        FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(w, h);
        params.rightMargin = m;
        params.bottomMargin = m;

        if (firstEditMyInfo.getCityList() != null) {
            for (City city : firstEditMyInfo.getCityList()) {
                Button btn = new Button(this);
                btn.setBackgroundResource(R.drawable.bg_btn_city);
                btn.setText(city.getName());
                // The City object itself is the tag. onClick tells cities from trades by the tag's
                // type and finds the selected button by reference.
                btn.setTag(city);
                btn.setOnClickListener(this);
                flowLayoutCitys.addView(btn, params);
            }
        }

        if (firstEditMyInfo.getTradeList() != null) {
            for (Trade trade : firstEditMyInfo.getTradeList()) {
                Button btn = new Button(this);
                btn.setBackgroundResource(R.drawable.bg_btn_city);
                btn.setText(trade.getName());
                btn.setTag(trade);
                btn.setOnClickListener(this);
                flowLayoutHangye.addView(btn, params);
            }
        }

        // The province list only feeds the picker for other cities. The recommended cities above
        // are the quick choices.
        initSelectAreaView(firstEditMyInfo.getProvinceList());
    }

    @OnClick(R.id.tv_select_other_citys)
    public void actionSelectOtherCitys(View view) {
        // Shows the picker that initSelectAreaView built during the last bindView.
        pvOptions.show();
    }

    /**
     * Parallel lists for the picker: options2Items.get(i) is the city list of
     * options1Items.get(i).
     */
    private ArrayList<Province> options1Items = new ArrayList<>();
    private ArrayList<ArrayList<City>> options2Items = new ArrayList<>();

    /**
     * Creates a new picker and refills both shared lists on each call, so picker indices always
     * refer to the latest province list.
     */
    private void initSelectAreaView(List<Province> provinces) {
        pvOptions = new OptionsPickerView(this);
        options1Items.clear();
        options2Items.clear();
        options1Items.addAll(provinces);
        for (Province province : provinces) {
            options2Items.add(province.getCities());
        }
        pvOptions.setPicker(options1Items, options2Items, true);
        pvOptions.setTitle("选择城市");
        pvOptions.setCyclic(false, false, false);
        // Opens on province index 1 and its first city.
        pvOptions.setSelectOptions(1, 0, 0);
        pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                // Maps the wheel indices back to objects. For example, options1 = 1 and option2 =
                // 0 pick the first city of the second province, labelled "province-city".
                City city = options2Items.get(options1).get(option2);
                String name = options1Items.get(options1).getName() + "-" + city.getName();
                // The pick replaces selectCity, and every city button goes back to the unselected
                // background before the extra button is highlighted.
                selectCity = city;
                for (int i = 0; i < flowLayoutCitys.getChildCount(); i++) {
                    flowLayoutCitys.getChildAt(i).setBackgroundResource(R.drawable.bg_btn_city);
                }
                // At most one extra button exists. Later picks retitle, retag and highlight it
                // instead of adding another.
                if (btnOtherCity != null) {
                    btnOtherCity.setText(name);
                    btnOtherCity.setTag(city);
                    btnOtherCity.setBackgroundResource(R.drawable.bg_btn_city_selector);
                } else {
                    btnOtherCity = new Button(FirstEditMyInfoActivity.this);
                    btnOtherCity.setBackgroundResource(R.drawable.bg_btn_city_selector);
                    // On first creation the button shows only the city name. Later picks use the
                    // "province-city" label from above.
                    btnOtherCity.setText(city.getName());
                    btnOtherCity.setTag(city);
                    btnOtherCity.setOnClickListener(FirstEditMyInfoActivity.this);
                    // Same three-per-row size as computed in bindView.
                    int W = AutoLayoutConifg.getInstance().getScreenWidth();
                    int m = (int) (10 * AutoUtils.getPercentWidth1px()); // margin
                    int w = (W - 6 * m) / 3;
                    int h = (int) (40 * AutoUtils.getPercentWidth1px());
                    FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(w, h);
                    params.rightMargin = m;
                    params.bottomMargin = m;
                    flowLayoutCitys.addView(btnOtherCity, params);
                }
            }
        });
    }

    /**
     * Button for a city chosen from the picker. It is created on the first choice, then reused,
     * and it uses the same onClick as the other city buttons.
     */
    Button btnOtherCity;

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getTag() != null && v.getTag() instanceof City) {
                if (selectCity != null && selectCity == v.getTag()) {
                    //unselect city
                    selectCity = null;
                    v.setBackgroundResource(R.drawable.bg_btn_city);
                } else {
                    //select city
                    selectCity = ((City) v.getTag());
                    v.setBackgroundResource(R.drawable.bg_btn_city_selector);
                    for (int i = 0; i < flowLayoutCitys.getChildCount(); i++) {
                        View view = flowLayoutCitys.getChildAt(i);
                        // Only Buttons other than v are reset, so v keeps the selected background
                        // just set.
                        if (view instanceof Button && view != v) {
                            view.setBackgroundResource(R.drawable.bg_btn_city);
                        }
                    }
            }
        } else if (v.getTag() != null && v.getTag() instanceof Trade) {
            if (selectTrade != null && selectTrade == v.getTag()) {
                //unselect trade
                selectTrade = null;
                v.setBackgroundResource(R.drawable.bg_btn_city);
            } else {
                selectTrade = ((Trade) v.getTag());
                v.setBackgroundResource(R.drawable.bg_btn_city_selector);
                for (int i = 0; i < flowLayoutHangye.getChildCount(); i++) {
                    View view = flowLayoutHangye.getChildAt(i);
                    if (view instanceof Button && view != v) {
                        view.setBackgroundResource(R.drawable.bg_btn_city);
                    }
                }
            }
        }
    }

    /**
     * Checks required values in this order: avatar, name, company, trade, city. At the first
     * missing one it shows a toast and returns. Position, college and education may be empty.
     */
    private void doPostUserInfo() {
        if (TextUtils.isEmpty(imagePath)) {
            showToast("请选择头像.");
            return;
        }

        String name = inputName.getText().toString();
        if (TextUtils.isEmpty(name)) {
            showToast("请填写真实姓名");
            return;
        }
        // The tag is an Integer from 1 to 3, sent as its decimal string.
        String gender = String.valueOf(tvGender.getTag());
        String company = inputCompany.getText().toString();
        if (TextUtils.isEmpty(company)) {
            showToast("请填写公司名称.");
            return;
        }
        String position = inputPosition.getText().toString();
        String college = inputCollege.getText().toString();
        String edu = inputEducational.getText().toString();
        if (selectTrade == null) {
            showToast("请选择所在行业.");
            return;
        }

        if (selectCity == null) {
            showToast("请选择所在城市.");
            return;
        }

        String cityId = String.valueOf(selectCity.getId());
        // The province id comes from the selected City, not from the picker's province wheel.
        String provinceId = String.valueOf(selectCity.getProvinceId());
        String tradeId = String.valueOf(selectTrade.getId());

        HashMap<String, String> params = new HashMap<>();
        params.put("name", name);
        params.put("sex", gender);
        params.put("college", college);
        params.put("position", position);
        params.put("tradeId", tradeId);
        params.put("provinceId", provinceId);
        params.put("cityId", cityId);
        params.put("company", company);
        params.put("education", edu);
        // tags is always sent empty from this screen.
        params.put("tags", "");

        // Nothing goes to the server here. The image path and the map, passed as a Serializable
        // HashMap, travel as extras to the next screen.
        Intent intent = new Intent(this, AddTagsAndServicesActivity.class);
        intent.putExtra("imagePath", imagePath);
        intent.putExtra("infoParams", params);
        startActivity(intent);

        // Subscribed after starting the next screen, so this one stays behind it until the
        // matching bus message finishes it. An earlier tap's subscription ends first.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        subscription = RxBus.getDefault()
                .toObserverable(BaseApplication.Message.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BaseApplication.Message>() {
                    @Override
                    public void call(BaseApplication.Message message) {
                        // Only code 309 with msg "index" finishes this screen; any other message
                        // on the bus is ignored.
                        if (message.code == 309 && message.msg.equals("index")) {
                            finish();
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the bus subscription so the bus no longer delivers to this destroyed activity.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    @Override
    protected Observable<FirstEditMyInfo> createRequest() {
        // Both network calls are composed with RetrofitUtil.applySchedulers, which is typed here
        // as turning a Result<T> stream into a T stream.
        Observable.Transformer<Result<ArrayList<Trade>>, ArrayList<Trade>> tradesTransformer
                = RetrofitUtil.applySchedulers();
        Observable.Transformer<Result<ArrayList<City>>, ArrayList<City>> citiesTransformer
                = RetrofitUtil.applySchedulers();

        Observable<ArrayList<Trade>> tradesObservable = RetrofitUtil.getService()
                .gettradeList()
                .compose(tradesTransformer);

        Observable<ArrayList<City>> citysObservable = RetrofitUtil.getService()
                .getRecommendArea()
                .compose(citiesTransformer);

        // The asset read has no scheduler of its own and runs on whatever thread subscribes to it.
        Observable<List<Province>> provinceObservable = Observable.create(new Observable.OnSubscribe<List<Province>>() {
            @Override
            public void call(Subscriber<? super List<Province>> subscriber) {
                try {
                    ByteArrayOutputStream bout = new ByteArrayOutputStream();
                    // Reads city.json fully into memory in 1 KB chunks. new String(bytes) decodes
                    // it with the platform default charset.
                    BufferedInputStream in = new BufferedInputStream(getAssets().open("city.json"));
                    byte b[] = new byte[1024];
                    int len = 0;//一次读取长度
                    while ((len = in.read(b)) != -1) {
                        bout.write(b, 0, len);
                        bout.flush();
                    }
                    in.close();// 关流
                    String json = new String(bout.toByteArray());
                    bout.close();
                    // fastjson maps the JSON array to Province objects, which the picker then
                    // lists.
                    List<Province> arr = JSON.parseArray(json, Province.class);
                    // Emits the list once and completes, but only while someone is still
                    // subscribed.
                    if (subscriber != null && !subscriber.isUnsubscribed()) {
                        subscriber.onNext(arr);
                        subscriber.onCompleted();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

        // zip pairs the first item from each of the three sources and builds one FirstEditMyInfo
        // once all three have emitted.
        return Observable.zip(tradesObservable, citysObservable, provinceObservable, new Func3<ArrayList<Trade>, ArrayList<City>, List<Province>, FirstEditMyInfo>() {
            @Override
            public FirstEditMyInfo call(ArrayList<Trade> trades, ArrayList<City> cities, List<Province> provinces) {
                return new FirstEditMyInfo(trades, cities, provinces);
            }
        });
    }

    /**
     * Shared by the camera and gallery. It hides the placeholder text, shows the image view, loads
     * the first photo by file URI, and keeps that path for doPostUserInfo.
     */
    GalleryFinal.OnHanlderResultCallback callback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
            tvClickSelectImage.setVisibility(View.GONE);
            ivHeader.setVisibility(View.VISIBLE);
            // Only the first result is used, matching the single-photo requests.
            ImageUtils.loadImage("file://" + resultList.get(0).getPhotoPath(), ivHeader);
            FirstEditMyInfoActivity.this.imagePath = resultList.get(0).getPhotoPath();
        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {

        }
    };

    /**
     * Hides the soft keyboard for the focused view so it does not cover a picker. It does nothing
     * when no view has focus.
     */
    private void hideKeyboard() {
        if (getCurrentFocus() != null) {
            InputMethodManager manager = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
