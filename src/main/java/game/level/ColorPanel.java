/*
 * A group filled by one nine-patch image stretched to the given size. The image is tinted either
 * black at a chosen alpha or with a given color.
 */
package game.level;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import app.game4.Atlases;

public class ColorPanel extends Group {

	public ColorPanel(float width, float height){
		// The two-argument form gives fully opaque black.
		this(width, height, 1);
	}
	
	public ColorPanel(float width, float height, float alpha){
		setSize(width, height);
		Actor actor = new Image(new NinePatch(Atlases.guiAtlas.findRegion("rect_white"), 2, 2, 2, 2));
		actor.setSize(width, height);
		actor.setColor(Color.BLACK);
		// The alpha must be set after setColor, because setting black would overwrite it with
		// black's own alpha of 1.
		actor.getColor().a = alpha;
		addActor(actor);
	}

	public ColorPanel(float width, float height, Color color){
		setSize(width, height);
		Actor actor = new Image(new NinePatch(Atlases.guiAtlas.findRegion("rect_white"), 2, 2, 2, 2));
		actor.setSize(width, height);
		// Here the given color's own alpha is used unchanged.
		actor.setColor(color);
		addActor(actor);
	}
}
