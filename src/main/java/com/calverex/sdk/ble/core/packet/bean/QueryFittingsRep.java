/*
 * Decodes a seven-byte accessory query reply into a hex mac string and a group number.
 */
package com.calverex.sdk.ble.core.packet.bean;

import com.calverex.sdk.bluetooth.BytesUtil;

import java.nio.ByteBuffer;

public class QueryFittingsRep extends Reps {

    public String mac;

    public int group;

    @Override
    public void parseRep(byte[] data) {
        if (null==data||data.length<7){
            success = false;
            return;
        }
        // The layout is a 6-byte mac followed by a 1-byte group.
        ByteBuffer buffer = ByteBuffer.wrap(data);
        byte[]macByte = new byte[6];
        buffer.get(macByte);
        mac =BytesUtil.bytesToHexString(macByte);
        // The group byte is sign-extended, so raw values from 0x80 up are stored as negative ints.
        group =buffer.get();
        success = true;
    }
}
