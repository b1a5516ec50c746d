// Stand-in for Google Play Billing's BillingClient (com.android.billingclient:billing).
// The real library can't be had here. Unpaid by default: setup succeeds, queries answer with no
// purchases and no products, and the purchase flow reports the item as unavailable, so no purchase
// ever completes. Only a test may switch it to a paying store with setTestPaid(true); nothing in the
// app or its start calls that.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
    }

    /** Test-only: false (the default) = the store sells nothing. */
    private static volatile boolean testPaid;
    /** Test-only: what the paying test store has sold, as {type, purchase JSON}. */
    private static final List<String[]> testOwned = new ArrayList<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesListener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    /**
     * Test hook, for tests alone: true makes the store list every asked product at a fixed price
     * and complete each purchase flow; false (the default) restores the unpaid store and forgets
     * what was sold.
     */
    public static void setTestPaid(boolean paid) {
        synchronized (testOwned) {
            testPaid = paid;
            testOwned.clear();
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                listener.onBillingSetupFinished(BillingResult.of(BillingResponseCode.OK));
            }
        });
    }

    public void endConnection() {
        ready = false;
    }

    /** Answers with no purchases (with the paying test store: those it sold of this type). */
    public void queryPurchasesAsync(final String skuType, final PurchasesResponseListener listener) {
        final List<Purchase> owned = new ArrayList<>();
        synchronized (testOwned) {
            for (String[] sold : testOwned) {
                if (sold[0].equals(skuType)) {
                    owned.add(purchase(sold[1]));
                }
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryPurchasesResponse(BillingResult.of(BillingResponseCode.OK), owned);
            }
        });
    }

    /** Answers with no product details, so no prices are known (the paying test store lists them all). */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> details = new ArrayList<>();
        if (testPaid && params.getSkusList() != null) {
            for (String sku : params.getSkusList()) {
                try {
                    details.add(new SkuDetails(new JSONObject().put("productId", sku).put("type", params.getSkuType())
                            .put("price", "$9.99").put("price_amount_micros", 9990000L).put("price_currency_code", "USD")
                            .toString()));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(BillingResult.of(BillingResponseCode.OK), details);
            }
        });
    }

    /**
     * No purchase flow exists here: the item is always unavailable, and no purchase is ever
     * reported. The paying test store sells the product and reports it to the client's listener.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!testPaid || params.skuDetails == null) {
            return BillingResult.of(BillingResponseCode.ITEM_UNAVAILABLE);
        }
        final String json;
        try {
            json = new JSONObject().put("productId", params.skuDetails.getSku()).put("purchaseState", 0)
                    .put("purchaseToken", "test-" + System.nanoTime()).put("acknowledged", false).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        synchronized (testOwned) {
            testOwned.add(new String[]{params.skuDetails.getType(), json});
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<Purchase> bought = new ArrayList<>();
                bought.add(purchase(json));
                purchasesListener.onPurchasesUpdated(BillingResult.of(BillingResponseCode.OK), bought);
            }
        });
        return BillingResult.of(BillingResponseCode.OK);
    }

    /** There is never a purchase to acknowledge here; answers that the item is unknown (the test store: OK). */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        final int code = testPaid ? BillingResponseCode.OK : BillingResponseCode.ITEM_UNAVAILABLE;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAcknowledgePurchaseResponse(BillingResult.of(code));
            }
        });
    }

    private static Purchase purchase(String json) {
        try {
            return new Purchase(json, "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
