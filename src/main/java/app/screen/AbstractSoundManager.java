/*
 * Provides the shared base for sound managers: path building with an optional base folder, an .mp3
 * fallback name, a pause flag and a queue of delayed sounds. Subclasses supply loading and
 * playback. A delayed request is stored as a pooled PendingSound in pendingSounds. update, called
 * once per frame, counts down each delay and hands the sound back to playDelayed with zero delay
 * once it runs out.
 */
package app.screen;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Pool;

import java.util.Iterator;

public abstract class AbstractSoundManager implements Disposable {
    protected final Pool pendingPool = new Pool<PendingSound>() {
        protected PendingSound newObject () {
            return new PendingSound();
        }
    };
    protected final Array pendingSounds = new Array();
    protected String basePath;
    protected AssetManager assetManager;
    private Array finishedSounds = new Array();
    protected boolean paused;

    public AbstractSoundManager(AssetManager assetManager, String basePath) {
        this.assetManager = assetManager;
        this.basePath = basePath;
    }

    /**
     * With an empty base path the name is used as is; otherwise "sfx" and "hit.wav" give
     * "sfx/hit.wav".
     */
    protected String resolvePath(String sound) {
        if (basePath.isEmpty()) {
            return sound;
        }

        return basePath + "/" + sound;
    }

    /**
     * Only the text after the last dot is replaced, so "a.b.wav" becomes "a.b.mp3"; a name with no
     * dot yields null.
     */
    protected String withMp3Extension(String fileName) {
        int idx = fileName.lastIndexOf(".");
        if (idx == -1) {
            return null;
        }
        String nameWithoutExt = fileName.substring(0, idx);
        return nameWithoutExt + ".mp3";
    }

    public abstract boolean isPlaying(String name);

    public abstract void load(String sound, boolean immediate);

    public void dispose() {
        assetManager = null;
    }

    public abstract void play(String name);

    public abstract void playDelayed(String name, float delay, float volume, boolean loop);

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * The clamp caps how far one long frame can advance the delays, so a 0.5 s hitch counts as
     * 0.033 s. A delay must drop below zero, so a delay of 0.05 fires on the second 0.033 s frame
     * (0.017, then -0.016).
     */
    public void update(float delta) {
        if (delta > 0.033f) {
            delta = 0.033f;
        }

        for(int i = 0; i < pendingSounds.size; ++i) {
            PendingSound sound = (PendingSound) pendingSounds.get(i);
            sound.delay -= delta;
            if (sound.delay < 0) {
                // Finished entries are collected here and removed after the loop, because removing
                // inside this index loop would shift the array and skip the next entry.
                finishedSounds.add(sound);
                playDelayed(sound.name, 0, sound.volume, sound.loop);
            }
        }

        if (finishedSounds.size > 0) {
            Iterator it = finishedSounds.iterator();

            while(it.hasNext()) {
                PendingSound ps = (PendingSound)it.next();
                pendingSounds.removeValue(ps, true);
                // Each entry leaves the queue before it goes back to the pool, so a recycled
                // object is not still queued.
                pendingPool.free(ps);
            }

            finishedSounds.clear();
        }

    }

    public abstract void stopAll();

    public abstract void stop(String name);

    protected static class PendingSound implements Pool.Poolable {
        public String name;
        public boolean loop;
        public float delay;
        public float volume;

        public PendingSound() {
        }

        /**
         * Only name and delay are cleared; the playDelayed methods shown set loop and volume as
         * well after each obtain.
         */
        public void reset() {
            name = null;
            delay = 0;
        }
    }
}
