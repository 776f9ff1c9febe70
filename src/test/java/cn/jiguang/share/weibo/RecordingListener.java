/*
 * Test listener that records only the first callback a platform makes and lets a test block until
 * some callback arrives. All three callbacks go through one synchronized record step. Later
 * callbacks still release the latch but never overwrite the first result.
 */
package cn.jiguang.share.weibo;

import static org.junit.Assert.assertTrue;

import cn.jiguang.share.android.api.AbsPlatform;
import cn.jiguang.share.android.api.PlatformListener;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Keeps the first result a platform reports: "complete", "cancel" or "error". */
class RecordingListener implements PlatformListener {
    private final CountDownLatch reported = new CountDownLatch(1);
    /**
     * result is written last in record, so a thread that sees it non-null through the volatile
     * also sees the other fields of that same callback.
     */
    volatile String result;
    volatile int action = -1;
    volatile Object data;
    volatile int errorCode;
    volatile Throwable error;

    @Override public void onComplete(AbsPlatform platform, int action, Object data) {
        record("complete", action, data, 0, null);
    }

    @Override public void onError(AbsPlatform platform, int action, int errorCode, Throwable error) {
        record("error", action, null, errorCode, error);
    }

    @Override public void onCancel(AbsPlatform platform, int action) {
        record("cancel", action, null, 0, null);
    }

    private synchronized void record(String result, int action, Object data, int errorCode,
            Throwable error) {
        if (this.result == null) {
            this.action = action;
            this.data = data;
            this.errorCode = errorCode;
            this.error = error;
            this.result = result;
        }
        // Counted down even for an ignored later callback; with a count of one this changes
        // nothing.
        reported.countDown();
    }

    RecordingListener await() throws InterruptedException {
        // Waits up to ten seconds; a timeout fails the test instead of returning with result still
        // null.
        assertTrue("no result reported", reported.await(10, TimeUnit.SECONDS));
        return this;
    }
}
