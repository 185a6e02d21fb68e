/*
 * Supplies the hat with id batHatId as one top attachment from the "hat_bat" region at (-4, -2),
 * with no lower piece.
 */
package cosmetics;

import app.game4.Atlases;

import game.enemy.CharacterActor;
import game.enemy.SkeletonBoss;

import com.esotericsoftware.spine.attachments.RegionAttachment;

public class BatHat extends Hat {
    @Override
    public int getId() {
        return batHatId;
    }

    @Override
    public String getIconName() {
        return "hat_bat_icon";
    }

    @Override
    public String getBigIconName() {
        return "";
    }

    @Override
    public RegionAttachment createTopSprite(CharacterActor player) {

        // A SkeletonBoss gets no top attachment at all, unlike hats that only shift their offsets
        // for it.
        if(player instanceof SkeletonBoss){
            return null;
        }

        return buildAccessory(Atlases.levelAtlas.findRegion("hat_bat"), -4, -2, 0);
    }

    @Override
    public RegionAttachment createBottomSprite(CharacterActor player) {
        return null;
    }
}
