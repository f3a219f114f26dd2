/* Stand-in for the Helios API gateway client model (not available here): a purchase an event reports. */
package analytics.gateway.client.model;

import java.math.BigDecimal;

public class RevenueItem {
    private String productId;
    private BigDecimal price;
    private String currency;

    public void setProductId(String productId) { this.productId = productId; }
    public void setPrice(BigDecimal price) { this.price = price; }
    public void setCurrency(String currency) { this.currency = currency; }
}
