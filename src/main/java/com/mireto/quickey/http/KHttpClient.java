/*
 * Sends one form-encoded POST with HttpURLConnection and returns the response body as a string.
 * The body is built from params and written with a fixed length; only a 200 reply is read, and the
 * connection is disconnected on every path. Every failure reaches the caller as HttpException. The
 * call blocks until it finishes.
 */
package com.mireto.quickey.http;

import com.mireto.quickey.exception.HttpException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 表单 POST 请求 (在工作线程中调用)
 */
public class KHttpClient {
    /**
     * Timeouts are in milliseconds. The read timeout applies to each blocked read, not to the
     * whole request.
     */
    private static final int CONNECT_TIMEOUT = 15 * 1000;
    private static final int READ_TIMEOUT = 30 * 1000;

    /**
     * 以 application/x-www-form-urlencoded 提交 params, 返回应答内容
     *
     * @param headers 额外的请求头, 可为 null
     * @param charset 表单与应答的编码, null 为 UTF-8
     * @throws HttpException 连接出错或应答码不是 200
     */
    public String post(String url, Map<String, String> headers, Map<String, String> params,
                       String charset) throws HttpException {
        // One charset is used to encode the form, in the Content-Type header, and to decode the
        // response.
        String enc = charset == null ? "UTF-8" : charset;
        HttpURLConnection conn = null;
        try {
            StringBuilder body = new StringBuilder();
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    // The '&' goes only between pairs, in the map's iteration order. For example,
                    // {a=1, b="x y"} becomes "a=1&b=x+y", because URLEncoder turns a space into
                    // '+'.
                    if (body.length() > 0) {
                        body.append('&');
                    }
                    // A null value is sent as "key=". A null key throws NullPointerException,
                    // which the catch below wraps.
                    body.append(URLEncoder.encode(e.getKey(), enc)).append('=')
                            .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), enc));
                }
            }
            // An unknown charset raises UnsupportedEncodingException, an IOException, which ends
            // up as HttpException.
            byte[] data = body.toString().getBytes(enc);
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            // Set before the custom headers, so a Content-Type entry in headers replaces it.
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + enc);
            if (headers != null) {
                for (Map.Entry<String, String> e : headers.entrySet()) {
                    conn.setRequestProperty(e.getKey(), e.getValue());
                }
            }
            // The length is the encoded byte count, not the character count, so it matches what is
            // written next.
            conn.setFixedLengthStreamingMode(data.length);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(data);
            } finally {
                out.close();
            }
            // This sends the request and waits for the status line.
            int code = conn.getResponseCode();
            // Any status but 200 fails, including other 2xx codes such as 204.
            if (code != HttpURLConnection.HTTP_OK) {
                // HttpException is neither an IOException nor a RuntimeException, so it passes the
                // catch below unwrapped.
                throw new HttpException("HTTP " + code + " " + url);
            }
            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream bout = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) != -1) {
                    bout.write(buf, 0, n);
                }
                // The whole body is held in memory and decoded with enc, whatever charset the
                // response declares.
                return new String(bout.toByteArray(), enc);
            } finally {
                in.close();
            }
        } catch (IOException | RuntimeException e) {
            // The message is the cause's toString; the cause itself is kept.
            throw new HttpException(e.toString(), e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
