/*
 * Converts a list of data-point rules into three index-aligned lists inside a DpsCombine: the dp
 * id, a numeric type code, and a RequestPackage holding the encoded value bytes. parse walks the
 * rules in order and dispatches on the rule's type and schemaType to one of the private encoders.
 * Rules it cannot encode are logged or silently dropped, so the output can be shorter than the
 * input, but entry i of each list always describes the same rule.
 */
package com.calverex.sdk.ble.core.manager;

import android.text.TextUtils;

import com.calverex.sdk.ble.core.bean.DpRule;
import com.calverex.sdk.ble.core.bean.DpsCombine;
import com.calverex.sdk.ble.core.bean.RequestPackage;
import com.calverex.sdk.ble.utils.BLog;
import com.calverex.smart.android.common.utils.HexUtil;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class DpsParseHelper {

    private static final String TAG = "DpsParseHelper";

    /**
     * Encodes a boolean as one byte, 1 for true and 0 for false; the caller checks instanceof
     * Boolean first, since the cast would otherwise throw.
     */
    private static RequestPackage getBoolPackage(Object obj) {
        RequestPackage pack = new RequestPackage(1);
        pack.getData()[0] = (byte) ((boolean) obj ? 1 : 0);
        return pack;
    }

    /**
     * The index is narrowed to one byte, so only positions 0 to 255 round-trip intact.
     */
    private static RequestPackage getEnumPackage(int index) {
        RequestPackage pack = new RequestPackage(1);
        pack.getData()[0] = (byte) index;
        return pack;
    }

    /**
     * Works on String.valueOf(o), so the value's string form is what HexUtil decodes into the
     * package bytes.
     */
    private static RequestPackage getRawPackage(Object o) {
        byte[] data = HexUtil.hexStringToBytes(String.valueOf(o));
        RequestPackage pack = new RequestPackage(data);
        return pack;
    }

    private static RequestPackage getStringPackage(Object o) {
        RequestPackage pack = new RequestPackage(String.valueOf(o).getBytes(StandardCharsets.UTF_8));
        return pack;
    }

    /**
     * Big-endian 32-bit encoding: 300 becomes 00 00 01 2C and -1 becomes FF FF FF FF.
     */
    private static RequestPackage getValuePackage(Object object) {
        byte[] data = new byte[4];
        int value = (int) object;
        data[0] = (byte) (value >> 24 & 0xff);
        data[1] = (byte) (value >> 16 & 0xff);
        data[2] = (byte) (value >> 8 & 0xff);
        data[3] = (byte) (value & 0xff);
        RequestPackage pack = new RequestPackage(data);
        return pack;
    }

    public static DpsCombine parse(List<DpRule> rules) {
        DpsCombine dpsCombine = new DpsCombine();
        List<Integer> dpIdList = new ArrayList<>();
        List<Integer> dpTypeList = new ArrayList<>();
        List<RequestPackage> packageList = new ArrayList<>();

        // A null or empty list returns the DpsCombine with its lists never assigned, whereas a
        // non-empty list that yields no entries gets three empty lists.
        if (rules == null || rules.size() == 0) {
            return dpsCombine;
        }

        for (DpRule rule : rules) {
            int dpId = rule.dpId;
            Object dpValue = rule.dpValue;
            // A null value is skipped before any type check, with no log entry.
            if (dpValue == null) {
                continue;
            }
            if (TextUtils.equals(rule.type, "obj")) {
                // Type codes written here are string 3, bool 1, value 2 and enum 4; raw uses 0
                // below, and an unrecognized schemaType adds nothing and logs nothing.
                switch (rule.schemaType) {
                    case "string":
                        dpIdList.add(dpId);
                        packageList.add(getStringPackage(dpValue));
                        dpTypeList.add(3);
                        break;
                    case "bool":
                        if (dpValue instanceof Boolean) {
                            dpIdList.add(dpId);
                            dpTypeList.add(1);
                            packageList.add(getBoolPackage(dpValue));
                        } else {
                            BLog.e(TAG, "combineSendDps error because the dpValue cannot cast to Boolean, the dpValue is :" + dpValue);
                        }
                        break;
                    case "value":
                        if (dpValue instanceof Integer) {
                            dpIdList.add(dpId);
                            dpTypeList.add(2);
                            packageList.add(getValuePackage(dpValue));
                        } else {
                            BLog.e(TAG, "combineSendDps error because the dpValue cannot cast to Integer, the dpValue is :" + dpValue);
                        }
                        break;
                    case "enum":
                        int enumValIndex = -1;
                        if (rule.enumRange != null && rule.enumRange.size() > 0) {
                            // Matches by the value's string form, so with range [low, mid, high] a
                            // value of mid gives index 1 and the byte 0x01, while a value not in
                            // the range gives -1 and is logged.
                            enumValIndex = rule.enumRange.indexOf(String.valueOf(dpValue));
                        }
                        if (enumValIndex != -1) {
                            dpIdList.add(dpId);
                            packageList.add(getEnumPackage(enumValIndex));
                            dpTypeList.add(4);
                        } else {
                            BLog.e(TAG, "combineSendDps enum, dpValue cannot match the content in range, the dpValue is :"
                                    + dpValue + ",range: " + rule.enumRange);
                        }

                        break;
                    default:
                        break;
                }
            } else if (TextUtils.equals(rule.type, "raw")) {
                dpIdList.add(dpId);
                dpTypeList.add(0);
                packageList.add(getRawPackage(dpValue));
            }
        }
        dpsCombine.dpIdList = dpIdList;
        dpsCombine.dpTypeList = dpTypeList;
        dpsCombine.valueList = packageList;
        return dpsCombine;
    }

}
