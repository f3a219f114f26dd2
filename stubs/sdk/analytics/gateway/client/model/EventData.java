/* Stand-in for the Helios API gateway client model (not available here): an event's ids, names and params. */
package analytics.gateway.client.model;

import java.math.BigDecimal;
import java.util.List;

public class EventData {
    private String eventName;
    private BigDecimal timestamp;
    private String deviceId;
    private String userId;
    private String sessionId;
    private String eventId;
    private String eventGroup;
    private String eventTag;
    private List<Object> payload;
    private EventParams params;

    public void setEventName(String eventName) { this.eventName = eventName; }
    public BigDecimal getTimestamp() { return timestamp; }
    public void setTimestamp(BigDecimal timestamp) { this.timestamp = timestamp; }
    public void setDeviceId(String deviceId) { this.deviceId = deviceId; }
    public void setUserId(String userId) { this.userId = userId; }
    public void setSessionId(String sessionId) { this.sessionId = sessionId; }
    public String getEventId() { return eventId; }
    public void setEventId(String eventId) { this.eventId = eventId; }
    public void setEventGroup(String eventGroup) { this.eventGroup = eventGroup; }
    public void setEventTag(String eventTag) { this.eventTag = eventTag; }
    public void setPayload(List<Object> payload) { this.payload = payload; }
    public EventParams getParams() { return params; }
    public void setParams(EventParams params) { this.params = params; }
}
