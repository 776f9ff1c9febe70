/*
 * Fetches the authorized user's profile with a blocking HTTP GET on the thread that runs it,
 * reading the token and user id from the platform's stored data at run time, then passes the
 * response to the callback if one is set.
 */
package cn.jiguang.share.weibo;

import cn.jiguang.share.android.helper.HttpManager;

class UserInfoRequest implements Runnable {
    final SinaAuthTask authTask;
    final HttpResponseCallback callback;

    UserInfoRequest(SinaAuthTask authTask, HttpResponseCallback callback) {
        this.authTask = authTask;
        this.callback = callback;
    }

    @Override
    public void run() {
        StringBuilder builder = new StringBuilder();
        builder.append("https://api.weibo.com/2/users/show.json?");
        builder.append("&access_token=").append(authTask.platform.getDb().getToken());
        builder.append("&uid=").append(authTask.platform.getDb().getUserId());
        String response = HttpManager.httpGetWithUrl(builder.toString());
        if (callback != null) {
            callback.onResponse(response);
        }
    }
}
