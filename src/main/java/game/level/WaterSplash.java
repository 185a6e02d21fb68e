/*
 * A pooled, short-lived splash effect; obtain creates the shared pool lazily. reset gives each use
 * a lifetime of 0.3 to 0.4 s. During that time both images turn to follow the velocity direction.
 * When the lifetime runs out, update destroys the splash and frees it to the pool, and the pool
 * calls reset. setFrame picks which image shows.
 */
package game.level;

import app.collision.GameActor;
import app.game4.Atlases;
import app.screen.ImageFactory;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;

public class WaterSplash extends GameActor implements Pool.Poolable
{
	public static Pool splashPool;
	
	public static WaterSplash obtain()
	{
		if (splashPool == null)
		{
			splashPool = new Pool() {
				@Override
				protected Object newObject()
				{
					return new WaterSplash();
				}
			};
		}
		
		return (WaterSplash)splashPool.obtain();
	}
	
	private float lifetime;
	private Image splashA;
	private Image splashB;
	
	@Override
	public void update(float delta)
	{
		super.update(delta);
		
		// Gives the angle between the x axis and the velocity, in degrees.
		float angle = getVelocity().angleDeg(Vector2.X);
		splashA.setRotation(angle);
		splashB.setRotation(angle);
		
		lifetime -= delta;
		
		if (lifetime < 0)
		{
			destroy();
			// The actor is destroyed before it is freed, so it leaves the world before it can be
			// handed out again.
			splashPool.free(this);
		}
	}
	
	@Override
	public void handleTriggers(Array triggers)
	{
		super.handleTriggers(triggers);
		
		// With lifetime at 0, the next update with a positive delta makes it negative and recycles
		// the splash.
		lifetime = 0;
	}
	
	@Override
	public void reset()
	{
		setVelocity(0, 0);
		lifetime = MathUtils.random(0.3f, 0.4f);
		
		float scale = MathUtils.random(0.7f, 1);
		splashA.setScale(scale);
		// Scaling is about the image centre, so offsets use the unscaled size, e.g. 40 px gives x = -20.
		splashA.setX(-splashA.getWidth() / 2);
		splashA.setY(-splashA.getHeight() / 2);
		splashB.setScale(scale);
		splashB.setX(-splashB.getWidth() / 2);
		splashB.setY(-splashB.getHeight() / 2);

		getColor().a = 1;
		
		setCollidable(false);
		setSensor(false);
		setFrame(0);
	}
	
	@Override
	public void setFrame(int frame)
	{
		splashA.setVisible(false);
		splashB.setVisible(false);
		// A frame other than 0 or 1 leaves both images hidden.
		if (frame == 0)splashA.setVisible(true);
		else if (frame == 1) splashB.setVisible(true);
	}
	
	private WaterSplash()
	{
		setBodySize(4, 4);
		setCollidable(false);
		setSensor(false);
		
		splashA = ImageFactory.atlasImage(Atlases.levelAtlas, "water_splash2");
		addActor(splashA);
		splashA.setOrigin(splashA.getWidth() / 2, splashA.getHeight() / 2);
		
		splashB = ImageFactory.atlasImage(Atlases.levelAtlas, "water_splash3");
		addActor(splashB);
		splashB.setOrigin(splashB.getWidth() / 2, splashB.getHeight() / 2);
		
		// Calling reset here gives a new splash the same starting state as a recycled one.
		reset();
	}
}
