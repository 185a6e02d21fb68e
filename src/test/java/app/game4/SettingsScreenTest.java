/*
 * Builds a 960 by 540 SettingsScreen on its own Stage and touches its slider at the far right
 * edge. It then lets the panel act once and taps its first ImageButton. The test expects GamePrefs
 * to hold a UI scale of 1.5 and the listener to have received action 1.
 */
package app.game4;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.ralronix.poconghunter3.GamePrefs;

import org.junit.Test;

import testsupport.Find;
import testsupport.Headless;
import testsupport.MenuFixture;

public class SettingsScreenTest {

    @Test
    public void slidingTheScaleToItsEndAndClosingStoresOneAndAHalf() {
        MenuFixture.start();
        int[] closed = {0};
        // The panel is built and attached to a Stage with a matching ExtendViewport on the
        // Headless side, and its listener records the action reported on close.
        SettingsScreen panel = Headless.call(() -> {
            SettingsScreen created = new SettingsScreen(960, 540);
            new Stage(new ExtendViewport(960, 540)).addActor(created);
            created.setListener((action, value) -> closed[0] = action);
            return created;
        });
        // The slider's touch area is the one plain actor that listens for touches.
        Actor slider = Headless.call(() -> Find.all(panel).stream()
                .filter(a -> a.getClass() == Actor.class && a.getListeners().size > 0).findFirst().get());

        // The touch lands one pixel inside the right edge at half height, so the slider is pushed
        // to its maximum.
        Headless.touch(slider, slider.getWidth() - 1, slider.getHeight() / 2);
        // Advances the panel by 0.05 s between the slide and the close tap, as a frame would.
        Headless.run(() -> panel.act(0.05f));
        Headless.tap(Find.ofType(panel, ImageButton.class).get(0));

        assertEquals(1.5f, GamePrefs.getInstance().getUiScale(), 0.001f);
        assertEquals(1, closed[0]);
    }
}
