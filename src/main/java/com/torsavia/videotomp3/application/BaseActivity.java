package com.torsavia.videotomp3.application;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import androidx.activity.OnBackPressedCallback;

/**
 * Base for the app's activities: every one gets the app-chosen locale on its resources and closes
 * through handleBackPressed when back is pressed.
 */
public abstract class BaseActivity extends AppCompatActivity {
    static {
        // Static, so it runs once when the class loads, before any activity is created.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private void registerBackCallback() {
        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                handleBackPressed();
            }
        });
    }

    /**
     * Puts the fragment into the container, optionally on the back stack; committed allowing
     * state loss.
     */
    public static void replaceFragment(int containerId, androidx.fragment.app.FragmentManager manager,
                                       androidx.fragment.app.Fragment fragment, boolean addToBackStack) {
        androidx.fragment.app.FragmentTransaction transaction = manager.beginTransaction().replace(containerId, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Default back behaviour. Subclasses override this to intercept back presses instead of
     * closing.
     */
    public void handleBackPressed() {
        finish();
    }

    @Override
    public void attachBaseContext(Context newBase) {
        Resources resources = newBase.getResources();
        // MyApplication may not exist yet this early. In that case the resources keep the system locale.
        if (MyApplication.getInstance() != null) {
            MyApplication.applyLocale(resources, MyApplication.getInstance().getLocale());
        }
        super.attachBaseContext(newBase);
    }

    @Override
    public Resources getResources() {
        // The locale is applied on every call, so resources follow the app locale even after
        // attach.
        Resources resources = super.getResources();
        if (MyApplication.getInstance() != null) {
            MyApplication.applyLocale(resources, MyApplication.getInstance().getLocale());
        }
        return resources;
    }

    /** Number of app screens alive (created and not yet destroyed). */
    public static int activityCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityHelper.prepare(this);
        super.onCreate(savedInstanceState);
        activityCount++;
        registerBackCallback();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        activityCount--;
    }

    @Override
    public boolean shouldShowRequestPermissionRationale(String permission) {
        if (super.shouldShowRequestPermissionRationale(permission)) {
            return true;
        } else {
            return false;
        }
    }

    /** Sets the top margin (px) of a view whose layout params have margins. */
    public static void setTopMargin(android.view.View view, int topMargin) {
        android.view.ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof android.view.ViewGroup.MarginLayoutParams) {
            ((android.view.ViewGroup.MarginLayoutParams) params).topMargin = topMargin;
            view.setLayoutParams(params);
        }
    }
}
