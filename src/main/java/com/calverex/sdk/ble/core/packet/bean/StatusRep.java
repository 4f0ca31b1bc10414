/*
 * Reads the first byte as a status flag, true when it equals zero, and marks the parse successful.
 */
package com.calverex.sdk.ble.core.packet.bean;

public class StatusRep extends Reps {
    public boolean status;
    @Override
    public void parseRep(byte[] data) {
        try {
           status=data[0]==0 ;
            success=true;
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
