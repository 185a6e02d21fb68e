/*
 * Manages libGDX Sound playback through an AssetManager in one class, without the abstract base
 * the other managers use. getSound returns a loaded sound or loads it synchronously, trying an
 * .mp3 file of the same base name when the given file is absent. play then starts the sound at
 * once or, for a positive delay, stores a pooled PendingSound in pendingSounds. Each played name
 * keeps a single PlayingSound record, which findPlaying finds and the next play reuses.
 */
package app.screen;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Pool;

public class SoundManagerBase implements Disposable {
    private final Pool pendingPool = new Pool<PendingSound>() {
        protected PendingSound newObject () {
            return new PendingSound();
        }
    };
    private final Array pendingSounds = new Array();
    protected String basePath;
    protected AssetManager assetManager;
    private Array playingSounds = new Array();
    private Array finishedSounds = new Array();
    protected boolean paused;

    public SoundManagerBase(AssetManager assetManager, String basePath) {
        this.basePath = basePath;
        this.assetManager = assetManager;
    }

    /**
     * With an empty base path the name is returned unchanged; otherwise a slash joins the two.
     */
    private String resolvePath(String sound) {
        if (basePath.isEmpty()) {
            return sound;
        }

        return basePath + "/" + sound;
    }

    /**
     * Only the part after the last dot changes, so "hit.wav" gives "hit.mp3"; a name with no dot
     * gives null.
     */
    private String withMp3Extension(String fileName) {
        int idx = fileName.lastIndexOf(".");
        if (idx == -1) {
            return null;
        }
        String nameWithoutExt = fileName.substring(0, idx);
        return nameWithoutExt + ".mp3";
    }

    /**
     * Checks the loaded assets under the name and then its .mp3 variant. On a miss it falls
     * through to loadSound, so the first request for a file blocks while the file loads.
     */
    public Sound getSound(String sound) {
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
        return result == null ? loadSound(sound) : result;
    }



    /**
     * Returns null after dispose or when neither the file nor its .mp3 variant exists. Otherwise
     * finishLoadingAsset blocks until the asset is ready, so the final get does not meet an
     * unfinished asset.
     */
    public Sound loadSound(String sound) {
        if (assetManager == null) {
            return null;
        }
        String path = resolvePath(sound);
        FileHandle fh = assetManager.getFileHandleResolver().resolve(path);
        if (!fh.exists()) {
            path = withMp3Extension(path);
            fh = assetManager.getFileHandleResolver().resolve(path);
            if (!fh.exists()) {
                return null;
            }
        }

        assetManager.load(path, Sound.class);
        assetManager.finishLoadingAsset(path);
        return assetManager.get(path, Sound.class);
    }

    /**
     * Afterwards getSound, loadSound and play return null, because the lookups check for a null
     * manager.
     */
    public void dispose() {
        assetManager = null;
    }



    /**
     * Returns the played Sound, or null when paused, when the request is queued with a delay, or
     * when the file cannot be found.
     */
    public Sound play(String sound, float delay, float volume, boolean loop) {
        if (paused) {
            return null;
        }

        if (delay > 0) {
            PendingSound pending = (PendingSound)pendingPool.obtain();
            pending.name = sound;
            pending.delay = delay;
            pending.volume = volume;
            pending.loop = loop;
            pendingSounds.add(pending);

            return null;
        }

        Sound s = getSound(sound);
        if (s != null) {
            if (loop) {
                s.loop(volume);
            } else {
                s.play(volume);
            }
            // The record for a name is reused, so playing one name twice keeps one record with
            // elapsed reset to 0.
            PlayingSound playingSound = findPlaying(sound);
            if (playingSound == null) {
                playingSound = PlayingSound.obtain();
                playingSounds.add(playingSound);
            }
            playingSound.name = sound;
            playingSound.sound = s;
            playingSound.elapsed = 0;
        }

        return s;
    }

    private PlayingSound findPlaying(String sound) {
        for (int i = 0; i < playingSounds.size; i++) {
            PlayingSound p = (PlayingSound) playingSounds.get(i);
            if (sound.equals(p.name)) {
                return p;
            }
        }
        return null;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * Its pool is static and created on the first obtain, so every SoundManagerBase shares it.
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

        public void reset() {
            name = "";
            elapsed = 0;
            sound = null;
        }
    }


    private static class PendingSound implements Pool.Poolable {
        public String name;
        public boolean loop;
        public float delay;
        public float volume;

        public PendingSound() {
        }

        /**
         * Loop and volume are not cleared; play sets all four fields after each obtain.
         */
        public void reset() {
            name = null;
            delay = 0;
        }
    }
}
