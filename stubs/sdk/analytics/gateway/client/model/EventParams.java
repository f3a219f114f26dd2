/* Stand-in for the Helios API gateway client model (not available here): an event's device, user, parameters and items. */
package analytics.gateway.client.model;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public class EventParams {
    private DeviceInfo deviceInfo;
    private UserProfile userProfile;
    private Map<String, BigDecimal> intParameters;
    private Map<String, String> stringParameters;
    private List<ItemEntry> items;
    private List<RevenueItem> revenueItems;

    public void setDeviceInfo(DeviceInfo deviceInfo) { this.deviceInfo = deviceInfo; }
    public void setUserProfile(UserProfile userProfile) { this.userProfile = userProfile; }
    public Map<String, BigDecimal> getIntParameters() { return intParameters; }
    public void setIntParameters(Map<String, BigDecimal> intParameters) { this.intParameters = intParameters; }
    public Map<String, String> getStringParameters() { return stringParameters; }
    public void setStringParameters(Map<String, String> stringParameters) { this.stringParameters = stringParameters; }
    public List<ItemEntry> getItems() { return items; }
    public void setItems(List<ItemEntry> items) { this.items = items; }
    public List<RevenueItem> getRevenueItems() { return revenueItems; }
    public void setRevenueItems(List<RevenueItem> revenueItems) { this.revenueItems = revenueItems; }
}
