/* Stand-in for the Helios API gateway client model (not available here): the device an event comes from. */
package analytics.gateway.client.model;

public class DeviceInfo {
    private String deviceModel;
    private String osVersion;
    private String platform;
    private String manufacturer;
    private String locale;

    public void setDeviceModel(String deviceModel) { this.deviceModel = deviceModel; }
    public void setOsVersion(String osVersion) { this.osVersion = osVersion; }
    public void setPlatform(String platform) { this.platform = platform; }
    public void setManufacturer(String manufacturer) { this.manufacturer = manufacturer; }
    public void setLocale(String locale) { this.locale = locale; }
}
