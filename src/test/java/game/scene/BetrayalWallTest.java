package game.scene;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;

import game.enemy.Hero;
import game.hud.GameOverDialog;
import game.level.LevelFixture;

import org.junit.After;
import org.junit.Test;

import testsupport.Headless;

/** vill_0_end: the invisible wall takes the hero's stamina, and the game is over. */
public class BetrayalWallTest {

    private static final Input RIGHT_HELD = new MockInput() {
        @Override
        public boolean isKeyPressed(int key) {
            return key == Input.Keys.RIGHT;
        }
    };

    @After
    public void stopTheLevel() {
        Gdx.input = new MockInput();
        LevelFixture.close();
    }

    /** The hero who walks into the wall is drained and stops there, dead, once the key is let go. */
    @Test
    public void walkingIntoTheInvisibleWallEndsInGameOver() {
        LevelFixture f = new LevelFixture("vill_0_end");
        Hero hero = f.level.getPlayer();
        // The wall's rectangle (inv_wall) spans x 256 to 320.
        Headless.run(() -> hero.setPosition(200, hero.getY()));
        Gdx.input = RIGHT_HELD;
        for (int i = 0; i < 30 && f.overlay(GameOverDialog.class).isEmpty(); i++) {
            Headless.advance(0.1f);
        }
        Gdx.input = new MockInput();
        assertEquals(0f, hero.getStamina(), 0f);
        assertEquals(1, f.overlay(GameOverDialog.class).size());
        float x = hero.getX();
        Headless.advance(2f);
        assertEquals(x, hero.getX(), 1f);
    }
}
