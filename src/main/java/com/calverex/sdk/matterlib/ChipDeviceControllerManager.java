/*
 * Keeps Matter device controllers in a map keyed by fabric id, at most one per id, and owns the
 * static Android CHIP platform they run on. createMainController builds the controller for the
 * fabric held in fabricInfo. createShareController builds extra controllers for other fabrics and
 * is reached through getOrCreateController. Both decode Base64 certificates and record whether the
 * entry is shared. getController lazily builds the main controller, so setFabricInfo or
 * createMainController must run first, while shutdown and cleanAllSessions tear controllers down.
 */
package com.calverex.sdk.matterlib;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import chip.devicecontroller.ChipDeviceController;
import chip.devicecontroller.ControllerParams;
import chip.platform.AndroidBleManager;
import chip.platform.AndroidChipPlatform;
import chip.platform.ChipMdnsCallbackImpl;
import chip.platform.DiagnosticDataProviderImpl;
import chip.platform.PreferencesConfigurationManager;

import com.calverex.sdk.matter.bean.FabricInfo;
import com.calverex.sdk.matter.discover.NsdManagerInstance;
import com.calverex.sdk.matter.discover.nsd.NsdResolver;
import com.calverex.sdk.matter.presenter.MatterNocChainIssuer;
import com.calverex.sdk.matter.util.OperationalKeypairDelegate;
import com.calverex.smart.android.base.ThingSmartSdk;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.sdk.ThingBaseSdk;
import com.calverex.smart.sdk.bean.DiscoveryResult;
import com.calverex.smart.sdk.enums.MatterDeviceTypeEnum;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ChipDeviceControllerManager {
    public static final int VENDOR_ID = 0x125D;
    // 16-byte identity protection key
    public static final byte[] IPK = {
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
    };
    public static final String TAG = "thing_matter  _ChipDeviceControllerManager";
    /**
     * Given to every controller built here through setFailsafeTimerSeconds.
     */
    public static final int FAILSAFE_TIMER_SECONDS = 3 * 60; // 3minutes


    /**
     * Map value pairing a controller with the compressed fabric id it reported at creation.
     * isShared is true for controllers from createShareController and false for the main one,
     * which lets createMainController replace a shared entry.
     */
    public static class ControllerEntry {
        public boolean isShared;
        public long compressedFabricId;
        public ChipDeviceController controller;

        public ControllerEntry(boolean isShared, long fabricId, ChipDeviceController controller) {
            this.isShared = isShared;
            this.compressedFabricId = fabricId;
            this.controller = controller;
        }
    }

    /**
     * The holder class is initialized on first access to INSTANCE, so the manager, and with it the
     * platform, is built on the first getInstance call.
     */
    public static class InstanceHolder {
        public static ChipDeviceControllerManager INSTANCE = new ChipDeviceControllerManager();
    }

    /**
     * Static, so every manager instance reuses one platform; initPlatform fills it only once.
     */
    public static AndroidChipPlatform chipPlatform;
    public FabricInfo fabricInfo;
    /**
     * Keyed by the full fabric id; a ConcurrentHashMap, so it can be read and written from several
     * threads.
     */
    public Map<Long, ControllerEntry> controllers;


    public static ChipDeviceControllerManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Only stored and returned here; stays 0 until setPendingNodeId is called.
     */
    public long pendingNodeId = 0;

    public ChipDeviceControllerManager() {
        controllers = new ConcurrentHashMap<>();
        // If the application context is null this early, the platform stays unset until a later
        // initPlatform call with a context.
        initPlatform(ThingSmartSdk.getApplication());
    }


    /**
     * 创建主用controller
     */
    public final void createMainController(FabricInfo fabricInfo) {
        try {
            // Stored before building, so if building throws, getController later retries creation
            // for this fabric.
            this.fabricInfo = fabricInfo;

            long fabricId = fabricInfo.fabricId;
            long nodeId = fabricInfo.nodeId;

            L.i(TAG, "Create main controller fabricId is: " + fabricId + " ,nodeId is: " + nodeId);

            // 获取之前创建的controller，如果不存在则创建新的
            ControllerEntry entry = controllers.get(fabricId);
            // A shared controller under the same fabric id is dropped from the map so a main,
            // non-shared one is built in its place; an existing main entry is reused as is.
            if (entry != null && entry.isShared) {
                controllers.remove(fabricId);
                entry = null;
            }
            if (entry == null) {
                ControllerParams.Builder builder = ControllerParams.newBuilder();
                String rcac = fabricInfo.rcac;
                String icac = fabricInfo.icac;
                String noc = fabricInfo.noc;
                builder.setKeypairDelegate(OperationalKeypairDelegate.INSTANCE);
                // Certificates arrive as Base64 without line wraps; an empty icac means the chain
                // has no intermediate certificate, so none is set.
                builder.setRootCertificate(Base64.decode(rcac, Base64.NO_WRAP));
                if (!TextUtils.isEmpty(icac)) {
                    builder.setIntermediateCertificate(Base64.decode(icac, Base64.NO_WRAP));
                }
                builder.setOperationalCertificate(Base64.decode(noc, Base64.NO_WRAP));
                builder.setIpk(IPK);
                builder.setFabricId(fabricId);
                builder.setAdminSubject(nodeId);
                builder.setFailsafeTimerSeconds(FAILSAFE_TIMER_SECONDS);
                builder.setControllerVendorId(VENDOR_ID);
                SecureRandom random = new SecureRandom();
                // Random listen port in 20000..29999: nextInt(10000) gives 0..9999, so a draw of
                // 4321 yields port 24321.
                builder.setUdpListenPort(random.nextInt(10000) + 20000);
                ChipDeviceController controller = new ChipDeviceController(builder.build());
                controller.setNOCChainIssuer(MatterNocChainIssuer.INSTANCE);
                controller.setAttestationTrustStoreDelegate(new MatterAttestationTrustStore(controller));
                // The compressed fabric id is read from the controller now and cached in the entry
                // for getCompressedFabricId.
                controllers.put(fabricId, new ControllerEntry(false, controller.getCompressedFabricId(), controller));

                L.i(TAG, "Main Controller create success.");
            } else {
                L.i(TAG, "Main Controller already created.");
            }
        } catch (Throwable e) {
            // Failures are only logged and no entry is stored, so getController returns null and
            // tries to build again on its next call.
            L.e(TAG, "Create main device controller exception" + e);
        }

    }

    public FabricInfo getFabricInfo() {
        return fabricInfo;
    }

    /**
     * Synchronized so two concurrent callers of this method cannot both see a missing entry and
     * both build a main controller.
     */
    public synchronized ChipDeviceController getController() {
        ControllerEntry controllerEntry = null;
        if (fabricInfo != null) {
            controllerEntry = controllers.get(fabricInfo.fabricId);
            if (controllerEntry == null) {
                // Lazy creation from the stored fabricInfo; the result is still null if that
                // attempt failed.
                createMainController(fabricInfo);
                controllerEntry = controllers.get(fabricInfo.fabricId);
            }
        } else {
            L.e(TAG, "Must initialize first.");
        }
        ChipDeviceController controller = controllerEntry != null ? controllerEntry.controller : null;
        return controller;
    }

    /**
     * Returns 0 when no fabric is set, as getFabricId does.
     */
    public long getNodeId() {
        if (fabricInfo != null) {
            return fabricInfo.nodeId;
        }
        return 0L;
    }

    /**
     * Each controller's shutdownCommissioning errors are ignored so one failure does not stop the
     * rest. Clearing fabricInfo afterwards makes getController return null until a fabric is set
     * again.
     */
    public void shutdown() {
        if (controllers != null && !controllers.isEmpty()) {
            for (Map.Entry<Long, ControllerEntry> pair : controllers.entrySet()) {
                try {
                    pair.getValue().controller.shutdownCommissioning();
                } catch (Throwable e) {

                }
            }
            controllers.clear();
        }
        fabricInfo = null;
    }

    /**
     * 创建共享controller
     */
    public final void createShareController(FabricInfo fabricInfo) {
        // Unlike createMainController, this always builds a new controller and puts it,
        // overwriting any entry already stored for the same fabric id.
        try {
            long fabricId = fabricInfo.fabricId;
            long nodeId = fabricInfo.nodeId;
            L.i(TAG, "Create share controller, fabricId is: " + fabricId + " ,nodeId is: " + nodeId);
            ControllerParams.Builder builder = ControllerParams.newBuilder();
            String rcac = fabricInfo.rcac;
            String icac = fabricInfo.icac;
            String noc = fabricInfo.noc;
            builder.setKeypairDelegate(OperationalKeypairDelegate.INSTANCE);
            builder.setRootCertificate(Base64.decode(rcac, Base64.NO_WRAP));
            if (!TextUtils.isEmpty(icac)) {
                builder.setIntermediateCertificate(Base64.decode(icac, Base64.NO_WRAP));
            }
            builder.setOperationalCertificate(Base64.decode(noc, Base64.NO_WRAP));
            builder.setKeypairDelegate(OperationalKeypairDelegate.INSTANCE);
            builder.setIpk(IPK);
            builder.setFabricId(fabricId);
            builder.setAdminSubject(nodeId);
            builder.setFailsafeTimerSeconds(FAILSAFE_TIMER_SECONDS);
            builder.setControllerVendorId(VENDOR_ID);
            SecureRandom random = new SecureRandom();
            builder.setUdpListenPort(random.nextInt(10000) + 20000);
            ChipDeviceController controller = new ChipDeviceController(builder.build());
            controller.setNOCChainIssuer(MatterNocChainIssuer.INSTANCE);
            controller.setAttestationTrustStoreDelegate(new MatterAttestationTrustStore(controller));
            controllers.put(fabricId, new ControllerEntry(true, controller.getCompressedFabricId(), controller));

            L.i(TAG, "Create share controller success.");
        } catch (Throwable e) {
            L.w(TAG, "Create share device controller exception" + e);
        }
    }

    public void setFabricInfo(FabricInfo fabricInfo) {
        this.fabricInfo = fabricInfo;
    }

    public long getFabricId() {
        if (fabricInfo != null) {
            return fabricInfo.fabricId;
        }
        return 0L;
    }

    public static int getCsaVendorId() {
        // Reads the CSA vendor id from the common config, handing VENDOR_ID to that call.
        int vid = ThingBaseSdk.getFunCommonConfig().getMatterCSAVid(VENDOR_ID);
        return vid;
    }

    /**
     * Lookup only: returns null for an unknown fabric id and never creates a controller.
     */
    public ChipDeviceController getControllerByFabricId(long fabricId) {
        ControllerEntry entry = controllers.get(fabricId);
        ChipDeviceController controller = null;
        if (entry != null) {
            controller = entry.controller;
        }
        return controller;
    }

    public void setPendingNodeId(long pendingNodeId) {
        this.pendingNodeId = pendingNodeId;
    }

    /**
     * 根据fabricInfo创建或获取对应的controller
     */
    public ChipDeviceController getOrCreateController(FabricInfo fabricInfo) {
        // Not synchronized. A main controller already stored under this fabric id is returned too,
        // since only a missing entry triggers creation.
        ControllerEntry controllerEntry = controllers.get(fabricInfo.fabricId);
        if (controllerEntry == null) {
            //创建localController
            createShareController(fabricInfo);
            controllerEntry = controllers.get(fabricInfo.fabricId);
        }
        ChipDeviceController controller = controllerEntry != null ? controllerEntry.controller : null;
        return controller;
    }

    /**
     * Returns 0 when no main controller can be obtained. Otherwise it asks that controller for the
     * native pointer of the device being commissioned under tempNodeId.
     */
    public long getCommissioningPointer(long tempNodeId) {
        long pointer = 0;
        ChipDeviceController deviceController = getController();
        if (deviceController == null) {
            return pointer;
        }
        pointer = deviceController.getDeviceBeingCommissionedPointer(tempNodeId);
        return pointer;
    }

    public long getPendingNodeId() {
        return pendingNodeId;
    }

    /**
     * Returns the cached compressed id, or 0 when no controller exists for this fabric id.
     */
    public long getCompressedFabricId(long fabricId) {
        ControllerEntry entry = controllers.get(fabricId);
        return entry != null ? entry.compressedFabricId : 0;
    }

    /**
     * An msv below 1 on a non-Thread device flagged isThingMatter returns VENDOR_ID. For example,
     * msv 0 with a non-THREAD type and isThingMatter true gives VENDOR_ID. The same with THREAD
     * type, or any msv of 1 or more, gives getCsaVendorId().
     */
    public static int resolveVendorId(DiscoveryResult discoveryResult) {
        int vendorId = discoveryResult.featureInfo.msv;
        MatterDeviceTypeEnum deviceType = discoveryResult.deviceType;
        if (vendorId < 1 && deviceType != MatterDeviceTypeEnum.THREAD && discoveryResult.isThingMatter) {
            return VENDOR_ID;
        }
        vendorId = ChipDeviceControllerManager.getCsaVendorId();
        return vendorId;
    }

    public AndroidChipPlatform initPlatform(Context context) {
        if (chipPlatform == null && context != null) {
            // The native library is loaded before any platform object is constructed; once built,
            // later calls return the same platform.
            ChipDeviceController.loadJni();
            chipPlatform = new AndroidChipPlatform(
                    new AndroidBleManager(),
                    MatterKeyValueStore.getInstance(),
                    new PreferencesConfigurationManager(context),
                    NsdResolver.getInstance(),
                    NsdManagerInstance.INSTANCE.getNsdManagerServiceBrowser(context),
                    new ChipMdnsCallbackImpl(),
                    new DiagnosticDataProviderImpl(context));
        }
        return chipPlatform;
    }

    public void cleanAllSessions() {
        try {
            L.i(TAG, "clean  all session of controller.");
            // Only the main fabric's controller is touched, and its entry stays in the map after
            // close.
            if (fabricInfo != null) {
                ControllerEntry entry = controllers.get(fabricInfo.fabricId);
                if (entry != null) {
                    L.d(TAG, "start clear session");
                    entry.controller.cleanSession();
                    entry.controller.close();
                }
            }
            L.i(TAG, "clean all session success.");

        } catch (Throwable e) {
            L.e(TAG, "clean all session failed.", e);
        }
    }
}
