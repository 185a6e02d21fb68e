/*
 * Full-size overlay that shows one image over a RectPanel background for 1.2 seconds, then removes
 * itself. A static index cycles the image through nine files across instances.
 */
package app.game3;

import app.game2.RectPanel;
import app.screen.ImageFactory;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;

public class JumpScare extends Group {

	private float remaining;
	private String[] images;
	private static int nextIndex;

	public JumpScare(float width, float height) {

		setSize(width, height);

		images = new String[] { "jumpscare1.png", "jumpscare2.png", "jumpscare3.png", "jumpscare4.png",
				"jumpscare5.png", "jumpscare6.png", "jumpscare7.png", "jumpscare8.png", "jumpscare9.png" };

		Actor bg = new RectPanel(width, height, 0.3f);
		addActor(bg);
		// Disabled touch lets input pass through to whatever lies beneath the overlay.
		setTouchable(Touchable.disabled);

		remaining = 1.2f;
		Actor button = ImageFactory.image("ra/jumpscare/" + images[nextIndex]);
		addActor(button);
		button.setX(getWidth() / 2, Align.center);
		button.setY(getHeight() - 30, Align.top);

		// next
		nextIndex++;
		// The tenth instance wraps back to the first image.
		if (nextIndex == images.length) {
			nextIndex = 0;
		}
	}

	@Override
	public void act(float delta) {
		super.act(delta);

		remaining -= delta;
		if (remaining < 0) {
			remove();
		}
	}
}
