/*
 * A water projectile whose image is centred on its origin and turned each update to face its
 * direction of travel.
 */
package game.level;

import app.game4.Atlases;
import app.screen.ImageFactory;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class WaterBullet extends Projectile {

	public WaterBullet() {
		// Transform is on so the group's rotation applies to the child image.
		setTransform(true);
		Actor image=ImageFactory.atlasImage(Atlases.levelAtlas, "bullet_water");
		addActor(image);
		image.setX(-image.getWidth()/2);
		image.setY(-image.getHeight()/2);
	}
	@Override
	public void update(float delta) {
		super.update(delta);
		// The angle is measured from the x axis, so the image points along the velocity.
		setRotation(getVelocity().angleDeg(Vector2.X));
	}
}
