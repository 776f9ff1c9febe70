package cn.jiguang.share.android.api;

/** Stand-in for the host share SDK: what the app hears back from a platform, by action number. */
public interface PlatformListener {
    void onComplete(AbsPlatform platform, int action, Object data);

    void onError(AbsPlatform platform, int action, int errorCode, Throwable error);

    void onCancel(AbsPlatform platform, int action);
}
