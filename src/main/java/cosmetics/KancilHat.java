/*
 * Supplies the hat with id kancilHatId as one top attachment from the "hat_kancil" region at (-2,
 * -3), with no lower piece.
 */
package cosmetics;

import app.game4.Atlases;

import game.enemy.CharacterActor;
import game.enemy.SkeletonBoss;

import com.esotericsoftware.spine.attachments.RegionAttachment;

public class KancilHat extends Hat {
    @Override
    public int getId() {
        return kancilHatId;
    }

    @Override
    public String getIconName() {
        return "hat_kancil_icon";
    }

    @Override
    public String getBigIconName() {
        return "";
    }

    @Override
    public RegionAttachment createTopSprite(CharacterActor player) {

        // On a SkeletonBoss this hat yields no attachment at all.
        if(player instanceof SkeletonBoss){
            return null;
        }

        return buildAccessory(
                Atlases.levelAtlas.findRegion("hat_kancil"),
                -2, -3, 0);
    }

    @Override
    public RegionAttachment createBottomSprite(CharacterActor player) {
        return null;
    }
}
