package game.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.badlogic.gdx.scenes.scene2d.Actor;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;

import game.enemy.Hero;
import game.enemy.Npc;
import game.hud.DialogBox;
import game.hud.GameOverDialog;
import game.level.LevelFixture;
import game.level.LevelScreen;

import java.util.List;

import org.junit.After;
import org.junit.Test;

import testsupport.Find;
import testsupport.Headless;

/**
 * vill_0_end: the invisible wall takes the hero's stamina, and the game is over; the farmer's
 * slingshot answers each "Wait".
 */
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
        // The wall's rectangle (inv_wall) spans x 500 to 564.
        Headless.run(() -> hero.setPosition(440, hero.getY()));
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

    /**
     * The hero who answers the villager's farewell with "Wait" (answer 1), again and again, is
     * shot by the farmer: a first fruit dizzies him, one while he is dizzy hurts him, until he
     * dies of the betrayal.
     */
    @Test
    public void waitingUnderTheFarmersFruitEndsInTheBetrayalToast() {
        LevelScreen level = new LevelFixture("vill_0_end").level;
        LevelScreen.totalCoins = 10;
        Npc villager = Headless.call(() -> level.findSceneByFile("v1_p3"));
        long deadline = System.currentTimeMillis() + 60_000;
        while (!Headless.call(level.getPlayer()::isDead) && System.currentTimeMillis() < deadline) {
            List<DialogBox> boxes = Headless.call(() -> Find.ofType(level, DialogBox.class));
            if (boxes.isEmpty()) {
                Headless.run(() -> level.handleTargetDetected(villager));
            } else {
                Actor wait = Headless.call(() -> Find.all(boxes.get(0)).stream()
                        .filter(a -> "1".equals(a.getName())).findFirst().orElse(boxes.get(0)));
                Headless.tap(wait);
            }
            Headless.advance(1.5f);
        }
        assertNotNull(Find.text(level, "Mati karena berhianat"));
        // Game Over names the betrayal.
        Headless.advance(0.5f);
        assertNotNull(Find.text(Find.ofType(level, GameOverDialog.class).get(0), "- Mati karena berhianat"));
    }
}
