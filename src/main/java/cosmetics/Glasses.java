package cosmetics;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

import game.enemy.Player;

import y2.k_2;

public abstract class Glasses {

    /**
     * Returns a new instance on each call, or null for any id other than 1 or 2.
     */
    public static Glasses forId(int id) {
        if (id == 1) {
            return new Glasses1();
        } else if (id == 2) {
            return new Goggles();
        }

        return null;
    }

    public abstract int getId();

    public abstract String getIconName();

    public abstract k_2 createSprite(Player player);

    /**
     * Shared setup tagged "glasses". d() is read only after a(img), so keep that order.
     */
    protected k_2 buildAccessory(TextureRegion img, float offsetX, float offsetY, float rotation){
        k_2 sprite = new k_2("glasses");
        sprite.a(img);
        sprite.v(offsetX);
        sprite.w(offsetY);
        sprite.q(rotation);
        sprite.r(1f);
        sprite.s(1f);
        sprite.o(sprite.d().getRegionHeight());
        sprite.u(sprite.d().getRegionWidth());
        sprite.c();
        return sprite;
    }
}
