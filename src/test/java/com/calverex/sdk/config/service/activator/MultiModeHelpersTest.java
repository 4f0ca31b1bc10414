package com.calverex.sdk.config.service.activator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.calverex.sdk.config.service.activator.parallel.task.TaskQueue;
import com.calverex.sdk.hardware.ActivatorDeviceReporter;
import com.calverex.sdk.hardware.ActivatorTask;
import com.calverex.sdk.hardware.TaskLock;
import com.calverex.smart.home.sdk.bean.ConfigProductInfoBean;
import com.calverex.smart.sdk.bean.MultiModeActivatorBean;
import com.calverex.smart.testing.CloudRule;
import com.calverex.smart.testing.Heard;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class MultiModeHelpersTest {

    @Rule
    public final CloudRule rule = new CloudRule();

    /**
     * Every bean shares productId "p1" and token "tok"; devId, uuid and mac vary.
     */
    private static MultiModeActivatorBean bean(String devId, String uuid, String mac) {
        MultiModeActivatorBean bean = new MultiModeActivatorBean();
        bean.devId = devId;
        bean.uuid = uuid;
        bean.mac = mac;
        bean.productId = "p1";
        bean.token = "tok";
        return bean;
    }

    @Test
    public void dualModeDevicesAreKeptByUuidOrMac() {
        // A shared singleton; the set is cleared at the end so the next use starts empty.
        MultiActivatorHelp help = MultiActivatorHelp.INSTANCE;
        help.putUuidOrMacInSet(bean("d1", "u1", "AA:BB:CC:00:00:01"));
        help.putUuidOrMacInSet(bean("d2", null, "AA:BB:CC:00:00:02"));
        assertTrue(help.isUuidInSet("u1"));
        // A device with a uuid is kept by uuid only, so d1's MAC is not in the set; d2 has no uuid
        // and is kept by MAC.
        assertFalse(help.isMacInSet("AA:BB:CC:00:00:01"));
        // The MAC lookup ignores case: it was stored in upper case and is found in lower case.
        assertTrue(help.isMacInSet("aa:bb:cc:00:00:02"));
        help.clearMacOrUuidSet();
        assertFalse(help.isUuidInSet("u1"));
    }

    @Test
    public void queueRunsTasksOneAtATimeInOrderAndAgainAfterCancel() {
        TaskQueue queue = new TaskQueue();
        List<String> ran = new CopyOnWriteArrayList<>();
        AtomicInteger running = new AtomicInteger();
        AtomicInteger most = new AtomicInteger();
        for (String id : new String[]{"a", "b", "c"}) {
            // Only task "a" carries a bean, so the one device report must carry uuid "ua".
            queue.addTask(new ActivatorTask(id, id.equals("a") ? bean("da", "ua", null) : null, () -> {
                // most keeps the highest number of tasks running at once; the 30 ms sleep widens
                // the window in which an overlap would show. A value of 1 means they never
                // overlapped.
                most.accumulateAndGet(running.incrementAndGet(), Math::max);
                try {
                    Thread.sleep(30);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                ran.add(id);
                running.decrementAndGet();
            }));
        }
        // Adding a task does not run it; start does.
        assertTrue(ran.isEmpty());
        queue.start();
        Heard.until(() -> ran.size() == 3);
        assertEquals(List.of("a", "b", "c"), ran);
        assertEquals(1, most.get());
        // The device report is posted after task a runs, not within it, so it is awaited.
        Heard.until(() -> rule.cloud.last(ActivatorDeviceReporter.API_REPORT_DEVICE) != null);
        assertEquals("ua", JSON.parseObject(rule.cloud.last(ActivatorDeviceReporter.API_REPORT_DEVICE).postData).getString("uuid"));

        // After cancelAll the queue is not spent: a new task runs on the next start.
        queue.cancelAll();
        queue.addTask(new ActivatorTask("d", null, () -> ran.add("d")));
        queue.start();
        Heard.until(() -> ran.size() == 4);
    }

    @Test
    public void productCheckIsSwitchedOffAfterItsCutoff() {
        ConfigProductInfoBean info = new ConfigProductInfoBean();
        info.setProductId("p1");
        // The package is registered as if from a listener for an unknown device. Neither
        // getProductInfo nor checkPid may then ask the cloud for product info.
        MultiModeCheckPid.putPackageFromListener(MultiModeCheckPid.INSTANCE,
                new MultiModeCheckPid.MultiModeActivatorPackage(bean("unknownDev", null, "AA:BB:CC:00:00:03"), info));
        MultiModeCheckPid.INSTANCE.getProductInfo(bean("unknownDev", null, null));
        MultiModeCheckPid.INSTANCE.checkPid(null);
        assertTrue(rule.cloud.requests().stream().noneMatch(r -> TaskLock.API_PRODUCT_INFO.equals(r.api)));
    }
}
