/*
 * A singleton that connects a BillingClient lazily and loads store details for three subscriptions
 * and two one-time products. It turns what the store reports into a purchased-or-not state. init
 * starts the connection, and onBillingSetupFinished then fetches details for both product types
 * and queries purchases. queryPurchases chains the subscription query and the one-time query.
 * applyPurchases picks a purchased known product, acknowledges it, and setState stores the flag
 * and notifies both listener lists. Purchases started by launchPurchase come back through
 * onPurchasesUpdated and are reported with the request code saved at launch.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.torsavia.videotomp3.application.MyApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The app's one door to Google Play Billing. It keeps the purchase state, answers prices for the
 * premium page, and is the only place that writes the Pro flag (pref "kmgJSgyY"), always from the
 * purchases the billing client reports. The trial period of the yearly plan goes to "kru8b8q1l9".
 */
public class BillingManager implements PurchasesUpdatedListener, BillingClientStateListener {
    private static final String PRO_KEY = "kmgJSgyY";
    private static final String TRIAL_KEY = "kru8b8q1l9";
    private static final String ONE_MONTH_ID = "com.torsavia.mp3cutter.one.month";
    private static final String THREE_MONTH_ID = "com.torsavia.mp3cutter.three.month";
    private static final String ONE_YEAR_ID = "com.torsavia.mp3cutter.year";
    private static final String LIFETIME_ID = "com.torsavia.mp3cutter.life.time";
    private static final String REMOVE_AD_ID = "com.torsavia.mp3cutter.removead";
    /**
     * A purchase counts toward the state only when its first product id is in one of these two
     * lists.
     */
    private static final List<String> SUBS_SKUS = Arrays.asList(ONE_MONTH_ID, THREE_MONTH_ID, ONE_YEAR_ID);
    private static final List<String> INAPP_SKUS = Arrays.asList(LIFETIME_ID, REMOVE_AD_ID);

    private static BillingManager instance;

    private BillingClient client;
    /**
     * Prevents a second startConnection while one is pending. It is cleared on setup or
     * disconnect, so a later init can connect again.
     */
    private boolean connecting;
    private final List<BillingListener> listeners = new ArrayList<>();
    private final List<Listener> stateListeners = new ArrayList<>();
    /**
     * Filled asynchronously after setup. Until then every price reads "--" and every launch fails
     * with ITEM_UNAVAILABLE.
     */
    private final Map<String, SkuDetails> skuDetails = new HashMap<>();
    private PurchaseState state;
    /**
     * Holds the code of the latest launch, starting at -1. Every later onPurchaseChanged carries
     * this one value.
     */
    private int pendingRequestCode = -1;
    private final List<RestoreCallback> restoreCallbacks = new ArrayList<>();

    private BillingManager() {
        // Until the billing client answers, the state is the one last stored from it.
        state = new PurchaseState(Prefs.getBoolean(PRO_KEY, false), null);
    }

    /**
     * Synchronized, so concurrent first calls share one instance.
     */
    public static synchronized BillingManager getInstance() {
        if (instance == null) {
            instance = new BillingManager();
        }
        return instance;
    }

    /** Connects to the billing service once; the purchases are queried when it is ready. */
    public void init() {
        if (client == null) {
            client = BillingClient.newBuilder(MyApplication.getAppContext()).setListener(this).enablePendingPurchases().build();
        }
        // A client that is ready or already connecting is left alone.
        if (!client.isReady() && !connecting) {
            connecting = true;
            client.startConnection(this);
        }
    }

    /** Registers a listener and hands back the current state (never null). */
    public PurchaseState addListener(BillingListener listener) {
        // A duplicate registration is ignored, so each listener gets one callback per event.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
        return state;
    }

    public void removeListener(BillingListener listener) {
        listeners.remove(listener);
    }

    /** Older listener form: hands back the current state (never null). */
    public State addListener(Listener listener) {
        if (listener != null && !stateListeners.contains(listener)) {
            stateListeners.add(listener);
        }
        // The same PurchaseState object is handed out here, seen as its State superclass.
        return state;
    }

    public void removeListener(Listener listener) {
        stateListeners.remove(listener);
    }

    /** Purchases arrive through PurchasesUpdatedListener, so no activity result belongs to billing. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void purchaseInApp(Activity activity, int requestCode, String sku) {
        launchPurchase(activity, requestCode, sku);
    }

    /** The tag names the offer ("p1y" plain, "trial3d" with the free trial). */
    public void purchaseSubscriptionUpgrade(Activity activity, int requestCode, String sku, String tag) {
        launchPurchase(activity, requestCode, sku);
    }

    private void launchPurchase(Activity activity, int requestCode, String sku) {
        // Guarantees a client exists. On a cold start it is not ready yet, so this launch ends as
        // unavailable.
        init();
        pendingRequestCode = requestCode;
        SkuDetails details = skuDetails.get(sku);
        if (activity == null || details == null || !client.isReady()) {
            // The product is not known to the store (yet): the purchase cannot start.
            notifyPurchaseChanged(false, BillingClient.BillingResponseCode.ITEM_UNAVAILABLE);
            return;
        }
        BillingResult result = client.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(details).build());
        // An OK result only means the purchase flow was shown; the outcome arrives later in
        // onPurchasesUpdated.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            notifyPurchaseChanged(false, result.getResponseCode());
        }
    }

    /** Queries the owned purchases again; the callback tells whether the query succeeded. */
    public void restorePurchases(RestoreCallback callback, Activity activity) {
        if (callback != null) {
            restoreCallbacks.add(callback);
        }
        init();
        // When the client is not ready, the callback waits in the list until setup finishes or
        // fails.
        if (client.isReady()) {
            queryPurchases();
        }
    }

    public String getOneMonthPrice() {
        return getPrice(ONE_MONTH_ID);
    }

    public String getYearPrice() {
        return getPrice(ONE_YEAR_ID);
    }

    public String getLifetimePrice() {
        return getPrice(LIFETIME_ID);
    }

    /** The yearly price spread over twelve months, in the store's currency. */
    public String getYearlyPriceMonthly() {
        SkuDetails details = skuDetails.get(ONE_YEAR_ID);
        // Missing details or a zero amount give "--".
        if (details == null || details.getPriceAmountMicros() <= 0) {
            return "--";
        }
        // The price is in micros. For example, 29990000 micros is 29.99 a year, and divided by 12
        // it is shown as 2.50 after the currency symbol.
        double monthly = details.getPriceAmountMicros() / 1000000.0 / 12;
        String symbol = details.getPriceCurrencyCode();
        try {
            // Currency.getInstance throws for a code it does not know.
            symbol = Currency.getInstance(details.getPriceCurrencyCode()).getSymbol();
        } catch (Exception e) {
            // unknown currency code: keep the code itself
        }
        return String.format(Locale.getDefault(), "%s%.2f", symbol, monthly);
    }

    private String getPrice(String sku) {
        SkuDetails details = skuDetails.get(sku);
        return details == null || TextUtils.isEmpty(details.getPrice()) ? "--" : details.getPrice();
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        connecting = false;
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // These three requests run asynchronously, so details and purchases may come back in
            // any order.
            querySkuDetails(BillingClient.SkuType.SUBS, SUBS_SKUS);
            querySkuDetails(BillingClient.SkuType.INAPP, INAPP_SKUS);
            queryPurchases();
        } else {
            // A failed setup ends every waiting restore with false.
            finishRestore(false);
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        // There is no reconnect here; the next init call starts a new connection.
        connecting = false;
    }

    private void querySkuDetails(String type, List<String> skus) {
        client.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(skus).setType(type).build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                // A failed answer keeps any details already cached.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || list == null) {
                    return;
                }
                for (SkuDetails details : list) {
                    skuDetails.put(details.getSku(), details);
                    if (ONE_YEAR_ID.equals(details.getSku())) {
                        Prefs.putString(TRIAL_KEY, details.getFreeTrialPeriod());
                    }
                }
            }
        });
    }

    /** Subscriptions first, then one-time products; the state is decided from both answers. */
    private void queryPurchases() {
        client.queryPurchasesAsync(BillingClient.SkuType.SUBS, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult subsResult, final List<Purchase> subs) {
                // A failure in either query ends restores with false and leaves the state and
                // stored flag unchanged.
                if (subsResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    finishRestore(false);
                    return;
                }
                client.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult inappResult, List<Purchase> inapps) {
                        if (inappResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            finishRestore(false);
                            return;
                        }
                        // Both lists are merged so findOwned sees subscriptions and one-time
                        // products together.
                        List<Purchase> all = new ArrayList<>();
                        if (subs != null) {
                            all.addAll(subs);
                        }
                        if (inapps != null) {
                            all.addAll(inapps);
                        }
                        applyPurchases(all);
                        // Success means the queries worked, even when nothing is owned.
                        finishRestore(true);
                    }
                });
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int code = billingResult.getResponseCode();
        // An OK result with a null list falls to the else branch and is reported as not purchased.
        if (code == BillingClient.BillingResponseCode.OK && purchases != null) {
            Purchase owned = findOwned(purchases);
            if (owned != null) {
                // When no known product is owned, the state is left as it was, unlike
                // applyPurchases, which clears it.
                setState(new PurchaseState(true, owned.getSkus().get(0)));
                acknowledge(owned);
            }
            notifyPurchaseChanged(owned != null, code);
        } else {
            notifyPurchaseChanged(false, code);
        }
    }

    /** A complete answer of the store: owns a known product or not. */
    private void applyPurchases(List<Purchase> purchases) {
        // This is a full answer from the store, so having no owned product clears the Pro state.
        Purchase owned = findOwned(purchases);
        if (owned != null) {
            acknowledge(owned);
            setState(new PurchaseState(true, owned.getSkus().get(0)));
        } else {
            setState(new PurchaseState(false, null));
        }
    }

    private Purchase findOwned(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            // Pending purchases and purchases with no product id are skipped. The first purchase
            // whose first product id is known wins.
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED || purchase.getSkus().isEmpty()) {
                continue;
            }
            String sku = purchase.getSkus().get(0);
            if (SUBS_SKUS.contains(sku) || INAPP_SKUS.contains(sku)) {
                return purchase;
            }
        }
        return null;
    }

    private void acknowledge(Purchase purchase) {
        // The acknowledge result is ignored. A purchase that stays unacknowledged is sent again on
        // the next query, because isAcknowledged is still false then.
        if (purchase.isAcknowledged()) {
            return;
        }
        client.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    }
                });
    }

    private void setState(PurchaseState newState) {
        state = newState;
        // The flag is stored before listeners run, so a listener that reads the preference sees
        // the new value.
        Prefs.putBoolean(PRO_KEY, newState.isPurchased());
        // Iterating over a copy lets a listener remove itself during the callback.
        for (BillingListener listener : new ArrayList<>(listeners)) {
            listener.onPurchaseStateChanged(newState);
        }
        for (Listener listener : new ArrayList<>(stateListeners)) {
            listener.onStateChanged(newState);
        }
    }

    private void notifyPurchaseChanged(boolean purchased, int errorCode) {
        for (BillingListener listener : new ArrayList<>(listeners)) {
            listener.onPurchaseChanged(pendingRequestCode, purchased, errorCode);
        }
    }

    private void finishRestore(boolean success) {
        // The list is copied and cleared first, so a callback that restores again waits for the
        // next answer instead of getting this one.
        List<RestoreCallback> callbacks = new ArrayList<>(restoreCallbacks);
        restoreCallbacks.clear();
        for (RestoreCallback callback : callbacks) {
            callback.onResult(success);
        }
    }

    /** Purchase events for the app's screens. */
    public interface BillingListener {
        void onPurchaseStateChanged(PurchaseState state);

        /** A purchase started with requestCode ended: bought or not, with the store's response code. */
        void onPurchaseChanged(int requestCode, boolean isPurchased, int errorCode);
    }

    /** Older listener form (state only). */
    public interface Listener {
        void onStateChanged(State state);
    }

    public interface RestoreCallback {
        void onResult(boolean isSuccessful);
    }

    /** Older state form. */
    public static class State {
        protected final boolean purchased;

        /**
         * The constructor is package-private, so screens only receive states; they never build
         * them.
         */
        State(boolean purchased) {
            this.purchased = purchased;
        }

        public boolean isPremium() {
            return purchased;
        }
    }

    /** What the store says the user owns. */
    public static class PurchaseState extends State {
        /**
         * Null when nothing is owned, and also for the initial state taken from the stored flag.
         */
        private final String sku;

        PurchaseState(boolean purchased, String sku) {
            super(purchased);
            this.sku = sku;
        }

        public boolean isPurchased() {
            return purchased;
        }

        public String getSku() {
            return sku;
        }
    }
}
