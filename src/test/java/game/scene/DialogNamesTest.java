/*
 * Gathers every dialog name that a map's npc object gives, either directly or through its npc JSON
 * file, and adds the scene names listed here. Each name is loaded into a new Npc under two
 * language indices. A name fails if its dialog is empty or if a row has both text cells empty. All
 * failures are collected and reported in one assertion at the end.
 */
package game.scene;

import static org.junit.Assert.assertTrue;

import app.events.CsvReader;
import app.game4.AssetFiles;
import app.game4.GameSettings;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.XmlReader;
import game.enemy.Npc;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import org.junit.Test;
import testsupport.Headless;
import testsupport.MenuFixture;

/**
 * Every npc of every map (its map "dialog", or its npc/<name>.json dialog where the map gives
 * none) and every dialog name the scenes give or compare loads through the npc's own dialog
 * loader with rows, in Indonesian (language 1) and in English.
 */
public class DialogNamesTest {
    /** The literal names in setDialogText, showDialog, startDelayedScene/Transition and the comparisons. */
    private static final String[] SCENE_NAMES = {
            "ascetic_2", "ascetic_2b", "ascetic_2c", "ascetic_2d", "ascetic_2e", "ascetic_3", "ascetic_3b",
            "cave_ascetic_1", "cave_ascetic_1b", "cave_ascetic_1c", "cave_ascetic_1d", "cave_ascetic_2",
            "decor", "dialog1", "dialog1B", "dialog1C", "dialog1D", "dialog1E", "dialog_after_sleep",
            "dialog_promo_1", "dialog_sleep", "dialog_v1_p1", "dialog_v1_p1_b", "dialog_v1_p1_qriz",
            "dialog_v1_p1_qriz_2", "end1", "fixer", "fixer_good", "fixer_no", "island_1_kun2", "island_1_kun3",
            "kes_chat", "merchant", "merchant_empty", "ninja", "npc3_1", "npc4_1", "self_1", "self_2",
            "v1_p3", "v1_p3A_end", "v1_p3B_clr", "v1_p3B_col", "v1_p3B_end", "v1_p3C_col", "v1_p3_b",
            "v1_p3_c", "v1_p3_clr", "v1_p3_col", "v1_p3_d", "v1_p3_e", "v1_p3_end", "v1_p3_f", "v1_p3_g",
            "v1_p3_house", "vill_1_kun", "vill_1_p1", "vill_1_p1B", "vill_1_p1C", "vill_1_p1D", "vill_2_p1",
            "vill_2_p1_b", "vill_2_p1_c", "vill_3_p1", "vill_3_p1b", "vill_3_p1c", "vill_4_p1b", "vill_5_p1",
            "vill_5_p1b", "vill_5_p1c", "vill_5_p2", "vill_5_p2b", "vill_6_p1", "vill_6_p1_b", "vill_7_1_p1",
            "vill_7_1_p1b", "vill_7_1_p1c", "vill_8_p1B"};

    @Test
    public void everyMapNpcAndSceneDialogLoadsWithRows() {
        MenuFixture.start();
        // The map is keyed by dialog name, with its source as the value. The TreeMap keeps the
        // checks in sorted order, and a name used by several npcs is kept once, with the last
        // source found.
        Map<String, String> names = new TreeMap<>();
        List<String> failures = new ArrayList<>();
        for (String folder : new String[]{"tiled", "tiled2"}) {
            // The path is relative to the working directory the test runs in, and listFiles keeps
            // only .tmx files.
            for (File map : new File("src/main/assets/" + folder).listFiles((dir, n) -> n.endsWith(".tmx"))) {
                for (XmlReader.Element object : new XmlReader().parse(new FileHandle(map))
                        .getChildrenByNameRecursively("object")) {
                    if (!"npc".equals(object.getAttribute("name", ""))) continue;
                    // An npc object without an npc property is looked up as npc/npc.json.
                    String npc = property(object, "npc", "npc");
                    String dialog = property(object, "dialog", "");
                    // The map's own dialog property wins. Only when it is absent or empty is the
                    // "dialog" field of the npc's JSON read.
                    if (dialog.isEmpty()) {
                        dialog = new JsonReader().parse(AssetFiles.resolveFile("npc/" + npc + ".json").readString())
                                .getString("dialog", "");
                    }
                    if (dialog.isEmpty()) failures.add(map.getName() + " npc " + npc + ": no dialog");
                    else names.put(dialog, map.getName() + " npc " + npc);
                }
            }
        }
        // putIfAbsent keeps the map source for a name that both a map and a scene use, so a
        // failure message points to the map.
        for (String name : SCENE_NAMES) names.putIfAbsent(name, "scene");
        Headless.run(() -> {
            // The current language index is saved and set back after both passes, so it ends as it
            // began.
            int language = GameSettings.languageTable.getLanguageIndex();
            for (int lang : new int[]{1, 0}) {
                GameSettings.languageTable.setLanguageIndex(lang);
                for (Map.Entry<String, String> name : names.entrySet()) {
                    Npc npc = new Npc();
                    npc.loadDialog(name.getKey());
                    CsvReader rows = new CsvReader(npc.getDialogBuffer());
                    // A name passes only if its buffer is not empty and every parsed row has text
                    // in cell 1 or cell 2. The loop stops at the first row with both cells empty.
                    boolean lines = !npc.getDialogBuffer().isEmpty();
                    for (int r = 0; lines && r < rows.rowCount(); r++) {
                        lines = !rows.cell(r, 1).isEmpty() || !rows.cell(r, 2).isEmpty();
                    }
                    if (!lines) failures.add(name.getKey() + " (" + name.getValue() + ", language " + lang + ")");
                }
            }
            GameSettings.languageTable.setLanguageIndex(language);
        });
        assertTrue("dialogs without rows: " + failures, failures.isEmpty());
    }

    /**
     * Returns the value of the first property element, searched recursively under the object,
     * whose name matches. The fallback is returned if nothing matches or if the match has no value
     * attribute.
     */
    private static String property(XmlReader.Element object, String name, String fallback) {
        for (XmlReader.Element p : object.getChildrenByNameRecursively("property")) {
            if (name.equals(p.getAttribute("name", ""))) return p.getAttribute("value", fallback);
        }
        return fallback;
    }
}
