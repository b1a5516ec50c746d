/*
 * Shows a five-star rating dialog and keeps the chosen rating in a shared field. On submit it
 * either launches a review (five stars) or reports feedback (one to four stars) through the
 * callback. show inflates a layout chosen by the RTL and mirroring flags, binds the views into
 * fields, attaches one StarClickListener to all five stars and starts a star animation after a
 * delay. Each star click changes rating and calls updateViewsForRating, which swaps the icon,
 * texts and submit state. show must run first, because the listener and the updater use the fields
 * it fills.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zjsoft.rate.R;
import com.zjsoft.rate.view.StarAnimator;
import com.zjsoft.rate.view.StarCheckView;

import java.util.ArrayList;
import java.util.Locale;

public class RateDialog {

    private Dialog dialog;
    private TextView submitButton;
    private TextView messageView;
    private TextView titleView;
    private TextView hintView;
    private ImageView iconView;

    /**
     * Current star count, from 0 (none chosen) to 5; the star listener writes it, the submit
     * handler reads it, and show does not reset it.
     */
    private int rating = 0;
    private LinearLayout buttonsLayout;

    /**
     * Created in show after the dialog is displayed, so it stays null if show fails earlier;
     * updateViewsForRating checks for that.
     */
    private StarAnimator starAnimator;
    /**
     * In the mirrored right-to-left layout star1 counts as five stars and star5 as one; otherwise
     * star1 counts as one.
     */
    private StarCheckView star1, star2, star3, star4, star5;

    /**
     * Builds and displays the dialog, and callback may be null throughout. In landscape a posted
     * task casts context to Activity, so context is expected to be an Activity.
     */
    void show(final Context context, final RateConfig config, final RateCallback callback) {

        try {
            // Returns before any logging, so a suppressed dialog records no Show event.
            if (config.hideForIndonesia && isIndonesian(context)) {
                return;
            }

            if (callback != null) {
                callback.logEvent("AppRate", "Show", "");
            }
            final androidx.appcompat.app.AlertDialog.Builder builder = new RateDialogBuilder(context);

            View view = null;
            // Right-to-left without mirroring uses the alternate layout as it is; otherwise the
            // default layout is used and, for right-to-left, two of its views are flipped
            // horizontally with a negative x scale.
            if (config.rtl && !config.mirrorDefaultLayout) {
                view = LayoutInflater.from(context).inflate(R.layout.b, null);
            } else {
                view = LayoutInflater.from(context).inflate(R.layout.a, null);
                if (config.rtl) {
                    ImageView icon = view.findViewById(R.id.e);
                    icon.setScaleX(-1);
                    View title = view.findViewById(R.id.c);
                    title.setScaleX(-1);
                }
            }

            iconView = view.findViewById(R.id.d);
            titleView = view.findViewById(R.id.m);
            buttonsLayout = view.findViewById(R.id.b);
            submitButton = view.findViewById(R.id.a);
            messageView = view.findViewById(R.id.g);
            hintView = view.findViewById(R.id.f);

            // Dark theme changes the background and gives the title, message and hint one shared
            // text color.
            if (config.darkTheme) {
                view.setBackgroundResource(R.drawable.a);

                titleView.setTextColor(ContextCompat.getColor(context, R.color.a));
                messageView.setTextColor(ContextCompat.getColor(context, R.color.a));
                hintView.setTextColor(ContextCompat.getColor(context, R.color.a));
            }

            // Matches the rating-0 branch of updateViewsForRating: title shown, message and hint
            // hidden, submit disabled and dimmed to half opacity.
            iconView.setImageResource(R.drawable.b);
            titleView.setText(config.title);
            titleView.setVisibility(View.VISIBLE);
            messageView.setVisibility(View.INVISIBLE);
            hintView.setVisibility(View.INVISIBLE);
            submitButton.setEnabled(false);
            submitButton.setAlpha(0.5f);
            buttonsLayout.setAlpha(0.5f);

            submitButton.setText(context.getString(config.buttonTextRes).toUpperCase());

            star1 = view.findViewById(R.id.h);
            star2 = view.findViewById(R.id.i);
            star3 = view.findViewById(R.id.j);
            star4 = view.findViewById(R.id.k);
            star5 = view.findViewById(R.id.l);
            // One listener serves all five stars and tells them apart by view id.
            StarClickListener starClickListener = new StarClickListener(config, callback);
            star1.setOnClickListener(starClickListener);
            star2.setOnClickListener(starClickListener);
            star3.setOnClickListener(starClickListener);
            star4.setOnClickListener(starClickListener);
            star5.setOnClickListener(starClickListener);

            builder.setView(view);
            // The dialog must exist before the cancel, dismiss and submit handlers below can refer
            // to it.
            dialog = builder.create();
        /* Calls when the AppRate dialog gets canceled without pressing rate button */
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                // Reports a cancel as onCancel(1) plus a Show/cancel event; the parameter here
                // shadows the dialog field.
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (callback != null) {
                        callback.onCancel(1);
                        callback.logEvent("AppRate", "Show", "cancel");
                    }
                    dialog.dismiss();
                }
            });
            submitButton.setOnClickListener(new View.OnClickListener() {
                // Submit is enabled only while rating is 1 to 5, so rating > 4 means exactly five
                // stars, which launch a review and report onReview; 1 to 4 go to onFeedback. The
                // final event label joins the count, so rating 3 gives "3stars".
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (rating > 4) {
                        ReviewLauncher.launch(context, config);
                        if (callback != null) {
                            callback.onReview();
                            callback.logEvent("AppRate", "Like", "Review");
                        }
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } else {
                        if (callback != null) {
                            callback.onFeedback();
                        }
                    }
                    if (callback != null) {
                        callback.logEvent("AppRate", rating + "stars", "");
                    }
                }
            });

            // Fires whenever the dialog closes, including after cancel and after submit, so
            // onDismiss(1) is reported alongside those outcomes.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (callback != null) {
                        callback.onDismiss(1);
                    }
                }
            });
            dialog.show();

            // In landscape, posting defers scrolling the scroll view to its bottom until after the
            // dialog's first layout. The task returns early if the activity is finishing.
            int orientation = context.getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                final ScrollView layout = view.findViewById(R.id.n);
                layout.post(new Runnable() {
                    @Override
                    public void run() {
                        if (((Activity) context).isFinishing()) {
                            return;
                        }
                        layout.fullScroll(View.FOCUS_DOWN);
                    }
                });
            }
            // Orders the list so index rating-1 is the star for that rating. In the mirrored
            // right-to-left case rating 1 comes from star5, so star5 goes first and matches
            // select(0) in updateViewsForRating.
            ArrayList<StarCheckView> starCheckViews = new ArrayList<>();
            if (config.rtl && !config.mirrorDefaultLayout) {
                starCheckViews.add(star5);
                starCheckViews.add(star4);
                starCheckViews.add(star3);
                starCheckViews.add(star2);
                starCheckViews.add(star1);
            } else {
                starCheckViews.add(star1);
                starCheckViews.add(star2);
                starCheckViews.add(star3);
                starCheckViews.add(star4);
                starCheckViews.add(star5);
            }
            starAnimator = new StarAnimator(starCheckViews);

            // The star animation starts 1200 ms after posting, once the dialog is on screen.
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    starAnimator.start();
                }
            }, 1200);
        } catch (Exception e) {
            if (callback != null) {
                callback.onError(e);
            }
            e.printStackTrace();
        }
    }

    /**
     * Turns a star tap into a rating. Tapping the star whose value equals the current rating
     * lowers the rating by one and unchecks only that star. Tapping any other star sets the rating
     * to its value and sets all five checks. For example, with rating 3 in the normal layout,
     * tapping star3 gives 2, and tapping star4 gives 4 with star1 to star4 checked.
     */
    private class StarClickListener implements View.OnClickListener {
        RateConfig config;
        RateCallback callback;

        public StarClickListener(RateConfig config, RateCallback callback) {
            this.config = config;
            this.callback = callback;
        }

        @Override
        public void onClick(View view) {
            int id = view.getId();
            boolean firstTime = false;
            // Mirrored right-to-left: star1 is worth five and checks fill from star5 toward star1,
            // so rating 2 from star4 checks star4 and star5.
            if (config.rtl && !config.mirrorDefaultLayout) {
                if (id == R.id.h) {
                    if (rating == 5) {
                        rating = 4;
                        star1.setCheck(false);
                    } else {
                        // True only when the rating was 0 before this tap.
                        firstTime = rating == 0;
                        rating = 5;
                        star1.setCheck(true);
                        star2.setCheck(true);
                        star3.setCheck(true);
                        star4.setCheck(true);
                        star5.setCheck(true);
                    }
                    updateViewsForRating(view.getContext(), config, firstTime, callback);
                } else if (id == R.id.i) {
                    if (rating == 4) {
                        rating = 3;
                        star2.setCheck(false);
                    } else {
                        firstTime = rating == 0;
                        rating = 4;
                        star1.setCheck(false);
                        star2.setCheck(true);
                        star3.setCheck(true);
                        star4.setCheck(true);
                        star5.setCheck(true);
                    }
                    updateViewsForRating(view.getContext(), config, firstTime, callback);
                } else if (id == R.id.j) {
                    if (rating == 3) {
                        rating = 2;
                        star3.setCheck(false);
                    } else {
                        firstTime = rating == 0;
                        rating = 3;
                        star1.setCheck(false);
                        star2.setCheck(false);
                        star3.setCheck(true);
                        star4.setCheck(true);
                        star5.setCheck(true);
                    }
                    updateViewsForRating(view.getContext(), config, firstTime, callback);
                } else if (id == R.id.k) {
                    if (rating == 2) {
                        rating = 1;
                        star4.setCheck(false);
                    } else {
                        firstTime = rating == 0;
                        rating = 2;
                        star1.setCheck(false);
                        star2.setCheck(false);
                        star3.setCheck(false);
                        star4.setCheck(true);
                        star5.setCheck(true);
                    }
                    updateViewsForRating(view.getContext(), config, firstTime, callback);
                } else if (id == R.id.l) {
                    // Tapping the single checked star drops rating to 0, and updateViewsForRating
                    // then restores the disabled initial state.
                    if (rating == 1) {
                        rating = 0;
                        star5.setCheck(false);
                    } else {
                        firstTime = rating == 0;
                        rating = 1;
                        star1.setCheck(false);
                        star2.setCheck(false);
                        star3.setCheck(false);
                        star4.setCheck(false);
                        star5.setCheck(true);
                    }
                    updateViewsForRating(view.getContext(), config, firstTime, callback);
                }
            } else {
                // Normal order: star1 is worth one and checks fill from star1 upward.
                if (id == R.id.h) {
                    if (rating == 1) {
                        rating = 0;
                        star1.setCheck(false);
                    } else {
                        firstTime = rating == 0;
                        rating = 1;
                        star1.setCheck(true);
                        star2.setCheck(false);
                        star3.setCheck(false);
                        star4.setCheck(false);
                        star5.setCheck(false);
                    }
                    updateViewsForRating(view.getContext(), config, firstTime, callback);
                } else if (id == R.id.i) {
                    if (rating == 2) {
                        rating = 1;
                        star2.setCheck(false);
                    } else {
                        firstTime = rating == 0;
                        rating = 2;
                        star1.setCheck(true);
                        star2.setCheck(true);
                        star3.setCheck(false);
                        star4.setCheck(false);
                        star5.setCheck(false);
                    }
                    updateViewsForRating(view.getContext(), config, firstTime, callback);
                } else if (id == R.id.j) {
                    if (rating == 3) {
                        rating = 2;
                        star3.setCheck(false);
                    } else {
                        firstTime = rating == 0;
                        rating = 3;
                        star1.setCheck(true);
                        star2.setCheck(true);
                        star3.setCheck(true);
                        star4.setCheck(false);
                        star5.setCheck(false);
                    }
                    updateViewsForRating(view.getContext(), config, firstTime, callback);
                } else if (id == R.id.k) {
                    if (rating == 4) {
                        rating = 3;
                        star4.setCheck(false);
                    } else {
                        firstTime = rating == 0;
                        rating = 4;
                        star1.setCheck(true);
                        star2.setCheck(true);
                        star3.setCheck(true);
                        star4.setCheck(true);
                        star5.setCheck(false);
                    }
                    updateViewsForRating(view.getContext(), config, firstTime, callback);
                } else if (id == R.id.l) {
                    if (rating == 5) {
                        rating = 4;
                        star5.setCheck(false);
                    } else {
                        firstTime = rating == 0;
                        rating = 5;
                        star1.setCheck(true);
                        star2.setCheck(true);
                        star3.setCheck(true);
                        star4.setCheck(true);
                        star5.setCheck(true);
                    }
                    updateViewsForRating(view.getContext(), config, firstTime, callback);
                }
            }
        }
    }

    /**
     * Shrinks the icon to 20% scale and opacity over 120 ms, swaps in resId when that ends, then
     * grows it back over 120 ms. Does nothing if show has not bound iconView yet.
     */
    private void animateIcon(final int resId) {
        if(iconView != null){
            iconView.animate().scaleX(0.2f).scaleY(0.2f).alpha(0.2f).setDuration(120)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);

                            try {
                                iconView.setImageResource(resId);
                                // A view's property animator keeps its listener across animate()
                                // calls, so the listener is cleared here; otherwise the end of
                                // this grow animation would run this callback again.
                                iconView.animate().scaleX(1.0f).scaleY(1.0f).alpha(1.0f).setDuration(120).setListener(null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }

    /**
     * Applies the current rating to the views. The defaults suit rating 0 and five stars. Ratings
     * 1 to 4 switch to a shared message and hint. Five stars keeps the default message and hint
     * but takes the configured five-star button text. Each rating from 1 to 5 highlights animator
     * index rating-1 and picks its own icon; for example, rating 2 selects index 1.
     */
    private void updateViewsForRating(final Context context, final RateConfig config, boolean firstTime, final RateCallback callback) {
        int drawableRes = R.drawable.b;
        int rateRes = R.string.b;
        int messageRes = R.string.f;
        int hintRes = R.string.h;

        switch (rating) {
            // Rating 0, reached by unchecking the last star, resets to the initial state; the
            // submit text set earlier stays as it is.
            case 0:
                animateIcon(drawableRes);
                titleView.setVisibility(View.VISIBLE);
                messageView.setVisibility(View.INVISIBLE);
                hintView.setVisibility(View.INVISIBLE);
                submitButton.setEnabled(false);
                submitButton.setAlpha(0.5f);
                buttonsLayout.setAlpha(0.5f);
                break;
            case 1:
                if (starAnimator != null) {
                    starAnimator.select(0);
                }
                drawableRes = R.drawable.c;
                messageRes = R.string.g;
                hintRes = R.string.e;
                break;
            case 2:
                if (starAnimator != null) {
                    starAnimator.select(1);
                }
                drawableRes = R.drawable.d;
                messageRes = R.string.g;
                hintRes = R.string.e;
                break;
            case 3:
                if (starAnimator != null) {
                    starAnimator.select(2);
                }
                drawableRes = R.drawable.e;
                messageRes = R.string.g;
                hintRes = R.string.e;
                break;
            case 4:
                if (starAnimator != null) {
                    starAnimator.select(3);
                }
                drawableRes = R.drawable.f;
                messageRes = R.string.g;
                hintRes = R.string.e;
                break;
            case 5:
                if (starAnimator != null) {
                    starAnimator.select(4);
                }
                drawableRes = R.drawable.g;
                rateRes = config.fiveStarButtonTextRes;
                break;
        }

        // Shared by ratings 1 to 5: hides the title, shows message and hint, and enables submit at
        // full opacity.
        if (rating != 0) {
            animateIcon(drawableRes);
            titleView.setVisibility(View.INVISIBLE);
            messageView.setVisibility(View.VISIBLE);
            hintView.setVisibility(View.VISIBLE);
            messageView.setText(messageRes);
            hintView.setText(hintRes);
            submitButton.setText(rateRes);
            submitButton.setEnabled(true);
            submitButton.setAlpha(1.0f);
            buttonsLayout.setAlpha(1.0f);
            if (config.ratedFlag) {

            }
        }
    }

    /**
     * True if the default locale, or else the resources' configuration locale, counts as
     * Indonesian; the second is checked only when the first does not match.
     */
    private boolean isIndonesian(Context context) {
        Locale locale = Locale.getDefault();
        if (isIndonesianLocale(locale)) {
            return true;
        }
        Configuration configuration = context.getResources().getConfiguration();
        if (configuration != null) {
            locale = configuration.locale;
            return isIndonesianLocale(locale);
        }
        return false;
    }

    /**
     * Matches country ID in any case, or a language beginning with "in", the code Java's Locale
     * has used for Indonesian. For example en_ID and in are true, and en_US is false; a null
     * locale or any exception gives false.
     */
    private boolean isIndonesianLocale(Locale locale) {
        try {
            if (locale != null) {
                String country = locale.getCountry();
                String language = locale.getLanguage();
                if (!TextUtils.isEmpty(country)) {
                    if (country.equalsIgnoreCase("ID")) {
                        return true;
                    }
                }
                if (!TextUtils.isEmpty(language)) {
                    if (language.toLowerCase().startsWith("in")) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
