/*
 * Tests the login screen against the StubServer. Before each test, open gets a fresh server handle
 * and screen. Tests fill fields with type, tick the agreement with agree, tap buttons, and wait on
 * toasts or started activities. Covered are password login, SMS login with its countdown, number
 * checks, two third-party buttons, and register mode with a captcha. newMobile, showCaptcha and
 * newUser are shared with the other login tests; newUser builds its own instance and calls open
 * itself.
 */
package cn.pelvibex.ximo.frame.unit.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import app.storage.UserSession;
import app.util.LoginUtil;

import cn.pelvibex.ximo.AppHost;
import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.entity.UserInfo;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** Logging in: by password, by SMS code, the phone number's checks and the third-party sign-ins. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Set by open before each test; newUser reads them on the instance it builds.
     */
    private StubServer server;
    private LoginActivity login;

    @Before
    public void open() {
        server = AppHost.server();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** A mobile number no test has used yet. */
    static String newMobile() {
        // nanoTime in microseconds, taken modulo 10^9 and zero-padded to nine digits after 15,
        // gives eleven digits; e.g. 7,123,456,789 µs gives 123,456,789 and so 15123456789.
        return String.format("15%09d", System.nanoTime() / 1000 % 1_000_000_000L);
    }

    /**
     * Does what a WebView does with the captcha page the screen loaded: fetches it, keeps its
     * session cookie and reports the page finished to the screen's WebViewClient.
     */
    static void showCaptcha(WebView web) {
        String url = shadowOf(web).getLastLoadedUrl();
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            // The captcha's Set-Cookie is stored in CookieManager under the page URL, so the
            // screen's later request can carry the session this captcha was issued in.
            CookieManager.getInstance().setCookie(url, c.getHeaderField("Set-Cookie"));
            // Opening and closing the body stream ends the exchange; the body itself is not
            // needed.
            c.getInputStream().close();
        } catch (IOException e) {
            // IO failures are rethrown unchecked so callers need no throws clause.
            throw new UncheckedIOException(e);
        }
        // Calling onPageFinished by hand runs whatever the screen does once the captcha page has
        // loaded.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
    }

    /**
     * Registers a new number by SMS code through the login screen and returns the user the server
     * answered with (the screen then asks for the profile); logged in on the app side when asked.
     */
    public static UserInfo newUser(boolean logIn) {
        // JUnit does not run @Before on an instance built by hand, so open is called directly.
        LoginActivityTest t = new LoginActivityTest();
        t.open();
        String mobile = newMobile();
        t.type(R.id.et_mobile, mobile);
        t.agree();
        t.tap(R.id.btn_get_message_code);
        AppHost.idleUntil(() -> t.server.lastSmsCode(mobile) != null);
        t.type(R.id.et_message_code, t.server.lastSmsCode(mobile));
        t.tap(R.id.btn_login);
        // For a new number the screen starts the profile screen instead of finishing, so the wait
        // is on a started activity and the user comes from its userInfo extra.
        AppHost.idleUntil(() -> shadowOf(t.login).peekNextStartedActivity() != null);
        UserInfo user = (UserInfo) shadowOf(t.login).getNextStartedActivity().getSerializableExtra("userInfo");
        if (logIn) {
            // With false the server knows the user but the app stays logged out, which
            // PasswordForgetActivityTest uses.
            LoginUtil.onLoginSuccess(RuntimeEnvironment.getApplication(), user);
        }
        return user;
    }

    private void type(int id, String text) {
        ((EditText) login.findViewById(id)).setText(text);
    }

    private void tap(int id) {
        login.findViewById(id).performClick();
    }

    private void agree() {
        ((CheckBox) login.findViewById(R.id.cb_agree_protocol)).setChecked(true);
    }

    /**
     * Toasts from server answers come later, so the latest toast is polled until it equals the
     * text.
     */
    private void awaitToast(String text) {
        AppHost.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void passwordLoginKeepsTheUserAndAWrongPasswordShowsTheServersMessage() {
        // Switches from the default code mode, which smsLoginWithTheCodeTheServerSent uses without
        // toggling, to password mode.
        tap(R.id.tv_change_login_mode);
        type(R.id.et_mobile, "13800000000");
        type(R.id.et_password, "654321");
        agree();
        tap(R.id.btn_login);
        awaitToast("手机号或密码错误");
        // A refused password leaves the screen open.
        assertFalse(login.isFinishing());

        type(R.id.et_password, "123456");
        tap(R.id.btn_login);
        AppHost.idleUntil(login::isFinishing);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals("小明", UserSession.getUserInfo().getName());
    }

    @Test
    public void aSymbolTypedInThePasswordIsDroppedAndTheRestKept() {
        // One symbol between letters: it must be removed while the letters on both sides stay in
        // order.
        type(R.id.et_password, "ab#cd");
        assertEquals("abcd", ((EditText) login.findViewById(R.id.et_password)).getText().toString());
    }

    @Test
    public void smsLoginWithTheCodeTheServerSent() {
        type(R.id.et_mobile, "13900000000");
        agree();
        tap(R.id.btn_get_message_code);
        awaitToast("短信验证码已发送，请注意查收");
        // once the 60 s countdown is over, a new code can be requested
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(login.findViewById(R.id.btn_get_message_code).isEnabled());
        type(R.id.et_message_code, server.lastSmsCode("13900000000"));
        tap(R.id.btn_login);
        AppHost.idleUntil(login::isFinishing);
        assertEquals("小红", UserSession.getUserInfo().getName());
    }

    @Test
    public void anEmptyOrShortNumberIsRefused() {
        agree();
        // With no number typed the code button starts disabled.
        assertFalse(login.findViewById(R.id.btn_get_message_code).isEnabled());
        // Seven digits are too short, so the tap gives the format toast instead of a request.
        type(R.id.et_mobile, "1380000");
        tap(R.id.btn_get_message_code);
        assertEquals("请输入正确的手机号！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weChatAndHuaweiSignInEndAsTheirStandInsAnswer() {
        // Before agreement, the first third-party button only shows the agreement toast.
        tap(R.id.iv_we_chat_login);
        assertEquals("请看完用户注册协议后选择同意再点击！", ShadowToast.getTextOfLatestToast());
        agree();
        tap(R.id.iv_we_chat_login);
        // String.valueOf turns a null latest toast into "null", so startsWith cannot throw while
        // waiting.
        AppHost.idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("授权失败："));

        tap(R.id.iv_huawei_login);
        // The second button starts an activity for result; answering it with RESULT_CANCELED
        // through receiveResult must give the plain failure toast.
        AppHost.idleUntil(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
        Intent signIn = shadowOf(login).getNextStartedActivityForResult().intent;
        shadowOf(login).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        assertEquals("授权失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registerModeTakesTheCaptchaAndOpensTheProfileForTheNewNumber() {
        String mobile = newMobile();
        // In code mode this link switches to register mode, shown by the button label; in password
        // mode the same link opens PasswordForgetActivity instead.
        tap(R.id.tv_forget_password);
        assertEquals("注册并登录", ((Button) login.findViewById(R.id.btn_login)).getText().toString());
        showCaptcha(login.findViewById(R.id.wv_image_code));
        agree();
        type(R.id.et_mobile, mobile);
        // Whatever the captcha is, this picks a different four-letter answer, so the first request
        // is always wrong.
        type(R.id.et_image_code, "AAAA".equals(server.lastCaptcha()) ? "BBBB" : "AAAA");
        tap(R.id.btn_get_message_code);
        awaitToast("请求短信验证码失败");

        // lastCaptcha is the one served to showCaptcha's fetch, so the second request passes.
        type(R.id.et_image_code, server.lastCaptcha());
        tap(R.id.btn_get_message_code);
        awaitToast("短信验证码已发送，请注意查收");
        type(R.id.et_message_code, server.lastSmsCode(mobile));
        tap(R.id.btn_login);
        AppHost.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        // A new number gets the profile screen with the registered user instead of a finished
        // login.
        assertEquals(UserInfoSetActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(mobile, ((UserInfo) next.getSerializableExtra("userInfo")).getMobile());
        assertEquals("请先完善资料", ShadowToast.getTextOfLatestToast());
    }
}
