/*
 * Glasses with id 1, the id Glasses.forId maps to this class. It is one attachment from the
 * "glasses1" region, shifted 5 along x for every actor.
 */
package cosmetics;

import app.game4.Atlases;

import game.enemy.CharacterActor;

import com.esotericsoftware.spine.attachments.RegionAttachment;

public class Glasses1 extends Glasses {
    @Override
    public int getId() {
        return 1;
    }

    @Override
    public String getIconName() {
        return "glasses1_icon";
    }

    @Override
    public RegionAttachment createSprite(CharacterActor player) {
        return buildAccessory(Atlases.levelAtlas.findRegion("glasses1"), 5, 0, 0);
    }
}
