/*
 * Hands out pooled, non-colliding smoke puffs. obtain makes the pool on first use; onAdded gives
 * each reuse a random scale, alpha, lifetime and speed cap; update fades the puff over its last
 * second, then destroys it and returns it to the pool.
 */
package app.game;

import app.collision.GameActor;
import app.game4.Atlases;
import app.screen.ImageFactory;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Pool;

public class LavaSmoke extends GameActor {
	private final Image smokeImage;
	private float lifetime;
	
	public static Pool pool;
	
	public static LavaSmoke obtain() {
		if (pool == null) {
			pool = new Pool() {
				@Override
				protected Object newObject() {
					return new LavaSmoke();
				}
			};
		}
		return (LavaSmoke) pool.obtain();
	}
	
	@Override
	public void update(float dt) {
		super.update(dt);
		
		lifetime -= dt;
		
		if (lifetime < 1) {
			// Alpha follows the remaining lifetime: 0.4 seconds left gives alpha 0.4.
			this.getColor().a = lifetime / 1.f;
		}
		
		if (lifetime < 0) {
			this.destroy();
			pool.free(this);
		}
	}

	@Override
	public void onAdded() {
		super.onAdded();
		
		// State is reset here rather than in the constructor because pooled instances are reused.
		getColor().a = 1;
		
		float s = MathUtils.random(1f, 3f);
		smokeImage.getColor().a = MathUtils.random(0.5f, 1);
		
		smokeImage.setScale(s);
		smokeImage.setX(-smokeImage.getWidth() / 2 * s);
		smokeImage.setY(-smokeImage.getHeight() / 2 * s);
		
		lifetime = MathUtils.random(1f, 3f);
		setMaxSpeed(MathUtils.random(5f, 20f));
	}

	private LavaSmoke() {
		setActive(false);
		setCollidable(false);
		setGravityScale(0);
		smokeImage = ImageFactory.atlasImage(Atlases.levelAtlas, "lava_smoke");
		
		addActor(smokeImage);
	}
}
