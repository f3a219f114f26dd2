/*
 * Checks that SkuDetails reads a store product's JSON, with absent fields as empty strings. It
 * also checks that Inventory keeps SKU details and purchases keyed by SKU, lists purchase ids in
 * total and by item type, and lets a later purchase of a SKU replace the earlier one.
 */
package com.privera.android.horque;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class InventoryTest {

    @Test
    public void holdsSkuDetailsAndPurchasesOfEachType() throws Exception {
        SkuDetails details = new SkuDetails("inapp", "{\"productId\":\"gems_100\",\"price\":\"$0.99\"}");
        assertEquals("gems_100", details.getProductId());
        assertEquals("$0.99", details.getPrice());
        // No title in the JSON gives "".
        assertEquals("", details.getTitle());

        Inventory inventory = new Inventory();
        inventory.addSkuDetails(details);
        Purchase gems = new Purchase("inapp", "{\"orderId\":\"1\",\"productId\":\"gems_100\"}");
        Purchase vip = new Purchase("subs", "{\"orderId\":\"2\",\"productId\":\"vip_month\"}");
        inventory.addPurchase(gems);
        inventory.addPurchase(vip);

        assertSame(details, inventory.skuDetails.get("gems_100"));
        assertSame(vip, inventory.getPurchase("vip_month"));
        // Compared as sets, since the order of the ids is not checked.
        assertEquals(new HashSet<>(Arrays.asList("gems_100", "vip_month")), new HashSet<>(inventory.getPurchaseIds()));
        // Each type lists only its own purchases.
        assertEquals(Collections.singletonList("gems_100"), inventory.getIdsByType("inapp"));
        assertEquals(Collections.singletonList("vip_month"), inventory.getIdsByType("subs"));
        // An unknown SKU gives null.
        assertNull(inventory.getPurchase("coins"));
    }

    @Test
    public void aSecondPurchaseOfTheSameSkuReplacesTheFirst() throws Exception {
        Inventory inventory = new Inventory();
        inventory.addPurchase(new Purchase("inapp", "{\"orderId\":\"1\",\"productId\":\"gems_100\"}"));
        Purchase again = new Purchase("inapp", "{\"orderId\":\"2\",\"productId\":\"gems_100\"}");
        inventory.addPurchase(again);

        assertSame(again, inventory.getPurchase("gems_100"));
        // The SKU is still listed once, as the key of the replaced purchase.
        assertEquals(Collections.singletonList("gems_100"), inventory.getPurchaseIds());
    }
}
