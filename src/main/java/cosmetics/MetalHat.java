/*
 * Supplies the hat with id metalHatId as one top attachment from the "hat_metal" region. It sits
 * at (-7, 0) on most actors and moves to (-14, -17) on a SkeletonBoss, and it has no lower piece.
 */
package cosmetics;

import app.game4.Atlases;

import game.enemy.CharacterActor;
import game.enemy.SkeletonBoss;

import com.esotericsoftware.spine.attachments.RegionAttachment;

public class MetalHat extends Hat {
    @Override
    public int getId() {
        return metalHatId;
    }

    @Override
    public String getIconName() {
        return "hat_metal_icon";
    }

    @Override
    public String getBigIconName() {
        return "";
    }

    @Override
    public RegionAttachment createTopSprite(CharacterActor player) {

        float offsetX = -7f;
        float offsetY = 0;

        // For a SkeletonBoss this is a shift of (-7, -17) from the default placement.
        if(player instanceof SkeletonBoss){
            offsetX = -14f;
            offsetY = -17f;
        }

        return buildAccessory(Atlases.levelAtlas.findRegion("hat_metal"), offsetX, offsetY, 0);
    }

    @Override
    public RegionAttachment createBottomSprite(CharacterActor player) {
        return null;
    }
}
