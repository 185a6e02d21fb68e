/*
 * Keeps a level's doors shut, and keeps a boss NPC only when saved values meet four conditions;
 * paying 2500 gold then opens the doors. A persistent counter under "bsss6_dddx" grows each time
 * the sand-suck warning fires past x 7888, and loadLevel checks it. A payment schedules the boss's
 * fade, its removal and the door opening in order. Separately, one HontuBoss action shows a title
 * once for language index 1, and resume is called when the title is removed two seconds later.
 */
package game.scene;

import app.collision.GameActor;
import app.game4.Fonts;
import app.game4.GameSettings;
import app.game4.Inventory;
import app.game4.SoundManager;
import app.screen.BaseScreen;
import app.screen.UiUtils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.ralronix.poconghunter3.GamePrefs;
import com.ralronix.poconghunter3.NativeBridge;

import game.enemy.BaseEnemy;
import game.enemy.HontuBoss;
import game.enemy.Npc;
import game.level.Door;
import game.level.LevelScreen;

import java.util.Iterator;

public class ShortcutBossLevel extends TensionScreen {
    private Npc boss;
    /**
     * Set in loadLevel; when it stays false, the boss is removed and the doors stay shut.
     */
    private boolean shortcutOpen;
    /**
     * True only for language index 1, and cleared after the title is shown, so the title appears
     * at most once per instance.
     */
    private boolean showIntro;
    /**
     * Blocks a second payment during the 1.5 s before the boss is removed.
     */
    private boolean bossPaid;

    public ShortcutBossLevel(String scene, LevelScreen.Config config) {
        super(scene, config);

        this.shortcutOpen = false;

        if (GameSettings.languageTable.getLanguageIndex() == 1) {
            this.showIntro = true;
        }

        // -1 marks a missing entry; it is stored as 0 and flushed so later reads and increments
        // start from 0.
        long e = GamePrefs.getInstance().getInt("bsss6_dddx", -1);

        if ((int) e < 0) {
            GamePrefs.getInstance().putInt("bsss6_dddx", 0);
            GamePrefs.getInstance().flush();
        }
    }

    /**
     * Hides the "doors" actor and deactivates every Door; openDoors does the reverse.
     */
    private void closeDoors() {
        this.setNamedActorVisible("doors", false);
        Iterator it = this.actorList.iterator();
        while (it.hasNext()) {
            GameActor a = (GameActor) it.next();
            if (a instanceof Door) {
                a.setActive(false);
            }
        }
    }

    private void fadeOutBoss() {
        this.boss.addAction(Actions.fadeOut(0.4f));
    }

    /**
     * Nulling boss makes later source == boss checks in handleCollected fail.
     */
    private void removeBoss() {
        this.removeFromWorld(this.boss);
        this.boss = null;
    }

    private void openShortcut() {
        this.openDoors();
        SoundManager.getInstance().playFile("magic.ogg");
    }

    private void hideTitle(Label label) {
        this.resume();
        label.remove();
    }

    private void openDoors() {
        this.setNamedActorVisible("doors", true);
        Iterator it = this.actorList.iterator();
        while (it.hasNext()) {
            GameActor a = (GameActor) it.next();
            if (a instanceof Door) {
                a.setActive(true);
            }
        }
    }

    private void showTitle() {
        String t = "Jurus Mencangkul";
        Label l = UiUtils.createLabel(t, Fonts.headingFont, Color.WHITE);
        this.addToOverlayStage(l);
        l.setX(this.getScreenWidth() / 2.0f, 1);
        l.setY(this.getScreenHeight() / 2.0f, 1);
        this.scheduler.addOneShot(2.0f, () -> {
            this.hideTitle(l);
        });
    }

    @Override
    protected void warnSandSuck() {
        super.warnSandSuck();

        // Counts how often the player reached the far end of the level
        if (this.player.getX() > 7888.0f) {
            // Example: a stored 4 becomes 5.
            long e = GamePrefs.getInstance().getInt("bsss6_dddx", -1);
            int count = (int) e + 1;

            GamePrefs.getInstance().putInt("bsss6_dddx", (long) count);
            GamePrefs.getInstance().updateExisting("bsss6_dddx");
        }
    }

    @Override
    protected void loadLevel() {
        super.loadLevel();

        this.boss = this.findSceneByFile("pocong");
        this.bossPaid = false;

        float px = GamePrefs.getInstance().getPtyllValue(this.getStartIndex(), this.getStartX());
        int count = (int) GamePrefs.getInstance().getInt("bsss6_dddx", -1);

        // All four must hold. The count must be at least 11 (10 fails), and px must exceed 3600.
        if (GamePrefs.getInstance().getPpggrrsstValue() == 11 && GamePrefs.getInstance().getPggllvvValue() == 6 && px > 3600.0f && count > 10) {
            this.shortcutOpen = true;
            NativeBridge.getInstance().openLink("boss6_shortcut_open");
        }

        boolean debug = GameSettings.debugEnabled;
        // Without the shortcut the boss leaves the world; with it, the door sound is loaded ahead
        // of openShortcut.
        if (!this.shortcutOpen) {
            this.removeFromWorld(this.boss);
            this.boss = null;
        } else {
            SoundManager.getInstance().load("magic.ogg");
        }

        // Doors start closed in both cases; only openShortcut, after payment, opens them.
        this.closeDoors();
    }

    @Override
    protected void handleAction(BaseEnemy enemy, int action, BaseScreen.ScreenData data) {
        super.handleAction(enemy, action, data);

        // Needs a HontuBoss, the action value HontuBoss.TYPE_ID and the intro flag.
        if (enemy instanceof HontuBoss && action == HontuBoss.TYPE_ID && this.showIntro) {
            this.openActionMenu(false);
            this.showTitle();
            this.showIntro = false;
        }
    }

    @Override
    protected void handleCollected(Npc source, int buttonIndex) {
        super.handleCollected(source, buttonIndex);

        // Only button 0 on the current boss, and only before a payment.
        if (source == this.boss && buttonIndex == 0 && !this.bossPaid) {
            if (Inventory.getInstance().getGold() >= 2500) {
                Inventory.getInstance().addGold(-2500);
                this.bossPaid = true;
                SoundManager.getInstance().play("cash");
                this.updateOverlay();

                // After payment: fade over 0.4 s at 1 s, removal at 1.5 s once the fade has ended,
                // and the doors open with a sound at 2 s.
                this.scheduler.addOneShot(1.0f, () -> {
                    this.fadeOutBoss();
                });

                this.scheduler.addOneShot(1.5f, () -> {
                    this.removeBoss();
                });

                this.scheduler.addOneShot(2.0f, () -> {
                    this.openShortcut();
                });
            } else {
                // Language index 1 gets the first message; every other index gets the English one.
                if (GameSettings.languageTable.getLanguageIndex() == 1) {
                    this.toast.showMessage("Koinmu kurang!");
                } else {
                    this.toast.showMessage("You do not have enough coins");
                }
            }
        }
    }
}
