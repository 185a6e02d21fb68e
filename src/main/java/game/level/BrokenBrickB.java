/*
 * Replaces the Stone frames and debris with a br_b set of four frames and four debris pieces.
 * Shaking and breaking work as in Stone.
 */
package game.level;

import app.collision.GameActor;
import app.game4.Atlases;
import app.screen.ImageFactory;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class BrokenBrickB extends Stone {
	public BrokenBrickB(){
		super();
		// Removes the br_a frames the Stone constructor added, so only the br_b images are
		// children.
		clearChildren();
		
		Image[] imgs = {
				ImageFactory.atlasImage(Atlases.levelAtlas, "br_b" + 0),
				ImageFactory.atlasImage(Atlases.levelAtlas, "br_b" + 1),
				ImageFactory.atlasImage(Atlases.levelAtlas, "br_b" + 2),
				ImageFactory.atlasImage(Atlases.levelAtlas, "br_b" + 3)
		};
		
		
		images = imgs;
		
		for(Image i : images){
			addActor(i);
			i.setX(-i.getWidth()/2);
			i.setY(-i.getHeight()/2);
		}
		
		debris.clear();
		for(int i= 0; i <= 3; i++){
			GameActor dbr = new GameActor();
			dbr.setSolid(false);
			Image image = ImageFactory.atlasImage(Atlases.levelAtlas, "br_b_d" + i);
			dbr.addActor(image);
			dbr.setTransform(true);
			dbr.setBodySize(20, 20);
			image.setX(-image.getWidth()/2);
			image.setY(-image.getHeight()/2);
			dbr.setFriction(0.3f);
			debris.add(dbr);
		}
		
		// The Stone constructor already set stage to 0. Without this reset, showFrame(0) would
		// return early and leave the new images' visibility unset.
		stage = -1;
		showFrame(0);
	}
}
