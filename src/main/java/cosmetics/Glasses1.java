package cosmetics;

import app.game4.Atlases;

import game.enemy.Player;

import y2.k_2;

public class Glasses1 extends Glasses {
    @Override
    public int getId() {
        return 1;
    }

    @Override
    public String getIconName() {
        return "glasses1_icon";
    }

    @Override
    public k_2 createSprite(Player player) {
        // Every player type gets the same x offset of 5 and no rotation.
        return buildAccessory(Atlases.levelAtlas.findRegion("glasses1"), 5, 0, 0);
    }
}
