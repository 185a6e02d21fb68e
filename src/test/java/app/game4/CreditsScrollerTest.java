package app.game4;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.ExtendViewport;

import org.junit.Test;

import testsupport.Find;
import testsupport.Headless;
import testsupport.MenuFixture;

public class CreditsScrollerTest {

    @Test
    public void theCreditsRollUpAndStartOverBelowTheBottomOnceTheLogoHasPassedTheTop() {
        MenuFixture.start();
        CreditsScroller credits = Headless.call(() -> {
            CreditsScroller created = new CreditsScroller(400, 300);
            new Stage(new ExtendViewport(960, 540)).addActor(created);
            return created;
        });
        // The first section of credits.txt, whose top starts at the bottom edge.
        Actor first = Headless.call(() -> Find.text(credits, "Design").getParent());

        assertEquals(0, top(credits, first, 0), 0.01f);
        assertEquals(100, top(credits, first, 2), 0.01f);
        // Four one-name sections (80 each) and the logo (100) are 420 high: the logo's bottom
        // passes the top (300) when the roll is at 720, here at 725.
        top(credits, first, 12.5f);
        assertEquals(-100, top(credits, first, 0), 0.01f);
    }

    private static float top(CreditsScroller credits, Actor section, float seconds) {
        return Headless.call(() -> {
            credits.act(seconds);
            credits.getStage().draw();
            return section.getTop();
        });
    }
}
