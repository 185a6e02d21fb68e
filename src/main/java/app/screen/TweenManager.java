package app.screen;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;

/**
 * One-shot timers that run a callback after a delay. Tween objects are pooled and reused after
 * free().
 */
public class TweenManager {

	public static class Tween implements Pool.Poolable {
		private static final Pool POOL = new Pool() {
			protected Object newObject() {
				return new Tween();
			}
		};

		private int id;

		public float remaining;

		public Runnable callback;

		public boolean recyclable = true;

		public static TweenManager.Tween obtain(float timeInSeconds, int id,
				Runnable callback) {
			TweenManager.Tween t = (TweenManager.Tween) POOL.obtain();
			while (t == null)
				t = (TweenManager.Tween) POOL.obtain();

			t.init(timeInSeconds, id, callback);
			return t;
		}

		private void init(float timeInSeconds, int id,
				Runnable callback) {
			this.id = id;
			this.remaining = timeInSeconds;
			this.callback = callback;
		}

		public void free() {
			POOL.free(this);
		}

		public int getId() {
			return id;
		}

		@Override
		public void reset() {
			this.id = -1;
			callback = null;
			recyclable = true;
		}

		private Tween() {
		}
	}

	public static interface Callback extends Runnable {
		public void run();
	}

	private final Array<TweenManager.Tween> tweens = new Array<TweenManager.Tween>();
	private final Array<TweenManager.Tween> toRemove = new Array<TweenManager.Tween>();
	private Array<Integer> pendingCancels = new Array<Integer>();


	/**
	 * Cancel an existing tween.
	 */
	public void cancelById(int id) {
		Tween foundTween = null;
		for (Tween tween : tweens) {
			if (tween.getId() == id) {
				foundTween = tween;
				break;
			}
		}
		if (foundTween != null) {
			tweens.removeValue(foundTween, true);
			foundTween.free();
		}
	}


	public TweenManager.Tween addTween(float timeInSeconds, int id,
			Runnable callback) {
		// A positive id is kept unique, so adding replaces the earlier tween with that id. Ids of
		// zero or below, including the -1 one-shots, can coexist.
		if (id > 0) {
			// Cancel existing tween with same ID BEFORE adding the new one !
			cancelById(id);
			// A cancel queued before now was meant for the tween just cancelled, not this one.
			pendingCancels.removeValue(id, false);
		}
		TweenManager.Tween tween = TweenManager.Tween.obtain(timeInSeconds, id,
				callback);
		tweens.add(tween);
		return tween;
	}

	/**
	 * recyclable defaults to true, so this frees every tween whose flag was not cleared, whether
	 * or not it has expired.
	 */
	public void clearFinished() {
		toRemove.clear();
		for (Tween tween : tweens)
			if (tween.recyclable)
				toRemove.add(tween);

		for (Tween tween : toRemove) {
			tweens.removeValue(tween, true);
			tween.free();
		}

		toRemove.clear();
	}

	/**
	 * You should call this method if you want a "oneShot" tween.
	 */
	public TweenManager.Tween addOneShot(float timeInSeconds,
			Runnable callback) {
		return addTween(timeInSeconds, -1, callback);
	}

	/**
	 * Queue the tween with this id for cancellation on the next update.
	 */
	public void requestCancel(int i) {
		pendingCancels.add(i);

	}

	public void update(float delta) {
		// At most one expired tween fires per call. The loop breaks after removeIndex because that
		// shifts the array, and any other expired tweens fire on later calls. The tween leaves the
		// list before its callback runs, so a callback that adds a tween under the same id keeps it.
		for (int i = 0; i < tweens.size; i++) {
			TweenManager.Tween tween = tweens.get(i);
			tween.remaining -= delta;
			if (tween.remaining <= 0) {
				tweens.removeIndex(i);
				if (tween.callback != null)
					tween.callback.run();
				tween.free();
				break;
			}
		}

		// Queued cancels are applied after expiry handling in the same update call.
		if (pendingCancels.size > 0) {
			for (int i = 0; i < pendingCancels.size; i++) {
				for (Tween tween : tweens) {
					if (tween.id == pendingCancels.get(i)) {
						tween.free();
						tweens.removeValue(tween, true);
					}
				}
			}
			pendingCancels.clear();
		}
	}
}
