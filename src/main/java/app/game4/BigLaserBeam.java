/*
 * A thicker laser that keeps all of LaserBeam's geometry and per-frame updates but swaps the body,
 * line and both caps for "laser_big" atlas images. The base constructor has already built and
 * added the standard actors, so each is removed from the group before its replacement is added;
 * only the big images are drawn.
 */
package app.game4;

import app.screen.ImageFactory;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class BigLaserBeam extends LaserBeam {

    public BigLaserBeam(int variant) {
        super(variant);
        beamBody.remove();
        beamBody = new Group();
        beamLine = new Image(new NinePatch(Atlases.levelAtlas.findRegion("laser_big_line"), 2, 2, 2, 2));
        beamBody.addActor(beamLine);
        beamLine.setY(-beamLine.getHeight() / 2f);

        addActor(beamBody);

        startCap.remove();
        startCap = ImageFactory.atlasImage(Atlases.levelAtlas, "laser_big_start");
        addActor(startCap);
        startCap.setOrigin(startCap.getWidth() / 2f, startCap.getHeight() / 2f);
        startCap.setX(-startCap.getWidth() / 2f);
        startCap.setY(-startCap.getHeight() / 2f);

        endCap.remove();
        // The end cap reuses the start image, mirrored by the negative x scale.
        endCap = ImageFactory.atlasImage(Atlases.levelAtlas, "laser_big_start");
        endCap.setScaleX(-1f);
        addActor(endCap);
        endCap.setOrigin(endCap.getWidth() / 2f, endCap.getHeight() / 2f);
    }

}
