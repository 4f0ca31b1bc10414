/*
 * Parses a six-byte audio response header into version, a two-byte sequence number, type, flag and
 * status, and reports through needResponse whether the type byte asks for a reply.
 */
package com.calverex.sdk.ble.core.packet.bean;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class AudioTransparentResp extends Reps {

    public int version;
    public byte[] sn;
    public int type;

    public int flag;

    public int status;

    /**
     * type holds the sign-extended byte, so the shift gives 0 for raw values 0x00 to 0x7F and -1
     * when the high bit is set; a reply is needed only when that bit is clear.
     */
    public boolean needResponse(){
        return (type >> 7) == 0;
    }

    @Override
    public void parseRep(byte[] data) {
        // Six bytes are exactly what the reads below consume: 1 version, 2 sn, 1 type, 1 flag, 1
        // status; extra bytes are ignored.
        if (null!= data && data.length>=6){
            ByteBuffer buffer = ByteBuffer.wrap(data);

            version = buffer.get() & 0xFF;
            if (version != 0 && version != 1) {
                return;
            }
            sn = new byte[2];
            buffer.get(sn);
            type = buffer.get();
            flag = buffer.get();
            status = buffer.get();
            success = true;
        }else {
            success = false;
        }
    }

    @Override
    public String toString() {
        return "AudioTransparentResp{" +
                "version=" + version +
                ", sn=" + Arrays.toString(sn) +
                ", type=" + type +
                ", flag=" + flag +
                ", status =" + status +
                '}';
    }
}
