package cosmetics;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

import y2.k_2;

public abstract class Shoes {

    /**
     * Only id 1 is known; any other id returns null.
     */
    public static Shoes forId(int id){
        if(id == 1){
            return new DiveShoes();
        }

        return null;
    }

    /**
     * Takes no player, so shoe placement never varies by player type.
     */
    public abstract k_2 createSprite();

    /**
     * Tagged "shoes"; a(img) must stay before the d() reads.
     */
    protected k_2 buildAccessory(TextureRegion img, float offsetX, float offsetY, float rotation){
        k_2 sprite = new k_2("shoes");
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
