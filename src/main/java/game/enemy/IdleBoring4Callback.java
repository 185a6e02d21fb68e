/*
 * Completion listener that, once the current Spine animation ends, switches the hero's animation
 * to "idle_boring4_b" with arguments true and 1.
 */
package game.enemy;

import app.spine.SpineActor;

class IdleBoring4Callback implements SpineActor.CompleteListener {
    final Hero hero;

    IdleBoring4Callback(Hero hero) {
        this.hero = hero;
    }

    @Override
    public void onComplete() {
        hero.animation.setAnimation("idle_boring4_b", true, 1);
    }
}
