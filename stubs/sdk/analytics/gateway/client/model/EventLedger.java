/* Stand-in for the Helios API gateway client model (not available here): the events sent together. */
package analytics.gateway.client.model;

import java.util.List;

public class EventLedger {
    private List<Event> events;

    public List<Event> getEvents() {
        return events;
    }

    public void setEvents(List<Event> events) {
        this.events = events;
    }
}
