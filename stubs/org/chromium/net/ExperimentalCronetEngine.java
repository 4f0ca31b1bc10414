/*
 * Stand-in for Cronet (served only as an Android archive): the members this SDK calls. Its engine
 * hands every request on to OkHttp, so requests go over HTTP/1.1 or HTTP/2, not QUIC.
 */
package org.chromium.net;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executor;

import okhttp3.CertificatePinner;
import okhttp3.Dns;
import okhttp3.OkHttpClient;

public final class ExperimentalCronetEngine {

    final OkHttpClient client;
    private final Set<RequestFinishedInfo.Listener> listeners = new CopyOnWriteArraySet<>();

    private ExperimentalCronetEngine(OkHttpClient client) {
        this.client = client;
    }

    public UrlRequest.Builder newUrlRequestBuilder(String url, UrlRequest.Callback callback, Executor executor) {
        return new UrlRequest.Builder(this, url, callback, executor);
    }

    public URLConnection openConnection(URL url) {
        try {
            // Opens the connection with the platform's own URL handler, so the engine's DNS rules
            // and pins don't apply, whereas Cronet's connections go through its engine.
            return url.openConnection();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void addRequestFinishedListener(RequestFinishedInfo.Listener listener) {
        listeners.add(listener);
    }

    public void removeRequestFinishedListener(RequestFinishedInfo.Listener listener) {
        listeners.remove(listener);
    }

    void finished(RequestFinishedInfo info) {
        for (RequestFinishedInfo.Listener listener : listeners) {
            listener.getExecutor().execute(() -> listener.onRequestFinished(info));
        }
    }

    public void shutdown() {
        // Shuts down even with requests in flight, where Cronet throws.
        client.dispatcher().executorService().shutdown();
        client.connectionPool().evictAll();
    }

    public static class Builder {
        public static final int HTTP_CACHE_IN_MEMORY = 1;

        private final Map<String, List<InetAddress>> hostRules = new HashMap<>();
        private final CertificatePinner.Builder pinner = new CertificatePinner.Builder();

        public Builder(Context context) {
        }

        /**
         * OkHttp caches on disk only: the stand-in keeps no cache.
         */
        public Builder enableHttpCache(int cacheMode, long maxSize) {
            return this;
        }

        public Builder enableQuic(boolean value) {
            return this;
        }

        public Builder addQuicHint(String host, int port, int alternatePort) {
            return this;
        }

        /**
         * Takes the host resolver rules ("MAP host address,"...) as the engine's DNS.
         */
        public Builder setExperimentalOptions(String options) {
            JSONObject rules = JSON.parseObject(options).getJSONObject("HostResolverRules");
            String text = rules == null ? null : rules.getString("host_resolver_rules");
            if (text == null) {
                return this;
            }
            for (String rule : text.split(",")) {
                String[] parts = rule.trim().split(" ");
                // Only three-part MAP rules count, and a host must match exactly; Cronet also
                // takes other rule kinds and wildcard host patterns.
                if (parts.length == 3 && "MAP".equals(parts[0])) {
                    try {
                        hostRules.computeIfAbsent(parts[1], host -> new ArrayList<>()).add(InetAddress.getByName(parts[2]));
                    } catch (UnknownHostException ignored) {
                    }
                }
            }
            return this;
        }

        public Builder addPublicKeyPins(String hostName, Set<byte[]> pinsSha256, boolean includeSubdomains, Date expirationDate) {
            if (expirationDate.after(new Date())) {
                for (byte[] pin : pinsSha256) {
                    pinner.add(includeSubdomains ? "**." + hostName : hostName, "sha256/" + Base64.getEncoder().encodeToString(pin));
                }
            }
            return this;
        }

        public ExperimentalCronetEngine build() {
            Dns dns = hostname -> hostRules.containsKey(hostname) ? hostRules.get(hostname) : Dns.SYSTEM.lookup(hostname);
            return new ExperimentalCronetEngine(new OkHttpClient.Builder().dns(dns).certificatePinner(pinner.build()).build());
        }
    }
}
