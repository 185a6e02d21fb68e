package game.enemy;

import static org.junit.Assert.assertTrue;

import app.screen.BaseScreen.ScreenData;

import game.level.LevelFixture;

import org.junit.After;
import org.junit.Test;

import testsupport.Headless;

/** A crow that is hit is knocked back, then flies off at its own speed. */
public class CrowKnockbackTest {

    @After
    public void stopTheLevel() {
        LevelFixture.close();
    }

    @Test
    public void aHitCrowFliesOff() {
        LevelFixture f = new LevelFixture("level11", 2, 1);
        ScreamEnemy scream = f.find(ScreamEnemy.class);
        Hero hero = f.level.getPlayer();
        // The scream's "crow_right" event: the level calls a crow from the right of the view, in the open
        // (one from the left meets the world's left wall, which strikes it again and again).
        Headless.run(() -> {
            ScreenData data = new ScreenData(2000);
            data.setObjectValue(hero);
            scream.fireEvent(ScreamEnemy.CROW_RIGHT, data);
        });
        Headless.advance(0.3f);
        CrowEnemy crow = f.find(CrowEnemy.class);
        float[] hitAt = Headless.call(() -> {
            crow.onHit();
            return new float[]{crow.getX()};
        });
        Headless.advance(4f);
        // Right of x = 0 its own speed is 200 to the left; the knock-back to the right fades with its
        // damping (0.7 a second).
        assertTrue(crow.isDead());
        assertTrue(crow.getX() < hitAt[0] - 200);
    }
}
