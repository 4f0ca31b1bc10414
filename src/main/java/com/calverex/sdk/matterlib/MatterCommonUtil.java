/*
 * Gathers static, stateless helpers for the Matter layer: checks on cached device metadata and
 * discovery results, a certificate date check, a Thread gateway availability check, and hex, byte
 * and number conversions. The device-id checks read from the ModuleBusiness.INSTANCE cache, so
 * they only see devices already loaded there.
 */
package com.calverex.sdk.matterlib;

import android.text.TextUtils;
import android.util.Base64;

import com.calverex.sdk.matter.business.ModuleBusiness;
import com.calverex.sdk.matter.discover.bean.DiscoveryBean;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.interior.device.bean.CommunicationEnum;
import com.calverex.smart.interior.device.bean.DeviceRespBean;
import com.calverex.smart.sdk.bean.DeviceBean;
import com.calverex.smart.sdk.bean.DiscoveryResult;
import com.calverex.smart.sdk.bean.MatterDiscoveryInfo;
import com.calverex.smart.sdk.bean.UuidInfo;
import com.calverex.smart.sdk.enums.MatterDeviceTypeEnum;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class MatterCommonUtil {
    /**
     * Metadata keys whose mere presence in a device's meta map marks it as a bridge gateway or a
     * bridged sub-device; the values are not read.
     */
    public static final String bridgeGatewayMetaKey = "matterBridgeGateway";
    public static final String bridgeSubMetaKey = "matterBridgeSub";
    public static final String logTag = "thing_matter MatterCommonUtil";
    public static final Charset utf8Charset = Charset.forName("UTF-8");

    /**
     * A null string gives an empty array rather than null, so callers can pass the result straight
     * on.
     */
    public static byte[] toUtf8Bytes(String str) {
        if (str == null) {
            return new byte[0];
        }
        return str.getBytes(utf8Charset);
    }

    public static String formatHex16(long value) {
        // Zero-padded to 16 uppercase hex digits: 255 gives "00000000000000FF" and -1 gives
        // "FFFFFFFFFFFFFFFF".
        return String.format("%016x", Long.valueOf(value)).toUpperCase();
    }

    public static String formatLongPair(long t1, long t2) {
        // The %16x format pads with spaces, which are then swapped for zeros: (1, 171) gives
        // "0000000000000001-00000000000000AB".
        return String.format("%16x-%16x", Long.valueOf(t1), Long.valueOf(t2)).replace(" ", "0").toUpperCase();
    }

    public static boolean isMatterBridgeGatewayById(String devId) {
        return isMatterBridgeGateway(ModuleBusiness.INSTANCE.getDeviceRespBean(devId));
    }

    public static boolean isMatterBridgeSubById(String devId) {
        DeviceRespBean deviceRespBean = ModuleBusiness.INSTANCE.getDeviceRespBean(devId);
        // Besides the sub-device meta key, the node id must be present and contain "-v-"; a bean
        // missing from the cache gives false through hasMetaKey's null checks.
        return isMatterBridgeSub(deviceRespBean) && deviceRespBean.getNodeId() != null && deviceRespBean.getNodeId().contains("-v-");
    }

    public static boolean isMatterBridgeGateway(DeviceRespBean deviceRespBean) {
        return hasMetaKey(deviceRespBean, bridgeGatewayMetaKey);
    }

    public static boolean isMatterBridgeSub(DeviceRespBean deviceRespBean) {
        return hasMetaKey(deviceRespBean, bridgeSubMetaKey);
    }

    public static boolean hasMetaKey(DeviceRespBean deviceRespBean, String metaKey) {
        // A missing bean or missing meta map counts as not having the key.
        return deviceRespBean != null && deviceRespBean.getMeta() != null && deviceRespBean.getMeta().containsKey(metaKey);
    }

    public static boolean isMdnsThingMatter(DiscoveryResult result) {
        return result.discoveryType == DiscoveryResult.DiscoveryType.MDNS && result.thingActive && result.isThingMatter;
    }

    public static boolean isNodeIdReusable(boolean matterSupport, MatterDiscoveryInfo result) {
        return matterSupport && result.thingActive && result.uuidInfo != null && result.uuidInfo.nodeIdReuseFlag;
    }

    public static boolean isConfigOrNodeIdReuse(DiscoveryResult result) {
        boolean reuse = false;
        // Feature flag 1 alone is enough; for MDNS results the uuid reuse flag can also make this
        // true. featureInfo must be non-null, and mdnsResult must be non-null for MDNS results.
        boolean configEnable = result.featureInfo.isConfigEnable(1);
        if (result.discoveryType == DiscoveryResult.DiscoveryType.MDNS && result.mdnsResult.uuidInfo != null) {
            reuse = result.mdnsResult.uuidInfo.nodeIdReuseFlag;
        }
        return configEnable || reuse;
    }

    public static boolean isCertificateValid(String certBase64) {
        if (TextUtils.isEmpty(certBase64)) {
            return false;
        }
        try {
            byte[] certBytes = Base64.decode(certBase64, 0);
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            X509Certificate certificate = (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(certBytes));
            // checkValidity throws a CertificateException subtype when now is outside the
            // certificate's validity range, so expired and not-yet-valid certificates reach the
            // catch below and return false, as do bytes that do not parse as X.509.
            certificate.checkValidity(new Date());
            return true;
        } catch (CertificateException e) {
            L.i(logTag, "Certificate is invalid: " + e.getMessage());
            return false;
        }
    }

    public static long parseLongOrDefault(String longStr, long defaultValue) {
        if (!TextUtils.isEmpty(longStr)) {
            try {
                // Any parse failure, such as "12a" or an out-of-range value, returns defaultValue;
                // null or empty input skips parsing.
                return Long.parseLong(longStr);
            } catch (Exception e) {
                // not a number, fall back to the default
            }
        }
        return defaultValue;
    }

    public static boolean isThreadGatewayUnavailable(String gatewayId, long currentHomeId, DiscoveryBean deviceBean) {
        L.i(logTag, "isThreadDeviceGatewayNotAvailable() called with: gwId = [" + gatewayId + "], homeId = [" + currentHomeId + "], isThingMatter = [" + deviceBean.isThingMatter() + "], type:" + deviceBean.getDeviceType());
        // Anything that is not a Thing Matter Thread device is never reported as blocked by a
        // gateway.
        if (!deviceBean.isThingMatter() || deviceBean.getDeviceType() != MatterDeviceTypeEnum.THREAD) {
            return false;
        }
        // Feature flag 3 marks a Thread device that also has BLE; the gateway check is skipped and
        // it is reported as not blocked.
        boolean isThreadBle = deviceBean.featureInfo.isFlagValueEnable(3);
        if (isThreadBle) {
            L.w(logTag, "isThreadDeviceGatewayNotAvailable: device is thread + ble ");
            return false;
        }
        // A named gateway decides the result only if it is cached, belongs to the current home, is
        // Matter and has a positive protocol attribute; otherwise the scan below runs. Owner ids
        // that do not parse become -1 and match no home other than -1.
        if (!TextUtils.isEmpty(gatewayId)) {
            DeviceBean gatewayDevice = ModuleBusiness.INSTANCE.getDeviceBean(gatewayId);
            if (gatewayDevice != null && parseLongOrDefault(gatewayDevice.getOwnerId(), -1L) == currentHomeId && gatewayDevice.isMatter() && gatewayDevice.getProtocolAttribute() > 0) {
                return !gatewayDevice.getCommunicationOnline(CommunicationEnum.LAN);
            }
        }
        List<DeviceBean> deviceBeans = ModuleBusiness.INSTANCE.getDeviceBeanList();
        // The first current-home Matter device with a positive protocol attribute that is online
        // over LAN ends the scan, returning true only if its devId is empty; offline matches are
        // skipped.
        if (deviceBeans != null && deviceBeans.size() > 0) {
            for (DeviceBean bean : deviceBeans) {
                if (parseLongOrDefault(bean.getOwnerId(), -1L) == currentHomeId && bean.isMatter() && bean.getProtocolAttribute() > 0) {
                    boolean gatewayOnline2 = bean.getCommunicationOnline(CommunicationEnum.LAN);
                    if (gatewayOnline2) {
                        String gwId = bean.getDevId();
                        return TextUtils.isEmpty(gwId);
                    }
                }
            }
        }
        // With no qualifying online device found, this evaluates to true, meaning the gateway is
        // treated as unavailable.
        return TextUtils.isEmpty(null);
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (bytes == null || bytes.length <= 0) {
            return stringBuilder.toString();
        }
        // Each byte is masked to 0-255 and padded to two lowercase digits: {10, -1} gives "0aff".
        for (int i = 0; i < bytes.length; i++) {
            int v = bytes[i] & 255;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    public static byte[] hexToBytes(String str) {
        if (str == null || str.equals("")) {
            return null;
        }
        String str2 = str.toUpperCase();
        // Pairs of characters are read after upper-casing, and an odd trailing character is
        // dropped: "0aFF" gives {10, -1} and "ABC" gives one byte.
        int len = str2.length() / 2;
        char[] c = str2.toCharArray();
        byte[] dst = new byte[len];
        for (int i = 0; i < len; i++) {
            int p = i * 2;
            dst[i] = (byte) ((hexCharToNibble(c[p]) << 4) | hexCharToNibble(c[p + 1]));
        }
        return dst;
    }

    public static byte hexCharToNibble(char c) {
        // Returns the position in the uppercase digit table, which is why hexToBytes upper-cases
        // first.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    public static byte[] concatBytes(byte[]... args) {
        if (args == null) {
            return new byte[0];
        }
        int totalLen = 0;
        // The total length is summed first so the result is allocated once; inputs are copied in
        // argument order.
        for (int i = 0; i < args.length; i++) {
            totalLen += args[i].length;
        }
        byte[] dest = new byte[totalLen];
        int pos = 0;
        for (int i2 = 0; i2 < args.length; i2++) {
            System.arraycopy(args[i2], 0, dest, pos, args[i2].length);
            pos += args[i2].length;
        }
        return dest;
    }

    public static String ipv4ToString(int ip) {
        // Prints three dot-separated fields: bits 16-31 as one number, then bits 8-15 and bits
        // 0-7.
        return ((ip >> 16) & 65535) + "." + ((ip >> 8) & 255) + "." + (ip & 255);
    }

    public static String getMatterBridgeOriginParent(DeviceRespBean deviceRespBean) {
        // Yields null unless the bean is a bridged sub-device with a meta map; the stored value is
        // cast to String.
        if (deviceRespBean == null || !deviceRespBean.isMatterBridgeSubDevice() || deviceRespBean.getMeta() == null) {
            return null;
        }
        return (String) deviceRespBean.getMeta().get("matterBridgeOriginParent");
    }
}
