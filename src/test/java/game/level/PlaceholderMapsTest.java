package game.level;

import app.game4.GameSettings;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import game.hud.Dialog;
import game.map.GameMapScreen;
import game.map.LevelMapStage;
import game.map.MazeLevel;
import game.map.SlingshotLevel;
import game.map.VolcanoLevel;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

import testsupport.Find;
import testsupport.Headless;
import testsupport.MenuFixture;

/**
 * Every map the program can start, made by ActorFactory as GameController makes it (bosses as
 * level 11 of their stage, stage levels with their stage and number) and played for some seconds
 * with the right key held; the maps its doors and switches lead to are followed as GameController
 * links them.
 */
public class PlaceholderMapsTest {

    /** The names GameController, the world map, the stage maps and their bonus nodes start. */
    private static List<String> startedMaps() {
        List<String> maps = new ArrayList<>(List.of(
                "i_0", "i_0b", "i_0c", "i_0d", "i_1", "i_2", "i_3", "vill_0", "vill_0_house_1",
                "vill_0_house_2", "vill_0_house_3", "vill_1", "vill_1_house_1", "bridge", "island_1",
                "test_npc", "tent_decor", "vill_0_house_hero", "vill_0_end", "level_boss3b",
                "tent_merchant", "tent_merchant2", "tent_fixer", "vill_2", "vill_2_enemy", "vill_3",
                "vill_3_short", "goa35b", "test_cave_stick", "bat_try", "level_5-7b", "vill_ug",
                "vill_ug_cave1", "vill_ug_cave2", "vill_ug_rec", "vill_ug_rec_end", "vill_5",
                "slingshot", "vill_6", "vill_7_0", "vill_7_1", "vill_0_col", "vill_0_after_col",
                "vill_0_clear", "vill_0_dock", "vill_0_dock2", "vill_9", "end1", "goa_kes",
                "goa_kes2", "vill_8", "maze_1", "maze_2", "santai10"));
        for (int n = 1; n <= 100; n++) {
            maps.add("level" + (n < 10 ? "0" : "") + n);
        }
        for (int n = 1; n <= 10; n++) {
            maps.add("level_boss" + n);
            for (String bonus : new String[]{"duck_", "hit_", "coin_", "time_", "tunnel_"}) {
                maps.add(bonus + n);
            }
        }
        for (int n = 1; n <= 8; n++) {
            maps.add("revive_boss_" + n);
        }
        return maps;
    }

    @Test
    public void everyMapTheProgramStartsPlaysWithTheHeroWalkingRight() {
        // The world map and the stage maps, each in the class GameController shows it in.
        for (int n = 0; n <= 10; n++) {
            int stage = n;
            String variant = "stage" + n;
            play(n == 0 ? "map" : variant, () -> {
                MenuFixture.show(() -> stage == 0 ? new GameMapScreen(0) : stage == 5 ? new VolcanoLevel(stage, variant)
                        : stage == 6 ? new SlingshotLevel(stage, variant) : stage == 7 ? new MazeLevel(stage, variant)
                        : new LevelMapStage(stage, variant), (event, data) -> { });
                Headless.advance(2f);
            });
        }
        Input keys = new MockInput() {
            @Override
            public boolean isKeyPressed(int key) {
                return key == Input.Keys.RIGHT;
            }
        };
        Set<String> seen = new LinkedHashSet<>();
        Deque<String> queue = new ArrayDeque<>(startedMaps());
        while (!queue.isEmpty()) {
            String map = queue.poll();
            if (!seen.add(map)) {
                continue;
            }
            int stage = 0;
            int level = 0;
            if (map.matches("level\\d+")) {
                int n = Integer.parseInt(map.substring(5));
                stage = (n - 1) / 10 + 1;
                level = (n - 1) % 10 + 1;
            } else if (map.matches("level_boss\\d+")) {
                stage = Integer.parseInt(map.substring(10));
                level = 11;
            }
            int stageNumber = stage;
            int levelNumber = level;
            play(map, () -> {
                LevelFixture f = new LevelFixture(map, stageNumber, levelNumber);
                Gdx.input = keys;
                for (int step = 0; step < 8; step++) {
                    // A start dialog is confirmed as a user confirms it.
                    List<Actor> confirms = Headless.call(() -> {
                        List<Actor> found = new ArrayList<>();
                        for (Dialog dialog : Find.ofType(f.level, Dialog.class)) {
                            for (Label label : Find.ofType(dialog, Label.class)) {
                                if (label.getText().toString().equals(GameSettings.languageTable.getText(13))) {
                                    found.add(Find.text(dialog, label.getText().toString()));
                                }
                            }
                        }
                        return found;
                    });
                    confirms.forEach(Headless::tap);
                    Headless.advance(0.5f);
                }
                // The maps its doors and switches lead to, as GameController links them.
                queue.addAll(List.of(Headless.call(f.level::getObjectNames)));
                LevelFixture.close();
                Headless.run(f.level::dispose);
            });
        }
    }

    /** Runs the steps; a throw names the map. */
    private static void play(String map, Runnable steps) {
        try {
            steps.run();
        } catch (Throwable t) {
            throw new AssertionError(map + ": " + t, t);
        }
    }
}
