package app.game2;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

/**
 * Group whose only child is a nine-patch background built from the "rect_white" region of
 * GameAtlases.mainAtlas, stretched to the panel size. mainAtlas must be loaded before
 * construction.
 */
public class RectPanel extends Group {
	/**
	 * The background is tinted black, and the alpha is set to opacity, for example 0.5 for half
	 * transparency.
	 */
	public RectPanel(float w, float h, float opacity) {
		setSize(w, h);
		Actor bgImage = new Image(new NinePatch(GameAtlases.mainAtlas.findRegion("rect_white"), 2, 2, 2, 2));
		bgImage.setSize(w, h);
		bgImage.setColor(Color.BLACK);
		bgImage.getColor().a = opacity;
		addActor(bgImage);
	}

	/**
	 * Uses bgColor as the tint as given, including its alpha.
	 */
	public RectPanel(float w, float h, Color bgColor) {
		setSize(w, h);
		Actor bgImage = new Image(new NinePatch(GameAtlases.mainAtlas.findRegion("rect_white"), 2, 2, 2, 2));
		bgImage.setSize(w, h);
		bgImage.setColor(bgColor);
		addActor(bgImage);
	}
}
