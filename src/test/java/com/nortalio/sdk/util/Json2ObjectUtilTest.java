/*
 * Checks that Json2ObjectUtil.parserToMap turns a JSON object's top-level members into strings and
 * gives null for any text that is not a JSON object.
 */
package com.nortalio.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class Json2ObjectUtilTest {

    @Test
    public void topLevelValuesBecomeStrings() {
        Map<String, String> map = Json2ObjectUtil.parserToMap(
                "{\"code\":1000,\"message\":\"ok\",\"accBind\":\"1\",\"data\":{\"a\":1}}");
        // Callers compare with equals("1000") without toString(), so the stored value must be a String.
        Object code = map.get("code");
        assertEquals("1000", code);
        assertEquals("ok", map.get("message"));
        assertEquals("1", map.get("accBind"));
        // A nested object is kept as its compact JSON text rather than as a map.
        assertEquals("{\"a\":1}", map.get("data"));
    }

    @Test
    public void textThatIsNotAnObjectGivesNull() {
        assertNull(Json2ObjectUtil.parserToMap("[1,2]"));
        assertNull(Json2ObjectUtil.parserToMap("<html>error</html>"));
        // Empty and null input also give null rather than throwing, so one null check covers every
        // failure.
        assertNull(Json2ObjectUtil.parserToMap(""));
        assertNull(Json2ObjectUtil.parserToMap(null));
    }
}
