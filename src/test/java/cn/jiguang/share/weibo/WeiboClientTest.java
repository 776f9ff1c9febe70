/*
 * Tests that share refuses a Weibo client that is faked in every way the test can except its
 * signing certificate. The test installs a package under the client's name with its own
 * certificate. Its APK's assets declare an API level, a content provider answers the package and
 * API level, and a service resolves the identity action. share must then report SHARE_FAIL for
 * action 9 and start no activity.
 */
package cn.jiguang.share.weibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import cn.jiguang.share.android.api.ErrorCodeEnum;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Finding the genuine Weibo client. */
@RunWith(RobolectricTestRunner.class)
public class WeiboClientTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    /** A Weibo client's provider, answering its package and API level. */
    public static class ClientProvider extends ContentProvider {
        @Override public boolean onCreate() {
            return true;
        }

        @Override public Cursor query(Uri uri, String[] projection, String selection,
                String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"support_api", "package"});
            cursor.addRow(new Object[] {"10353", "com.sina.weibo"});
            return cursor;
        }

        @Override public String getType(Uri uri) {
            return null;
        }

        @Override public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override public int update(Uri uri, ContentValues values, String selection,
                String[] selectionArgs) {
            return 0;
        }
    }

    @Test public void clientWithoutWeiboCertificateIsRefusedAndShareReportsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File apk = folder.newFile("weibo.apk");
        // try-with-resources closes the stream, which writes the zip's central directory; without
        // it the file could not be read back as an archive.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/weibo_for_sdk.json"));
            zip.write("{\"support_api\":10353}".getBytes("UTF-8"));
        }
        PackageInfo client = new PackageInfo();
        client.packageName = "com.sina.weibo";
        // The certificate this client is signed with; the test's name says it is not Weibo's.
        client.signatures = new Signature[] {new Signature("0123456789abcdef")};
        client.applicationInfo = new ApplicationInfo();
        client.applicationInfo.packageName = client.packageName;
        // Both source paths point at the zip, so code reading the client's APK finds
        // assets/weibo_for_sdk.json.
        client.applicationInfo.sourceDir = apk.getPath();
        client.applicationInfo.publicSourceDir = apk.getPath();
        shadowOf(app.getPackageManager()).installPackage(client);
        // Registered under the client provider's authority, so a lookup by that authority reaches
        // ClientProvider.
        Robolectric.buildContentProvider(ClientProvider.class).create("com.sina.weibo.sdkProvider");
        Intent identity = new Intent("com.sina.weibo.action.sdkidentity");
        identity.addCategory(Intent.CATEGORY_DEFAULT);
        ResolveInfo service = new ResolveInfo();
        service.serviceInfo = new ServiceInfo();
        service.serviceInfo.packageName = client.packageName;
        service.serviceInfo.applicationInfo = client.applicationInfo;
        // Makes the identity action resolve to a service in the client package, leaving the
        // certificate as the difference this test is about.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(identity, service);

        SinaWeibo weibo = new SinaWeibo(app, "app-key", "https://example.com/callback");
        RecordingListener listener = new RecordingListener();
        weibo.setPlatformListener(listener);
        weibo.share(0, null);

        assertEquals("error", listener.result);
        assertEquals(9, listener.action);
        assertEquals(ErrorCodeEnum.SHARE_FAIL.getCode(), listener.errorCode);
        // No share screen may be launched when the client is refused.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
