/*
 * Starts level_boss1 with stage 1 and level 11 and checks that it is a DoorPairScene. The hero is
 * moved to its Boss1Enemy, and after two seconds exactly one HealthBar2 overlay must be shown,
 * owned by that boss.
 */
package game.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import game.enemy.Boss1Enemy;
import game.level.HealthBar2;
import game.level.LevelFixture;

import java.util.List;

import org.junit.After;
import org.junit.Test;

import testsupport.Headless;

/** A stage's boss level, started as GameController starts it (level 11 of the stage). */
public class BossLevelTest {

    @After
    public void stopTheLevel() {
        LevelFixture.close();
    }

    @Test
    public void aBossLevelStartsItsBossWithItsHealthBar() {
        LevelFixture f = new LevelFixture("level_boss1", 1, 11);
        assertTrue(f.level instanceof DoorPairScene);
        Boss1Enemy boss = f.find(Boss1Enemy.class);
        f.heroTo(boss);
        // The two seconds let the level answer the hero's arrival before the overlays are read.
        Headless.advance(2f);
        List<HealthBar2> bars = f.overlay(HealthBar2.class);
        assertEquals(1, bars.size());
        assertSame(boss, bars.get(0).getOwner());
    }
}
