/*
 * A single static instance created by init forwards showToast and openLink to the Callback given
 * there. getInstance returns null until init runs, and a second init replaces the instance.
 */
package com.ralronix.poconghunter3;

public class NativeBridge {
	private Callback callback;
	private static NativeBridge instance;

	public static NativeBridge getInstance() {
		return instance;
	}

	private NativeBridge(Callback callback) {
		this.callback = callback;
	}

	public static void init(Callback callback) {
		instance = new NativeBridge(callback);
	}

	public void showToast(String message) {
		callback.onShow(message);
	}

	public void openLink(String url) {
		callback.onOpen(url);
	}

	public static interface Callback {
		void onShow(String message);

		void onOpen(String url);
	}
}
