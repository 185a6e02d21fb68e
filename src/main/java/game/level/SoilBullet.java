/*
 * A pooled soil projectile. Obtain builds the shared pool on first use, and each hit by direction
 * returns the bullet to the pool. Reset restores drag 0.6, activity, zero velocity and no target
 * for the next use.
 */
package game.level;

import app.game4.Atlases;
import app.screen.ImageFactory;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Pool;

public class SoilBullet extends Projectile implements Pool.Poolable {
	public static Pool pool;
	public static SoilBullet obtain() {
		if(pool==null) {
			pool=new Pool() {

				@Override
				protected SoilBullet newObject() {
					return new SoilBullet();
				}
			};
		}
		return (SoilBullet)pool.obtain();
	}
	@Override
	public void triggerHitByDirection() {
		super.triggerHitByDirection();
		// Pool.free calls reset for Poolable objects, so the bullet is restored before it is
		// obtained again.
		pool.free(this);
	}
	@Override
	public void reset() {
		setDrag(0.6f);
		setActive(true);
		setVelocity(0, 0);
		setTarget(null);
	}
	private SoilBullet() {
		Actor image=ImageFactory.atlasImage(Atlases.levelAtlas, "bullet_soil");
		addActor(image);
		image.setX(-image.getWidth()/2);
		image.setY(-image.getHeight()/2);
		
		reset();
	}

}
