package com.calverex.smart.android.network.quic.request;

import com.calverex.smart.android.common.task.ThingExecutor;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * Builds a {@link ThingQuicRequest}: a GET without a body, a POST with one, unless a method is set.
 */
public final class ThingQuicRequestBuilder {

    private ThingQuicRequestBuilder() {
    }

    public static class Builder {
        private final String url;
        private String method;
        /**
         * LinkedHashMap keeps headers in the order they were added. Adding a name again replaces
         * its value but keeps its first place.
         */
        private final Map<String, String> headers = new LinkedHashMap<>();
        private byte[] requestData;
        private Executor executor;

        public Builder(String url) {
            this.url = url;
        }

        public Builder method(String method) {
            this.method = method;
            return this;
        }

        public Builder addHeader(String name, String value) {
            headers.put(name, value);
            return this;
        }

        public Builder requestData(byte[] requestData) {
            this.requestData = requestData;
            return this;
        }

        /**
         * Where the engine calls back; the SDK's shared pool when none is given.
         */
        public Builder executor(Executor executor) {
            this.executor = executor;
            return this;
        }

        public ThingQuicRequest build() {
            // A set method always wins. With none set, data gives POST and no data gives GET, so
            // method("GET") with data still sends the data as a GET.
            String verb = method != null ? method : requestData != null ? "POST" : "GET";
            // With no executor given, the shared pool is read at build time, not when the Builder
            // is made.
            Executor callbacks = executor != null ? executor : ThingExecutor.getInstance().getThingExecutorService();
            return new ThingQuicRequest(url, verb, headers, requestData, callbacks);
        }
    }
}
