/*
 * Owner-bound actor that starts non-collidable, non-solid, gravity-free and drag-free, so the
 * owner can position it and switch collision on when needed. It stores x/y range (400 by default)
 * and a damage scale (1 by default) for other code to read. Each contact is forwarded to an
 * optional hit listener.
 */
package game.enemy;

import app.collision.GameActor;

public class Projectile extends GameActor
{
	// actor that owns this projectile
	public GameActor owner;
	private HitListener hitListener;
	private float damageScale;
	private float rangeX, rangeY;

	public Projectile(GameActor owner)
	{
		this.damageScale = 1;
		this.rangeX = 400;
		this.rangeY = 400;

		this.owner = owner;
		// Initialize with a default size.
		setSize(32, 32);

		// Start without collision; the owner switches it on when needed
		setCollidable(false);
		setSolid(false);
		setGravityEnabled(false);
		setDrag(0.0f);
	}

	public float getRangeX()
	{
		return rangeX;
	}

	public float getRangeY()
	{
		return rangeY;
	}

	public float getDamageScale()
	{
		return damageScale;
	}

	public void setRangeX( float rangeX )
	{
		this.rangeX = rangeX;
	}

	public void setRangeY( float rangeY )
	{
		this.rangeY = rangeY;
	}

	public void setDamageScale( float damageScale )
	{
		this.damageScale = damageScale;
	}

	public void setHitListener( HitListener listener )
	{
		this.hitListener = listener;
	}

	/**
	 * The base contact handling runs first, then the listener is called if one is set.
	 */
	@Override
	public void onContact( GameActor as )
	{
		super.onContact( as );

		if ( hitListener != null )
		{
			hitListener.onHit( as );
		}
	}
	public interface HitListener
	{
		void onHit(GameActor target);
	}
}
