/*
 * Base type for hats. Each hat id is a static field, and forId maps an id to a new instance of the
 * matching subclass. Each subclass's getId returns that same field, so forId(hat.getId()) yields
 * the same class again. Subclasses supply icon names and a top and bottom attachment chosen by
 * actor type, all built through buildAccessory.
 */
package cosmetics;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

import game.enemy.CharacterActor;

import com.esotericsoftware.spine.attachments.RegionAttachment;

public abstract class Hat {

    /**
     * forId compares against these fields when called, so the values must stay distinct: two
     * fields with one value would leave the later branch unreachable.
     */
    public static int capingHatId = 1;
    public static int scoutHatId = 2;
    public static int kancilHatId = 3;
    public static int redHatId = 4;
    public static int metalHatId = 5;
    public static int batHatId = 6;
    public static int gembelHatId = 7;
    public static int minerHatId = 8;
    public static int spikeHatId = 9;
    public static int advHatId = 10;
    public static int assassinHatId = 11;

    /**
     * Returns a new object on every call, and null for an id that matches no field.
     */
    public static Hat forId(int id){
        if(id == capingHatId){
            return new CapingHat();
        }else if(id == scoutHatId){
            return new ScoutHat();
        }else if(id == kancilHatId){
            return new KancilHat();
        }else if(id == redHatId){
            return new RedHat();
        }else if(id == metalHatId){
            return new MetalHat();
        }else if(id == batHatId){
            return new BatHat();
        }else if(id == gembelHatId){
            return new GembelHat();
        }else if(id == minerHatId){
            return new MinerHat();
        }else if(id == spikeHatId){
            return new SpikeHat();
        }else if(id == advHatId){
            return new AdvHat();
        }else if(id == assassinHatId){
            return new AssassinHat();
        }

        return null;
    }

    public abstract int getId();

    public abstract String getIconName();

    public abstract String getBigIconName();

    public abstract RegionAttachment createTopSprite(CharacterActor player);

    public abstract RegionAttachment createBottomSprite(CharacterActor player);

    /**
     * Same setup as Glasses and Shoes, tagged "hat"; setRegion(img) must come before the getRegion() reads.
     */
    protected RegionAttachment buildAccessory(TextureRegion img, float offsetX, float offsetY, float rotation){
        RegionAttachment sprite = new RegionAttachment("hat");
        sprite.setRegion(img);
        sprite.setX(offsetX);
        sprite.setY(offsetY);
        sprite.setRotation(rotation);
        sprite.setScaleX(1f);
        sprite.setScaleY(1f);
        sprite.setHeight(sprite.getRegion().getRegionHeight());
        sprite.setWidth(sprite.getRegion().getRegionWidth());
        // Runs after every setter so Spine's computed corner offsets reflect the final position,
        // rotation, scale and size. Changing any of these later needs another call.
        sprite.updateOffset();
        return sprite;
    }
}
