/*
 * Abstract base holding an optional AdListener and an enabled flag that starts true; subclasses
 * decide readiness and display in an Activity, and release drops the listener.
 */
package com.ralronix.poconghunter3;

import android.app.Activity;

public abstract class AdManager {
	protected AdListener listener;
	protected boolean enabled = true;

	public void release() {
		this.listener = null;
	}

	public void setListener(AdListener listener) {
		this.listener = listener;
	}

	protected abstract boolean isReady();

	public abstract void show(Activity context);

	public static interface AdListener {
		void onAdLoaded();

		void onAdClosed();

		void onAdFailed();
	}
}
