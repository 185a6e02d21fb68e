package app.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;

/**
 * Draws an Animation at the actor's position and forwards the actor's tint, rotation and scale to
 * it.
 */
public class SpriteActor extends Actor {

	private boolean frozen = false;
	private Animation animation = null;
	protected float offsetX = 0;
	protected float offsetY = 0;

	// Note all offsets are written as if the entity is facing right
	// when the entity rotates, we have to calculate the offset ourself !
	private Vector2 offsetVector = new Vector2();

	private Rectangle clipRect;
	private Rectangle scissorRect;

	/**
	 * anim must not be null, because setAnimation reads its frame size straight away.
	 */
	public SpriteActor(Animation anim) {
		setAnimation(anim);
	}

	public void act(float delta) {
		super.act(delta);
		// update the current frame
		animation.update(delta);
	}

	public void draw(Batch batch, float parentAlpha) {
		Color color = getColor();
		batch.setColor(color.r, color.g, color.b, color.a * parentAlpha); // Set tint
		if (clipRect != null) {
			ScissorStack.calculateScissors(getStage().getCamera(),
					batch.getTransformMatrix(), clipRect, scissorRect);
			ScissorStack.pushScissors(scissorRect);
			drawFrame(batch, parentAlpha);
			// Flush while the scissor is still pushed, so the batched frame is clipped before the
			// scissor is popped.
			batch.flush();
			ScissorStack.popScissors();
		} else {
			drawFrame(batch, parentAlpha);
		}
		super.draw(batch, parentAlpha);
	}

	private void drawFrame(Batch batch, float parentAlpha) {
		Animation anim = animation;
		if (anim == null)
			return;
		anim.setRotation(getRotation());
		// Offsets are defined for a right-facing entity, so the offset is rotated with the actor.
		// For example, offset (10, 0) at 90 degrees becomes (0, 10).
		if ((getRotation() != 0) && (offsetX != 0 || offsetY != 0)) {
			offsetVector.set(offsetX * getScaleX(), offsetY * getScaleY());
			offsetVector.rotateDeg(getRotation());
			anim.setPosition(getX() + offsetVector.x, getY() + offsetVector.y);
		} else
			anim.setPosition(getX() + offsetX * getScaleX(), getY() + offsetY
					* getScaleY());

		// A frozen actor hands a zero delta to the animation
		float deltaTime = frozen ? 0 : Gdx.graphics.getDeltaTime();
		Color color = getColor();
		anim.draw(batch, deltaTime, parentAlpha * color.a); // draws the current frame
	}

	public Animation getAnimation() {
		return animation;
	}

	/**
	 * The actor takes the animation's frame size, which is the largest frame or the sheet cell
	 * size.
	 */
	public void setAnimation(Animation anim) {
		this.animation = anim;
		setSize(anim.getFrameWidth(), anim.getFrameHeight());
	}

	// Override to pass the tint to the animation
	public void setColor(Color color) {
		if (animation != null)
			animation.setTint(color);
		super.setColor(color);
	}

	// Override to allow rotation
	public void setRotation(float newAngle) {
		super.setRotation(newAngle);
		if (animation != null)
			animation.setRotation(newAngle);
	}

	// Override to allow scaling
	public void setScale(float newScale) {
		super.setScale(newScale);
		if (animation != null)
			animation.setScale(newScale, newScale);
	}

	// Override to allow scaling
	public void setScaleX(float newScale) {
		super.setScaleX(newScale);
		if (animation != null)
			animation.setScale(newScale, animation.getScaleY());
	}

	// Override to allow scaling
	public void setScaleY(float newScale) {
		super.setScaleY(newScale);
		if (animation != null)
			animation.setScale(animation.getScaleX(), newScale);
	}

	public void setColor(float r, float g, float b, float a) {
		if (animation != null)
			animation.setTintRGBA(r, g, b, a);
		super.setColor(r, g, b, a);
	}
}
