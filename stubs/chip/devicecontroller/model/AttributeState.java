/*
 * Stand-in for the CHIP (Matter) controller library, which no registry serves: only the members this
 * SDK calls, in the shapes its callers use. See README.
 */
package chip.devicecontroller.model;

import org.json.JSONObject;

/** One attribute's value as read: the plain value and its JSON form. */
public final class AttributeState {
    private final Object value;
    private final JSONObject json;

    public AttributeState(Object value, JSONObject json) {
        this.value = value;
        this.json = json;
    }

    public Object getValue() {
        return value;
    }

    public JSONObject getJson() {
        return json;
    }
}
