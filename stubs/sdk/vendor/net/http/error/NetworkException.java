/* Stand-in for the Helios gateway client's network error (not available here): thrown when the gateway can't be reached. */
package vendor.net.http.error;

public class NetworkException extends Exception {
    private final String reason;

    public NetworkException(String reason) {
        super(reason);
        this.reason = reason;
    }

    public String getReason() {
        return reason;
    }
}
