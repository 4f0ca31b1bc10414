/*
 * Holds encoded image bytes with their pixel size and format label, as ImageUtils returns after
 * JPEG compression.
 */
package com.calverex.sdk.aistream.helper;

public class ImageProcessingResult {
    public final byte[] imageData;
    public final int width;
    public final int height;
    public final String format; // e.g., "jpeg"

    public ImageProcessingResult(byte[] imageData, int width, int height, String format) {
        // The array is stored as passed, not copied.
        this.imageData = imageData;
        this.width = width;
        this.height = height;
        this.format = format;
    }
}
