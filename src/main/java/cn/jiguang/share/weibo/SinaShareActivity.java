/*
 * Sends share content to the Weibo app and turns the answer into a platform callback (complete,
 * cancel or error, all for action 9) before finishing. The setters must run before onCreate, which
 * reads the platform, mode, extras and target package. Mode 2 opens a sinaweibo URI and listens
 * for a result broadcast through ShareResultReceiver; any other mode starts an explicit activity
 * for result. The answer then comes through that broadcast, through onNewIntent, or as the cancel
 * that onActivityResult schedules on ResultTimeoutHandler, and these paths end in
 * finishWithResult.
 */
package cn.jiguang.share.weibo;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import cn.jiguang.share.android.api.AbsPlatform;
import cn.jiguang.share.android.api.ErrorCodeEnum;
import cn.jiguang.share.android.ui.PluginActivity;
import cn.jiguang.share.android.utils.Logger;

public class SinaShareActivity extends PluginActivity implements Callback {

    /**
     * Receives the notifications; outside mode 2 it must be a SinaWeibo, because onCreate casts it
     * to read the app key.
     */
    private AbsPlatform platform;
    private Bundle extras;
    private int shareMode;
    private String targetPackage;

    /**
     * Registered only in mode 2, so onDestroy unregisters it only when it is non-null.
     */
    private ShareResultReceiver resultReceiver;
    /**
     * Created in the constructor on the main looper, so its delayed cancel is handled on the UI
     * thread.
     */
    private Handler timeoutHandler;
    /**
     * Becomes true on the first onResume; in mode 2 any later resume finishes the activity.
     */
    private boolean resumed;

    public SinaShareActivity() {
        timeoutHandler = new ResultTimeoutHandler(this, Looper.getMainLooper());
    }

    public void setPlatform(AbsPlatform platform) {
        this.platform = platform;
    }

    public void setShareParams(int shareMode, Bundle extras) {
        this.shareMode = shareMode;
        this.extras = extras;
    }

    public void setTargetPackage(String targetPackage) {
        this.targetPackage = targetPackage;
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override public void onCreate() {
        super.onCreate();
        try {
            Intent intent = new Intent();
            String appPackage = getContext().getPackageName();
            if (shareMode == 2) {
                intent.putExtra("_weibo_transaction", String.valueOf(System.currentTimeMillis()));
                intent.setAction(Intent.ACTION_VIEW);
                intent.putExtra("_weibo_appPackage", appPackage);
                intent.setData(Uri.parse("sinaweibo://extendthirdshare"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (extras != null) {
                    intent.putExtras(extras);
                }
                resultReceiver = new ShareResultReceiver(this);
                IntentFilter filter = new IntentFilter();
                filter.addAction("extend_third_share_result");
                getContext().registerReceiver(resultReceiver, filter);
                startActivity(intent);
            } else {
                intent.setPackage(targetPackage);
                intent.setAction("com.sina.weibo.sdk.action.ACTION_WEIBO_ACTIVITY");
                intent.putExtra("_weibo_sdkVersion", "0031405000");
                intent.putExtra("_weibo_appPackage", appPackage);
                intent.putExtra("_weibo_appKey", ((SinaWeibo) platform).getAppKey());
                intent.putExtra("_weibo_flag", 538116905);
                // _weibo_sign is a double digest: the MD5 hex of this app's first signing
                // certificate, then the MD5 hex of that 32-character string.
                String signature = WeiboInfoProvider.getPackageMd5Signature(getContext(),
                        appPackage);
                intent.putExtra("_weibo_sign", WeiboInfoProvider.md5String(signature));
                if (extras != null) {
                    intent.putExtras(extras);
                }
                startActivityForResult(intent, 765);
            }
        } catch (Throwable e) {
            // Any failure, including a ClassCastException from the SinaWeibo cast, is reported as
            // SHARE_FAIL with action 9 instead of propagating.
            Logger.ee("SinaPluginActivity", "throwable:", e);
            platform.notifyError(9, ErrorCodeEnum.SHARE_FAIL, "share error:" + e.getMessage());
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d("SinaPluginActivity", "sina activity requestCode = "
                + requestCode
                + ", resultCode = "
                + resultCode
                + ",data="
                + data);
        // The result here is only logged; a cancel is posted 100 ms later and stands unless
        // onNewIntent clears it first.
        timeoutHandler.sendEmptyMessageDelayed(0, 100L);
    }

    public void onResume() {
        // In mode 2 the second resume finishes the activity directly, with no platform
        // notification from this method.
        if (resumed && shareMode == 2) {
            finish();
            return;
        }
        resumed = true;
    }

    public void onNewIntent(Intent intent) {
        int flag = intent.getIntExtra("startFlag", -1);
        // Only startFlag 0 is ignored; a missing flag reads as -1 and is handled. Pending timeout
        // messages are then cleared, so the delayed cancel from onActivityResult does not report
        // after this result.
        if (flag != 0) {
            timeoutHandler.sendEmptyMessage(0);
            timeoutHandler.removeCallbacksAndMessages(null);
            if (intent != null) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    // A missing _weibo_resp_errcode reads as 0 and is reported as success if the
                    // package and transaction checks pass.
                    int respErrCode = bundle.getInt("_weibo_resp_errcode");
                    Logger.d("SinaPluginActivity", "resp_errcode:" + respErrCode);
                    String appPackage = intent.getStringExtra("_weibo_appPackage");
                    String transaction = intent.getStringExtra("_weibo_transaction");
                    if (TextUtils.isEmpty(appPackage)) {
                        Logger.e("SinaPluginActivity",
                                "handleWeiboResponse faild appPackage is null");
                        finishWithResult(2, "unkown error.");
                        return;
                    }
                    if (TextUtils.isEmpty(transaction)) {
                        Logger.e("SinaPluginActivity",
                                "handleWeiboResponse faild intent _weibo_transaction is null");
                        finishWithResult(2, "unkown error.");
                        return;
                    }
                    // The Weibo error code passes straight into finishWithResult, so a value other
                    // than 0, 1 or 2 finishes with no notification.
                    finishWithResult(respErrCode, bundle.getString("_weibo_resp_errstr"));
                } else {
                    Logger.ee("SinaPluginActivity", "onNewIntent bundle is null");
                    finishWithResult(2, "unkown error.");
                }
            } else {
                Logger.ee("SinaPluginActivity", "onNewIntent intent is null");
                finishWithResult(2, "unkown error.");
            }
        }
    }

    /**
     * Maps 0 to complete, 1 to cancel and 2 to error carrying message, all for action 9; other
     * codes notify nothing, and the activity finishes in every case, including when platform is
     * null.
     */
    void finishWithResult(int errorCode, String message) {
        if (platform != null) {
            switch (errorCode) {
                case 0:
                    platform.notifyComplete(9, null);
                    break;
                case 1:
                    platform.notifyCancel(9);
                    break;
                case 2:
                    platform.notifyError(9, errorCode, new Throwable(message));
                    break;
            }
        }
        finish();
    }

    @Override public void onDestroy() {
        Logger.d("SinaPluginActivity", "onDestroy:");
        if (this.resultReceiver != null && getContext() != null) {
            getContext().unregisterReceiver(this.resultReceiver);
        }
        super.onDestroy();
    }
}
