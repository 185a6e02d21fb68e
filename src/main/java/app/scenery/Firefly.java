package app.scenery;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import app.collision.GameActor;
import app.game4.Atlases;
import app.screen.ImageFactory;

/**
 * Drifts around its spawn position, steering toward random goals and blinking.
 */
public class Firefly extends GameActor {

	private final Vector2 home = new Vector2();
	private final Vector2 goal = new Vector2();
	private final Vector2 velocity = new Vector2();

	private final Image image;
	private float blinkTimer;
	private float retargetTimer;
	private float flashTimer;

	public Firefly() {
		setActorCollisions(false);
		setBoardCollisions(false);
		setGravityScale(0);
		this.image = ImageFactory.atlasImage(Atlases.levelAtlas, "ff");
		this.addActor(this.image);
		this.image.setX(-this.image.getWidth() / 2);
		this.image.setY(-this.image.getHeight() / 2);

		this.blinkTimer = MathUtils.random(0f, 1f);
		setVelocityX(MathUtils.random(-50, 50));
		setVelocityY(MathUtils.random(-50, 50));
	}

	private void snapPosition() {
		// reads the goal and current position without moving
		float x = this.goal.x;
		this.getX();
		float y = this.goal.y;
		this.getY();
	}

	/**
	 * Goals lie within 100 of home on each axis.
	 */
	private void pickNewGoal() {
		this.goal.x = this.home.x + MathUtils.random(-100f, 100f);
		this.goal.y = this.home.y + MathUtils.random(-100f, 100f);

		// pick a new goal destination after this time is up
		this.retargetTimer = MathUtils.random(2f, 3f);
	}

	private void steerTowardGoal(float dt) {
		float dx = this.goal.x - this.getX();
		float dy = this.goal.y - this.getY();
		this.velocity.set(dx, dy);
		// limit the pull toward the goal
		if (this.velocity.len2() > 2500) {
			this.velocity.setLength(50);
		}

		// The pull acts as an acceleration, e.g. a pull of 50 at dt 1/60 adds about 0.83 to the
		// velocity.
		this.velocity.set(getVelocityX()+this.velocity.x*dt, getVelocityY()+this.velocity.y*dt);

		// clamp the max speed
		if (this.velocity.len2() > 1600) {
			this.velocity.setLength(40);
		}

		setVelocity(this.velocity);
	}

	@Override
	public void update(float dt) {
		super.update(dt);

		// blink for a couple frames
		this.blinkTimer -= dt;
		// Each blink drops alpha to 0.3 for 0.1 s; the next comes 0.3 to 2 s later, and the random
		// start keeps fireflies out of step.
		if(this.blinkTimer < 0) {
			// do a quick flash by fading out and back in
			this.blinkTimer = MathUtils.random(0.3f, 2f);
			this.flashTimer = 0.1f;
			this.image.getColor().a = 0.3f;
		}

		if(this.flashTimer > 0) {
			this.flashTimer -= dt;
			if(this.flashTimer < 0) {
				this.image.getColor().a = 1;
			}
		}

		this.steerTowardGoal(dt);

		// pick a new goal when the timer runs out
		if(this.retargetTimer >= 0) {
			this.retargetTimer -= dt;
			if(this.retargetTimer < 0) {
				this.pickNewGoal();
			}
		} else {
			this.snapPosition();
		}
	}

	/**
	 * Home is the spawn position; every goal is picked around it.
	 */
	@Override
	public void onSpawn() {
		super.onSpawn();

		// remember the spawn position as home
		home.set(getX(), getY());
	}
}
