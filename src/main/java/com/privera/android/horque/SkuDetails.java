/*
 * Parses one product's JSON and keeps its productId, price and title, with any missing key read as
 * "". Malformed JSON makes the constructor throw JSONException, and toString returns the raw JSON.
 */
package com.privera.android.horque;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    String title;
    String productId;
    String price;
    String json;

    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {

        json = jsonSkuDetails;
        JSONObject o = new JSONObject(json);
        productId = o.optString("productId");
        o.optString("type");
        price = o.optString("price");
        title = o.optString("title");
        o.optString("description");
    }

    public String getPrice() { return price; }
    public String getProductId() { return productId; }
    public String getTitle() { return title; }
    @Override
    public String toString() {
        return "SkuDetails:" + json;
    }
}
