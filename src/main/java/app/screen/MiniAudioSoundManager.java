/*
 * Plays sounds through MiniAudio instead of libGDX Sound, keeping up to four MASound objects per
 * name in instancesByName so that a sound can overlap with itself. The AssetManager is used only
 * to resolve file paths and check that they exist. playDelayed gets a non-playing instance through
 * findInstance and findFree, which fill empty slots by calling load. stop, stopAll and dispose
 * walk the same arrays. Delayed requests use the base class queue.
 */
package app.screen;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.files.FileHandle;

import games.rednblack.miniaudio.MASound;
import games.rednblack.miniaudio.MiniAudio;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class MiniAudioSoundManager extends AbstractSoundManager {
    private MiniAudio miniAudio;
    /**
     * Keyed by the name passed to load; each value is an array of maxInstances slots that are
     * filled lazily.
     */
    private Map instancesByName;
    private int maxInstances = 4;
    private String prefix;

    public MiniAudioSoundManager(MiniAudio miniAudio, AssetManager assetManager, String basePath, String miniAudioPrefix) {
        super(assetManager, basePath);
        this.instancesByName = new HashMap();
        this.miniAudio = miniAudio;
        this.prefix = miniAudioPrefix;
    }

    /**
     * Returns the first instance that is not playing. On reaching an empty slot it calls load,
     * which fills every empty slot, and returns the instance just created; if the load fails the
     * slot stays null. With all four slots busy it returns null.
     */
    private MASound findFree(String name, MASound[] pool) {
        for(int i = 0; i < pool.length; ++i) {
            if (pool[i] != null && !pool[i].isPlaying()) {
                return pool[i];
            }

            if (pool[i] == null) {
                load(name, true);
                return pool[i];
            }
        }

        return null;
    }

    /**
     * Tries the exact name as key first, then its .mp3 variant; a name that was never loaded
     * yields null.
     */
    private MASound findInstance(String name) {
        MASound instance = null;
        if (name.isEmpty()) {
            return null;
        }

        if (instancesByName.containsKey(name)) {
            instance = findFree(name, (MASound[])instancesByName.get(name));
        } else if (instancesByName.containsKey(withMp3Extension(name))) {
            instance = findFree(withMp3Extension(name), (MASound[])instancesByName.get(withMp3Extension(name)));
        }
        return instance;
    }

    /**
     * The prefix is joined with no separator, so prefix "x/" with base "sfx" and name "hit.wav"
     * gives "x/sfx/hit.wav".
     */
    protected String resolvePath(String sound) {
        return !prefix.isEmpty() ? prefix + super.resolvePath(sound) : super.resolvePath(sound);
    }

    /**
     * Checks only the exact name, without the .mp3 fallback that stop and findInstance use.
     */
    @Override
    public boolean isPlaying(String name) {
        if (instancesByName.containsKey(name)) {
            MASound[] instances = (MASound[]) instancesByName.get(name);
            int count = instances.length;

            for(int i = 0; i < count; ++i) {
                MASound sound = instances[i];
                if (sound != null && sound.isPlaying()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * The first load of a name creates only slot 0, and a later load fills every remaining empty
     * slot, so the second call creates three more instances. The map key is the name as given,
     * even when the .mp3 file was the one found.
     */
    @Override
    public void load(String sound, boolean loadNow) {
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

        if (!this.instancesByName.containsKey(sound)) {
            MASound[] instances = new MASound[this.maxInstances];
            instances[0] = this.miniAudio.createSound(path);
            this.instancesByName.put(sound, instances);
        } else {
            MASound[] instances =
                    (MASound[])this.instancesByName.get(sound);

            for(int i = 0; i < instances.length; ++i) {
                if (instances[i] == null) {
                    instances[i] = this.miniAudio.createSound(path);
                }
            }
        }
    }

    /**
     * super.dispose clears assetManager first, so any later load returns at once; then every
     * created instance is disposed.
     */
    @Override
    public void dispose() {
        super.dispose();
        Iterator it = this.instancesByName.values().iterator();

        while(it.hasNext()) {
            MASound[] instances = (MASound[])it.next();
            for (MASound inst : instances) {
                if (inst != null) {
                    inst.dispose();
                }
            }
        }

    }

    @Override
    public void play(String name) {
        playDelayed(name, 0, 1, false);
    }

    /**
     * Empty names are rejected before the pause check, and paused requests are dropped. When no
     * free instance is found, load runs and the lookup repeats. If all four instances are already
     * playing, load creates nothing and the request plays nothing.
     */
    @Override
    public void playDelayed(String name, float delay, float volume, boolean loop) {
        if (name.isEmpty()) {
            return;
        }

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

        MASound s = findInstance(name);
        if (s == null) {
            load(name, true);
            s = findInstance(name);
        }

        if (s != null) {
            // Looping is set before play starts, and the volume is applied right after.
            s.setLooping(loop);
            s.play();
            s.setVolume(volume);
        }
    }

    /**
     * Every instance of every loaded name is stopped through stop, and the instances stay in the
     * map for reuse.
     */
    @Override
    public void stopAll() {
        Set names = this.instancesByName.keySet();
        Iterator it = names.iterator();

        while(it.hasNext()) {
            String name = (String)it.next();
            stop(name);
        }

    }

    /**
     * Looks up the exact name first, then its .mp3 variant, and stops each instance that has been
     * created.
     */
    @Override
    public void stop(String name) {
        MASound[] instances = null;
        if (this.instancesByName.containsKey(name)) {
            instances = (MASound[])this.instancesByName.get(name);
        } else if (this.instancesByName.containsKey(withMp3Extension(name))) {
            instances = (MASound[])this.instancesByName.get(withMp3Extension(name));
        }

        if (instances != null) {
            MASound[] inst = instances;
            int len = instances.length;

            for(int i = 0; i < len; ++i) {
                MASound sound = inst[i];
                if (sound != null) {
                    sound.stop();
                }
            }
        }

    }
}
