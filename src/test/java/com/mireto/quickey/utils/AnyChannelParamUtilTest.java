/*
 * Checks the AnyChannelParamUtil readers against a small hand-built config and against the config
 * the SDK embeds, then checks the VERIFY signature.
 */
package com.mireto.quickey.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class AnyChannelParamUtilTest {

    @Test
    public void readersFindTheirSectionsOrGiveNull() throws Exception {
        // The sections are: common, with the channel list, host URL and keys; channel, keyed by
        // platform name; platform, an array; and parament.
        JSONObject root = new JSONObject("{\"common\":{\"channelList\":[\"a\",\"b\"],\"hostUrl\":\"h\","
                + "\"signKeyClient\":\"k\",\"appKey\":\"ak\"},\"channel\":{\"b\":{\"x\":1}},"
                + "\"platform\":[{\"p\":\"zero\"},{\"p\":\"one\"},{\"p\":\"two\"}],\"parament\":{\"KID\":\"kid\"}}");
        List<String> list = AnyChannelParamUtil.getPlatforms(root);
        assertEquals(Arrays.asList("a", "b"), list);
        assertNull(AnyChannelParamUtil.getPlatforms(new JSONObject()));
        assertEquals(1, AnyChannelParamUtil.getPlatformBean(root, list, "b").getInt("x"));
        assertNull(AnyChannelParamUtil.getPlatformBean(root, list, "c"));
        // the match position plus one
        assertEquals("two", AnyChannelParamUtil.getPlatformParam(root, list, "b", "p"));
        assertEquals("h", AnyChannelParamUtil.getHostUrl(root));
        assertEquals("k", AnyChannelParamUtil.getKKEY(root));
        assertEquals("ak", AnyChannelParamUtil.getAPPKEY(root));
        assertEquals("kid", AnyChannelParamUtil.getKID(root));
        // common has no login URL, so the reader gives null.
        assertNull(AnyChannelParamUtil.getLoginUrl(root));
        // A name that matches a field gives that field's value, here confverify.php; a name that
        // matches none gives null.
        assertEquals("confverify.php", AnyChannelParamUtil.getClassName("CONFVERIFY"));
        assertNull(AnyChannelParamUtil.getClassName("NO_SUCH_FIELD"));
    }

    @Test
    public void embeddedConfigHasThePlatformKeyAndPlatformsThatNameNoClassSoChannelIsTheFallback() {
        JSONObject root = AnyChannelParamUtil.getRootObject();
        assertNotNull(root);
        assertNotNull(AnyChannelParamUtil.getKKEY(root));
        List<String> platforms = AnyChannelParamUtil.getPlatforms(root);
        assertFalse(platforms.isEmpty());
        // AbsAnyChannel.findPlatform looks each name up as a class name field: none is one
        for (String p : platforms) {
            // Neither the plain name nor the name with _PLATFORM added matches a class name field.
            assertNull(p, AnyChannelParamUtil.getClassName(p));
            assertNull(p, AnyChannelParamUtil.getClassName(p + "_PLATFORM"));
        }
    }

    @Test
    public void verifyIsLowercaseMd5OfSortedValuesJoinedWithDotsPlusKey() throws Exception {
        // The JSON lists key b before a, so the expected digest also checks that values are sorted
        // before they are joined.
        assertEquals("92f5e4d9e91ba640fcff34f031819894",
                AnyChannelParamUtil.getVERIFY(new JSONObject("{\"b\":\"2\",\"a\":\"1\"}"), "k"));
    }
}
