/*
 * Stand-in for the CHIP (Matter) controller library, which no registry serves: only the members this
 * SDK calls, in the shapes its callers use. See README.
 */
package chip.devicecontroller.model;

public final class Status {
    public enum Code { Success, Failure, UnsupportedAttribute, UnsupportedCommand, ConstraintError }

    private final Code status;

    public Status(Code status) {
        this.status = status;
    }

    public Code getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return status.name();
    }
}
