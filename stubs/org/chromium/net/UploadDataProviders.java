/*
 * Stand-in for Cronet (served only as an Android archive): the members this SDK calls. Its engine
 * hands every request on to OkHttp, so requests go over HTTP/1.1 or HTTP/2, not QUIC.
 */
package org.chromium.net;

public final class UploadDataProviders {

    private UploadDataProviders() {
    }

    public static UploadDataProvider create(byte[] data) {
        return new UploadDataProvider(data.clone());
    }
}
