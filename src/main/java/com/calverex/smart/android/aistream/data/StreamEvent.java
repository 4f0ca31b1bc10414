package com.calverex.smart.android.aistream.data;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

/**
 * Control event sent alongside stream data, carrying one of the EVENT_TYPE constants.
 */
public class StreamEvent {

    /**
     * Event: start
     */
    public static final int EVENT_TYPE_START = 0;
    /**
     * Event: one request ends
     */
    public static final int EVENT_TYPE_PAYLOAD_END = 1;
    /**
     * Event: session ends
     */
    public static final int EVENT_TYPE_END = 2;
    /**
     * Event: one-shot dialogue
     */
    public static final int EVENT_TYPE_ONE_SHOT = 3;
    /**
     * Event: interrupt dialogue
     */
    public static final int EVENT_TYPE_CHAT_BREAK = 4;
    /**
     * Event: turn-on/off server vad
     */
    public static final int EVENT_TYPE_SERVER_VAD = 5;
    /**
     * Event: agent token expired
     */
    public static final int EVENT_TYPE_AGENT_TOKEN_EXPIRED = 6;

    /**
     * Event Type
     */
    @IntDef({
            // Lint only accepts these seven values, 0 through 6, for eventType; a new event needs
            // a constant here and in this list.
            EVENT_TYPE_START,
            EVENT_TYPE_PAYLOAD_END,
            EVENT_TYPE_END,
            EVENT_TYPE_ONE_SHOT,
            EVENT_TYPE_CHAT_BREAK,
            EVENT_TYPE_SERVER_VAD,
            EVENT_TYPE_AGENT_TOKEN_EXPIRED,
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface EventTypeValue {
    }


    /**
     * specified the event type of stream
     *
     * @see EventTypeValue
     */
    @EventTypeValue
    public int eventType;

    /**
     * the identifier for event type
     */
    public String eventId;

    /**
     * the payload for stream event
     */
    public byte[] payload;

    /**
     * <p>
     * Session id information
     * this field is just for client-use
     */
    public String sessionID;


    /**
     * Client-defined userś attributes
     */
    public List<UserDataAttribute> userDataAttributes;

    /**
     * The payload is left out, so raw bytes never reach log output through this method.
     */
    @Override
    public String toString() {
        return "StreamEvent{" +
                "eventType=" + eventType +
                ", eventId='" + eventId + '\'' +
                ", sessionID='" + sessionID + '\'' +
                ", userDataAttributes=" + userDataAttributes +
                '}';
    }
}
