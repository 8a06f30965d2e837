// Stand-in for ShareSDK's PlatformDb (cn.sharesdk.framework): a platform's store of the signed-in
// user's id and token. Sign-in never completes here, so both stay empty (null).
package cn.sharesdk.framework;

public class PlatformDb {

    private String userId;
    private String token;

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    void removeAccount() {
        userId = null;
        token = null;
    }
}
