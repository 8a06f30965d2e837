// Stand-in for ShareSDK's Platform (cn.sharesdk.framework): a platform to share to and sign in
// with. No platform app or service is reachable here, so nothing completes: showUser (sign-in
// with the user's profile) and share report onError to the listener, on the main looper after the
// call returns. The platform's store (getDb) holds no user and no token, so isAuthValid is false;
// removeAccount empties the store.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashMap;

public abstract class Platform {

    private static final int ACTION_USER_INFOR = 8;
    private static final int ACTION_SHARE = 9;

    private final int id;
    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    protected Platform(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public PlatformDb getDb() {
        return db;
    }

    public boolean isAuthValid() {
        return !TextUtils.isEmpty(db.getToken());
    }

    public void removeAccount(boolean removeCookie) {
        db.removeAccount();
    }

    public void showUser(String account) {
        fail(ACTION_USER_INFOR, "sign-in");
    }

    public void share(ShareParams params) {
        fail(ACTION_SHARE, "sharing");
    }

    private void fail(int action, String what) {
        PlatformActionListener target = listener;
        if (target == null) {
            return;
        }
        Throwable error = new IllegalStateException(name + " " + what + " is not available");
        new Handler(Looper.getMainLooper()).post(() -> target.onError(this, action, error));
    }

    /** The content of one share, by key (title, text, url ...). */
    public static class ShareParams {

        private final HashMap<String, Object> params;

        public ShareParams(HashMap<String, Object> params) {
            this.params = new HashMap<>(params);
        }

        public void setTitle(String title) {
            params.put("title", title);
        }

        public void setText(String text) {
            params.put("text", text);
        }
    }
}
