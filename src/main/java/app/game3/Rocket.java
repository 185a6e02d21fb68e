/*
 * Homing projectile that turns its velocity toward a target GameActor while the world reports the
 * target reachable. It also rotates the sprite to face its direction of travel.
 */
package app.game3;

import app.collision.GameActor;
import app.game2.GameAtlases;
import app.screen.Animation;
import app.screen.ImageFactory;
import app.screen.SpriteActor;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class Rocket extends Projectile {

	private GameActor target;

	private final Vector2 toTarget = new Vector2();

	public Rocket(GameActor player) {
		// Transform is enabled so the group's rotation applies to the rocket and thruster
		// children.
		setTransform(true);

		target = player;
		SpriteActor thruster = new SpriteActor(new Animation(GameAtlases.mainAtlas.findRegion("thruster"), 16, 8));
		addActor(thruster);
		thruster.getAnimation().setFrameDuration(8 + 4);
		thruster.getAnimation().play(true);

		Actor rocket = ImageFactory.atlasImage(GameAtlases.mainAtlas, "rocket");
		addActor(rocket);
		rocket.setX(-1 * (rocket.getWidth() / 2));
		rocket.setY(-1 * (rocket.getHeight() / 2));
		// off center
		thruster.setX(-1 * (16 - 2));
		thruster.setY(0);
	}

	@Override
	public void update(float dt) {
		super.update(dt);

		// guard
		if (getWorld() == null) {
			return;
		}

		if (getWorld().canReach(this, target, 5, 600)) {
			// steer towards the target
			toTarget.x = target.getX() - getX();
			toTarget.y = target.getY() - getY();

			float a = getVelocity().angleDeg(toTarget);
			// Shifts the angle into (-180, 180] so the rocket turns the shorter way.
			if (a > 180) {
				a -= 360;
			}

			// turn rate, clamped
			a *= 5;
			// For example, a 20-degree offset becomes 100 and is clamped to 50 degrees per second,
			// which is about 0.83 degrees at dt = 1/60.
			if (a > 50) {
				a = 50;
			} else if (a < -50) {
				a = -50;
			}

			Vector2 dir = getVelocity();
			dir.rotateDeg(-a * dt);

			setVelocity(dir);
		}

		// view
		this.setRotation(getVelocity().angleDeg());
	}
}
