/*
 * Tests of SinaUtils, the helpers for a web share: Base64 encoding, reading an image file as
 * Base64, building the share page URL and reading a reply's data field.
 */
package cn.jiguang.share.weibo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.Uri;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Preparing a web share. */
@RunWith(RobolectricTestRunner.class)
public class SinaUtilsTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    @Test public void base64MatchesJavaForEveryLeftover() {
        byte[] data = {(byte) 0xff, 0x00, (byte) 0x80, 0x7f, (byte) 0xfb, (byte) 0xef};
        // Lengths 4, 5 and 6 leave 1, 2 and 0 bytes after the last full group of three, so both
        // padding cases and the unpadded one are compared against java.util.Base64.
        for (int length = 4; length <= 6; length++) {
            byte[] part = Arrays.copyOf(data, length);
            assertArrayEquals(Base64.getEncoder().encode(part), SinaUtils.base64Encode(part));
        }
    }

    @Test public void fileIsReadAsBase64AndMissingFileAsNull() throws Exception {
        File image = folder.newFile("pic.png");
        Files.write(image.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        // The four bytes 0x89 'P' 'N' 'G' form one full group plus one leftover byte, hence eight
        // characters ending in two '=' pads.
        assertEquals("iVBORw==", new String(SinaUtils.readFileAsBase64(image.getPath())));
        // A missing file yields null rather than an exception.
        assertNull(SinaUtils.readFileAsBase64(new File(folder.getRoot(), "none.png").getPath()));
    }

    @Test public void shareUrlLeavesOutEmptyValues() {
        // Null and empty values drop out of the query except title, which stays as an empty
        // "title="; picinfo is percent-encoded, so its '=' becomes %3D.
        assertEquals("https://service.weibo.com/share/mobilesdk.php?version=0031205000&title="
                + "&source=key&picinfo=aGk%3D",
                SinaUtils.buildShareUrl(null, "aGk=", "key", "", null, ""));
    }

    @Test public void shareUrlWithTokenGoesOverHttps() {
        // With an access token given, the URL is expected to use https and carry the token as
        // access_token.
        Uri url = Uri.parse(SinaUtils.buildShareUrl("t", null, "key", "pkg", "hash", "token"));
        assertEquals("https", url.getScheme());
        assertEquals("token", url.getQueryParameter("access_token"));
    }

    @Test public void responseDataOnlyForCodeOne() {
        // Data comes back only when code is 1; code 0 gives null even though data is present.
        assertEquals("abc", SinaUtils.parseResponseData("{\"code\":1,\"data\":\"abc\"}"));
        assertNull(SinaUtils.parseResponseData("{\"code\":0,\"data\":\"abc\"}"));
    }
}
