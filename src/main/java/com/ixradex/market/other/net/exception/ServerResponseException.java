/*
 * Unchecked exception whose message is the server's error code and whose cause holds the server's
 * message text.
 */
package com.ixradex.market.other.net.exception;

/**
 * 服务器返回错误码时抛出此异常
 */

public class ServerResponseException extends RuntimeException {


    public ServerResponseException(String code, String msg) {
        super(code, new Throwable(msg));
    }
}
