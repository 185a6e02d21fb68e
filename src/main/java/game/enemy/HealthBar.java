/*
 * A small enemy health bar: a 40×4 nine-patch track centred on the group's origin, with a fill
 * image over it whose width setHealth scales.
 */
package game.enemy;

import app.game4.Atlases;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class HealthBar extends Group {
	private Image progressImage;
	private Image fillImage;

	public HealthBar() {
		setTouchable(Touchable.disabled);
		setTransform(false);

		// One-pixel nine-patch borders keep the edges crisp when stretched. Shifting by half the
		// width spans x = -20 to 20.
		progressImage = new Image(new NinePatch(Atlases.levelAtlas.findRegion("e_hp_track"), 1, 1, 1, 1));
		progressImage.setSize(40f, 4f);
		addActor(progressImage);
		progressImage.setX(-progressImage.getWidth() / 2f);

		// Added after the track, so it draws on top at the same origin.
		fillImage = new Image(new NinePatch(Atlases.levelAtlas.findRegion("e_hp_bar"), 1, 1, 1, 1));
		fillImage.setSize(progressImage.getWidth(), progressImage.getHeight());
		addActor(fillImage);
		fillImage.setPosition(progressImage.getX(), progressImage.getY());
	}

	/** Adjusts the fill bar width based on health fraction (0-1). */
	public void setHealth(float scale) {
		float progressWidth = progressImage.getWidth();

		float fillWidth = scale * progressWidth;
		fillImage.setWidth(fillWidth);
		// Slivers narrower than 3 px are hidden. Example: health 0.05 gives 2 px, so nothing
		// shows.
		if(fillWidth < 3) {
			fillImage.setVisible(false);
		} else {
			fillImage.setVisible(true);
		}
	}
}
