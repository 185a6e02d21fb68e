/*
 * A pooled, gravity-free projectile. obtain builds the shared Pool lazily on first use and is the
 * only way to get an instance. If a collision leaves the x velocity at 0, it resolves the hit by
 * direction and returns itself to the pool. Otherwise the collision sets the y velocity to 200 and
 * the bullet keeps going.
 */
package game.level;

import app.game4.Atlases;
import app.screen.ImageFactory;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;

public class GlueBullet extends Projectile implements Pool.Poolable
{
	public static Pool pool;
	
	public static GlueBullet obtain()
	{
		if (pool == null)
		{
			pool = new Pool() {
				@Override
				protected Object newObject()
				{
					return new GlueBullet();
				}
			};
		}
		
		return (GlueBullet)pool.obtain();
	}
	
	@Override
	public void triggerHitByDirection()
	{
		super.triggerHitByDirection();
		// The bullet is freed after super has destroyed it; Pool.free calls reset, which restores
		// collision, velocity and target for the next obtain.
		pool.free(this);
	}
	
	@Override
	public void onCollision(Array correction)
	{
		super.onCollision(correction);
		
		if (getVelocityX() == 0)
		{
			triggerHitByDirection();
		}
		else
		{
			setVelocityY(200);
		}
	}
	
	@Override
	public void reset()
	{
		setCollidable(true);
		setVelocity(0, 0);
		setTarget(null);
	}
	
	/**
	 * The constructor is private, so instances come only from the pool.
	 */
	private GlueBullet()
	{
		Image bullet = ImageFactory.atlasImage(Atlases.levelAtlas, "glue_bullet");
		addActor(bullet);
		bullet.setX(-bullet.getWidth() / 2);
		bullet.setY(-bullet.getHeight() / 2);

		stopOnLand = false;
		gravityScale = 0;
	}
}
