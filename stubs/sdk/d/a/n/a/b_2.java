/* Stand-in for the Helios gateway client builder (not available here): builds the client with an api key. */
package d.a.n.a;

import analytics.gateway.client.GatewayClient;

public class b_2 {
    private String apiKey;

    public b_2 a(String apiKey) {
        this.apiKey = apiKey;
        return this;
    }

    public <T> T a(Class<T> type) {
        return type.cast(new GatewayClient(apiKey));
    }
}
