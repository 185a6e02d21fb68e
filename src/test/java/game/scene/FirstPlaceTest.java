package game.scene;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralronix.poconghunter3.GamePrefs;

import game.enemy.Npc;
import game.level.LevelFixture;

import org.junit.After;
import org.junit.Test;

import testsupport.Headless;

/** The world map's first place: the villager's talk ends the intro and lets the hero go. */
public class FirstPlaceTest {

    @After
    public void close() {
        LevelFixture.close();
    }

    @Test
    public void theVillagersTalkEndsTheIntroAndFreesTheHero() {
        PromoLevel level = (PromoLevel) new LevelFixture("vill_0_house_1").level;
        // The intro overlay is over after 15 s; the hero stays held until the villager has talked.
        Headless.advance(16f);
        assertTrue(Headless.call(() -> level.getPlayer().isStunned()));

        Npc villager = Headless.call(() -> level.findSceneByFile("v1_p1"));
        Headless.run(() -> {
            level.handleTargetDetected(villager);
            level.handleCollected(villager, -1);
        });
        Headless.advance(0.2f);
        assertTrue(Headless.call(() -> GamePrefs.getInstance().isIntroDone()));
        assertFalse(Headless.call(() -> level.getPlayer().isStunned()));
    }
}
