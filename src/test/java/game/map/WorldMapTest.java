/*
 * Walks from the world map to a level. A tap on a world map place reports an event and a stage
 * number. That stage's LevelMapStage then reports the level picked, and the level named from both
 * numbers is started with them. The listeners of both screens append to the same two lists, so
 * each step's report sits at the next index.
 */
package game.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import app.screen.BaseScreen;
import app.widgets.FrameButton;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.ralronix.poconghunter3.GamePrefs;

import game.level.LevelFixture;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import testsupport.Find;
import testsupport.Headless;
import testsupport.MenuFixture;

/** The world map (tiled2/map.tmx) and a stage map (tiled2/stage1.tmx), joined as GameController joins them. */
public class WorldMapTest {

    @After
    public void stopTheLevel() {
        LevelFixture.close();
    }

    @Test
    public void theWorldMapOpensAStageMapThatStartsItsFirstLevel() {
        // Stage 2 reached: stage 1's place on the world map is open.
        Headless.run(() -> {
            GamePrefs.getInstance().setPpggrrsst(2);
            GamePrefs.getInstance().setPggllvvliidi(0);
        });
        List<Integer> events = new ArrayList<>();
        List<BaseScreen.ScreenData> data = new ArrayList<>();
        GameMapScreen world = MenuFixture.show(() -> new GameMapScreen(0), (e, d) -> {
            events.add(e);
            data.add(d);
        });
        Actor place = null;
        // The place is picked by its position, 64 by 288, not by its name or text.
        for (FrameButton button : Find.ofType(world, FrameButton.class)) {
            if (button.getX() == 64 && button.getY() == 288) place = button;
        }
        Headless.tap(place);
        assertEquals(2, (int) events.get(0));
        int stage = data.get(0).getIntValue();
        assertEquals(1, stage);

        // GameController: showStageLevels(stage) opens LevelMapStage on tiled2/stage<N>.tmx.
        LevelMapStage stageMap = MenuFixture.show(() -> new LevelMapStage(stage, "stage" + stage), (e, d) -> {
            events.add(e);
            data.add(d);
        });
        Headless.tap(Find.text(stageMap, "1"));
        // Index 1 holds the stage map's report, since its listener appends after the world map's
        // report.
        assertEquals(2, (int) events.get(1));
        int level = data.get(1).getIntValue();
        assertEquals(1, level);

        // GameController: level number (stage-1)*10 + level, started with the stage and the level.
        LevelFixture first = new LevelFixture(String.format("level%02d", (stage - 1) * 10 + level), stage, level);
        assertEquals("level01", first.level.getMapName());
        assertEquals(stage, first.level.getStartIndex());
        assertEquals(level, first.level.getStartX());
        assertNotNull(first.level.getPlayer());
    }
}
