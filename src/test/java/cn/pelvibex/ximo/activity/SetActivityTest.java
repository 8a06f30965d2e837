/*
 * Tests the settings screen against the test server: the update check, the about page, the
 * feedback entry that needs a login, the cache clearing and the account log off. ask is the shared
 * helper that other tests use to call the server directly and wait for its answer.
 */
package cn.pelvibex.ximo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import app.http.HttpClient;
import app.http.NetworkUtils;
import app.storage.UserSession;

import cn.pelvibex.ximo.AppHost;
import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.entity.UserInfo;
import cn.pelvibex.ximo.frame.unit.login.LoginActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings: the update check, the about page, the way to feedback, and log off. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class SetActivityTest {

    @Before
    public void server() {
        AppHost.server();
    }

    /** Answers of the server: [0] the data on success, [1] the failure code (MessageActivityTest asks through it too). */
    static Object[] ask(String url, Map<String, String> query, Map<String, Object> body) {
        // Slot 0 receives the success data and slot 1 the failure code; the wait below ends as
        // soon as either is set.
        Object[] answer = new Object[2];
        HttpClient.JsonCallback cb = new HttpClient.JsonCallback() {
            @Override
            public void onSuccess(String result) {
                answer[0] = result;
            }

            @Override
            public void onError(Throwable th, boolean bl) {
                // A transport error fails the test at once instead of leaving both slots empty
                // until the wait gives up.
                throw new AssertionError(th);
            }

            @Override
            public void onFailure(int statusCode, String result) {
                answer[1] = statusCode;
            }
        };
        // A null body selects a GET with the query. Otherwise the body is posted as JSON and the
        // query is not sent.
        if (body == null) {
            HttpClient.getInstance().getWithParams(url, query, cb);
        } else {
            HttpClient.getInstance().postJson(url, body, cb);
        }
        AppHost.idleUntil(() -> answer[0] != null || answer[1] != null);
        return answer;
    }

    @Test
    public void theUpdateCheckFindsNoneAndAboutShowsTheServersPage() {
        SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        set.findViewById(R.id.ll_check_version).performClick();
        // The answer to the update check arrives as posted main-thread work, so the looper runs it
        // before the toast is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("已经是最新版本", ShadowToast.getTextOfLatestToast());

        set.findViewById(R.id.ll_about_us).performClick();
        Intent about = shadowOf(set).getNextStartedActivity();
        ProtocolActivity page = Robolectric.buildActivity(ProtocolActivity.class, about).setup().get();
        WebView web = page.findViewById(R.id.wv_protocol);
        // The about text loads from the server into the WebView, so the test polls until
        // loadDataWithBaseURL has been called.
        AppHost.idleUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("关于我们"));
    }

    @Test
    public void feedbackNeedsALogin() {
        SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        set.findViewById(R.id.ll_suggest_back).performClick();
        // Logged out, the feedback row starts LoginActivity. The same screen then starts the
        // feedback screen after a login, so the check happens at each click.
        assertEquals(LoginActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());

        AppHost.logIn("13800000000");
        set.findViewById(R.id.ll_suggest_back).performClick();
        assertEquals(SuggestFeedBackActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
    }

    /** Once the cache is cleared, its row opens no second confirm dialog on an empty cache. */
    @Test
    public void aClearedCacheIsNotOfferedAgain() throws IOException {
        // 4096 bytes in the cache directory make the cache non-empty, so the row offers its
        // confirm dialog the first time.
        try (FileOutputStream out = new FileOutputStream(new File(RuntimeEnvironment.getApplication().getCacheDir(), "page.tmp"))) {
            out.write(new byte[4096]);
        }
        SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        set.findViewById(R.id.ll_clear_cache).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_affirm).performClick();
        AppHost.idleUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));

        // Counting shown dialogs before and after the second click proves no new dialog opened.
        int shown = ShadowDialog.getShownDialogs().size();
        set.findViewById(R.id.ll_clear_cache).performClick();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    /** Log off deletes the account on the server and leaves for the login; the app's exit is never let run. */
    @Test
    public void logOffDeletesTheAccountAndOpensTheLogin() {
        UserInfo user = AppHost.newUser();
        SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        set.findViewById(R.id.ll_clear_account).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        AppHost.idleUntil(() -> set.isFinishing());
        assertEquals("账号注销完毕，即将退出", ShadowToast.getTextOfLatestToast());
        assertNull(UserSession.getUserInfo());
        assertEquals(LoginActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
        // The profile URL is built from the deleted account's id and token.
        String profile = NetworkUtils.buildUrl("api/user_profile/", user.getUser(), user.getToken());
        // The failure code 2 shows the server no longer accepts that account's session.
        assertEquals(2, ask(profile, null, null)[1]);
    }
}
