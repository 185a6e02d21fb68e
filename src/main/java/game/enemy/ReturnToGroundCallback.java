/*
 * Completion listener that forces the hero into its idle state and afterwards unlocks the equipped
 * weapon's hitbox whenever a weapon is present.
 */
package game.enemy;

import app.spine.SpineActor;

class ReturnToGroundCallback implements SpineActor.CompleteListener {
    final Hero hero;

    ReturnToGroundCallback(Hero hero) {
        this.hero = hero;
    }

    @Override
    public void onComplete() {
        ((CharacterActor) hero).setState(hero.idleState, true);
        if (hero.equippedWeapon != null) hero.equippedWeapon.getHitbox().unlock();
    }
}
