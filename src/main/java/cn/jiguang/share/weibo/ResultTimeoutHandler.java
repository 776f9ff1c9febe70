/*
 * Treats any message it receives, whatever its what code, as a cancelled share and finishes
 * SinaShareActivity with result 1.
 */
package cn.jiguang.share.weibo;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class ResultTimeoutHandler extends Handler {
    final SinaShareActivity activity;

    ResultTimeoutHandler(SinaShareActivity activity, Looper looper) {
        super(looper);
        this.activity = activity;
    }

    @Override public void handleMessage(Message msg) {
        super.handleMessage(msg);
        activity.finishWithResult(1, null);
    }
}
