/*
 * Robolectric tests of the share screen that SinaWeibo.share hands to PluginHostActivity. They
 * skip the client check by building SinaShareActivity directly. The setup gives the test app a
 * known signing certificate so the signature in the request can be checked. runShare starts the
 * host activity and builds it from the intent that start produced. Tests then read what the screen
 * launched and answer it as the client would: a new intent for standard share (mode 0), a
 * broadcast for extended share (mode 2).
 */
package cn.jiguang.share.weibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;

import cn.jiguang.share.android.ui.PluginHostActivity;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Sharing through the Weibo client, begun behind the genuine-client check. */
@RunWith(RobolectricTestRunner.class)
public class SinaShareActivityTest {
    /**
     * The certificate the app is signed with in these tests; only its bytes matter, as the input
     * to the expected _weibo_sign.
     */
    private static final Signature APP_SIGNATURE = new Signature("30820122300d06092a864886");

    private Application app;
    private SinaWeibo weibo;
    private RecordingListener listener;

    @Before public void signAppAndCreatePlatform() {
        app = RuntimeEnvironment.getApplication();
        // Sets the app's own signatures so the share request's _weibo_sign is predictable.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .signatures = new Signature[] {APP_SIGNATURE};
        weibo = new SinaWeibo(app, "app-key", "https://example.com/callback");
        listener = new RecordingListener();
        weibo.setPlatformListener(listener);
    }

    /** Runs the share screen in the host's runner, as {@link SinaWeibo#share} hands it on. */
    private ActivityController<PluginHostActivity> runShare(int shareMode, Bundle extras) {
        SinaShareActivity share = new SinaShareActivity();
        share.setPlatform(weibo);
        share.setShareParams(shareMode, extras);
        share.setTargetPackage("com.sina.weibo");
        PluginHostActivity.start(app, share);
        // Under Robolectric, PluginHostActivity.start only records the intent. Taking it back and
        // building the activity from it runs the share screen inside the host's lifecycle.
        Intent host = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(PluginHostActivity.class, host).setup();
    }

    private static String md5(byte[] data) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(data);
        // Zero-padded to 32 hex digits because BigInteger drops leading zeros; a digest starting
        // with byte 0x0a would otherwise print as 31 digits.
        return String.format("%032x", new BigInteger(1, digest));
    }

    /**
     * Builds the client's reply: its result code, its own package and the transaction id of the
     * request being answered.
     */
    private static Intent weiboReply(int errCode, String transaction) {
        Intent reply = new Intent();
        reply.putExtra("_weibo_resp_errcode", errCode);
        reply.putExtra("_weibo_appPackage", "com.sina.weibo");
        reply.putExtra("_weibo_transaction", transaction);
        return reply;
    }

    @Test public void standardShareSendsSignedRequestAndCompletesOnWeiboReply() throws Exception {
        Bundle extras = new Bundle();
        extras.putString("_weibo_message_text", "hello");
        ActivityController<PluginHostActivity> controller = runShare(0, extras);

        IntentForResult sent = shadowOf(controller.get()).getNextStartedActivityForResult();
        // The request code and flag are checked as fixed numbers the request must carry.
        assertEquals(765, sent.requestCode);
        assertEquals("com.sina.weibo", sent.intent.getPackage());
        assertEquals("com.sina.weibo.sdk.action.ACTION_WEIBO_ACTIVITY", sent.intent.getAction());
        assertEquals("app-key", sent.intent.getStringExtra("_weibo_appKey"));
        assertEquals(app.getPackageName(), sent.intent.getStringExtra("_weibo_appPackage"));
        assertEquals(538116905, sent.intent.getIntExtra("_weibo_flag", 0));
        String signatureMd5 = md5(APP_SIGNATURE.toByteArray());
        // The sign is an MD5 taken twice: first over the certificate bytes, then over that
        // digest's 32 lowercase hex characters as bytes.
        assertEquals(md5(signatureMd5.getBytes()), sent.intent.getStringExtra("_weibo_sign"));
        assertEquals("hello", sent.intent.getStringExtra("_weibo_message_text"));

        // The client's reply reaches the host activity as a new intent; code 0 with a transaction
        // id completes action 9 and finishes the host.
        controller.newIntent(weiboReply(0, "1"));
        assertEquals("complete", listener.result);
        assertEquals(9, listener.action);
        assertTrue(controller.get().isFinishing());
    }

    @Test public void weiboRepliesCancelOrFailAndIncompleteRepliesFail() {
        // Three replies, each on a fresh host and listener. Code 1 cancels. Code 0 without a
        // transaction id is an error. Code 2 is an error carrying the code, with
        // _weibo_resp_errstr as its message.
        ActivityController<PluginHostActivity> controller = runShare(0, null);
        controller.newIntent(weiboReply(1, "1"));
        assertEquals("cancel", listener.result);

        listener = new RecordingListener();
        weibo.setPlatformListener(listener);
        controller = runShare(0, null);
        controller.newIntent(weiboReply(0, null));
        assertEquals("error", listener.result);
        assertTrue(controller.get().isFinishing());

        listener = new RecordingListener();
        weibo.setPlatformListener(listener);
        controller = runShare(0, null);
        controller.newIntent(weiboReply(2, "1").putExtra("_weibo_resp_errstr", "denied"));
        assertEquals("error", listener.result);
        assertEquals(2, listener.errorCode);
        assertEquals("denied", listener.error.getMessage());
    }

    @Test public void activityResultWithoutReplyCancelsAfterTimeout() {
        ActivityController<PluginHostActivity> controller = runShare(0, null);
        IntentForResult sent = shadowOf(controller.get()).getNextStartedActivityForResult();
        // A result that comes back with no reply intent is not settled at once: nothing is
        // reported after idling. Within a further 100 ms on the main looper it becomes a cancel
        // and the host finishes.
        shadowOf(controller.get()).receiveResult(sent.intent, 0, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(listener.result);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("cancel", listener.result);
        assertEquals(9, listener.action);
        assertTrue(controller.get().isFinishing());
    }

    @Test public void extendedShareOpensWeiboAndCompletesOnBroadcast() {
        ActivityController<PluginHostActivity> controller = runShare(2, null);
        Intent sent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        // Extended share opens the client by URI with ACTION_VIEW, not for a result, so its answer
        // comes by broadcast.
        assertEquals("sinaweibo://extendthirdshare", sent.getDataString());
        assertEquals(app.getPackageName(), sent.getStringExtra("_weibo_appPackage"));

        app.sendBroadcast(new Intent("extend_third_share_result").putExtra("resultCode", 0));
        // Idling the main looper delivers the broadcast to the receiver the screen registered.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("complete", listener.result);
        assertEquals(9, listener.action);
        assertTrue(controller.get().isFinishing());
    }

    @Test public void extendedShareBroadcastCodesMapToCancelAndError() {
        // resultCode 1 is an error and 2 a cancel. An unknown 7 is an error, and so is a broadcast
        // with no resultCode. Code 0 completes, as the previous test shows.
        String[] expected = {"error", "cancel", "error", "error"};
        Intent[] broadcasts = {
                new Intent("extend_third_share_result").putExtra("resultCode", 1),
                new Intent("extend_third_share_result").putExtra("resultCode", 2),
                new Intent("extend_third_share_result").putExtra("resultCode", 7),
                new Intent("extend_third_share_result")};
        for (int i = 0; i < broadcasts.length; i++) {
            listener = new RecordingListener();
            weibo.setPlatformListener(listener);
            ActivityController<PluginHostActivity> controller = runShare(2, null);
            app.sendBroadcast(broadcasts[i]);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(broadcasts[i].toString(), expected[i], listener.result);
            // Destroyed each round so an earlier screen's receiver cannot answer a later broadcast
            // into the new listener.
            controller.destroy();
        }
    }

    @Test public void extendedShareFinishesOnReturnAndStopsListeningWhenDestroyed() {
        ActivityController<PluginHostActivity> controller = runShare(2, null);
        assertFalse(controller.get().isFinishing());
        // Pausing and resuming plays the user coming back from the client: the screen finishes
        // then, and the end of the test shows it reports nothing.
        controller.pause().resume();
        assertTrue(controller.get().isFinishing());

        // After destroy the broadcast must find no receiver, so result stays null.
        controller.pause().stop().destroy();
        app.sendBroadcast(new Intent("extend_third_share_result").putExtra("resultCode", 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(listener.result);
    }
}
