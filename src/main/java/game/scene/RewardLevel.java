/*
 * Sets up a reward room where the villager can hand over a CapingHat relic, based on saved relic
 * ids and a saved counter. If the hat is not owned and the counter has reached requiredCount, the
 * villager gets the dialog key that handleCollected answers by adding the hat to the inventory,
 * saving and showing a reward dialog. Once the hat is owned the villager loses its hat, and with
 * the counter high enough it switches to a working pose and the uc actor appears.
 */
package game.scene;

import app.ai.AimBehavior;
import app.game4.Atlases;
import app.game4.GameSettings;
import app.game4.Inventory;
import app.game4.SoundManager;
import app.screen.ImageFactory;

import com.ralronix.poconghunter3.GamePrefs;

import cosmetics.CapingHat;
import cosmetics.Hat;

import game.enemy.DuckEnemy;
import game.enemy.Npc;
import game.level.LevelScreen;

import app.collision.GameActor;

public class RewardLevel extends LevelScreen {
    private Npc villager;
    /**
     * Minimum saved counter value needed for the hat dialog and the working pose.
     */
    private int requiredCount = 2;

    public RewardLevel(String name, Config config) {
        super(name, config);
    }

    /**
     * Linear scan of the saved relic ids for the hat id; an empty array gives false.
     */
    private boolean hasTargetItem() {
        int[] items = GamePrefs.getInstance().getRelicIds();
        for (int id : items) {
            if (id == Hat.capingHatId) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void loadLevel() {
        super.loadLevel();
        setNamedActorVisible("uc", false);

        DuckEnemy duck = null;
        for (GameActor a : actors) {
            if (a instanceof DuckEnemy) {
                duck = (DuckEnemy) a;
                break;
            }
        }

        for (GameActor a : actors) {
            if (a instanceof Npc) {
                villager = (Npc) a;
                break;
            }
        }

        villager.setHat(new CapingHat());

        if (duck != null) {
            duck.setActive(false);
            // The duck stays inactive but carries an AimBehavior aimed at the player.
            duck.addEffect(new AimBehavior(player));
        }

        int collected = GamePrefs.getInstance().getPggllvvValue();
        boolean debug = GameSettings.debugEnabled;

        int[] items = GamePrefs.getInstance().getRelicIds();
        boolean ownsHat = false;
        for (int id : items) {
            if (id == Hat.capingHatId) {
                villager.setHat(null);
                ownsHat = true;
                break;
            }
        }

        // Offer the hat only while it is not owned and enough has been collected.
        if (!ownsHat && collected >= requiredCount) {
            villager.setDialogText("vill_3_p1c");
        }

        if (hasTargetItem() && collected >= requiredCount) {
            villager.setScaleX(1f);
            villager.setDialogText("");
            villager.getAnimation().setAnimation("work", true, 1f);
            villager.setAttackCooldown(9000f);
            setNamedActorVisible("uc", true);
        }
    }

    @Override
    protected void handleCollected(Npc npc, int id) {
        super.handleCollected(npc, id);
        // Clearing the dialog text after a match means a second talk does not grant the hat again.
        if (npc == villager && npc.getDialogText().equals("vill_3_p1c")) {
            npc.setHat(null);
            CapingHat ch = new CapingHat();
            npc.setDialogText("");
            Inventory.getInstance().addRelic(ch);
            Inventory.getInstance().saveAll();
            GamePrefs.getInstance().flush();
            SoundManager.getInstance().play("new");
            showRewardDialog(ch.getDisplayName(), "OK",
                    ImageFactory.atlasImage(Atlases.guiAtlas, "caping_icon_big"), "");
        }
    }
}
