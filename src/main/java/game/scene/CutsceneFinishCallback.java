/*
 * Runs when the hero's walk back toward its start point ends. It stops the hero, sets dialog
 * v1_p3_b and turns the hero to face the player. It then shows the HUD again, runs target
 * detection on the hero and stuns the player for 1 s.
 */
package game.scene;

import game.enemy.MoveController;

class CutsceneFinishCallback implements MoveController.CompletionListener {
    final HouseCutsceneStep step;

    CutsceneFinishCallback(HouseCutsceneStep step) {
        this.step = step;
    }

    @Override
    public void onComplete() {
        this.step.screen.heroNpc.setMoveDirection(0f);
        this.step.screen.heroNpc.setMaxSpeed(0f);
        this.step.screen.heroNpc.setDialogText("v1_p3_b");
        // face the player
        if (this.step.screen.player.getX() < this.step.screen.heroNpc.getX())
            this.step.screen.heroNpc.setScaleX(-1);
        else
            this.step.screen.heroNpc.setScaleX(1);

        this.step.screen.showHud();
        this.step.screen.handleTargetDetected(this.step.screen.heroNpc);
        this.step.screen.player.stun(1f);
    }
}
