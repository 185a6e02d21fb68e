/*
 * Supplies the hat with id gembelHatId as one top attachment from the "hat_gembel" region. It sits
 * at (0, -7) on most actors and at (-9, -20) on a SkeletonBoss, and it has no lower piece.
 */
package cosmetics;

import app.game4.Atlases;

import game.enemy.CharacterActor;
import game.enemy.SkeletonBoss;

import com.esotericsoftware.spine.attachments.RegionAttachment;

public class GembelHat extends Hat {
    @Override
    public int getId() {
        return gembelHatId;
    }

    @Override
    public String getIconName() {
        return "hat_gembel_icon";
    }

    @Override
    public String getBigIconName() {
        return "";
    }

    @Override
    public RegionAttachment createTopSprite(CharacterActor player) {
        float offsetX = 0;
        float offsetY = -7f;

        if(player instanceof SkeletonBoss){
            offsetX = -9f;
            offsetY = -20f;
        }

        return buildAccessory(Atlases.levelAtlas.findRegion("hat_gembel"), offsetX, offsetY, 0);
    }

    @Override
    public RegionAttachment createBottomSprite(CharacterActor player) {
        return null;
    }
}
