/*
 * Envelope for a Yu message between nodes: protocol, type, sender node and target, sequence
 * number, an int field v, per-device status entries and optional extras.
 */
package com.calverex.sdk.yu.bean;

import com.calverex.sdk.yu.api.bean.YuChannelDevStatusBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YuMessage {


    public int protocol;
    public String type;
    public String from;//nodeId
    public String target;
    public long seq;
    public int v;
    public List<YuChannelDevStatusBean> data;
    public Map<String,Object> ext;

    public YuMessage(){}

    /**
     * Creates the ext map lazily on first use, so messages without extras keep ext null; a later
     * put with the same key replaces the earlier value.
     */
    public void putExt(String key,Object value){
        if (ext == null){
            ext = new HashMap<>();
        }
        ext.put(key,value);
    }

    @Override
    public String toString() {
        return "YuMessage{" +
                "protocol=" + protocol +
                ", type='" + type + '\'' +
                ", from='" + from + '\'' +
                ", target='" + target + '\'' +
                ", seq=" + seq +
                ", v=" + v +
                ", data=" + data +
                ", ext=" + ext +
                '}';
    }

    public YuMessage(int protocol, String type) {
        this.protocol = protocol;
        this.type = type;
    }
}
