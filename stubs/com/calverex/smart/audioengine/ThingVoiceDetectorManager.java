/*
 * Vendor audio engine stand-in (the vendor's native audio-engine library is not rebuilt here): a
 * voice detector that records 16-bit PCM from the microphone (android.media.AudioRecord) and passes
 * it through as voice data, one frame at a time, with voice-detected before the first frame and
 * voice-end when the microphone gives no more data. It does no voice detection, noise suppression
 * or gain of its own.
 */
package com.calverex.smart.audioengine;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.calverex.smart.audioengine.api.ThingVoiceDetectorInterface;
import com.calverex.smart.audioengine.callback.ThingVoiceDetectorListener;

import java.util.Arrays;

/**
 * getVoiceDetector gives a new Detector on each call. initialize sets the frame size to rate × 2
 * bytes × frameMs / 1000, so 16000 Hz at 20 ms gives 640 bytes. start fails unless that size is
 * set and ThingAudioEngineManager has been built and inited. Each read thread runs only while
 * record still holds its own AudioRecord, so stop or a later start ends it without voice-end.
 */
public final class ThingVoiceDetectorManager {

    public static ThingVoiceDetectorInterface getVoiceDetector() {
        return new Detector();
    }

    private static final class Detector implements ThingVoiceDetectorInterface {

        private int sampleRate;
        private int frameBytes;
        private volatile AudioRecord record;

        @Override
        public void create() {
        }

        @Override
        public int initialize(int rate, int channels, int pcmType, int vadLevel, int frameMs, int silenceMs) {
            if (rate <= 0 || channels != 1 || frameMs <= 0) {
                return -1;
            }
            sampleRate = rate;
            frameBytes = rate * 2 * frameMs / 1000;
            return 0;
        }

        @Override
        public int enableAudioArichmetic(String config) {
            return config == null || !config.startsWith("{") ? -1 : 0;
        }

        @Override
        public synchronized void start(ThingVoiceDetectorListener listener) {
            if (!ThingAudioEngineManager.ready() || frameBytes == 0) {
                listener.onErrorHappened(-1);
                return;
            }
            stop();
            int min = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            AudioRecord mic = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(min, frameBytes));
            if (mic.getState() != AudioRecord.STATE_INITIALIZED) {
                mic.release();
                listener.onErrorHappened(-2);
                return;
            }
            mic.startRecording();
            record = mic;
            new Thread(() -> read(mic, listener), "VoiceDetector").start();
        }

        private void read(AudioRecord mic, ThingVoiceDetectorListener listener) {
            boolean voice = false;
            byte[] frame = new byte[frameBytes];
            while (record == mic) {
                int n = mic.read(frame, 0, frame.length);
                if (n <= 0) {
                    break;
                }
                if (!voice) {
                    voice = true;
                    listener.onVoiceDetected();
                }
                listener.onVoiceData(Arrays.copyOf(frame, n), n, 0);
            }
            if (voice && record == mic) {
                listener.onVoiceEnd();
            }
        }

        @Override
        public synchronized int stop() {
            AudioRecord mic = record;
            record = null;
            if (mic == null) {
                return 0;
            }
            mic.stop();
            mic.release();
            return 0;
        }

        @Override
        public void destroy() {
            stop();
        }
    }
}
