/* Stand-in for the Helios API gateway client model (not available here): one event and the hash of its user. */
package analytics.gateway.client.model;

public class Event {
    private EventData data;
    private String hash;

    public EventData getData() {
        return data;
    }

    public void setData(EventData data) {
        this.data = data;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }
}
