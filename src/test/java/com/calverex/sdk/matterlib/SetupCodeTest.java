package com.calverex.sdk.matterlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.calverex.smart.standin.MatterDeviceStandIn;

import matter.onboardingpayload.DiscoveryCapability;
import matter.onboardingpayload.OnboardingPayloadException;

import org.junit.Test;

import java.util.EnumSet;

public class SetupCodeTest {

    private final MatterDeviceStandIn device = new MatterDeviceStandIn(20202021L, 3840, 0xFFF1, 0x8001, "127.0.0.1", 5540);

    private OnboardingPayload payloadOf(MatterDeviceStandIn d) {
        OnboardingPayload p = new OnboardingPayload();
        p.setVendorId(d.vendorId);
        p.setProductId(d.productId);
        p.setDiscoveryCapabilities(EnumSet.of(DiscoveryCapability.BLE));
        p.setDiscriminator(d.discriminator);
        p.setSetupPinCode(d.passcode);
        return p;
    }

    @Test
    public void qrAndManualCodesCarryTheDevicesValues() throws Exception {
        String qr = new PayloadCodec().encodeQrCode(payloadOf(device));
        assertEquals("MT:-24J042C00KA0648G00", qr);
        OnboardingPayload fromQr = new PayloadCodec().decodeQrCode(qr);
        assertEquals(device.discriminator, fromQr.getDiscriminator());
        assertEquals(device.passcode, fromQr.getSetupPinCode());
        assertEquals(device.vendorId, fromQr.getVendorId());
        assertEquals(device.productId, fromQr.getProductId());
        assertTrue(fromQr.getDiscoveryCapabilities().contains(DiscoveryCapability.BLE));

        String manual = new PayloadCodec().encodeManualCode(payloadOf(device));
        assertEquals("34970112332", manual);
        OnboardingPayload fromManual = new ManualCodeParser(manual).parse();
        assertEquals(device.discriminator >> 8, fromManual.getDiscriminator());
        assertEquals(device.passcode, fromManual.getSetupPinCode());

        String wrongCheck = manual.substring(0, 10) + (char) ('0' + (manual.charAt(10) - '0' + 1) % 10);
        assertThrows(OnboardingPayloadException.class, () -> new ManualCodeParser(wrongCheck).parse());
    }
}
