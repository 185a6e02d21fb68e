/*
 * For every id from 0 to 235, asks each catalog (Pickup, ChatEffect, Weapon, Hat, Glasses, Skin)
 * for an entry. For each entry found, it looks up its picture names in the gui or level atlas or
 * as a PNG and builds its attachments. Each failure goes into one list as source:name. The list's
 * text is compared with "[]", so a failing run prints every missing picture at once. All of it
 * runs in one Headless.call on the render thread.
 */
package game.item;

import static org.junit.Assert.assertEquals;

import app.equipment.Shield;
import app.game4.Atlases;
import app.ids.Weapon;
import app.screen.ImageFactory;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;

import cosmetics.Glasses;
import cosmetics.Hat;
import cosmetics.Skin;

import game.effect.ChatEffect;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import testsupport.Headless;
import testsupport.MenuFixture;

/** Every picture the item, weapon, equipment and cosmetic tables name is in the bundled art. */
public class ItemIconsTest {

    /**
     * When a non-empty name has no region in the atlas, it adds the name with its source prefix;
     * for example, an item whose icon is absent from the gui atlas adds "ui:" followed by that
     * name.
     */
    private static void atlas(List<String> missing, TextureAtlas atlas, String name, String where) {
        // An empty name is no picture: the spike hat and the goggles are only worn, and of the
        // hats only the caping hat is sold with a big icon.
        if (!name.isEmpty() && ImageFactory.atlasImage(atlas, name) == null) {
            missing.add(where + ":" + name);
        }
    }

    @Test
    public void everyIconNameOfTheItemTablesResolves() {
        MenuFixture.start();
        List<String> missing = Headless.call(() -> {
            List<String> m = new ArrayList<>();
            // Up to the pocong's laser (item 235), the last id of the item table.
            for (int id = 0; id <= 235; id++) {
                // Each factory returns null for an id it has no entry for, so every result is
                // checked before use.
                Pickup item = Pickup.create(id, null);
                if (item != null) {
                    atlas(m, Atlases.guiAtlas, item.getIconName(), "ui");
                    atlas(m, Atlases.guiAtlas, item.getImageName(), "ui");
                    // Icon and image names are looked up in the gui atlas, and the in-level region
                    // in the level atlas.
                    atlas(m, Atlases.levelAtlas, item.getRegionName(), "level");
                }
                ChatEffect effect = ChatEffect.create(id, 1f);
                if (effect != null) {
                    atlas(m, Atlases.guiAtlas, effect.getIconName(), "ui");
                    atlas(m, Atlases.guiAtlas, effect.getImageName(), "ui");
                    // Building a shield's front attachment throws when its art is missing; the
                    // catch records it under the image name and the loop goes on.
                    try {
                        if (effect instanceof Shield) {
                            ((Shield) effect).getCostume().getFrontAttachment();
                        }
                    } catch (RuntimeException e) {
                        m.add("level:" + effect.getImageName());
                    }
                }
                Weapon weapon = Weapon.forId(id);
                if (weapon != null) {
                    atlas(m, Atlases.guiAtlas, weapon.getIconName(), "ui");
                    // The big icon is a separate PNG under images/, not an atlas region.
                    if (ImageFactory.image("images/" + weapon.getBigIconName() + ".png") == null) {
                        m.add("images:" + weapon.getBigIconName());
                    }
                    try {
                        // A missing attachment throws here; it is recorded and the loop continues
                        // with the next id.
                        weapon.createAttachment();
                    } catch (RuntimeException e) {
                        m.add("level:" + weapon.getIconName() + " attachment");
                    }
                }
                Hat hat = Hat.forId(id);
                if (hat != null) {
                    atlas(m, Atlases.guiAtlas, hat.getIconName(), "ui");
                    atlas(m, Atlases.guiAtlas, hat.getBigIconName(), "ui");
                }
                Glasses glasses = Glasses.forId(id);
                if (glasses != null) {
                    atlas(m, Atlases.guiAtlas, glasses.getIconName(), "ui");
                }
                Skin skin = Skin.forId(id);
                if (skin != null) {
                    // Skins name two pictures, the key and the full key, and both are looked up.
                    atlas(m, Atlases.guiAtlas, skin.getKey(), "ui");
                    atlas(m, Atlases.guiAtlas, skin.getFullKey(), "ui");
                }
            }
            return m;
        });
        // Comparing the text with "[]" puts the whole list of misses into the failure message.
        assertEquals("[]", missing.toString());
    }
}
