/*
 * Round-trips text through each Security encryption pair with one fixed key, then checks how
 * decryption fails: the plain pair gives null for a wrong key, non-Base64 input or a truncated
 * string, while decryption_tg gives "{}".
 */
package com.mireto.quickey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.mireto.quickey.security.Security;

import org.junit.Test;

/** Plain JVM on purpose: the channel server stand-in uses Security outside Robolectric. */
public class SecurityTest {
    private static final String KEY = "test-platform-key";

    @Test
    public void decryptionOfAnEncryptionGivesTheTextBack() {
        String text = "{\"uid\":\"玩家 1\",\"ext\":\"a=b&c\"}";
        // The text holds non-ASCII characters, quotes, "&" and "=", so the round trip covers
        // encoding as well as JSON-shaped content.
        assertEquals(text, Security.decryption(KEY, Security.encryption(KEY, text, null), null));
        assertEquals(text, Security.decryption_tg(KEY, Security.encryption_tg(KEY, text, null), null));
        // The plain decryption also reads what encryption_array produces.
        assertEquals("[{\"id\":1}]", Security.decryption(KEY, Security.encryption_array(KEY, "[{\"id\":1}]", null), null));
    }

    @Test
    public void wrongKeyOrBadInputGivesNullButTgGivesEmptyJson() {
        String sealed = Security.encryption(KEY, "{\"a\":1}", null);
        assertNull(Security.decryption("other-key", sealed, null));
        assertNull(Security.decryption(KEY, "not base64!", null));
        // Twelve characters of a valid sealed string still cannot be decrypted.
        assertNull(Security.decryption(KEY, sealed.substring(0, 12), null));
        assertNull(Security.encryption(null, "{}", null));
        assertEquals("{}", Security.decryption_tg("other-key", sealed, null));
    }
}
