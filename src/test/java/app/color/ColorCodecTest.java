/*
 * Checks ColorCodec's hex encodings and ValueScaler's range maths against fixed examples.
 * encodeHsvAndCodes writes six RGB digits, then the codes: 120 as "0078", 255 as "ff" and 200 as
 * "c8". parseOffsetHex reads the codes back as floats. encodeWideHex writes four digits per value:
 * 360 as "0168", 1000 as "03e8" and 10 as "000a".
 */
package app.color;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ColorCodecTest {

    @Test
    public void hsvAndCodesRoundTrip() {
        String hex = ColorCodec.encodeHsvAndCodes(new float[]{120f, 1f, 1f}, new int[]{120, 255, 200});
        assertEquals("00ff00" + "0078" + "ff" + "c8", hex);
        assertArrayEquals(new float[]{120f, 255f, 200f}, ColorCodec.parseOffsetHex(hex), 0f);

        String wide = ColorCodec.encodeWideHex(new int[]{360, 1000, 10});
        assertEquals("016803e8000a", wide);
        assertArrayEquals(new float[]{360f, 1000f, 10f}, ColorCodec.parseLeadingHex(wide), 0f);
    }

    @Test
    public void dimColourKeepsItsBrightness() {
        // HSV value 0 would be black. Instead the red byte is expected near 0.1 × 255, so 25 or
        // 26, and a dim colour never encodes as black.
        String dim = ColorCodec.encodeHsvAndCodes(new float[]{0f, 1f, 0f}, new int[]{0, 255, 27});
        String full = ColorCodec.encodeHsvAndCodes(new float[]{0f, 1f, 1f}, new int[]{0, 255, 255});
        assertEquals("ff0000", full.substring(0, 6));
        assertNotEquals("ff0000", dim.substring(0, 6));
        int red = Integer.parseInt(dim.substring(0, 2), 16);
        assertEquals(0.1 * 255, red, 1.0);
    }

    @Test
    public void shortOrBadInputParsesToZeros() {
        // Six digits end before the codes, and "zz" is not hex, so both parse to three zeros. A
        // two-value array encodes to empty text.
        assertArrayEquals(new float[3], ColorCodec.parseOffsetHex("00ff00"), 0f);
        assertArrayEquals(new float[3], ColorCodec.parseLeadingHex("zz6803e8000a"), 0f);
        assertEquals("", ColorCodec.encodeWideHex(new int[]{1, 2}));
    }

    @Test
    public void valueScalerMapsRangeToPercent() {
        assertEquals(0, ValueScaler.percentOf(10, 10, 1000));
        assertEquals(50, ValueScaler.percentOf(505, 10, 1000));
        // scaleToRange never gives 0 for this range: 0 maps to 1 and 50 to 51, while 100 still
        // maps to 100.
        assertEquals(1, ValueScaler.scaleToRange(0, 0, 100));
        assertEquals(51, ValueScaler.scaleToRange(50, 0, 100));
        assertEquals(100, ValueScaler.scaleToRange(100, 0, 100));
    }
}
