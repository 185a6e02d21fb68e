/*
 * Plays registered sounds again and again at random intervals. Each scheduled sound loads its file
 * through SoundManager and gets a countdown drawn between its bounds. Each update subtracts the
 * frame time from every countdown. When a countdown drops below zero, the sound plays and a new
 * countdown is drawn. SoundManager.init must run before schedule is called.
 */
package app.game3;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;

public class RandomSoundScheduler {

    private static class TimedSound {
        public float timer;
        public float minInterval;
        public float maxInterval;
        public float volume = 1f;
        private final String name;

        public TimedSound(String name) {
            this.name = name;
            SoundManager.getInstance().loadSound(name);
        }

        public void play() {
            SoundManager.getInstance().playDirect(name, volume);
        }

        public void resetTimer() {
            timer = MathUtils.random(minInterval, maxInterval);
        }

    }

    private final Array<TimedSound> sounds = new Array<>();

    /**
     * @param minInterval inklusive dieser Wert.
     * @param maxInterval exklusive dieser Wert.
     */
    public void schedule(String name, float minInterval, float maxInterval, float volume) {
        TimedSound timedSound = new TimedSound(name);
        timedSound.minInterval = minInterval;
        timedSound.maxInterval = maxInterval;
        timedSound.volume = volume;
        // The bounds are assigned first, so the first delay is drawn from them rather than from
        // zeros.
        timedSound.resetTimer();
        sounds.add(timedSound);
    }

    public void update(float delta) {

        for (TimedSound ts : sounds) {
            ts.timer -= delta;
            // The test is strictly below zero, so a timer that lands on exactly zero fires on the
            // next update. A sound plays at most once per update, even when delta spans several
            // intervals.
            if (ts.timer < 0) {
                ts.play();
                ts.resetTimer();
            }
        }

    }

}
