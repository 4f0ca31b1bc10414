/*
 * Undoes gzip compression on a response body when its headers mark it as compressed, and otherwise
 * passes the bytes through. unzipDecryptData checks the headers with isGzip, inflates with
 * decompress2 and logs the inflated size, the compressed size and the share saved. Both inflate
 * helpers return the input bytes when inflation fails, so a body that is not valid gzip comes back
 * unchanged.
 */
package com.calverex.smart.android.network.util;

import com.calverex.smart.android.common.utils.L;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class ThingNetGzipHelper {
    private final static String TAG = "ThingNetGzipHelper";

    /**
     * Null or empty input is returned as is; the streams are closed by try-with-resources, and on
     * any failure the original bytes are returned.
     */
    private static byte[] decompress(byte[] data) {
        if (data == null || data.length == 0) {
            return data;
        }
        try (ByteArrayInputStream bais = new ByteArrayInputStream(data);
             GZIPInputStream gzip = new GZIPInputStream(bais);
             ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[1024];
            int num;
            while ((num = gzip.read(buffer)) != -1) {
                out.write(buffer, 0, num);
            }

            return out.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return data;
        }
    }

    /**
     * Gives the same result as decompress but closes the streams itself in finally, each in its
     * own try so a failing close does not skip the rest; it has no null or empty check before
     * opening the stream.
     */
    private static byte[] decompress2(byte[] data) {
        ByteArrayInputStream bais = null;
        GZIPInputStream gzip = null;
        ByteArrayOutputStream out = null;
        try {
            bais = new ByteArrayInputStream(data);
            gzip = new GZIPInputStream(bais);
            out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = gzip.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return data;
        } finally {
            if (gzip != null) {
                try {
                    gzip.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (bais != null) {
                try {
                    bais.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static String formatRoundToTwoDecimal(int gzip, int data) {
        // Share of the first argument that the second one saves, rounded to two decimals: first
        // 1000 and second 250 give (1000-250)/1000*100 = 75.0, so "75.0%". When both are 0 the
        // division yields NaN, which Math.round turns into 0, giving "0.0%".
        double rcent = Math.round((1.0f * gzip - data) / gzip * 100 * 100.0) / 100.0;
        return rcent + "%";
    }

    private static boolean isGzip(List<Map.Entry<String, String>> headers) {
        if (headers == null || headers.size() <= 0) {
            return false;
        }
        for (Map.Entry<String, String> map : headers) {
            // Both the header name and value match case-insensitively, and the first matching
            // entry decides.
            if ("x-content-compress".equalsIgnoreCase(map.getKey()) && "gzip".equalsIgnoreCase(map.getValue())) {
                return true;
            }
        }
        return false;
    }

    public static byte[] unzipDecryptData(byte[] in, List<Map.Entry<String, String>> headers) {
        byte[] out = in;
        if (isGzip(headers)) {
            int len = out.length;
            out = decompress2(in);
            L.d(TAG, "decryptGzipResponse: data size : " + out.length + ", gzip size : " + len + ",zip percent : " + formatRoundToTwoDecimal(out.length, len));
        }
        return out;
    }
}
