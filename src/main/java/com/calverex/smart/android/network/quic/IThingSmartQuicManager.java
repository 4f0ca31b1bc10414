package com.calverex.smart.android.network.quic;

import android.content.Context;

import com.calverex.smart.android.network.quic.request.QuicRequestFinishedListener;
import com.calverex.smart.android.network.quic.request.ThingQuicRequestBuilder;

import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.concurrent.Executor;

import okhttp3.Dns;

/**
 * Sends HTTP requests over a QUIC engine, or tells the caller to use OkHttp instead.
 */
public interface IThingSmartQuicManager {

    /**
     * Sets the engine up for that host; false when no QUIC provider can be used.
     */
    boolean initEngine(Context appContext, String host, Dns dns, List<PublicKeyPinInfo> pinInfos);

    boolean enable(Context context);

    /**
     * The outcome comes to the callback as an answer, a failure with no network, or a hand-back to
     * OkHttp.
     */
    void request(ThingQuicRequestBuilder.Builder builder, SimpleResponseCallback callback);

    URLConnection openConnection(URL url);

    /**
     * The listener hears each finished request's metrics on the given executor.
     */
    void addRequestFinishedListener(Executor executor, QuicRequestFinishedListener listener);

    void clear();
}
