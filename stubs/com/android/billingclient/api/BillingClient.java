// Stand-in for Google Play Billing 1.x: no store can be reached here, so it answers as a store
// where nothing has been paid for. Setup succeeds, queries list every asked SKU with a price and
// no purchases, and a purchase flow ends with USER_CANCELED. Only test code, from this package,
// can put a SKU into OWNED.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class BillingClient {

    @Retention(RetentionPolicy.SOURCE)
    public @interface BillingResponse {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    /** SKUs this store counts as bought; empty outside tests. */
    static final Set<String> OWNED = new LinkedHashSet<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private boolean connected;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        // The context is ignored here, while the library's builder keeps it to reach the store.
        return new Builder();
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        connected = true;
        handler.post(() -> stateListener.onBillingSetupFinished(BillingResponse.OK));
    }

    public void endConnection() {
        connected = false;
    }

    /**
     * The type is ignored, so inapp and subs queries return the same OWNED list, while the library
     * answers each type with its own purchases.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!connected) {
            return new Purchase.PurchasesResult(BillingResponse.SERVICE_DISCONNECTED, null);
        }
        List<Purchase> purchases = new ArrayList<>();
        for (String sku : OWNED) {
            purchases.add(new Purchase(sku));
        }
        return new Purchase.PurchasesResult(BillingResponse.OK, purchases);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener detailsListener) {
        final List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            details.add(new SkuDetails(sku, "0,99 €"));
        }
        handler.post(() -> detailsListener.onSkuDetailsResponse(
                connected ? BillingResponse.OK : BillingResponse.SERVICE_DISCONNECTED, details));
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!connected) {
            return BillingResponse.SERVICE_DISCONNECTED;
        }
        final String sku = params.getSku();
        handler.post(() -> {
            if (OWNED.contains(sku)) {
                List<Purchase> bought = new ArrayList<>();
                bought.add(new Purchase(sku));
                listener.onPurchasesUpdated(BillingResponse.OK, bought);
            } else {
                listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
            }
        });
        return BillingResponse.OK;
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            // Builds even with no listener set; the library's builder throws when the purchases
            // listener is missing.
            return new BillingClient(listener);
        }
    }
}
