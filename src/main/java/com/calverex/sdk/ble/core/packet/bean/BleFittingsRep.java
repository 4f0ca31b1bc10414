/*
 * Splits a response into consecutive 10-byte accessory records, each decoded into a FittingsInfo
 * with type, hex mac, group and hex short code.
 */
package com.calverex.sdk.ble.core.packet.bean;

import com.calverex.sdk.bluetooth.BytesUtil;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class BleFittingsRep extends Reps{
    public List<FittingsInfo> fittingsInfos;
    @Override
    public void parseRep(byte[] data) {
        if (null==data){
            success =false;
            return;
        }
        fittingsInfos = new ArrayList<>();
        ByteBuffer buffer =ByteBuffer.wrap(data);
        // Each record is 1 type + 6 mac + 1 group + 2 short-code bytes; a trailing remainder under
        // 10 bytes is dropped, so 25 bytes yield two records.
        while(buffer.remaining() >= 10){
            FittingsInfo fittingsInfo = new FittingsInfo();
            fittingsInfo.type = buffer.get();
            byte[] macByte  =  new byte[6];
            buffer.get(macByte);
            fittingsInfo.mac = BytesUtil.bytesToHexString(macByte);
            fittingsInfo.group = buffer.get();
            byte[]shortByte = new byte[2];
            buffer.get(shortByte);
            fittingsInfo.shortCode= BytesUtil.bytesToHexString(shortByte);
            fittingsInfos.add(fittingsInfo);
        }

        // success is set true only when at least one record was read; for shorter non-null input
        // it is left as it was.
        if (!fittingsInfos.isEmpty()){
            success =true;
        }
    }


    public static class FittingsInfo {
        public int type;
        public String mac;
        public int group;
        public String shortCode;
    }
}
