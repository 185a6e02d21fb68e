package game.scene;

import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.scenes.scene2d.Actor;

import game.enemy.BaseEnemy;
import game.enemy.Hero;
import game.enemy.Npc;
import game.hud.DialogBox;
import game.level.LevelFixture;
import game.level.Lever;

import org.junit.After;
import org.junit.Test;

import testsupport.Find;
import testsupport.Headless;

/**
 * Places 0-1, 0-3 and 5 play to their ends: the coliseum's view goes with the hero into the
 * waves, the farmer's slingshot fruit hits the hero who waits, and the closed bridge holds him.
 */
public class PlacesPlayTest {

    @After
    public void close() {
        Gdx.input = new MockInput();
        LevelFixture.close();
    }

    /** The right arrow key is held, as a player walks. */
    private static void holdRight() {
        Gdx.input = new MockInput() {
            @Override
            public boolean isKeyPressed(int key) {
                return key == Input.Keys.RIGHT;
            }
        };
    }

    /** Place 0-1: once the waves have begun, the view still follows the hero to them. */
    @Test
    public void theColiseumsViewGoesWithTheHeroIntoTheWaves() {
        LevelFixture f = new LevelFixture("vill_0_col");
        Npc villager = Headless.call(() -> f.level.findSceneByFile("v1_p3"));
        Headless.run(() -> ((BossWaveLevel) f.level).handleCollected(villager, -1));
        for (int i = 0; i < 30 && f.find(BaseEnemy.class) == null; i++) {
            Headless.advance(0.5f);
        }
        Headless.advance(1f);
        Hero hero = f.level.getPlayer();
        Headless.run(() -> hero.setPosition(2500, hero.getY()));
        Headless.advance(2f);
        assertTrue(f.find(BaseEnemy.class) != null && Math.abs(f.level.getCamera().position.x - hero.getX()) < 480);
    }

    /** Place 0-3: after "Wait" the farmer's shot flies and dizzies the hero (BetrayalLevel's first hit). */
    @Test
    public void theFarmersSlingshotHitsTheHeroWhoWaits() {
        LevelFixture f = new LevelFixture("vill_0_end");
        Npc villager = Headless.call(() -> f.level.findSceneByFile("v1_p3"));
        Hero hero = f.level.getPlayer();
        Headless.run(() -> hero.setPosition(230, hero.getY()));
        Headless.run(() -> f.level.handleTargetDetected(villager));
        for (String answer : new String[]{"1", ""}) {
            for (int i = 0; i < 30 && !Find.ofType(f.level, DialogBox.class).isEmpty(); i++) {
                DialogBox box = Find.ofType(f.level, DialogBox.class).get(0);
                Actor chosen = Headless.call(() -> box.findActor(answer));
                Headless.tap(chosen != null ? chosen : box);
                Headless.advance(0.5f);
            }
            Headless.advance(1.5f);
        }
        for (int i = 0; i < 20 && !hero.isDizzy(); i++) {
            Headless.advance(0.25f);
        }
        assertTrue(hero.isDizzy());
    }

    /** Place 5: the closed bridge (the lever with index 1) holds the hero back until he pays. */
    @Test
    public void theClosedBridgeHoldsTheHeroBack() {
        LevelFixture f = new LevelFixture("vill_5");
        Lever bridge = null;
        for (Lever lever : f.all(Lever.class)) {
            if (lever.getIndex() == 1) {
                bridge = lever;
            }
        }
        Hero hero = f.level.getPlayer();
        Headless.run(() -> hero.setPosition(500, hero.getY()));
        holdRight();
        Headless.advance(3f);
        assertTrue(hero.getRight() <= bridge.getLeft() + 1);
    }
}
