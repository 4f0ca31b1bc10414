/*
 * Converts Matter onboarding payloads between the OnboardingPayload object and the QR and manual
 * setup-code texts. The QR path packs or unpacks the eight header fields through FIELD_BITS with
 * writeBits and readBits. It then hands the optional TLV tail to writeOptional or readOptional,
 * and Base38Codec turns the bytes into text and back. The manual path builds decimal chunks from
 * the discriminator and passcode and ends with a Verhoeff check digit. The class keeps no state
 * between calls.
 */
package com.calverex.sdk.matterlib;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import matter.onboardingpayload.DiscoveryCapability;
import matter.onboardingpayload.OnboardingPayloadException;
import matter.onboardingpayload.OptionalQRCodeInfoType;

/**
 * Encodes and decodes Matter setup codes. A QR code is "MT:" and the base-38 text of 88 bits, packed
 * from the lowest bit up: version (3), vendor id (16), product id (16), commissioning flow (2), discovery
 * capabilities (8), discriminator (12), passcode (27), padding (4); optional fields follow as a TLV
 * structure with context tags. A manual code is the decimal form (see {@link ManualCodeParser}).
 */
public class PayloadCodec {
    private static final String PREFIX = "MT:";
    /**
     * Widths in packing order; they sum to 88 bits, so the bit offsets are 0, 3, 19, 35, 37, 45,
     * 57 and 84 for version through padding.
     */
    private static final int[] FIELD_BITS = {3, 16, 16, 2, 8, 12, 27, 4};
    /**
     * 88 bits divided by 8; a payload shorter than this cannot hold the header, and any bytes past
     * it are optional data.
     */
    private static final int HEADER_BYTES = 11;

    public OnboardingPayload decodeQrCode(String qrCode) throws OnboardingPayloadException {
        if (qrCode == null || !qrCode.startsWith(PREFIX)) {
            throw new OnboardingPayloadException("not a Matter QR code");
        }
        String text = qrCode.substring(PREFIX.length());
        // Only the text before the first '*' is decoded; anything after it is ignored.
        int end = text.indexOf('*');
        ArrayList<Byte> list = Base38Codec.INSTANCE.decode(end < 0 ? text : text.substring(0, end));
        if (list.size() < HEADER_BYTES) {
            throw new OnboardingPayloadException("QR code too short");
        }
        byte[] bytes = new byte[list.size()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = list.get(i);
        }
        long[] f = new long[FIELD_BITS.length];
        int offset = 0;
        // Fields are read back in the same order and widths that encodeQrCode writes them; the
        // padding value lands in f[7] and is not used.
        for (int i = 0; i < FIELD_BITS.length; i++) {
            f[i] = readBits(bytes, offset, FIELD_BITS[i]);
            offset += FIELD_BITS[i];
        }
        OnboardingPayload payload = new OnboardingPayload();
        payload.setVersion((int) f[0]);
        payload.setVendorId((int) f[1]);
        payload.setProductId((int) f[2]);
        payload.setCommissioningFlow((int) f[3]);
        Set<DiscoveryCapability> capabilities = new HashSet<>();
        for (DiscoveryCapability c : DiscoveryCapability.values()) {
            // Bit n of the capability byte maps to the constant whose ordinal is n, e.g. a byte of
            // 0b100 yields only the constant with ordinal 2.
            if ((f[4] & (1L << c.ordinal())) != 0) {
                capabilities.add(c);
            }
        }
        payload.setDiscoveryCapabilities(capabilities);
        payload.setDiscriminator((int) f[5]);
        payload.setSetupPinCode(f[6]);
        // Exactly 11 bytes means no optional fields, and readOptional is skipped.
        if (bytes.length > HEADER_BYTES) {
            readOptional(bytes, payload);
        }
        return payload;
    }

    public String encodeQrCode(OnboardingPayload payload) throws OnboardingPayloadException {
        long capabilities = 0;
        for (DiscoveryCapability c : payload.getDiscoveryCapabilities()) {
            capabilities |= 1L << c.ordinal();
        }
        // The last slot is the 4-bit padding, always written as zero.
        long[] f = {payload.getVersion(), payload.getVendorId(), payload.getProductId(), payload.getCommissioningFlow(),
                capabilities, payload.getDiscriminator(), payload.getSetupPinCode(), 0};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] header = new byte[HEADER_BYTES];
        int offset = 0;
        for (int i = 0; i < FIELD_BITS.length; i++) {
            // Each field must fit its width, e.g. a discriminator must be below 4096 and a
            // passcode below 134217728; a negative value or a capability with ordinal 8 or more
            // fails here with its field index.
            if (f[i] < 0 || f[i] >= (1L << FIELD_BITS[i])) {
                throw new OnboardingPayloadException("field " + i + " out of range");
            }
            // writeBits only ORs bits in, so it relies on header being freshly zeroed.
            writeBits(header, offset, FIELD_BITS[i], f[i]);
            offset += FIELD_BITS[i];
        }
        out.write(header, 0, header.length);
        // Without optional info the QR code encodes just the 11 header bytes.
        if (!payload.getOptionalQrCodeInfo().isEmpty()) {
            writeOptional(out, payload);
        }
        byte[] bytes = out.toByteArray();
        char[] chars = new char[Base38Codec.INSTANCE.encodedLength(bytes.length)];
        Base38Codec.INSTANCE.encode(bytes, chars);
        return PREFIX + new String(chars);
    }

    /** The QR form. */
    public String encode(OnboardingPayload payload) throws OnboardingPayloadException {
        return encodeQrCode(payload);
    }

    /** The 11-digit manual code, or the 21-digit one for a custom commissioning flow (2). */
    public String encodeManualCode(OnboardingPayload payload) throws OnboardingPayloadException {
        // The manual code carries only 4 discriminator bits: a full 12-bit discriminator gives its
        // top 4 bits, e.g. 3840 >> 8 = 15.
        int shortDiscriminator = payload.hasShortDiscriminator() ? payload.getDiscriminator()
                : payload.getDiscriminator() >> 8;
        long pin = payload.getSetupPinCode();
        if (pin >= (1L << 27) || shortDiscriminator > 15) {
            throw new OnboardingPayloadException("passcode or discriminator out of range");
        }
        // Flow 2 adds the vendor and product chunk and sets the 4 bit of the first digit, making
        // the code 21 digits instead of 11.
        boolean vidPid = payload.getCommissioningFlow() == 2;
        StringBuilder s = new StringBuilder();
        // Traced for short discriminator 15 and passcode 20202021: the first digit is 15 >> 2 = 3;
        // the next five are (3 << 14) | (20202021 & 0x3FFF) = 49152 + 549 = 49701; the next four
        // are 20202021 >> 14 = 1233; so "3497011233" comes before the check digit. Five and four
        // digits suffice since these values stay below 65536 and 8192.
        s.append((vidPid ? 4 : 0) | (shortDiscriminator >> 2));
        s.append(String.format("%05d", ((shortDiscriminator & 3) << 14) | (pin & 0x3FFF)));
        s.append(String.format("%04d", pin >> 14));
        if (vidPid) {
            // Each id is padded to five digits, which fits any 16-bit value.
            s.append(String.format("%05d%05d", payload.getVendorId(), payload.getProductId()));
        }
        s.append(ManualCodeParser.Verhoeff.checkDigit(s.toString()));
        return s.toString();
    }

    /**
     * Reads count bits starting at bit offset, least significant first, where bit b is bit b % 8
     * of byte b / 8; for instance offset 3, count 16 takes bits 3..7 of byte 0, all of byte 1 and
     * bits 0..2 of byte 2.
     */
    private static long readBits(byte[] bytes, int offset, int count) {
        long v = 0;
        for (int i = 0; i < count; i++) {
            int bit = offset + i;
            if ((bytes[bit / 8] >> (bit % 8) & 1) != 0) {
                v |= 1L << i;
            }
        }
        return v;
    }

    /**
     * Mirror of readBits: bit i of value goes to bit (offset + i) % 8 of byte (offset + i) / 8.
     */
    private static void writeBits(byte[] bytes, int offset, int count, long value) {
        for (int i = 0; i < count; i++) {
            int bit = offset + i;
            if ((value >> i & 1) != 0) {
                bytes[bit / 8] |= (byte) (1 << (bit % 8));
            }
        }
    }

    /** An anonymous structure (0x15) of context-tagged strings (0x2C) and unsigned ints (0x24..0x27), then 0x18. */
    private static void writeOptional(ByteArrayOutputStream out, OnboardingPayload payload) {
        out.write(0x15);
        // A string entry is the control byte, the tag, one length byte, then the UTF-8 bytes;
        // every non-string entry is written as a 4-byte unsigned integer (0x26) whatever its
        // declared type.
        for (OptionalQrInfo info : payload.getOptionalQrCodeInfo().values()) {
            if (info.getInfoType() == OptionalQRCodeInfoType.TYPE_STRING) {
                byte[] text = String.valueOf(info.getStringValue()).getBytes(StandardCharsets.UTF_8);
                out.write(0x2C);
                out.write(info.getTag());
                out.write(text.length);
                out.write(text, 0, text.length);
            } else {
                out.write(0x26);
                out.write(info.getTag());
                int v = info.getIntValue();
                for (int i = 0; i < 4; i++) {
                    // out.write keeps only the low 8 bits, so this emits the int little endian,
                    // lowest byte first.
                    out.write(v >> (8 * i));
                }
            }
        }
        out.write(0x18);
    }

    private static void readOptional(byte[] bytes, OnboardingPayload payload) throws OnboardingPayloadException {
        // The optional data starts right after the 11 header bytes.
        int i = HEADER_BYTES;
        if ((bytes[i++] & 0xFF) != 0x15) {
            throw new OnboardingPayloadException("optional data is not a structure");
        }
        // Stops at the end-of-container byte or at the end of the data, whichever comes first.
        while (i < bytes.length && (bytes[i] & 0xFF) != 0x18) {
            int control = bytes[i++] & 0xFF;
            // The top three bits 001 mean a one-byte context tag, the only tag form accepted; the
            // length check also guards reading that tag byte.
            if ((control & 0xE0) != 0x20 || i >= bytes.length) {
                throw new OnboardingPayloadException("optional field without a context tag");
            }
            OptionalQrInfo info = new OptionalQrInfo();
            info.setTag(bytes[i++] & 0xFF);
            int type = control & 0x1F;
            if (type == 0x0C) {
                int len = bytes[i++] & 0xFF;
                info.setInfoType(OptionalQRCodeInfoType.TYPE_STRING);
                info.setStringValue(new String(bytes, i, len, StandardCharsets.UTF_8));
                i += len;
            } else if (type <= 0x07) {
                // Types 0..3 are signed and 4..7 unsigned integers of 1, 2, 4 or 8 bytes; e.g.
                // 0x26 gives type 6, size 1 << 2 = 4, stored as TYPE_UINT32. Values wider than 32
                // bits keep only their low 32 bits.
                int size = 1 << (type & 3);
                long v = 0;
                for (int k = 0; k < size; k++) {
                    v |= (long) (bytes[i + k] & 0xFF) << (8 * k);
                }
                i += size;
                info.setInfoType(type < 4 ? OptionalQRCodeInfoType.TYPE_INT32 : OptionalQRCodeInfoType.TYPE_UINT32);
                info.setIntValue((int) v);
            } else {
                throw new OnboardingPayloadException("unsupported optional field type " + type);
            }
            payload.setOptionalQrInfo(info);
        }
    }
}
