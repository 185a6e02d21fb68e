/*
 * Checks whether the world map's "1-1" place takes touches, before and after setKunQuestDone. The
 * stage progress is first set through setPpggrrsst(2) and setPggllvvliidi(0), and the screen is
 * shown with a listener that does nothing.
 */
package game.map;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.ralronix.poconghunter3.GamePrefs;

import org.junit.After;
import org.junit.Test;

import app.widgets.FrameButton;
import game.level.LevelFixture;
import testsupport.Find;
import testsupport.Headless;
import testsupport.MenuFixture;

/** Places of the world map that saved story flags open. */
public class SavedFlagsTest {

    @After
    public void stop() {
        LevelFixture.close();
    }

    /**
     * Builds a new GameMapScreen on each call, so the button is read as the prefs stand at that
     * moment. Returns null if no FrameButton is named "1-1".
     */
    private static Touchable monkeyTug() {
        GameMapScreen world = MenuFixture.show(() -> new GameMapScreen(0), (e, d) -> { });
        return Headless.call(() -> {
            for (FrameButton button : Find.ofType(world, FrameButton.class)) {
                if ("1-1".equals(button.getName())) return button.getTouchable();
            }
            return null;
        });
    }

    /** Kun's banana quest in vill_1 done, the monkey tug's island opens on the map. */
    @Test
    public void theMonkeyTugOpensOnceKunsQuestIsDone() {
        Headless.run(() -> {
            GamePrefs.getInstance().setPpggrrsst(2);
            GamePrefs.getInstance().setPggllvvliidi(0);
        });
        assertEquals(Touchable.disabled, monkeyTug());
        Headless.run(() -> GamePrefs.getInstance().setKunQuestDone());
        assertEquals(Touchable.enabled, monkeyTug());
    }
}
