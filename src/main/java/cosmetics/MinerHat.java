/*
 * Supplies the hat with id minerHatId as one top attachment from the "hat_miner" region at (2.6,
 * 3), or at (-4, -12) on a SkeletonBoss. No lower piece is built.
 */
package cosmetics;

import app.game4.Atlases;

import game.enemy.CharacterActor;
import game.enemy.SkeletonBoss;

import com.esotericsoftware.spine.attachments.RegionAttachment;

public class MinerHat extends Hat {
    @Override
    public int getId() {
        return minerHatId;
    }

    @Override
    public String getIconName() {
        return "hat_miner_icon";
    }

    @Override
    public String getBigIconName() {
        return "";
    }

    @Override
    public RegionAttachment createTopSprite(CharacterActor player) {
        float offsetX = 2.6f;
        float offsetY = 3f;

        // For a SkeletonBoss this is a shift of (-6.6, -15) from the default placement.
        if(player instanceof SkeletonBoss){
            offsetX = -4;
            offsetY = -12.0f;
        }

        return buildAccessory(Atlases.levelAtlas.findRegion("hat_miner"), offsetX, offsetY, 0);
    }

    @Override
    public RegionAttachment createBottomSprite(CharacterActor player) {
        return null;
    }
}
