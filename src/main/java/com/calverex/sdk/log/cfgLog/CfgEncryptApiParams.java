/*
 * Request parameters for the log upload API that send the post data AES-encrypted and
 * Base64-encoded to the encrypted-endpoint host, while the signature body carries the plain post
 * data. Latitude and longitude are removed from the URL parameters. The encryption key bytes come
 * from ThingNetworkSecurity, using the request's requestId URL parameter and the plain body, so
 * requestId must already be present when the body is built.
 */
package com.calverex.sdk.log.cfgLog;

import com.calverex.sdk.network.ThingNetworkSecurity;
import com.calverex.smart.android.base.ApiParams;
import com.calverex.smart.android.common.utils.AESUtil;
import com.calverex.smart.android.network.ThingSmartNetWork;

import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CfgEncryptApiParams extends ApiParams {

    private static final String TAG = "EncryptApiParams";

    /**
     * @param api     api
     * @param version 版本
     */
    public CfgEncryptApiParams(String api, String version) {
        super(api, version);
        setSignWhitEncryptedBody(false);
        setEtVersion("0.0.1");
    }

    public CfgEncryptApiParams(String api, String version, String url) {
        super(api, version, url);
        setSignWhitEncryptedBody(false);
        setEtVersion("0.0.1");
    }

    @Override
    public String getServerHostUrl() {
        return ThingSmartNetWork.mApiUrlProvider.getEncrptUrl();
    }

    @Override
    public Map<String, String> getUrlParams() {
        Map<String, String> urlParams = super.getUrlParams();
        urlParams.remove("lat");
        urlParams.remove("lon");
        return urlParams;

    }

    @Override
    public Map<String, String> getRequestBody() {
        Map<String, String> bodyMap = super.getRequestBody();
        if (hasPostData()) {
            bodyMap.put("postData", encryptPostDataString());
        }
        return bodyMap;
    }

    @Override
    public Map<String, String> getRequestSignBody() {
        // Holds only postData in plain text, so the signature covers the unencrypted body rather
        // than the encrypted value placed in getRequestBody.
        ConcurrentHashMap<String, String> param = new ConcurrentHashMap<>();
        if (hasPostData()) {
            param.put("postData", getPostDataString());
        }
        return param;
    }

    /**
     * Any failure, whether the encoding lookup or a key or cipher error, returns an empty string,
     * and the request then goes out with that empty postData.
     */
    private String encryptPostDataString() {
        String body = super.getPostDataString();
        String requestId = getUrlParams().get("requestId");
        try {
            byte[] data = ThingNetworkSecurity.encryptPostData(requestId, body.getBytes("UTF-8"));
            AESUtil aes = new AESUtil();
            aes.setALGO("AES");
            aes.setKeyValue(data);
            String encryptData = aes.encryptWithBase64(body);
            return encryptData;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
