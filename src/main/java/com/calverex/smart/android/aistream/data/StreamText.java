/*
 * Carries a text payload alongside the shared stream fields inherited from StreamData.
 */
package com.calverex.smart.android.aistream.data;

public class StreamText extends StreamData {
    /**
     * Text
     */
    public String text;
}
