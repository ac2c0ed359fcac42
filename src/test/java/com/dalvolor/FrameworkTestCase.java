package com.dalvolor;

import static org.robolectric.Shadows.shadowOf;

import com.meltevel.tonghang.AppTestCase;
import com.meltevel.tonghang.MyApplication;
import com.meltevel.tonghang.R;
import com.meltevel.tonghang.activity.LoginActivity;
import com.meltevel.tonghang.retrofit.RetrofitUtil;

import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

/**
 * Base of the framework tests: a new user, signed up through the app's ApiService and logged in
 * on the login screen.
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
}
