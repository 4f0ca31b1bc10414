/*
 * Writes colors and integer codes as lowercase hex and reads fixed-width fields back.
 * encodeHsvAndCodes gives six color digits then four, two and two code digits, the fourteen-digit
 * layout parseOffsetHex reads; encodeWideHex gives three four-digit words, which parseLeadingHex
 * reads. The widths hold only while values fit their digits.
 */
package app.color;

import android.graphics.Color;

import java.util.regex.Pattern;

// Packs color samples into fixed-width hex strings.
public class ColorCodec {

    public static String toHex(int color) {
        // Alpha is dropped: 0xFF336699 becomes "336699".
        return toHexByte(Color.red(color)) + toHexByte(Color.green(color)) + toHexByte(Color.blue(color));
    }

    public static String encodeHsvAndCodes(float[] hsv, int[] codes) {
        if (hsv.length < 3 || codes.length < 3) {
            return "";
        }
        // Modifies the caller's array in place: the value component (0..1) becomes v * 0.9 + 0.1,
        // so the colour keeps at least a tenth of full brightness, and callers see the changed
        // value afterwards.
        hsv[2] = hsv[2] * 0.9f + 0.1f;
        int color = Color.HSVToColor(hsv);
        String colorHex = toHex(color);
        // A code over 255 here writes more than two digits and shifts the later fields.
        String codeHex = toHexWord(codes[0]) + toHexByte(codes[1]) + toHexByte(codes[2]);

        return colorHex + codeHex;
    }

    public static String encodeWideHex(int[] codes) {
        if (codes.length < 3) {
            return "";
        }
        return toHexWord(codes[0]) + toHexWord(codes[1]) + toHexWord(codes[2]);
    }

    /**
     * The whole text must be hex digits, not just a part.
     */
    public static boolean isHex(String text) {
        return Pattern.compile("[0-9a-fA-F]+").matcher(text).matches();
    }

    public static float[] parseOffsetHex(String text) {
        // Short or non-hex text gives three zeros. "3366990100ff10" parses to 256, 255, 16.
        if (text.length() < 14 || !isHex(text)) {
            return new float[3];
        }

        try {
            return new float[]{
                    // skips the leading six-digit color
                    Integer.parseInt(text.substring(6, 10), 16),
                    Integer.parseInt(text.substring(10, 12), 16),
                    Integer.parseInt(text.substring(12, 14), 16)
            };
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String toHexByte(int value) {
        // Negative values print as eight digits.
        return String.format("%02x", value);
    }

    public static String toHexWord(int value) {
        return String.format("%04x", value);
    }

    public static float[] parseLeadingHex(String text) {
        // Only the first twelve digits are read: "000a01000020" gives 10, 256, 32.
        if (text.length() < 12 || !isHex(text)) {
            return new float[3];
        }

        try {
            return new float[]{
                    Integer.parseInt(text.substring(0, 4), 16),
                    Integer.parseInt(text.substring(4, 8), 16),
                    Integer.parseInt(text.substring(8, 12), 16)
            };
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
