package game.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.game4.Inventory;

import game.enemy.Npc;
import game.item.Pickup;
import game.level.LevelFixture;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import testsupport.Headless;

/** The hungry villager's talk reaches the hero anywhere on the map, and the trade ends it. */
public class VillagerTalkTest {

    @After
    public void close() {
        LevelFixture.close();
    }

    @Test
    public void theHungryVillagerReachesTheHeroAnywhereAndTheTradeEndsIt() {
        VillagerScene scene = (VillagerScene) new LevelFixture("vill_7_1").level;
        Npc villager = scene.villager;
        List<Integer> leaves = new ArrayList<>();
        Headless.run(() -> scene.addHandler((actor, event, data) -> {
            if (actor == villager && event == Npc.LEAVE_EVENT) {
                leaves.add(event);
            }
        }));

        // A thousand pixels away the hero is still within the hungry villager's range.
        Headless.run(() -> scene.getPlayer().setX(villager.getX() + 1000));
        Headless.advance(0.5f);
        assertTrue(leaves.isEmpty());

        // The trade of three of item 1 ends any further interaction, even face to face.
        Headless.run(() -> {
            for (int i = 0; i < 3; i++) {
                Inventory.getInstance().addItem(Pickup.create(1, null));
            }
            scene.getPlayer().setX(villager.getX());
            villager.setDialogText("vill_7_1_p1b");
            scene.handleCollected(villager, 0);
        });
        Headless.advance(0.5f);
        assertEquals(0, (int) Headless.call(() -> Inventory.getInstance().countItems(1)));
        assertFalse(leaves.isEmpty());
    }
}
