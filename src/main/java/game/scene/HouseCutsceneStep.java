/*
 * First stage of the house cutscene, run when the hero's move to x = 576 finishes. The hero goes
 * idle, and after 0.3 s the intro music drops to volume 0.3. After 1.3 s a second MoveController
 * walks the hero back to startX, and CutsceneFinishCallback handles the end of that walk.
 */
package game.scene;

import app.game4.GameHolder;

import game.enemy.MoveController;

class HouseCutsceneStep implements MoveController.CompletionListener {
    final VillageHouseScreen screen;
    /**
     * The hero's x before the cutscene, captured by VillageHouseScreen so the hero can be walked
     * back to it.
     */
    final float startX;

    HouseCutsceneStep(VillageHouseScreen screen, float startX) {
        this.screen = screen;
        this.startX = startX;
    }

    @Override
    public void onComplete() {
        this.screen.heroNpc.resetToIdle();
        this.screen.scheduler.addOneShot(0.3f, () ->
                this.fadeMusicDown());
        this.screen.scheduler.addOneShot(1.3f, () ->
                this.slideHero(startX));
    }

    private void fadeMusicDown() {
        GameHolder.game.setSoundVolume(this.screen.introMusic, 0.3f);
    }

    private void slideHero(float x) {
        MoveController steps = new MoveController(new CutsceneFinishCallback(this));
        steps.moveTo(x);
        this.screen.heroNpc.addScheduledAction(steps);
    }
}
