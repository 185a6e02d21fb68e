/*
 * Supplies the hat with id scoutHatId as one top attachment from the "hat_scout" region at (-2,
 * 8), or at (-8, -5) on a SkeletonBoss. It names a big icon as well as the regular one and builds
 * no lower piece.
 */
package cosmetics;

import app.game4.Atlases;

import game.enemy.CharacterActor;
import game.enemy.SkeletonBoss;

import com.esotericsoftware.spine.attachments.RegionAttachment;

public class ScoutHat extends Hat {
    @Override
    public int getId() {
        return scoutHatId;
    }

    @Override
    public String getIconName() {
        return "hat_scout_icon";
    }

    @Override
    public String getBigIconName() {
        return "hat_scout_icon_big";
    }

    @Override
    public RegionAttachment createTopSprite(CharacterActor player) {
        float offsetX = -2;
        float offsetY = 8f;

        // On a SkeletonBoss the hat moves by (-6, -13) from its default.
        if(player instanceof SkeletonBoss){
            offsetX = -8f;
            offsetY = -5f;
        }

        return buildAccessory(Atlases.levelAtlas.findRegion("hat_scout"), offsetX, offsetY, 0);
    }

    @Override
    public RegionAttachment createBottomSprite(CharacterActor player) {
        return null;
    }
}
