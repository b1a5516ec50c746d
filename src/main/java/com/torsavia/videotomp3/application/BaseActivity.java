package com.torsavia.videotomp3.application;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import unnamed.BackPressCallback;

/**
 * Base for the app's activities: every one gets the app-chosen locale on its resources and closes
 * through closeOnBack when back is pressed.
 */
public abstract class BaseActivity extends AppCompatActivity {
    static {
        // Static, so it runs once when the class loads, before any activity is created.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private void registerBackCallback() {
        g().i(new BackPressCallback(true) {
            @Override
            public void handleBackPressed() {
                closeOnBack();
            }
        });
    }

    /**
     * Default back behaviour. Subclasses override this to intercept back presses instead of
     * closing.
     */
    protected void closeOnBack() {
        finish();
    }

    @Override
    public void attachBaseContext(Context newBase) {
        Resources resources = newBase.getResources();
        // App may not exist yet this early. In that case the resources keep the system locale.
        if (App.getInstance() != null) {
            App.applyLocale(resources, App.getInstance().getLocale());
        }
        super.attachBaseContext(newBase);
    }

    @Override
    public Resources getResources() {
        // The locale is applied on every call, so resources follow the app locale even after
        // attach.
        Resources resources = super.getResources();
        if (App.getInstance() != null) {
            App.applyLocale(resources, App.getInstance().getLocale());
        }
        return resources;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityHelper.prepare(this);
        super.onCreate(savedInstanceState);
        registerBackCallback();
    }

    @Override
    public boolean shouldShowRequestPermissionRationale(String permission) {
        if (super.shouldShowRequestPermissionRationale(permission)) {
            return true;
        } else {
            return false;
        }
    }
}
