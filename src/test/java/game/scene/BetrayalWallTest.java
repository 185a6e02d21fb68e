package game.scene;

import static org.junit.Assert.assertEquals;

import game.enemy.Hero;
import game.hud.GameOverDialog;
import game.level.LevelFixture;

import org.junit.After;
import org.junit.Test;

import testsupport.Headless;

/** vill_0_end: the invisible wall takes the hero's stamina, and the game is over. */
public class BetrayalWallTest {

    @After
    public void stopTheLevel() {
        LevelFixture.close();
    }

    @Test
    public void walkingIntoTheInvisibleWallEndsInGameOver() {
        LevelFixture f = new LevelFixture("vill_0_end");
        Hero hero = f.level.getPlayer();
        // The wall's rectangle (inv_wall) spans x 256 to 320.
        Headless.run(() -> hero.setPosition(270, hero.getY()));
        for (int i = 0; i < 20 && f.overlay(GameOverDialog.class).isEmpty(); i++) {
            Headless.advance(0.1f);
        }
        assertEquals(0f, hero.getStamina(), 0f);
        assertEquals(1, f.overlay(GameOverDialog.class).size());
    }
}
