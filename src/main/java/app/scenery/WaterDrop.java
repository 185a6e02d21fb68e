package app.scenery;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;

import app.collision.GameActor;
import app.events.IdGenerator;
import app.game4.Atlases;
import app.screen.ImageFactory;
import game.enemy.CharacterActor;

/**
 * A pooled water drop.
 * Board collisions are enabled shortly after it is reset.
 * Splashes when it hits the board or a character.
 */
public class WaterDrop extends GameActor implements Pool.Poolable {

	// fired when the drop splashes
	public static final int splashEvent = IdGenerator.nextId();

	private float lifetime;

	/**
	 * One shared static pool, created on the first obtain().
	 */
	public static WaterDrop obtain() {
		if(pool == null) {
			pool = new Pool() {
				@Override
				protected WaterDrop newObject() {
					return new WaterDrop();
				}
			};
		}

		return (WaterDrop)pool.obtain();
	}

	public static Pool pool;

	private WaterDrop() {
		setBodySize(20, 20);

		Image drip = ImageFactory.atlasImage(Atlases.levelAtlas, "water_drop");
		addActor(drip);
		drip.setX(-drip.getWidth()/2);
		drip.setY(-drip.getHeight()/2);

		setMaxSpeed(600);
		
		// New drops start in the same state as drops returned to the pool.
		reset();
	}

	private void splash() {
		// The event is sent while the drop is still live, before it goes back to the pool.
		fireEvent(splashEvent);

		destroy();
		this.pool.free(this);
	}

	@Override
	public void update(float deltaTime) {
		super.update(deltaTime);

		// Board collisions stay off for 0.2 s after reset, so a drop starting inside the board
		// does not splash at once.
		if(lifetime > 0) {
			lifetime -= deltaTime;
			if(lifetime <= 0) {
				setBoardCollisions(true);
			}
		}
	}

	/**
	 * We hit the board, this should be destroyed.
	 */
	@Override
	public void onStaticContact(Array actors) {
		super.onStaticContact(actors);
		splash();
	}

	@Override
	public void onContact(GameActor other) {
		super.onContact(other);

		// Only a CharacterActor splashes the drop; other actors pass through.
		if(other instanceof CharacterActor) {
			splash();
		}
	}
	
	@Override
	public void reset() {
		setBoardCollisions(false);
		lifetime = 0.2f;
		
		// remove velocity
		setVelocity(0, 0);
	}
}
