/*
 * Completion listener that forces the hero into its idle state and then, when a weapon is
 * equipped, unlocks its hitbox, so the state change comes before the unlock.
 */
package game.enemy;

import app.spine.SpineActor;

class ReturnToFlyCallback implements SpineActor.CompleteListener {
    final Hero hero;

    ReturnToFlyCallback(Hero hero) {
        this.hero = hero;
    }

    @Override
    public void onComplete() {
        ((CharacterActor) hero).setState(hero.idleState, true);
        if (hero.equippedWeapon != null) {
            hero.equippedWeapon.getHitbox().unlock();
        }
    }
}
