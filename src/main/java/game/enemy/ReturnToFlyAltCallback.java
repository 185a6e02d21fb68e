/*
 * Completion listener that first unlocks the equipped weapon's hitbox, when a weapon is equipped,
 * and then forces the hero back into its idle state.
 */
package game.enemy;

import app.spine.SpineActor;

class ReturnToFlyAltCallback implements SpineActor.CompleteListener {
    final Hero hero;

    ReturnToFlyAltCallback(Hero hero) {
        this.hero = hero;
    }

    @Override
    public void onComplete() {
        if (hero.equippedWeapon != null) {
            hero.equippedWeapon.getHitbox().unlock();
        }
        ((CharacterActor) hero).setState(hero.idleState, true);
    }
}
