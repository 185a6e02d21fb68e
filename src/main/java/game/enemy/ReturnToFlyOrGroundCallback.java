/*
 * Completion listener that unlocks the equipped weapon's hitbox, if there is a weapon, and then
 * picks the next state from the hero's motion: the jump state while it is falling, otherwise the
 * idle state.
 */
package game.enemy;

import app.spine.SpineActor;

class ReturnToFlyOrGroundCallback implements SpineActor.CompleteListener {
    final Hero hero;

    ReturnToFlyOrGroundCallback(Hero hero) {
        this.hero = hero;
    }

    @Override
    public void onComplete() {
        if (hero.equippedWeapon != null) {
            hero.equippedWeapon.getHitbox().unlock();
        }
        if (hero.isFalling()) {
            ((CharacterActor) hero).setState(hero.jumpState, true);
        } else {
            ((CharacterActor) hero).setState(hero.idleState, true);
        }
    }
}
