package cosmetics;

import app.game4.Atlases;

import game.enemy.Player;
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
    public RegionAttachment createTopSprite(Player player) {
        float offsetX = 0;
        // The default y offset is -7. SkeletonBoss swaps in -9, -20 instead of adding to it.
        float offsetY = -7f;

        if(player instanceof SkeletonBoss){
            offsetX = -9f;
            offsetY = -20f;
        }

        return buildAccessory(Atlases.levelAtlas.findRegion("hat_gembel"), offsetX, offsetY, 0);
    }

    @Override
    public RegionAttachment createBottomSprite(Player player) {
        // This hat has no lower piece, so callers receive null.
        return null;
    }
}
