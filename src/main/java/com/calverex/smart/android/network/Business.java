/*
 * Runs cloud API calls in the background and hands typed results back to a listener. Each async
 * method picks a parser and calls enqueue, which may override the params' priority and queues a
 * PriorityRequest on the shared pool. That request's thread runs execute, which signs and posts
 * the form, decodes the answer through parseAnswer and watches for a lost session; the parser then
 * types the result, and deliver posts the listener call to the handler or the main thread. Running
 * calls sit in calls so that onDestroy can cancel them, and destroyed stops later deliveries.
 */
package com.calverex.smart.android.network;

import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.android.common.utils.MainThreadPoster;
import com.calverex.smart.android.network.business.BusinessResult;
import com.calverex.smart.android.network.http.BusinessResponse;
import com.calverex.smart.android.network.stat.SessionInvalidStat;
import com.calverex.smart.android.network.util.DefaultNetworkPriorityConfig;
import com.calverex.smart.android.network.util.ThingNetGzipHelper;
import com.calverex.smart.android.network.util.TimeStampManager;
import com.calverex.smart.asynclib.threadpool.ITaskPriority;
import com.calverex.smart.asynclib.threadpool.PriorityThreadPool;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends cloud API calls: each request is posted to its params' address, the answer's result is
 * parsed with fastjson into the asked class, and the listener hears back on the main thread.
 * Requests wait in one pool, higher {@link ThingApiParams#setPriority priority} first.
 */
public class Business {

    private static final String TAG = "Business";
    /**
     * enqueue forces these onto APIs that DefaultNetworkPriorityConfig lists, replacing whatever
     * the caller set.
     */
    private static final int PRIORITY_HIGH = 1000;
    private static final int PRIORITY_LOW = -1000;
    /**
     * One pool for every Business object and subclass, with four threads, so queued requests from
     * all of them compete by priority.
     */
    private static final PriorityThreadPool POOL = new PriorityThreadPool(4, TAG);

    /**
     * A concurrent set, because pool threads add and remove calls while onDestroy may iterate from
     * another thread.
     */
    private final Set<Call> calls = ConcurrentHashMap.newKeySet();
    private final Handler handler;
    /**
     * Volatile, so a delivery on the handler's thread sees the write made by onDestroy on another
     * thread.
     */
    private volatile boolean destroyed;

    public Business() {
        this(null);
    }

    /**
     * Results are delivered on this handler's thread; with null, on the main thread.
     */
    public Business(Handler handler) {
        this.handler = handler;
    }

    /**
     * For a request with a listener, exactly one method is called; on failure bizResult is always
     * null.
     */
    public interface ResultListener<T> {
        void onFailure(BusinessResponse bizResponse, T bizResult, String apiName);

        void onSuccess(BusinessResponse bizResponse, T bizResult, String apiName);
    }

    public <T> void asyncRequest(ThingApiParams params, Class<T> cls, ResultListener<T> listener) {
        enqueue(params, result -> parse(result, cls), listener);
    }

    public void asyncRequest(ThingApiParams params, ResultListener<JSONObject> listener) {
        enqueue(params, JSON::parseObject, listener);
    }

    public void asyncRequest(ThingApiParams params) {
        // The result is ignored and the null listener makes deliver return at once, but the call
        // still runs and still triggers the session check.
        enqueue(params, result -> null, null);
    }

    public <T> void asyncArrayList(ThingApiParams params, Class<T> cls, ResultListener<ArrayList<T>> listener) {
        // A null result gives a null list, not an empty one.
        enqueue(params, result -> result == null ? null : new ArrayList<>(JSON.parseArray(result, cls)), listener);
    }

    public void asyncRequestBoolean(ThingApiParams params, ResultListener<Boolean> listener) {
        enqueue(params, result -> parse(result, Boolean.class), listener);
    }

    public <T> void asyncHashMap(ThingApiParams params, Class<T> cls, ResultListener<Map<String, T>> listener) {
        enqueue(params, result -> {
            JSONObject json = JSON.parseObject(result);
            Map<String, T> map = new HashMap<>();
            for (String key : json.keySet()) {
                map.put(key, json.getObject(key, cls));
            }
            return map;
        }, listener);
    }

    /**
     * Sends on the calling thread and waits for the answer.
     */
    public <T> BusinessResult<T> syncRequest(ThingApiParams params, Class<T> cls) {
        // This skips the pool and enqueue's priority rules, but execute still records the call, so
        // onDestroy can cancel it and the caller then gets NETWORK_ERROR.
        BusinessResponse response = execute(params);
        T result = null;
        if (response.success) {
            try {
                result = parse(response.getResult(), cls);
            } catch (RuntimeException e) {
                // A parse failure replaces the successful answer, so the caller sees success
                // false, PARSE_ERROR and a null result.
                response = new BusinessResponse("PARSE_ERROR", e.toString());
            }
        }
        return new BusinessResult<>(result, response);
    }

    /**
     * Cancels what is still running; no listener of this Business hears back afterwards.
     */
    public void onDestroy() {
        // This is set before cancelling, so cancelled calls, which come back as NETWORK_ERROR, are
        // dropped by deliver.
        destroyed = true;
        for (Call call : calls) {
            call.cancel();
        }
        calls.clear();
    }

    private static <T> T parse(String result, Class<T> cls) {
        // A string result is returned as its raw text instead of being parsed, so "abc" stays
        // "abc"; a null result gives null for any class.
        if (result == null || cls == String.class) {
            return cls.cast(result);
        }
        return JSON.parseObject(result, cls);
    }

    private <T> void enqueue(ThingApiParams params, Function<String, T> parser, ResultListener<T> listener) {
        String api = params.getApiName();
        // The value is written back into params, e.g. a listed high API always queues at 1000,
        // whatever the caller set.
        if (DefaultNetworkPriorityConfig.isHighPriorityApi(api)) {
            params.setPriority(PRIORITY_HIGH);
        } else if (DefaultNetworkPriorityConfig.isLowPriorityApi(api)) {
            params.setPriority(PRIORITY_LOW);
        }
        POOL.execute(new PriorityRequest(params.getPriority(), () -> {
            BusinessResponse response = execute(params);
            T result = null;
            if (response.success) {
                try {
                    // Any RuntimeException from the parser becomes a PARSE_ERROR failure, so the
                    // listener still hears back.
                    result = parser.apply(response.getResult());
                } catch (RuntimeException e) {
                    response = new BusinessResponse("PARSE_ERROR", e.toString());
                }
            }
            deliver(listener, response, result, api);
        }));
    }

    private <T> void deliver(ResultListener<T> listener, BusinessResponse response, T result, String api) {
        if (listener == null) {
            return;
        }
        // destroyed is read when the delivery runs, so a result already posted when onDestroy runs
        // is still dropped.
        Runnable delivery = () -> {
            if (destroyed) {
                return;
            }
            if (response.success) {
                listener.onSuccess(response, result, api);
            } else {
                listener.onFailure(response, null, api);
            }
        };
        if (handler != null) {
            handler.post(delivery);
        } else {
            MainThreadPoster.post(delivery);
        }
    }

    private BusinessResponse execute(ThingApiParams params) {
        Map<String, String> urlParams = params.getUrlParams();
        Map<String, String> body = params.getRequestBody();
        // The signature covers this exact map, including time and requestId, and getUrlParams
        // builds new values on each call, so this same map must be the one put on the URL; "sign"
        // is added only after hashing.
        urlParams.put("sign", sign(urlParams, params.isSignWhitEncryptedBody() ? body : params.getRequestSignBody()));
        HttpUrl.Builder url = HttpUrl.get(params.getServerHostUrl()).newBuilder();
        for (Map.Entry<String, String> entry : urlParams.entrySet()) {
            url.addQueryParameter(entry.getKey(), entry.getValue());
        }
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> entry : body.entrySet()) {
            form.add(entry.getKey(), entry.getValue());
        }
        Call call = ThingSmartNetWork.getOkHttpClient()
                .newCall(new Request.Builder().url(url.build()).post(form.build()).build());
        // The call is registered before the blocking execute so that onDestroy can cancel it;
        // finally removes it on every outcome.
        calls.add(call);
        long requestTime = System.currentTimeMillis();
        try (Response response = call.execute()) {
            if (!response.isSuccessful()) {
                // An HTTP error status becomes the errorCode, e.g. 502 gives "502" with the status
                // message.
                return new BusinessResponse(String.valueOf(response.code()), response.message());
            }
            List<Map.Entry<String, String>> headers = new ArrayList<>();
            for (kotlin.Pair<? extends String, ? extends String> header : response.headers()) {
                headers.add(Map.entry(header.getFirst(), header.getSecond()));
            }
            byte[] data = ThingNetGzipHelper.unzipDecryptData(response.body().bytes(), headers);
            BusinessResponse answer = parseAnswer(new String(data, StandardCharsets.UTF_8));
            answer.setApiTimes(requestTime, System.currentTimeMillis());
            // A missing "t" reads as 0, which leaves the server time untouched.
            if (answer.getT() > 0) {
                TimeStampManager.instance().setServerTime(answer.getT());
            }
            // These two codes also record a session stat and post the sign-in event; the caller
            // still gets the failed answer.
            if (!answer.success && ("USER_SESSION_INVALID".equals(answer.errorCode)
                    || "USER_SESSION_LOSS".equals(answer.errorCode))) {
                SessionInvalidStat.recordHttp("http", params, answer);
                ThingSmartNetWork.needLogin("request_failure");
            }
            return answer;
        } catch (IOException e) {
            L.w(TAG, params.getApiName() + " failed", e);
            return new BusinessResponse("NETWORK_ERROR", e.toString());
        } finally {
            calls.remove(call);
        }
    }

    private static BusinessResponse parseAnswer(String text) {
        JSONObject json;
        try {
            json = JSON.parseObject(text);
        } catch (RuntimeException e) {
            json = null;
        }
        if (json == null) {
            return new BusinessResponse("PARSE_ERROR", "bad answer: " + text);
        }
        BusinessResponse answer = new BusinessResponse(json.getString("errorCode"), json.getString("errorMsg"));
        // A missing "success" reads as false, so such an answer is a failure even without an
        // errorCode.
        answer.success = json.getBooleanValue("success");
        answer.setT(json.getLongValue("t"));
        Object result = json.get("result");
        // A string result is kept as it is and anything else is serialised again, e.g. {"id":1}
        // becomes that text, which the parser reads later.
        answer.setResult(result == null || result instanceof String ? (String) result : JSON.toJSONString(result));
        return answer;
    }

    /**
     * SHA-256 over the URL parameters and the signed body, sorted by name.
     */
    private static String sign(Map<String, String> urlParams, Map<String, String> signBody) {
        // The TreeMap sorts by name, and a body entry overwrites a URL parameter of the same name,
        // e.g. a=x, v=1 and postData=p hash "a=x||postData=p||v=1||".
        Map<String, String> all = new TreeMap<>(urlParams);
        all.putAll(signBody);
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : all.entrySet()) {
            text.append(entry.getKey()).append('=').append(entry.getValue()).append("||");
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.toString().getBytes(StandardCharsets.UTF_8))) {
                // Two lower-case hex digits per byte, so the 32-byte digest gives 64 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static final class PriorityRequest implements Runnable, ITaskPriority {
        private final int priority;
        private final Runnable request;

        PriorityRequest(int priority, Runnable request) {
            this.priority = priority;
            this.request = request;
        }

        /**
         * E.g. high 1000 gives -1000, which runs before the default 0 and before low -1000, which
         * gives 1000.
         */
        @Override
        public int priority() {
            // A higher request priority runs sooner; the pool runs lower values first.
            return -priority;
        }

        @Override
        public void run() {
            request.run();
        }
    }
}
