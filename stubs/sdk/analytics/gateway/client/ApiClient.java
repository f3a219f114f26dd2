/* Stand-in for the Helios API gateway client (not available here): sends a ledger of events for an application. */
package analytics.gateway.client;

import analytics.gateway.client.model.ApiResponse;
import analytics.gateway.client.model.EventLedger;
import vendor.net.http.error.NetworkException;

public interface ApiClient {
    ApiResponse send(String applicationId, EventLedger ledger) throws NetworkException;
}
