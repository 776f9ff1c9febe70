/*
 * Holds the Weibo package name and the support_api level found by WeiboInfoProvider; setters are
 * package-private so only code in this package fills it.
 */
package cn.jiguang.share.weibo;

import android.text.TextUtils;

/** 
 * WeiboInfo 中存放了微博应用相关的信息
 * <li> 1、packageName 是微博的应用程序包名
 * <li> 2、supportApi 是代表微博的API版本号
 */
public class WeiboInfo {
    private String packageName;
    private int supportApi;

    void setPackageName(String pkgName) {
        this.packageName = pkgName;
    }

    /**
     * 获取包名。
     * 
     * @return 返回微博的包名
     */
    public String getPackageName() {
        return this.packageName;
    }

    void setSupportApi(int supportApi) {
        this.supportApi = supportApi;
    }

    public int getSupportApi() {
        return this.supportApi;
    }

    /**
     * Usable only with a non-empty package name and supportApi above 0, so the -1 set for an
     * unparsable or missing support_api counts as unavailable.
     */
    public boolean isAvailable() {
        if (TextUtils.isEmpty(this.packageName) || this.supportApi <= 0) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "WeiboInfo: PackageName = " + this.packageName + ", supportApi = " + this.supportApi;
    }
}
