/*
 * UserInfoRequest calls onResponse with the raw body after its HTTP GET.
 */
package cn.jiguang.share.weibo;

/**
 * 用于接收Http请求结果的回调接口
 */
public interface HttpResponseCallback {
  public void onResponse(String response);
}
