/*
 * Stand-in for the Helios API gateway (the game's server, not available here). It keeps a copy of
 * every ledger it takes in `ledgers`, refuses a ledger without an application id or from a client
 * built without an api key, and is offline only after setOffline(reason).
 */
package analytics.gateway.client;

import analytics.gateway.client.model.ApiResponse;
import analytics.gateway.client.model.EventLedger;
import vendor.net.http.error.NetworkException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GatewayClient implements ApiClient {
    public static final List<EventLedger> ledgers = new CopyOnWriteArrayList<>();
    private static String offlineReason;
    private final String apiKey;

    public GatewayClient(String apiKey) {
        this.apiKey = apiKey;
    }

    /** A non-null reason makes every send throw NetworkException with it; null goes back online. */
    public static void setOffline(String reason) {
        offlineReason = reason;
    }

    @Override
    public ApiResponse send(String applicationId, EventLedger ledger) throws NetworkException {
        String reason = offlineReason;
        if (reason != null) {
            throw new NetworkException(reason);
        }
        int count = ledger.getEvents().size();
        boolean taken = applicationId != null && !applicationId.isEmpty() && apiKey != null && !apiKey.isEmpty();
        System.out.println("Helios gateway: " + (taken ? "took " : "refused ") + count + " events for app '" + applicationId + "'");
        if (taken) {
            // A copy, because the cache later removes the sent events from the ledger it sent.
            EventLedger copy = new EventLedger();
            copy.setEvents(new ArrayList<>(ledger.getEvents()));
            ledgers.add(copy);
        }
        return new ApiResponse(taken);
    }
}
