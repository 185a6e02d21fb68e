package game.enemy;

import static org.junit.Assert.assertTrue;

import game.level.LevelFixture;

import org.junit.After;
import org.junit.Test;

import testsupport.Headless;

/** The scream enemy's crows strike the hero; the rolling gelundung turns at a wall. */
public class CrowAndRollerTest {

    @After
    public void stopTheLevel() {
        LevelFixture.close();
    }

    @Test
    public void theScreamEnemysCrowStrikesTheStandingHero() {
        LevelFixture f = new LevelFixture("level11", 2, 1);
        ScreamEnemy scream = f.find(ScreamEnemy.class);
        Hero hero = f.level.getPlayer();
        Headless.run(() -> hero.setPosition(scream.getX() - 120, hero.getY()));
        float full = hero.getStamina();
        for (int i = 0; i < 60 && hero.getStamina() == full; i++) {
            Headless.advance(0.25f);
        }
        assertTrue(hero.getStamina() < full);
        assertTrue(hero.getLastHitter() instanceof CrowEnemy);
    }

    @Test
    public void theGelundungRollsOffTheLeftWall() {
        LevelFixture f = new LevelFixture("level07", 1, 7);
        GelundungEnemy gelundung = f.find(GelundungEnemy.class);
        Hero hero = f.level.getPlayer();
        // The hero shows himself to it, then steps far to the right: it rolls left to the wall.
        Headless.run(() -> hero.setPosition(gelundung.getX() - 200, hero.getY()));
        Headless.advance(1f);
        Headless.run(() -> hero.setPosition(1400, hero.getY()));
        float[] least = {gelundung.getX()};
        for (int i = 0; i < 60 && !(gelundung.getX() > least[0] + 200); i++) {
            Headless.advance(0.25f);
            least[0] = Math.min(least[0], gelundung.getX());
        }
        // It reached the wall (x 16 and its half width) and rolled back off it.
        assertTrue(least[0] < 60);
        assertTrue(gelundung.getX() > least[0] + 200);
    }
}
