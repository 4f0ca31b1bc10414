/*
 * Holds shared audio, voice-activity and playback constants for the aistream package. TAG_PREFIX
 * is prepended to log tags.
 */
package com.calverex.sdk.aistream

internal interface ThingAiStreamConstant {

    companion object {
        // Audio Configuration Constants
        const val SAMPLE_16K = 16000
        /**
         * At SAMPLE_16K with DEFAULT_BIT_DEPTH 16 and one channel, PCM runs 16000 × 2 = 32000
         * bytes per second.
         */
        const val DEFAULT_BIT_DEPTH = 16
        const val CHANNEL_DUAL = 1
        const val CHANNEL_SINGLE = 1
        const val DEFAULT_PARTS_COUNT = 10
        const val DEFAULT_FFT_SIZE = 1024  // Must be power of 2 for FFT algorithm
        
        // VAD Level Constants
        const val VAD_LEVEL_HIGH = 3
        const val VAD_LEVEL_MEDIUM = 2
        const val VAD_LEVEL_LOW = 1
        const val VAD_LEVEL_VERY_LOW = 0
        const val VAD_LEVEL_ZERO = 4
        const val NO_VOICE_IN_MS = 500
        const val MAX_VOICE_IN_MS = 200
        
        const val CODE_PCM = 0

        const val PLAY_CODEC_PCM = 2
        const val TAG_PREFIX = "ai_stream_"
    }
}
