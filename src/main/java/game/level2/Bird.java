/*
 * A pooled flying bird. obtain hands out instances from one shared static pool, which it builds
 * lazily. act drifts each bird right and slightly upward at a fixed speed and replays a random
 * wing-flap sequence every two to five seconds. Detaching the bird from its parent hands it back
 * to the pool.
 */
package game.level2;

import app.screen.Animation;
import app.screen.ImageFactory;
import app.screen.SpriteActor;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Pool;

public class Bird extends Group implements Pool.Poolable
{
	public static Pool pool;
	private Animation sail;
	private float timer;
	private float speedX;
	private float speedY;
	
	public static Bird obtain()
	{
		// The pool is created on the first obtain, so it exists before any bird can reach
		// setParent and call free.
		if (pool == null)
		{
			pool = new Pool()
			{
				@Override
				protected Object newObject()
				{
					Bird actor = new Bird();
					return actor;
				}
			};
		}
		
		return (Bird)pool.obtain();
	}
	
	
	@Override
	public void act(float delta)
	{
		super.act(delta);
		
		// The timer counts down, and on expiry it picks a new delay of 2 to 5 and one of two frame
		// sequences, the longer one flapping twice.
		timer -= delta;
		if (timer < 0)
		{
			timer = MathUtils.random(2, 5);
			if (MathUtils.random(0, 1) == 0)
				sail.playFrames(new int[]{1, 1, 1, 1, 0, 1, 2}, true);
			else
				sail.playFrames(new int[]{1, 1, 1, 1, 0, 1, 2, 1, 0, 1, 2}, true);
		}
		
		// With speedX 50 and speedY 10, a bird moves 50 units right and 10 up each second.
		setX(getX() + speedX * delta);
		setY(getY() + speedY * delta);
	}
	

	@Override
	public void reset()
	{
		
	}
	
	
	// return to the pool once removed from the stage
	@Override
	protected void setParent(Group parent)
	{
		// Removing the bird from the stage sets a null parent, which frees it so a later obtain
		// can reuse it; callers set the position again after obtaining.
		if (parent == null)
			pool.free(this);
		
		super.setParent(parent);
	}
	
	
	private Bird()
	{
		setTransform(false);
		sail = new Animation(ImageFactory.image("images/bird.png"), 30, 14);
		addActor(new SpriteActor(sail));
		sail.setFrameDuration(8);
		sail.setFrame(1);
		
		// A random first delay of 0 to 3 keeps birds from the same pack from flapping in step.
		timer = MathUtils.random(0, 3);
		speedX = 50;
		speedY = speedX * 0.2f;
	}
}
