package com.calverex.sdk.device.filetrans;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.calverex.sdk.ble.BleHost;
import com.calverex.sdk.core.PluginManager;
import com.calverex.smart.android.ble.IThingBleManager;
import com.calverex.smart.android.ble.builder.BleConnectBuilder;
import com.calverex.smart.home.sdk.callback.IThingResultCallback;
import com.calverex.smart.interior.api.IThingBlePlugin;
import com.calverex.smart.interior.api.IThingDevicePlugin;
import com.calverex.smart.interior.device.bean.DeviceRespBean;
import com.calverex.smart.sdk.bean.ProductBean;
import com.calverex.smart.sdk.device.filetrans.APInfo;
import com.calverex.smart.sdk.device.filetrans.ApModeConfig;
import com.calverex.smart.sdk.device.filetrans.CmdChannel;
import com.calverex.smart.sdk.device.filetrans.DeviceCapabilities;
import com.calverex.smart.sdk.device.filetrans.FileChannel;
import com.calverex.smart.sdk.device.filetrans.FileInfoModel;
import com.calverex.smart.sdk.device.filetrans.FileRequest;
import com.calverex.smart.sdk.device.filetrans.FileResponse;
import com.calverex.smart.sdk.device.filetrans.FileServerListener;
import com.calverex.smart.sdk.device.filetrans.FileStatusInfo;
import com.calverex.smart.sdk.device.filetrans.FileTransferListener;
import com.calverex.smart.sdk.device.filetrans.ReqType;
import com.calverex.smart.sdk.device.filetrans.Status;
import com.calverex.smart.standin.BleDeviceStandIn;
import com.calverex.smart.testing.BrokerRule;
import com.calverex.smart.testing.CloudRule;
import com.calverex.smart.testing.Heard;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class FileTransferTest {

    @Rule
    public final CloudRule rule = new CloudRule();
    @Rule
    public final BrokerRule broker = new BrokerRule();
    @Rule
    public final TemporaryFolder dir = new TemporaryFolder();

    /** The BLE links outlive a test, so each test has a device of its own. */
    private static int count;

    private BleDeviceStandIn device;
    private String cam;
    /**
     * One singleton serves all tests, so a file server started in one test is only gone after
     * stopFileServer.
     */
    private final FileTransfer transfer = FileTransfer.INSTANCE;

    /** Hears one answer. */
    static final class Answer<T> implements IThingResultCallback<T> {
        /**
         * done is written after value or error, so once await sees done the matching field is set.
         * After an error, value stays null.
         */
        volatile T value;
        volatile String error;
        volatile boolean done;

        @Override
        public void onSuccess(T result) {
            value = result;
            done = true;
        }

        @Override
        public void onError(String errorCode, String errorMessage) {
            error = errorCode;
            done = true;
        }

        /**
         * Blocks through Heard.until and returns value, which is null after an error; callers then
         * read error.
         */
        T await() {
            Heard.until(() -> done);
            return value;
        }
    }

    /** Hears a transfer. */
    static final class Steps implements FileTransferListener {
        /**
         * A CopyOnWriteArrayList because the listener appends while the test thread streams over
         * the list.
         */
        final List<FileStatusInfo> steps = new CopyOnWriteArrayList<>();
        volatile boolean finished;

        @Override
        public void onFileTransfer(String devId, FileStatusInfo info) {
            steps.add(info);
        }

        @Override
        public void onFinish(String devId) {
            finished = true;
        }

        Status last() {
            // Status of the newest step, or null before any step arrives.
            return steps.isEmpty() ? null : steps.get(steps.size() - 1).getStatus();
        }
    }

    @Before
    public void connectDevice() {
        BleHost.on();
        IThingDevicePlugin devices = PluginManager.service(IThingDevicePlugin.class);
        devices.getThingSmartDeviceInstance().addProductList(JSON.parseArray("[{\"id\":\"pCam\",\"productVer\":\"1.0\"}]", ProductBean.class));
        // The pre-increment makes the first test use cam1 with MAC ending 01:01. %02X writes count
        // as two hex digits, so count 10 gives 0A.
        cam = "cam" + ++count;
        String mac = String.format("A0:00:00:00:01:%02X", count);
        devices.getThingSmartDeviceInstance().addDevList(JSON.parseArray("[{\"devId\":\"" + cam + "\",\"productId\":\"pCam\","
                + "\"productVer\":\"1.0\",\"mac\":\"" + mac + "\"},{\"devId\":\"away\",\"productId\":\"pCam\","
                + "\"productVer\":\"1.0\",\"mac\":\"A0:00:00:00:02:00\"}]", DeviceRespBean.class));
        // addFile takes id, type, modify time, size, duration and name, in that order, as the
        // listing test reads them back. setAp supplies the AP name and secret that openDeviceAP
        // returns.
        device = BleHost.attach(mac, new BleDeviceStandIn(null, Map.of())
                .addFile("f1", 1, 1700000000, 3000, 12, "clip1.mp4")
                .addFile("f2", 2, 1700000100, 40, 0, "pic2.jpg")
                .setAp("cam-ap", "secret"));
        IThingBleManager ble = PluginManager.service(IThingBlePlugin.class).getThingBleManager();
        ble.connectBleDevice(Collections.singletonList(new BleConnectBuilder().setDevId(cam)));
        Heard.until(() -> ble.isBleLocalOnline(cam));
    }

    private List<FileInfoModel> list() {
        // An empty request applies no filter, so both files come back.
        return list(new FileRequest());
    }

    private List<FileInfoModel> list(FileRequest request) {
        Answer<List<FileInfoModel>> files = new Answer<>();
        transfer.getDeviceFilesList(cam, request, files);
        return files.await();
    }

    @Test
    public void abilitiesComeFromTheDevice() {
        Answer<DeviceCapabilities> abilities = new Answer<>();
        transfer.queryDeviceAbilities(cam, abilities);
        // Compared by equals against BLE and AP command channels and HttpsPsk and Http file
        // channels, in that order.
        assertEquals(new DeviceCapabilities(List.of(CmdChannel.BLE, CmdChannel.AP), List.of(FileChannel.HttpsPsk, FileChannel.Http)),
                abilities.await());
    }

    @Test
    public void filesAreListedWithEachFieldInItsPlace() {
        List<FileInfoModel> files = list();
        assertEquals(2, files.size());
        FileInfoModel clip = files.get(0);
        assertEquals("f1", clip.getFileId());
        assertEquals("clip1.mp4", clip.getFileName());
        assertEquals(1, clip.getFileType());
        assertEquals(1700000000L, clip.getModifyTime());
        assertEquals(3000, clip.getFileSize());
        assertEquals(12, clip.getDuration());
        assertEquals(480, clip.getTimeZone());
        assertEquals("pic2.jpg", files.get(1).getFileName());
        assertEquals(1700000100L, files.get(1).getModifyTime());

        // A type of 2 leaves only f2. A time of 1700000050, between f1's and f2's modify times,
        // leaves only f1.
        assertEquals("f2", list(new FileRequest((byte) 2, 0, 0)).stream().map(FileInfoModel::getFileId).collect(Collectors.joining()));
        assertEquals("f1", list(new FileRequest((byte) 0, 0, 1700000050)).stream().map(FileInfoModel::getFileId).collect(Collectors.joining()));
    }

    @Test
    public void filesGoToAndAreDeletedOnTheDeviceOverItsAp() throws Exception {
        List<FileInfoModel> files = list();
        FileInfoModel clip = files.get(0);
        Answer<APInfo> ap = new Answer<>();
        transfer.openDeviceAP(cam, ap);
        assertEquals(new APInfo(true, "cam-ap", (byte) 1, "secret"), ap.await());

        // 20000 bytes from seed 7, saved as clip1.mp4, the name the device fetches.
        byte[] bytes = new byte[20000];
        new Random(7).nextBytes(bytes);
        Files.write(new File(dir.getRoot(), "clip1.mp4").toPath(), bytes);
        // Each port is found by binding port 0 and then closing the socket, so it is only likely
        // to still be free when used.
        int http = freePort();
        int deviceUdp;
        int appUdp;
        try (DatagramSocket a = new DatagramSocket(0); DatagramSocket b = new DatagramSocket(0)) {
            deviceUdp = a.getLocalPort();
            appUdp = b.getLocalPort();
        }
        device.listenOnAp(deviceUdp, http);
        Answer<Boolean> started = new Answer<>();
        // onStart's success flag is forwarded into an Answer so the test can await the server
        // start like any other result.
        transfer.startFileServer(new ApModeConfig(null, null, "udp-key", appUdp, http, deviceUdp, "127.0.0.1", 60),
                new FileServerListener() {
                    @Override
                    public void onStart(boolean success, String msg) {
                        started.onSuccess(success);
                    }

                    @Override
                    public void onStopped() {
                    }
                });
        assertEquals(true, started.await());

        Steps steps = new Steps();
        // GET over AP has the device fetch clip1.mp4 from the file server. The wait needs both the
        // final Success step and the file held on the device.
        transfer.sendDeviceFiles(cam, ReqType.GET, dir.getRoot(), List.of(clip), CmdChannel.AP, steps);
        Heard.until(() -> steps.last() == Status.Success && device.fetched().containsKey("clip1.mp4"));

        assertEquals(Status.Begin, steps.steps.get(0).getStatus());
        // At least one Working step below 100 shows that progress was reported before completion.
        assertTrue(steps.steps.stream().anyMatch(s -> s.getStatus() == Status.Working && s.getProgress() < 100));
        assertEquals("f1", steps.steps.get(steps.steps.size() - 1).getFileId());
        assertArrayEquals(bytes, device.fetched().get("clip1.mp4"));

        Answer<List<FileResponse>> deleted = new Answer<>();
        // Deleting over AP answers per file with its type, id and 0, and leaves the device holding
        // no files.
        transfer.deleteDeviceFile(cam, CmdChannel.AP, files, deleted);
        assertEquals(List.of(new FileResponse((byte) 1, "f1", (byte) 0), new FileResponse((byte) 2, "f2", (byte) 0)),
                deleted.await());
        assertTrue(device.files().isEmpty());

        // After stopFileServer, opening the old HTTP port must throw IOException.
        transfer.stopFileServer();
        boolean refused = false;
        try {
            new URL("http://127.0.0.1:" + http + "/clip1.mp4").openStream().close();
        } catch (IOException e) {
            refused = true;
        }
        assertTrue(refused);
    }

    @Test
    public void fileGoesOverBleThenTheTransferFinishes() throws Exception {
        FileInfoModel clip = list().get(0);
        byte[] bytes = new byte[1500];
        new Random(3).nextBytes(bytes);
        // The BLE transfer reads the local file by its file id "f1", not by its name. Here it
        // holds 1500 bytes from seed 3.
        Files.write(new File(dir.getRoot(), "f1").toPath(), bytes);

        Steps steps = new Steps();
        transfer.sendDeviceFiles(cam, ReqType.PUT, dir.getRoot(), List.of(clip), CmdChannel.BLE, steps);
        Heard.until(() -> steps.finished);

        assertEquals(Status.Success, steps.last());
        assertTrue(steps.steps.stream().anyMatch(s -> s.getStatus() == Status.Working));
        // The bytes the device got over its BLE channel must equal the local file.
        assertArrayEquals(bytes, device.channelBytes());
    }

    @Test
    public void deleteAndStopAnswerPerFileAndFailWithoutAChannel() {
        List<FileInfoModel> files = list();
        FileInfoModel clip = files.get(0);
        Answer<List<FileResponse>> deleted = new Answer<>();
        transfer.deleteDeviceFile(cam, CmdChannel.BLE, files, deleted);
        assertEquals(List.of(new FileResponse((byte) 1, "f1", (byte) 0), new FileResponse((byte) 2, "f2", (byte) 0)),
                deleted.await());
        assertTrue(device.files().isEmpty());

        Answer<List<FileResponse>> stopped = new Answer<>();
        transfer.stopTransportFiles(cam, CmdChannel.BLE, List.of(clip), stopped);
        // Stopping a transfer answers per file too, but with 1 in the last field where delete gave
        // 0.
        assertEquals(List.of(new FileResponse((byte) 1, "f1", (byte) 1)), stopped.await());

        transfer.stopFileServer();
        Answer<List<FileResponse>> noServer = new Answer<>();
        transfer.deleteDeviceFile(cam, CmdChannel.AP, List.of(clip), noServer);
        noServer.await();
        // With the file server stopped, a delete over AP fails with code "16014".
        assertEquals("16014", noServer.error);

        Answer<List<FileResponse>> noLink = new Answer<>();
        transfer.deleteDeviceFile("away", CmdChannel.BLE, List.of(clip), noLink);
        noLink.await();
        // "away" has no BLE link, so a delete over BLE fails with "-1".
        assertEquals("-1", noLink.error);
    }

    private static int freePort() throws IOException {
        // Binding port 0 lets the system choose a free port, whose number is returned after the
        // socket closes.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
