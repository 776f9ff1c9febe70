package cn.jiguang.share.android.ui;

import android.app.Activity;
import android.webkit.WebViewClient;

/** Stand-in for the host share SDK's web view client: it knows the sign-in screen it serves. */
public class JGWebViewClient extends WebViewClient {
    private Activity activity;

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
