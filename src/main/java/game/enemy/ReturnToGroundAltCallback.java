/*
 * Completion listener that forces the hero into idle and then cancels the equipped weapon's
 * attack, when a weapon exists, rather than unlocking its hitbox.
 */
package game.enemy;

import app.spine.SpineActor;

class ReturnToGroundAltCallback implements SpineActor.CompleteListener {
    final Hero hero;

    ReturnToGroundAltCallback(Hero hero) {
        this.hero = hero;
    }

    @Override
    public void onComplete() {
        ((CharacterActor) hero).setState(hero.idleState, true);
        if (hero.equippedWeapon != null) {
            hero.equippedWeapon.getAttack().cancel();
        }
    }
}
