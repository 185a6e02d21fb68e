/*
 * Completion listener that forces the hero into its jump state when an animation ends, calling
 * setState on the hero directly without a cast.
 */
package game.enemy;

import app.spine.SpineActor;

class ReturnToStateCallback implements SpineActor.CompleteListener {
    final Hero hero;

    ReturnToStateCallback(Hero hero) {
        this.hero = hero;
    }

    @Override
    public void onComplete() {
        hero.setState(hero.jumpState, true);
    }
}
