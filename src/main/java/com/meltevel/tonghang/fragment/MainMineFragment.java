/*
 * Shows the signed-in user's profile card, their first published service, and a badge counting
 * tracks, and turns taps into in-app routes or share sheets. The base load-data fragment calls
 * `createRequest` and passes the single resulting `UserService` to `bindView`, which fills the
 * views and remembers the service for the click handler. From `onCreate` to `onDestroy` the
 * fragment listens to the account service, the event bus and `RedCountManager`. Account and bus
 * events trigger a reload through `loadAgain`, while red-count changes only refresh the badge.
 */
package com.meltevel.tonghang.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import com.cocosw.bottomsheet.BottomSheet;
import com.github.mzule.activityrouter.router.Routers;
import com.dalvolor.base.BaseApplication;
import com.dalvolor.base.BaseLoadDataFragment;
import com.dalvolor.flux.actions.BaseLoadDataActionCreator;
import com.dalvolor.flux.stores.BaseLoadDataStore;
import com.dalvolor.utils.ImageUtils;
import com.dalvolor.widget.badgeview.BadgeTextView;
import com.meltevel.tonghang.MyApplication;
import com.meltevel.tonghang.R;
import com.meltevel.tonghang.account.AccountListener;
import com.meltevel.tonghang.account.AccountService;
import com.meltevel.tonghang.entity.RedMessage;
import com.meltevel.tonghang.entity.Result;
import com.meltevel.tonghang.entity.UserInfo;
import com.meltevel.tonghang.entity.UserService;
import com.meltevel.tonghang.manager.RedCountManager;
import com.meltevel.tonghang.retrofit.RetrofitUtil;
import com.squareup.otto.Subscribe;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.List;

import rx.Observable;
import rx.functions.Func1;

/**
 * 主框架：我
 */
public class MainMineFragment extends BaseLoadDataFragment<UserService, BaseLoadDataStore<UserService>,
        BaseLoadDataActionCreator<UserService>> implements AccountListener ,
        RedCountManager.RedCountChangeListener{

    /**
     * These fields are filled by the generated view binder when the layout is bound and nulled
     * again on unbind. They are null before the view exists.
     */
    @Bind(R.id.frag_me_iv_header) ImageView ivHeader;
    @Bind(R.id.frag_me_tv_name) TextView tvName;
    @Bind(R.id.frag_me_tv_position) TextView tvPosition;
    @Bind(R.id.frag_me_tv_tags) TextView tvTags;

    /**
     * `userServiceLayout` and `ivNoService` are toggled as a pair in `bindView`, so exactly one of
     * them is visible after each bind.
     */
    @Bind(R.id.user_services_relativeLayout) View userServiceLayout ;
    @Bind(R.id.user_serviec_iv_icon) ImageView ivIcon;
    @Bind(R.id.user_serviec_tv_title) TextView tvTitle;
    @Bind(R.id.user_serviec_tv_content) TextView tvContent;
    @Bind(R.id.user_services__btn_to_add_service) ImageView ivNoService ;
    /**
     * Its badge mirrors `RedCountManager`'s track count. It is set both in `bindView` and in
     * `onChange`.
     */
    @Bind(R.id.tv_who_look_me) BadgeTextView tvWhoLookMe;

    @Bind(R.id.img_share)ImageView imgShare;
    /**
     * Holds the shown service (one with a positive id). actionShowServiceInfo opens its detail page
     * when this is set, otherwise the add page. The empty branch of bindView resets it.
     */
    UserService userService ;
    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_main_mine;
    }
    /**
     * Three listeners are registered here, before any view is created. Callbacks can therefore
     * arrive while the bound view fields are still null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.instance().accountService().addListener(this);
        MyApplication.eventBus().register(this);
        RedCountManager.instance().addListener(this);
    }

    /**
     * Undoes each of the three registrations made in `onCreate`, so the fragment receives no
     * further account, bus or red-count callbacks once destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        MyApplication.instance().accountService().removeListener(this);
        MyApplication.eventBus().unregister(this);
        RedCountManager.instance().removeListener(this);
    }


    /**
     * Announces view creation on the application event bus with message code 10003. Nothing in
     * this class reacts to that code.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        MyApplication.eventBus().post(new BaseApplication.Message(10003,
                "main mine fragment view created."));
    }
    /**
     * Refreshes the whole card from three sources: the red-count manager, the cached user info,
     * and `data`. The order among them does not matter. For example, a track count of 3 shows a
     * badge reading 3, while 0 or any negative value hides the badge and resets its count to 0.
     */
    @Override
    protected void bindView(UserService data) {
        // This assumes `redMessage()` and `userInfo()` return non-null objects. Either being null
        // would throw before any view is updated.
        RedMessage message=RedCountManager.instance().redMessage();
        int track=message.getTrack();
        if(track>0){
            tvWhoLookMe.setBadgeCount(track);
            tvWhoLookMe.setBadgeShown(true);
        }else{
            tvWhoLookMe.setBadgeCount(0);
            tvWhoLookMe.setBadgeShown(false);
        }
        UserInfo info = MyApplication.instance().userInfo();
        // When the picture URL is null, `ivHeader` keeps whatever it last showed. When present, a
        // fixed suffix is appended to the URL before loading.
        if (info.getPic()!= null){
            ImageUtils.loadImages(info.getPic() + "!cover.h", ivHeader);
        }
        tvName.setText(info.getName());
        // An empty or null company becomes "", so for position "Buyer" the line reads three spaces
        // then "Buyer".
        tvPosition.setText((TextUtils.isEmpty(info.getCompany()) ? "" : info.getCompany()) +
                "   " + info.getPosition());
        tvTags.setText("『" + info.getRemark() +"』");

        // A service counts as present only when its id is positive. The placeholder that
        // `createRequest` emits for an empty list falls into the else branch unless its id is
        // positive.
        if (data != null && data.getId() > 0) {
            userService = data ;
            userServiceLayout.setVisibility(View.VISIBLE);
            ivNoService.setVisibility(View.GONE);

            List<String> pics = data.getImgs();
            // Only the first image is shown. When the list is null or empty, `ivIcon` is left
            // unchanged and keeps any earlier image.
            if (pics != null && pics.size() > 0) {
                ImageUtils.loadImage(data.getImgs().get(0) + "!cover.h", ivIcon);
            }

            tvTitle.setText(data.getTitle());
            tvContent.setText(data.getDescription());
        } else {
            userService = null;
            ivNoService.setVisibility(View.VISIBLE);
            userServiceLayout.setVisibility(View.GONE);
        }
    }

    @OnClick({R.id.user_services__btn_to_add_service, R.id.user_services_relativeLayout })
    public void actionShowServiceInfo(View view){
        if (userService != null){
            Routers.open(getActivity(),"tonghang://userservice_detail/"+ userService.getId()
                    +"/我");
        }else{
            Routers.open(getActivity(),"tonghang://add_service");
        }
    }
    @Override
    protected Observable<UserService> createRequest() {
        Observable.Transformer<Result<List<UserService>>, List<UserService>> transformer = RetrofitUtil.applySchedulers();
        return RetrofitUtil.getService().getUserServices(MyApplication.instance().userId()).
                compose(transformer).map(new Func1<List<UserService>, UserService>() {
            @Override
            public UserService call(List<UserService> userServices) {
                return (userServices != null && userServices.size() > 0) ? userServices.get(0) :
                        new UserService() ;
            }
        });
    }

    @OnClick({R.id.frag_main_mine_goto_setting, R.id.frag_main_mine_relative_my_homepage,
            R.id.frag_main_mine_relative_share_my_card, R.id.frag_main_mine_goto_tracks,
            R.id.frag_main_mine_goto_mydynamics, R.id.frag_main_mine_goto_myfavorite,
            R.id.frag_main_mine_goto_about,R.id.img_share})
    @Override
    public void onClick(View v) {
        // Each case matches one of the ids listed in the `@OnClick` annotation. An id outside the
        // switch does nothing.
        switch (v.getId()) {
            case R.id.frag_main_mine_goto_setting:
                Routers.open(getActivity(), "tonghang://setting");
                break;
            case R.id.frag_main_mine_relative_my_homepage:
                Routers.open(getActivity(), "tonghang://homepage/" + MyApplication.instance().userId());
                break;

            case R.id.frag_main_mine_relative_share_my_card:
                // Builds a grid bottom sheet from the share menu for the user's own card. Each
                // menu item's id arrives as `which` in the listener.
                BottomSheet sheet = new BottomSheet.Builder(getActivity()).title("分享我的同行名片到").sheet(R.menu.frag_main_mine_bottom_share).
                        listener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The copy item puts a homepage link built from the user info's id on the
                        // clipboard and shows a toast. It does not go through the share SDK.
                        if(which==R.id.share_to_copy_link){
                            ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText("text", "http://share.example/share/homepage/"+MyApplication.instance().userInfo().getId());
                            cm.setPrimaryClip(clip);
                            showToast("链接已复制到粘贴板中.");
                        } else {
                            // `WEIXIN` is the starting value, so a menu id not listed in the
                            // switch shares to that platform.
                            SHARE_MEDIA shareType = SHARE_MEDIA.WEIXIN;
                            switch (which) {
                                case R.id.share_to_wechat:
                                    shareType = SHARE_MEDIA.WEIXIN_CIRCLE;
                                    break;
                                case R.id.share_to_wechat_friend:
                                    shareType = SHARE_MEDIA.WEIXIN;
                                    break;
                                case R.id.share_to_qq_friend:
                                    shareType = SHARE_MEDIA.QQ;
                                    break;
                                case R.id.share_to_qq_zone:
                                    shareType = SHARE_MEDIA.QZONE;
                                    break;
                                case R.id.share_to_sina_weibo:
                                    shareType = SHARE_MEDIA.SINA;
                                    break;
                            }
                            UserInfo userinfo = MyApplication.instance().userInfo();
                            // The text reads "『remark』,我是company的position", an empty company
                            // blank as on the card. The image is the user's picture URL.
                            new ShareAction(getActivity())
                                    .setPlatform(shareType)
                                    .setCallback(umShareListener).withTitle(userinfo.getName() + "的同行名片")
                                    .withText("『" + userinfo.getRemark() + "』,我是" + (TextUtils.isEmpty(userinfo.getCompany()) ? "" : userinfo.getCompany()) + "的" + userinfo.getPosition())
                                    .withTargetUrl("http://share.example/share/homepage/"+ MyApplication.instance().userInfo().getId())
                                    .withMedia(new UMImage(getActivity(), userinfo.getPic()))
                                    .share();
                        }

                    }

                }).grid().build();
                sheet.show();
                break;
            case R.id.frag_main_mine_goto_mydynamics:
                Routers.open(getActivity(), "tonghang://dynamics/"+MyApplication.instance().userId()+"/我");
                break;
            case R.id.frag_main_mine_goto_myfavorite:
                Routers.open(getActivity(), "tonghang://favorite");
                break;
            case R.id.frag_main_mine_goto_tracks:
                // The track count is reset to zero before the tracks page opens.
                RedCountManager.instance().setTrack(0);
                Routers.open(getActivity(), "tonghang://tracks/" + MyApplication.instance().userId());
                break;
            case R.id.frag_main_mine_goto_about:
                Routers.open(getActivity(), "tonghang://about");
                break;
            case R.id.img_share:
                // Reuses the same menu as the card share, but both the copied link and the shared
                // content are fixed app-promotion values, not per-user data.
                BottomSheet sheets = new BottomSheet.Builder(getActivity()).title("分享APP到").sheet(R.menu.frag_main_mine_bottom_share).
                        listener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(which==R.id.share_to_copy_link){
                            ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText("text", "http://share.example/share/shareapp");
                            cm.setPrimaryClip(clip);
                            showToast("链接已复制到粘贴板中.");
                        } else {
                            SHARE_MEDIA shareType = SHARE_MEDIA.WEIXIN;
                            switch (which) {
                                case R.id.share_to_wechat:
                                    shareType = SHARE_MEDIA.WEIXIN_CIRCLE;
                                    break;
                                case R.id.share_to_wechat_friend:
                                    shareType = SHARE_MEDIA.WEIXIN;
                                    break;
                                case R.id.share_to_qq_friend:
                                    shareType = SHARE_MEDIA.QQ;
                                    break;
                                case R.id.share_to_qq_zone:
                                    shareType = SHARE_MEDIA.QZONE;
                                    break;
                                case R.id.share_to_sina_weibo:
                                    shareType = SHARE_MEDIA.SINA;
                                    break;
                            }
                            new ShareAction(getActivity())
                                    .setPlatform(shareType)
                                    .setCallback(umShareListener).withTitle("柯桥纺织圈的人都在这里，还有5000家商家任意搜")
                                    .withText("快来建立纺织人脉！")
                                    .withTargetUrl("http://share.example/share/shareapp")
                                    .withMedia(new UMImage(getActivity(), "http://images.example/official/share.png"))
                                    .share();
                        }

                    }

                }).grid().build();
                sheets.show();
                break;
        }
    }
    /**
     * Used as the callback by both share sheets. It shows a toast naming the platform for success,
     * failure or cancel.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(getActivity(), platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(getActivity(),platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(getActivity(),platform + " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(getActivity()).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAccountChanged(AccountService sender) {
        if (!isLoding) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadAgain();
                }
            });
        }
    }

    @Override
    public void onProfileChanged(AccountService sender) {
        if (!isLoding) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadAgain();
                }
            });
        }
    }

    @Subscribe
    public void updateUserService(BaseApplication.Message message){
        if (message.code == 490
                && !isLoding){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadAgain();
                }
            });
        }
    }

    @Override
    public void onChange(RedMessage data) {
        int trackCount=RedCountManager.instance().redMessage().getTrack();
        if(tvWhoLookMe !=null){
            if(trackCount>0){
                tvWhoLookMe.setBadgeCount(trackCount);
                tvWhoLookMe.setBadgeShown(true);
            }else{
                tvWhoLookMe.setBadgeCount(0);
                tvWhoLookMe.setBadgeShown(false);
            }
        }

    }
}
