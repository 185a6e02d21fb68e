/*
 * Base type for footwear. forId returns a new DiveShoes for id 1 and null for any other id.
 * Subclasses build their single attachment through buildAccessory, which sets the same fields as
 * the hat and glasses helpers but tags the result "shoes". Unlike those, createSprite takes no
 * actor, so placement cannot vary by wearer.
 */
package cosmetics;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

import com.esotericsoftware.spine.attachments.RegionAttachment;

public abstract class Shoes {

    public static Shoes forId(int id){
        if(id == 1){
            return new DiveShoes();
        }

        return null;
    }

    public abstract RegionAttachment createSprite();

    /**
     * Tagged "shoes"; setRegion(img) must stay before the getRegion() reads.
     */
    protected RegionAttachment buildAccessory(TextureRegion img, float offsetX, float offsetY, float rotation){
        RegionAttachment sprite = new RegionAttachment("shoes");
        sprite.setRegion(img);
        sprite.setX(offsetX);
        sprite.setY(offsetY);
        sprite.setRotation(rotation);
        sprite.setScaleX(1f);
        sprite.setScaleY(1f);
        sprite.setHeight(sprite.getRegion().getRegionHeight());
        sprite.setWidth(sprite.getRegion().getRegionWidth());
        sprite.updateOffset();
        return sprite;
    }
}
