package com.torsavia.adcool.banner;

import android.os.Handler;
import android.os.Looper;

class AutoRefreshTimer implements Runnable {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final RefreshingBannerAd holder;
	private final long intervalMillis;

	public AutoRefreshTimer(RefreshingBannerAd holder) {
		this.holder = holder;
		// This is an absolute wall-clock deadline, not a delay: one minute after the holder's last
		// refresh, or one minute from now if it has not refreshed yet.
		intervalMillis = (holder.lastRefreshTime == 0 ? System.currentTimeMillis() : holder.lastRefreshTime) + 60000;
	}

	private void scheduleAt(long delayMillis) {
		handler.removeCallbacks(this);
		handler.postDelayed(this, delayMillis);
	}

	void cancel() {
		handler.removeCallbacks(this);
	}

	void scheduleNext() {
		long now = System.currentTimeMillis();
		long nextRefreshTime = intervalMillis - now;
		// A deadline already passed gives a negative delay. The 100 ms floor makes it fire soon
		// instead, e.g. 5 s overdue gives 100 ms.
		scheduleAt(Math.max(nextRefreshTime, 100));
	}

	@Override
	public void run() {
		holder.requestRefresh();
		// Ticks again a minute later, so a refresh that was skipped or failed is retried. A
		// refresh that succeeds detaches this banner, which cancels the tick.
		scheduleAt(60000);
	}
}
