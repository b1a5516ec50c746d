package com.torsavia.videotomp3.application;

/**
 * State of this launch. The splash stores whether this is a cold start of a new user (pref
 * qaU9l5Yt: true until the home screen was shown once); isNewUser reports the same value.
 */
public class AppState {

    private static final AppState instance = new AppState();

    private boolean coldStart;

    public static AppState getInstance() {
        return instance;
    }

    public void setColdStart(boolean coldStart) {
        this.coldStart = coldStart;
    }

    public boolean isNewUser() {
        return coldStart;
    }
}
