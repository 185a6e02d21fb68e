package app.game3;

import app.collision.BaseActor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Disposable;

/**
 * Keeps an optional image centred on getX() and placed from getBottom(), moved again on every update step.
 * Setting attachable to false stops this.
 */
public abstract class DecoratedActor extends BaseActor implements Disposable {

	private Image attachedImage;
	protected boolean attachable = true;

	@Override
	public void update(float dt) {
		super.update(dt);

		// maintain attached image
		if (attachedImage != null && attachable) {
			// below
			attachedImage.setY((getBottom() - (attachedImage.getHeight() / 2)) + 3);
			attachedImage.setX(getX() - (attachedImage.getWidth() / 2));
		}
	}

	public Image getAttachedImage() {
		return attachedImage;
	}

	public float getPriority() {
		return getBottom();
	}

	public void attachImage(Image image) {
		// When the actor is not attachable, the image is ignored, not stored.
		if (!attachable) {
			return;
		}

		attachedImage = image;
		// below
		attachedImage.setY((getBottom() - (attachedImage.getHeight() / 2)) + 3);
		attachedImage.setX(getX() - (image.getWidth() / 2));
	}

	@Override
	public void dispose() {
	}
}
