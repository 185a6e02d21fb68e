/*
 * Completion listener that fires Hero.RESUME_ATTACK_EVENT when an animation ends, but only if the
 * hero reports itself dead; a living hero gets no event.
 */
package game.enemy;

import app.spine.SpineActor;

class ResumeAttackCallback implements SpineActor.CompleteListener {
    final Hero hero;

    ResumeAttackCallback(Hero hero) {
        this.hero = hero;
    }

    @Override
    public void onComplete() {
        if (hero.isDead()) {
            hero.fireEvent(Hero.RESUME_ATTACK_EVENT);
        }
    }
}
