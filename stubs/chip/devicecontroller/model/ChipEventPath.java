/*
 * Stand-in for the CHIP (Matter) controller library, which no registry serves: only the members this
 * SDK calls, in the shapes its callers use. See README.
 */
package chip.devicecontroller.model;

public final class ChipEventPath {
    private final int endpointId;
    private final long clusterId;
    private final long eventId;

    private ChipEventPath(int endpointId, long clusterId, long eventId) {
        this.endpointId = endpointId;
        this.clusterId = clusterId;
        this.eventId = eventId;
    }

    public static ChipEventPath newInstance(int endpointId, long clusterId, long eventId) {
        return new ChipEventPath(endpointId, clusterId, eventId);
    }

    public int getEndpointId() {
        return endpointId;
    }

    public long getClusterId() {
        return clusterId;
    }

    public long getEventId() {
        return eventId;
    }
}
