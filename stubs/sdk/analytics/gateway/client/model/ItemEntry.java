/* Stand-in for the Helios API gateway client model (not available here): an item an event reports. */
package analytics.gateway.client.model;

public class ItemEntry {
    private String name;
    private String type;
    private int amount;
    private int balance;

    public void setName(String name) { this.name = name; }
    public void setType(String type) { this.type = type; }
    public void setAmount(int amount) { this.amount = amount; }
    public void setBalance(int balance) { this.balance = balance; }
}
