/*
 * The only Shoes that Shoes.forId builds (id 1): one attachment from the "dive_shoes" region,
 * shifted 15 along x.
 */
package cosmetics;

import app.game4.Atlases;

import com.esotericsoftware.spine.attachments.RegionAttachment;

public class DiveShoes extends Shoes{
    protected DiveShoes() {}

    @Override
    public RegionAttachment createSprite() {
        return buildAccessory(Atlases.levelAtlas.findRegion("dive_shoes"), 15, 0, 0);
    }
}
