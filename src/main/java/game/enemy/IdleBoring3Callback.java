/*
 * Completion listener that, once the current Spine animation ends, switches the hero's animation
 * to "idle_boring3_b" with arguments true and 1.
 */
package game.enemy;

import app.spine.SpineActor;

class IdleBoring3Callback implements SpineActor.CompleteListener {
    final Hero hero;

    IdleBoring3Callback(Hero hero) {
        this.hero = hero;
    }

    @Override
    public void onComplete() {
        hero.animation.setAnimation("idle_boring3_b", true, 1);
    }
}
