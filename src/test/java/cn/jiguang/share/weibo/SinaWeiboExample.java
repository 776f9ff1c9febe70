/*
 * Runnable walk-through of what a host app does with SinaWeibo, printing each result instead of
 * asserting. It starts a local WeiboApiServer and points HttpManager at it. It then shares, signs
 * in by feeding a redirect to the web view client, and fetches and waits for the profile. Last it
 * prints a web share URL built from a temporary image. The latch counts only the profile result,
 * action 8, which arrives from another thread.
 */
package cn.jiguang.share.weibo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.webkit.WebView;

import cn.jiguang.share.android.api.AbsPlatform;
import cn.jiguang.share.android.api.PlatformListener;
import cn.jiguang.share.android.helper.HttpManager;
import cn.jiguang.share.android.model.UserInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import weiboapi.WeiboApiServer;

/**
 * An example that does the host's part: mvn -B test -Dtest=SinaWeiboExample. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class SinaWeiboExample {
    @Test public void run() throws Exception {
        WeiboApiServer api = new WeiboApiServer();
        api.addAccount("1404376560", "example-token", "Example User",
                "https://tva1.example/avatar.jpg", "f");
        // Every HttpManager request goes to the local server while this property is set; it is
        // cleared at the end.
        System.setProperty(HttpManager.BASE_URL_PROPERTY, api.baseUrl());

        Application app = RuntimeEnvironment.getApplication();
        String redirectUrl = "https://example.com/weibo/callback";
        SinaWeibo weibo = new SinaWeibo(app, "example-app-key", redirectUrl);
        final CountDownLatch profile = new CountDownLatch(1);
        weibo.setPlatformListener(new PlatformListener() {
            @Override public void onComplete(AbsPlatform platform, int action, Object data) {
                if (data instanceof UserInfo) {
                    UserInfo user = (UserInfo) data;
                    System.out.println("complete, action " + action + ": id " + user.getOpenid()
                            + ", name " + user.getName() + ", image " + user.getImageUrl()
                            + ", gender " + user.getGender());
                } else {
                    System.out.println("complete, action " + action + ": " + data);
                }
                // Only the profile result releases the latch, whether it completes or fails, so
                // the wait below ends as soon as that answer is in.
                if (action == 8) {
                    profile.countDown();
                }
            }

            @Override public void onError(AbsPlatform platform, int action, int code, Throwable e) {
                System.out.println("error, action " + action + ": " + code + " " + e.getMessage());
                if (action == 8) {
                    profile.countDown();
                }
            }

            @Override public void onCancel(AbsPlatform platform, int action) {
                System.out.println("cancel, action " + action);
            }
        });

        // With no Weibo client installed under Robolectric, this is expected to report a share
        // error through the listener instead of opening a screen.
        weibo.share(0, null);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebView webView = new WebView(activity);
        weibo.authorize(activity, webView);
        System.out.println("authorize page: " + shadowOf(webView).getLastLoadedUrl());
        // Instead of a user signing in, the redirect carrying token and uid goes straight to the
        // web view client, which should store them for getUserInfo.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, redirectUrl
                + "#access_token=example-token&expires_in=157679999&uid=1404376560");

        weibo.getUserInfo();
        // The await's result is ignored, so after ten seconds the example carries on even without
        // a profile.
        profile.await(10, TimeUnit.SECONDS);

        File image = File.createTempFile("share", ".png");
        Files.write(image.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n'});
        // readFileAsBase64 returns bytes, turned into text here; it would be null for a missing
        // file, and this temporary file exists.
        String picInfo = new String(SinaUtils.readFileAsBase64(image.getPath()), "UTF-8");
        // The package hash and token are null; as SinaUtilsTest shows, null values other than the
        // title are left out of the URL.
        System.out.println("web share: " + SinaUtils.buildShareUrl("Hello from the example",
                picInfo, weibo.getAppKey(), app.getPackageName(), null, null));

        image.delete();
        System.clearProperty(HttpManager.BASE_URL_PROPERTY);
        api.stop();
    }
}
