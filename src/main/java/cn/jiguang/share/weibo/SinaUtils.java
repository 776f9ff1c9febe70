/*
 * Static helpers for Weibo sharing: hex MD5 digests of package signing certificates, a standalone
 * Base64 encoder, a User-Agent string and the share-page URL, file-to-Base64 reading, and
 * extraction of the data field from a JSON reply. The methods hold no state; readFileAsBase64
 * feeds base64Encode, and getPackageMd5Signature feeds md5Hex.
 */
package cn.jiguang.share.weibo;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微博分享相关的通用工具方法：
 * <li> 1、获取应用包签名信息的MD5摘要。
 * <li> 2、将数据编码为Base64格式。
 * <li> 3、构建User-Agent字符串。
 * <li> 4、构建分享地址。
 * <li> 5、读取文件并转换为Base64编码。
 * <li> 6、解析服务端返回的数据。
 */
public class SinaUtils {

    /**
     * 获取应用包签名信息的摘要。
     * 
     * @param context  前端应用的Context
     * @param pkgName  所要判断的应用的包名 
     * @return 返回摘要信息
     */
    public static String getPackageMd5Signature(Context context, String pkgName) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }

        // Only the first signature with bytes is hashed; null comes back when the package is
        // unknown or has no signatures.
        for (int i = 0; i < packageInfo.signatures.length; i++) {
            byte[] signature = packageInfo.signatures[i].toByteArray();
            if (signature != null) {
                return SinaUtils.md5Hex(signature);
            }
        }
        return null;
    }

    /**
     * Lower-case hex digits, indexed by a 4-bit nibble.
     */
    private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8',
            '9', 'a', 'b', 'c', 'd', 'e', 'f' };

    /**
     * 计算数据的MD5摘要，以十六进制字符串返回。
     * 
     * @param data  签名信息
     * @return 返回处理过的数据
     */
    public static String md5Hex(byte[] data) {
        // Stays null if the digest cannot be computed, and that null is what callers receive.
        String md5Str = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(data);
            byte[] byteDigest = digest.digest();
            // An MD5 digest is 16 bytes, giving 32 hex characters.
            char[] charDigest = new char[32];
            int index = 0;

            for (int i = 0; i < 16; ++i) {
                byte b1 = byteDigest[i];
                // The byte is sign-extended to int before the shift, so masking with 15 keeps just
                // the high nibble: (byte)0xA3 becomes 0xFFFFFFA3, shifts to 0x0FFFFFFA, masks to
                // 0xA and writes 'a', then the low nibble writes '3'.
                charDigest[index++] = HEX_DIGITS[b1 >>> 4 & 15];
                charDigest[index++] = HEX_DIGITS[b1 & 15];
            }

            md5Str = new String(charDigest);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return md5Str;
    }

    /**
     * Index 64, '=', is the padding character written for absent bytes.
     */
    private static char[] BASE64_CHARS = { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K',
            'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', 'a', 'b',
            'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's',
            't', 'u', 'v', 'w', 'x', 'y', 'z', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
            '+', '/', '=' };

    /**
     * 将字节数组编码为Base64编码格式的字节数组。
     * 
     * @param binaryData  编码前的字节数组
     * @return 返回Base64编码后的字节数组
     */
    public static byte[] base64Encode(byte[] binaryData) {

        // Every started 3-byte group yields 4 characters, rounded up: 4 input bytes give (4+2)/3*4
        // = 8 output bytes, and an empty array gives an empty result; a null array throws
        // NullPointerException here.
        byte[] encoded = new byte[(binaryData.length + 2) / 3 * 4];

        int i = 0, index = 0;
        while (i < binaryData.length) {

            // Up to three bytes are packed into a 24-bit value, with a missing byte left as zero
            // bits.
            int value = (0xff & binaryData[i]) << 8;
            boolean hasSecondByte = false, hasThirdByte = false;
            if (i + 1 < binaryData.length) {
                value |= 0xff & binaryData[i + 1];
                hasSecondByte = true;
            }
            value = value << 8;
            if (i + 2 < binaryData.length) {
                value |= 0xff & binaryData[i + 2];
                hasThirdByte = true;
            }

            // Characters are filled from last to first, 6 bits at a time; for the bytes 0x4D, 0x61
            // the value is 0x4D6100, whose groups 19, 22 and 4 give 'T', 'W', 'E', and the missing
            // third byte gives '=', so the output is TWE=.
            encoded[index + 3] = (byte) BASE64_CHARS[hasThirdByte ? (value & 0x3f) : 64];
            value = value >> 6;

            encoded[index + 2] = (byte) BASE64_CHARS[hasSecondByte ? (value & 0x3f) : 64];
            value = value >> 6;

            encoded[index + 1] = (byte) BASE64_CHARS[(value & 0x3f)];
            value = value >> 6;

            encoded[index + 0] = (byte) BASE64_CHARS[(value & 0x3f)];

            i += 3;
            index += 4;
        }
        return encoded;
    }

    /**
     * 构建User-Agent字符串。
     * 
     * @return  返回所构建的User-Agent字符串
     */
    public static String buildUserAgent() {
        // The result has the form MANUFACTURER-MODEL_RELEASE_weibosdk_0031205000_android.
        StringBuilder sb = new StringBuilder();
        sb.append(Build.MANUFACTURER).append("-").append(Build.MODEL);
        sb.append("_");
        sb.append(Build.VERSION.RELEASE);
        sb.append("_");
        sb.append("weibosdk");
        sb.append("_");
        sb.append("0031205000");
        sb.append("_android");
        return sb.toString();
    }

    /**
     * 构建分享微博要使用的URL地址。
     * 
     * @param title  要分享的标题
     * @param picInfo 要分享的图片的Base64编码
     * @param appSource 前端应用的App-Key
     * @param appPkgName 前端应用的包名
     * @param signature 前端应用的签名信息
     * @param accessToken 授权后得到的Access Token
     * @return 返回构建好的分享地址。
     */
    public static String buildShareUrl(String title, String picInfo, String appSource,
            String appPkgName, String signature, String accessToken) {
        // Title is always sent, as an empty string when missing; every other parameter is added
        // only when non-empty, and Uri.Builder encodes each value.
        Uri.Builder pathBuilder = Uri.parse("https://service.weibo.com/share/mobilesdk.php").buildUpon();
        pathBuilder.appendQueryParameter("version", "0031205000");
        pathBuilder.appendQueryParameter("title", TextUtils.isEmpty(title) ? "" : title);
        if (!TextUtils.isEmpty(appPkgName)) {
            pathBuilder.appendQueryParameter("packagename", appPkgName);
        }
        if (!TextUtils.isEmpty(signature)) {
            pathBuilder.appendQueryParameter("key_hash", signature);
        }
        if (!TextUtils.isEmpty(appSource)) {
            pathBuilder.appendQueryParameter("source", appSource);
        }

        if (!TextUtils.isEmpty(accessToken)) {
            pathBuilder.appendQueryParameter("access_token", accessToken);
        }
        if (!TextUtils.isEmpty(picInfo)) {
            pathBuilder.appendQueryParameter("picinfo", picInfo);
        }
        return pathBuilder.build().toString();
    }

    /**
     * 读取指定路径的文件，并转换为base64编码。
     * 
     * @param path
     *            文件路径
     * @return 返回转化为Base64编码后的字节数组
     */
    public static byte[] readFileAsBase64(String path) {
        byte[] content = null;
        // Returns null for an empty path, a missing, unreadable or empty file, or an IOException;
        // the stream is closed whenever it was opened.
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists() && file.canRead() && file.length() > 0) {
                // File length is cast to int, so the whole file is buffered in memory at once.
                byte[] buffer = new byte[(int) file.length()];
                FileInputStream input = null;
                try {
                    input = new FileInputStream(file);
                    input.read(buffer);
                    content = base64Encode(buffer);
                    return content;
                } catch (IOException e) {
                } finally {
                    try {
                        if (input != null) {
                            input.close();
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
        return content;
    }

    public static String parseResponseData(String response) {
        // Returns the data field only when code is 1: a reply without code defaults to -2 and
        // gives null, code 1 without data gives an empty string, and unparsable JSON gives null.
        if (TextUtils.isEmpty(response)) {
            return null;
        }
        String data = null;
        try {
            JSONObject jsonObject = new JSONObject(response);
            int code = jsonObject.optInt("code", -2);
            if (code == 1) {
                data = jsonObject.optString("data", "");
            }
        } catch (JSONException e) {
        }
        return data;
    }
}
