// Stand-in for Google Play Billing's BillingResult.
package com.android.billingclient.api;

public final class BillingResult {
    private int responseCode;
    private String debugMessage = "";

    public BillingResult() {
    }

    /**
     * Every result made here carries the same fixed debug message; the library builds its results
     * through BillingResult.newBuilder, with a code and message the caller sets.
     */
    static BillingResult of(int code) {
        BillingResult result = new BillingResult();
        result.responseCode = code;
        result.debugMessage = "billing stand-in";
        return result;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }
}
