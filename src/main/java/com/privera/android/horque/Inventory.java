/*
 * Holds product details and purchases in two maps keyed by product id and by SKU. Adding an entry
 * whose key already exists replaces the earlier one.
 */
package com.privera.android.horque;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Inventory {

    Map<String, SkuDetails> skuDetails = new HashMap<>();
    Map<String, Purchase> purchases = new HashMap<>();

    Inventory() {

    }

    public Purchase getPurchase(String sku) {

        return purchases.get(sku);
    }

    List<String> getPurchaseIds() {
        List<String> keys = new ArrayList<>(purchases.keySet());
        return keys;
    }

    /**
     * Returns the SKUs of purchases whose item type equals itemType exactly. The result is empty
     * when none match, and its order follows the HashMap.
     */
    List<String> getIdsByType(String itemType) {
        List<String> ids = new ArrayList<>();
        for (Purchase purchase : purchases.values()) {
            if (purchase.getItemType().equals(itemType))
                ids.add(purchase.getSku());
        }
        return ids;

    }

    void addSkuDetails(SkuDetails details) {
        skuDetails.put(details.getProductId(), details);
    }

    void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }
}
