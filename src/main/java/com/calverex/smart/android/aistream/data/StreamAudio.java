package com.calverex.smart.android.aistream.data;

import androidx.annotation.IntRange;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Audio chunk of a stream; codec, sample rate, channels and bit depth are boxed Integers, so they
 * stay null when the no-arg constructor is used and callers must null-check them.
 */
public class StreamAudio extends StreamData {

    /**
     * Source-retained only, so it exists for lint checks and is absent at runtime; it lists no
     * values here, so it constrains nothing.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface AudioCodecType {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface AudioChannel {
    }

    /**
     * audio payload
     */
    public byte[] payload;

    /**
     * audio codec type
     *
     * @see AudioCodecType
     */
    public Integer codecType;

    /**
     * audio sample rate
     */
    public Integer sampleRate;

    /**
     * audio channel
     *
     * @see AudioChannel
     */
    @AudioChannel
    public Integer channels;

    /**
     * audio bit depth
     * the value = 16 , 24 etc.
     */
    public Integer bitDepth;


    /**
     * Y-Timestamp
     * <p>
     * the timestamp of provided data
     */
    public long timestamp;


    /**
     * T-Timestamp
     * <p>
     * the send time of provided data
     */
    public long pts;


    /**
     * the path of audio file
     */
    public String filePath;


    /**
     * Leaves every boxed field null and every long at 0; callers fill fields directly.
     */
    public StreamAudio() {
        super();
    }

    /**
     * @param payload       see{@link StreamAudio#payload}
     * @param streamFlag    see{@link StreamData#streamFlag}
     * @param dataId        see{@link StreamData#dataId}
     * @param timestamp     see{@link StreamAudio#timestamp}
     * @param pts           see{@link StreamAudio#pts}
     * @param codecType     see{@link StreamAudio#codecType}
     * @param sampleRate    see{@link StreamAudio#sampleRate}
     * @param channels      see{@link StreamAudio#channels}
     * @param bitDepth      see{@link StreamAudio#bitDepth}
     */
    public StreamAudio(byte[] payload,
                       @IntRange(from = 0) int dataId,
                       @StreamFlagType int streamFlag,
                       @IntRange(from = 0) long timestamp,
                       @IntRange(from = 0) long pts,
                       @AudioCodecType int codecType,
                       int sampleRate,
                       @IntRange(from = 0) int channels,
                       @IntRange(from = 0) int bitDepth) {
        // Sets every field except filePath, dataChannel, userDataAttributes and sessionIdList,
        // which stay null.
        this.payload = payload;
        this.dataId = dataId;
        this.streamFlag = streamFlag;
        this.timestamp = timestamp;
        this.pts = pts;
        // The int arguments are autoboxed, so this constructor never leaves codecType, sampleRate,
        // channels or bitDepth null.
        this.codecType = codecType;
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.bitDepth = bitDepth;
    }
}
