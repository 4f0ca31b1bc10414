package com.calverex.smart.android.aistream.data;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Video item of a stream; codecType, width, height, sampleRate and fps are boxed and may be null,
 * while timestamp and pts default to 0.
 */
public class StreamVideo extends StreamData {

    @Retention(RetentionPolicy.SOURCE)
    public @interface VideoCodecType {
    }


    /**
     * Y-Timestamp
     * <p>
     * the timestamp of provided data
     */
    public long timestamp;

    /**
     * Pts-Timestamp
     * <p>
     * the timestamp of provided data
     */
    public long pts;

    /**
     * Video Codec Type
     *
     * @see VideoCodecType
     */
    @VideoCodecType
    public Integer codecType;

    /**
     * Video payload
     */
    public byte[] payload;

    /**
     * Video Width
     */
    public Integer width;

    /**
     * Video Height
     */
    public Integer height;


    /**
     * Video SampleRate
     */
    public Integer sampleRate;

    /**
     * Video fps
     */
    public Integer fps;


    /**
     * the path of video file
     */
    public String filePath;


}
