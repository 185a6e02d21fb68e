/*
 * Swings a RotatingDurian bob on a rope of tiled images around this actor's position. The phase
 * advances faster for shorter ropes, the angle is a sine of the phase reaching 45 degrees either
 * way, and updateBob places the bob and turns the rope to match. The bob is a separate world
 * actor, made in onAdded and destroyed in dispose. While on screen, a sound plays each time the
 * swing crosses the vertical.
 */
package app.game;

import app.collision.GameActor;
import app.game4.Atlases;
import app.game4.SoundManager;
import app.screen.ImageFactory;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

public class Pendulum extends GameActor
{
	private RotatingDurian bob;
	private float phase;
	private Group rope;
	private float lastAngle;
	private float length;
	private float speedFactor;
	
	public Pendulum(float length) {
		setActive(false);
		setCollidable(false);
		setGravityScale(0);
		mass = 300;
		
		this.length = length;
		// Length 120 gives a factor of 1 and length 240 gives 0.5, so shorter ropes swing faster.
		speedFactor = 120 / this.length;
		
		buildRope();
	}
	
	private void buildRope() {
		rope = new Group();
		
		float x = 0;
		while (x < this.length - 20) {
			Actor image = ImageFactory.atlasImage(Atlases.levelAtlas, "rope_part");
			rope.addActor(image);
			image.setY(-image.getHeight()/2);
			image.setX(x);
			x = image.getRight() -2;
		}

		addActor(rope);
	}
	
	private void updateBob(float angle) {
		
		// An angle of 0 hangs the bob straight down, length units below the pivot.
		float x = (float) (length * Math.sin(angle));
		float y = (float) (-length * Math.cos(angle));
		bob.setX(getX() + x);
		bob.setY(getY() + y);
		
		float angleDeg = angle * 180 / 3.14f;
		bob.setRotation(angleDeg);
		rope.setRotation(angleDeg + -90);
	}

	@Override
	public void update(float dt) {
		super.update(dt);
		
		// Compute angle.
		phase += dt * 4 * speedFactor;
		if (phase > 6.28) {
			phase = 0;
		}
		
		float angle = (float) (Math.sin(phase) * 3.14 / 4);
		updateBob(angle);
		
		if (this.isOnScreen()) {
			// A sign change between frames means the bob has passed the vertical.
			if (angle >= 0 && lastAngle < 0) {
				SoundManager.getInstance().playWithVolume("pendulum", 0.3f);
			} else if (angle <= 0 && lastAngle > 0) {
				SoundManager.getInstance().playWithVolume("pendulum", 0.3f);
			}
		}
		
		lastAngle = angle;
	}
	
	@Override
	public void onAdded() {
		super.onAdded();
		
		bob = new RotatingDurian();
		bob.setCollidable(false);
		bob.setGravityScale(0);
		bob.setX(getX());
		bob.setY(getY() - length);
		
		getWorld().addActor(bob);
		
		// Recompute positions.
		update(0);
	}

	@Override
	public void dispose()
	{
		super.dispose();
		if (bob != null) {
			bob.destroy();
			bob = null;
		}
	}
}
