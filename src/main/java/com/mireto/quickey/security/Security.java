/*
 * Encrypts and decrypts text with AES-GCM under a 16-byte key derived from a string key. The
 * output is Base64 of the IV followed by the sealed bytes. Each public method returns null, or
 * "{}" for decryption_tg, instead of throwing, so callers only need to check the result. The two
 * encryption variants and decryption_tg all delegate to encryption and decryption, so every server
 * sees the same format.
 */
package com.mireto.quickey.security;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 与渠道服务器及统计服务器交换数据的加解密: AES-GCM, 密钥取平台 key 的 SHA-256 前 16 字节,
 * 密文为 Base64(12 字节随机 IV + 密文与校验). 校验不过 (错误的 key 或被改动的数据) 即解密失败.
 * 只用 Java 与 android.util.Base64, 不打印日志, 所以服务器端的 JVM 也能用.
 */
public class Security {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    /**
     * GCM takes a 12-byte nonce directly. A fresh random one per call means encrypting the same
     * text twice gives different output.
     */
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;
    private static final SecureRandom RANDOM = new SecureRandom();

    /** 渠道服务器 (登录验证, 下单, 支付通知) 的加密; 失败返回 null */
    public static String encryption(String key, String plaintext, String charset) {
        if (key == null || plaintext == null) {
            return null;
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            RANDOM.nextBytes(iv);
            byte[] sealed = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(plaintext.getBytes(charset(charset)));
            // The IV is placed in front of the sealed bytes, so decryption can split them again.
            // Example: 5 plaintext bytes seal to 5 + 16 tag bytes, giving 12 + 21 = 33 bytes
            // before Base64.
            byte[] out = Arrays.copyOf(iv, IV_LENGTH + sealed.length);
            System.arraycopy(sealed, 0, out, IV_LENGTH, sealed.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException | RuntimeException e) {
            return null;
        }
    }

    /** 渠道服务器应答 data 的解密; key 不对或数据有误返回 null */
    public static String decryption(String key, String ciphertext, String charset) {
        if (key == null || ciphertext == null) {
            return null;
        }
        try {
            byte[] in = Base64.decode(ciphertext, Base64.DEFAULT);
            // Input of at most 12 bytes has no room for sealed data after the IV, so it is
            // rejected before any cipher work. Input shorter than IV plus the 16-byte tag still
            // fails in doFinal and returns null through the catch.
            if (in.length <= IV_LENGTH) {
                return null;
            }
            byte[] plain = cipher(Cipher.DECRYPT_MODE, key, Arrays.copyOf(in, IV_LENGTH))
                    .doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
            return new String(plain, charset(charset));
        } catch (GeneralSecurityException | RuntimeException e) {
            return null;
        }
    }

    /** 统计服务器的加密 (JSON 对象) */
    public static String encryption_tg(String key, String plaintext, String charset) {
        // Same output format as encryption; only the caller's payload (a JSON object) differs.
        return encryption(key, plaintext, charset);
    }

    /** 统计服务器的加密 (JSON 数组, 补发的记录) */
    public static String encryption_array(String key, String plaintext, String charset) {
        return encryption(key, plaintext, charset);
    }

    /** 订单状态 data 的解密: 调用处直接构造 JSONObject, 所以失败时返回空对象 "{}" 而不是 null */
    public static String decryption_tg(String key, String ciphertext, String charset) {
        String plain = decryption(key, ciphertext, charset);
        // A null from decryption becomes "{}" so the caller's JSONObject constructor gets an empty
        // object instead of a NullPointerException.
        return plain == null ? "{}" : plain;
    }

    private static Charset charset(String name) {
        // A null name means UTF-8. An unknown name throws an unchecked exception, which the public
        // methods turn into null.
        return name == null ? UTF8 : Charset.forName(name);
    }

    private static Cipher cipher(int mode, String key, byte[] iv) throws GeneralSecurityException {
        // SHA-256 gives 32 bytes, and only the first 16 form the AES key, so any key string of any
        // length yields AES-128. The text key is always hashed as UTF-8, whatever charset the
        // payload uses.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(UTF8));
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(digest, 0, 16, "AES"), new GCMParameterSpec(TAG_BITS, iv));
        return cipher;
    }
}
