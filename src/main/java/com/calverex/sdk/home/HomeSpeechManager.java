/*
 * Provides voice features: audio-to-text conversion, running a command from spoken text, fetching
 * guide and phrase tips, and fetching a result by request id. Every method sends its request
 * through one shared SpeechApi and wraps the caller's callback in a Business.ResultListener. On
 * failure that listener passes on the response's error code and message. On success it passes on
 * the parsed result. One instance is shared through getInstance, so the SpeechApi is shared too.
 */
package com.calverex.sdk.home;

import com.calverex.smart.android.common.utils.SHA256Util;
import com.calverex.smart.android.network.Business;
import com.calverex.smart.android.network.http.BusinessResponse;
import com.calverex.smart.home.sdk.api.IThingHomeSpeech;
import com.calverex.smart.home.sdk.bean.SpeechGuideBean;
import com.calverex.smart.home.sdk.bean.SpeechPhraseBean;
import com.calverex.smart.home.sdk.bean.VoiceCommandBean;
import com.calverex.smart.home.sdk.callback.IThingResultCallback;
import com.calverex.smart.sdk.api.IThingDataCallback;

import java.util.ArrayList;

public class HomeSpeechManager implements IThingHomeSpeech {
    public static final String BUSINESS_ASR = "asr";
    public static final String FORMAT_WAV = "wav";
    public static final String SAMPLE_RATE = "16000";
    /**
     * These two fixed values, together with BUSINESS_ASR and APP_HELPER_SOURCE, go with every
     * audio conversion request, and callers cannot change them.
     */
    public static final String CHANNEL_COUNT = "1";
    public static final String ENCODING_TYPE = "2";
    public static final String APP_HELPER_SOURCE = "appHelper";
    public static volatile HomeSpeechManager instance;
    public final SpeechApi speechApi = new SpeechApi();

    /**
     * The instance is created lazily on the first call. The whole method is synchronized and the
     * field is volatile, so concurrent first calls produce only one HomeManager object.
     */
    public static synchronized HomeSpeechManager getInstance() {
        if (instance == null) {
            synchronized (HomeSpeechManager.class) {
                if (instance == null) {
                    instance = new HomeSpeechManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void convertToTextWithAudioData(byte[] audioData, String extraParams, String signature, long homeId, IThingResultCallback<String> callback) {
        // The arguments are reordered for SpeechApi: homeId, signature, then extraParams. A
        // SHA-256 digest of audioData is computed here and sent along with the raw bytes, so
        // audioData must be non-null before the request is made.
        speechApi.convertToText(homeId, signature, extraParams, CHANNEL_COUNT, ENCODING_TYPE, audioData, BUSINESS_ASR, APP_HELPER_SOURCE, SHA256Util.sha256(audioData),  new Business.ResultListener<String>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, String s, String s2) {
                // The callback is used without a null check in this method. A null callback
                // therefore throws a NullPointerException when the response arrives, instead of
                // being ignored as in the other methods.
                callback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, String result, String s2) {
                // The text comes from bizResponse.getResult() rather than from the listener's
                // typed result parameter.
                callback.onSuccess(bizResponse.getResult());
            }
        });

    }

    @Override
    public void executeCommandWithSpeechText(String speechText, long homeId, IThingDataCallback<VoiceCommandBean> callback) {
        speechApi.executeCommand(homeId, speechText, new Business.ResultListener<VoiceCommandBean>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, VoiceCommandBean voiceCommandBean, String s) {
                // A null callback is allowed here, and in that case the outcome is simply
                // discarded.
                if (callback != null) {
                    callback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, VoiceCommandBean voiceCommandBean, String s) {
                if (callback !=  null) {
                    callback.onSuccess(voiceCommandBean);
                }
            }
        });

    }

    @Override
    public void getVoiceGuideTipList(IThingDataCallback<SpeechGuideBean> callback) {
        speechApi.getGuideTips(new Business.ResultListener<SpeechGuideBean>() {

            @Override
            public void onFailure(BusinessResponse bizResponse, SpeechGuideBean speechGuideBean, String s) {
                if (callback !=null) {
                    callback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, SpeechGuideBean speechGuideBean, String s) {
                if (callback != null) {
                    callback.onSuccess(speechGuideBean);
                }
            }
        });
    }

    @Override
    public void getVoicePhraseTipList(IThingDataCallback<ArrayList<SpeechPhraseBean>> callback) {
        speechApi.getPhraseTips(new Business.ResultListener<ArrayList<SpeechPhraseBean>>() {

            @Override
            public void onFailure(BusinessResponse bizResponse, ArrayList<SpeechPhraseBean> speechPhraseBeans, String s) {
                if (callback != null) {
                    callback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, ArrayList<SpeechPhraseBean> speechPhraseBeans, String s) {
                if (callback != null) {
                    callback.onSuccess(speechPhraseBeans);
                }
            }
        });
    }

    /**
     * Polls a result by request id.
     */
    @Override
    public void requestSpeechResult(String requestId, IThingDataCallback<String> callback) {
        speechApi.requestResult(requestId, new Business.ResultListener<String>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, String s, String s2) {
                if (callback != null) {
                    callback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, String result, String s2) {
                if (callback !=  null) {
                    // The listener's typed result string is forwarded as it is. By contrast,
                    // convertToTextWithAudioData reads its result from the response object.
                    callback.onSuccess(result);
                }
            }
        });
    }
}
