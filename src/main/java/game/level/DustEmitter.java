/*
 * A pooled dust particle effect. Obtain builds the shared pool on first use and hands out an
 * emitter, and each emitter frees itself back to that pool once it is detached from its parent.
 */
package game.level;

import app.game4.Atlases;
import app.screen.ParticleEffectActor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Pool;

public class DustEmitter extends ParticleEffectActor {
	public static Pool pool;
	public static DustEmitter obtain() {
		if(pool==null) {
			pool=new Pool() {

				@Override
				protected DustEmitter newObject() {
					return new DustEmitter();
				}
			};
		}
		return (DustEmitter) pool.obtain();
	}
	// returns itself to the pool once removed from its parent
	@Override
	protected void setParent(Group parent) {
		super.setParent(parent);
		if(parent==null) {
			pool.free(this);
		}
	}
	/**
	 * Private, so instances are created only through the pool inside obtain.
	 */
	private DustEmitter() {
		super("particle/dust1", Atlases.levelAtlas);
	}

}
