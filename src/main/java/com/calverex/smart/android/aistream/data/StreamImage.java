package com.calverex.smart.android.aistream.data;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Image item of a stream; format, width and height are boxed and may be null, timestamp defaults
 * to 0.
 */
public class StreamImage extends StreamData {

    @Retention(RetentionPolicy.SOURCE)
    public @interface ImageFormatType {
    }

    /**
     * Y-Timestamp
     * <p>
     * the timestamp of provided data
     */

    public long timestamp;

    /**
     * Image Format Type
     */
    @ImageFormatType
    public Integer format;
    /**
     * Image payload
     */
    public byte[] payload;

    /**
     * Image Width
     */
    public Integer width;

    /**
     * Image Height
     */
    public Integer height;

    /**
     * the path of image file
     */
    public String filePath;

}
