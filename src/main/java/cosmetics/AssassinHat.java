/*
 * Supplies the hat with id assassinHatId. It is one of the hats that build both a top and a lower
 * attachment, each from its own atlas region at fixed offsets that do not depend on the actor.
 */
package cosmetics;

import app.game4.Atlases;

import game.enemy.CharacterActor;

import com.esotericsoftware.spine.attachments.RegionAttachment;

public class AssassinHat extends Hat {
    @Override
    public int getId() {
        return assassinHatId;
    }

    @Override
    public String getIconName() {
        return "hat_assassin_icon";
    }

    @Override
    public String getBigIconName() {
        return "";
    }

    @Override
    public RegionAttachment createTopSprite(CharacterActor player) {
        return buildAccessory(
                Atlases.levelAtlas.findRegion("hat_assassin"),
                -4, -5, 0);
    }

    @Override
    public RegionAttachment createBottomSprite(CharacterActor player) {
        // The lower piece sits at (6, -10), while the top sits at (-4, -5).
        return buildAccessory(
                Atlases.levelAtlas.findRegion("hat_assassin_lower"),
                6, -10, 0);
    }
}
