/*
 * Runs a village level where one NPC hands over bananas once and later ends the level through a
 * completion dialog. loadLevel finds the NPC built from the "npc5" file and keeps it in npc, which
 * restoreState, show and handleCollected all rely on. The NPC's dialog key is the shared state:
 * show and restoreState switch it by quest progress, and handleCollected acts on its current
 * value. When the key reaches "vill_1_p1D", talking to the NPC fades the screen, and half a second
 * later finishIntro writes progress to GamePrefs and posts result 0.
 */
package game.scene;

import app.game4.GameSettings;

import app.screen.BaseScreen;

import com.ralronix.poconghunter3.GamePrefs;

import game.enemy.Npc;

import game.level.LevelScreen;

import game.item.Pickup;

import java.util.Map;

public class BananaScene extends LevelScreen {
    private Npc npc;
    /**
     * Set once the bananas are handed over, so later talks with the NPC never spawn a second
     * pickup.
     */
    private boolean bananaGiven;

    public BananaScene(String name, Config config) {
        super(name, config);
    }

    private void onDelayedFinish() {
        this.finishIntro();
    }

    /**
     * Only when getPpggrrsstValue is 2 and getPggllvvValue is still 0 does this write 1 through
     * setPggllvvliidi, so repeated finishes leave an already written value alone. The flush comes
     * before postLevelResult so the change is stored before the level result is sent.
     */
    private void finishIntro() {
        if ((GamePrefs.getInstance().getPpggrrsstValue() == 2) &&
                (GamePrefs.getInstance().getPggllvvValue() == 0)) {
            GamePrefs.getInstance().setPggllvvliidi(1);
            GamePrefs.getInstance().flush();
        }
        this.postLevelResult(0);
    }

    @Override
    public void restoreState(String name, BaseScreen.ScreenData data) {
        super.restoreState(name, data);
        // The "status" extra is cast to String, so a saved status of another type would fail the
        // cast rather than be skipped.
        Map extras = data.getStringExtras();
        if (extras.containsKey("status")) {
            if (((String) extras.get("status")).equals("completed")) {
                // npc must already be set by loadLevel here; a completed status re-enables the
                // enemy with id 1 and jumps the NPC straight to the final dialog.
                this.findEnemyById(1).setEnabled(true);
                this.npc.setDialogText("vill_1_p1D");
            }
        }
    }

    @Override
    protected void loadLevel() {
        super.loadLevel();
        this.npc = this.findSceneByFile("npc5");
    }

    @Override
    protected Map buildReportParams(String key) {
        // Adds nothing of its own and returns the base parameters unchanged.
        return super.buildReportParams(key);
    }

    @Override
    public void show() {
        super.show();
        if (GamePrefs.getInstance().isKunQuestDone()) {
            // Runs after super.show(), so this dialog key replaces whatever the base setup gave
            // the NPC whenever the Kun quest is done.
            this.npc.setDialogText("vill_1_p1C");
        }

    }

    @Override
    protected void handleCollected(Npc speaker, int option) {
        if (speaker == this.npc) {
            // The banana hand-out needs all three checks: not yet given, Kun quest not done, and
            // the NPC still on its opening line "vill_1_p1".
            if (!this.bananaGiven) {
                if (!GamePrefs.getInstance().isKunQuestDone()) {
                    if (speaker.getDialogText().equals("vill_1_p1")) {
                        this.bananaGiven = true;
                        // Moving the dialog to "vill_1_p1B" also stops this branch from matching
                        // on the next talk.
                        speaker.setDialogText("vill_1_p1B");
                        Pickup pickup = Pickup.create(5, null);
                        pickup.setX(this.player.getX());
                        pickup.setY(this.player.getY());
                        this.addActor(pickup);
                        // The z-index is copied from the player after addActor, so the pickup
                        // draws at the player's layer.
                        pickup.setZIndex(this.player.getZIndex());
                        String message;
                        // Language index 1 picks the Indonesian text, and any other index falls
                        // back to English.
                        if (GameSettings.languageTable.getLanguageIndex() == 1) {
                            message = "Kamu mendapat pisang";
                        } else {
                            message = "You got bananas";
                        }

                        this.toast.showMessage(message);
                    }
                }
            }

            // This is checked after the banana branch, but a dialog just set to "vill_1_p1B" never
            // equals "vill_1_p1D", so both branches cannot fire in one call.
            if (speaker.getDialogText().equals("vill_1_p1D")) {
                this.player.stun(1000.0F);
                this.showFadeIn(0.4F);
                // The 0.5 s delay lets the 0.4 s fade finish before finishIntro posts the result.
                this.scheduler.addOneShot(0.5F, () -> onDelayedFinish());
            }
        }

        // The base handler runs last, after this scene's dialog changes.
        super.handleCollected(speaker, option);
    }
}
