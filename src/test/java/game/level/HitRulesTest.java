package game.level;

import static org.junit.Assert.assertEquals;

import game.enemy.DuckEnemy;
import game.enemy.Hero;
import game.enemy.MonkeyEnemy2;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.Headless;

/** The rules of a hit, asked where a blow lands on a character. */
public class HitRulesTest {

    @After
    public void stopTheLevel() {
        LevelFixture.close();
    }

    @BeforeClass
    public static void maps() throws Exception {
        LevelFixture.serveTestMaps("test_level");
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

    /** A duck in its jump (its canBeKnockedBack says no) keeps its own motion when a blow lands. */
    @Test
    public void aJumpingDuckKeepsItsMotionWhenHit() {
        LevelFixture f = new LevelFixture("test_level");
        Hero hero = f.level.player;
        DuckEnemy duck = Headless.call(() -> {
            DuckEnemy d = new DuckEnemy();
            d.setPosition(hero.getX() + 100, hero.getY());
            f.level.addToWorld(d);
            return d;
        });
        Headless.advance(0.5f);
        Headless.run(duck::jump);
        Headless.advance(0.05f);
        float[] motion = Headless.call(() -> {
            float x = duck.getVelocityX();
            float y = duck.getVelocityY();
            assertEquals(1, duck.hitFrom(hero, 1));
            return new float[] {x, y, duck.getVelocityX(), duck.getVelocityY()};
        });
        assertEquals(motion[0], motion[2], 0.01f);
        assertEquals(motion[1], motion[3], 0.01f);
    }
}
