/*
 * Turns the extend_third_share_result broadcast, which SinaShareActivity registers it for in mode
 * 2, into a finishWithResult call. The activity is held only through a WeakReference, so the
 * receiver does not keep it reachable, and broadcasts arriving after it is collected are ignored.
 */
package cn.jiguang.share.weibo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jiguang.share.android.utils.Logger;

import java.lang.ref.WeakReference;

class ShareResultReceiver extends BroadcastReceiver {
    WeakReference<SinaShareActivity> activityRef;

    ShareResultReceiver(SinaShareActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override public void onReceive(Context context, Intent intent) {
        SinaShareActivity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        Bundle extras = intent.getExtras();
        if (extras != null) {
            Logger.d("SinaPluginActivity", "ShearMessageReceiver:" + extras.toString());
            // Broadcast codes are remapped, not passed through: 0 becomes success 0, 1 becomes
            // error 2, 2 becomes cancel 1, and a missing key (-1) or any other value becomes error
            // 2.
            int resultCode = extras.getInt("resultCode", -1);
            switch (resultCode) {
                case 0:
                    activity.finishWithResult(0, null);
                    break;
                case 1:
                    activity.finishWithResult(2, null);
                    break;
                case 2:
                    activity.finishWithResult(1, null);
                    break;
                default:
                    activity.finishWithResult(2, null);
                    break;
            }
        } else {
            activity.finishWithResult(2, "fail.");
        }
    }
}
