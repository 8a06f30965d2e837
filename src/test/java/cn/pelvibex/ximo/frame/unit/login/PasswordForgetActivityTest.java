/*
 * Recovers a password end to end. newUser registers a number without logging in. The login screen
 * in password mode passes that number to PasswordForgetActivity. That screen checks a captcha and
 * an SMS code, then starts PasswordResetActivity with the number. The reset screen refuses
 * mismatched passwords, sets the new one and starts the login screen again, where the new password
 * is accepted. Each hop builds the next activity from the intent the previous one started, taken
 * through next.
 */
package cn.pelvibex.ximo.frame.unit.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import cn.pelvibex.ximo.AppHost;
import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.entity.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** A forgotten password: the number checked by SMS code, a new password set, then logging in with it. */
@RunWith(RobolectricTestRunner.class)
public class PasswordForgetActivityTest {

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Waits for a started activity, then takes its intent; peek leaves it queued, so the get after
     * the wait still finds it.
     */
    private static Intent next(Activity screen) {
        AppHost.idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void aCheckedCodeLetsANewPasswordBeSetAndUsed() {
        StubServer server = AppHost.server();
        String mobile = LoginActivityTest.newUser(false).getMobile();

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_change_login_mode).performClick();
        type(login, R.id.et_mobile, mobile);
        // In password mode this link opens the forget screen and carries the typed number, as the
        // next assertion checks.
        login.findViewById(R.id.tv_forget_password).performClick();

        PasswordForgetActivity forget = Robolectric.buildActivity(PasswordForgetActivity.class, next(login)).setup().get();
        assertEquals(mobile, ((EditText) forget.findViewById(R.id.et_mobile)).getText().toString());
        // With the space added, the code lookup and the verified intent must still use the bare
        // number.
        type(forget, R.id.et_mobile, mobile + " "); // a trailing space is not part of the number
        // Loads the captcha first so the answer typed next belongs to this session.
        LoginActivityTest.showCaptcha(forget.findViewById(R.id.wv_image_code));
        type(forget, R.id.et_image_code, server.lastCaptcha());
        forget.findViewById(R.id.btn_get_message_code).performClick();
        AppHost.idleUntil(() -> server.lastSmsCode(mobile) != null);
        type(forget, R.id.et_message_code, server.lastSmsCode(mobile));
        forget.findViewById(R.id.btn_affirm).performClick();

        Intent verified = next(forget);
        assertEquals(mobile, verified.getStringExtra("mobile"));
        PasswordResetActivity reset = Robolectric.buildActivity(PasswordResetActivity.class, verified).setup().get();
        type(reset, R.id.et_set_password, "abc123");
        type(reset, R.id.et_repeat_password, "abc124");
        reset.findViewById(R.id.btn_affirm).performClick();
        // The mismatch is refused on the screen with a toast, so no wait is needed.
        assertEquals("两次密码不一致!", ShadowToast.getTextOfLatestToast());
        type(reset, R.id.et_repeat_password, "abc123");
        reset.findViewById(R.id.btn_affirm).performClick();
        AppHost.idleUntil(reset::isFinishing);
        assertEquals("重置密码成功", ShadowToast.getTextOfLatestToast());

        // The reset screen both finishes and starts the login screen; next still finds that intent
        // after the finish.
        Intent loginAgain = next(reset);
        assertEquals(LoginActivity.class.getName(), loginAgain.getComponent().getClassName());
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, loginAgain).setup().get();
        again.findViewById(R.id.tv_change_login_mode).performClick();
        type(again, R.id.et_mobile, mobile);
        type(again, R.id.et_password, "abc123");
        ((CheckBox) again.findViewById(R.id.cb_agree_protocol)).setChecked(true);
        again.findViewById(R.id.btn_login).performClick();
        // the server takes the new password; a user without a name is then asked for the profile
        Intent profile = next(again);
        assertEquals(UserInfoSetActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(mobile, ((UserInfo) profile.getSerializableExtra("userInfo")).getMobile());
    }
}
