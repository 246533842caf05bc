/*
 * Parses JSON text into a flat map of strings. Each top-level value becomes its toString form, and
 * JSON null becomes a null value.
 */
package com.nortalio.sdk.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 把服务器返回的 JSON 对象转成 Map：第一层的值都转成字符串（数字 1000 → "1000"，
 * 嵌套对象/数组 → 其 JSON 文本，JSON null → null）。不是 JSON 对象的文本返回 null。
 */
public class Json2ObjectUtil {

    private Json2ObjectUtil() {
    }

    public static Map<String, String> parserToMap(String json) {
        // Null input and text that is not a JSON object both give null rather than an empty map.
        if (json == null) {
            return null;
        }
        JSONObject object;
        try {
            object = new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
        // An empty object "{}" gives an empty, non-null map.
        Map<String, String> map = new HashMap<String, String>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = object.opt(key);
            // JSON null is stored as a null value under its key. For example, {"a":null} gives a
            // map that contains "a", which a caller can tell apart from a missing key with
            // containsKey.
            map.put(key, value == null || value == JSONObject.NULL ? null : value.toString());
        }
        return map;
    }
}
