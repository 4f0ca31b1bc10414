/*
 * Stand-in for the CHIP (Matter) controller library, which no registry serves: only the members this
 * SDK calls, in the shapes its callers use. See README.
 */
package chip.devicecontroller.model;

import org.json.JSONObject;

public final class InvokeElement {
    private final int endpointId;
    private final long clusterId;
    private final long commandId;
    private final byte[] tlv;
    private final JSONObject json;

    private InvokeElement(int endpointId, long clusterId, long commandId, byte[] tlv, JSONObject json) {
        this.endpointId = endpointId;
        this.clusterId = clusterId;
        this.commandId = commandId;
        this.tlv = tlv;
        this.json = json;
    }

    public static InvokeElement newInstance(int endpointId, long clusterId, long commandId, byte[] tlv,
            JSONObject json) {
        return new InvokeElement(endpointId, clusterId, commandId, tlv, json);
    }

    public int getEndpointId() {
        return endpointId;
    }

    public long getClusterId() {
        return clusterId;
    }

    public long getCommandId() {
        return commandId;
    }

    public byte[] getTlvByteArray() {
        return tlv;
    }

    public JSONObject getJsonObject() {
        return json;
    }
}
