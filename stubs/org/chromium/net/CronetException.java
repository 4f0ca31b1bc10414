/*
 * Stand-in for Cronet (served only as an Android archive): the members this SDK calls. Its engine
 * hands every request on to OkHttp, so requests go over HTTP/1.1 or HTTP/2, not QUIC.
 */
package org.chromium.net;

import java.io.IOException;

/**
 * Concrete with a public constructor; Cronet's is abstract.
 */
public class CronetException extends IOException {

    public CronetException(String message, Throwable cause) {
        super(message, cause);
    }
}
