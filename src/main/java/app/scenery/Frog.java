package app.scenery;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

import app.collision.GameActor;
import app.game4.Atlases;
import app.spine.SpineActor;

/**
 * Jumps left/right at random times; the jump direction can be biased from outside
 */
public class Frog extends GameActor {

	private SpineActor animation;
	private float jumpTimer;

	// 0 = random
	// <0 left
	// >0 right
	private int jumpDirection = 0;

	private final Vector2 heading = new Vector2();

	public Frog() {
		setBodySize(20, 25, 45);
		setTransform(false);

		animation = new SpineActor(Atlases.levelAtlas, Gdx.files.internal("anim/frog.skel"));
		addActor(animation);

		animation.setAnimation("idle", true, 1);

		// First jump comes 1 to 3 s after creation, then every 2 to 5 s.
		jumpTimer = MathUtils.random(1f, 3f);
		mass = 1;
	}

	private void jump() {
		// A missed jump while airborne still uses up the timer, so the next try waits 2 to 5 s.
		if(this.isFalling()) {
			return;
		}

		animation.setAnimation("jump_up", false, 1);

		// find random trajectory left/right
		setVelocityY(MathUtils.random(500, 600));

		// setDirection overwrites jumpDirection, so the random side sticks for later jumps until
		// it is set back to 0.
		if(jumpDirection == 0) {
			if(MathUtils.randomBoolean()) {
				setDirection(-1);
			} else {
				setDirection(1);
			}
		}

		if(jumpDirection > 0) {
			setVelocityX(MathUtils.random(180, 220));
		} else if(jumpDirection < 0) {
			setVelocityX(MathUtils.random(-220, -180));
		}
	}

	@Override
	public void update(float dt) {
		super.update(dt);

		jumpTimer -= dt;
		if(jumpTimer < 0) {
			jumpTimer = MathUtils.random(2f, 5f);
			jump();
		}

		if(isFalling()) {
			// rotate to up/down
			animation.setRotation(0);
			heading.set(getVelocity());
			if(getVelocityY() < 0) {
				animation.setAnimation("jump_down", false, 1);
			} else {
				float deg = heading.angleDeg(Vector2.Y);

				// angle can happen as 0 and where right now it can be between 270-360
				if(deg > 180) {
					deg = deg-360;
				}
					
				if(deg > 0 && deg > 45) {
					deg = 45;
				} else if(deg < 0 && deg < -45) {
					deg = -45;
				}
				
				animation.setRotation(deg);
			}
		}
	}

	/**
	 * 0 = random
	 * neg left
	 * pos right
	 */
	public void setDirection(int dir) {
		jumpDirection = dir;
	}

	@Override
	public void onLanded(Array actors) {
		super.onLanded(actors);

		// back to idle after landing
		animation.setAnimation("idle", true, 1);
		animation.setRotation(0);
	}

	@Override
	public void onWallHit(Array collisions) {
		super.onWallHit(collisions);

		// Expects at least one collision and looks only at the first.
		GameActor frog = (GameActor) collisions.first();
		// When the other actor is ahead, it keeps pushing in the direction of travel at 200.
		if(getLastVelocity().x > 0 && frog.getX() > getX()) {
			// moving right into an actor on the right
			setVelocityX(200);
		} else if(getLastVelocity().x < 0 && frog.getX() < getX()) {
			// moving left into an actor on the left
			setVelocityX(-200);
		}
	}
}
