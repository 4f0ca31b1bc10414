package com.calverex.smart.android.aistream.data;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * File item of a stream; format is a boxed Integer and stays null unless set.
 */
public class StreamFile extends StreamData {

    @Retention(RetentionPolicy.SOURCE)
    public @interface FileFormat {
    }


    /**
     * File payload
     */
    public byte[] payload;


    /**
     * File name
     */
    public String fileName;
    /**
     * File Format
     *
     * @see FileFormat
     */
    @FileFormat
    public Integer format;

    /**
     * the path of file
     */
    public String filePath;


    /**
     * Leaves payload, fileName, format and filePath null.
     */
    public StreamFile() {
        super();
    }

}
