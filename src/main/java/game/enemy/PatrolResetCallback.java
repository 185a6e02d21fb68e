/*
 * Returns the boss to her patrol state when a Spine animation finishes.
 */
package game.enemy;

import app.spine.SpineActor;

class PatrolResetCallback implements SpineActor.CompleteListener {
	final PiniBoss owner;

	PatrolResetCallback(PiniBoss owner) {
		this.owner = owner;
	}

	@Override
	public void onComplete() {
		owner.setState(owner.patrolState, true);
	}

}
