/*
 * Weibo platform for the share SDK: it keeps the app key and redirect URL and turns three entry
 * points into work. share looks up the installed Weibo client. If the client passes
 * WeiboInfoProvider's check, share hands a configured SinaShareActivity to PluginHostActivity;
 * otherwise it reports a share error at once. authorize and getUserInfo each build a fresh
 * SinaAuthTask with action 1 or 8, the numbers listeners receive.
 */
package cn.jiguang.share.weibo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.webkit.WebView;

import cn.jiguang.share.android.api.AbsPlatform;
import cn.jiguang.share.android.api.ErrorCodeEnum;
import cn.jiguang.share.android.ui.PluginHostActivity;

/**
 * 新浪微博平台：由分享SDK创建，负责分享、授权与获取用户信息。
 */
public class SinaWeibo extends AbsPlatform {
    private final String appKey;
    private final String redirectUrl;

    public SinaWeibo(Context context, String appKey, String redirectUrl) {
        super(context);
        this.appKey = appKey;
        this.redirectUrl = redirectUrl;
    }

    public String getAppKey() {
        return appKey;
    }

    String getRedirectUrl() {
        return redirectUrl;
    }

    public void share(int shareMode, Bundle extras) {
        WeiboInfo info = WeiboInfoProvider.getInstance(getContext()).getWeiboInfo();
        // A null info and an unavailable one both end here with action 9 and SHARE_FAIL.
        // WeiboClientTest shows that a client whose certificate is refused also lands here, with
        // no activity started.
        if (info == null || !info.isAvailable()) {
            notifyError(9, ErrorCodeEnum.SHARE_FAIL, "share error: the Weibo client is not installed");
            return;
        }
        SinaShareActivity activity = new SinaShareActivity();
        activity.setPlatform(this);
        activity.setShareParams(shareMode, extras);
        // The share screen targets the package that was found, not a fixed name.
        activity.setTargetPackage(info.getPackageName());
        PluginHostActivity.start(getContext(), activity);
    }

    public void authorize(Activity activity, WebView webView) {
        new SinaAuthTask(this, 1).authorize(activity, webView);
    }

    public void getUserInfo() {
        new SinaAuthTask(this, 8).getUserInfo();
    }
}
