package com.calverex.sdk.aistream.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.calverex.smart.android.common.utils.L;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ImageUtils {

    private static final String TAG = "ai_stream_ImageUtils";
    private static final int DEFAULT_MAX_SIZE = 896; // Default max width/height
    private static final int DEFAULT_JPEG_QUALITY = 80; // Default JPEG quality

    /**
     * Compresses an image from a file path to JPEG format, scaling it down if necessary.
     *
     * @param filePath The path to the image file.
     * @return An ImageProcessingResult containing the JPEG byte data, dimensions, and format,
     *         or null if processing fails.
     */
    public static ImageProcessingResult compressImageToJpeg(String filePath) {
        // Longest side is capped at 896 pixels and JPEG quality is 80.
        return compressImageToJpeg(filePath, DEFAULT_MAX_SIZE, DEFAULT_JPEG_QUALITY);
    }

    /**
     * Compresses an image from a file path to JPEG format, scaling it down if necessary.
     *
     * @param filePath The path to the image file.
     * @param maxSize The maximum width or height for the output image.
     * @param quality The JPEG compression quality (0-100).
     * @return An ImageProcessingResult containing the JPEG byte data, dimensions, and format,
     *         or null if processing fails.
     */
    public static ImageProcessingResult compressImageToJpeg(String filePath, int maxSize, int quality) {
        if (filePath == null || filePath.isEmpty()) {
            L.e(TAG, "File path is null or empty.");
            return null;
        }

        File imageFile = new File(filePath);
        if (!imageFile.exists() || !imageFile.canRead()) {
            L.e(TAG, "File does not exist or cannot be read: " + filePath);
            return null;
        }

        Bitmap originalBitmap = null;
        Bitmap scaledBitmap = null;
        ByteArrayOutputStream byteArrayOutputStream = null;

        try {
            // Decode bitmap bounds
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Bounds-only pass fills outWidth and outHeight without allocating pixels, so the
            // sample size can be chosen before the real decode.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);

            int width = options.outWidth;
            int height = options.outHeight;

            // A file BitmapFactory cannot parse leaves the bounds non-positive, so this rejects
            // non-images before any pixel allocation.
            if (width <= 0 || height <= 0) {
                L.e(TAG, "Failed to decode image bounds. File might not be a valid image: " + filePath);
                return null;
            }
            L.d(TAG, "Original dimensions: " + width + "x" + height);

            // Calculate inSampleSize for memory-efficient loading
            int inSampleSize = 1;
            // With a 4000x3000 source and maxSize 896, the halves are 2000x1500, 1500/2 = 750
            // stops the loop, and the decode comes out near 2000x1500.
            if (height > maxSize || width > maxSize) {
                final int halfHeight = height / 2;
                final int halfWidth = width / 2;

                // Calculate the largest inSampleSize value that is a power of 2 and keeps both
                // halved height and width at least the requested size.
                while ((halfHeight / inSampleSize) >= maxSize
                        && (halfWidth / inSampleSize) >= maxSize) {
                    // Powers of two keep the decoder's subsampling exact, and the loop never
                    // shrinks either side below maxSize.
                    inSampleSize *= 2;
                }
            }
            L.d(TAG, "Calculated inSampleSize: " + inSampleSize);


            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            options.inSampleSize = inSampleSize;
            // The bounds pass read the file by path, so a fresh stream is opened for the full
            // decode.
            try (FileInputStream fis = new FileInputStream(imageFile)) {
                originalBitmap = BitmapFactory.decodeStream(fis, null, options);
            }


            if (originalBitmap == null) {
                L.e(TAG, "Failed to decode bitmap with inSampleSize. File: " + filePath);
                return null;
            }
            L.d(TAG, "Decoded bitmap dimensions with inSampleSize: " + originalBitmap.getWidth() + "x" + originalBitmap.getHeight());

            // Further scale down if necessary, though inSampleSize should handle most cases.
            // This is more for fine-tuning if inSampleSize wasn't enough or maxSize is very small.
            int currentWidth = originalBitmap.getWidth();
            int currentHeight = originalBitmap.getHeight();

            // inSampleSize can leave a side up to about twice maxSize, so this pass fits the
            // longest side to exactly maxSize.
            if (currentWidth > maxSize || currentHeight > maxSize) {
                float ratio = (float) currentWidth / currentHeight;
                int targetWidth = maxSize;
                int targetHeight = maxSize;

                // Square images skip both branches and become maxSize x maxSize.
                if (currentWidth > currentHeight) { // Landscape
                    targetWidth = maxSize;
                    // For 2000x1500, the ratio is 1.333 and the height becomes (int)(896 / 1.333)
                    // = 672, giving 896x672.
                    targetHeight = (int) (targetWidth / ratio);
                    targetHeight = Math.max(1, targetHeight); // Ensure height is at least 1
                } else if (currentHeight > currentWidth) { // Portrait
                    targetHeight = maxSize;
                    targetWidth = (int) (targetHeight * ratio);
                    targetWidth = Math.max(1, targetWidth); // Ensure width is at least 1
                }

                L.d(TAG, "Scaling to: " + targetWidth + "x" + targetHeight);
                scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, targetWidth, targetHeight, true);
                // If the same instance comes back, recycling it here would free the bitmap that is
                // about to be compressed.
                if (originalBitmap != scaledBitmap) { // createScaledBitmap might return the same instance
                     originalBitmap.recycle(); // Recycle originalBitmap if a new one was created
                }
            } else {
                 L.d(TAG, "No further scaling needed, using decoded bitmap as is or already scaled by inSampleSize.");
                scaledBitmap = originalBitmap; // Use the (potentially inSampleSize-scaled) bitmap directly
            }

            L.d(TAG, "Final bitmap dimensions: " + scaledBitmap.getWidth() + "x" + scaledBitmap.getHeight());

            byteArrayOutputStream = new ByteArrayOutputStream();
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, quality, byteArrayOutputStream);
            byte[] jpegData = byteArrayOutputStream.toByteArray();

            L.d(TAG, "Compressed JPEG image size: " + (jpegData.length / 1024) + " KB");

            // The width and height are read before the finally block recycles scaledBitmap.
            return new ImageProcessingResult(jpegData, scaledBitmap.getWidth(), scaledBitmap.getHeight(), "jpeg");

        } catch (FileNotFoundException e) {
            L.e(TAG, "File not found during processing: " + filePath, e);
        } catch (IOException e) {
            L.e(TAG, "IOException during processing: " + filePath, e);
        } catch (OutOfMemoryError e) {
            L.e(TAG, "OutOfMemoryError during image processing: " + filePath, e);
            // Attempt to recycle bitmaps if OOM occurs
            if (originalBitmap != null && !originalBitmap.isRecycled()) {
                originalBitmap.recycle();
            }
            // When both names point to one bitmap, it is recycled only once.
            if (scaledBitmap != null && scaledBitmap != originalBitmap && !scaledBitmap.isRecycled()) {
                scaledBitmap.recycle();
            }
            System.gc(); // Suggest garbage collection
        } finally {
            // On the no-scaling path scaledBitmap is the decoded bitmap, so this frees it too.
            if (scaledBitmap != null && !scaledBitmap.isRecycled()) {
                scaledBitmap.recycle();
            } else if (originalBitmap != null && !originalBitmap.isRecycled()) {
                // The decoded bitmap is not recycled here
            }
            if (byteArrayOutputStream != null) {
                try {
                    byteArrayOutputStream.close();
                } catch (IOException e) {
                    L.e(TAG, "Error closing ByteArrayOutputStream", e);
                }
            }
        }
        // Reached only after one of the caught exceptions.
        return null;
    }
}
