/*
 * Robolectric tests of the web-view sign-in and the profile request, run against a local
 * WeiboApiServer. Before each test the setup starts the server with one account, points
 * HttpManager at it through a system property and calls authorize, so the web view already holds
 * its client. Tests feed a redirect straight to that client instead of loading pages. Profile
 * results come from another thread, so they are awaited through a fresh RecordingListener.
 */
package cn.jiguang.share.weibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import cn.jiguang.share.android.api.ErrorCodeEnum;
import cn.jiguang.share.android.helper.HttpManager;
import cn.jiguang.share.android.model.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import weiboapi.WeiboApiServer;

/** Signing in with Weibo in a web view, and reading the user's profile. */
@RunWith(RobolectricTestRunner.class)
public class SinaAuthTaskTest {
    private static final String REDIRECT = "https://example.com/weibo/callback";

    private WeiboApiServer api;
    private SinaWeibo weibo;
    private RecordingListener listener;
    private Activity activity;
    private WebView webView;

    @Before public void startApiAndAuthorize() throws Exception {
        api = new WeiboApiServer();
        api.addAccount("1404376560", "token-1", "zaku", "https://tva1.example/1.jpg", "m");
        // While this property is set, HttpManager replaces the scheme and host of every request
        // URL with the server's base URL; stopApi clears it so it does not carry over into other
        // tests.
        System.setProperty(HttpManager.BASE_URL_PROPERTY, api.baseUrl());
        weibo = new SinaWeibo(RuntimeEnvironment.getApplication(), "app key", REDIRECT);
        listener = new RecordingListener();
        weibo.setPlatformListener(listener);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        webView = new WebView(activity);
        // Called here so every test finds the authorize page loaded and the web view client
        // installed.
        weibo.authorize(activity, webView);
    }

    @After public void stopApi() {
        System.clearProperty(HttpManager.BASE_URL_PROPERTY);
        api.stop();
    }

    private void redirect(String answer) {
        // Skips the page load and hands the client the URL Weibo would redirect to: REDIRECT
        // followed by a fragment or query answer.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, REDIRECT + answer);
    }

    private RecordingListener fetchUserInfo() throws InterruptedException {
        // A new listener, so the authorize result already recorded does not hide the profile
        // result; RecordingListener keeps only its first callback.
        listener = new RecordingListener();
        weibo.setPlatformListener(listener);
        weibo.getUserInfo();
        return listener.await();
    }

    @Test public void authorizeLoadsWeiboPageAndKeepsTokenFromRedirect() {
        assertEquals("https://open.weibo.cn/oauth2/authorize?client_id=app%20key"
                + "&redirect_uri=https%3A%2F%2Fexample.com%2Fweibo%2Fcallback"
                + "&response_type=token&display=mobile", shadowOf(webView).getLastLoadedUrl());

        // The answer is in the fragment. Its access_token and uid are expected in the platform's
        // store, with action 1 reported complete and the activity finished.
        redirect("#access_token=token-1&expires_in=157679999&uid=1404376560");
        assertEquals("token-1", weibo.getDb().getToken());
        assertEquals("1404376560", weibo.getDb().getUserId());
        assertEquals("complete", listener.result);
        assertEquals(1, listener.action);
        assertTrue(activity.isFinishing());
    }

    @Test public void userDenyingAuthorizationCancels() {
        // error_code 21330 is the code AuthorizeHelper treats as the user saying no, so this is a
        // cancel rather than an error.
        redirect("?error_uri=%2Foauth2%2Fauthorize&error=access_denied&error_code=21330");
        assertEquals("cancel", listener.result);
        assertEquals(1, listener.action);
    }

    @Test public void userInfoOfSignedInAccount() throws Exception {
        redirect("#access_token=token-1&expires_in=157679999&uid=1404376560");
        RecordingListener result = fetchUserInfo();
        assertEquals("complete", result.result);
        assertEquals(8, result.action);
        UserInfo user = (UserInfo) result.data;
        assertEquals("1404376560", user.getOpenid());
        assertEquals("zaku", user.getName());
        assertEquals("https://tva1.example/1.jpg", user.getImageUrl());
        assertEquals(1, user.getGender());
    }

    @Test public void userInfoWithUnknownTokenIsWeibosError() throws Exception {
        // The server does not know the token "stale", so its error code and message are expected
        // to reach the listener unchanged.
        redirect("#access_token=stale&expires_in=157679999&uid=1404376560");
        RecordingListener result = fetchUserInfo();
        assertEquals("error", result.result);
        assertEquals(8, result.action);
        assertEquals(21332, result.errorCode);
        assertEquals("invalid_access_token", result.error.getMessage());
    }

    @Test public void userInfoWithoutAnswerFails() throws Exception {
        redirect("#access_token=token-1&expires_in=157679999&uid=1404376560");
        // With the server stopped no reply comes back (HttpManager returns null), and the task
        // reports GET_USRINFO_FAIL instead of a Weibo code.
        api.stop();
        RecordingListener result = fetchUserInfo();
        assertEquals("error", result.result);
        assertEquals(ErrorCodeEnum.GET_USRINFO_FAIL.getCode(), result.errorCode);
    }
}
