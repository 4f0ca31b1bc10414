/*
 * Converts and filters mDNS discovery data for Matter commissioning. buildDiscoveryInfo parses TXT
 * records into a MatterDiscoveryInfo and rejects any record without a discriminator or with a
 * commissioning mode of 0. Discriminators are compared either in full or by bits 8 to 11. The
 * address helpers pick one of several addresses by unsigned numeric order, and toNsdServiceInfo
 * rebuilds an Android NsdServiceInfo using the lowest address. All members are static and keep no
 * state.
 */
package com.calverex.sdk.matterlib;

import android.net.nsd.NsdServiceInfo;
import android.text.TextUtils;

import com.calverex.sdk.mdns.ServiceInstance;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.sdk.bean.MatterDiscoveryInfo;

import java.math.BigInteger;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MatterDiscoverHelper {

    public static final String TAG = "thing_matter DiscoverHelper";
    /**
     * DNS-SD service type under which commissionable Matter nodes advertise.
     */
    public static final String SERVICE_TYPE = "_matterc._udp.";


    /**
     * Turns string TXT values into UTF-8 byte arrays for buildDiscoveryInfo. A null map gives
     * null, and a null value becomes a zero-length array, so its key is kept rather than dropped.
     */
    public static Map<String, byte[]> toByteValueMap(Map<String, String> raw) {
        if (raw == null) return null;
        Map<String, byte[]> out = new HashMap<>();
        for (Map.Entry<String, String> e : raw.entrySet()) {
            String v = e.getValue() == null ? "" : e.getValue();
            out.put(e.getKey(), v.getBytes(StandardCharsets.UTF_8));
        }
        return out;
    }


    /**
     * The first argument is the discovered value; with isShort only its bits 8 to 11 are compared,
     * otherwise the whole value. Example: 3840 (0xF00) shifts to 15, so it matches an expected 15
     * when isShort is true, but only 3840 when false. isBle only changes the log line.
     */
    public static boolean matchDiscriminatorDetailed(int shortDiscriminator, int discriminator, boolean isShort, boolean isBle) {
        int discriminatorWrap = (shortDiscriminator >> 8) & 0x0F;
        L.i(TAG, "discoveredDiscriminator: " + shortDiscriminator + ",short:" + discriminatorWrap + ",discriminator: " +
                discriminator + ",shortDiscriminator " + isShort + ",ble:" + isBle);
        boolean result;
        if (isShort) {
            result = (discriminatorWrap == discriminator);
        } else {
            result = (shortDiscriminator == discriminator);
        }
        L.d(TAG, "matchDiscriminator: " + result);
        return result;
    }

    public static boolean matchDiscriminator(int shortDiscriminator, int discriminator, boolean isShort) {
        return matchDiscriminatorDetailed(shortDiscriminator, discriminator, isShort, false);
    }

    /**
     * Null entries are dropped and the rest compared as unsigned big-endian integers, so order is
     * numeric rather than textual: an IPv4 address ending in .2 sorts before one ending in .10.
     * Returns null for a null or empty array.
     */
    public static InetAddress pickLowestAddress(InetAddress[] addresses) {
        if (addresses == null || addresses.length == 0) return null;
        List<InetAddress> list = new ArrayList<>();
        for (InetAddress a : addresses) if (a != null) list.add(a);
        return Collections.min(
                list,
                new Comparator<InetAddress>() {
                    @Override
                    public int compare(InetAddress a, InetAddress b) {
                        BigInteger aInt = new BigInteger(1, a.getAddress());
                        BigInteger bInt = new BigInteger(1, b.getAddress());
                        return aInt.compareTo(bInt);
                    }
                });
    }

    /**
     * Works like pickLowestAddress, but the comparator pushes any address whose text contains one
     * fixed host literal to the end, so that address is chosen only when nothing else is
     * available. Every entry must be non-null. Returns the chosen address as text.
     */
    public static String pickPreferredHostAddress(final InetAddress[] desAddresses) {
        if (desAddresses == null || desAddresses.length == 0) return null;
        InetAddress target = Collections.min(
                Arrays.asList(desAddresses),
                new Comparator<InetAddress>() {
                    @Override
                    public int compare(InetAddress a1, InetAddress a2) {
                        BigInteger aInt = new BigInteger(1, a1.getAddress());
                        BigInteger bInt = new BigInteger(1, a2.getAddress());
                        if (a1.getHostAddress() != null && a1.getHostAddress().contains("192.168.1.254")) {
                            return 1;
                        }
                        if (a2.getHostAddress() != null && a2.getHostAddress().contains("192.168.1.254")) {
                            return -1;
                        }
                        return aInt.compareTo(bInt);
                    }
                });


        return target.getHostAddress();
    }


    /**
     * Returns null for a null or empty map, for a map without D, or for a CM of 0. Numeric keys
     * other than TMSV go through Integer.parseInt, so a non-numeric value throws
     * NumberFormatException to the caller.
     */
    public static MatterDiscoveryInfo buildDiscoveryInfo(Map<String, byte[]> txt, String ipAddress, int port) {
        if (txt == null || txt.isEmpty()) return null;
        MatterDiscoveryInfo info = new MatterDiscoveryInfo();
        info.ipAddress = ipAddress;
        info.port = port;

        // A record without a discriminator is not usable
        if (!txt.containsKey("D")) return null;
        Iterator<Map.Entry<String, byte[]>> it = txt.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, byte[]> e = it.next();
            String key = e.getKey();
            byte[] value = e.getValue();
            // Keys with null values are skipped; the remaining bytes are decoded with the platform
            // default charset.
            if (value == null) continue;
            String valueString = new String(value);
            if (TextUtils.equals(key, "D")) {
                info.discriminator = Integer.parseInt(valueString);
            } else if (TextUtils.equals(key, "CM")) {
                info.commissioningMode = Integer.parseInt(valueString);
                if (info.commissioningMode == 0) {
                    L.e(TAG, "CM is 0, not activator status,value:" + valueString + ",IP:" + ipAddress);
                    return null;
                }
            } else if (TextUtils.equals(key, "VP")) {
                // VP holds the vendor and an optional product joined by '+': 123+45 gives vendorId
                // 123 and productId 45, while 123 alone sets only vendorId.
                if (valueString.contains("+")) {
                    String[] split = valueString.split("\\+");
                    info.vendorId = Integer.parseInt(split[0]);
                    info.productId = Integer.parseInt(split[1]);
                } else {
                    info.vendorId = Integer.parseInt(valueString);
                }
            } else if (TextUtils.equals(key, "DT")) {
                info.deviceType = Integer.parseInt(valueString);
            } else if (TextUtils.equals(key, "DN")) {
                info.deviceName = valueString;
            } else if (TextUtils.equals(key, "TRI")) {
                L.i(TAG, "ting rotating Device Identifier is: " + valueString);
                info.thingRotatingDeviceIdentifier = valueString;
            } else if (TextUtils.equals(key, "RI")) {
                L.i(TAG, "rotating Device Identifier is: " + valueString);
                info.rotatingDeviceIdentifier = valueString;
            } else if (TextUtils.equals(key, "PH")) {
                info.pairingHint = Integer.parseInt(valueString);
            } else if (TextUtils.equals(key, "T")) {
                info.tcp = Integer.parseInt(valueString);
            } else if (TextUtils.equals(key, "SII")) {
                info.sleepyIdleInterval = Integer.parseInt(valueString);
            } else if (TextUtils.equals(key, "SAI")) {
                info.sleepyActiveInterval = Integer.parseInt(valueString);
            } else if (TextUtils.equals(key, "PI")) {
                info.pairingInstructions = valueString;
            } else if (TextUtils.equals(key, "TCAS")) {
                // containTCAS records that the key was present at all; thingActive is true only
                // for the value 1.
                info.thingActive = (1 == Integer.parseInt(valueString));
                info.containTCAS = true;
            } else if (TextUtils.equals(key, "TMSV")) {
                // Unlike the other numeric keys, a malformed TMSV falls back to 0 instead of
                // aborting the parse.
                info.msv = parseIntOrDefault(valueString, 0);
            } else {
                L.d(TAG, "unknown txt record: key=" + key + " value=" + valueString);
            }
        }
        return info;


    }

    /**
     * Returns defaultVal when s is null or not a decimal int; the exception is logged, not
     * rethrown.
     */
    public static int parseIntOrDefault(String s, int defaultVal) {
        int v = defaultVal;
        try {
            v = Integer.parseInt(s);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            L.e(TAG, "parseDns value:" + s + ", exception: " + e.getMessage());

        }

        return v;
    }

    /**
     * Copies name, type, port, the lowest address and every text attribute with a non-empty key.
     * The attribute map is cast to HashMap, and any exception in any step, such as that cast
     * failing, yields null instead of a partial object.
     */
    public static NsdServiceInfo toNsdServiceInfo(ServiceInstance serviceInstance) {
        try {
            String instanceName = serviceInstance.getName().getInstance();
            String serviceType = serviceInstance.getName().getType();
            int port = serviceInstance.getPort();
            InetAddress inetAddresses = MatterDiscoverHelper.pickLowestAddress(serviceInstance.getAddresses());
            NsdServiceInfo nsdServiceInfo = new NsdServiceInfo();
            nsdServiceInfo.setServiceName(instanceName);
            nsdServiceInfo.setServiceType(serviceType);
            nsdServiceInfo.setPort(port);
            nsdServiceInfo.setHost(inetAddresses);

            HashMap<String,String> data = (HashMap<String, String>) serviceInstance.getTextAttributes();
            Set<String> keySet = data.keySet();
            for (String key : keySet) {
                if (!TextUtils.isEmpty(key)) {
                    nsdServiceInfo.setAttribute(key, data.get(key));
                }
            }
            return nsdServiceInfo;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
