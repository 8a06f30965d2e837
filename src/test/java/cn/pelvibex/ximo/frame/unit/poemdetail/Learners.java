package cn.pelvibex.ximo.frame.unit.poemdetail;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import app.http.HttpClient;
import app.http.NetworkUtils;
import app.storage.UserSession;
import app.util.LoginUtil;

import cn.pelvibex.ximo.AppHost;
import cn.pelvibex.ximo.entity.UserInfo;

import com.alibaba.fastjson.JSON;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import server.Paid;

/**
 * For the poem-learning tests: a new learner (a new mobile number signed in by SMS code, as the
 * login screen does; the server gives a new user 3 flowers) and the main looper run while the
 * speech stand-ins speak (one callback every 100 ms) and the screens' recording timers tick (real
 * seconds).
 */
public final class Learners {

    private Learners() {
    }

    /** Signs a new user up; returns the signed-in user. */
    public static UserInfo signUp() {
        return smsLogIn("137" + String.format("%08d", (long) (Math.random() * 1e8)));
    }

    /**
     * Makes the signed-in learner a member with server.Paid (the stand-ins take no payment) and
     * signs in again, so that the app sees it.
     */
    public static void becomeMember() {
        String mobile = UserSession.getUserInfo().getMobile();
        Paid.vip(AppHost.server(), mobile);
        smsLogIn(mobile);
    }

    /** Signs the number in with the SMS code the server sent it, and keeps the user. */
    public static UserInfo smsLogIn(String mobile) {
        Map<String, Object> params = new HashMap<>();
        params.put("mobile", mobile);
        post(NetworkUtils.buildBaseUrl("api/new_mobile_vcode/"), params);
        params.put("vcode", AppHost.server().lastSmsCode(mobile));
        params.put("logintype", 1);
        UserInfo user = JSON.parseObject(post(NetworkUtils.buildBaseUrl("api/auth_new/"), params), UserInfo.class);
        LoginUtil.onLoginSuccess(RuntimeEnvironment.getApplication(), user);
        return user;
    }

    /** Posts to the server as the app does and returns the data of a success. */
    public static String post(String url, Map<String, Object> params) {
        String[] data = new String[1];
        HttpClient.getInstance().postJson(url, params, new HttpClient.JsonCallback() {
            @Override
            public void onSuccess2(String result) {
                data[0] = result;
            }

            @Override
            public void onError2(Throwable th, boolean bl) {
                throw new AssertionError(th);
            }

            @Override
            public void onFailure(int statusCode, String result) {
                throw new AssertionError(result);
            }
        });
        AppHost.idleUntil(() -> data[0] != null);
        return data[0];
    }

    /**
     * Taps as a learner does while a screen still loads (a tap then only shows the loading dialog)
     * until the tap has acted.
     */
    public static void tapUntil(View view, BooleanSupplier done) {
        AppHost.idleUntil(() -> {
            if (!done.getAsBoolean()) {
                view.performClick();
            }
            return done.getAsBoolean();
        });
    }

    /** Moves the clock on in steps of 100 ms until the condition holds (at most 30 s of real time). */
    public static void runUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
