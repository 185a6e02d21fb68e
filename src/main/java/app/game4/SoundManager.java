/*
 * Plays named sound effects through one of two audio backends, held as a static singleton that
 * initialize creates. A CSV config maps each sound code to one or more files plus a volume and a
 * pitch, and play picks one file at random per call. loadChild can add a second manager that
 * serves codes this one lacks. That manager also follows pause, volume, loading, direct file
 * playback and disposal, while stopAll and stop affect only this manager's own backend.
 */
package app.game4;

import app.events.CsvReader;
import app.screen.AbstractSoundManager;
import app.screen.DefaultSoundManager;
import app.screen.MiniAudioSoundManager;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Disposable;
import com.ralronix.poconghunter3.MiniaudioMusicPlayer;

import games.rednblack.miniaudio.MiniAudio;

import java.util.HashMap;
import java.util.Map;

public class SoundManager implements Disposable {

    private static SoundManager instance;
    /**
     * Maps each sound code to its configured files and levels; only loadConfig fills it.
     */
    private final Map<String, SoundEntry> sounds = new HashMap<>();
    private final AssetManager assets;
    private final String folder;
    private boolean paused;
    private AbstractSoundManager backend;
    /**
     * Set only by loadChild, which replaces any earlier one.
     */
    private SoundManager parent;

    // backendType 0 selects the default backend, 1 the MiniAudio backend
    public SoundManager(AssetManager assets, String folder, int backendType) {
        this.assets = assets;
        this.folder = folder;
        if (backendType == 0) {
            backend = new DefaultSoundManager(assets, folder);
        } else if (backendType == 1) {
            // Backend 1 requires the running game to be a MiniaudioMusicPlayer; otherwise the cast
            // throws.
            MiniAudio audio = ((MiniaudioMusicPlayer) GameHolder.game).getEngine();
            String basePath = ((MiniaudioMusicPlayer) GameHolder.game).getBasePath();
            backend = new MiniAudioSoundManager(audio, assets, folder, basePath);
        }

        // Any backendType other than 0 or 1 leaves backend unset, and construction ends with an
        // Error.
        if (backend == null) {
            throw new Error("Sound manager cannot be null");
        }
    }

    /**
     * Disposes the current instance, including its chained manager, and clears it. It requires an
     * instance to exist, and initialize must run again before getInstance returns one.
     */
    public static void releaseInstance() {
        instance.dispose();
        instance = null;
    }

    public static SoundManager getInstance() {
        return instance;
    }

    public static void initialize(AssetManager assets, String folder, int backendType) {
        instance = new SoundManager(assets, folder, backendType);
    }

    public SoundManager getParent() {
        return parent;
    }

    @Override
    public void dispose() {
        backend.dispose();
        if (parent != null) parent.dispose();
    }

    public boolean isPlaying(String name) {
        if (backend.isPlaying(name)) return true;
        if (parent != null) return parent.isPlaying(name);
        return false;
    }

    public void load(String name) {
        backend.load(name, true);

        if (parent != null) parent.load(name);
    }

    public void loadConfig(FileHandle config) {
        // A missing file leaves the map unchanged. Row 0 is a header, so a file holding only that
        // row adds nothing.
        if (!config.exists()) return;
        CsvReader reader = new CsvReader(config.readString());
        int rows = reader.rowCount();
        if (rows == 1) return;
        for (int i = 1; i < rows; i++) {
            String code = reader.cell(i, 0);
            if (code.isEmpty()) continue;
            // Column 1 is a comma-separated file list, for example "hit1.ogg, hit2.ogg" gives two
            // files. Each name is trimmed and preloaded; blank names stay in the array but are not
            // loaded.
            String[] files = reader.cell(i, 1).split(",");
            for (int k = 0; k < files.length; k++) {
                files[k] = files[k].trim();
                if (!files[k].isEmpty()) {
                    backend.load(files[k], false);
                }
            }
            float volume, pitch;
            String cell = reader.cell(i, 2);
            if (!cell.isEmpty()) {
                // An empty volume defaults to 1 and an empty pitch to 0; a non-numeric cell throws
                // NumberFormatException.
                volume = Float.parseFloat(cell.trim());
            } else {
                volume = 1.0f;
            }
            cell = reader.cell(i, 3);
            if (!cell.isEmpty()) {
                pitch = Float.parseFloat(cell);
            } else {
                pitch = 0f;
            }
            SoundEntry entry = new SoundEntry();
            entry.sounds = files;
            entry.volume = volume;
            entry.pitch = pitch;
            // A repeated code overwrites the earlier row.
            sounds.put(code, entry);
        }
    }

    public void reset() {

    }

    public void clear() {

    }

    public void playFile(String name) {
        backend.play(name);
        if (parent != null) parent.playFile(name);
    }

    public void play(String name) {
        playWithVolume(name, 1f);
    }

    public void playWithVolume(String name, float volume) {
        playSound(name, volume, false, 0f);
    }

    public void playSound(String name, float volume, boolean loop, float pitch) {
        SoundEntry entry = sounds.get(name);
        if (entry != null) {
            String path;
            if (entry.sounds.length == 1) {
                path = entry.sounds[0];
            } else {
                // MathUtils.random with int bounds is inclusive, so with three files any index
                // from 0 to 2 can be chosen.
                path = entry.sounds[MathUtils.random(0, entry.sounds.length - 1)];
            }

            // A blank file entry plays nothing and only prints the code when music is enabled.
            if (path.isEmpty()) {
                if (GameSettings.musicEnabled)
                    System.out.println("play sound => " + name);
            } else {
                // a volume below 1 overrides the configured one
                float useVolume = volume < 1.0f ? volume : entry.volume;
                backend.playDelayed(path, entry.pitch, useVolume, loop);
            }

        } else {
            // Codes unknown here fall through to the chained manager, which is the only place the
            // pitch argument is used.
            if (parent != null) parent.playSound(name, volume, loop, pitch);
        }
    }

    public void playWithParams(String sound, float delay, float volume, boolean loop) {
        backend.playDelayed(sound, delay, volume, loop);
        if (parent != null) parent.playWithParams(sound, delay, volume, loop);
    }

    public void loadChild(String folderChild, FileHandle config) {
        // The chained manager gets the same backend type, assets and pause state as this one, but
        // its own folder and config.
        int type = backend instanceof MiniAudioSoundManager ? 1 : 0;
        parent = new SoundManager(assets, folderChild, type);
        parent.loadConfig(config);
        parent.setPaused(paused);
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
        backend.setPaused(paused);
        if (parent != null) {
            parent.setPaused(paused);
        }
    }

    public void stopAll() {
        backend.stopAll();
    }

    public void stop(String sound) {
        backend.stop(sound);
    }

    public void stopSoundEntry(String soundEntry) {
        SoundEntry entry = sounds.get(soundEntry);
        if (entry != null) {
            if (entry.sounds.length == 1) {
                stop(entry.sounds[0]);
            } else {
                for (String key : entry.sounds) {
                    stop(key);
                }
            }
        } else {
            if (parent != null) parent.stopSoundEntry(soundEntry);
        }
    }

    /**
     * Passed to the backend's update and repeated down the chain.
     */
    public void setVolume(float volume) {
        backend.update(volume);
        if (parent != null) parent.setVolume(volume);
    }

    private static class SoundEntry {
        private String[] sounds;
        private float volume = 1f;
        private float pitch;
    }
}
