/*
 * Forces its PunipiniEnemy back into patrolState when the laugh animation completes.
 */
package game.enemy;

import app.spine.SpineActor;

class PunipiniLaughCallback implements SpineActor.CompleteListener {
	
	private final PunipiniEnemy owner;

	PunipiniLaughCallback(PunipiniEnemy owner) {
		this.owner = owner;
	}
	@Override
	public void onComplete() {
		owner.setState(owner.patrolState, true);
	}
}
