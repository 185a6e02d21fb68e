/*
 * A completion callback that forces its Puni enemy back into patrol once a one-shot animation
 * finishes.
 */
package game.enemy;

import app.spine.SpineActor;

class PuniReturnToPatrol implements SpineActor.CompleteListener {
    final PuniEnemy enemy;

    PuniReturnToPatrol(PuniEnemy enemy) {
        this.enemy = enemy;
    }

    @Override
    public void onComplete() {
        enemy.setState(enemy.patrolState, true);
    }
}
