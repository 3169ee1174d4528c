/*
 * Hostname check for TLS sessions: verify ignores the session and only compares the hostname with
 * a fixed string literal.
 */
package com.ixradex.market.other.net.https;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/**
 * <p>描述：Https安全校验</p>
 */
public class SafeHostnameVerifier implements HostnameVerifier {
    @Override
    public boolean verify(String hostname, SSLSession session) {
        return "".equals(hostname);
    }
}
