/*
 * Completion listener that forces its KnifeBossEnemy owner back to the idle state whenever the
 * animation it is attached to finishes.
 */
package game.enemy;

import app.spine.SpineActor;

class AttackEndCallback implements SpineActor.CompleteListener {
    final KnifeBossEnemy owner;

    AttackEndCallback(KnifeBossEnemy owner) {
        this.owner = owner;
    }

    @Override
    public void onComplete() {
        owner.setState(owner.idleState, true);
    }
}
