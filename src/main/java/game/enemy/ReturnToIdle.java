/*
 * Completion callback that puts the given boss back into its idle state when an animation
 * finishes.
 */
package game.enemy;

import app.spine.SpineActor;

class ReturnToIdle implements SpineActor.CompleteListener {

	final SkeletonBoss boss;

	ReturnToIdle(SkeletonBoss boss) {
		this.boss = boss;
	}

	@Override
	public void onComplete () {
		boss.setState(boss.idleState, true);
	}

}
