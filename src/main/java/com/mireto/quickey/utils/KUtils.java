/*
 * Two static helpers: a debuggable-build check and a lowercase hex MD5 of a string.
 */
package com.mireto.quickey.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 工具方法
 */
public class KUtils {

    /** 应用是否以 debuggable 打包 */
    public static boolean isDebuggable(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        // Tests the debuggable bit of the flags; a null ApplicationInfo counts as not debuggable.
        return info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * MD5 摘要, 32 位小写十六进制
     *
     * @param charset 文本的编码, null 为 UTF-8
     */
    public static String getMD5Str(String str, String charset) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest(str.getBytes(charset == null ? "UTF-8" : charset));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest) {
                // Each byte gives two hex digits, high nibble first, and forDigit yields lowercase
                // letters. Example: byte 0x0A becomes "0a", so 16 digest bytes give 32 characters.
                // An unknown charset is rethrown as IllegalStateException.
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
