package com.meltevel.tonghang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.meltevel.tonghang.account.AccountService;
import com.meltevel.tonghang.activity.LoginActivity;
import com.meltevel.tonghang.activity.MainActivity;
import com.meltevel.tonghang.entity.UserInfo;
import com.meltevel.tonghang.retrofit.ApiService;
import com.meltevel.tonghang.retrofit.RetrofitUtil;
import com.meltevel.tonghang.server.BackendServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

/**
 * Base of the job tests: one backend replacement per Robolectric sandbox, the app pointed at it
 * by the "tonghang.host" setting before the application starts, and helpers that drive screens
 * as a user would (type, click, follow the screen that opens next).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppTestCase.RealTabHost.class, AppTestCase.RealTabSpec.class})
public abstract class AppTestCase {

    /** Robolectric's own TabHost shadow adds no tab views (MainActivity's tabs): the real TabHost runs. */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    protected static BackendServer server;
    private static int phoneSeq;
    private static final List<ActivityController<?>> started = new ArrayList<>();

    @BeforeClass
    public static void startBackend() throws Exception {
        if (server == null) {
            try (ServerSocket free = new ServerSocket(0)) {
                server = new BackendServer(free.getLocalPort());
            }
            server.start();
            System.setProperty("tonghang.host", server.baseUrl());
        }
    }

    /**
     * Runs the step with the backend down, as with no network (its port refuses connections), then
     * brings the same backend back on that port (noCrash).
     */
    protected static void offline(Callable<?> step) throws Exception {
        noCrash(() -> {
            server.stop();
            try {
                step.call();
                Thread.sleep(300);
                return null;
            } finally {
                server.start();
            }
        });
    }

    /**
     * Runs the step and the main looper after it, and fails if the app crashed meanwhile (an
     * uncaught error, which ends the app on a phone).
     */
    protected static void noCrash(Callable<?> step) throws Exception {
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        try {
            step.call();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertEquals("crashed", "[]", crashes.toString());
    }

    /** A phone number no other test has used in this sandbox. */
    protected static String newPhone() {
        return String.valueOf(13900000000L + (++phoneSeq) * 7919L + System.nanoTime() % 1000);
    }

    /** The password of the users that newUser() makes. */
    protected static final String PASSWORD = "pw1";
    /** The index screen that loginNewUser() reached. */
    protected static MainActivity index;

    /** Setup: signs up a user (password PASSWORD, no profile) through the app's ApiService. */
    protected static UserInfo signUp(String phone) {
        ApiService api = RetrofitUtil.getService();
        api.getVerifyCode(phone, "1").toBlocking().first();
        api.checkVerifyCode(phone, server.lastCode(phone)).toBlocking().first();
        HashMap<String, String> p = new HashMap<>();
        p.put("mobile", phone);
        p.put("password", PASSWORD);
        return api.register(p).toBlocking().first().getData();
    }

    /**
     * Setup: signs up a user (signUp) and fills the profile over user/modifyinfo (name "同行" +
     * the last 4 digits, 纺织公司/经理, 面料行业, 杭州, tag 面料); the app's own account stays as
     * it was. The filled profile is returned.
     */
    protected static UserInfo newUser(String phone) {
        UserInfo user = signUp(phone);
        AccountService account = MyApplication.instance().accountService();
        UserInfo before = account.profile();
        account.update(user);
        HashMap<String, String> p = new HashMap<>();
        p.put("name", "同行" + phone.substring(phone.length() - 4));
        p.put("company", "纺织公司");
        p.put("position", "经理");
        p.put("sex", "1");
        p.put("tradeId", "6");
        p.put("provinceId", "1");
        p.put("cityId", "101");
        p.put("tags", "面料");
        UserInfo filled = RetrofitUtil.getService().modifyinfo(p).toBlocking().first().getData();
        if (before != null) {
            account.update(before);
        } else {
            account.logout();
        }
        return filled;
    }

    /**
     * A new user with a filled profile (newUser), logged in through LoginActivity; the index it
     * opens is started and kept in index. Returns the phone (the password is PASSWORD).
     */
    protected static String loginNewUser() throws Exception {
        String phone = newPhone();
        newUser(phone);
        index = login(phone);
        return phone;
    }

    /** Logs in through LoginActivity (password PASSWORD); the screen it opens (the index once the profile is filled), started. */
    protected static <T extends Activity> T login(String phone) throws Exception {
        LoginActivity login = start(LoginActivity.class, null);
        type(login, R.id.activity_login_input_phone, phone);
        type(login, R.id.activity_login_input_psd, PASSWORD);
        click(login, R.id.activity_login_btn_submit_login);
        return next(login);
    }

    /** Runs the main looper until the condition holds (background HTTP calls land there). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /** The controller of a screen that start() or next() made, e.g. to pause it as Android would. */
    protected static ActivityController<?> controller(Activity a) {
        for (ActivityController<?> c : started) {
            if (c.get() == a) {
                return c;
            }
        }
        throw new AssertionError("not started here: " + a);
    }

    /**
     * Destroys the screens the test started, newest first: the app's buses and IM stand-in are
     * static, and a screen left open would still react to them in the next test.
     */
    @After
    public void closeScreens() {
        for (int i = started.size() - 1; i >= 0; i--) {
            started.get(i).close();
        }
        started.clear();
        // the IM stand-in outlives the application, whose listener would post every message once
        // more per test run before (RxBus 251), overflowing its observers
        ReflectionHelpers.<List<?>>getField(EMClient.getInstance().chatManager(), "listeners").clear();
    }

    /** Starts the screen that the given one (or the application) asked to open last. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from) throws Exception {
        waitFor(() -> {
            Intent i = from != null ? shadowOf(from).peekNextStartedActivity() : null;
            if (i == null) {
                i = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            }
            return i != null;
        });
        Intent intent = from != null ? shadowOf(from).getNextStartedActivity() : null;
        if (intent == null) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return (T) start(cls, intent);
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertNotNull(v);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the visible view that shows this text (a title-bar action, a row, a button). */
    protected static void clickText(Activity a, String text) {
        clickText(a.getWindow().getDecorView(), text);
    }

    /** Clicks the shown view below root that shows this text. */
    protected static void clickText(View root, String text) {
        View v = shows(root, text);
        assertNotNull("no view shows " + text, v);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the entry or button with this text in the dialog shown last. */
    protected static void clickInDialog(String text) {
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    /** The first shown view below root that shows this text, or null. */
    protected static View shows(View root, String text) {
        return find(root, v -> v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText()));
    }

    /** The first view of the tree (depth first, the root included) that passes the test, or null. */
    protected static View find(View v, Predicate<View> cond) {
        if (cond.test(v)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), cond);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static <T extends View> T find(View v, Class<T> cls) {
        return cls.cast(find(v, cls::isInstance));
    }

    /** Taps the link in a text that covers the start of the given part of it. */
    protected static void tapSpan(TextView tv, String part) {
        Spanned text = (Spanned) tv.getText();
        int at = text.toString().indexOf(part);
        for (ClickableSpan span : text.getSpans(at, at + 1, ClickableSpan.class)) {
            span.onClick(tv);
        }
    }

    protected static String lastToast() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** All texts the view tree shows, in order, joined by newlines. */
    protected static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            CharSequence h = ((TextView) v).getHint();
            if (t != null && t.length() > 0) {
                sb.append(t).append('\n');
            } else if (h != null && h.length() > 0) {
                sb.append(h).append('\n');
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), sb);
            }
        }
    }
}
