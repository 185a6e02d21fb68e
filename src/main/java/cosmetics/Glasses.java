/*
 * Base type for eyewear. forId turns a stored id into a new object: 1 gives Glasses1, 2 gives
 * Goggles and any other id gives null. Subclasses supply the id, the icon name and the attachment
 * for a given actor, and all of them build it through buildAccessory.
 */
package cosmetics;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

import game.enemy.CharacterActor;

import com.esotericsoftware.spine.attachments.RegionAttachment;

public abstract class Glasses {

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

    public abstract RegionAttachment createSprite(CharacterActor player);

    /**
     * Shared setup tagged "glasses". getRegion() is read only after setRegion(img), so keep that order.
     */
    protected RegionAttachment buildAccessory(TextureRegion img, float offsetX, float offsetY, float rotation){
        RegionAttachment sprite = new RegionAttachment("glasses");
        sprite.setRegion(img);
        sprite.setX(offsetX);
        sprite.setY(offsetY);
        sprite.setRotation(rotation);
        sprite.setScaleX(1f);
        sprite.setScaleY(1f);
        // Size comes from the region's pixel size, so a 40 by 30 region yields a 40 by 30
        // attachment at scale 1.
        sprite.setHeight(sprite.getRegion().getRegionHeight());
        sprite.setWidth(sprite.getRegion().getRegionWidth());
        sprite.updateOffset();
        return sprite;
    }
}
