package com.meltevel.tonghang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.meltevel.tonghang.AppTestCase;
import com.meltevel.tonghang.R;

import org.junit.Test;

public class AccountJobsTest extends AppTestCase {

    @Test
    public void signUpThenFirstProfile() throws Exception {
        LoginActivity login = start(LoginActivity.class, null);
        click(login, R.id.activity_login_btn_goto_register);
        RegisterActivity register = next(login);
        String phone = newPhone();
        type(register, R.id.activity_register_input_phone, phone);
        click(register, R.id.activity_register_btn_getverifycode);
        waitFor(() -> server.lastCode(phone) != null);
        waitFor(() -> "获取验证码成功,请注意查收.".equals(lastToast()));
        type(register, R.id.activity_register_input_verifycode, server.lastCode(phone));
        type(register, R.id.activity_register_input_psd, "pw1");
        type(register, R.id.activity_register_input_psd2, "pw1");
        clickText(register, "下一步");
        FirstEditMyInfoActivity first = next(register);
        System.out.println(texts(first.getWindow().getDecorView()));
        assertTrue(first != null);
    }
}
