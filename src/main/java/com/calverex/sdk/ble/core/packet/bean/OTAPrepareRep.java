/*
 * Decodes a three-byte OTA prepare reply of version, type and state, accepting only version 0.
 */
package com.calverex.sdk.ble.core.packet.bean;

import com.calverex.sdk.ble.utils.BLog;

public class OTAPrepareRep extends Reps {

    public int version;
    public int type;
    public int state;

    @Override
    public void parseRep(byte[] data) {
        // Null or short input throws inside the try, and the catch turns that into success false
        // instead of propagating.
        try {
            version = data[0] & 0xFF;
            if (version != 0) {
                success = false;
                BLog.e("OTAPrepareRep","version not supported");
                return;
            }
            type =data[1] & 0xFF;
            state =data[2] &0xFF;
            success = true;
        }catch (Exception e){
            BLog.e("OTAPrepareRep","parseRep error: "+e);
            success=false;
        }
    }
}
