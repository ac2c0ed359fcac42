/*
 * Lets a signed-in user edit their profile: name, sex, company, position, college, education,
 * header image, one city and one trade. initView fills the form from the cached profile, or opens
 * login and finishes when there is none. It then starts loadData, which runs createRequest to zip
 * the trade list, the recommended cities and a province/city list parsed from a bundled asset into
 * one FirstEditMyInfo. bindView turns that data into chip buttons whose clicks reach onClick and
 * set selectCity or selectTrade, and it builds the picker for other cities. Submitting gathers the
 * form in doPostUserInfo and hands it to the action creator, and updateView reacts to the store's
 * result codes.
 */
package com.meltevel.tonghang.activity;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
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
import com.dalvolor.base.widget.FlowLayout;
import com.dalvolor.flux.stores.Store;
import com.dalvolor.utils.ImageUtils;
import com.meltevel.templete.widget.TitleBar;
import com.meltevel.tonghang.MyApplication;
import com.meltevel.tonghang.R;
import com.meltevel.tonghang.actions.FirstEditMyInfoActionCreator;
import com.meltevel.tonghang.entity.City;
import com.meltevel.tonghang.entity.FirstEditMyInfo;
import com.meltevel.tonghang.entity.Province;
import com.meltevel.tonghang.entity.Result;
import com.meltevel.tonghang.entity.Trade;
import com.meltevel.tonghang.entity.UserInfo;
import com.meltevel.tonghang.retrofit.RetrofitUtil;
import com.meltevel.tonghang.stores.FirstEditMyInfoStore;
import com.zhy.autolayout.config.AutoLayoutConifg;
import com.zhy.autolayout.utils.AutoUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func3;
import rx.schedulers.Schedulers;

@Router("editmyinfo")
public class EditMyInfoActivity extends TempletWithTopMsgActivity<FirstEditMyInfoStore,FirstEditMyInfoActionCreator> {

    @Bind(R.id.activity_first_edit_info_iv_user_img)
    ImageView ivHeader;
    @Bind(R.id.activity_first_edit_info_tv_click_select_image)
    TextView tvClickSelectImage;
    @Bind(R.id.activity_first_edit_info_tv_gender)
    TextView tvGender;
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

    @Bind(R.id.activity_first_edit_myinfo_flowlayout_hangye)
    FlowLayout flowLayoutHangye;

    @Bind(R.id.activity_first_edit_myinfo_flowlayout_citys)
    FlowLayout flowLayoutCitys;

    /**
     * The chosen city and trade are set only by chip taps or the city picker, and are read when
     * submitting. Both start null, so a profile city that bindView merely highlights is not sent
     * unless it is tapped.
     */
    private City selectCity;
    private Trade selectTrade;

    /**
     * The profile loaded in initView. bindView reads its city and trade, and initView returns
     * before loading data when it is null.
     */
    UserInfo userInfo;

    /**
     * Extra chip for a city chosen in the picker. It is created on the first pick and relabelled
     * on later picks, so at most one such chip is added.
     */
    Button btnOtherCity;


    /**
     * The province/city picker assigned only in initSelectAreaView, so it stays null until
     * bindView has run. actionSelectOtherCitys shows it.
     */
    OptionsPickerView pvOptions;
    /**
     * Parallel lists for the picker: options2Items.get(i) holds the cities of
     * options1Items.get(i). Both are cleared and refilled together.
     */
    private ArrayList<Province> options1Items = new ArrayList<>();
    private ArrayList<ArrayList<City>> options2Items = new ArrayList<>();

    /**
     * Local path of a newly picked header image. Null or empty means the current image is kept. It
     * is cleared after a successful save so a later submit does not upload the same file again.
     */
    private String imagePath;

    @Override
    public void initView(){
        super.initView();

        titleBar.setTitle("编辑个人信息");
        titleBar.setTitleColor(Color.WHITE);
        titleBar.setLeftText("返回");
        titleBar.setLeftTextColor(Color.WHITE);
        titleBar.setActionTextColor(getResources().getColor(R.color.main_yellow));
        // The submit action sends the whole form through doPostUserInfo.
        titleBar.addAction(new TitleBar.TextAction("提交") {
            @Override
            public void performAction(View view) {
                doPostUserInfo();
            }
        });


        // The bound fields are read right after this, so the layout holding their ids must be in
        // place by now.
        setView(R.layout.activity_edit_myinfos);



        // ADJUST_PAN pans the window instead of resizing it when the keyboard opens. The keyboard
        // is also hidden at start.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        hideKeyboard();

        // A null profile means no signed-in user. The else branch opens login and returns before
        // any data load, so bindView never runs without userInfo.
        userInfo = MyApplication.instance().accountService().profile();
        if (userInfo != null){
            // Only one of the placeholder text and the header image is visible. The image is shown
            // when the profile has a picture URL.
            if (TextUtils.isEmpty(userInfo.getPic())){
                tvClickSelectImage.setVisibility(View.VISIBLE);
                ivHeader.setVisibility(View.GONE);
            }else{
                tvClickSelectImage.setVisibility(View.GONE);
                ivHeader.setVisibility(View.VISIBLE);
                ImageUtils.loadImages(userInfo.getPic() + "!cover.h", ivHeader);
            }

            inputName.setText(userInfo.getName());
            // Maps the sex code to a label: 1 shows 男, 2 shows 女, and any other code, such as 0,
            // shows 保密. The raw code goes into the tag, where showSelectGender and doPostUserInfo
            // read it back.
            int sex = userInfo.getSex();
            String gender_ = "保密";
            if (sex == 1){
                gender_ = "男";
            }else if (sex == 2){
                gender_ = "女";
            }
            tvGender.setText(gender_);
            tvGender.setTag(sex);
            inputCompany.setText(userInfo.getCompany());
            inputPosition.setText(userInfo.getPosition());
            inputCollege.setText(userInfo.getCollege());
            inputEducational.setText(userInfo.getEducation());

        }else{
            showToast("请先登录.");
            Routers.open(EditMyInfoActivity.this,"tonghang://login");
            finish();
            return;
        }


        // Runs only after the form is filled and userInfo is known to be non-null.
        loadData(createRequest());

    }
    @Override
    protected boolean flux() {
        return true;
    }

    /**
     * Builds, without starting it, one Observable that emits a single FirstEditMyInfo once each of
     * the three sources has emitted. Nothing runs until loadData subscribes.
     */
    protected Observable<FirstEditMyInfo> createRequest(){
        // Each transformer is typed for its own Result payload, and per those types it turns the
        // Result wrapper into the bare list.
        final Observable.Transformer<Result<ArrayList<Trade>>, ArrayList<Trade>> tradesTransformer = RetrofitUtil.applySchedulers();
        final Observable.Transformer<Result<ArrayList<City>>, ArrayList<City>> citiesTransformer = RetrofitUtil.applySchedulers();
        Observable<ArrayList<Trade>> tradesObservable = RetrofitUtil.getService()
                .gettradeList()
                .compose(tradesTransformer);

        Observable<ArrayList<City>> citysObservable;

        citysObservable = RetrofitUtil.getService().getRecommendArea().compose(citiesTransformer);

        // Reads the bundled city.json asset and parses it into Province objects. The work runs on
        // the subscribing thread, which loadData makes an io thread.
        Observable<List<Province>> provinceObservable = Observable.create(new Observable.OnSubscribe<List<Province>>() {
            @Override
            public void call(Subscriber<? super List<Province>> subscriber) {
                try{
                    //城市列表
                    ByteArrayOutputStream bout = new ByteArrayOutputStream();
                    BufferedInputStream in = new BufferedInputStream(getAssets().open("city.json"));
                    byte[] buffer = new byte[1024];
                    // Copies the stream in 1 KB chunks until read returns -1 at end of stream.
                    for (int len = 0;(len = in.read(buffer)) != -1; ){
                        bout.write(buffer,0,len);
                        bout.flush();
                    }
                    in.close();

                   // Decodes with the platform default charset, which on Android is UTF-8.
                   String json  = new String(bout.toByteArray());
                    bout.close();
                    List<Province> ps = JSON.parseArray(json,Province.class);
                    // Emits only while the subscriber still listens, then completes so zip can
                    // finish.
                    if (subscriber != null && !subscriber.isUnsubscribed()){
                        subscriber.onNext(ps);
                        subscriber.onCompleted();
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });


        // zip waits for one item from each source and combines the three in this order.
        return Observable.zip(tradesObservable, citysObservable,provinceObservable ,new Func3<ArrayList<Trade>, ArrayList<City>,List<Province>, FirstEditMyInfo>() {
            @Override
            public FirstEditMyInfo call(ArrayList<Trade> trades, ArrayList<City> cities,List<Province> provinces) {
                return new FirstEditMyInfo(trades,cities,provinces);
            }
        });
    }

    /**
     * Rebuilds both chip rows from scratch, so a repeated call does not duplicate chips. It needs
     * userInfo to be set, which initView ensures.
     */
    protected void bindView(FirstEditMyInfo firstEditMyInfo){
        flowLayoutCitys.removeAllViews();
        flowLayoutHangye.removeAllViews();

        // Sizes chips three per row. With screen width W and margin m of 10 scaled px, each chip
        // is (W - 6m)/3 wide; for example, W = 1080 and m = 15 gives (1080 - 90)/3 = 330. Height
        // is 40 scaled px.
        int W = AutoLayoutConifg.getInstance().getScreenWidth();
        int m = (int) (10 * AutoUtils.getPercentWidth1px());
        int w = (W - 6*m)/3;
        int h = (int) (40 * AutoUtils.getPercentWidth1px());
        // This one LayoutParams object is shared by every chip in both rows.
        FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(w,h);
        params.rightMargin = m;
        params.bottomMargin = m;
        // If the profile has a city that is not among the recommended cities, slot 0 is
        // overwritten with a City built from the profile. This keeps the user's current city
        // visible as a chip.
        boolean isIn = false;
        // Checks by name whether the profile's city appears in the recommended list. A null list
        // skips the check.
        if (firstEditMyInfo.getCityList() != null){
            for (int i = 0; i< firstEditMyInfo.getCityList().size() ;i++ ){
                if (userInfo.getCity() != null && userInfo.getCity().equals(firstEditMyInfo.getCityList().get(i).getName())){
                    isIn = true;
                }
            }
        }
        if (isIn != true && !TextUtils.isEmpty(userInfo.getCity()) && firstEditMyInfo.getCityList() != null
                && !firstEditMyInfo.getCityList().isEmpty()){
            City profileCity = new City();
            profileCity.setName(userInfo.getCity());
            profileCity.setId(userInfo.getCityId());
            profileCity.setProvince(userInfo.getProvince());
            profileCity.setProvinceId(userInfo.getProvinceId());
            // set(0) replaces an entry rather than inserting one, so the row keeps its length and
            // its three-per-row grid.
            firstEditMyInfo.getCityList().set(0,profileCity);
        }
        if (firstEditMyInfo.getCityList() != null) {
            for(City city :firstEditMyInfo.getCityList()){
                // A chip whose name matches the profile city gets the selected background. All
                // others get the plain one, and so does every chip when the profile has no city.
                // The City in the tag is what onClick reads.
                if("".equals(userInfo.getCity())||userInfo.getCity()==null||!city.getName().equals(userInfo.getCity())){
                    Button btn = new Button(this);
                    btn.setBackgroundResource(R.drawable.bg_btn_city);
                    btn.setText(city.getName());
                    btn.setTag(city);
                    btn.setOnClickListener(this);
                    flowLayoutCitys.addView(btn,params);
                }else {
                    Button btn = new Button(this);
                    btn.setBackgroundResource(R.drawable.bg_btn_city_selector);
                    btn.setText(city.getName());
                    btn.setTag(city);
                    btn.setOnClickListener(this);
                    flowLayoutCitys.addView(btn,params);
                }

            }
        }

        // Same rule for trades. The profile's trade replaces slot 0 when it is not in the list,
        // and highlighting it does not set selectTrade.
        boolean isTradeIn = false;
        if (firstEditMyInfo.getTradeList() != null){
            for (int i = 0; i< firstEditMyInfo.getTradeList().size() ;i++ ){
                if (userInfo.getTrade() != null && userInfo.getTrade().equals(firstEditMyInfo.getTradeList().get(i).getName())){
                     isTradeIn = true;
                }
            }
        }
        if (isTradeIn != true && !TextUtils.isEmpty(userInfo.getTrade()) && firstEditMyInfo.getTradeList() != null
                && !firstEditMyInfo.getTradeList().isEmpty()){
            Trade profileTrade = new Trade();
            profileTrade.setId(userInfo.getTradeId());
            profileTrade.setName(userInfo.getTrade());
            profileTrade.setEnName("");
            // As with cities, set keeps the trade row at its original length.
            firstEditMyInfo.getTradeList().set(0,profileTrade);
        }
        if (firstEditMyInfo.getTradeList() != null){
            for(Trade trade : firstEditMyInfo.getTradeList()){
                // Uses the same highlight rule as the cities. The Trade in the tag sends clicks to
                // onClick's trade branch.
                if("".equals(userInfo.getTrade())||userInfo.getTrade()==null||!trade.getName().equals(userInfo.getTrade())){
                    Button btn = new Button(this);
                    btn.setBackgroundResource(R.drawable.bg_btn_city);
                    btn.setText(trade.getName());
                    btn.setTag(trade);
                    btn.setOnClickListener(this);
                    flowLayoutHangye.addView(btn,params);
                }else{
                    Button btn = new Button(this);
                    btn.setBackgroundResource(R.drawable.bg_btn_city_selector);
                    btn.setText(trade.getName());
                    btn.setTag(trade);
                    btn.setOnClickListener(this);
                    flowLayoutHangye.addView(btn,params);
                }

            }
        }

        // The picker is built last, from the parsed provinces. Until this runs, pvOptions is null.
        initSelectAreaView(firstEditMyInfo.getProvinceList());

    }
    @OnClick(R.id.tv_select_other_citys)
    public void actionSelectOtherCitys(View view){
        pvOptions.show();
    }
    /**
     * Builds a new two-level picker on each call: the first column lists provinces and the second
     * lists the cities of the chosen province.
     */
    private void initSelectAreaView(List<Province> provinces){
        pvOptions = new OptionsPickerView(this);
        options1Items.clear();
        options2Items.clear();
        options1Items.addAll(provinces);

        for (Province province: provinces){
            options2Items.add(province.getCities());
        }

        // The boolean links the columns, so the second shows the cities of the province chosen in
        // the first.
        pvOptions.setPicker(options1Items,options2Items,true);
        pvOptions.setTitle("选择城市");
        pvOptions.setCyclic(false,false,false);
        pvOptions.setSelectOptions(1, 0, 0);
        pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {

                // options1 indexes the province and option2 its city; for example, (1, 0) picks
                // the first city of the second province. The pick becomes selectCity directly,
                // without going through onClick.
                City city = options2Items.get(options1).get(option2);
                // The province-city label is used only when relabelling the existing chip. A newly
                // created chip shows just the city name.
                String tx = options1Items.get(options1).getName()+"-"+city.getName();
                selectCity = city;
                if (btnOtherCity != null){
                    btnOtherCity.setText(tx);
                    btnOtherCity.setTag(city);
                }else{
                    // The first pick adds one selected-style chip at the end of the city row,
                    // sized by the same rules as bindView. Later taps on it go through onClick
                    // like the other chips.
                    btnOtherCity = new Button(EditMyInfoActivity.this);
                    btnOtherCity.setBackgroundResource(R.drawable.bg_btn_city_selector);
                    btnOtherCity.setText(city.getName());
                    btnOtherCity.setTag(city);
                    btnOtherCity.setOnClickListener(EditMyInfoActivity.this);
                    int W = AutoLayoutConifg.getInstance().getScreenWidth();
                    int m = (int) (10 * AutoUtils.getPercentWidth1px());
                    int w = (W - 6*m)/3;
                    int h = (int) (40 * AutoUtils.getPercentWidth1px());
                    FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(w,h);
                    params.rightMargin = m;
                    params.bottomMargin = m;
                    flowLayoutCitys.addView(btnOtherCity,params);
                }
            }
        });

    }

    /**
     * Subscribes at once. Network and asset work run on an io thread, and bindView runs on the
     * main thread with the combined data. Any failure is dispatched as an error with a load-failed
     * message instead of reaching bindView.
     */
    public void loadData(Observable<FirstEditMyInfo> observable){
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<FirstEditMyInfo>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        dispatcher.dispatch("BaseLoadDataActionCreatorLoadData","error","加载失败.");
                    }

                    @Override
                    public void onNext(FirstEditMyInfo t) {
                        bindView(t);

                    }
                });
    }

    /**
     *  选择照片的回调
     */
    GalleryFinal.OnHanlderResultCallback callback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
            tvClickSelectImage.setVisibility(View.GONE);
            ivHeader.setVisibility(View.VISIBLE);
            ImageUtils.loadImage("file://"+resultList.get(0).getPhotoPath(),ivHeader);
            imagePath =resultList.get(0).getPhotoPath();
        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {

        }
    };
    @OnClick({R.id.activity_first_edit_info_iv_user_img,R.id.activity_first_edit_info_tv_click_select_image})
    public void showActionSheetSelectUploadImage(View view){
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
                        // Index 0 is the first other button, 拍照, which opens the camera. Any other
                        // index, here only 1, opens the single-photo gallery. The request codes
                        // 100 and 101 are passed to callback, which does not read them.
                        if (index == 0)
                        {
                            GalleryFinal.openCamera(100, callback);
                        } else {
                            GalleryFinal.openGallerySingle(101, callback);
                        }
                    }
                }).show();
    }

    @OnClick({R.id.activity_first_edit_info_tv_gender})
    public void showSelectGender(View view){
        hideKeyboard();
        OptionsPickerView pvOptions = new OptionsPickerView(this);
        final ArrayList<String> data = new ArrayList<>();
        data.add("男");
        data.add("女");
        data.add("保密");
        pvOptions.setPicker(data);
        pvOptions.setTitle("选择性别");
        pvOptions.setCyclic(false);
        // The tag holds the sex code, which is the list position plus one. So 1 preselects 男 at
        // index 0, and any code but 1 and 2 preselects 保密 at index 2, as initView shows it.
        int sex = (int) tvGender.getTag();
        pvOptions.setSelectOptions(sex == 1 || sex == 2 ? sex - 1 : 2);
        pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                tvGender.setText(data.get(options1));
                tvGender.setTag(options1 + 1);
            }
        });
        pvOptions.show();
    }
    @OnClick({R.id.activity_first_edit_info_input_educational})
    public void showSelectEdu(View view){
        hideKeyboard();
        OptionsPickerView pvOptions = new OptionsPickerView(this);
        final ArrayList<String> data = new ArrayList<>();
        data.add("博士");
        data.add("硕士");
        data.add("本科");
        data.add("大专");
        data.add("高中");
        data.add("初中");

        pvOptions.setPicker(data);
        pvOptions.setTitle("选择学历");
        pvOptions.setCyclic(false);
        pvOptions.setSelectOptions(2);
        pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                inputEducational.setText(data.get(options1));
            }
        });
        pvOptions.show();
    }

    @Override
    protected void updateView(Store.StoreChangeEvent event) {
        super.updateView(event);

        switch (event.code){
            case 1:
                hideWaitDialog();
                if (event.error){
                    showToast("修改用户信息失败:" + event.message);
                }else{
                    imagePath = null;
                    showToast("修改成功.");
                    Routers.open(EditMyInfoActivity.this,"tonghang://add_tags_and_services");
                }
                break;
            case 2:
                hideWaitDialog();
                if (event.error){
                    showToast("修改头像失败:" + event.message);
                }else{
                    showToast("修改头像成功");
                }

                break;
        }
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getTag() != null && v.getTag() instanceof City){

            if (selectCity != null && selectCity == v.getTag()){
                selectCity = null;
                v.setBackgroundResource(R.drawable.bg_btn_city);
            }else{
                selectCity = (City) v.getTag();
                v.setBackgroundResource(R.drawable.bg_btn_city_selector);
                for(int i = 0 ; i < flowLayoutCitys.getChildCount() ; i++){
                    View view = flowLayoutCitys.getChildAt(i);
                    if (view instanceof Button && view != v){
                        view.setBackgroundResource(R.drawable.bg_btn_city);
                    }
                }
            }

        }else if(v.getTag() != null && v.getTag() instanceof Trade){
            if (selectTrade != null && selectTrade == v.getTag()){
                selectTrade = null;
                v.setBackgroundResource(R.drawable.bg_btn_city);
            }else{
                selectTrade = (Trade)v.getTag();
                v.setBackgroundResource(R.drawable.bg_btn_city_selector);

                for(int i = 0 ; i < flowLayoutHangye.getChildCount() ; i++){
                    View view = flowLayoutHangye.getChildAt(i);
                    if (view instanceof Button && view != v){
                        view.setBackgroundResource(R.drawable.bg_btn_city);
                    }
                }
            }
        }
    }

    /**
     * Collects the form into string params and leaves out empty text fields, while sex is always
     * sent from the tag. City, province and trade ids go in only when a tap or a pick has set
     * selectCity or selectTrade. The image file is attached only when a new photo was picked.
     * modifyInfo starts the save, and its outcome returns through updateView.
     */
    private void doPostUserInfo(){
        HashMap<String,String> params = new HashMap<>();

        String name = inputName.getText().toString();
        if (!TextUtils.isEmpty(name)){
            params.put("name",name);
        }
        String gender = String.valueOf(((int)tvGender.getTag()));

        params.put("sex",gender);
        String company = inputCompany.getText().toString();
        if (!TextUtils.isEmpty(company)){
            params.put("company",company);
        }

        String position = inputPosition.getText().toString();

        if (!TextUtils.isEmpty(position)){
            params.put("position",position);
        }
        String college = inputCollege.getText().toString();
        if (!TextUtils.isEmpty(college)){
            params.put("college",college);
        }
        String edu = inputEducational.getText().toString();
        if (!TextUtils.isEmpty(edu)){
            params.put("education",edu);
        }
        // Empty strings stand for no selection, and the isEmpty checks below drop them.
        String cityId = "";
        String provinceId = "";
        String tradeId = "";
        if (selectCity != null){
            cityId = String.valueOf(selectCity.getId());
            provinceId = String.valueOf(selectCity.getProvinceId());
        }

        if (selectTrade != null){
            tradeId = String.valueOf(selectTrade.getId());
        }
        if (!TextUtils.isEmpty(cityId)){
            params.put("cityId",cityId);
        }
        if (!TextUtils.isEmpty(provinceId)){
            params.put("provinceId",provinceId);
        }
        if (!TextUtils.isEmpty(tradeId)){

            Log.e("dev","----"+tradeId);
            params.put("tradeId",tradeId);
        }


        // A null file keeps the current header image.
        File file = null;
        if(!TextUtils.isEmpty(imagePath)){
            file = new File(imagePath);
        }

        showWaitDialog("正在提交...请稍后.");
        actionsCreator().modifyInfo(params,file);

    }
    /**
     * Hides the soft keyboard only when some view has focus, since the window token comes from
     * that view. Otherwise it does nothing.
     */
    private void hideKeyboard(){
        if (getCurrentFocus() != null)
            ((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
