/*
 * Plays libGDX Sound assets through an AssetManager. The first time a file is played it is loaded
 * synchronously, and an .mp3 file of the same base name is used when the given file is absent.
 * Each immediate play adds a pooled PlayingSound record to playingSounds. isPlaying and stop read
 * these records, and update ages them so that one record older than five seconds, or marked
 * stopped, is released per frame. Delayed requests go through the base class queue and return here
 * with zero delay.
 */
package app.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;

import java.util.Iterator;

public class DefaultSoundManager extends AbstractSoundManager {
    private Array playingSounds = new Array();

    public DefaultSoundManager(AssetManager assetManager, String basePath) {
        super(assetManager, basePath);


    }

    /**
     * Only looks up sounds that are already loaded, first by the given name and then by its .mp3
     * variant; it never starts a load. It returns null after dispose or for an empty name.
     */
    private Sound getLoadedSound(String sound) {
        if (assetManager == null) {
            return null;
        }
        if (sound.isEmpty()) {
            return null;
        }
        Sound result = null;
        if (assetManager.isLoaded(resolvePath(sound), Sound.class)) {
            result = assetManager.get(resolvePath(sound), Sound.class);
        } else if (assetManager.isLoaded(resolvePath(withMp3Extension(sound)), Sound.class)) {
            result = assetManager.get(resolvePath(withMp3Extension(sound)), Sound.class);
        }
        return result;
    }

    /**
     * Returns true when some record has this name and has been tracked for at most 5 seconds. A
     * looping record counts until it is stopped, because stop and stopAll set its elapsed to 1000.
     */
    @Override
    public boolean isPlaying(String name) {
        Iterator it = playingSounds.iterator();

        PlayingSound s;
        do {
            if (!it.hasNext()) {
                return false;
            }

            s = (PlayingSound)it.next();
        } while(!s.name.equals(name) || s.elapsed > 5);

        return true;
    }

    /**
     * Queues the file in the AssetManager. Without loadNow the file becomes available only after
     * the AssetManager finishes it in its own update, so getLoadedSound returns null until then. A
     * file missing under both names is skipped silently.
     */
    @Override
    public void load(String sound, boolean loadNow) {
        Gdx.app.log("SoundManagerDefault", "load sound file=" + sound);
        if (assetManager == null) {
            return;
        }

        String path = resolvePath(sound);
        FileHandle fh = assetManager.getFileHandleResolver().resolve(path);
        if (!fh.exists()) {
            path = withMp3Extension(path);
            fh = assetManager.getFileHandleResolver().resolve(path);
            if (!fh.exists()) {
                return;
            }
        }

        assetManager.load(path, Sound.class);
        if (loadNow) {
            assetManager.finishLoadingAsset(path);
        }
    }

    @Override
    public void play(String name) {
        playDelayed(name, 0, 1, false);
    }

    /**
     * Paused requests are dropped, not queued. On a miss the sound is loaded synchronously and
     * looked up again, so the first play of a file blocks until it is loaded. Every play adds a
     * new record, so playing one name three times leaves three records.
     */
    @Override
    public void playDelayed(String name, float delay, float volume, boolean loop) {
        if (paused) {
            return;
        }

        if (delay > 0) {
            PendingSound pending = (PendingSound)pendingPool.obtain();
            pending.name = name;
            pending.delay = delay;
            pending.volume = volume;
            pending.loop = loop;
            pendingSounds.add(pending);

            return;
        }

        Sound s = getLoadedSound(name);
        if (s == null) {
            load(name, true);
            s = getLoadedSound(name);
        }

        if (s != null) {
            if (loop) {
                s.loop(volume);
            } else {
                s.play(volume);
            }
            PlayingSound playingSound = PlayingSound.obtain();
            playingSound.name = name;
            playingSound.sound = s;
            // A looping entry stays tracked until stop or stopAll marks it.
            playingSound.elapsed = loop ? -Float.MAX_VALUE : 0;
            playingSounds.add(playingSound);
        }
    }

    /**
     * Marking each record with 1000 lets update release them one per frame over the following
     * frames.
     */
    @Override
    public void stopAll() {
        Iterator it = playingSounds.iterator();

        while(it.hasNext()) {
            PlayingSound playingSound = (PlayingSound)it.next();
            playingSound.sound.stop();
            playingSound.elapsed = 1000;
        }

    }

    /**
     * Sound.stop stops every playing instance of that Sound, and every record with this name is
     * marked.
     */
    @Override
    public void stop(String name) {
        Iterator it = playingSounds.iterator();

        while(it.hasNext()) {
            PlayingSound playingSound = (PlayingSound)it.next();
            if (playingSound.name.equals(name)) {
                playingSound.sound.stop();
                playingSound.elapsed = 1000;
            }
        }

    }

    /**
     * The base class clamps only its own copy of delta for the pending delays; elapsed here grows
     * by the raw delta.
     */
    public void update(float delta) {
        super.update(delta);

        // releases at most one entry per frame once it has been tracked for more than 5 seconds
        for(Iterator it = playingSounds.iterator(); it.hasNext(); ) {
            PlayingSound ps = (PlayingSound)it.next();
            ps.elapsed += delta;
            if (ps.elapsed > 5) {
                playingSounds.removeValue(ps, true);
                ps.release();
                return;
            }
        }

    }

    /**
     * Holds one play of a sound. Its pool is a static field created on the first obtain and shared
     * by every DefaultSoundManager.
     */
    private static class PlayingSound implements Pool.Poolable {
        private static Pool pool;
        private String name;
        private Sound sound;
        private float elapsed;

        public static PlayingSound obtain() {
            if (pool == null) {
                pool = new Pool<PlayingSound>() {
                    @Override
                    protected PlayingSound newObject() {
                        return new PlayingSound();
                    }
                };
            }

            return (PlayingSound)pool.obtain();
        }

        public void release() {
            pool.free(this);
        }

        /**
         * Clearing sound drops the reference to the asset while the record waits in the pool.
         */
        public void reset() {
            name = "";
            elapsed = 0;
            sound = null;
        }
    }
}
