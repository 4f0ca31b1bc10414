/*
 * Turns a hex string holding a Matter TLV structure into a UuidInfo. The hex is converted to
 * bytes, TlvDecoder renders them as JSON whose keys pair a tag number with a type, and tags 16 to
 * 20 are copied into the uuid, counter, encrypted data, node-id reuse flag and flag fields. Byte
 * values come back as Base64 text in that JSON and are decoded again. A tag that is absent leaves
 * its field unset.
 */
package com.calverex.sdk.matter.util.uuid;

import com.calverex.sdk.matterlib.BytesInput;
import com.calverex.sdk.matterlib.MatterCommonUtil;
import com.calverex.sdk.matterlib.TlvDecoder;
import com.calverex.smart.android.common.utils.Base64;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.sdk.bean.UuidInfo;

import org.json.JSONObject;

public enum ThingMatterUUIDParser {
    INSTANCE;

    private static final String TAG = "ThingMatterUUIDParser";
    /**
     * Keys follow the "tag:TYPE" form that the decoded JSON uses; the type part must match exactly
     * for a lookup to succeed.
     */
    private static final String UUID_KEY = "16:BYTES";
    private static final String COUNTER_KEY = "17:UINT";
    private static final String ENCRYPTED_STR_KEY = "18:BYTES";
    private static final String NODE_ID_CHANGE_KEY = "19:BOOL";

    private static final String FLAG = "20:UINT";


    /**
     * 字符转字节
     *
     * @param c 输入的字符
     * @return 转换成的字节
     */
    private static byte charToByte(char c) {
        // Gives a digit's position in the upper-case hex alphabet, 0 to 15; callers upper-case the
        // input first so lowercase digits map too.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    /**
     * 字符串转字节
     *
     * @param hexString 十六进制的字符串
     * @return 字节
     */
    public static byte[] hexStringToBytes(String hexString) {
        if (hexString == null || hexString.equals("")) {
            return null;
        }
        hexString = hexString.toUpperCase();
        // An odd-length string loses its last character, e.g. "ABC" yields the single byte 0xAB.
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            // The first character of a pair forms the high nibble and the second the low one: "1F"
            // gives (1 << 4) | 15 = 0x1F.
            d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
        }
        return d;
    }

    /**
     * Any exception from hex conversion, TLV decoding or JSON reading is logged and ends in null,
     * so callers must check the result.
     */
    public UuidInfo parseUuidInfo(String uuidString) {
        try {
            L.i(TAG, "parseUuidInfo: uuidString: " + uuidString);
            String jsonStr = TlvDecoder.decodeToJson(new BytesInput(hexStringToBytes(uuidString)));
            L.d(TAG, "parseUuidInfo: jsonStr: " + jsonStr);

            JSONObject jsonObject = new JSONObject(jsonStr);
            UuidInfo uuidInfo = new UuidInfo();
            if (jsonObject.has(UUID_KEY)) {
                // The uuid bytes are turned into text with the platform default charset.
                uuidInfo.uuid = new String(Base64.decodeBase64(jsonObject.getString(UUID_KEY).getBytes()));
            }
            if (jsonObject.has(COUNTER_KEY)) {
                // The counter is stored as its decimal string, e.g. 7 becomes "7".
                uuidInfo.counter = String.valueOf(jsonObject.getInt(COUNTER_KEY));
            }
            if (jsonObject.has(ENCRYPTED_STR_KEY)) {
                // The encrypted bytes are re-encoded as a hex string instead of being kept as
                // Base64.
                uuidInfo.encryptedData = MatterCommonUtil.bytesToHex(
                        Base64.decodeBase64(jsonObject.getString(ENCRYPTED_STR_KEY).getBytes()));
            }

            if (jsonObject.has(NODE_ID_CHANGE_KEY)) {
                uuidInfo.nodeIdReuseFlag = jsonObject.getBoolean(NODE_ID_CHANGE_KEY);
            }
            if (jsonObject.has(FLAG)) {
                uuidInfo.flag = jsonObject.getInt(FLAG);
            }

            L.i(TAG, "parseUuidInfo: jsonStr-uuid: " + uuidInfo);
            return uuidInfo;
        } catch (Exception e) {
            L.e(TAG, "parseUuidInfo: " + e.getMessage());
        }
        return null;
    }
}
