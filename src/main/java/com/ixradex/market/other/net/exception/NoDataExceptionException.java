/*
 * Unchecked exception for a server reply without its data part; it carries a fixed message and a
 * nested cause.
 */
package com.ixradex.market.other.net.exception;

/**
 * <p>描述：服务器未返回Data数据时抛出的异常</p>
 */
public class NoDataExceptionException extends RuntimeException {
    /**
     * 设置异常信息头和异常参数
     */
    public NoDataExceptionException() {
        super("服务器没有返回对应的Data数据", new Throwable("Server error"));
    }


}
