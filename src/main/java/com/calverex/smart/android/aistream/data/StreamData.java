package com.calverex.smart.android.aistream.data;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

/**
 * Common base for audio, video, image, file and text stream items; fields are public and mutable
 * with no validation.
 */
public class StreamData {

    @Retention(RetentionPolicy.SOURCE)
    public @interface StreamFlagType {
    }

    /**
     * stream flag
     *
     * @see StreamFlagType
     */
    @StreamFlagType
    public int streamFlag;

    /**
     * data id
     */
    public int dataId;

    /**
     * specified the chat channel of the data
     */
    public String dataChannel;


    /**
     * Client-defined userś attributes
     */
    public List<UserDataAttribute> userDataAttributes;


    /**
     * <p>
     * Session id information
     * this field is just for client-use
     */
    public List<String> sessionIdList;
}
