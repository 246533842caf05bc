/*
 * Checked exception thrown by KHttpClient.post for a non-200 status, or for any I/O or runtime
 * failure wrapped with its cause.
 */
package com.mireto.quickey.exception;

/**
 * 网络请求失败 (连接出错或服务器未返回 200)
 */
public class HttpException extends Exception {
    public HttpException(String message) {
        super(message);
    }

    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
