/*
 * Supplies the hat with id redHatId as one top attachment from the "hat_red" region at (4, 6), or
 * at (-4, -11) on a SkeletonBoss. It builds no lower piece.
 */
package cosmetics;

import app.game4.Atlases;

import game.enemy.CharacterActor;
import game.enemy.SkeletonBoss;

import com.esotericsoftware.spine.attachments.RegionAttachment;

public class RedHat extends Hat {
    @Override
    public int getId() {
        return redHatId;
    }

    @Override
    public String getIconName() {
        return "hat_red_icon";
    }

    @Override
    public String getBigIconName() {
        return "";
    }

    @Override
    public RegionAttachment createTopSprite(CharacterActor player) {

        float offsetX = 4;
        float offsetY = 6;

        // A SkeletonBoss moves the hat by (-8, -17) relative to other actors.
        if(player instanceof SkeletonBoss){
            offsetX = -4;
            offsetY = -11.0f;
        }

        return buildAccessory(Atlases.levelAtlas.findRegion("hat_red"), offsetX, offsetY, 0);
    }

    @Override
    public RegionAttachment createBottomSprite(CharacterActor player) {
        return null;
    }
}
