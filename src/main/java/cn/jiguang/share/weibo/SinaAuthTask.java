/*
 * Runs one Weibo sign-in or profile request for a SinaWeibo platform, and the result carries the
 * action number the task was built with. authorize points a web view at Weibo's OAuth authorize
 * page for a token grant. An AuthWebViewClient holding an AuthorizeHelper then watches for the
 * redirect. getUserInfo does its request on a new thread.
 */
package cn.jiguang.share.weibo;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;

import cn.jiguang.share.android.auth.AuthorizeHelper;

/**
 * 执行一次授权（action 1）或获取用户信息（action 8）的任务。
 */
class SinaAuthTask {
    final SinaWeibo platform;
    final int action;

    SinaAuthTask(SinaWeibo platform, int action) {
        this.platform = platform;
        this.action = action;
    }

    void authorize(Activity activity, WebView webView) {
        AuthWebViewClient client = new AuthWebViewClient(
                new AuthorizeHelper(platform, platform.getRedirectUrl()));
        client.setActivity(activity);
        webView.setWebViewClient(client);
        // Uri.Builder percent-encodes each value, so the key "app key" goes out as app%20key and
        // the redirect URL's colon and slashes as %3A and %2F, as SinaAuthTaskTest checks.
        webView.loadUrl(Uri.parse("https://open.weibo.cn/oauth2/authorize").buildUpon()
                .appendQueryParameter("client_id", platform.getAppKey())
                .appendQueryParameter("redirect_uri", platform.getRedirectUrl())
                .appendQueryParameter("response_type", "token")
                .appendQueryParameter("display", "mobile")
                .build().toString());
    }

    void getUserInfo() {
        // The thread is not joined, so the caller returns at once and must wait on the platform's
        // listener, as the tests do with a latch.
        new Thread(new UserInfoRequest(this, new UserInfoResponseHandler(this))).start();
    }
}
