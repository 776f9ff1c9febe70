package cn.jiguang.share.android.auth;

import android.app.Activity;
import android.net.Uri;

import cn.jiguang.share.android.api.AbsPlatform;

/**
 * Stand-in for the host share SDK's OAuth helper: it reads the answer that the platform's
 * authorize page sends to the redirect URL (in the fragment, or else the query), keeps the token
 * in the platform's store and tells the platform's listener (action 1).
 */
public class AuthorizeHelper {
    private static final int ACTION_AUTHORIZE = 1;
    private static final String ERROR_USER_DENIED = "21330";

    private final AbsPlatform platform;
    private final String redirectUrl;

    public AuthorizeHelper(AbsPlatform platform, String redirectUrl) {
        this.platform = platform;
        this.redirectUrl = redirectUrl;
    }

    public void checkUrl(Activity activity, String url) {
        if (url == null || redirectUrl == null || !url.startsWith(redirectUrl)) {
            return;
        }
        Uri uri = Uri.parse(url);
        String answer = uri.getEncodedFragment() != null ? uri.getEncodedFragment() : uri.getEncodedQuery();
        Uri params = Uri.parse("?" + (answer == null ? "" : answer));
        String errorCode = params.getQueryParameter("error_code");
        String token = params.getQueryParameter("access_token");
        if (ERROR_USER_DENIED.equals(errorCode)) {
            platform.notifyCancel(ACTION_AUTHORIZE);
        } else if (errorCode != null || token == null) {
            int code = -1;
            try {
                code = Integer.parseInt(errorCode);
            } catch (NumberFormatException e) {
                // no numeric code in the answer
            }
            String description = params.getQueryParameter("error_description");
            platform.notifyError(ACTION_AUTHORIZE, code,
                    description != null ? description : params.getQueryParameter("error"));
        } else {
            platform.getDb().setToken(token);
            platform.getDb().setUserId(params.getQueryParameter("uid"));
            String expiresIn = params.getQueryParameter("expires_in");
            if (expiresIn != null) {
                platform.getDb().setExpiresIn(Long.parseLong(expiresIn));
            }
            platform.notifyComplete(ACTION_AUTHORIZE, null);
        }
        activity.finish();
    }
}
