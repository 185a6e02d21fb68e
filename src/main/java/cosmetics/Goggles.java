/*
 * Goggles with id 2, as Glasses.forId expects, built from the "goggles" region at (0, 0), or at
 * (-2, -3) when worn by a PocongEnemy.
 */
package cosmetics;

import app.game4.Atlases;

import game.enemy.CharacterActor;
import game.enemy.PocongEnemy;

import com.esotericsoftware.spine.attachments.RegionAttachment;

public class Goggles extends Glasses {
    /**
     * Protected, so only code in this package, such as Glasses.forId, or a subclass can create it.
     */
    protected Goggles() {}

    @Override
    public int getId() {
        return 2;
    }

    @Override
    public String getIconName() {
        return "";
    }

    @Override
    public RegionAttachment createSprite(CharacterActor player) {
        float offsetX = 0;
        float offsetY = 0;

        if(player instanceof PocongEnemy){
            offsetX = -2;
            offsetY = -3;
        }

        return buildAccessory(Atlases.levelAtlas.findRegion("goggles"), offsetX, offsetY, 0);
    }
}
