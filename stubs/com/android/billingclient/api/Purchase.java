// Stand-in for Google Play Billing's Purchase. The stand-in client never reports one.
package com.android.billingclient.api;

import java.util.ArrayList;

public class Purchase {

    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    private final String originalJson;
    private final String signature;

    public Purchase(String originalJson, String signature) {
        this.originalJson = originalJson;
        this.signature = signature;
    }

    public int getPurchaseState() {
        return PurchaseState.UNSPECIFIED_STATE;
    }

    public ArrayList<String> getSkus() {
        return new ArrayList<>();
    }

    public String getPurchaseToken() {
        return "";
    }

    public boolean isAcknowledged() {
        return false;
    }

    public String getOriginalJson() {
        return originalJson;
    }
}
