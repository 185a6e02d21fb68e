/*
 * Spine completion callback that forces the given boss back to idle when the landing animation
 * ends.
 */
package game.enemy;

import app.spine.SpineActor;

/**
 * Callback when landing animation ends
 */
class LandingListener implements SpineActor.CompleteListener {
	final Boss1Enemy boss;
	
	LandingListener(Boss1Enemy boss) {
		this.boss = boss;
	}

	@Override
	public void onComplete() {
		boss.setState(boss.idleState, true);
	}
}
