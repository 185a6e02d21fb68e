/*
 * Completion listener that only forces the hero back into its idle state and does nothing with any
 * equipped weapon.
 */
package game.enemy;

import app.spine.SpineActor;

class ReturnToGroundSimpleCallback implements SpineActor.CompleteListener {
    final Hero hero;

    ReturnToGroundSimpleCallback(Hero hero) {
        this.hero = hero;
    }

    @Override
    public void onComplete() {
        ((CharacterActor) hero).setState(hero.idleState, true);
    }
}
