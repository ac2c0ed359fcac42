/*
 * Shows a paged list of recommended users under a header grid of trade categories. observable
 * fetches one page of recommendations and flattens it into list entries, new users first and then
 * active users, each flagged as active or not. convert fills one of two row kinds: the header, as
 * a four-column grid whose cells open a trade list, or a user row with a section label, profile
 * details and an optional service card. The preferences label is rewritten from the current user's
 * city and trade on every bind and on resume. Taps on rows or avatars open that user's home page.
 */
package com.meltevel.tonghang.fragment;

import android.support.annotation.ColorInt;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.github.mzule.activityrouter.router.Routers;
import com.dalvolor.base.BaseRecyclerListFragment;
import com.dalvolor.base.baseadapter.BaseAdapterHelper;
import com.dalvolor.base.widget.FlowLayout;
import com.dalvolor.flux.stores.BaseRecyclerListStore;
import com.dalvolor.utils.ImageUtils;
import com.dalvolor.utils.Log;
import com.meltevel.tonghang.MyApplication;
import com.meltevel.tonghang.R;
import com.meltevel.tonghang.actions.BaseListActionCreator;
import com.meltevel.tonghang.entity.MainDisconverLeft;
import com.meltevel.tonghang.entity.Recommend;
import com.meltevel.tonghang.entity.Result;
import com.meltevel.tonghang.entity.UserInfo;
import com.meltevel.tonghang.entity.UserService;
import com.meltevel.tonghang.retrofit.RetrofitUtil;
import com.zhy.autolayout.config.AutoLayoutConifg;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

public class MainDisconverLeftFragment extends BaseRecyclerListFragment<MainDisconverLeft, BaseRecyclerListStore<MainDisconverLeft>, BaseListActionCreator<MainDisconverLeft>> {

    boolean showNew;

    /**
     * Builds one page request: recommend gets null, then pageSize, then page, and the shared
     * scheduler transformer is applied before mapping. Each response becomes one flat list, so a
     * page with 3 new and 2 active users yields 5 entries, and the first 3 have active false. A
     * null user list adds nothing, so if both lists are null the page is empty.
     */
    @Override
    protected Observable observable(final int page, int pageSize) {
        Observable.Transformer<Result<Recommend>, Recommend> transformer = RetrofitUtil.applySchedulers();
        rx.Observable<Recommend> observable = RetrofitUtil.getService().recommend(null, pageSize, page)
                .compose(transformer);
        return observable.map(new Func1<Recommend, List<MainDisconverLeft>>() {
            @Override
            public List<MainDisconverLeft> call(Recommend recommend) {

                List<MainDisconverLeft> disconvers = new ArrayList<>();
                if (recommend.getNewUserList() != null) {
                    for (UserInfo user : recommend.getNewUserList()) {
                        MainDisconverLeft m = new MainDisconverLeft();
                        m.setActive(false);
                        m.setUserInfo(user);
                        disconvers.add(m);
                    }
                }

                if (recommend.getActiveUserList() != null) {
                    for (UserInfo user : recommend.getActiveUserList()) {
                        MainDisconverLeft m = new MainDisconverLeft();
                        m.setActive(true);
                        m.setUserInfo(user);
                        disconvers.add(m);
                    }
                }

                return disconvers;
            }
        });
    }

    /**
     * With a header enabled, convert recognises the header row because the store has no item at
     * that position.
     */
    @Override
    protected boolean needHeader() {
        return true;
    }

    @Override
    protected boolean needLoadMore() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main_disconver_right;
    }

    @Override
    protected int getHeaderLayoutId() {
        return R.layout.view_item_fragment_main_disconver_left_header;
    }

    @Override
    protected int getListItemLayoutId() {
        return R.layout.view_item_fragment_main_disconver_left_bottom;
    }

    /**
     * Trade labels, kept parallel to images: index i names the category whose icon is images[i],
     * and its route uses i + 1 as the trade id. Both arrays hold 14 entries, which matches the i <
     * 14 bound in convert.
     */
    private static String[] titles = new String[]{
            "原料行业",
            "织造加工行业",
            "坯布行业",
            "印染加工行业",
            "后整理行业",
            "面料行业",
            "家纺行业",
            "服装/成品业",
            "辅料/皮革业",
            "纺机/配件业",
            "互联网/电商",
            "物流/货运行业",
            "会计/财务行业",
            "其他行业"
    };

    /**
     * Header grid icons, in the same order as titles.
     */
    private static int[] images = new int[]{
            R.drawable.trade_yuanliao,
            R.drawable.trade_zhizao,
            R.drawable.trade_peibu,
            R.drawable.trade_yinran,
            R.drawable.trade_houzhengli,
            R.drawable.trade_mianliao,
            R.drawable.trade_jiafang,
            R.drawable.trade_fuzhuangchengpin,
            R.drawable.trade_pige,
            R.drawable.trade_fangjipeijian,
            R.drawable.trade_hulianwang,
            R.drawable.trade_huoyun,
            R.drawable.trade_kuaiji,
            R.drawable.trade_other,

    };
    /**
     * Runs for every bound row, the header included, so the preferences label is rewritten from
     * the current user's city and trade on each bind.
     */
    @Override
    protected void convert(final BaseAdapterHelper helper, final MainDisconverLeft item) {

        UserInfo user = MyApplication.instance().userInfo();
        tvPreferences.setText("当前为" + user.getCity() + " " + user.getTrade());


        // no store item at this position means the header row with the trade grid
        if (store().getItem(helper.getLayoutPosition()) == null) {
            FlowLayout flowLayout = helper.getView(R.id.view_item_frag_disconver_left_header_flowlayout);
            // AutoUtils scaling is applied only while the grid is still empty, that is, on its
            // first bind, because later binds find 16 children here.
            if (flowLayout.getChildCount() == 0) {
                AutoUtils.auto(helper.getConvertView());
            }

            // The cells are cleared and rebuilt on every bind, so repeated binds never stack extra
            // cells.
            flowLayout.removeAllViews();
            final int width = AutoLayoutConifg.getInstance().getScreenWidth();
            int height = (int) (76 * AutoUtils.getPercentHeight1px());
            // Four columns span the screen width. With a width of 1080 px, (1080 - 3) / 4 gives
            // 269 px per cell. The cell height is 76 times the per-pixel height ratio.
            int itemWidth = (width - 3) / 4;

            // Sixteen cells make four full rows of four. Only the first 14 get an icon, a title
            // and a click handler; the last two are left as inflated.
            for (int i = 0; i < 16; i++) {
                View view = inflateView(R.layout.view_item_fragment_main_disconver_left_header_item);
                FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(itemWidth, height);
                params.leftMargin = 1;
                params.bottomMargin = 1;
                view.setLayoutParams(params);
                flowLayout.addView(view);
                if (i < 14) {
                    ImageView iv = (ImageView) view.findViewById(R.id.trade_iv_icon);
                    TextView tv = (TextView) view.findViewById(R.id.trade_tv_title);
                    iv.setImageResource(images[i]);
                    tv.setText(titles[i]);
                    final int finalI = i;
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The route uses the 1-based trade id and the title with every slash
                            // replaced by an underscore, so the title stays one path segment. For
                            // example, index 7 opens tradelist/8/ followed by 服装_成品业.
                            Routers.open(getActivity(), "tonghang://tradelist/" + (finalI + 1) + "/" + (titles[finalI].replaceAll("/","_")));
                        }
                    });
                }
            }
        } else {

            // Section labels depend on observable placing all new users before active users.
            // Position 1 is the first row after the header: it gets the new-users label if it is
            // inactive, or the active-users label if it is active. After that, the active-users
            // label appears only on an active row whose preceding store entry is inactive, which
            // is the boundary between the two groups. Every other row hides the label, which also
            // clears a label left on a recycled view.
            if (!item.isActive() && helper.getLayoutPosition() == 1) {
                showNew = true;
                helper.setVisible(R.id.view_item_frag_main_disconver_left_bottom_tv_top, true);
                helper.setText(R.id.view_item_frag_main_disconver_left_bottom_tv_top, "新用户");
            } else if (item.isActive() && helper.getLayoutPosition() == 1) {
                helper.setVisible(R.id.view_item_frag_main_disconver_left_bottom_tv_top, true);
                helper.setText(R.id.view_item_frag_main_disconver_left_bottom_tv_top, "活跃用户");
            } else if (helper.getLayoutPosition() > 1 && item.isActive() && !store().list().get(helper.getLayoutPosition() - 1).isActive()) {
                helper.setVisible(R.id.view_item_frag_main_disconver_left_bottom_tv_top, true);
                helper.setText(R.id.view_item_frag_main_disconver_left_bottom_tv_top, "活跃用户");
            } else {
                helper.setVisible(R.id.view_item_frag_main_disconver_left_bottom_tv_top, false);
            }

            final UserInfo userInfo = item.getUserInfo();

            TextView tvName = helper.getTextView(R.id.view_item_frag_friends_right_tv_name);
            tvName.setText(userInfo.getName());
            Log.d("Messi", userInfo.getCityId() + "");
            Log.d("Messi", MyApplication.instance().getCityNameById(userInfo.getCityId()) + "");
            helper.setText(R.id.view_item_frag_index_left_tv_time, MyApplication.instance().getCityNameById(userInfo.getCityId()));
            helper.setText(R.id.view_item_frag_index_left_tv_tag, "『"+userInfo.getRemark()+"』");
            // The company and a trailing space are prefixed only when company is non-null. For
            // example, a null company with position Manager shows just Manager.
            helper.setText(R.id.view_item_frag_index_left_tv_position, (userInfo.getCompany() == null ? "" : userInfo.getCompany() + " ") + userInfo.getPosition());
            ImageUtils.loadImage(userInfo.getPic() + "!cover.h", helper.getImageView(R.id.view_item_iv_header));
            helper.setOnClickListener(R.id.view_item_iv_header, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the avatar opens the home page route for this row's user id.
                    Routers.open(getActivity(), "tonghang://homepage/" + userInfo.getId());
                }
            });

            final UserService service = userInfo.getService();

            // The service card is shown only when the user has a service. Its icon is loaded only
            // when the image list is non-empty, and only from the first image.
            if(service != null) {
                helper.setVisible(R.id.view_item_frag_index_left_include_userservice, true);
                helper.setText(R.id.user_serviec_tv_title, service.getTitle());
                helper.setText(R.id.user_serviec_tv_content, service.getDescription());
                List<String> imgs = service.getImgs();
                if(imgs != null && imgs.size() > 0) {
                    ImageUtils.loadImage(imgs.get(0) + "!cover.h", helper.getImageView(R.id.user_serviec_iv_icon));
                }
            } else {
                helper.setVisible(R.id.view_item_frag_index_left_include_userservice, false);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The label is rewritten each time the fragment resumes, so it shows the current user's
        // city and trade after another screen has been visible.
        UserInfo userInfo = MyApplication.instance().userInfo();
        tvPreferences.setText("当前为" + userInfo.getCity() + " " + userInfo.getTrade());
    }

    @Override
    protected int dividerHeight() {
        return 1;
    }

    @Override
    protected
    @ColorInt
    int dividerColor() {
        return 0xffe8e8e8;
    }

    @Bind(R.id.frag_main_disconver_tv_preferences)
    TextView tvPreferences;

    @OnClick(R.id.frag_main_disconver_btn_set_preferences)
    public void actionSetPreferences(View view) {
        // The view binder hooks this method up to the set-preferences button.
        Routers.open(getActivity(), "tonghang://set_preferences");
    }

    @Override
    protected void onItemClick(View view, int position) {
        super.onItemClick(view, position);
        // Position 0 is the header and is skipped. Any exception from looking up the entry or its
        // user is caught and ignored, so such a tap opens nothing.
        if (position > 0) {
            try {
                Routers.open(getActivity(), "tonghang://homepage/" + store().list().get(position).getUserInfo().getId());
            } catch (Exception e) {

            }
        }
    }
}
