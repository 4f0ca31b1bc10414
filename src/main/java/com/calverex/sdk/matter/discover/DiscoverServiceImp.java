/*
 * Runs mDNS discovery of "_matterc._udp." records through the NsdUDPResolver singleton, restarting
 * the resolver every 30 seconds on a main-thread handler until the caller's deadline passes. The
 * resolver reports each record to hostAddressListener. That listener parses the record's rotating
 * identifier into UuidInfo, cancels the retry loop, and passes the record to every registered
 * listener, sometimes after a delay taken from the cache. The listener set is static and shared by
 * all callers. startDiscoveryServicesByNsd adds a listener, and releaseDiscovery clears every
 * listener along with all pending handler work.
 */
package com.calverex.sdk.matter.discover;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.calverex.sdk.matter.api.IDiscoverBonjourService;
import com.calverex.sdk.matter.api.IHostAddressListener;
import com.calverex.sdk.matter.api.IMatterNsdDiscoverListener;
import com.calverex.sdk.matter.config.MatterErrorCode;
import com.calverex.sdk.matter.util.uuid.ThingMatterUUIDParser;
import com.calverex.sdk.matterlib.MatterCacheWrapper;
import com.calverex.sdk.matterlib.MatterConstants;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.sdk.api.IDiscoveryServiceListener;
import com.calverex.smart.sdk.bean.ConnectResult;
import com.calverex.smart.sdk.bean.MatterDiscoveryInfo;
import com.calverex.smart.sdk.bean.UuidInfo;

import java.io.Serializable;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * thing matter service to discover.
 * <p>
 * {@link #startDiscoveryServicesByNsd(long, IMatterNsdDiscoverListener)} to discovery mdns & retry.
 */
public class DiscoverServiceImp implements IDiscoverBonjourService {
    public static final String TAG = "thing_matter DiscoverServiceImp";

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly constructed
     * object.
     */
    public static volatile DiscoverServiceImp instance;

    public IHostAddressListener hostAddressListener;

    /**
     * send msg retry for the discover mDnd device.
     */
    public static final int MSG_RETRY_DISCOVERY = 111;

    /**
     * Duration of retries per request（30s）
     */
    public static final int RETRY_DELAY_MS = 30000;

    /**
     * Static, so listeners from every caller share one set, and a listener added twice is stored
     * once. Copy-on-write iteration in notifyListeners sees a snapshot and does not throw if a
     * listener removes itself meanwhile.
     */
    public static final CopyOnWriteArraySet<IMatterNsdDiscoverListener> listeners = new CopyOnWriteArraySet<>();

    /**
     * time out to retry.
     */
    public final Handler retryHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Each retry message carries a RetryBean with an absolute elapsedRealtime deadline.
            // Example: start at 1000 with timeOut 90000, so the deadline is 91000; checks run at
            // 31000, 61000 and 91000 (not greater, so it restarts again), then at 121000 the
            // timeout reaches only that bean's listener.
            if (MSG_RETRY_DISCOVERY == msg.what) {
                RetryBean retryBean = (RetryBean) msg.obj;
                long currentTimestamp = SystemClock.elapsedRealtime();
                L.d(TAG, "Current elapsedRealtime: " + currentTimestamp);
                if (currentTimestamp > retryBean.endTimestamp) {
                    removeMessages(MSG_RETRY_DISCOVERY);
                    L.i(TAG, "Scan time out.");
                    retryBean.listener.onError(MatterErrorCode.NSD_SD_SCAN_TIMEOUT, "Scan time out.");
                    return;
                }
                L.i(TAG, "Retry dns sd discovery, " + retryBean);

                //stop before start.
                NsdUDPResolver.INSTANCE.stop();
                startDnsSdResolver();

                // The looper recycles the handled message once handleMessage returns, so the same
                // RetryBean is carried forward in a new Message.
                Message retryMsg = Message.obtain();
                retryMsg.what = MSG_RETRY_DISCOVERY;
                retryMsg.obj = retryBean;
                sendMessageDelayed(retryMsg, RETRY_DELAY_MS);
            }
        }
    };

    /**
     * Hooks this instance into the resolver's callbacks; getInstance keeps this to one
     * construction in normal use.
     */
    public DiscoverServiceImp() {
        hostAddressListener = new IHostAddressListener() {
            @Override
            public void hostAddress(MatterDiscoveryInfo info) {
                L.d(TAG, "discover mdns record: " + info);
                resolveUuidInfo(info);
                // Any record ends the retry loop, so no timeout is reported afterwards; the
                // resolver itself keeps running.
                retryHandler.removeMessages(MSG_RETRY_DISCOVERY);

                long delayTime = computeRetryDelay(info);
                if (delayTime == 0) {
                    notifyListeners(info);
                    return;
                }
                // Posted on retryHandler so that releaseDiscovery's
                // removeCallbacksAndMessages(null) also cancels notifications still waiting out
                // their delay.
                retryHandler.postDelayed(() -> notifyListeners(info), delayTime);
            }

            @Override
            public void onFailure(String error, String errorMsg) {
                // Failures are only logged; the retry loop carries on and retries until the
                // deadline.
                L.w(TAG, errorMsg);
            }
        };
        NsdUDPResolver.INSTANCE.setListener(hostAddressListener);
    }

    public static DiscoverServiceImp getInstance() {
        if (instance == null) {
            synchronized (DiscoverServiceImp.class) {
                if (instance == null) {
                    instance = new DiscoverServiceImp();
                }
            }
        }
        return instance;
    }

    /**
     * Delay before notifying listeners, only for multi-gateway devices that reuse their node id.
     */
    public final long computeRetryDelay(MatterDiscoveryInfo info) {
        // Stays 0 for a null info or when either flag is unset, which makes hostAddress notify at
        // once.
        long delayTime = 0;
        UuidInfo uuidInfo = info != null ? info.uuidInfo : null;
        if (uuidInfo != null && uuidInfo.nodeIdReuseFlag && uuidInfo.isMultiGw()) {
            int vendorId = info.vendorId;
            int productId = info.productId;
            int discriminator = info.discriminator;
            // The delay is looked up by vendor id, product id and discriminator for the MDNS
            // discovery type.
            delayTime = MatterCacheWrapper.getInstance().getDelayTime(vendorId, productId, discriminator, ConnectResult.DiscoveryType.MDNS);
        }
        return delayTime;
    }

    public final void notifyListeners(MatterDiscoveryInfo info) {
        // Runs on the caller's thread: the resolver's thread for immediate records, the main
        // thread for delayed ones.
        for (IMatterNsdDiscoverListener listener : listeners) {
            listener.matterDnsDiscover(info);
        }
    }

    @Override
    public void startDiscoveryServicesByNsd(long timeOut, IMatterNsdDiscoverListener listener) {
        L.i(TAG, "start discovery services by nsd, timeout: " + timeOut);
        long currentTimestamp = SystemClock.elapsedRealtime();
        long endTimestamp = currentTimestamp + timeOut;
        L.d(TAG, "all elapsedRealtime: " + endTimestamp);

        // Only one retry chain runs at a time. A second call drops the earlier RetryBean, so that
        // earlier listener never receives the timeout error.
        retryHandler.removeMessages(MSG_RETRY_DISCOVERY);
        Message message = Message.obtain();
        message.what = MSG_RETRY_DISCOVERY;
        message.obj = new RetryBean(endTimestamp, listener);
        // The resolver starts at once and the first deadline check comes 30 s later, so a timeOut
        // of 0 fails at that first check.
        retryHandler.sendMessageDelayed(message, RETRY_DELAY_MS);

        addListener(listener);
        startDnsSdResolver();
    }

    @Override
    public void connectDeviceByBle(int discriminator, boolean shortDiscriminator, long timeout, IDiscoveryServiceListener iDiscoveryServiceListener) {
    }

    public void releaseDiscovery() {
        NsdUDPResolver.INSTANCE.stop();
        retryHandler.removeMessages(MSG_RETRY_DISCOVERY);
        // removeCallbacksAndMessages(null) already covers the retry messages as well as the
        // delayed notification runnables.
        retryHandler.removeCallbacksAndMessages(null);
        // Clears the shared static set, which drops listeners registered by every caller.
        listeners.clear();
    }

    public final void addListener(IMatterNsdDiscoverListener iMatterNsdDiscoverListener) {
        listeners.add(iMatterNsdDiscoverListener);

    }

    public void removeListener(IMatterNsdDiscoverListener iMatterNsdDiscoverListener) {
        listeners.remove(iMatterNsdDiscoverListener);
    }

    public final void startDnsSdResolver() {
        L.i(TAG, "discover dns sd record");
        try {
            // The global status is set before starting. If start throws, the resolver is stopped
            // and the error is only logged; the caller is not told.
            MatterConstants.currentStatus = MatterConstants.STATUS_DISCOVERY_DNSSD;
            L.i(TAG, "[PAIR_MATTER_ ] current status is: " + MatterConstants.STATUS_DISCOVERY_DNSSD);
            NsdUDPResolver.INSTANCE.start("_matterc._udp.");
        } catch (Throwable e) {
            e.printStackTrace();
            NsdUDPResolver.INSTANCE.stop();
            L.e(TAG, e.toString(), e);
        }
    }

    public final void resolveUuidInfo(MatterDiscoveryInfo info) {
        // Prefers thingRotatingDeviceIdentifier and falls back to rotatingDeviceIdentifier. info
        // must be non-null because it is dereferenced here.
        String uuid = info.thingRotatingDeviceIdentifier;
        if (TextUtils.isEmpty(uuid)) {
            uuid = info.rotatingDeviceIdentifier;
        }
        if (!TextUtils.isEmpty(uuid)) {
            try {
                UuidInfo uuidInfo = ThingMatterUUIDParser.INSTANCE.parseUuidInfo(uuid);
                if (uuidInfo != null) {
                    info.uuidInfo = uuidInfo;
                } else {
                    L.w(TAG, "thing uuid info is empty.");
                    // An unparseable identifier gets an empty UuidInfo rather than null. If the
                    // parser throws, the existing uuidInfo is left unchanged.
                    info.uuidInfo = new UuidInfo();
                }
            } catch (Throwable e) {
                L.w(TAG, "parse thing uuid error：" + e);
            }
        }
    }

    /**
     * Pairs a retry chain's deadline with the listener that receives its timeout.
     */
    public static class RetryBean implements Serializable {
        long endTimestamp;
        IMatterNsdDiscoverListener listener;

        public RetryBean(long endTimestamp, IMatterNsdDiscoverListener listener) {
            this.endTimestamp = endTimestamp;
            this.listener = listener;
        }

        @Override
        public String toString() {
            return "RetryBean{" +
                    ", endTimestamp=" + endTimestamp +
                    ", listener=" + listener +
                    '}';
        }
    }
}
