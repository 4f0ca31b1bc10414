/*
 * Stand-in for Cronet (served only as an Android archive): the members this SDK calls. Its engine
 * hands every request on to OkHttp, so requests go over HTTP/1.1 or HTTP/2, not QUIC.
 */
package org.chromium.net;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class UrlRequest {

    private final ExperimentalCronetEngine engine;
    private final String url;
    private final Callback callback;
    private final Executor executor;
    private final String method;
    private final Headers headers;
    private final byte[] upload;
    private UrlResponseInfo info;
    private ByteBuffer body;
    private Date requestStart;
    private Date responseStart;

    private UrlRequest(Builder builder) {
        engine = builder.engine;
        url = builder.url;
        callback = builder.callback;
        executor = builder.executor;
        method = builder.method;
        headers = builder.headers.build();
        upload = builder.upload;
    }

    public void start() {
        executor.execute(this::send);
    }

    private void send() {
        requestStart = new Date();
        RequestBody requestBody = upload == null ? null
                : RequestBody.create(upload, headers.get("Content-Type") == null ? null : MediaType.parse(headers.get("Content-Type")));
        Request request = new Request.Builder().url(url).headers(headers).method(method, requestBody).build();
        // OkHttp follows redirects itself, so onRedirectReceived is never called, unlike Cronet,
        // which stops at each redirect for the callback.
        try (Response response = engine.client.newCall(request).execute()) {
            responseStart = new Date();
            List<Map.Entry<String, String>> list = new ArrayList<>();
            for (kotlin.Pair<? extends String, ? extends String> header : response.headers()) {
                list.add(Map.entry(header.getFirst(), header.getSecond()));
            }
            // The whole body is read into memory before onResponseStarted, unlike Cronet, which
            // streams it as read() is called.
            body = ByteBuffer.wrap(response.body().bytes());
            info = new UrlResponseInfo(response.request().url().toString(), response.code(), list,
                    response.protocol().toString());
        } catch (IOException e) {
            CronetException error = new CronetException(e.getMessage(), e);
            callback.onFailed(this, null, error);
            finish(RequestFinishedInfo.FAILED, error);
            return;
        }
        callback.onResponseStarted(this, info);
    }

    /**
     * Fills the buffer with the body's next bytes, then calls onReadCompleted; once the body is
     * read, calls onSucceeded instead.
     */
    public void read(ByteBuffer buffer) {
        executor.execute(() -> {
            if (!body.hasRemaining()) {
                callback.onSucceeded(this, info);
                finish(RequestFinishedInfo.SUCCEEDED, null);
                return;
            }
            ByteBuffer chunk = body.slice();
            chunk.limit(Math.min(buffer.remaining(), body.remaining()));
            body.position(body.position() + chunk.limit());
            buffer.put(chunk);
            callback.onReadCompleted(this, info, buffer);
        });
    }

    /**
     * OkHttp has followed the redirect already.
     */
    public void followRedirect() {
    }

    private void finish(int reason, CronetException error) {
        long received = body == null ? 0 : body.limit();
        RequestFinishedInfo.Metrics metrics = new RequestFinishedInfo.Metrics(requestStart, responseStart, new Date(),
                upload == null ? 0 : upload.length, received);
        engine.finished(new RequestFinishedInfo(url, metrics, reason, info, error));
    }

    public abstract static class Callback {
        public abstract void onRedirectReceived(UrlRequest request, UrlResponseInfo info, String newLocationUrl);

        public abstract void onResponseStarted(UrlRequest request, UrlResponseInfo info);

        public abstract void onReadCompleted(UrlRequest request, UrlResponseInfo info, ByteBuffer byteBuffer);

        public abstract void onSucceeded(UrlRequest request, UrlResponseInfo info);

        public abstract void onFailed(UrlRequest request, UrlResponseInfo info, CronetException error);
    }

    public static final class Builder {
        private final ExperimentalCronetEngine engine;
        private final String url;
        private final Callback callback;
        private final Executor executor;
        private final Headers.Builder headers = new Headers.Builder();
        private String method = "GET";
        private byte[] upload;

        Builder(ExperimentalCronetEngine engine, String url, Callback callback, Executor executor) {
            this.engine = engine;
            this.url = url;
            this.callback = callback;
            this.executor = executor;
        }

        public Builder addHeader(String name, String value) {
            headers.add(name, value);
            return this;
        }

        public Builder setHttpMethod(String method) {
            this.method = method;
            return this;
        }

        public Builder setUploadDataProvider(UploadDataProvider provider, Executor executor) {
            // The upload executor is ignored, and the bytes go up in one piece.
            this.upload = provider.data;
            return this;
        }

        public UrlRequest build() {
            return new UrlRequest(this);
        }
    }
}
