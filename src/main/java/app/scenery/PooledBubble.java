/*
 * A small rising bubble recycled through a static Pool that obtain creates lazily. onSpawn
 * randomizes its speed, scale and alpha, and update reapplies that speed upward each frame. The
 * bubble is destroyed and freed back to the pool when it rises past its target catch area's top,
 * stops being awake, or touches static geometry. reset clears the target before the bubble is
 * reused.
 */
package app.scenery;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;

import app.collision.GameActor;
import app.game4.Atlases;
import app.screen.ImageFactory;
import game.level.CatchArea;

public class PooledBubble extends GameActor implements Pool.Poolable {

	private CatchArea target;
	private float speed;
	private Image image;

	/**
	 * Obtain mimics object pool use and provides an easier way to get new objects.
	 */
	public static PooledBubble obtain() {
		// Since the constructor is private, the pool's newObject is the only place new bubbles are
		// built.
		if(pool == null) {
			pool = new Pool() {
				@Override
				protected PooledBubble newObject() {
					return new PooledBubble();
				}
			};
		}

		return (PooledBubble)pool.obtain();
	}

	@Override
	public void update(float deltaTime) {
		super.update(deltaTime);

		// Setting the vertical speed every frame holds the rise at the value chosen in onSpawn,
		// whatever the base update did to it.
		this.setVelocityY(speed);

		if(target != null) {
			if(this.getTop() > target.getTop() ) {
				destroy();
				this.pool.free(this);
			}
		}

		// check if the actor is now outside the board and destroy it too
		if(!this.isAwake()) {
			destroy();
			this.pool.free(this);
		}
	}

	public void setTarget(CatchArea target) {
		this.target = target;
	}

	public static Pool pool;

	private PooledBubble() {
		setActorCollisions(false);
		setGravityScale(0);

		// add the actor
		image = ImageFactory.atlasImage(Atlases.levelAtlas, "bubble2");
		addActor(image);
		image.setX(-image.getWidth()/2);
		image.setY(-image.getHeight()/2);
	}

	@Override
	public void onSpawn() {
		super.onSpawn();

		speed = MathUtils.random(40, 70);
		
		float scale = MathUtils.random(0.4f, 0.9f);
		image.setScale(scale);
		image.getColor().a = MathUtils.random(0.5f, 1);
		
		// Offsets use the scaled size to keep the image centered, so a 40-wide image at scale 0.5
		// sits at x = -10.
		image.setX(-image.getWidth()*scale/2);
		image.setY(-image.getHeight()*scale/2);
	}

	@Override
	public void onStaticContact(Array actors) {
		destroy();
		this.pool.free(this);
	}

	@Override
	public void reset() {
		setTarget(null);
	}
}
