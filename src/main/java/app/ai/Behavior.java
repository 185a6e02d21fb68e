/*
 * Base for per-actor behaviours. attach binds the owner, update is called with the elapsed time,
 * onEvent and onRemove are optional hooks, and fire forwards an id to the single listener. The
 * enabled flag is only stored and reported here.
 */
package app.ai;

import app.collision.GameActor;
import app.game4.HitResult;

public abstract class Behavior {
	public interface Listener {
		public void onFire(int id);
	}

	private Listener listener;

	protected GameActor owner;

	protected boolean enabled = true;

	public boolean isEnabled() {
		return enabled;
	}

	public void onEvent(HitResult result) {
		
	}
	
	public void onRemove() {
		
	}
	/**
	 * With no listener set, fired ids are dropped.
	 */
	protected void fire(int id) {
		if (listener != null) {
			listener.onFire(id);
		}
	}
	public void setListener(Listener listener) {
		this.listener = listener;
	}
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	public void attach(GameActor owner) {
		this.owner = owner;		
	}
	public abstract void update(float dt);

}
