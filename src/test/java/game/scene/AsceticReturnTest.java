package game.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralronix.poconghunter3.GamePrefs;

import game.enemy.AsceticCharacter;
import game.enemy.Hero;
import game.level.LevelFixture;

import org.junit.After;
import org.junit.Test;

import testsupport.Headless;

/** The ascetic of the lake gives the hero back. */
public class AsceticReturnTest {

    @After
    public void close() {
        LevelFixture.close();
    }

    @Test
    public void withoutTheBonusTheAsceticSetsTheHeroBackOnTheShoreWithABound() {
        // The ascetic's event is open: the lake's scene plays with him.
        Headless.run(() -> {
            GamePrefs.getInstance().setAsceticDone(true);
            GamePrefs.getInstance().setAsceticEventDone(false);
        });
        LevelFixture fixture = new LevelFixture("level_boss4");
        AsceticScene scene = (AsceticScene) fixture.level;
        AsceticCharacter ascetic = fixture.find(AsceticCharacter.class);
        Hero hero = (Hero) scene.getPlayer();
        Headless.run(() -> {
            // The third of his questions was answered: he sinks, and comes up again holding the
            // hero himself.
            ascetic.setDialogText("ascetic_2c");
            scene.handleCollected(ascetic, -1);
        });
        Headless.advance(8f);
        assertEquals(ascetic, Headless.call(() -> hero.getParent()));
        assertEquals("ascetic_2d", Headless.call(() -> ascetic.getDialogText()));
        float startX = Headless.call(() -> {
            // The hero says he is the one: without the bonus he is given back, and the ascetic
            // sinks.
            scene.handleCollected(ascetic, -1);
            return hero.getX();
        });
        Headless.advance(2f);
        // The hero springs off the ascetic up and to the right, clear of him and the lake, and
        // comes down on the shore, back in the level.
        float x = Headless.call(() -> hero.getX());
        assertTrue("landed at " + x, x > startX + 100);
        assertEquals(0, Headless.call(() -> hero.getVelocityY()), 0);
        assertEquals(scene, Headless.call(() -> hero.getWorld()));
        assertTrue(GamePrefs.getInstance().isAsceticEventDone());
    }
}
