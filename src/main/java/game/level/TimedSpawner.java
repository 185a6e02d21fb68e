/*
 * Each scheduled sound has its own countdown, which is reset to a random value between its minimum
 * and maximum interval after every play. Nothing counts down until the optional start delay has
 * run out.
 */
package game.level;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;

import app.game4.SoundManager;

/*
 * Play a set of sounds at varying intervals.
 * Use this when you do not want a perfectly random or perfectly timed simulation
 */
public class TimedSpawner {

	private final Array<SoundSlot> slots = new Array<SoundSlot>();
	private float delay;
	
	private static class SoundSlot{
		
		private String path;

		public float timeLeft;
		public float minInterval;
		public float maxInterval;
		public float volume = 1;

		public SoundSlot(String path){
			this.path = path;
			SoundManager.getInstance().load(path);
			// The sound plays once at zero volume as soon as it is scheduled.
			SoundManager.getInstance().playWithParams(path, 0, 0, false);
		}
		
		public void playSound(){
			SoundManager.getInstance().playWithParams(path, 0, volume, false);
		}
		
		public void resetTimer(){
			// For example, an interval of 2 to 5 might draw 3.4 s.
			timeLeft = MathUtils.random(minInterval, maxInterval);
		}
	}
	
	public void schedule(String path, float minInterval, float maxInterval, float volume){
		SoundSlot slot = new SoundSlot(path);
		slot.minInterval = minInterval;
		slot.maxInterval = maxInterval;
		slot.volume = volume;
		// The first audible play comes only after a full random interval, not at once.
		slot.resetTimer();
		slots.add(slot);
	}

	public void setDelay(float delay){
		this.delay = delay;
	}
	
	public void update(float dt){
		// Time left over when the delay crosses zero is not carried into the slots.
		if (delay > 0)
			delay -= dt;
		else{
			for (SoundSlot slot : slots){
				slot.timeLeft -= dt;
				// Each slot plays at most once per update, even if dt spans several intervals.
				if (slot.timeLeft < 0){
					slot.playSound();
					slot.resetTimer();
				}
			}
		}
	}	
}
