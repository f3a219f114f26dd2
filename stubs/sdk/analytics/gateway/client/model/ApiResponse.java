/* Stand-in for the Helios API gateway client model (not available here): the gateway's answer to a ledger. */
package analytics.gateway.client.model;

public class ApiResponse {
    private final boolean taken;

    public ApiResponse(boolean taken) {
        this.taken = taken;
    }

    /** The ledger was taken. */
    public boolean onSuccess() {
        return taken;
    }

    /** The ledger was refused. */
    public boolean onFailure() {
        return !taken;
    }
}
