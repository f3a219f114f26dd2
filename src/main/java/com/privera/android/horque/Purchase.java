package com.privera.android.horque;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    String itemType;
    String sku;
    String json;

    /**
     * Read from the store's purchase JSON; a missing productId gives "" as the SKU.
     */
    public Purchase(String itemType, String jsonPurchaseInfo) throws JSONException {
        this.itemType = itemType;
        json = jsonPurchaseInfo;
        JSONObject o = new JSONObject(json);
        sku = o.optString("productId");
    }

    public String getItemType() { return itemType; }
    public String getSku() { return sku; }
}
