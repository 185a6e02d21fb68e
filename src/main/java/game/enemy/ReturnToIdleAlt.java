/*
 * Completion callback that returns the given boss to its idle state once an animation finishes
 * playing.
 */
package game.enemy;

import app.spine.SpineActor;

class ReturnToIdleAlt implements SpineActor.CompleteListener {

	final SkeletonBoss boss;

	ReturnToIdleAlt(SkeletonBoss boss) {
		this.boss = boss;
	}

	@Override
	public void onComplete () {
		boss.setState(boss.idleState, true);
	}

}
