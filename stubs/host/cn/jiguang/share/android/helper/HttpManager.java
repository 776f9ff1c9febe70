package cn.jiguang.share.android.helper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the host share SDK's HTTP helper: a plain GET. When the system property
 * {@value #BASE_URL_PROPERTY} is set, it replaces the URL's scheme and host (for example with
 * http://127.0.0.1:PORT, where a stand-in of the remote API listens).
 */
public class HttpManager {
    public static final String BASE_URL_PROPERTY = "share.http.baseUrl";

    /** @return the reply's body (an error status's body too), or null when nothing comes back */
    public static String httpGetWithUrl(String url) {
        String base = System.getProperty(BASE_URL_PROPERTY);
        if (base != null && !base.isEmpty()) {
            int path = url.indexOf('/', url.indexOf("://") + 3);
            url = base + (path < 0 ? "" : url.substring(path));
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            InputStream in = connection.getResponseCode() >= 400
                    ? connection.getErrorStream() : connection.getInputStream();
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
