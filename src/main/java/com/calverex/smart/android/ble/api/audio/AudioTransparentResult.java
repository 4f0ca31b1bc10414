/*
 * Holds the result of a transparent audio data exchange in public fields; toString prints the sn
 * bytes element by element through Arrays.toString.
 */
package com.calverex.smart.android.ble.api.audio;

import java.util.Arrays;

public class AudioTransparentResult {

    public int version;
    public byte[] sn;
    public int type;
    public int flag;
    public boolean success;

    @Override
    public String toString() {
        return "AudioTransparentResp{" +
                "version=" + version +
                ", sn=" + Arrays.toString(sn) +
                ", type=" + type +
                ", flag=" + flag +
                ", success =" + success +
                '}';
    }

}
