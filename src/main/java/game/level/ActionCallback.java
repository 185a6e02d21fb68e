/*
 * Tween callback that, when the tween manager runs it, destroys the actor passed to its
 * constructor.
 */
package game.level;

import app.collision.GameActor;
import app.screen.TweenManager;

class ActionCallback implements TweenManager.Callback {
	final LevelScreen levelScreen;
	final GameActor actor;

	ActionCallback(LevelScreen levelScreen, GameActor actor) {
		this.levelScreen = levelScreen;
		this.actor = actor;
	}

	@Override
	public void run() {
		actor.destroy();
	}
}
