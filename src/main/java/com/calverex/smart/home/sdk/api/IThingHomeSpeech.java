/*
 * Speech features scoped to a home: turning audio into text, running a command from text, fetching
 * guide and phrase tips, and fetching a result by request id.
 */
package com.calverex.smart.home.sdk.api;

import com.calverex.smart.home.sdk.bean.SpeechGuideBean;
import com.calverex.smart.home.sdk.bean.SpeechPhraseBean;
import com.calverex.smart.home.sdk.bean.VoiceCommandBean;
import com.calverex.smart.home.sdk.callback.IThingResultCallback;
import com.calverex.smart.sdk.api.IThingDataCallback;

import java.util.ArrayList;

/**
 * Speech for a home: speech to text, voice commands, tips and results.
 */
public interface IThingHomeSpeech {
    /**
     * Raw audio bytes go with caller-supplied extraParams and a signature string; the text comes
     * back through IThingResultCallback.
     */
    void convertToTextWithAudioData(byte[] audioData, String extraParams, String signature, long homeId, IThingResultCallback<String> callback);

    /**
     * Runs spoken text as a command in the given home and returns a VoiceCommandBean.
     */
    void executeCommandWithSpeechText(String speechText, long homeId, IThingDataCallback<VoiceCommandBean> callback);

    void getVoiceGuideTipList(IThingDataCallback<SpeechGuideBean> callback);

    /**
     * The phrase tips are typed as an ArrayList rather than a List in this signature.
     */
    void getVoicePhraseTipList(IThingDataCallback<ArrayList<SpeechPhraseBean>> callback);

    void requestSpeechResult(String requestId, IThingDataCallback<String> callback);
}
