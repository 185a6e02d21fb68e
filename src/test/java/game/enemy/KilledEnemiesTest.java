package game.enemy;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import game.level.LevelFixture;

import org.junit.After;
import org.junit.Test;

import testsupport.Headless;

/** Killed enemies that don't stand on the ground still die and leave the level. */
public class KilledEnemiesTest {

    @After
    public void stopTheLevel() {
        LevelFixture.close();
    }

    /** The hero's blow kills the enemy; the level then plays on until it has died or the time is up. */
    private static void kill(LevelFixture f, BaseEnemy enemy, float pushY, java.util.function.BooleanSupplier done) {
        Hero hero = f.level.getPlayer();
        Headless.run(() -> hero.setPosition(enemy.getX() - 150, hero.getY()));
        Headless.advance(1f);
        Headless.run(() -> enemy.attack(hero, 1000, 200, pushY));
        assertTrue(enemy.isDead());
        for (int i = 0; i < 40 && !done.getAsBoolean(); i++) {
            Headless.advance(0.25f);
        }
    }

    @Test
    public void aPalasikKilledInTheAirFallsDiesAndGoes() {
        LevelFixture f = new LevelFixture("level05", 1, 5);
        PalasikEnemy palasik = f.find(PalasikEnemy.class);
        kill(f, palasik, 600, () -> palasik.getWorld() == null);
        assertNull(palasik.getWorld());
        assertSame(palasik.dyingState, palasik.state);
    }

    @Test
    public void theThirdBossFallsAndDiesOnTheGround() {
        LevelFixture f = new LevelFixture("level_boss3", 3, 11);
        SuanggiBoss boss = f.find(SuanggiBoss.class);
        // The boss hovers, seeking the hero, when the blow comes.
        Headless.run(() -> boss.setPosition(boss.getX(), boss.getY() + 150));
        kill(f, boss, 0, () -> boss.state == boss.dyingState);
        assertSame(boss.dyingState, boss.state);
        assertFalse(boss.isFalling());
    }

    @Test
    public void aKilledCrawlerLeavesTheLevel() {
        LevelFixture f = new LevelFixture("level12", 2, 2);
        CrawlerEnemy crawler = f.find(CrawlerEnemy.class);
        kill(f, crawler, 0, () -> crawler.getWorld() == null);
        assertNull(crawler.getWorld());
        assertFalse(f.all(CrawlerEnemy.class).contains(crawler));
    }
}
