/*
 * Finds the installed Weibo app and its support_api level from two sources: a content provider
 * row, and the assets of apps exposing the sdkidentity service. getWeiboInfo queries both on each
 * call and prefers the higher level, the provider winning a tie; null means neither yielded a
 * result. Both sources accept a package only if one of its signing certificates hashes to a fixed
 * MD5 digest. It also supplies the hex MD5 and signature helpers that SinaShareActivity uses for
 * _weibo_sign, and the single instance keeps the application context rather than the caller's.
 */
package cn.jiguang.share.weibo;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import cn.jiguang.share.android.utils.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiboInfoProvider {
    private static final String TAG = WeiboInfoProvider.class.getName();
    private static final Uri PROVIDER_URI = Uri
            .parse("content://com.sina.weibo.sdkProvider/query/package");
    /**
     * Lazily created by getInstance; later calls reuse it and ignore their context argument.
     */
    private static WeiboInfoProvider instance;

    private Context appContext;

    private WeiboInfoProvider(Context context) {
        // Keeping the application context means the singleton never holds on to an activity passed
        // in.
        appContext = context.getApplicationContext();
    }

    public static synchronized WeiboInfoProvider getInstance(Context context) {
        if (instance == null) {
            instance = new WeiboInfoProvider(context);
        }
        return instance;
    }

    /**
     * Synchronized, so concurrent callers query one at a time; nothing is cached, and each call
     * queries both sources again.
     */
    public synchronized WeiboInfo getWeiboInfo() {
        return resolveWeiboInfo(appContext);
    }

    private WeiboInfo resolveWeiboInfo(Context context) {
        WeiboInfo infoByProvider = queryInfoByProvider(context);
        WeiboInfo infoByIntentService = queryInfoByIntentService(context);
        boolean existProvider = infoByProvider != null;
        boolean existIntentService = infoByIntentService != null;

        if (existProvider && existIntentService) {
            // Equal levels favor the provider result: provider 3 and service 3 return the
            // provider's info.
            if (infoByProvider.getSupportApi() >= infoByIntentService.getSupportApi()) {
                return infoByProvider;
            } else {
                return infoByIntentService;
            }
        } else if (existProvider) {
            return infoByProvider;
        } else if (existIntentService) {
            return infoByIntentService;
        } else {
            return null;
        }
    }

    private WeiboInfo queryInfoByProvider(Context context) {
        Cursor cursor = null;
        WeiboInfo weiboInfo = null;
        try {
            // Only the first row is read; a null cursor or any exception gives null, and the
            // cursor is closed whenever it exists.
            cursor = context.getContentResolver().query(PROVIDER_URI, null, null, null, null);
            if (cursor != null) {
                int apiColumn = cursor.getColumnIndex("support_api");
                int packageColumn = cursor.getColumnIndex("package");
                if (cursor.moveToFirst()) {
                    // An unparsable support_api stays -1, and the info is still returned if the
                    // package passes the signature check.
                    int supportApi = -1;
                    String supportApiStr = cursor.getString(apiColumn);
                    try {
                        supportApi = Integer.parseInt(supportApiStr);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    // 包名也有可能是null
                    String packageName = cursor.getString(packageColumn);
                    // 验证应用签名
                    if (!TextUtils.isEmpty(packageName)
                            && matchesWeiboSignature(context, packageName)) {
                        weiboInfo = new WeiboInfo();
                        weiboInfo.setPackageName(packageName);
                        weiboInfo.setSupportApi(supportApi);
                    }
                }
            } else {
                Logger.d(TAG, "queryWeiboInfoByProvider cursor is null");
            }
        } catch (Exception e) {
            Logger.w(TAG, "queryWeiboInfoByProvider error:" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return weiboInfo;
    }

    private WeiboInfo queryInfoByIntentService(Context context) {
        Intent intent = new Intent("com.sina.weibo.action.sdkidentity");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        List<ResolveInfo> list = context.getPackageManager().
                queryIntentServices(intent, 0);
        Logger.v(TAG, "intent service list:" + list);
        if (list == null || list.isEmpty()) {
            return null;
        }

        WeiboInfo weiboInfo = null;
        // Keeps the service package with the highest support_api; on a tie the first found stays,
        // and entries without service info, without a name, or failing parseInfoFromAssets are
        // skipped.
        for (ResolveInfo info : list) {
            if (info.serviceInfo == null || info.serviceInfo.applicationInfo == null) {
                continue;
            }

            String packageName = info.serviceInfo.applicationInfo.packageName;
            if (TextUtils.isEmpty(packageName)) {
                continue;
            }

            WeiboInfo p = parseInfoFromAssets(packageName);
            if (p != null) {
                if (weiboInfo == null) {
                    weiboInfo = p;
                } else if (weiboInfo.getSupportApi() < p.getSupportApi()) {
                    weiboInfo = p;
                }
            }
        }
        return weiboInfo;
    }

    public WeiboInfo parseInfoFromAssets(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        InputStream inputStream = null;
        try {
            // The other package's context gives access to its assets; CONTEXT_IGNORE_SECURITY
            // lifts the security restrictions on creating it.
            Context weiboContext =
                    this.appContext.createPackageContext(packageName,
                            Context.CONTEXT_IGNORE_SECURITY);
            int len = -1;
            byte[] buffer = new byte[4096];
            inputStream = weiboContext.getAssets().open("weibo_for_sdk.json");
            StringBuilder builder = new StringBuilder();
            // The asset is read in 4096-byte chunks, each decoded with the platform default
            // charset.
            while ((len = inputStream.read(buffer, 0, buffer.length)) != -1) {
                builder.append(new String(buffer, 0, len));
            }
            // An empty asset or a signature mismatch gives null before any JSON is parsed.
            if (TextUtils.isEmpty(builder.toString())) {
                return null;
            }
            // 验证应用签名
            if (!matchesWeiboSignature(this.appContext, packageName)) {
                return null;
            }

            JSONObject jsonObject = new JSONObject(builder.toString());
            // A missing support_api becomes -1, which WeiboInfo.isAvailable reports as
            // unavailable.
            int supportApi = jsonObject.optInt("support_api", -1);

            WeiboInfo weiboInfo = new WeiboInfo();
            weiboInfo.setPackageName(packageName);
            weiboInfo.setSupportApi(supportApi);
            return weiboInfo;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.d(TAG, "parseWeiboInfoByAsset NameNotFoundException:" + e.getMessage());
        } catch (IOException e) {
            Logger.d(TAG, "parseWeiboInfoByAsset IOException:" + e.getMessage());
        } catch (JSONException e) {
            Logger.d(TAG, "parseWeiboInfoByAsset JSONException:" + e.getMessage());
        } catch (Exception e) {
            Logger.d(TAG, "parseWeiboInfoByAsset Exception:" + e.getMessage());
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Logger.d(TAG, "parseWeiboInfoByAsset close error:" + e.getMessage());
                }
            }
        }
        // Reached only after an exception, each logged at debug level; by then the stream has been
        // closed if it was opened.
        return null;
    }

    /**
     * True when the package exists and any of its signing certificates has the fixed MD5 hex
     * digest; an empty name or unknown package gives false.
     */
    public static boolean matchesWeiboSignature(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(
                    packageName, PackageManager.GET_SIGNATURES);
            return hasMatchingSignature(packageInfo.signatures, "18da2bf10352443a00a5e046d9fca6bd");
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static boolean hasMatchingSignature(Signature[] signatures, String targetSign) {
        if (signatures == null || targetSign == null) {
            return false;
        }
        // Compares each certificate's hex MD5 against the target; one match is enough.
        for (Signature signature : signatures) {
            String sign = md5Hex(signature.toByteArray());
            if (targetSign.equals(sign)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Hashes the string's bytes in the platform default charset; a null string throws inside the
     * try and gives null.
     */
    public static String md5String(String string) {
        String md5Result = null;
        try {
            md5Result = md5Hex(string.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return md5Result;
    }

    private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6',
            '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

    public static String md5Hex(byte[] source) {
        // Returns null if the digest cannot be computed.
        String md5Str = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(source);
            byte[] byteDigest = digest.digest();
            // 16 digest bytes become 32 hex characters, high nibble first: a byte 0x0F writes '0'
            // then 'f'.
            char[] charDigest = new char[32];
            int k = 0;

            for (int i = 0; i < 16; ++i) {
                byte tmp = byteDigest[i];
                charDigest[k++] = HEX_DIGITS[tmp >>> 4 & 15];
                charDigest[k++] = HEX_DIGITS[tmp & 15];
            }

            md5Str = new String(charDigest);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return md5Str;
    }

    /**
     * Hex MD5 of the package's first signature with bytes; SinaShareActivity hashes this string
     * again with md5String to build _weibo_sign. An unknown package gives null.
     */
    public static String getPackageMd5Signature(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }

        for (int i = 0; i < packageInfo.signatures.length; i++) {
            byte[] signature = packageInfo.signatures[i].toByteArray();
            if (signature != null) {
                return WeiboInfoProvider.md5Hex(signature);
            }
        }
        return null;
    }
}
