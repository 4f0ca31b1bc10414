/*
 * Stand-in for the CHIP (Matter) controller library, which no registry serves: only the members this
 * SDK calls, in the shapes its callers use. See README.
 */
package chip.devicecontroller.model;

public final class AttributeWriteRequest {
    private final int endpointId;
    private final long clusterId;
    private final long attributeId;
    private final String json;

    private AttributeWriteRequest(int endpointId, long clusterId, long attributeId, String json) {
        this.endpointId = endpointId;
        this.clusterId = clusterId;
        this.attributeId = attributeId;
        this.json = json;
    }

    public static AttributeWriteRequest newInstance(int endpointId, long clusterId, long attributeId, String json) {
        return new AttributeWriteRequest(endpointId, clusterId, attributeId, json);
    }

    public ChipAttributePath getAttributePath() {
        return ChipAttributePath.newInstance(endpointId, clusterId, attributeId);
    }

    public String getJsonString() {
        return json;
    }
}
