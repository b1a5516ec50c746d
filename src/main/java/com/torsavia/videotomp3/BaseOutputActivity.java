/*
 * Base for pages that show output tasks: it keeps an OutputTaskHelper slot and a readiness flag,
 * and its name, status, progress, message and index hooks do nothing until a subclass overrides
 * them.
 */
package com.torsavia.videotomp3;

import unnamed.OutputTaskHelper;

public abstract class BaseOutputActivity extends BaseBannerAdActivity {
    public OutputTaskHelper outputHelper = null;
    public boolean outputReady;

    public void onNameStatusChanged(String name, byte status) {
    }

    public void onInputLoaded() {
    }

    public void onOutputReady() {
    }

    public void onOutputCleared() {
    }

    public void onStatusChanged(byte status) {
    }

    public void onProgressUpdate(int progress) {
    }

    public void onMessage(String message) {
    }

    public void onIndexChanged(int category) {
    }

    public void onStatusCodeChanged(byte status, int progress) {
    }
}
