package com.android.billingclient.api;

/** Test-only access to the billing stand-in: marks packs as bought. */
public final class TestStore {

    private TestStore() {
    }

    public static void own(String sku) {
        BillingClient.OWNED.add(sku);
    }

    public static void clear() {
        BillingClient.OWNED.clear();
    }
}
