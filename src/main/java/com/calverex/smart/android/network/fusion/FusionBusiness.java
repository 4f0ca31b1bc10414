/*
 * Sends REST calls on ThingExecutor's service and posts the listener call to the main thread.
 * execute builds the URL from the API address and the params' path, query and headers, then
 * decodes the answer as Business does for API calls. Any failure comes back as a BusinessResponse
 * error, so the listener hears once per request.
 */
package com.calverex.smart.android.network.fusion;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calverex.smart.android.common.utils.MainThreadPoster;
import com.calverex.smart.android.network.Business;
import com.calverex.smart.android.network.ThingSmartNetWork;
import com.calverex.smart.android.network.http.BusinessResponse;
import com.calverex.smart.android.common.task.ThingExecutor;

import java.io.IOException;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends REST ("fusion") calls to the cloud's host (the host of ThingSmartNetWork's API address):
 * the params' path, method, query and headers; the answer has the same form as an API call's
 * ({"success", "result", "errorCode", "errorMsg"}), and the listener hears it on the main thread.
 */
public class FusionBusiness extends Business {

    public <T> void asyncRequest(FusionApiParams params, Class<T> cls, ResultListener<T> listener) {
        // Runs on ThingExecutor's service rather than Business's priority pool, and always posts
        // the result to the main thread.
        ThingExecutor.getInstance().getThingExecutorService().execute(() -> {
            BusinessResponse response = execute(params);
            T result = null;
            if (response.success) {
                try {
                    result = response.getResult() == null ? null : JSON.parseObject(response.getResult(), cls);
                } catch (RuntimeException e) {
                    response = new BusinessResponse("PARSE_ERROR", e.toString());
                }
            }
            // These are final copies, because the lambda cannot capture the reassigned response
            // and result.
            BusinessResponse answer = response;
            T parsed = result;
            MainThreadPoster.post(() -> {
                if (answer.success) {
                    listener.onSuccess(answer, parsed, params.getPath());
                } else {
                    listener.onFailure(answer, null, params.getPath());
                }
            });
        });
    }

    private static BusinessResponse execute(FusionApiParams params) {
        // encodedPath replaces the base address's path, keeping only its scheme, host and port;
        // the path must already be encoded.
        HttpUrl.Builder url = HttpUrl.get(ThingSmartNetWork.mApiUrlProvider.getApiUrl()).newBuilder()
                .encodedPath(params.getPath());
        for (Map.Entry<String, Object> entry : params.getQueryParams().entrySet()) {
            Object value = entry.getValue();
            // A map or list becomes its JSON text, e.g. ids [1,2] is sent as ids=[1,2]; any other
            // value goes through String.valueOf.
            url.addQueryParameter(entry.getKey(), value instanceof Map || value instanceof Iterable
                    ? JSON.toJSONString(value) : String.valueOf(value));
        }
        Request.Builder request = new Request.Builder().url(url.build());
        for (Map.Entry<String, Object> entry : params.getHeaderParams().entrySet()) {
            request.header(entry.getKey(), String.valueOf(entry.getValue()));
        }
        boolean get = "GET".equalsIgnoreCase(params.getHttpMethod());
        // A GET gets no body, because OkHttp rejects one; any other method sends an empty body.
        request.method(params.getHttpMethod().toUpperCase(), get ? null : RequestBody.create(new byte[0]));
        try (Response response = ThingSmartNetWork.getOkHttpClient().newCall(request.build()).execute()) {
            if (!response.isSuccessful()) {
                return new BusinessResponse(String.valueOf(response.code()), response.message());
            }
            JSONObject json = JSON.parseObject(response.body().string());
            BusinessResponse answer = new BusinessResponse(json.getString("errorCode"), json.getString("errorMsg"));
            answer.success = json.getBooleanValue("success");
            Object result = json.get("result");
            answer.setResult(result == null || result instanceof String ? (String) result : JSON.toJSONString(result));
            return answer;
        } catch (IOException | RuntimeException e) {
            // A body that is not JSON also ends here, as NETWORK_ERROR.
            return new BusinessResponse("NETWORK_ERROR", e.toString());
        }
    }
}
