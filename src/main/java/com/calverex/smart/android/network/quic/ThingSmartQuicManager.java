/*
 * Runs one process-wide Cronet engine with QUIC enabled and sends requests through it. Callers
 * first pass a context, host, Dns and pin list to initEngine. getQuicEngine then builds the engine
 * lazily, applying the pins and DNS rules, and caches it in a static field. enable gates every
 * entry point: it checks once for an enabled provider other than the fallback and caches the
 * answer in isProviderFound. request turns a ThingQuicRequestBuilder into a Cronet UrlRequest
 * whose result flows through SimpleUrlRequestCallback. clear shuts the engine down in the
 * background and resets the provider check, so the next call rebuilds both.
 * RequestFinishedListener copies Cronet's per-request metrics into QuicRequestFinishedInfo.
 */
package com.calverex.smart.android.network.quic;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.calverex.smart.android.common.task.ThingExecutor;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.android.common.utils.ThingUtil;
import com.calverex.smart.android.network.quic.request.QuicRequestFinishedInfo;
import com.calverex.smart.android.network.quic.request.QuicRequestFinishedListener;
import com.calverex.smart.android.network.quic.request.ThingQuicRequest;
import com.calverex.smart.android.network.quic.request.ThingQuicRequestBuilder;

import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.Executor;

import okhttp3.Dns;

import org.chromium.net.CronetProvider;
import org.chromium.net.ExperimentalCronetEngine;
import org.chromium.net.RequestFinishedInfo;
import org.chromium.net.UploadDataProvider;
import org.chromium.net.UploadDataProviders;
import org.chromium.net.UrlRequest;

/**
 * The class Quic manager.
 */
public class ThingSmartQuicManager implements IThingSmartQuicManager {

    private static final String TAG = "Business Cronet Manager ";

    /**
     * Static and volatile, so there is one engine per process. It is read without locking on the
     * fast path of getQuicEngine and in RequestFinishedListener, and written only under the class
     * lock.
     */
    private static volatile ExperimentalCronetEngine cronetEngine = null;

    private static final Set<QuicRequestFinishedListener> requestFinishedListeners = new HashSet<>();

    /**
     * Written once inside the double-checked lock in getInstance; volatile makes that write
     * visible to the unlocked first check.
     */
    private static volatile ThingSmartQuicManager quicManager = null;
    /**
     * Set by initEngine. The engine builder, the provider scan and every SimpleUrlRequestCallback
     * use this context, so initEngine must run before any request.
     */
    private Context context;
    private String host;
    private Dns dns;
    private List<PublicKeyPinInfo> pinInfos;

    /**
     * Tri-state cache for enable: -1 means not yet checked, 0 means no usable provider, 1 means an
     * enabled non-fallback provider was found.
     */
    private int isProviderFound = -1;

    /**
     * CronetInstaller logs and swallows any failure, so construction succeeds even when the Play
     * Services provider is absent.
     */
    public ThingSmartQuicManager() {
        // 静默安装 quic
        CronetInstaller.installProvider(ThingUtil.getSystemApp());
    }

    /**
     * Gets instance.
     *
     * @return the instance
     */
    public static ThingSmartQuicManager getInstance() {
        if (quicManager == null) {
            synchronized (ThingSmartQuicManager.class) {
                if (quicManager == null) {
                    quicManager = new ThingSmartQuicManager();
                }
            }
        }
        return quicManager;
    }

    private ExperimentalCronetEngine getQuicEngine() {
        // Returns null whenever enable is false. addRequestFinishedListener, openConnection and
        // request all check enable before dereferencing the result.
        if (!enable(context)) {
            return null;
        }
        if (cronetEngine == null) {
            synchronized (ThingSmartQuicManager.class) {
                if (cronetEngine == null) {
                    ExperimentalCronetEngine.Builder myBuilder =
                            new ExperimentalCronetEngine.Builder(context);
                    // The in-memory HTTP cache is 10 * 1024 bytes, which is 10 KiB.
                    myBuilder.enableHttpCache(
                                    ExperimentalCronetEngine.Builder.HTTP_CACHE_IN_MEMORY,
                                    10 * 1024)
                            .enableQuic(true);
                    // Pins and DNS rules are read from the builder at build(), so both steps must
                    // come first. Their inputs come from the fields set by initEngine.
                    configSSLPinning(myBuilder);
                    configDNS(myBuilder);
                    cronetEngine = myBuilder.build();
                }
            }
        }
        return cronetEngine;
    }

    @Override
    public void addRequestFinishedListener(Executor executor, QuicRequestFinishedListener listener) {
        // Each call registers a new wrapper, and the wrapper removes itself after the first
        // finished request it sees. One registration therefore reports one request.
        if (!enable(context)) {
            return;
        }
        RequestFinishedListener finishedListener = new RequestFinishedListener(executor, listener);
        ExperimentalCronetEngine quicEngine = getQuicEngine();
        quicEngine.addRequestFinishedListener(finishedListener);
    }

    @Override
    public void clear() {
        // The engine reference is copied into an array so the background task shuts down that
        // exact engine while the static field is cleared at once. The next getQuicEngine builds a
        // fresh engine.
        if (cronetEngine != null) {
            synchronized (ThingSmartQuicManager.class) {
                if (cronetEngine != null) {
                    final ExperimentalCronetEngine[] finalCronetEngines = {cronetEngine};
                    ThingExecutor.getInstance().getThingExecutorService().execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                finalCronetEngines[0].shutdown();
                                finalCronetEngines[0] = null;
                            } catch (Throwable throwable) {
                                // 异常不管
                            }
                        }
                    });
                    cronetEngine = null;
                }
            }
        }
        // Reset so the next enable call scans the providers again.
        isProviderFound = -1;
    }

    @Override
    public boolean enable(Context context) {
        // Once a result is cached, this path returns without locking.
        if (isProviderFound > 0) {
            return true;
        } else if (isProviderFound == 0) {
            return false;
        }
        // Under the lock, the scan runs only if no other thread has cached a result. The recursive
        // call then returns through a fast path, because isProviderFound is now 0 or 1.
        synchronized (ThingSmartQuicManager.class) {
            boolean isPrimaryProviderFound = false;
            if (isProviderFound < 0) {
                for (CronetProvider p : CronetProvider.getAllProviders(context)) {
                    // A provider counts only when it is enabled and is not the fallback provider.
                    // For example, with only the fallback enabled, isProviderFound becomes 0 and
                    // every entry point declines QUIC.
                    if (p.isEnabled() && !p.getName().equals(CronetProvider.PROVIDER_NAME_FALLBACK)) {
                        isPrimaryProviderFound = true;
                    }
                }
                isProviderFound = isPrimaryProviderFound ? 1 : 0;
            }
        }
        return enable(context);
    }

    @Override
    public boolean initEngine(Context appContext, String host, Dns dns, List<PublicKeyPinInfo> pinInfos) {
        this.context = appContext;
        this.host = host;
        this.dns = dns;
        this.pinInfos = pinInfos;
        // Returns false when no usable provider exists. The engine is built only while
        // cronetEngine is null, so arguments passed to a later call are stored but reach an
        // existing engine only after clear.
        return getQuicEngine() != null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public URLConnection openConnection(URL url) {
        if (!enable(context)) {
            return null;
        }
        ExperimentalCronetEngine quicEngine = getQuicEngine();
        // Returns a URLConnection backed by the Cronet engine, or null when QUIC is disabled.
        return quicEngine.openConnection(url);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void request(ThingQuicRequestBuilder.Builder builder, SimpleResponseCallback callback) {
        // Without a usable provider the caller is told to downgrade rather than given an error. A
        // null callback simply gets nothing.
        if (!enable(context)) {
            if (callback != null) {
                callback.downgradeToOkhttp();
            }
            return;
        }

        ThingQuicRequest quicRequest = builder.build();
        UploadDataProvider dataProvider = null;
        // A non-null body is uploaded and labelled form-urlencoded below. Null data sends no body
        // and adds no Content-Type from here.
        byte[] paramByte = quicRequest.getRequestData();
        if (null != paramByte) {
            dataProvider = UploadDataProviders.create(paramByte);
        }
        // The same executor runs both the SimpleUrlRequestCallback methods and the upload
        // provider.
        Executor executor = quicRequest.getExecutor();

        UrlRequest.Builder requestBuilder = getQuicEngine().newUrlRequestBuilder(quicRequest.getUrl(),
                new SimpleUrlRequestCallback(context, callback), executor);

        Map<String, String> headers = quicRequest.getHeaders();
        // A null or empty header map adds nothing.
        if (null != headers && headers.size() > 0) {
            Iterator<Entry<String, String>> iterator = headers.entrySet().iterator();
            while (iterator.hasNext()) {
                Entry<String, String> entry = iterator.next();
                requestBuilder.addHeader(entry.getKey(), entry.getValue());
            }
        }
        requestBuilder.setHttpMethod(quicRequest.getMethod());
        if (null != dataProvider) {
            requestBuilder.addHeader("Content-Type", "application/x-www-form-urlencoded");
            requestBuilder.setUploadDataProvider(dataProvider, executor);
        }
        // start() returns at once; the outcome arrives later on the executor through
        // SimpleUrlRequestCallback.
        requestBuilder.build().start();
    }

    private void configDNS(ExperimentalCronetEngine.Builder builder) {
        try {
            // 添加支持quic协议的服务
            builder.addQuicHint(host, 443, 443);
            // The host is resolved with the supplied Dns, and Cronet's resolver is mapped to those
            // addresses through the HostResolverRules experimental option. For example, addresses
            // A and B produce "MAP host A,MAP host B," with the trailing comma kept. An empty
            // result leaves Cronet's own resolution. An exception is logged, and the QUIC hint
            // added above stays in place.
            List<InetAddress> list = dns.lookup(host);
            if (!list.isEmpty()) {
                StringBuilder ipBuilder = new StringBuilder();
                for (InetAddress inetAddress : list) {
                    ipBuilder.append("MAP ").append(host).append(" ").append(inetAddress.getHostAddress()).append(",");
                }
                JSONObject objectParam = new JSONObject();
                objectParam.put("host_resolver_rules", ipBuilder.toString());
                JSONObject parentJsonObject = new JSONObject();
                parentJsonObject.put("HostResolverRules", objectParam);
                L.d(TAG, "experimentalOptions " + parentJsonObject);
                builder.setExperimentalOptions(parentJsonObject.toJSONString());
            }
        } catch (Exception e) {
            L.w(TAG, "cronet set dns error", e);
        }
    }

    private void configSSLPinning(ExperimentalCronetEngine.Builder builder) {
        // Each entry adds pins for its own host name; a null or empty list adds no pins.
        if (pinInfos != null && !pinInfos.isEmpty()) {
            for (PublicKeyPinInfo pinfo : pinInfos) {
                builder.addPublicKeyPins(pinfo.hostName, pinfo.pinsSha256, pinfo.includeSubdomains, pinfo.expirationDate);
            }
        }
    }

    /**
     * Wraps a QuicRequestFinishedListener. The super constructor gets the executor, on which
     * onRequestFinished is run.
     */
    public static class RequestFinishedListener extends RequestFinishedInfo.Listener {

        private final QuicRequestFinishedListener listener;

        public RequestFinishedListener(Executor executor, QuicRequestFinishedListener listener) {
            super(executor);
            this.listener = listener;
        }

        @Override
        public void onRequestFinished(RequestFinishedInfo requestInfo) {
            try {
                // Unregisters from the current static engine so that each wrapper reports at most
                // one request. If clear has already dropped the engine, nothing is removed.
                if (cronetEngine != null) {
                    cronetEngine.removeRequestFinishedListener(this);
                }
                QuicRequestFinishedInfo info = new QuicRequestFinishedInfo();
                // Copies each Cronet timing and byte-count metric one to one into the plain
                // QuicRequestFinishedInfo fields.
                RequestFinishedInfo.Metrics requestInfoMetrics = requestInfo.getMetrics();
                info.metrics.requestStart = requestInfoMetrics.getRequestStart();
                info.metrics.dnsStart = requestInfoMetrics.getDnsStart();
                info.metrics.dnsEnd = requestInfoMetrics.getDnsEnd();
                info.metrics.connectStart = requestInfoMetrics.getConnectStart();
                info.metrics.connectEnd = requestInfoMetrics.getConnectEnd();
                info.metrics.sslStart = requestInfoMetrics.getSslStart();
                info.metrics.sslEnd = requestInfoMetrics.getSslEnd();
                info.metrics.sendingStart = requestInfoMetrics.getSendingStart();
                info.metrics.sendingEnd = requestInfoMetrics.getSendingEnd();
                info.metrics.pushStart = requestInfoMetrics.getPushStart();
                info.metrics.pushEnd = requestInfoMetrics.getPushEnd();
                info.metrics.responseStart = requestInfoMetrics.getResponseStart();
                info.metrics.requestEnd = requestInfoMetrics.getRequestEnd();
                info.metrics.ttfbMs = requestInfoMetrics.getTtfbMs();
                info.metrics.totalTimeMs = requestInfoMetrics.getTotalTimeMs();
                info.metrics.sentByteCount = requestInfoMetrics.getSentByteCount();
                info.metrics.receivedByteCount = requestInfoMetrics.getReceivedByteCount();
                info.url = requestInfo.getUrl();
                info.finishedReason = requestInfo.getFinishedReason();
                info.exception = requestInfo.getException();
                // The negotiated protocol exists only when a response was received; otherwise
                // info.protocol keeps its default.
                if (requestInfo.getResponseInfo() != null) {
                    info.protocol = requestInfo.getResponseInfo().getNegotiatedProtocol();
                }

                // Exceptions from the copying above or from the listener itself are caught and
                // dropped, so none leaves this method.
                listener.onRequestFinished(info);
            } catch (Exception e) {

            }
        }
    }

}
