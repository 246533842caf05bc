/*
 * Checks StringUtil's email and password rules on plain strings; it needs no Android runtime, so
 * it runs without Robolectric.
 */
package com.nortalio.sdk.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringUtilTest {

    @Test
    public void isEmailAcceptsOnlyAddresses() {
        assertTrue(StringUtil.isEmail("player.one@site-a.example"));
        assertFalse(StringUtil.isEmail("player"));
        // A host with no dot-separated domain is rejected.
        assertFalse(StringUtil.isEmail("player@host"));
        assertFalse(StringUtil.isEmail("pla yer@site-a.example"));
    }

    @Test
    public void passwordIsSixToSixteenLettersOrDigits() {
        assertTrue(StringUtil.checkPassword("abc123"));
        // Length bounds are inclusive: 6 and 16 characters pass, 5 and 17 fail.
        assertTrue(StringUtil.checkPassword("abcdefgh12345678"));
        assertFalse(StringUtil.checkPassword("abc12"));
        assertFalse(StringUtil.checkPassword("abcdefgh123456789"));
        assertFalse(StringUtil.checkPassword("abc 123"));
        assertFalse(StringUtil.checkPassword("abc123!"));
    }
}
