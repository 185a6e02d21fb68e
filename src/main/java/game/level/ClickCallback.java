/*
 * Tween callback that, when run, passes the adapter's NPC to the level screen's
 * handleTargetDetected.
 */
package game.level;

import app.screen.TweenManager;

class ClickCallback implements TweenManager.Callback {
	
	final ClickListenerAdapter adapter;

	ClickCallback(ClickListenerAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void run() {
		adapter.levelScreen.handleTargetDetected(adapter.actor);
	}
}
