/*
 * Envelope for server replies, filled by Gson, whose code RetrofitManager's converter compares
 * with CODE_SUCCESS before unwrapping data or throwing.
 */
package com.ixradex.market.other.net.common;

/**
 * 服务器返回的外层数据：code 为 0 表示成功，否则 message 是错误说明；data 是本次请求的数据
 */
public class BasicResponse<T> {

    public static final int CODE_SUCCESS = 0;

    private int code;
    private String message;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
