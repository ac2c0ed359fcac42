/*
 * Preference screen where the user picks one trade and one city and submits them. createRequest
 * zips three sources into one FirstEditMyInfo: the trade list, the recommended cities, and the
 * province and city tree read from the city.json asset. The base class hands that result to
 * bindView. bindView fills the two flow layouts with buttons tagged with their City or Trade and
 * builds the picker from the provinces, while onClick and the picker listener both write
 * selectCity or selectTrade and repaint the button backgrounds. The title bar's submit action
 * checks both selections, sends their ids and, on success, stores the returned user and closes the
 * screen.
 */
package com.meltevel.tonghang.activity;

import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.bigkoo.pickerview.OptionsPickerView;
import com.github.mzule.activityrouter.annotation.Router;
import com.dalvolor.base.widget.FlowLayout;
import com.dalvolor.flux.actions.BaseLoadDataActionCreator;
import com.dalvolor.flux.stores.BaseLoadDataStore;
import com.meltevel.templete.widget.TitleBar;
import com.meltevel.tonghang.MyApplication;
import com.meltevel.tonghang.R;
import com.meltevel.tonghang.entity.City;
import com.meltevel.tonghang.entity.FirstEditMyInfo;
import com.meltevel.tonghang.entity.Province;
import com.meltevel.tonghang.entity.Result;
import com.meltevel.tonghang.entity.Trade;
import com.meltevel.tonghang.entity.UserInfo;
import com.meltevel.tonghang.retrofit.RetrofitUtil;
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
import rx.functions.Func3;

/**
 * 偏好设置页面
 */
@Router("set_preferences")
public class SetPerferencesActivity extends BaseLoadDataWithTopMsgActivity<FirstEditMyInfo, BaseLoadDataStore<FirstEditMyInfo>, BaseLoadDataActionCreator<FirstEditMyInfo>> {
    @Bind(R.id.activity_first_edit_myinfo_flowlayout_citys)
    FlowLayout flowLayoutCitys;     //城市流布局
    @Bind(R.id.activity_first_edit_myinfo_flowlayout_hangye)
    FlowLayout flowLayoutHangye;    //行业流布局
    @Bind(R.id.tv_select_other_citys)
    TextView tvSelectOtherCitys;    //选择其它城市

    /**
     * Extra city button for a city chosen in the picker; it is created on the first pick, reused
     * on later picks, and set back to null whenever bindView rebuilds the layouts.
     */
    Button btnOtherCity;            //选择的其它城市

    OptionsPickerView pvOptions;    //城市选择器

    /**
     * Each selection holds the object taken from the clicked button's tag; onClick compares by
     * reference, so clicking the selected button again clears it.
     */
    private Trade selectTrade;      //选择行业
    private City selectCity;        //选择的城市

    /**
     * Parallel lists: options2Items.get(i) is the city list of options1Items.get(i), and the
     * picker listener relies on this to turn two indexes into one City.
     */
    private ArrayList<Province> options1Items = new ArrayList<>();              //第一级数据
    private ArrayList<ArrayList<City>> options2Items = new ArrayList<>();       //第二级数据

    @Override
    public void initView() {
        super.initView();
        titleBar.setTitle("偏好设置");
        titleBar.setActionTextColor(Color.WHITE);
        titleBar.setLeftTextColor(Color.WHITE);
        titleBar.setTitleColor(Color.WHITE);
        titleBar.setActionTextColor(Color.WHITE);
        titleBar.addAction(new TitleBar.TextAction("提交") {
            @Override
            public void performAction(View view) {
                // Submission stops with a toast until both a trade and a city are chosen; the
                // trade is checked first.
                if(selectTrade==null) {
                    showToast("请选择所在行业.");
                    return;
                }
                if(selectCity==null) {
                    showToast("请选择所在城市.");
                    return;
                }

                showWaitDialog("正在提交...请稍后.");
                // Ids become strings by concatenation to fill the string map; the province id is
                // read from the selected city, so a picked city and a recommended city are sent
                // the same way.
                String cityId = ""+selectCity.getId();
                String provinceId = ""+selectCity.getProvinceId();
                String tradeId = ""+selectTrade.getId();
                HashMap<String,String> params = new HashMap<>();
                params.put("tradeId",tradeId);
                params.put("provinceId",provinceId);
                params.put("cityId",cityId);
                Observable.Transformer<Result<UserInfo>,UserInfo> transformer = RetrofitUtil.applySchedulers();
                RetrofitUtil.getService().modifyinfo(params).compose(transformer).subscribe(new Subscriber<UserInfo>() {
                    // Only onError and onNext close the wait dialog; onCompleted has nothing to
                    // do.
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        hideWaitDialog();
                        showToast("设置失败:"+e.getMessage());
                    }

                    @Override
                    public void onNext(UserInfo userInfo) {
                        hideWaitDialog();
                        MyApplication.instance().accountService().update(userInfo);
                        showToast("设置成功.");
                        finish();
                    }
                });
            }
        });
        setView(R.layout.activity_set_preferences);

        tvSelectOtherCitys.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG ); //下划线
    }

    @Override
    protected void bindView(FirstEditMyInfo firstEditMyInfo) {
        // Clearing both layouts and dropping btnOtherCity lets each load rebuild every button, and
        // the next picker choice then creates a fresh extra button.
        flowLayoutCitys.removeAllViews();
        flowLayoutHangye.removeAllViews();
        btnOtherCity = null;

        // Sizes three buttons per row by reserving six margins and splitting the rest in three;
        // e.g. on a 1080 px screen with a 15 px margin, div = (1080 - 90) / 3 = 330 and h is four
        // margins, 60 px.
        int w = AutoLayoutConifg.getInstance().getScreenWidth();
        int margin = (int)(10*AutoUtils.getPercentWidth1px());
        int div = (w-margin*6)/3;
        int h  = (int)(40*AutoUtils.getPercentWidth1px());
        FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(div,h);
        params.rightMargin = margin;
        params.bottomMargin = margin;

        // A null city or trade list leaves that layout empty.
        if(firstEditMyInfo.getCityList()!=null) {
            for (City city : firstEditMyInfo.getCityList()) {
                Button btn = new Button(this);
                btn.setBackgroundResource(R.drawable.bg_btn_city);
                btn.setText(city.getName());
                btn.setTag(city);
                // The activity handles the click itself; the tag is what onClick uses to tell city
                // buttons from trade buttons.
                btn.setOnClickListener(this);
                flowLayoutCitys.addView(btn, params);
            }
        }

        if(firstEditMyInfo.getTradeList()!=null) {
            for (Trade trade : firstEditMyInfo.getTradeList()) {
                Button btn = new Button(this);
                btn.setBackgroundResource(R.drawable.bg_btn_city);
                btn.setText(trade.getName());
                btn.setTag(trade);
                btn.setOnClickListener(this);
                flowLayoutHangye.addView(btn, params);
            }
        }
        // The picker is rebuilt on every load so it reflects the latest province list.
        initSelectAreaView(firstEditMyInfo.getProvinceList());
    }

    @OnClick(R.id.tv_select_other_citys)
    public void actionSelectOtherCitys(View view) {
        // Shows the picker that initSelectAreaView built from the last loaded province list.
        pvOptions.show();
    }

    /**
     * 初始化城市选择器
     * @param provinces 省份列表数据
     */
    private void initSelectAreaView(List<Province> provinces) {

        pvOptions = new OptionsPickerView<Province>(this);
        // Both lists are cleared and refilled together so their indexes stay aligned.
        options1Items.clear();
        options2Items.clear();
        options1Items.addAll(provinces);
        for (Province province : provinces) {
            options2Items.add(province.getCities());
        }

        //省市联动效果
        pvOptions.setPicker(options1Items, options2Items, true);
        pvOptions.setTitle("选择城市");
        //设置是否循环滚动
        pvOptions.setCyclic(false, false, false);
        //设置默认选中的三级项目
        pvOptions.setSelectOptions(1, 0, 0);
        //监听确定选择按钮
        pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                //返回的分别是三个级别的选中位置
                City city = options2Items.get(options1).get(option2);
                // area reads province-city and labels a reused button; a newly created button
                // shows only the city name.
                String area = options1Items.get(options1).getName()+"-"+city.getName();

                // The picked city becomes the selection directly, without passing through onClick,
                // and its button is the only one highlighted.
                selectCity = city;
                // The reset also covers btnOtherCity, since it sits in the same layout.
                for (int i = 0; i < flowLayoutCitys.getChildCount(); i++) {
                    flowLayoutCitys.getChildAt(i).setBackgroundResource(R.drawable.bg_btn_city);
                }
                if(btnOtherCity!=null) {
                    btnOtherCity.setText(area);
                    btnOtherCity.setTag(city);
                    btnOtherCity.setBackgroundResource(R.drawable.bg_btn_city_selector);
                }
                else {
                    // The first pick appends a new button at the end of the city layout, sized
                    // like the others, and onClick then handles it like any recommended city.
                    btnOtherCity = new Button(SetPerferencesActivity.this);
                    btnOtherCity.setBackgroundResource(R.drawable.bg_btn_city_selector);
                    btnOtherCity.setText(city.getName());
                    btnOtherCity.setTag(city);
                    btnOtherCity.setOnClickListener(SetPerferencesActivity.this);

                    int w = AutoLayoutConifg.getInstance().getScreenWidth();
                    int margin = (int)(10*AutoUtils.getPercentWidth1px());
                    int div = (w-margin*6)/3;
                    int h  = (int)(40*AutoUtils.getPercentWidth1px());
                    FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(div,h);
                    params.rightMargin = margin;
                    params.bottomMargin = margin;

                    flowLayoutCitys.addView(btnOtherCity,params);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // City and trade buttons are told apart by tag type; a view with no tag, or with another
        // tag, only reaches super.onClick.
        if(v.getTag()!=null && v.getTag() instanceof City) {
            if (selectCity!=null && selectCity == v.getTag()) {
                selectCity = null;
                v.setBackgroundResource(R.drawable.bg_btn_city);
            } else {
                selectCity = (City) v.getTag();
                v.setBackgroundResource(R.drawable.bg_btn_city_selector);

                for (int i = 0; i < flowLayoutCitys.getChildCount(); i++) {
                    View view = flowLayoutCitys.getChildAt(i);
                    // Every Button child except the clicked one goes back to the plain background,
                    // btnOtherCity included.
                    if(view instanceof Button && view!=v) {
                        view.setBackgroundResource(R.drawable.bg_btn_city);
                    }
                }
            }
        }
        else if(v.getTag()!=null && (v.getTag() instanceof Trade)) {
            // Trades follow the same toggle rule inside their own layout, so the city and trade
            // selections never affect each other.
            if (selectTrade!=null && selectTrade == v.getTag()) {
                selectTrade = null;
                v.setBackgroundResource(R.drawable.bg_btn_city);
            } else {
                selectTrade = (Trade) v.getTag();
                v.setBackgroundResource(R.drawable.bg_btn_city_selector);

                for (int i = 0; i < flowLayoutHangye.getChildCount(); i++) {
                    View view = flowLayoutHangye.getChildAt(i);
                    if(view instanceof Button && view!=v) {
                        view.setBackgroundResource(R.drawable.bg_btn_city);
                    }
                }
            }
        }
    }

    @Override
    protected Observable<FirstEditMyInfo> createRequest() {
        // Each request gets its own transformer because the two results have different element
        // types.
        Observable.Transformer<Result<ArrayList<Trade>>,ArrayList<Trade>> tradesTransformer = RetrofitUtil.applySchedulers();
        Observable.Transformer<Result<ArrayList<City>>,ArrayList<City>> citiesTransformer = RetrofitUtil.applySchedulers();

        Observable<ArrayList<Trade>> tradesObservable = RetrofitUtil.getService().gettradeList().compose(tradesTransformer);
        Observable<ArrayList<City>> citysObservable = RetrofitUtil.getService().getRecommendArea().compose(citiesTransformer);
        // The province tree is read from the bundled asset in 1024-byte chunks into memory, then
        // parsed as a Province array.
        Observable<List<Province>> provinceObservable = Observable.create(new Observable.OnSubscribe<List<Province>>() {
            @Override
            public void call(Subscriber<? super List<Province>> subscriber) {
                String json = "";
                try {
                    ByteArrayOutputStream bout =new ByteArrayOutputStream();
                    BufferedInputStream in = new BufferedInputStream(getAssets().open("city.json"));
                    byte[] buffer = new byte[1024];
                    while(true) {
                        int len = in.read(buffer);
                        if(len==-1) {
                            break;
                        }
                        bout.write(buffer,0,len);
                        bout.flush();
                    }

                    in.close();
                    // The bytes are decoded with the platform's default charset.
                    json = new String(bout.toByteArray());
                    bout.close();

                    List<Province> provinces = JSON.parseArray(json,Province.class);
                    // Nothing is emitted to a subscriber that has already unsubscribed.
                    if(subscriber!=null && !subscriber.isUnsubscribed()) {
                        subscriber.onNext(provinces);
                        subscriber.onCompleted();
                    }
                } catch (IOException e) {
                    // On IOException only the stack trace is printed; the subscriber receives
                    // neither a value nor an error.
                    e.printStackTrace();
                }
            }
        });
        // zip takes one item from each of the three sources and emits nothing until all three have
        // produced one.
        return Observable.zip(tradesObservable, citysObservable, provinceObservable, new Func3<ArrayList<Trade>, ArrayList<City>, List<Province>, FirstEditMyInfo>() {

            @Override
            public FirstEditMyInfo call(ArrayList<Trade> trades, ArrayList<City> cities, List<Province> provinces) {
                return new FirstEditMyInfo(trades,cities,provinces);
            }
        });
    }
}
