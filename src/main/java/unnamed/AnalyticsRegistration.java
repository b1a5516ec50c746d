/*
 * Pairs a measurement SDK with a listener: the constructor stores both, builds a
 * MeasurementCallback around this instance and hands it to the SDK, and a static accessor returns
 * the stored listener.
 */
package unnamed;

import com.google.android.gms.measurement.api.AppMeasurementSdk;

public final class AnalyticsRegistration {
    private final MeasurementBridge.Listener listener;
    private final com.google.android.gms.measurement.api.AppMeasurementSdk sdk;
    private final MeasurementCallback callback;

    public AnalyticsRegistration(AppMeasurementSdk sdk, MeasurementBridge.Listener listener) {
        this.listener = listener;
        this.sdk = sdk;
        this.callback = new MeasurementCallback(this);
        this.sdk.q(callback);
    }

    static MeasurementBridge.Listener getListener(AnalyticsRegistration obj) {
        return obj.listener;
    }

}
