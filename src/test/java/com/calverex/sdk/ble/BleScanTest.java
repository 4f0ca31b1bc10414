package com.calverex.sdk.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.calverex.sdk.ble.core.bean.BLEScanDevBean;
import com.calverex.sdk.ble.core.commRod.BleCommRodScanner;
import com.calverex.sdk.ble.core.commRod.ThingBleCommRodCtrlManager;
import com.calverex.sdk.ble.core.packet.bean.AudioTransparentResp;
import com.calverex.sdk.ble.core.packet.bean.QueryFittingsRep;
import com.calverex.sdk.ble.core.scan.BleSingleScanner;
import com.calverex.sdk.ble.core.scan.BlueScanResponse;
import com.calverex.smart.android.ble.api.BleConfigType;
import com.calverex.smart.android.ble.api.LeScanSetting;
import com.calverex.smart.android.ble.api.ScanDeviceBean;
import com.calverex.smart.android.ble.api.ScanType;
import com.calverex.smart.testing.CloudRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BleScanTest {

    @Rule
    public final CloudRule rule = new CloudRule();

    /** A single device's frame: not bound, category 100, type 1, its MAC, pid "pS", uuid. */
    static final byte[] SINGLE = BleHost.bytes(0x01, 0, 100, 0, 1, 0xA0, 1, 2, 3, 4, 5, 2, "pS", "uuid-single");
    static final byte[] MESH = BleHost.bytes(0x02, 0xA0, 9, 9, 9, 9, 9, "pMesh");

    @Before
    public void bluetoothOn() {
        BleHost.on();
    }

    @Test
    public void commRodScanSortsAdvertsAndStopsAtItsTimeout() {
        List<ScanDeviceBean> found = new ArrayList<>();
        BleCommRodScanner.INSTANCE.startScanBleDevice(new LeScanSetting.Builder().addScanType(ScanType.SINGLE)
                .addScanType(ScanType.MESH).setTimeout(3000).build(), found::add);
        BleHost.advertise("11:22:33:44:55:01", "plug", SINGLE);
        BleHost.advertise("11:22:33:44:55:02", "mesh", MESH);

        assertEquals(2, found.size());
        assertEquals("uuid-single", found.get(0).getUuid());
        assertEquals("plug", found.get(0).getName());
        assertEquals(BleConfigType.CONFIG_TYPE_SINGLE.getType(), found.get(0).getConfigType());
        assertEquals("pS", found.get(0).getProductId());
        assertEquals(BleConfigType.PROVIDER_THING_MESH.getType(), found.get(1).getProviderName());
        assertEquals("A0:09:09:09:09:09", found.get(1).getMac());

        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(BleHost.scans().isEmpty());
    }

    @Test
    public void singleScanReportsADeviceOnceAndStops() {
        List<String> heard = new ArrayList<>();
        BleSingleScanner.getInstance().startScanWith(new LeScanSetting.Builder().addScanType(ScanType.SINGLE).build(),
                new BlueScanResponse() {
                    @Override
                    public void onScanStart() {
                        heard.add("start");
                    }

                    @Override
                    public void onScanStop(String reason) {
                        heard.add(reason);
                    }

                    @Override
                    public void onResult(BLEScanDevBean bean) {
                        heard.add(bean.devUuId + " " + bean.mac + " " + bean.category);
                    }
                });
        BleHost.advertise("11:22:33:44:55:01", "plug", SINGLE);
        BleHost.advertise("11:22:33:44:55:01", "plug", SINGLE);
        BleSingleScanner.getInstance().stopScan();

        assertEquals(List.of("start", "uuid-single A0:01:02:03:04:05 100"), heard);
        assertTrue(BleHost.scans().isEmpty());
    }

    @Test
    public void commRodControllerIsKeptPerUuid() {
        ScanDeviceBean device = new ScanDeviceBean();
        device.setUuid("uuid-single");
        device.setAddress("11:22:33:44:55:01");
        assertSame(ThingBleCommRodCtrlManager.INSTANCE.obtain(device, "[]", "key1"),
                ThingBleCommRodCtrlManager.INSTANCE.obtain(device, "[]", "key2"));
        assertNull(ThingBleCommRodCtrlManager.INSTANCE.obtain(device, "[]", ""));
    }

    @Test
    public void repliesReadTheirBytes() {
        QueryFittingsRep fittings = new QueryFittingsRep();
        fittings.parseRep(new byte[]{1, 2, 3, 4, 5, 6, 7});
        assertTrue(fittings.success);
        assertEquals("010203040506", fittings.mac);

        AudioTransparentResp audio = new AudioTransparentResp();
        audio.parseRep(new byte[]{1, 0, 1, 2});
        assertFalse(audio.success);
    }

    @Test
    public void aScanStartedAgainRunsItsFullTimeout() {
        LeScanSetting setting = new LeScanSetting.Builder().addScanType(ScanType.SINGLE).setTimeout(3000).build();
        BleCommRodScanner.INSTANCE.startScanBleDevice(setting, bean -> { });
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        BleCommRodScanner.INSTANCE.startScanBleDevice(setting, bean -> { });
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(BleHost.scans().isEmpty());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(BleHost.scans().isEmpty());
    }
}
