package com.privera.android.horque;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    String itemType;
    String sku;

    /**
     * Read from the store's purchase JSON; a missing productId gives "" as the SKU.
     */
    public Purchase(String itemType, String jsonPurchaseInfo) throws JSONException {
        this.itemType = itemType;
        // Malformed JSON throws JSONException here, so no Purchase is built.
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        sku = o.optString("productId");
    }

    public String getItemType() { return itemType; }
    public String getSku() { return sku; }
}
