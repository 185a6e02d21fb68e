/*
 * Holds the dying enemy for the death animation's completion callback, which does nothing.
 */
package game.enemy;

import app.spine.SpineActor;

class DeathListener implements SpineActor.CompleteListener {
    final GendutEnemy enemy;
    DeathListener(GendutEnemy enemy) {
        this.enemy = enemy;
    }
    @Override
    public void onComplete() {
    }
}
