package unnamed;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/** Screen sizes and dp / sp conversions; DimenUtils is the same helper under another name. */
public class DisplayUtils {

    public static int dpToPx(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    public static int spToPx(Context context, float sp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics()));
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** Shows the soft keyboard for the view (which gets focus) or hides it. */
    public static void setSoftInputVisible(View view, boolean visible) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        if (visible) {
            view.requestFocus();
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } else {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Recycles a bitmap that is not recycled yet; null is ignored. */
    public static void recycleBitmap(android.graphics.Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /** Shows (VISIBLE) or removes (GONE) a view. */
    public static void setVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** Status bar height from the framework dimension, 0 when unknown. */
    public static int getStatusBarHeight(android.content.res.Resources resources) {
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    /** Whether the screen has a display cutout (notch); known from Android P on. */
    public static boolean hasNotch(android.app.Activity activity) {
        return getNotchHeight(activity) > 0;
    }

    /** Height of the top display cutout, 0 without one. */
    public static int getNotchHeight(android.app.Activity activity) {
        if (android.os.Build.VERSION.SDK_INT < 28) {
            return 0;
        }
        View decor = activity.getWindow().getDecorView();
        android.view.WindowInsets insets = decor.getRootWindowInsets();
        if (insets == null || insets.getDisplayCutout() == null) {
            return 0;
        }
        return insets.getDisplayCutout().getSafeInsetTop();
    }

    /** Screen width in dp. */
    public static int getScreenWidthDp(Context context) {
        android.util.DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.round(metrics.widthPixels / metrics.density);
    }

    /**
     * Returns to the home screen (NewMainActivity, named by class name), closing the screens
     * above it. newTask starts it as a new task; clearTop reuses the running home screen.
     */
    public static void backToHome(android.app.Activity activity, boolean newTask, boolean clearTop) {
        android.content.Intent intent = new android.content.Intent();
        intent.setClassName(activity, "com.torsavia.videotomp3.NewMainActivity");
        if (newTask) {
            intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (clearTop) {
            intent.addFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP | android.content.Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        activity.startActivity(intent);
    }

    /**
     * Fits a shown dialog built from a custom layout: transparent window background (the layout
     * draws its own card) and 85% of the screen width.
     */
    public static void adjustDialogWindow(android.app.Dialog dialog) {
        if (dialog == null || dialog.getWindow() == null) {
            return;
        }
        android.view.Window window = dialog.getWindow();
        window.setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(android.graphics.Color.TRANSPARENT));
        window.setLayout((int) (getScreenWidth(dialog.getContext()) * 0.85f), android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /** Centred dialog 32 dp narrower than the screen, on a transparent window background. */
    public static void applyDialogStyle(android.app.Dialog dialog) {
        android.view.Window window = dialog != null ? dialog.getWindow() : null;
        if (window == null) {
            return;
        }
        android.view.WindowManager.LayoutParams params = window.getAttributes();
        params.width = getScreenWidth(dialog.getContext()) - dpToPx(dialog.getContext(), 32);
        window.setAttributes(params);
        window.setBackgroundDrawableResource(android.R.color.transparent);
    }

    /** Glide options of a full-width cover: decoded no larger than the screen width. */
    public static com.bumptech.glide.request.RequestOptions getRequestOptions() {
        int size = getScreenWidth(com.torsavia.videotomp3.application.MyApplication.getAppContext());
        return new com.bumptech.glide.request.RequestOptions().override(size, size);
    }

    /** Turns taps on every tab of a TabLayout (or any view group's children) on or off. */
    public static void setTouchEnabled(android.view.ViewGroup tabLayout, boolean enabled) {
        View strip = tabLayout.getChildAt(0);
        android.view.ViewGroup tabs = strip instanceof android.view.ViewGroup ? (android.view.ViewGroup) strip : tabLayout;
        for (int i = 0; i < tabs.getChildCount(); i++) {
            tabs.getChildAt(i).setClickable(enabled);
            tabs.getChildAt(i).setEnabled(enabled);
        }
    }

    /** Colours the activity's status bar. */
    public static void setStatusBarColor(android.app.Activity activity, int color) {
        if (activity != null && activity.getWindow() != null) {
            activity.getWindow().setStatusBarColor(color);
        }
    }
}
