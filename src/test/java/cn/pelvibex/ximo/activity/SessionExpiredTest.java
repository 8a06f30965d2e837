/*
 * Runs each listed screen with an expired session and checks the same way out each time. On every
 * pass a login is replaced by the token "expired" and saved. Then the screen is opened and must
 * finish, show the expiry toast, clear the stored user and start LoginActivity.
 */
package cn.pelvibex.ximo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import app.storage.UserSession;

import cn.pelvibex.ximo.AppHost;
import cn.pelvibex.ximo.entity.UserInfo;
import cn.pelvibex.ximo.frame.unit.login.LoginActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Success 2 from the server (the session has expired): each screen of the mine tab logs out, closes and opens the login. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class SessionExpiredTest {

    @Test
    public void anExpiredSessionLeadsBackToTheLogin() {
        AppHost.server();
        for (Class<? extends Activity> screen : Arrays.asList(MessageActivity.class, MyAttentionActivity.class,
                MyCollectOrLookActivity.class, FlowerChangeListActivity.class, ChangeEngineActivity.class)) {
            // The pass before cleared the stored user, so each pass logs in anew before spoiling
            // its token.
            UserInfo user = AppHost.logIn("13800000000");
            user.setToken("expired");
            UserSession.saveUserInfo(user);
            // Resetting the toasts makes the check below read this screen's toast, not one left by
            // the screen before.
            ShadowToast.reset();

            Activity activity = Robolectric.buildActivity(screen).setup().get();
            AppHost.idleUntil(activity::isFinishing);
            // The screen's name is the failure message, so a failing pass names its screen.
            assertEquals(screen.getSimpleName(), "登录授权已过期，请重新登录", ShadowToast.getTextOfLatestToast());
            assertNull(UserSession.getUserInfo());
            assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
