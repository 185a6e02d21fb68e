package game.level;

import static org.junit.Assert.assertEquals;

import game.enemy.Hero;
import game.enemy.MonkeyEnemy2;

import org.junit.After;
import org.junit.Test;

import testsupport.Headless;

/** The first commit's rules of a hit, asked where a blow lands on a character. */
public class HitRulesTest {

    @After
    public void stopTheLevel() {
        LevelFixture.close();
    }

    /** A tug monkey backing off (its isAttackable says no) takes no blow; back in the fight it takes one. */
    @Test
    public void aMonkeyBackingOffTakesNoBlow() {
        LevelFixture f = new LevelFixture("island_1");
        Hero hero = f.level.player;
        MonkeyEnemy2 monkey = f.find(MonkeyEnemy2.class);
        Headless.run(() -> monkey.startBackOff(true));
        assertEquals(0, (int) Headless.call(() -> monkey.hitFrom(hero, 1)));
        Headless.run(() -> monkey.startBackOff(false));
        assertEquals(1, (int) Headless.call(() -> monkey.hitFrom(hero, 1)));
    }
}
