/*
 * Drives the account flows end to end through the real screens: log-in, refusals of bad input,
 * sign-up, password reset and change, first and later profile edits, discover preferences,
 * settings, about, and an expired token. Each test first makes a user from newPhone() or
 * loginNewUser(), enters data with type() and click(), and follows each started screen with
 * next(). Most steps check both the toast shown and the state the backend stored, read back
 * through RetrofitUtil's service. The private helpers switch MainActivity tabs, open me-tab
 * entries of the shared index, and read texts, chosen chips and picker values.
 */
package com.meltevel.tonghang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.meltevel.tonghang.AppTestCase;
import com.meltevel.tonghang.MyApplication;
import com.meltevel.tonghang.R;
import com.meltevel.tonghang.account.AccountServiceImpl;
import com.meltevel.tonghang.entity.Result;
import com.meltevel.tonghang.entity.UserInfo;
import com.meltevel.tonghang.manager.RedCountManager;
import com.meltevel.tonghang.retrofit.RetrofitUtil;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.imageio.ImageIO;

/** The account jobs, each from the login screen. */
public class AccountJobsTest extends AppTestCase {

    @Test
    public void logInOpensIndexWithProfileAndCounts() throws Exception {
        String phone = newPhone();
        UserInfo user = newUser(phone);
        // The system count is set to zero first, so the wait below sees the single unread message
        // of this sign-up and not a count left behind by an earlier test.
        RedCountManager.instance().setSystem(0);
        LoginActivity login = start(LoginActivity.class, null);
        type(login, R.id.activity_login_input_phone, phone);
        type(login, R.id.activity_login_input_psd, PASSWORD);
        click(login, R.id.activity_login_btn_submit_login);
        MainActivity main = next(login);
        assertEquals("登陆成功", lastToast());
        // Once the index opens, the login screen must be finishing.
        assertTrue(login.isFinishing());
        assertEquals(phone, EMClient.getInstance().getCurrentUser());
        assertEquals(user.getName(), MyApplication.instance().userInfo().getName());
        // the welcome notice of the sign-up is one unread system message
        waitFor(() -> RedCountManager.instance().redMessage().getSystem() == 1);
        // Tab 3 is the me tab, the same one openFromMeTab uses; the profile name appears there.
        clickTab(main, 3);
        waitFor(() -> texts(main.getWindow().getDecorView()).contains(user.getName()));
    }

    @Test
    public void logInRefusals() throws Exception {
        String phone = newPhone();
        newUser(phone);
        LoginActivity login = start(LoginActivity.class, null);
        // With both fields empty the phone is checked first; the next submit, with a phone but no
        // password, shows the password check follows it.
        click(login, R.id.activity_login_btn_submit_login);
        assertEquals("请输入手机号.", lastToast());
        type(login, R.id.activity_login_input_phone, phone);
        click(login, R.id.activity_login_btn_submit_login);
        assertEquals("请输入密码", lastToast());
        type(login, R.id.activity_login_input_psd, "wrong");
        click(login, R.id.activity_login_btn_submit_login);
        // The wrong-password refusal comes from the backend, so it arrives asynchronously and has
        // to be waited for, while the empty-field toasts above are asserted at once.
        waitFor(() -> "登陆失败:密码错误".equals(lastToast()));
        // With the network cut the click still reaches the log-in path, and the toast carries the
        // connection error; only its prefix is compared.
        offline(() -> {
            click(login, R.id.activity_login_btn_submit_login);
            return null;
        });
        assertTrue(lastToast(), lastToast().startsWith("登陆失败:Failed to connect"));
        assertFalse(MyApplication.instance().isLogin());
        // None of the failed attempts may have started another screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void signUpWithRefusals() throws Exception {
        String taken = newPhone();
        // Registering this number beforehand means the verify-code request must be refused as
        // already registered.
        signUp(taken);
        LoginActivity login = start(LoginActivity.class, null);
        click(login, R.id.activity_login_btn_goto_register);
        RegisterActivity register = next(login);
        click(register, R.id.activity_register_btn_getverifycode);
        assertEquals("请输入手机号", lastToast());
        type(register, R.id.activity_register_input_phone, taken);
        click(register, R.id.activity_register_btn_getverifycode);
        waitFor(() -> "获取验证码失败:该手机已注册,请直接登陆.".equals(lastToast()));

        String phone = newPhone();
        type(register, R.id.activity_register_input_phone, phone);
        click(register, R.id.activity_register_btn_getverifycode);
        waitFor(() -> "获取验证码成功,请注意查收.".equals(lastToast()));
        clickText(register, "下一步");
        assertEquals("请输入验证码.", lastToast());
        // lastCode(phone) reads the code the backend issued for this number, so no message has to
        // be received.
        type(register, R.id.activity_register_input_verifycode, server.lastCode(phone));
        clickText(register, "下一步");
        assertEquals("请输入密码.", lastToast());
        type(register, R.id.activity_register_input_psd, "pw1");
        type(register, R.id.activity_register_input_psd2, "pw2");
        clickText(register, "下一步");
        assertEquals("两次密码输入不一致 .", lastToast());
        type(register, R.id.activity_register_input_psd2, "pw1");
        // The phone is cleared after the code and both passwords are valid, which shows that the
        // next step checks the phone again and not only when the code is requested.
        type(register, R.id.activity_register_input_phone, "");
        clickText(register, "下一步");
        assertEquals("请输入手机号.", lastToast());
        type(register, R.id.activity_register_input_phone, phone);
        clickText(register, "下一步");
        // A new account is taken to the first profile screen rather than the index.
        FirstEditMyInfoActivity first = next(register);
        assertEquals("注册成功.", lastToast());
        assertTrue(texts(first.getWindow().getDecorView()).contains("完善个人信息"));
        // Asks the backend for the app's own user id and blocks for the answer, confirming the
        // account was stored with this phone.
        UserInfo saved = RetrofitUtil.getService().getUserInfo(MyApplication.instance().userId()).toBlocking().first().getData();
        assertEquals(phone, saved.getPhone());
        assertEquals(phone, EMClient.getInstance().getCurrentUser());
    }

    @Test
    public void forgotPasswordLogsIn() throws Exception {
        String phone = newPhone();
        newUser(phone);
        LoginActivity login = start(LoginActivity.class, null);
        click(login, R.id.lin_forget_pwd);
        ForgetPwdActivity forget = next(login);
        type(forget, R.id.activity_register_input_phone, newPhone());
        click(forget, R.id.activity_register_btn_getverifycode);
        waitFor(() -> "获取验证码失败:该手机未注册,请直接注册.".equals(lastToast()));
        type(forget, R.id.activity_register_input_phone, phone);
        click(forget, R.id.activity_register_btn_getverifycode);
        waitFor(() -> "获取验证码成功,请注意查收.".equals(lastToast()));
        // Chooses a code certain to differ from the issued one: 000000, or 111111 when 000000
        // happens to be the issued code.
        type(forget, R.id.activity_register_input_verifycode, "000000".equals(server.lastCode(phone)) ? "111111" : "000000");
        type(forget, R.id.activity_register_input_psd, "new1");
        type(forget, R.id.activity_register_input_psd2, "new1");
        click(forget, R.id.btn_submit);
        waitFor(() -> "修改密码失败:验证码错误".equals(lastToast()));
        type(forget, R.id.activity_register_input_verifycode, server.lastCode(phone));
        click(forget, R.id.btn_submit);
        MainActivity main = next(forget);
        assertNotNull(main);
        assertEquals("登陆成功", lastToast());
        assertEquals(phone, MyApplication.instance().userInfo().getPhone());
        // After the reset the old PASSWORD must be refused by the backend.
        assertEquals("密码错误", login(phone, PASSWORD).getMsg());
    }

    @Test
    public void changePasswordFromSettings() throws Exception {
        String phone = loginNewUser();
        SettingActivity setting = openFromMeTab(R.id.frag_main_mine_goto_setting);
        clickText(setting, "修改密码");
        EditPwdAct epwd = next(setting);
        // Each submit below supplies one more correct field, so the toasts show the order of the
        // checks: old password present, new passwords equal, then the backend's check of the old
        // password.
        click(epwd, R.id.btn_submit);
        assertEquals("请输入原密码.", lastToast());
        type(epwd, R.id.edit_pwd, "bad");
        type(epwd, R.id.edit_new_pwd, "n1");
        type(epwd, R.id.edit_new_pwd2, "n2");
        click(epwd, R.id.btn_submit);
        assertEquals("两次密码输入不一致", lastToast());
        type(epwd, R.id.edit_new_pwd2, "n1");
        click(epwd, R.id.btn_submit);
        waitFor(() -> "修改密码失败:原密码错误".equals(lastToast()));
        type(epwd, R.id.edit_pwd, PASSWORD);
        click(epwd, R.id.btn_submit);
        waitFor(() -> "修改密码成功".equals(lastToast()));
        assertTrue(epwd.isFinishing());
        // The old PASSWORD must now fail to log in.
        assertEquals("密码错误", login(phone, PASSWORD).getMsg());
        // the backend takes "n1" as the old password now
        HashMap<String, String> p = new HashMap<>();
        p.put("old", "n1");
        p.put("password", "n1");
        // A 200 here proves n1 is the stored password; setting it to n1 again leaves the account
        // as it was.
        assertEquals(200, RetrofitUtil.getService().editPwd(p).toBlocking().first().getCode());
    }

    @Test
    public void firstProfileWithAvatarThenIndex() throws Exception {
        File gallery = Files.createTempDirectory("gallery").toFile();
        File avatar = new File(gallery, "avatar.png");
        gallery.deleteOnExit();
        avatar.deleteOnExit();
        // An 8x8 image filled red: i runs 0 to 63, column i % 8 and row i / 8, so i = 10 sets
        // pixel (2, 1).
        BufferedImage red = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 64; i++) {
            red.setRGB(i % 8, i / 8, Color.RED.getRGB());
        }
        ImageIO.write(red, "png", avatar);
        // The folder is set before sign-up and log-in so that the album choice below picks from
        // it.
        System.setProperty("tonghang.gallery", gallery.getPath());
        String phone = newPhone();
        signUp(phone);
        FirstEditMyInfoActivity first = login(phone);
        // Waiting for the city label shows the screen's city list has loaded before any tap is
        // made.
        waitFor(() -> texts(first.getWindow().getDecorView()).contains("绍兴"));

        // Each press with one field still missing shows the next check in order: avatar, name,
        // company, trade, city.
        clickText(first, "下一步");
        assertEquals("请选择头像.", lastToast());
        click(first, R.id.activity_first_edit_info_tv_click_select_image);
        clickInDialog("从相册选择");
        clickText(first, "下一步");
        assertEquals("请填写真实姓名", lastToast());
        type(first, R.id.activity_first_edit_info_input_name, "张三");
        clickText(first, "下一步");
        assertEquals("请填写公司名称.", lastToast());
        type(first, R.id.activity_first_edit_info_input_company, "丝绸公司");
        clickText(first, "下一步");
        assertEquals("请选择所在行业.", lastToast());
        clickText(first, "家纺行业");
        clickText(first, "下一步");
        assertEquals("请选择所在城市.", lastToast());
        clickText(first, "绍兴");
        click(first, R.id.activity_first_edit_info_tv_gender);
        // Index 1 of the gender picker is what ends up stored as sex 2 in the assertion below.
        pick(1); // 女
        click(first, R.id.activity_first_edit_info_input_educational);
        pick(2); // 本科
        clickText(first, "下一步");
        AddTagsAndServicesActivity tags = next(first);
        clickText(tags, "完成");
        assertEquals("请输入您的标签.", lastToast());
        type(tags, R.id.activity_add_tags_input_tag, "真丝");
        clickText(tags, "完成");
        MainActivity main = next(tags);
        assertNotNull(main);
        assertEquals("修改信息成功", lastToast());
        assertTrue(first.isFinishing());

        UserInfo saved = RetrofitUtil.getService().getUserInfo(MyApplication.instance().userId()).toBlocking().first().getData();
        // Joining the fields into one string puts every field into the failure message when any
        // one of them differs.
        assertEquals("张三 丝绸公司 家纺行业 绍兴 2 本科 真丝", saved.getName() + " " + saved.getCompany() + " "
                + saved.getTrade() + " " + saved.getCity() + " " + saved.getSex() + " " + saved.getEducation() + " " + saved.getRemark());
        // the upload is the picked image, compressed: still red
        Color pic = new Color(ImageIO.read(new URL(saved.getPic())).getRGB(0, 0));
        // Bounds rather than exact red allow for colour changes from the compression: red above
        // 200, green and blue below 60.
        assertTrue(pic.toString(), pic.getRed() > 200 && pic.getGreen() < 60 && pic.getBlue() < 60);
        // The profile cached in the app must also be marked complete, not only the backend's copy.
        assertTrue(MyApplication.instance().userInfo().isInfo());
    }

    @Test
    public void editMyProfileFromSettings() throws Exception {
        String phone = loginNewUser();
        SettingActivity setting = openFromMeTab(R.id.frag_main_mine_goto_setting);
        clickText(setting, "编辑资料");
        EditMyInfoActivity edit = next(setting);
        // New users are named 同行 followed by the phone from index 7 on, which is the last four
        // characters of an 11-character number.
        assertEquals("同行" + phone.substring(7), text(edit, R.id.activity_first_edit_info_input_name));
        assertEquals("纺织公司", text(edit, R.id.activity_first_edit_info_input_company));
        // Waiting for 苏州 means the city chips have loaded, so the tap on it below finds a view.
        waitFor(() -> texts(edit.getWindow().getDecorView()).contains("苏州"));
        type(edit, R.id.activity_first_edit_info_input_company, "新纺织");
        clickText(edit, "苏州");
        clickText(edit, "家纺行业");
        clickText(edit, "提交");
        waitFor(() -> "修改成功.".equals(lastToast()));
        UserInfo saved = RetrofitUtil.getService().getUserInfo(MyApplication.instance().userId()).toBlocking().first().getData();
        assertEquals("新纺织 苏州 家纺行业", saved.getCompany() + " " + saved.getCity() + " " + saved.getTrade());
        // The app's cached profile must carry the new company too, not only the backend.
        assertEquals("新纺织", MyApplication.instance().userInfo().getCompany());
    }

    /**
     * Native graphics and a fixed 360x640dp xhdpi screen give real text measurement, which
     * hasRoom() needs for its line count and heights.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void preferencesShownOnDiscoverTab() throws Exception {
        loginNewUser();
        MainActivity main = index;
        clickTab(main, 1);
        // The summary line shows the new user's current city and trade before any change.
        waitFor(() -> texts(main.getWindow().getDecorView()).contains("当前为杭州 面料行业"));
        // the trade grid's labels, and the chips below, have the room of their text
        assertTrue(hasRoom(main, "物流/货运行业"));
        click(main, R.id.frag_main_disconver_btn_set_preferences);
        SetPerferencesActivity prefs = next(main);
        waitFor(() -> texts(prefs.getWindow().getDecorView()).contains("苏州"));
        assertTrue(hasRoom(prefs, "物流/货运行业"));
        clickText(prefs, "提交");
        assertEquals("请选择所在行业.", lastToast());
        clickText(prefs, "家纺行业");
        clickText(prefs, "提交");
        assertEquals("请选择所在城市.", lastToast());
        clickText(prefs, "苏州");
        // a city from the picker is then the only one chosen, each time
        for (int i = 0; i < 2; i++) {
            click(prefs, R.id.tv_select_other_citys);
            pick(0);
            // After a pick from the picker, btnOtherCity must be the only chip drawn as chosen, so
            // 苏州 has been deselected; tapping 苏州 afterwards sets up the next round.
            assertEquals(Collections.singletonList(prefs.btnOtherCity), chosen(prefs.flowLayoutCitys));
            clickText(prefs, "苏州");
        }
        clickText(prefs, "提交");
        waitFor(() -> "设置成功.".equals(lastToast()));
        assertTrue(prefs.isFinishing());
        UserInfo saved = RetrofitUtil.getService().getUserInfo(MyApplication.instance().userId()).toBlocking().first().getData();
        assertEquals("苏州 家纺行业", saved.getCity() + " " + saved.getTrade());
        // back on the index
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(main);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(main);
        waitFor(() -> texts(main.getWindow().getDecorView()).contains("当前为苏州 家纺行业"));
    }

    @Test
    public void settingsOpenEditorsAndLogOut() throws Exception {
        loginNewUser();
        SettingActivity setting = openFromMeTab(R.id.frag_main_mine_goto_setting);
        clickText(setting, "编辑资料");
        // getNextStartedActivity() removes the intent it returns, so each check sees only the
        // screen started by the tap just before it.
        assertEquals(EditMyInfoActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
        clickText(setting, "修改密码");
        assertEquals(EditPwdAct.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
        clickText(setting, "退出登录");
        LoginActivity login = next(setting);
        assertNotNull(login);
        assertTrue(setting.isFinishing());
        assertFalse(MyApplication.instance().isLogin());
        // Logging out must also clear the chat login and the stored profile.
        assertNull(EMClient.getInstance().getCurrentUser());
        assertNull(new AccountServiceImpl(MyApplication.instance()).profile());
    }

    @Test
    public void aboutShowsNameAndVersion() throws Exception {
        loginNewUser();
        AboutActivity about = openFromMeTab(R.id.frag_main_mine_goto_about);
        String shown = texts(about.getWindow().getDecorView());
        // The title, the app name and the version line must appear as consecutive texts in this
        // order.
        assertTrue(shown, shown.contains("关于\n同行\n版本 1.0"));
    }

    @Test
    public void expiredTokenLogsOutAndOpensLogin() throws Exception {
        String phone = loginNewUser();
        SettingActivity setting = openFromMeTab(R.id.frag_main_mine_goto_setting);
        clickText(setting, "修改密码");
        EditPwdAct epwd = next(setting);
        // a log-in elsewhere gives the account a new token on the backend
        assertEquals(200, login(phone, PASSWORD).getCode());
        type(epwd, R.id.edit_pwd, PASSWORD);
        type(epwd, R.id.edit_new_pwd, "n1");
        type(epwd, R.id.edit_new_pwd2, "n1");
        click(epwd, R.id.btn_submit);
        // The login screen is expected here without naming the screen that started it.
        LoginActivity login = next(null);
        assertNotNull(login);
        assertFalse(MyApplication.instance().isLogin());
        // The index and the settings screen close, while the password editor itself is left open.
        waitFor(() -> index.isFinishing() && setting.isFinishing());
        assertFalse(epwd.isFinishing());
        // The refused change left the password as it was, so the old one still logs in.
        assertEquals(200, login(phone, PASSWORD).getCode());
    }

    /** The backend's answer to a log-in, through the app's ApiService. */
    private static Result<UserInfo> login(String phone, String password) {
        // Calls the backend directly and blocks for the first answer, so tests can read its code
        // and message without going through the UI.
        HashMap<String, String> p = new HashMap<>();
        p.put("mobile", phone);
        p.put("password", password);
        return RetrofitUtil.getService().login(p).toBlocking().first();
    }

    private static void clickTab(MainActivity main, int tab) {
        main.mTabHost.getTabWidget().getChildTabViewAt(tab).performClick();
        // Idling the main looper runs the work the tab switch posted before the caller looks for
        // views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps an entry of the me tab of the index that loginNewUser() opened; the screen it opens. */
    private static <T extends Activity> T openFromMeTab(int id) throws Exception {
        // Uses the static index, so it only works after loginNewUser() has opened it.
        clickTab(index, 3);
        click(index, id);
        return next(index);
    }

    /** The label that shows this text is drawn whole: on one line, as high as a line within its padding. */
    private static boolean hasRoom(Activity a, String text) {
        TextView t = (TextView) shows(a.getWindow().getDecorView(), text);
        // Room means one line, and a height without top and bottom padding of at least one line;
        // height 60 with padding 10 and 10 leaves 40, enough for a line height of 38.
        return t.getLineCount() == 1 && t.getHeight() - t.getTotalPaddingTop() - t.getTotalPaddingBottom() >= t.getLineHeight();
    }

    private static String text(Activity a, int id) {
        // The id must name an EditText, or the cast fails.
        return ((EditText) a.findViewById(id)).getText().toString();
    }

    /** The chips shown with the chosen chip's colour (bg_btn_city_selector). */
    private static List<View> chosen(ViewGroup chips) {
        List<View> list = new ArrayList<>();
        for (int i = 0; i < chips.getChildCount(); i++) {
            // getCurrent() takes the drawable the state-list background shows right now; its solid
            // colour is compared with the chosen-chip colour.
            if (((GradientDrawable) chips.getChildAt(i).getBackground().getCurrent()).getColor().getDefaultColor() == 0xFFFFE082) {
                list.add(chips.getChildAt(i));
            }
        }
        return list;
    }

    /** Picks the item at this index in the open picker and confirms. */
    private static void pick(int item) {
        // Only the first NumberPicker in the latest dialog is set. setValue does not call the
        // picker's change listener, so the choice is passed on through the 确定 button.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), NumberPicker.class).setValue(item);
        clickInDialog("确定");
    }
}
