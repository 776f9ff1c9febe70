/*
 * Turns the user-profile JSON from UserInfoRequest into a platform result for the auth task's
 * action: an error when the reply is empty, carries error_code or fails to parse, otherwise a
 * UserInfo notified as complete.
 */
package cn.jiguang.share.weibo;

import android.text.TextUtils;

import cn.jiguang.share.android.api.ErrorCodeEnum;
import cn.jiguang.share.android.model.UserInfo;
import cn.jiguang.share.android.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

class UserInfoResponseHandler implements HttpResponseCallback {
    final SinaAuthTask authTask;

    UserInfoResponseHandler(SinaAuthTask authTask) {
        this.authTask = authTask;
    }

    @Override
    public void onResponse(String data) {
        Logger.d("SinaHelper", "httpGetWithUrl:" + data);
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject jo = new JSONObject(data);
                // An error_code key marks an API error; its code and the error text are passed on
                // as they are.
                if (jo.has("error_code")) {
                    int errorCode = jo.getInt("error_code");
                    String errorMsg = jo.getString("error");
                    this.authTask.platform.notifyError(this.authTask.action, errorCode, errorMsg);
                } else {
                    // id, screen_name, profile_image_url and gender are required; getString throws
                    // JSONException for any missing key, which becomes GET_USRINFO_FAIL.
                    UserInfo userInfo = new UserInfo(data);
                    userInfo.setOpenid(jo.getString("id"));
                    userInfo.setName(jo.getString("screen_name"));
                    userInfo.setImageUrl(jo.getString("profile_image_url"));

                    String gender = jo.getString("gender");
                    // Gender "m" maps to 1 and "f" to 2, case-insensitive; any other value leaves
                    // gender unset.
                    if (gender != null && gender.equalsIgnoreCase("m")) {
                        userInfo.setGender(1);
                    } else if (gender != null && gender.equalsIgnoreCase("f")) {
                        userInfo.setGender(2);
                    }
                    this.authTask.platform.notifyComplete(this.authTask.action, userInfo);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                this.authTask.platform.notifyError(this.authTask.action, ErrorCodeEnum.GET_USRINFO_FAIL, "get userinfo error:" + e.toString());
            }
        } else {
            this.authTask.platform.notifyError(this.authTask.action, ErrorCodeEnum.GET_USRINFO_FAIL, "get userinfo error");
        }
    }
}
