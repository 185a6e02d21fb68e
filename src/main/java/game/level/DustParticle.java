/*
 * A short-lived dust sprite that never collides, handed out by a lazily built pool. Each update
 * shortens its life and fades its alpha in step, and once life drops below zero it destroys itself
 * and goes back to the pool.
 */
package game.level;

import app.collision.GameActor;
import app.game4.Atlases;
import app.screen.ImageFactory;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Pool;

public class DustParticle extends GameActor implements Pool.Poolable {
	public static Pool pool;
	private float life,maxLife;
	public static DustParticle obtain() {
		if(pool==null) {
			pool=new Pool() {

				@Override
				protected DustParticle newObject() {
					return new DustParticle();
				}
			};
		}
		return (DustParticle) pool.obtain();
	}
	@Override
	public void update(float delta) {
		life-=delta;
		Color c=getColor();
		// Alpha is the fraction of life left; for example, 0.25 s left of 0.5 s gives 0.5.
		c.a=life/maxLife;
		if(life<0) {
			destroy();
			pool.free(this);
		}
	}

	@Override
	public void reset() {
		// Sets both values to the same random 0.3 to 0.7 seconds, so alpha starts at 1. Pool.free
		// calls this for Poolable objects, so a reused particle fades again from full.
		maxLife=life=MathUtils.random(0.3f,0.7f);
	}
	private DustParticle() {
		setActive(false);
		setCollidable(false);
		setDrag(0);
		Actor image=ImageFactory.atlasImage(Atlases.levelAtlas, "dust");
		addActor(image);
		image.setX(-image.getWidth()/2);
		image.setY(-image.getHeight()/2);
		reset();
	}
}
