/*
 * Registers a receiver for the audio-becoming-noisy broadcast on the application context and
 * passes each such broadcast to a listener on the given Handler's thread. setRegistered only acts
 * when the requested state differs from the current one. The posted runnable re-checks the
 * registered flag, so a broadcast that arrives just before unregistering does not reach the
 * listener.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

final class AudioNoisyReceiverRegistrar {
	private final Context context;
	private final AudioNoisyReceiverRegistrar.NoisyAudioReceiver receiver;
	private boolean registered;
	public AudioNoisyReceiverRegistrar(Context c, Handler h, AudioNoisyReceiverRegistrar.AudioNoisyListener lis) {
		this.context = c.getApplicationContext();
		this.receiver = new AudioNoisyReceiverRegistrar.NoisyAudioReceiver(h, lis);
	}

	public void setRegistered(boolean r) {
		// Acting only on a change of state keeps repeated calls harmless: Android rejects
		// unregistering a receiver that is not registered.
		if (r && !this.registered) {
			this.context.registerReceiver(this.receiver, new IntentFilter("android.media.AUDIO_BECOMING_NOISY"));
			this.registered = true;
		} else if (!r && this.registered) {
			this.context.unregisterReceiver(this.receiver);
			this.registered = false;
		}

	}

	private final class NoisyAudioReceiver extends BroadcastReceiver implements Runnable {
		private final Handler handler;
		private final AudioNoisyReceiverRegistrar.AudioNoisyListener listener;

		public NoisyAudioReceiver(Handler h, AudioNoisyReceiverRegistrar.AudioNoisyListener lis) {
			this.handler = h;
			this.listener = lis;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String act = intent.getAction();
			if ("android.media.AUDIO_BECOMING_NOISY".equals(act)) {
				// Posting moves the listener call onto the handler's thread instead of running it
				// inside onReceive.
				this.handler.post(this);
			}
		}

		@Override
		public void run() {
			// A broadcast can be queued before setRegistered(false) and run after it, so the flag
			// is checked again here.
			if (AudioNoisyReceiverRegistrar.this.registered) {
				this.listener.onAudioNoisy();
			}
		}
	}

	public interface AudioNoisyListener {
		void onAudioNoisy();
	}
}
