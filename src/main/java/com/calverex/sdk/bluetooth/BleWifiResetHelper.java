/*
 * Opens a ThingBleProtocol link to the scanned device and drives one exchange over it. The status
 * callback sends the reset once the link reports CONNECTED, and a data listener for the reply
 * command ends the exchange. A shared answered flag ties the two callbacks together, so a
 * disconnect after the reply, including the one the reply itself causes, reports no error.
 */
package com.calverex.sdk.bluetooth;

import com.alibaba.fastjson.JSONObject;
import com.calverex.sdk.ble.core.BleProtocolInit;
import com.calverex.sdk.ble.core.packet.bean.StatusRep;
import com.calverex.smart.android.ble.api.ScanDeviceBean;
import com.calverex.smart.android.ble.bean.ResetBleSetting;
import com.calverex.smart.sdk.api.IResultCallback;

/**
 * Resets a BLE+Wi-Fi device: connects to it, sends the reset command (0x0030, JSON
 * {"key", "random"}), and hears its status (0x8030, StatusRep: 0 is done) before disconnecting.
 */
public class BleWifiResetHelper {
    static final int CMD_RESET = 0x0030;
    static final int CMD_RESET_REPLY = 0x8030;
    static final String ERROR_RESET = "207232";

    public void startReset(ResetBleSetting setting, IResultCallback callback) {
        ScanDeviceBean packet = setting.getPacket();
        // One-element arrays hold the link and the flag so the lambda and the listener can read
        // and set them, since captured locals must be effectively final.
        ThingBleProtocol[] link = new ThingBleProtocol[1];
        boolean[] answered = new boolean[1];
        link[0] = new ThingBleProtocol(BleProtocolInit.getInstance().getContext(), packet.getUuid(), packet.getAddress(),
                (deviceId, status) -> {
                    if (ThingBleProtocol.CONNECTED.equals(status)) {
                        JSONObject body = new JSONObject();
                        body.put("key", setting.getEncryptedKey());
                        body.put("random", setting.getRandom());
                        // The payload is two zero bytes followed by the JSON as UTF-8, and no send
                        // callback is given.
                        link[0].send(CMD_RESET, BleDataUtil.concat(new byte[2], BleDataUtil.stringToBytes(body.toJSONString())), null);
                    } else if (!answered[0]) {
                        answered[0] = true;
                        callback.onError(ERROR_RESET, "device disconnected");
                    }
                });
        link[0].addDataReceiveListener(new DataReceiveListener() {
            @Override
            public int getReceiveCmd() {
                return CMD_RESET_REPLY;
            }

            @Override
            public int getSubCmd() {
                return 0;
            }

            @Override
            public boolean onReceiveComplete(int subCmd, byte[] data) {
                StatusRep rep = new StatusRep();
                rep.parseRep(data);
                // Set before disconnect so the disconnect status this causes takes the silent
                // path.
                answered[0] = true;
                link[0].disconnect();
                // Both the parse and the status must succeed; any other reply is reported as
                // refused.
                if (rep.success && rep.status) {
                    callback.onSuccess();
                } else {
                    callback.onError(ERROR_RESET, "device refused the reset");
                }
                return true;
            }

            @Override
            public boolean onReceiveError(int errorCode, String errorMessage) {
                return false;
            }
        });
        // The listener is registered before connect so it is in place for the reply.
        link[0].connect();
    }
}
