package cn.jiguang.share.android.api;

import android.content.Context;

/**
 * Stand-in for the host share SDK's platform base class: its context, its store of the signed-in
 * account and the app's listener, which every notify call passes on to.
 */
public abstract class AbsPlatform {
    private final Context context;
    private final PlatformDb db = new PlatformDb();
    private PlatformListener listener;

    protected AbsPlatform(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformListener(PlatformListener listener) {
        this.listener = listener;
    }

    public void notifyComplete(int action, Object data) {
        if (listener != null) {
            listener.onComplete(this, action, data);
        }
    }

    public void notifyCancel(int action) {
        if (listener != null) {
            listener.onCancel(this, action);
        }
    }

    public void notifyError(int action, int code, Throwable error) {
        if (listener != null) {
            listener.onError(this, action, code, error);
        }
    }

    public void notifyError(int action, int code, String message) {
        notifyError(action, code, new Throwable(message));
    }

    public void notifyError(int action, ErrorCodeEnum error, String message) {
        notifyError(action, error.getCode(), message);
    }
}
