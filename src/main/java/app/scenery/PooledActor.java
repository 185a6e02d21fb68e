/*
 * Poolable abstract game actor declaring one static pool field for subclasses.
 */
package app.scenery;

import com.badlogic.gdx.utils.Pool;

import app.collision.GameActor;

public abstract class PooledActor extends GameActor implements Pool.Poolable {
	public static Pool pool;
}
