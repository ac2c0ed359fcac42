package com.meltevel.templete.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.dalvolor.FrameworkTestCase;
import com.dalvolor.base.BaseApplication;
import com.dalvolor.utils.RxBus;
import com.github.mzule.activityrouter.router.Routers;
import com.meltevel.tonghang.MyApplication;
import com.meltevel.tonghang.Peer;
import com.meltevel.tonghang.R;
import com.meltevel.tonghang.activity.DynamicInfoActivity;
import com.meltevel.tonghang.activity.ForgetPwdActivity;
import com.meltevel.tonghang.activity.LoginActivity;
import com.meltevel.tonghang.activity.MyDynamicListActivity;
import com.meltevel.tonghang.activity.RegisterActivity;
import com.meltevel.tonghang.fragment.MyDynamicListFragment;
import com.meltevel.tonghang.retrofit.RetrofitUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

public class TempletActivityTest extends FrameworkTestCase {

    /**
     * Register and forgot-password screens both bind "getVerifyCode": a dispatch reaches only the
     * methods of its type, in the store of the screen that dispatched it.
     */
    @Test
    public void dispatchReachesOnlyItsTypeInItsOwnScreen() throws Exception {
        RegisterActivity register = start(RegisterActivity.class, null);
        ForgetPwdActivity forget = start(ForgetPwdActivity.class, null);
        type(register, R.id.activity_register_input_phone, newPhone());
        click(register, R.id.activity_register_btn_getverifycode);
        waitFor(() -> "获取验证码成功,请注意查收.".equals(lastToast()));
        assertFalse(register.findViewById(R.id.activity_register_btn_getverifycode).isClickable());
        assertTrue(forget.findViewById(R.id.activity_register_btn_getverifycode).isClickable());
        assertEquals(1, ShadowToast.shownToastCount());

        // a pair arrives in the map: the store takes its error branch; "getVerifyCode" stays still
        register.dispatcher.dispatch("register", "error", "no network");
        assertEquals("注册失败:no network", lastToast());
        assertEquals(2, ShadowToast.shownToastCount());
        // no pairs: an empty map, the success branch
        forget.dispatcher.dispatch("getVerifyCode");
        assertEquals("获取验证码成功,请注意查收.", lastToast());
        assertFalse(forget.findViewById(R.id.activity_register_btn_getverifycode).isClickable());
        assertEquals(3, ShadowToast.shownToastCount());
    }

    /** An expired token (401) closes the screens that ask for it; 402 closes every screen. */
    @Test
    public void token401And402CloseScreens() throws Exception {
        String phone = logIn();
        LoginActivity login = start(LoginActivity.class, null);
        RegisterActivity register = start(RegisterActivity.class, null);
        MyDynamicListActivity dynamics = start(MyDynamicListActivity.class,
                new Intent().putExtra("userId", MyApplication.instance().userId()));
        // the user logs in elsewhere: the token this app holds expires
        HashMap<String, String> p = new HashMap<>();
        p.put("mobile", phone);
        p.put("password", PASSWORD);
        RetrofitUtil.getService().login(p).toBlocking().first();
        ((MyDynamicListFragment) dynamics.getSupportFragmentManager().getFragments().get(0)).onRefresh();
        waitFor(() -> dynamics.isFinishing());
        assertFalse(MyApplication.instance().isLogin());
        assertFalse(login.isFinishing());
        assertFalse(register.isFinishing());
        Activity opened = next(null);
        assertTrue(opened instanceof LoginActivity);

        RxBus.getDefault().post(new BaseApplication.Message(402, "finish"));
        waitFor(() -> login.isFinishing() && register.isFinishing() && opened.isFinishing());
    }

    /**
     * A post opened by id: a failed load shows the error view, a tap on it loads again, and the
     * loaded post is bound.
     */
    @Test
    public void loadShowsErrorThenRetriesOnTap() throws Exception {
        logIn();
        int id = Integer.parseInt(Peer.app().publish("first post")) + 1;
        Routers.open(MyApplication.instance(), "tonghang://dynamic_info_id/" + id);
        DynamicInfoActivity info = next(null);
        waitFor(() -> texts(info.getWindow().getDecorView()).contains("加载失败，点击重试"));
        Peer.app().publish("second post");
        click(info, com.dalvolor.base.R.id.templet_empty_view);
        waitFor(() -> texts(info.getWindow().getDecorView()).contains("second post"));
        assertFalse(texts(info.getWindow().getDecorView()).contains("加载失败"));
        assertEquals(id, info.store().getData().getId());
    }
}
