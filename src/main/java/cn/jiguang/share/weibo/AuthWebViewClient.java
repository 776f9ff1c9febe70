/*
 * A WebView client for the authorization page: each URL the page is about to load is passed to
 * AuthorizeHelper.checkUrl with the hosting activity, when there is one, and the load decision
 * itself stays with JGWebViewClient.
 */
package cn.jiguang.share.weibo;

import android.webkit.WebView;

import cn.jiguang.share.android.auth.AuthorizeHelper;
import cn.jiguang.share.android.ui.JGWebViewClient;
import cn.jiguang.share.android.utils.Logger;

public class AuthWebViewClient extends JGWebViewClient {
  private AuthorizeHelper authorizeHelper;

  public AuthWebViewClient(AuthorizeHelper authorizeHelper) {
    this.authorizeHelper = authorizeHelper;
  }

  @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
    Logger.d("SinaWebViewClient", "shouldOverrideUrlLoading url:" + url);
    if (getActivity() != null) {
      authorizeHelper.checkUrl(getActivity(), url);
    }
    return super.shouldOverrideUrlLoading(view, url);
  }
}
