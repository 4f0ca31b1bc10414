/*
 * Builds one session-bound cloud request per speech operation, each at version 1.0, and sends it
 * asynchronously, parsing the answer into the type the listener expects. Audio is converted to
 * text, text is run as a command, guide and phrase tips are fetched, and a pending result is
 * polled by request id.
 */
package com.calverex.sdk.home;

import android.util.Base64;

import com.calverex.smart.android.base.ApiParams;
import com.calverex.smart.android.network.Business;
import com.calverex.smart.home.sdk.bean.SpeechGuideBean;
import com.calverex.smart.home.sdk.bean.SpeechPhraseBean;
import com.calverex.smart.home.sdk.bean.VoiceCommandBean;

import java.util.ArrayList;

/**
 * The cloud calls behind HomeSpeechManager. The API names are not given by the SDK; they are named
 * here in the style of the others.
 */
public class SpeechApi extends Business {
    public static final String SPEECH_CONVERT_API = "thing.m.speech.asr.convert";
    public static final String SPEECH_COMMAND_API = "thing.m.speech.command.execute";
    public static final String SPEECH_GUIDE_API = "thing.m.speech.guide.tips";
    public static final String SPEECH_PHRASE_API = "thing.m.speech.phrase.tips";
    public static final String SPEECH_RESULT_API = "thing.m.speech.result.get";

    /** Sends the audio (Base64) with its SHA-256; the answer is the recognised text. */
    public void convertToText(long homeId, String signature, String extraParams, String channel, String encodingType,
                              byte[] audioData, String business, String source, String audioSha256, ResultListener<String> listener) {
        // The home id goes both into the request's gid and into the post data.
        ApiParams params = new ApiParams(SPEECH_CONVERT_API, "1.0");
        params.setSessionRequire(true);
        params.setGid(homeId);
        params.putPostData("homeId", homeId);
        params.putPostData("signature", signature);
        params.putPostData("extraParams", extraParams);
        // Format and sample rate come fixed from HomeSpeechManager, not from the caller. The
        // audioSha256 value is the caller's and is not computed here.
        params.putPostData("format", HomeSpeechManager.FORMAT_WAV);
        params.putPostData("sampleRate", HomeSpeechManager.SAMPLE_RATE);
        params.putPostData("channel", channel);
        params.putPostData("encodingType", encodingType);
        params.putPostData("business", business);
        params.putPostData("source", source);
        params.putPostData("audioSha256", audioSha256);
        // NO_WRAP keeps the Base64 text on one line, with no line breaks inside the post field.
        params.putPostData("audioData", Base64.encodeToString(audioData, Base64.NO_WRAP));
        asyncRequest(params, String.class, listener);
    }

    public void executeCommand(long homeId, String speechText, ResultListener<VoiceCommandBean> listener) {
        ApiParams params = new ApiParams(SPEECH_COMMAND_API, "1.0");
        params.setSessionRequire(true);
        params.setGid(homeId);
        params.putPostData("homeId", homeId);
        params.putPostData("text", speechText);
        asyncRequest(params, VoiceCommandBean.class, listener);
    }

    public void getGuideTips(ResultListener<SpeechGuideBean> listener) {
        ApiParams params = new ApiParams(SPEECH_GUIDE_API, "1.0");
        params.setSessionRequire(true);
        asyncRequest(params, SpeechGuideBean.class, listener);
    }

    public void getPhraseTips(ResultListener<ArrayList<SpeechPhraseBean>> listener) {
        ApiParams params = new ApiParams(SPEECH_PHRASE_API, "1.0");
        params.setSessionRequire(true);
        // asyncArrayList, unlike asyncRequest, parses the answer as a list of SpeechPhraseBean.
        asyncArrayList(params, SpeechPhraseBean.class, listener);
    }

    /** Polls the result of an earlier request by its id. */
    public void requestResult(String requestId, ResultListener<String> listener) {
        // Unlike the home calls, this request sets no gid; only the request id is sent.
        ApiParams params = new ApiParams(SPEECH_RESULT_API, "1.0");
        params.setSessionRequire(true);
        params.putPostData("requestId", requestId);
        asyncRequest(params, String.class, listener);
    }
}
