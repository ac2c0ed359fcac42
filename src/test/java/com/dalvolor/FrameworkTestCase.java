package com.dalvolor;

import static org.robolectric.Shadows.shadowOf;

import com.alibaba.fastjson.JSON;
import com.meltevel.tonghang.AppTestCase;
import com.meltevel.tonghang.MyApplication;
import com.meltevel.tonghang.R;
import com.meltevel.tonghang.activity.LoginActivity;
import com.meltevel.tonghang.retrofit.RetrofitUtil;
import com.meltevel.tonghang.utils.UploadImageUtil;

import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

/**
 * Base of the framework tests: a new user, signed up through the app's ApiService and logged in
 * on the login screen, and posts published as the app's publish screen sends them.
 */
public abstract class FrameworkTestCase extends AppTestCase {

    /** Returns the new user's phone; the app is then logged in as that user, named tester. */
    protected static String logIn() throws Exception {
        String phone = newPhone();
        signUp(phone);
        LoginActivity login = start(LoginActivity.class, null);
        type(login, R.id.activity_login_input_phone, phone);
        type(login, R.id.activity_login_input_psd, PASSWORD);
        click(login, R.id.activity_login_btn_submit_login);
        waitFor(() -> login.isFinishing() && MyApplication.instance().isLogin());
        // forget the screen the login opened
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        HashMap<String, String> p = new HashMap<>();
        p.put("name", "tester");
        RetrofitUtil.getService().modifyinfo(p).toBlocking().first();
        return phone;
    }

    /** Publishes a text post as the logged-in user; returns its id. */
    protected static int publish(String text) throws Exception {
        HashMap<String, Object> p = new HashMap<>();
        p.put("content", text);
        String s = UploadImageUtil.uploadImage(RetrofitUtil.BASE_API + "social/publishsns", p, false);
        return JSON.parseObject(s).getJSONArray("data").getJSONObject(0).getIntValue("id");
    }
}
