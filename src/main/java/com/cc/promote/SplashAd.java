/*
 * Splash screen base activity. In onCreate it first decides whether to show a splash layout at
 * all. If it does, it schedules one delayed message. When that message arrives, the handler checks
 * again whether an ad is loaded, reports the result to the subclass, opens the next screen and, if
 * an ad was available, asks AdManager to show it. Subclasses supply the ad switch, ad unit, layout
 * and next intent.
 */
package com.cc.promote;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;


public abstract class SplashAd extends AppCompatActivity{
    /**
     * Set once the next screen has been launched, so a second delivery of message 0 returns early
     * instead of starting the next activity twice.
     */
    private boolean finished=false;
    /**
     * Bound to the thread that constructs the activity, so message 0 is handled on the UI thread,
     * where startActivity and finish are called.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(final Message msg){
            if(msg.what==0){
                if(finished){
                    return ;
                }
                finished=true;
                // The ad conditions are checked again at timeout because a load started in
                // onCreate may have finished during the delay.
                if(SplashAd.this.isAdEnabled()&&AdManager.getInstance().canShowAd(SplashAd.this) && AdManager.getInstance().hasLoadedAd(SplashAd.this)){
                    Log.e("splash ads","check has ad - show");
                    AdLogger.getInstance().log(SplashAd.this,"check has ad - show");
                    onAdChecked(true);
                    launchNext();
                    // showAd runs after launchNext has already started the next activity and
                    // finished this one.
                    AdManager.getInstance().showAd(SplashAd.this);
                }else{
                    onAdChecked(false);
                    launchNext();
                }
            }
        }
    };

    private synchronized void launchNext(){
        startActivity(getNextIntent());
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When no splash is wanted, nothing is inflated and no message is scheduled; finished is
        // set so the handler would ignore any stray message 0.
        if (AdManager.getInstance().shouldShowSplash(this)) {
            try {
                // Window changes can throw depending on when they are made; failures are only
                // logged so the splash layout still appears.
                requestWindowFeature(Window.FEATURE_NO_TITLE);
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            } catch (Exception ex) {
                ex.printStackTrace();
            } catch (Error err) {
                err.printStackTrace();
            }
            this.setContentView(getLayoutId());
            if (isAdEnabled() && AdManager.getInstance().canShowAd(this)) {
                if (AdManager.getInstance().hasLoadedAd(this)) {
                    Log.e("splash ads", "check has ad");
                    AdLogger.getInstance().log(this, "check has ad");
                    // An ad that is already loaded only needs a fixed 1000 ms splash; otherwise a
                    // load starts and the splash waits for AdManager's configured delay.
                    handler.sendEmptyMessageDelayed(0, 1000);
                } else {
                    Log.e("splash ads", "check no ad - load");
                    AdLogger.getInstance().log(this, "check no ad - load");
                    AdManager.getInstance().loadAd(this, getAdUnitId());
                    handler.sendEmptyMessageDelayed(0, AdManager.getInstance().getSplashDelay(this));
                }
            } else {
                handler.sendEmptyMessageDelayed(0, AdManager.getInstance().getSplashDelay(this));
            }
        }else{
            finished=true;
            launchNext();
        }
    }

    @Override
    protected void onDestroy() {
        // Dropping pending messages keeps launchNext from running after the activity is destroyed,
        // for example when the user leaves during the delay.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public abstract boolean isAdEnabled();

    public abstract String getAdUnitId();

    public abstract int getLayoutId();

    public abstract Intent getNextIntent();

    public abstract void onAdChecked(boolean hasAd);
}
