/*
 * Supplies the hat with id advHatId as one top attachment from the "hat_adv" region. It sits at
 * (0, 5) on most actors and at (-7.5, -14) on a SkeletonBoss, and it has no lower piece.
 */
package cosmetics;

import app.game4.Atlases;

import game.enemy.CharacterActor;
import game.enemy.SkeletonBoss;

import com.esotericsoftware.spine.attachments.RegionAttachment;

public class AdvHat extends Hat {
    @Override
    public int getId() {
        return advHatId;
    }

    @Override
    public String getIconName() {
        return "hat_adv_icon";
    }

    @Override
    public String getBigIconName() {
        return "";
    }

    @Override
    public RegionAttachment createTopSprite(CharacterActor player) {
        float offsetX = 0;
        float offsetY = 5;

        if(player instanceof SkeletonBoss){
            offsetX = -7.5f;
            offsetY = -14;
        }

        return buildAccessory(Atlases.levelAtlas.findRegion("hat_adv"), offsetX, offsetY, 0);
    }

    @Override
    public RegionAttachment createBottomSprite(CharacterActor player) {
        return null;
    }
}
