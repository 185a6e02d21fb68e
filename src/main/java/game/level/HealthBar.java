/*
 * A health bar that cannot be touched, made of a nine-patch track and a yellow nine-patch fill
 * inset 2 units. setFraction sets the fill width as a fraction of the track's inner width.
 */
package game.level;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import app.game4.Atlases;

public class HealthBar extends Group {

	private final float maxWidth;
	private Image fill; 
	
	public HealthBar(float length){
		setTransform(false);
		setSize(length, 14);
		
		Actor track = new Image(new NinePatch(Atlases.guiAtlas.findRegion("live_track"), 4, 4, 4, 4));
		track.setSize(length, 14);
		addActor(track);
		
		// Subtracting 4 leaves room for the 2-unit inset on both sides.
		maxWidth = track.getWidth() - 4;
		
		fill = new Image(new NinePatch(Atlases.guiAtlas.findRegion("live_bar_yellow"), 3, 3, 3, 3));
		// This width is only temporary, because setFraction(1) replaces it.
		fill.setSize(50, 10);
		addActor(fill);
		fill.setPosition(track.getX() + 2, track.getY() + 2);
		
		setFraction(1);
		
		setTouchable(Touchable.disabled);
	}
	
	public void setFraction(float value){
		// For example, with length 104 the inner width is 100, so a fraction of 0.5 gives a fill
		// 50 wide.
		float fillWidth = value * maxWidth;
		fill.setWidth(fillWidth);
		// Any width under 4, including zero or negative fractions, hides the fill entirely.
		if (fillWidth < 4)
			fill.setVisible(false);
		else
			fill.setVisible(true);
	}
}
