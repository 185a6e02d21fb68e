/*
 * Supplies the hat with id capingHatId, which builds both a top and a lower attachment. It picks
 * offsets by actor type: Hero, SkeletonBoss or any other CharacterActor. Unlike the other hats
 * here, it also reports a display name from the language table.
 */
package cosmetics;

import app.game4.Atlases;
import app.game4.GameSettings;

import game.enemy.Hero;
import game.enemy.CharacterActor;
import game.enemy.SkeletonBoss;

import com.esotericsoftware.spine.attachments.RegionAttachment;

public class CapingHat extends Hat {

    public int getId() {
        return capingHatId;
    }

    public String getDisplayName(){
        return GameSettings.languageTable.getText(62);
    }

    @Override
    public String getIconName(){
        return "caping_icon";
    }
    @Override
    public String getBigIconName(){return "caping_icon_big";}

    @Override
    public RegionAttachment createTopSprite(CharacterActor player) {
        // The defaults (0, -13) apply to a Hero and to any actor that matches neither branch.
        float offsetX = 0;
        float offsetY = -13;

        if(player instanceof Hero){
            // heroes keep the default offsets
        }else if(player instanceof SkeletonBoss){
            offsetX = -8f;
            offsetY = -30;
        }

        return  buildAccessory(Atlases.levelAtlas.findRegion("caping_top"), offsetX, offsetY, 0);
    }

    @Override
    public RegionAttachment createBottomSprite(CharacterActor player) {
        // Here the Hero branch does move the piece: a Hero gets (-1, -5), a SkeletonBoss (-9, -22)
        // and every other actor (0, 0).
        float offsetX = 0;
        float offsetY = 0;

        if(player instanceof Hero){
            offsetX = -1;
            offsetY = -5;
        }else if(player instanceof SkeletonBoss){
            offsetX = -9f;
            offsetY = -22;
        }

        return  buildAccessory(Atlases.levelAtlas.findRegion("caping_bot"), offsetX, offsetY, 0);
    }
}
