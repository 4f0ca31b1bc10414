/*
 * Cronet request callback that buffers the whole response body in memory, then passes it to
 * SimpleResponseCallback.handlingResponse or asks the caller to fall back with downgradeToOkhttp.
 * Reading is a chain. onResponseStarted allocates a 32 KiB direct buffer and issues the first
 * read. Each onReadCompleted appends the bytes and reads again into the same buffer until Cronet
 * calls onSucceeded. Redirects are followed without asking the caller. A failure is reported
 * through failed() only when the device has no network; every other outcome that is not a usable
 * 200 response ends in a downgrade.
 */
package com.calverex.smart.android.network.quic;

import android.content.Context;
import android.text.TextUtils;

import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.android.common.utils.NetworkUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.WritableByteChannel;

import okhttp3.HttpUrl;

import org.chromium.net.CronetException;
import org.chromium.net.UrlRequest;
import org.chromium.net.UrlResponseInfo;

public class SimpleUrlRequestCallback extends UrlRequest.Callback {

    private static final String TAG = "Business QUIC SimpleUrlRequestCallback : ";
    /**
     * Channel over mBytesReceived, so ByteBuffer contents can be appended directly. Both live for
     * the whole request and are never reset, so one instance serves one request.
     */
    private WritableByteChannel mReceiveChannel;
    private ByteArrayOutputStream mBytesReceived;
    private SimpleResponseCallback callback;
    private long mRequestStartTime;

    private final Context context;

    public SimpleUrlRequestCallback(Context context, SimpleResponseCallback callback) {
        super();
        mBytesReceived = new ByteArrayOutputStream();
        mReceiveChannel = Channels.newChannel(mBytesReceived);
        // Taken at construction, so the logged request time runs from callback creation to
        // onSucceeded.
        mRequestStartTime = System.currentTimeMillis();
        this.callback = callback;
        this.context = context;
    }

    private void downgradeToOkhttp() {
        callback.downgradeToOkhttp();
    }

    @Override
    public void onFailed(UrlRequest request, UrlResponseInfo info, CronetException error) {
        L.w(TAG, "onFailed, error is: " + error);
        try {
            // A null info means no response arrived, so the caller downgrades without a host being
            // reported.
            if (info == null) {
                L.w(TAG, "urlResponseInfo is null");
                downgradeToOkhttp();
                return;
            }
            String host;
            // The host is the parsed URL's host, or the raw URL string when HttpUrl.parse returns
            // null.
            HttpUrl parseUrl = HttpUrl.parse(info.getUrl());
            if (null != parseUrl) {
                host = parseUrl.host();
            } else {
                host = info.getUrl();
            }
            // Only a missing network turns the error into failed(). Any other Cronet error, or an
            // exception thrown above, falls through to the downgrade below.
            if (!NetworkUtil.networkAvailable(context)) {
                callback.failed(error.getMessage(), host);
                return;
            }
        } catch (Exception e) {
            L.w(TAG, e.toString());
        }
        downgradeToOkhttp();
    }

    @Override
    public void onReadCompleted(UrlRequest request,
                                UrlResponseInfo info,
                                ByteBuffer byteBuffer) {
        // Cronet fills the buffer in write mode. flip exposes the received bytes for writing to
        // the channel, and clear resets the buffer so the same 32 KiB buffer takes the next chunk.
        byteBuffer.flip();
        try {
            mReceiveChannel.write(byteBuffer);
        } catch (IOException e) {
            L.e(TAG, "IOException during ByteBuffer read. Details: " + e);
        }
        byteBuffer.clear();
        // Each chunk must be requested explicitly. Without this call no further data arrives and
        // onSucceeded is never reached.
        request.read(byteBuffer);
    }

    @Override
    public void onRedirectReceived(UrlRequest request, UrlResponseInfo info, String newLocationUrl) {
        request.followRedirect();
    }

    @Override
    public void onResponseStarted(UrlRequest request, UrlResponseInfo info) {
        final int allocateDirectByteBufferCapacity = 32 * 1024;
        request.read(ByteBuffer.allocateDirect(allocateDirectByteBufferCapacity));
    }

    @Override
    public void onSucceeded(UrlRequest request, UrlResponseInfo info) {
        // ByteArrayOutputStream.toString decodes with the platform default charset.
        String strReceived = mBytesReceived.toString();
        String requestUrl = info.getUrl();
        int httpStatusCode = info.getHttpStatusCode();
        L.d(TAG, "ReceivedData = " + strReceived);
        L.d(TAG, "RequestUrl = " + requestUrl + " (" + httpStatusCode + ")" + "; RequestTime = " + (System.currentTimeMillis() - mRequestStartTime));
        // Any status other than 200, including other 2xx codes, or an empty body leads to a
        // downgrade instead of a delivered response.
        if (httpStatusCode != 200) {
            downgradeToOkhttp();
            return;
        }
        if (TextUtils.isEmpty(strReceived)) {
            downgradeToOkhttp();
            return;
        }
        // An exception thrown by the handler also downgrades, so a caller can see handlingResponse
        // begin and then downgradeToOkhttp.
        try {
            callback.handlingResponse(httpStatusCode, strReceived, HttpUrl.parse(info.getUrl()), info.getAllHeadersAsList());
        } catch (Exception e) {
            L.w(TAG, "cronet handling response error: ", e);
            downgradeToOkhttp();
        }
    }

}
