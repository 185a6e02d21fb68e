/*
 * A pooled thrown knife. obtain() creates the shared pool on first use, and reset(), also run by
 * the private constructor, makes the knife collidable, unrotated and ownerless again. aimAt gives
 * it an 800-length velocity and turns the sprite to match, and marks it stuck: its next collision
 * stops it, plays a sound and destroys it 1 s later. launch instead knocks it back, spinning under
 * gravity. Each update it destroys itself once off screen and ticks its own timer, which runs
 * these delayed destroys.
 */
package game.level;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;

import app.collision.GameActor;
import app.game4.Atlases;
import app.game4.SoundManager;
import app.screen.ImageFactory;
import app.screen.TweenManager;

public class Knife extends GameActor implements Pool.Poolable {

	private final TweenManager timer;
	private final Image sprite;

	private GameActor owner;

	private boolean stuck;
	private boolean landed;

	public static Pool pool;

	public static Knife obtain() {
		if (pool == null) {
			pool = new Pool() {
				@Override
				protected Knife newObject() {
					return new Knife();
				}
			};
		}
		return (Knife) pool.obtain();
	}

	@Override
	public void update(float delta) {
		if (!isOnScreen()) {
			destroy();
		}

		timer.update(delta);

		super.update(delta);
	}

	/**
	 * Knocks the knife away from direction, up and spinning, under gravity. The landed flag makes
	 * onCollision() remove it 0.5 s later.
	 */
	public void launch(float direction) {
		stuck = false;
		landed = true;

		setGravityScale(1);

		setCollidable(false);
		setMovable(true);

		setTransform(true);

		A0Placeholder:
		{
		}

		if (direction > 0) {
			setAngularVelocity(600f);
		}
		else{
			setAngularVelocity(-600f);
		}

		setVelocity(direction > 0 ? -200f : 200f, 200f);
	}

	public GameActor getOwner() {
		return owner;
	}

	public void setOwner(GameActor owner) {
		this.owner = owner;
	}

	public void aimAt(float directionX, float directionY) {
        stuck = true;

		Vector2 vector = getVelocity();

		vector.set(directionX, directionY);
		vector.setLength(800f);

		float angle;
		// Facing right, the sprite is drawn as is and rotated by its angle from +X. Facing left,
		// it is mirrored and the angle is measured from -X, so direction (-1, -1) gives 225 minus
		// 180, a 45 degree tilt.
		if (vector.x > 0) {
			angle = vector.angleDeg(Vector2.X);
			sprite.setScaleX(1);
			sprite.setX(-sprite.getWidth() / 2f);
		} else {
            sprite.setScaleX(-1);
            sprite.setX(-sprite.getWidth() / 2f);
            angle = vector.angleDeg(new Vector2(-1, 0));
		}

		sprite.setRotation(angle);
	}

	@Override
	public void onCollision(Array hazards) {
		if(stuck){
			stuck = false;
			setVelocity(0,0);

			SoundManager.getInstance().play("knife_stuck");

			timer.addOneShot(1f, this::destroy);
		}
		else if (landed) {
			landed = false;
			setVelocity(0,0);
			setAngularVelocity(0);
			setGravityScale(0);

			timer.addOneShot(0.5f, this::destroy);
		}

		// After any collision the knife stops taking part in collisions and movement.
		setCollidable(false);
		setMovable(false);

		super.onCollision(hazards);
	}

	@Override
	public void recycle() {
		pool.free(this);
        super.recycle();
	}

	@Override
	public void reset() {
		setCollidable(true);
		setMovable(true);
		setGravityScale(0);

		setTransform(false);

		setRotation(0);

		landed = false;
        stuck = false;

		owner = null;

		// Drops one-shots left finished from the knife's previous use.
		timer.clearFinished();
	}

	private Knife() {
		setBodySize(15, 15);

		timer = new TweenManager();
		setGravityScale(0);

		sprite = ImageFactory.atlasImage(Atlases.levelAtlas, "knife");
		addActor(sprite);
		sprite.setX(-sprite.getWidth() / 2f);
		sprite.setY(-sprite.getHeight() / 2f);
		sprite.setOrigin(sprite.getWidth() / 2f, sprite.getHeight() / 2f);

		reset();
 	}
}
