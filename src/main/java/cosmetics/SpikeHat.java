/*
 * Supplies the hat with id spikeHatId as one top attachment from the "hat_spike" region at (-7, 0)
 * for every actor. It builds no lower piece.
 */
package cosmetics;

import app.game4.Atlases;

import game.enemy.CharacterActor;

import com.esotericsoftware.spine.attachments.RegionAttachment;

public class SpikeHat extends Hat {
    @Override
    public int getId() {
        return spikeHatId;
    }

    @Override
    public String getIconName() {
        return "";
    }

    @Override
    public String getBigIconName() {
        return "";
    }

    @Override
    public RegionAttachment createTopSprite(CharacterActor player) {
        return buildAccessory(Atlases.levelAtlas.findRegion("hat_spike"), -7, 0, 0);
    }

    @Override
    public RegionAttachment createBottomSprite(CharacterActor player) {
        return null;
    }
}
