/*
 * Queues mDNS resolve tasks for operational names and starts the next one each time a resolution
 * finishes, but only while on Wi-Fi. addResolveTask appends to the queue and prependResolveTask
 * pushes to the front; both skip names already being resolved or absent from
 * ThingMatterDeviceConnectManager's operational device map. Either resolve callback clears the
 * name and starts the next task, and a successful resolve also hands the name to
 * HighQualityDeviceConnectionManager.
 */
package com.calverex.sdk.matterlib;

import android.os.Handler;
import android.os.Looper;

import com.calverex.sdk.matter.discover.nsd.NsdResolver;
import com.calverex.sdk.matter.presenter.ThingMatterDeviceConnectManager;
import com.calverex.sdk.matter.presenter.connect.bean.ResolvingTask;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.android.common.utils.NetworkUtil;
import com.calverex.smart.android.network.ThingSmartNetWork;

import java.util.Deque;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.CopyOnWriteArraySet;

public class ResolveTaskManager implements MdnsServiceCallback {

  public static final String TAG = "onlineManager  LowQualityDeviceConnectionManager";
  public static boolean initialized = false;
  public static final ResolveTaskManager instance = new ResolveTaskManager();

  public Handler mainHandler = new Handler(Looper.getMainLooper());

  /**
   * Holds the names whose resolution is in flight; a name here is not queued again until a resolve
   * callback removes it.
   */
  public final Set<String> resolvingOperationalNames = new CopyOnWriteArraySet<>();

  /**
   * Only in-flight names are filtered, so the same name can sit in this queue more than once.
   */
  public final Deque<ResolvingTask> pendingTasks = new ConcurrentLinkedDeque<>();

  public static ResolveTaskManager getInstance() {
    return instance;
  }

  public void prependResolveTask(String operationalName2) {
    if (!resolvingOperationalNames.contains(operationalName2)
            && ThingMatterDeviceConnectManager.INSTANCE.getOperationalDeviceMap().containsKey(operationalName2)) {
      pendingTasks.addFirst(new ResolvingTask(operationalName2, this));
    }
  }

  public void reset() {
    this.resolvingOperationalNames.clear();
    this.pendingTasks.clear();
    // Besides emptying both collections, reset also clears NsdResolver state through clear2.
    NsdResolver.getInstance().clear2();
  }

  @Override
  public void handleServiceBrowse(String[] strings, String s, long l, long l1) {
    L.d(TAG, "Not support yet.");
  }

  @Override
  public void handleServiceResolve(String serviceName, String serviceType, String hostname, String address, int port, Map<String, byte[]> txtMap, long interfaceIndex, long changeId) {
    L.d(TAG, "handleServiceResolve: " + serviceName);
    resolvingOperationalNames.remove(serviceName);
    executeNextResolveTask2();
    HighQualityDeviceConnectionManager.getInstance().addDevice(serviceName);
  }

  @Override
  public void onServiceResolved(String operationalName, String errorMessage2) {
    // This is the failure path, as its log says; unlike handleServiceResolve it does not pass the
    // name to HighQualityDeviceConnectionManager.
    L.d(TAG, "onResolveFailed: " + operationalName);
    resolvingOperationalNames.remove(operationalName);
    executeNextResolveTask2();
  }

  public void addResolveTask(String operationalName) {
    if (!resolvingOperationalNames.contains(operationalName)
            && ThingMatterDeviceConnectManager.INSTANCE.getOperationalDeviceMap().containsKey(operationalName)) {
      pendingTasks.add(new ResolvingTask(operationalName, this));
    }
  }

  public void executeNextResolveTask2() {
    // Without Wi-Fi nothing is dequeued, and pending tasks wait for a later call.
    if (!NetworkUtil.isWifi(ThingSmartNetWork.getAppContext())) {
      L.d(TAG, "executeNextResolveTask: wifi is not connected");
      return;
    }
    try {
      if (!pendingTasks.isEmpty()) {
        L.d(TAG, "executeNextResolveTask");
        ResolvingTask task = pendingTasks.remove();
        String operationalName2 = task.operationalName;
        // The name is marked before run so that addResolveTask and prependResolveTask skip it
        // while its resolution is outstanding.
        resolvingOperationalNames.add(operationalName2);
        task.run();
      }
    } catch (Throwable e) {
      L.e(TAG, "executeNextResolveTask() " + e);
    }
  }

}
