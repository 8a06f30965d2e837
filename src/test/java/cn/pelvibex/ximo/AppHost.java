package cn.pelvibex.ximo;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import app.http.HttpClient;
import app.http.NetworkUtils;
import app.util.LoginUtil;

import cn.pelvibex.ximo.entity.UserInfo;
import cn.pelvibex.ximo.frame.play.PlayService;

import com.alibaba.fastjson.JSON;

import config.AppConfig;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

/**
 * What the app's host gives it here: the server stand-in (stubs/server), started once on a free
 * port with config.AppConfig pointed at it, the services the app starts, and the main looper.
 */
public final class AppHost {

    private static StubServer server;

    private AppHost() {
    }

    public static synchronized StubServer server() {
        if (server == null) {
            try {
                server = StubServer.start(0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            System.setProperty("ximo.server", server.baseUrl());
            pointAppConfig(server.baseUrl());
        }
        return server;
    }

    /** AppConfig reads ximo.server once; where it was loaded before, its addresses are set here. */
    private static void pointAppConfig(String url) {
        String old = AppConfig.baseUrl;
        try {
            for (Field f : AppConfig.class.getFields()) {
                if (Modifier.isStatic(f.getModifiers()) && old.equals(f.get(null))) {
                    f.set(null, url);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Creates and starts the services the app asked for (PlayService), as Android would. */
    public static void startServices() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Robolectric.buildService(PlayService.class, intent).create().startCommand(0, 1);
        }
    }

    /** Logs a seeded user in with the password 123456, as the login screen does, and keeps the user. */
    public static UserInfo logIn(String mobile) {
        server(); // before the address is built
        Map<String, Object> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("password", "123456");
        params.put("logintype", 4);
        return keep(post(NetworkUtils.buildBaseUrl("api/auth_new/"), params));
    }

    /** A new user: a mobile number nobody has, signed in by SMS code. */
    public static UserInfo newUser() {
        return smsLogIn("137" + String.format("%08d", (long) (Math.random() * 1e8)));
    }

    /** Signs the number in with the SMS code the server sent it, as the login screen does, and keeps the user. */
    public static UserInfo smsLogIn(String mobile) {
        Map<String, Object> params = new HashMap<>();
        params.put("mobile", mobile);
        post(NetworkUtils.buildBaseUrl("api/new_mobile_vcode/"), params);
        params.put("vcode", server().lastSmsCode(mobile));
        params.put("logintype", 1);
        return keep(post(NetworkUtils.buildBaseUrl("api/auth_new/"), params));
    }

    private static UserInfo keep(String data) {
        UserInfo user = JSON.parseObject(data, UserInfo.class);
        LoginUtil.onLoginSuccess(RuntimeEnvironment.getApplication(), user);
        return user;
    }

    /** Posts to the server as the app does and returns the data of a success. */
    public static String post(String url, Map<String, Object> params) {
        server();
        String[] data = new String[1];
        HttpClient.getInstance().postJson(url, params, new HttpClient.JsonCallback() {
            @Override
            public void onSuccess(String result) {
                data[0] = result;
            }

            @Override
            public void onError(Throwable th, boolean bl) {
                throw new AssertionError(th);
            }

            @Override
            public void onFailure(int statusCode, String result) {
                throw new AssertionError(result);
            }
        });
        idleUntil(() -> data[0] != null);
        return data[0];
    }

    /** Runs the main looper, where the HTTP callbacks arrive, until the condition holds (at most 10 s). */
    public static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the server's answer");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
