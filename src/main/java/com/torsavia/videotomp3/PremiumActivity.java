/*
 * Shows a premium purchase screen that offers monthly, yearly and lifetime plans, styles the
 * chosen card, and hands purchases to the BillingManager singleton, whose listener callbacks
 * report results back into this activity. onCreate resolves the entry source, binds views,
 * registers as a billing listener and preselects the yearly plan; onDestroy unregisters it and
 * stops the auto-scrolling feature strip. Once a purchase or restore succeeds, or billing already
 * reports a purchase, the plan cards are replaced by a badge naming the owned SKU. Pressing back
 * while not premium can show a trial offer dialog when a trial duration is stored in preferences,
 * and its outcome is tracked through the trial flags and a remembered previous SKU. Entry source
 * and album strings feed analytics events at show, click and purchase time.
 */
package com.torsavia.videotomp3;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.TextDelegate;
import com.torsavia.videotomp3.application.BaseActivity;
import com.torsavia.videotomp3.utils.widget.AutoPollRecyclerView;
import com.torsavia.videotomp3.utils.widget.GradientTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ringtone.maker.mp3.cutter.audio.R;
import unnamed.AnalyticsLogger;
import unnamed.BillingManager;
import unnamed.DisplayUtils;
import unnamed.NumberUtils2;
import unnamed.Prefs;
import unnamed.PurchaseDialogHelper;
import unnamed.ToastUtils;

/**
 * Acts as its own click listener for the plan cards, continue, restore and close views, and as a
 * BillingManager listener; both roles share the selectedSku, trial flags and hasPurchased fields.
 */
public class PremiumActivity extends BaseActivity implements View.OnClickListener, BillingManager.BillingListener {
    /**
     * Entry source for analytics. It is set in onCreate from resolveEntrySource, which falls back
     * to Homepage, so it is not null afterwards.
     */
    private String source;
    /**
     * Album name from the intent; it is only logged when source is UnlockAlbum and this value is
     * non-empty.
     */
    private String album;
    private Context context;
    private View monthlyCard;
    private View yearlyCard;
    private View lifetimeCard;
    private ImageView monthlyIcon;
    private ImageView yearlyIcon;
    private ImageView lifetimeIcon;
    private TextView monthlyPrice;
    private TextView yearPrice;
    private TextView yearlyMonthlyPrice;
    private TextView lifetimePrice;
    private TextView lifetimeBadge;
    private LottieAnimationView continueButton;
    private TextView restoreView;
    private TextView titleView;
    private GradientTextView badgeText;
    private TextView subtitleView;
    /**
     * Set true after a successful purchase callback or restore; together with purchaseState it
     * decides isPremium.
     */
    private boolean hasPurchased;
    /**
     * Starts at lifetime so that onCreate's selectPlan(PREMIUM_TYPE_12M) is not stopped by
     * selectPlan's equal-plan early return, and the yearly styling gets applied.
     */
    private int selectedPlan = PREMIUM_TYPE_LIFETIME;
    private static final String REMOVE_AD_ID = "com.torsavia.mp3cutter.removead";
    private static final String ONE_MONTH_ID = "com.torsavia.mp3cutter.one.month";
    private static final String THREE_MONTH_ID = "com.torsavia.mp3cutter.three.month";
    private static final String ONE_YEAR_ID = "com.torsavia.mp3cutter.year";
    private static final String LIFETIME_ID = "com.torsavia.mp3cutter.life.time";
    /**
     * SKU of the purchase in flight; set by purchaseSelectedPlan or a trial button, and read by
     * trackPurchaseSuccess and the failure dialog.
     */
    private String selectedSku;
    /**
     * SKU that was selected before a trial button swapped in the yearly SKU; the failure dialog's
     * dismiss listener puts it back and clears it.
     */
    private String previousSku;
    /**
     * Plan codes stored in selectedPlan and mapped to SKUs in purchaseSelectedPlan.
     */
    private static final int PREMIUM_TYPE_1M = 1;
    private static final int PREMIUM_TYPE_12M = 2;
    private static final int PREMIUM_TYPE_LIFETIME = 3;
    /**
     * Billing state returned by addListener and replaced by onPurchaseStateChanged; a null value
     * counts as not purchased in isPremium.
     */
    private BillingManager.PurchaseState purchaseState;
    /**
     * Passed to each purchase call here so onPurchaseChanged can ignore results that carry any
     * other request code.
     */
    private static final int PREMIUM_REQUEST_CODE = 0x481;
    private AutoPollRecyclerView recyclerView;
    private View spacer;
    /**
     * Set when the trial dialog's trial button starts a purchase; trackPurchaseSuccess consumes
     * it, and a failed purchase clears it.
     */
    private boolean trialActive;
    /**
     * Same as trialActive, but for the bottom exit dialog; it takes priority over trialActive when
     * a success is logged.
     */
    private boolean exitTrialActive;

    /**
     * Convenience overload that passes an empty album.
     */
    public static void start(Context context, String source) {
        PremiumActivity.start(context, source, "");
    }

    public static void start(Context context, String source, String album) {
        Intent intent = new Intent(context, PremiumActivity.class);
        // Launching from NewMainActivity sets the x2ggZsw0 flag, which onBackPressed reads to
        // reopen NewMainActivity when a premium user leaves.
        if (context instanceof NewMainActivity) {
            intent.putExtra("x2ggZsw0", true);
        }
        // The source and album extras are read back in resolveEntrySource and onCreate.
        intent.putExtra("s1m4Zsw2h", source);
        intent.putExtra("s4mr0sQhg", album);
        context.startActivity(intent);
    }

    /**
     * Pauses the looping continue animation while a back-press dialog covers it; playLottie
     * resumes it. Both skip the call while continueButton is unassigned, since only initViews
     * assigns it.
     */
    private void pauseLottie() {
        if (continueButton != null) {
            continueButton.pauseAnimation();
        }
    }

    private void playLottie() {
        if (continueButton != null) {
            continueButton.playAnimation();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for the layout listener's dp conversions and the terms link's intent.
        context = this;
        setContentView(R.layout.an);
        setupWindow();
        // source must be resolved before initViews, which compares it with IAP_1 and would fail on
        // null.
        source = resolveEntrySource();
        album = getIntent().getStringExtra("s4mr0sQhg");
        initViews();
        BillingManager.getInstance().init();
        // The listener added here is removed in onDestroy; its return value seeds purchaseState so
        // isPremium works before any billing callback arrives.
        purchaseState = BillingManager.getInstance().addListener(this);
        hasPurchased = false;
        // Price labels use the form price / period; the yearly card also gets a per-month figure
        // from getYearlyPriceMonthly inserted into a localized template.
        monthlyPrice.setText(String.format("%s / %s", BillingManager.getInstance().getOneMonthPrice(), getString(R.string.ku)));
        yearPrice.setText(String.format("%s / %s", BillingManager.getInstance().getYearPrice(), getString(R.string.r0)));
        yearlyMonthlyPrice.setText(String.format(getString(R.string.mf), BillingManager.getInstance().getYearlyPriceMonthly()));
        lifetimePrice.setText(String.format("%s / %s", BillingManager.getInstance().getLifetimePrice(), getString(R.string.ho)));
        // Sources containing IAP recolor the restore link.
        if (source.contains("IAP")) {
            restoreView.setTextColor(getResources().getColor(R.color.bs));
        }
        // Preselects the yearly plan; because the field starts at lifetime, the styling branch
        // actually runs.
        selectPlan(PREMIUM_TYPE_12M);
        // An existing purchase switches the page to its owned state straight away.
        if (isPremium()) {
            applyPremiumState();
        }
        // Only the IAP_1 source logs this flow step, through logEventOnce.
        if (source.equals("IAP_1")) {
            AnalyticsLogger.logEventOnce("N_Cutter_Flow_0", "Splash_IAP");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the listener added in onCreate so billing callbacks stop reaching a
        // destroyed activity.
        BillingManager.getInstance().removeListener(this);
        if (recyclerView != null) {
            recyclerView.stopAutoPoll();
        }
    }

    @Override
    public void onBackPressed() {
        // The double negation reads as: if a purchase happened or billing reports premium, leave
        // without any offer. Premium users who came from NewMainActivity get that activity started
        // again before this one finishes.
        if (!(!hasPurchased && !isPremium())) {
            if (getIntent().getBooleanExtra("x2ggZsw0", false)) {
                startActivity(new Intent(this, NewMainActivity.class));
            }
            finish();
            return;
        }
        // A stored trial duration string decides whether a trial offer is shown; when none is
        // stored, back simply finishes.
        String trialDuration = Prefs.getString("kru8b8q1l9", "");
        if (!TextUtils.isEmpty(trialDuration)) {
            // The continue animation is paused while a dialog is up; only the trial buttons resume
            // it.
            pauseLottie();
            // Sources containing IAP get the centered trial dialog and all other sources the
            // bottom exit dialog; both receive the day count from getTrialDays.
            if (source.contains("IAP")) {
                showTrialDialog(getTrialDays(trialDuration));
            } else {
                showExitDialog(getTrialDays(trialDuration));
            }
        } else {
            finish();
        }
    }

    /**
     * Shows a trial offer that only its close or trial button can dismiss. Close finishes the
     * activity; trial starts a yearly subscription purchase with the trial3d argument and keeps
     * the previous SKU so a failed purchase can restore it.
     */
    private void showTrialDialog(String days) {
        AnalyticsLogger.logEvent("ProEntry_PV", source + "_Popup_Show");
        View dialogView = LayoutInflater.from(this).inflate(R.layout.c8, null, true);
        final AlertDialog dialog = new AlertDialog.Builder(this).setCustomTitle(null).setView(dialogView).create();
        // The transparent window background lets the inflated layout's own shape show.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCanceledOnTouchOutside(false);
        // Not cancelable by back or an outside touch, so the user must press one of the two
        // buttons.
        dialog.setCancelable(false);
        dialog.show();
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click dismisses first, so the dialog is gone whichever path follows.
                dialog.dismiss();
                switch (v.getId()) {
                    case R.id.ku:
                        finish();
                        break;

                    case R.id.a0x:
                        AnalyticsLogger.logEvent("ProEntry_Click", source + "_Popup_ClickTrial");
                        // trialActive makes trackPurchaseSuccess log the popup trial event instead
                        // of the generic one.
                        trialActive = true;
                        // previousSku is saved before the override so the failure dialog in
                        // onPurchaseChanged can roll selectedSku back.
                        previousSku = selectedSku;
                        selectedSku = ONE_YEAR_ID;
                        BillingManager.getInstance().purchaseSubscriptionUpgrade(PremiumActivity.this, PREMIUM_REQUEST_CODE, selectedSku, "trial3d");
                        playLottie();
                        break;

                    default:
                        break;
                }
            }
        };
        dialogView.findViewById(R.id.ku).setOnClickListener(clickListener);
        TextView yearText = (TextView) dialogView.findViewById(R.id.a1o);
        // The day count from getTrialDays fills each template; the description also includes the
        // yearly price.
        yearText.setText(String.format(getString(R.string.m9), days));
        TextView trialButton = dialogView.findViewById(R.id.a0x);
        trialButton.setText(String.format(getString(R.string.lx), days));
        trialButton.setOnClickListener(clickListener);
        TextView trialDesc = dialogView.findViewById(R.id.a36);
        trialDesc.setText(String.format(getString(R.string.m4), days, BillingManager.getInstance().getYearPrice()));
    }

    /**
     * Full-width, bottom-anchored variant of the trial offer for sources without IAP; it adds
     * three highlighted feature lines and logs under an Exit prefix instead of the source.
     */
    private void showExitDialog(String days) {
        AnalyticsLogger.logEvent("ProEntry_PV", "Exit_Popup_Show");
        View dialogView = LayoutInflater.from(this).inflate(R.layout.c7, null, true);
        final AlertDialog dialog = new AlertDialog.Builder(this).setCustomTitle(null).setView(dialogView).create();
        Window window = dialog.getWindow();
        // Zero decor padding plus MATCH_PARENT width lets the sheet span the screen edge to edge;
        // the fn style supplies its window animations.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.windowAnimations = R.style.fn;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Only the trial button and a1l are handled; a1l finishes the activity.
                switch (v.getId()) {
                    case R.id.a0x:
                        AnalyticsLogger.logEvent("ProEntry_Click", "Exit_Popup_ClickTrial");
                        // Mirrors the trial dialog, but flags exitTrialActive so the success is
                        // logged as an exit popup trial.
                        exitTrialActive = true;
                        previousSku = selectedSku;
                        selectedSku = ONE_YEAR_ID;
                        BillingManager.getInstance().purchaseSubscriptionUpgrade(PremiumActivity.this, PREMIUM_REQUEST_CODE, selectedSku, "trial3d");
                        playLottie();
                        break;

                    case R.id.a1l:
                        finish();
                        break;
                }
            }
        };
        TextView allFeatures = (TextView) dialogView.findViewById(R.id.a3g);
        allFeatures.setText(String.format(getString(R.string.m5), days));
        TextView noAds = (TextView) dialogView.findViewById(R.id.a1o);
        // Each feature line joins a template with a highlighted word through formatHighlighted.
        noAds.setText(formatHighlighted(getString(R.string.lz), getString(R.string.ly)));
        TextView formatText = dialogView.findViewById(R.id.a1p);
        formatText.setText(formatHighlighted(getString(R.string.m0), getString(R.string.m1)));
        TextView lifetime = dialogView.findViewById(R.id.a1q);
        lifetime.setText(formatHighlighted(getString(R.string.m2), getString(R.string.m3)));
        TextView price = dialogView.findViewById(R.id.a1n);
        price.setText(String.format(getString(R.string.m4), days, BillingManager.getInstance().getYearPrice()));
        TextView trialButton = dialogView.findViewById(R.id.a0x);
        trialButton.setText(String.format(getString(R.string.lx), days));
        trialButton.setOnClickListener(clickListener);
        dialogView.findViewById(R.id.a1l).setOnClickListener(clickListener);
    }

    /**
     * Formats template with highlight and colors and bolds the inserted text. The span starts at
     * the index of %s, which matches where the highlight lands while no other specifier precedes
     * it. Example: template "No %s ads" with highlight "more" gives "No more ads" with a span from
     * 3 to 7. A template without %s gets the highlight appended after a space, unstyled.
     */
    private SpannableString formatHighlighted(String template, String highlight) {
        int start = template.indexOf("%s");
        if (start == -1) {
            return new SpannableString(String.format("%s %s", template, highlight));
        } else {
            int end = start + highlight.length();
            SpannableString spannedText = new SpannableString(String.format(template, highlight));
            spannedText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.fh)), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spannedText.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannedText;
        }
    }

    // Counts the days of a trial period given in weeks and days; falls back to 3.
    private String getTrialDays(String trialString) {
        // Example: P1W2D upper-cased matches 1W for 7 days and 2D for 2 more, giving 9; P3D gives
        // 3. A string with neither unit, such as P1M, ends at 0 and so returns 3.
        int days;
        try {
            String durationString = trialString.toUpperCase(Locale.ROOT);
            // Only the first week group and the first day group count; other units are ignored.
            Matcher weekMatcher = Pattern.compile("(\\d+)W").matcher(durationString);
            if (weekMatcher.find()) {
                days = Integer.parseInt(weekMatcher.group(1)) * 7;
            } else {
                days = 0;
            }
            Matcher dayMatcher = Pattern.compile("(\\d+)D").matcher(durationString);
            if (dayMatcher.find()) {
                days += Integer.parseInt(dayMatcher.group(1));
            }
        } catch (Exception e) {
            e.printStackTrace();
            days = 3;
        }
        // Returned as text because callers only insert it into format strings.
        return (days != 0 ? days : 3) + "";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Continue logs the click under the entry source, and also the album when unlocking an
            // album, then starts the purchase of the selected plan.
            case R.id.dm:
                AnalyticsLogger.logEvent("PremiumPage", "Click_Continue");
                if (!TextUtils.isEmpty(source)) {
                    AnalyticsLogger.logEvent("ProEntry_Click", getEntrySource() + "_Click");
                    if (!TextUtils.isEmpty(album) && "UnlockAlbum".equals(source)) {
                        AnalyticsLogger.logEvent("ProEntry_Click", album + "_Click");
                    }
                }
                purchaseSelectedPlan();
                break;

            // The close button shown for IAP_1 goes through the same back logic, so it can also
            // bring up the trial dialogs.
            case R.id.ku:
                onBackPressed();
                break;

            // Plan cards only change the selection; buying waits for continue.
            case R.id.of:
                selectPlan(PREMIUM_TYPE_LIFETIME);
                break;

            case R.id.on:
                selectPlan(PREMIUM_TYPE_1M);
                break;

            case R.id.p_:
                selectPlan(PREMIUM_TYPE_12M);
                break;

            case R.id.ud:
                AnalyticsLogger.logEvent("PremiumPage", "Restore");
                // The restore result comes back through onRestoreResult.
                BillingManager.getInstance().restorePurchases(PremiumActivity.this::onRestoreResult, null);
        }
    }

    /**
     * Premium if a purchase completed on this screen or the current billing state says purchased;
     * a null state counts as not purchased.
     */
    private boolean isPremium() {
        boolean purchased = hasPurchased;
        if (purchased) {
            return true;
        }
        if (purchaseState != null && purchaseState.isPurchased()) {
            purchased = true;
        }
        return purchased;
    }

    @Override
    public void onPurchaseChanged(int requestCode, boolean isPurchased, int errCode) {
        // Callbacks with another request code, or arriving while the activity is finishing, are
        // ignored.
        if (requestCode == PREMIUM_REQUEST_CODE && !isFinishing()) {
            if (isPurchased) {
                ToastUtils.show(R.string.mx);
                // trackPurchaseSuccess runs first and reads the trial flags and selectedSku,
                // resetting the trial flag it used.
                trackPurchaseSuccess();
                // applyPremiumState reads the SKU from purchaseState to pick the badge text.
                applyPremiumState();
                hasPurchased = true;
            } else {
                // On failure both trial flags are cleared so a later plain purchase is not logged
                // as a trial.
                exitTrialActive = false;
                trialActive = false;
                // PurchaseDialogHelper shows a follow-up dialog for the same SKU; when it is
                // dismissed, selectedSku returns to the plan chosen before any trial override.
                PurchaseDialogHelper.showPurchaseDialog(PremiumActivity.this, PREMIUM_REQUEST_CODE, selectedSku, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (!TextUtils.isEmpty(previousSku)) {
                            selectedSku = previousSku;
                            previousSku = null;
                        }
                    }
                });
                AnalyticsLogger.logEvent("PremiumPage", "FailedPurchase");
            }
        }
    }

    @Override
    public void onPurchaseStateChanged(BillingManager.PurchaseState state) {
        // Keeps the latest billing state for isPremium and applyPremiumState.
        purchaseState = state;
    }

    /**
     * Logs the success event for the path that led here: exit dialog trial, then popup trial, then
     * the generic entry source, checked in that order. It then logs the SKU-specific event; the
     * three-month and remove-ad SKUs log none.
     */
    private void trackPurchaseSuccess() {
        AnalyticsLogger.logEvent("PremiumPage", "SuccessfulPurchase");
        if (exitTrialActive) {
            exitTrialActive = false;
            AnalyticsLogger.logEvent("ProEntry_PurchaseSuccess", "Exit_Popup_YearPurchase_Trial");
        } else if (trialActive) {
            trialActive = false;
            AnalyticsLogger.logEvent("ProEntry_PurchaseSuccess", source + "_Popup_YearPurchase_Trial");
        } else if (!TextUtils.isEmpty(source)) {
            AnalyticsLogger.logEvent("ProEntry_PurchaseSuccess", getEntrySource() + "_Success");
            if (!TextUtils.isEmpty(album) && "UnlockAlbum".equals(source)) {
                AnalyticsLogger.logEvent("ProEntry_PurchaseSuccess", album + "_Success");
            }
        }
        // eventName stays empty for SKUs without a named event, which skips the second log.
        String eventName = "";
        if (ONE_MONTH_ID.equals(selectedSku)) {
            eventName = "PurchaseSuccessful_1Month";
        } else if (ONE_YEAR_ID.equals(selectedSku)) {
            eventName = "PurchaseSuccessful_1Year";
        } else if (LIFETIME_ID.equals(selectedSku)) {
            eventName = "PurchaseSuccessful_Lifetime";
        }
        if (!TextUtils.isEmpty(eventName)) {
            AnalyticsLogger.logEvent("PremiumPage", eventName);
        }
    }

    /**
     * Does nothing for premium users. Maps selectedPlan to its SKU and logs the click per plan;
     * the lifetime SKU goes through an in-app purchase, the others through a subscription purchase
     * with the p1y argument. The result arrives in onPurchaseChanged under PREMIUM_REQUEST_CODE.
     */
    private void purchaseSelectedPlan() {
        if (isPremium()) {
            return;
        }
        if (selectedPlan == PREMIUM_TYPE_1M) {
            selectedSku = ONE_MONTH_ID;
            AnalyticsLogger.logEvent("PremiumPage", "1Month_ClickContinue");
        } else if (selectedPlan == PREMIUM_TYPE_12M) {
            selectedSku = ONE_YEAR_ID;
            AnalyticsLogger.logEvent("PremiumPage", "1Year_ClickContinue");
        } else if (selectedPlan == PREMIUM_TYPE_LIFETIME) {
            selectedSku = LIFETIME_ID;
            AnalyticsLogger.logEvent("PremiumPage", "Lifetime_ClickContinue");
        }
        if (LIFETIME_ID.equals(selectedSku)) {
            BillingManager.getInstance().purchaseInApp(this, PREMIUM_REQUEST_CODE, selectedSku);
        } else {
            BillingManager.getInstance().purchaseSubscriptionUpgrade(this, PREMIUM_REQUEST_CODE, selectedSku, "p1y");
        }
    }

    /**
     * isPremium reads hasPurchased or purchaseState, so the page switches only if the billing
     * state already reports a purchase when this runs.
     */
    private void onRestoreResult(boolean isSuccessful) {
        if (isSuccessful && !isFinishing()) {
            if (isPremium()) {
                hasPurchased = true;
                applyPremiumState();
            }
        }
    }

    /**
     * Prefixes sources containing IAP with Splash_, so IAP_1 becomes Splash_IAP_1; other sources
     * pass through unchanged.
     */
    private String getEntrySource() {
        String entry = source;
        if (entry.contains("IAP")) {
            entry = "Splash_" + entry;
        }
        return entry;
    }

    /**
     * Enlarges the header on notched screens, then, on screens wider than 640 dp, hands out spare
     * vertical space after layout.
     */
    private void adjustLayout() {
        int statusHeight;
        if (DisplayUtils.hasNotch(this)) {
            statusHeight = DisplayUtils.getNotchHeight(this);
        } else {
            statusHeight = 0;
        }
        // With a notch, the header height becomes the notch height plus the p9 dimension; without
        // one it keeps its layout value.
        if (statusHeight > 0) {
            View header = findViewById(R.id.wu);
            header.getLayoutParams().height = (int) (statusHeight + getResources().getDimension(R.dimen.p9));
        }
        int screenWidth = DisplayUtils.getScreenWidthDp(this);
        // Screens 640 dp wide or less keep the layout as inflated.
        if (screenWidth <= 640) {
            return;
        }
        // Spreads the spare vertical space between the header and the plan cards once laid out.
        spacer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so the adjustment runs once, even though changing margins triggers
                // another layout pass.
                spacer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // A zero Y means a view is not positioned yet; the adjustment is then skipped and,
                // with the listener already removed, not retried.
                if (spacer.getY() == 0 || continueButton.getY() == 0 || lifetimeCard.getY() == 0) {
                    return;
                }
                // Free space is the continue button's Y minus the lifetime card's Y, the spacer's
                // Y, the card height and a 10 dp gap. Example at density 3: button Y 1800, card Y
                // 1200, spacer Y 300, card height 200 gives 1800-1200-300-200-30 = 70 px, above
                // the 60 px floor of 20 dp.
                float freeSpace = continueButton.getY() - lifetimeCard.getY() - spacer.getY()
                        - lifetimeCard.getHeight() - DisplayUtils.dpToPx(context, 10);
                if (freeSpace <= DisplayUtils.dpToPx(context, 20)) {
                    return;
                }
                // The example's 70 px splits 60/40: the spacer gets po plus 42 px and the monthly
                // card pp plus 28 px.
                int topMargin = (int) (getResources().getDimension(R.dimen.po) + 0.6F * freeSpace);
                setTopMargin(spacer, topMargin);
                int topMargin1 = (int) (getResources().getDimension(R.dimen.pp) + freeSpace * 0.4F);
                setTopMargin(monthlyCard, topMargin1);
            }
        });
    }

    /**
     * Restyles all three cards for the chosen plan: the chosen card gets the fl background, nd
     * icon and fh price color, the others fk, nb and bs. The lifetime badge shows only for
     * lifetime. Re-selecting the current plan returns without changes.
     */
    private void selectPlan(int plan) {
        if (plan == selectedPlan) {
            return;
        }
        selectedPlan = plan;
        switch (plan) {
            case PREMIUM_TYPE_1M:
                monthlyCard.setBackgroundResource(R.drawable.fl);
                yearlyCard.setBackgroundResource(R.drawable.fk);
                lifetimeCard.setBackgroundResource(R.drawable.fk);
                monthlyIcon.setImageResource(R.drawable.nd);
                yearlyIcon.setImageResource(R.drawable.nb);
                lifetimeIcon.setImageResource(R.drawable.nb);
                monthlyPrice.setTextColor(getResources().getColor(R.color.fh));
                yearPrice.setTextColor(getResources().getColor(R.color.bs));
                yearlyMonthlyPrice.setTextColor(getResources().getColor(R.color.bs));
                lifetimePrice.setTextColor(getResources().getColor(R.color.bs));
                lifetimeBadge.setVisibility(View.GONE);
                break;

            case PREMIUM_TYPE_12M:
                monthlyCard.setBackgroundResource(R.drawable.fk);
                yearlyCard.setBackgroundResource(R.drawable.fl);
                lifetimeCard.setBackgroundResource(R.drawable.fk);
                monthlyIcon.setImageResource(R.drawable.nb);
                yearlyIcon.setImageResource(R.drawable.nd);
                lifetimeIcon.setImageResource(R.drawable.nb);
                monthlyPrice.setTextColor(getResources().getColor(R.color.bs));
                yearPrice.setTextColor(getResources().getColor(R.color.fh));
                // The per-month line under the yearly price takes its own c5 color when yearly is
                // chosen.
                yearlyMonthlyPrice.setTextColor(getResources().getColor(R.color.c5));
                lifetimePrice.setTextColor(getResources().getColor(R.color.bs));
                lifetimeBadge.setVisibility(View.GONE);
                break;

            case PREMIUM_TYPE_LIFETIME:
                monthlyCard.setBackgroundResource(R.drawable.fk);
                yearlyCard.setBackgroundResource(R.drawable.fk);
                lifetimeCard.setBackgroundResource(R.drawable.fl);
                monthlyIcon.setImageResource(R.drawable.nb);
                yearlyIcon.setImageResource(R.drawable.nb);
                lifetimeIcon.setImageResource(R.drawable.nd);
                monthlyPrice.setTextColor(getResources().getColor(R.color.bs));
                yearPrice.setTextColor(getResources().getColor(R.color.bs));
                yearlyMonthlyPrice.setTextColor(getResources().getColor(R.color.bs));
                lifetimePrice.setTextColor(getResources().getColor(R.color.fh));
                lifetimeBadge.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void initViews() {
        // The window draws under the status bar (see setupWindow), so the toolbar is pushed down
        // by the status bar height.
        int statusHeight = DisplayUtils.getStatusBarHeight(getResources());
        Toolbar toolbar = findViewById(R.id.zv);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setTopMargin(toolbar, statusHeight);
        restoreView = findViewById(R.id.ud);
        restoreView.setOnClickListener(this);
        // For IAP_1 the toolbar is hidden and a separate close button takes its place, 16 dp below
        // the status bar.
        if (source.equals("IAP_1")) {
            toolbar.setVisibility(View.INVISIBLE);
            View closeButton = findViewById(R.id.ku);
            closeButton.setOnClickListener(this);
            closeButton.setVisibility(View.VISIBLE);
            setTopMargin(closeButton, statusHeight + DisplayUtils.dpToPx(this, 16));
        }
        NumberUtils2.setImage((ImageView) findViewById(R.id.ks), R.drawable.nc);
        titleView = findViewById(R.id.title);
        subtitleView = findViewById(R.id.xm);
        badgeText = (GradientTextView) findViewById(R.id.a0m);
        monthlyIcon = findViewById(R.id.lp);
        monthlyPrice = findViewById(R.id.a26);
        monthlyCard = findViewById(R.id.on);
        monthlyCard.setOnClickListener(this);
        yearlyIcon = findViewById(R.id.mf);
        yearPrice = findViewById(R.id.a3u);
        yearlyMonthlyPrice = findViewById(R.id.a37);
        yearlyCard = findViewById(R.id.p_);
        yearlyCard.setOnClickListener(this);
        lifetimeIcon = findViewById(R.id.lc);
        lifetimePrice = findViewById(R.id.a1v);
        lifetimeBadge = findViewById(R.id.a34);
        lifetimeCard = findViewById(R.id.of);
        lifetimeCard.setOnClickListener(this);
        continueButton = findViewById(R.id.dm);
        // A repeat count of -1 loops the Lottie animation indefinitely; the TextDelegate swaps the
        // animation's Continue text for the localized string.
        continueButton.setRepeatCount(-1);
        TextDelegate textDelegate = new TextDelegate(continueButton);
        textDelegate.setText("Continue", getString(R.string.c3));
        continueButton.setTextDelegate(textDelegate);
        continueButton.setOnClickListener(this);
        spacer = findViewById(R.id.s2);
        recyclerView = findViewById(R.id.u9);
        // Horizontal auto-scrolling strip of features; its adapter reports Integer.MAX_VALUE items
        // so the scroll keeps finding new positions.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        recyclerView.setAdapter(new PlanAdapter(this));
        recyclerView.startAutoPoll();
        setupTermsLink(findViewById(R.id.a2d));
        // The spacing adjustment only matters while the plan cards are shown.
        if (!isPremium()) {
            adjustLayout();
        }
    }

    /**
     * Switches the page to the owned state: hides the plan cards, continue button and two other
     * views, shows two views and the badge, and resets the title and spacer margins. The badge
     * text follows the owned SKU, and an unknown SKU leaves it unchanged. purchaseState must be
     * non-null here.
     */
    private void applyPremiumState() {
        findViewById(R.id.wv).setVisibility(View.VISIBLE);
        findViewById(R.id.l0).setVisibility(View.VISIBLE);
        monthlyCard.setVisibility(View.GONE);
        yearlyCard.setVisibility(View.GONE);
        lifetimeCard.setVisibility(View.GONE);
        findViewById(R.id.a0c).setVisibility(View.GONE);
        findViewById(R.id.wt).setVisibility(View.GONE);
        continueButton.setVisibility(View.GONE);
        restoreView.setTextColor(getResources().getColor(R.color.c5));
        setTopMargin(titleView, (int) getResources().getDimension(R.dimen.ps));
        setTopMargin(spacer, DisplayUtils.dpToPx(this, 24));
        subtitleView.setText(getString(R.string.ab));
        badgeText.setVisibility(View.VISIBLE);
        String sku = purchaseState.getSku();
        if (ONE_MONTH_ID.equals(sku)) {
            badgeText.setText(R.string.me);
        } else if (THREE_MONTH_ID.equals(sku)) {
            badgeText.setText(R.string.mh);
        } else if (ONE_YEAR_ID.equals(sku)) {
            badgeText.setText(R.string.mi);
        } else if (LIFETIME_ID.equals(sku) || REMOVE_AD_ID.equals(sku)) {
            badgeText.setText(R.string.mc);
        }
        badgeText.setGradientColors(getResources().getColor(R.color.cs), getResources().getColor(R.color.ct));
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Returning true consumes long presses on the terms text.
     */
    private static boolean consumeLongClick(View view) {
        return true;
    }

    /**
     * Lets content draw behind the status and navigation bars: translucent flags are cleared and
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is added so the bar colors set afterwards take effect.
     */
    private void setupWindow() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(0x22000000);
    }

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsLogger.logEvent("PremiumPage", "PremiumPage_Show");
        if (!TextUtils.isEmpty(source)) {
            AnalyticsLogger.logEvent("ProEntry_PV", getEntrySource() + "_PV");
            // Same rule as the click and success logs: album events only for UnlockAlbum with a
            // non-empty album.
            if (!(TextUtils.isEmpty(album) || !"UnlockAlbum".equals(source))) {
                AnalyticsLogger.logEvent("ProEntry_PV", album + "_PV");
            }
        }
    }

    /**
     * Reads source before it has been assigned, so on the first call it takes the s1m4Zsw2h extra
     * and falls back to Homepage when that is missing or empty.
     */
    private String resolveEntrySource() {
        String entrySource = source;
        if (TextUtils.isEmpty(entrySource)) {
            if (getIntent() != null) {
                entrySource = getIntent().getStringExtra("s1m4Zsw2h");
            }
            if (TextUtils.isEmpty(entrySource)) {
                entrySource = "Homepage";
            }
        }
        return entrySource;
    }

    /**
     * Appends a space and a bold, colored terms label that opens TermConditionsActivity.
     * LinkMovementMethod routes taps to the ClickableSpan, and a highlight color of 0 hides the
     * tap highlight.
     */
    private void setupTermsLink(TextView view) {
        view.append(" ");
        SpannableString termsSpan = new SpannableString(getString(R.string.p_));
        termsSpan.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(new Intent(context, TermConditionsActivity.class));
            }
        }, 0, termsSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        termsSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.co)), 0, termsSpan.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        termsSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, termsSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.append(termsSpan);
        view.setMovementMethod(LinkMovementMethod.getInstance());
        view.setHighlightColor(0);
        view.setOnLongClickListener(PremiumActivity::consumeLongClick);
    }

    /**
     * Feeds the auto-scrolling strip six fixed features, each an icon and a title, repeated by
     * position modulo six.
     */
    private static class PlanAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context context;
        private List<PlanItem> plans;
        private final LayoutInflater inflater;

        public PlanAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            loadPlans();
        }

        private void loadPlans() {
            plans = new ArrayList<>(6);
            plans.add(new PlanItem(R.drawable.fn, context.getString(R.string.ba)));
            plans.add(new PlanItem(R.drawable.fo, context.getString(R.string.oz)));
            plans.add(new PlanItem(R.drawable.fp, context.getString(R.string.nc)));
            plans.add(new PlanItem(R.drawable.fq, context.getString(R.string.k8)));
            plans.add(new PlanItem(R.drawable.fr, context.getString(R.string.is)));
            plans.add(new PlanItem(R.drawable.fs, context.getString(R.string.q2)));
            notifyDataSetChanged();
        }

        // Endless list; the items repeat while auto-scrolling.
        @Override
        public int getItemCount() {
            return Integer.MAX_VALUE;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.dp, parent, false);
            return new PlanViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PlanViewHolder planHolder = (PlanViewHolder) holder;
            // Positions wrap over the six entries; position 9 maps to entry 3.
            PlanItem plan = plans.get(position % plans.size());
            planHolder.icon.setImageResource(plan.getIconRes());
            planHolder.title.setText(plan.getTitle());
            // Only the fourth entry (index 3) shows its badge, on every repetition; position 15
            // gives 15 % 6 = 3 and shows it too.
            planHolder.badge.setVisibility(position % plans.size() == 3 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Looks up the row's icon, title and badge views once per inflated row so binding only sets
     * their content.
     */
    private static class PlanViewHolder extends RecyclerView.ViewHolder {
        private final TextView title;
        private final ImageView icon;
        private final View badge;

        public PlanViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.lr);
            title = itemView.findViewById(R.id.a21);
            badge = itemView.findViewById(R.id.m_);
        }
    }

    /**
     * Pair of icon resource and title for one feature entry, never changed after construction.
     */
    private static class PlanItem {
        private String title;
        private int iconRes;

        public PlanItem(int iconRes, String title) {
            this.iconRes = iconRes;
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        public int getIconRes() {
            return iconRes;
        }
    }
}
