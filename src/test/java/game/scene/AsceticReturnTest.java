package game.scene;

import static org.junit.Assert.assertFalse;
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
        float startX = Headless.call(() -> {
            // The last of his questions was answered: he gives the hero back and sinks.
            ascetic.setDialogText("ascetic_2d");
            scene.handleCollected(ascetic, -1);
            return hero.getX();
        });
        Headless.advance(1.5f);
        // The hero springs off the ascetic up and to the right, clear of him and the lake, and
        // comes down on the shore.
        float x = Headless.call(() -> hero.getX());
        assertTrue("landed at " + x, x > startX + 100);
        assertFalse(Headless.call(() -> hero.isFalling()));
        assertTrue(GamePrefs.getInstance().isAsceticEventDone());
    }
}
