/*
 * Parses a TLV byte stream read from BytesInput into a JSON string, recursing through readStruct,
 * readArray and readValue. Structure members are keyed by their tag and kind, while array elements
 * are appended untagged. Malformed input ends in IllegalStateException.
 */
package com.calverex.sdk.matterlib;

import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Turns a TLV structure into Matter's JSON form: each member under "tag:TYPE" (INT, UINT, BOOL,
 * FLOAT, DOUBLE, STRING, BYTES as Base64, NULL, STRUCT, ARRAY-?).
 */
public final class TlvDecoder {
    private TlvDecoder() {
    }

    public static String decodeToJson(BytesInput in) throws JSONException {
        int control = in.readByte();
        // Only the type bits are checked, so the outer structure's own tag bits are not read.
        if ((control & 0x1F) != 0x15) {
            throw new IllegalStateException("TLV does not start with a structure");
        }
        return readStruct(in).toString();
    }

    private static JSONObject readStruct(BytesInput in) throws JSONException {
        JSONObject json = new JSONObject();
        while (true) {
            int control = in.readByte();
            if (control == 0x18) {
                return json;
            }
            // The top three control bits pick the tag form; an anonymous member gets an empty tag,
            // giving keys such as ":INT".
            String tag = readTag(in, control >> 5);
            readValue(in, control & 0x1F, tag, json, null);
        }
    }

    private static JSONArray readArray(BytesInput in) throws JSONException {
        JSONArray array = new JSONArray();
        while (true) {
            int control = in.readByte();
            if (control == 0x18) {
                return array;
            }
            // Array elements keep no tag, but the tag bytes still have to be consumed to reach the
            // value.
            readTag(in, control >> 5);
            readValue(in, control & 0x1F, null, null, array);
        }
    }

    /**
     * 0 is anonymous, 1 is a one-byte context tag, and 2 and 3 are tags read as 2- or 4-byte
     * little-endian numbers; other forms throw.
     */
    private static String readTag(BytesInput in, int tagControl) {
        switch (tagControl) {
            case 0:
                return "";
            case 1:
                return String.valueOf(in.readByte());
            case 2:
            case 3:
                return String.valueOf(in.readLittleEndian(tagControl == 2 ? 2 : 4));
            default:
                throw new IllegalStateException("unsupported tag form " + tagControl);
        }
    }

    private static void readValue(BytesInput in, int type, String tag, JSONObject object, JSONArray array)
            throws JSONException {
        String kind;
        Object value;
        if (type <= 0x03) {
            int size = 1 << type;
            long v = in.readLittleEndian(size);
            // Sign-extends narrower integers by shifting left, then arithmetically right, e.g. one
            // byte 0xFF: 255 << 56 >> 56 = -1. Eight-byte values already fill the long.
            value = size == 8 ? v : (v << (64 - 8 * size)) >> (64 - 8 * size);
            kind = "INT";
        } else if (type <= 0x07) {
            value = in.readLittleEndian(1 << (type - 4));
            kind = "UINT";
        } else if (type == 0x08 || type == 0x09) {
            // Booleans carry no payload; type 0x09 is true and 0x08 false.
            value = type == 0x09;
            kind = "BOOL";
        } else if (type == 0x0A) {
            // Floats are widened to double for the JSON value.
            value = (double) Float.intBitsToFloat((int) in.readLittleEndian(4));
            kind = "FLOAT";
        } else if (type == 0x0B) {
            value = Double.longBitsToDouble(in.readLittleEndian(8));
            kind = "DOUBLE";
        } else if (type >= 0x0C && type <= 0x13) {
            // Types 0x0C..0x0F are UTF-8 strings and 0x10..0x13 byte strings, with a length field
            // of 1, 2, 4 or 8 bytes, e.g. 0x11 has a 2-byte length.
            int length = (int) in.readLittleEndian(1 << ((type - 0x0C) & 3));
            byte[] data = in.readBytes(length);
            boolean text = type <= 0x0F;
            value = text ? new String(data, StandardCharsets.UTF_8) : Base64.encodeToString(data, Base64.NO_WRAP);
            kind = text ? "STRING" : "BYTES";
        } else if (type == 0x14) {
            value = JSONObject.NULL;
            kind = "NULL";
        } else if (type == 0x15) {
            value = readStruct(in);
            kind = "STRUCT";
        } else if (type == 0x16 || type == 0x17) {
            value = readArray(in);
            kind = "ARRAY-?";
        } else {
            throw new IllegalStateException("unsupported TLV type " + type);
        }
        if (object != null) {
            object.put(tag + ":" + kind, value);
        } else {
            array.put(value);
        }
    }
}
