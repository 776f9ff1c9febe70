package cn.jiguang.share.android.api;

/** Stand-in for the host share SDK: a platform's store of the signed-in account, kept in memory. */
public class PlatformDb {
    private String token;
    private String userId;
    private long expiresIn;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setExpiresIn(long expiresIn) {
        this.expiresIn = expiresIn;
    }
}
