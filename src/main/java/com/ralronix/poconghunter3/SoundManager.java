package com.ralronix.poconghunter3;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.resolvers.AbsoluteFileHandleResolver;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;

import java.util.Iterator;

import app.game4.AssetFiles;
import games.rednblack.miniaudio.MASound;

/**
 * Base for audio backends. It owns two asset managers and an ordered list of search paths, and
 * subclasses do the actual playback.
 */
public abstract class SoundManager implements Disposable {
	protected AssetManager appAssets;
	// Asset manager for audio files outside the app's assets
	protected AssetManager externalAssets;
	protected Array<String> searchPaths;

	/**
	 * Base for the game's audio, holding the asset managers and the search paths
	 * used to find sound and music files.
	 */
	public SoundManager(String path) {
		appAssets = new AssetManager();
		// This manager loads through the absolute-path resolver (the cached copies AssetFiles
		// gives), separately from the app's bundled assets.
		externalAssets = new AssetManager(new AbsoluteFileHandleResolver());
		searchPaths = new Array<String>();
		addSearchPath(path);
	}

	/**
	 * Adds a search path for audio files. Search paths are checked in the order they were added.
	 */
	public void addSearchPath(String path) {
		searchPaths.add(path);
	}

	/**
	 * Resolves the file handle for a given audio asset, or null if it is not found.
	 */
	protected FileHandle resolveFile(String filename) {
        // The first search path that holds the exact filename wins. Later paths are not checked.
        Iterator<String> iterator = searchPaths.iterator();
		FileHandle file = null;
        while (iterator.hasNext()) {
            String path = iterator.next() + "/" + filename;
            if (!AssetFiles.resolveFile(path).exists()) continue;
            file = AssetFiles.resolveFile(path);
            break;
        }
		// If filename is not found in search paths, try to find the alternative file (mp3)
		if (file== null) {
            iterator = searchPaths.iterator();
            while (iterator.hasNext()) {
                String path = toMp3Path(iterator.next() + "/" + filename);
                // An empty string means the name had no dot, so that path is skipped.
                if (path.isEmpty() || !AssetFiles.resolveFile(path).exists()) continue;
                file = AssetFiles.resolveFile(path);
                break;
            }
		}
		return file;
	}

	/**
	 * This matches only the exact filename under each search path, not its mp3 variant. A load by
	 * either manager counts.
	 */
	protected boolean isAssetLoaded(String filename) {
		Iterator<String> iterator = searchPaths.iterator();
		while (iterator.hasNext()) {
			String path = iterator.next() + "/" + filename;
			if (appAssets.isLoaded(path)) {
				return true;
			}
			if (externalAssets.isLoaded(path)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Disposes of both asset managers.
	 */
	@Override
	public void dispose() {
		appAssets.dispose();
		externalAssets.dispose();
	}

	protected String toMp3Path(String filepath) {
		// The part after the last dot is replaced: "sfx/hit.wav" becomes "sfx/hit.mp3". With no
		// dot, "" is returned.
		int pos = filepath.lastIndexOf(".");
		if (pos == -1) return "";
		return filepath.substring(0,pos)+".mp3";
	}
	

	/**
	 * This does nothing here; subclasses may override it.
	 */
	public void setVolume2(float volume) {}

	public abstract boolean isSoundPlaying(String filename);

	public abstract boolean isMusicPlaying(String filename);

	/**
	 * Plays a sound asset.
	 */
	public abstract void playSound(String filename, float pitch);

	/**
	 * Updates the state of the audio manager.
	 */
	public abstract void update(float delta);

	/**
	 * Plays a music asset, optionally looping it.
	 */
	public abstract PlaybackHandle playMusic(String filename, boolean looping);


	public abstract PlaybackHandle playMusicWithVolume(String filename, boolean looping, float volume);

	public abstract PlaybackHandle playMusicFading(String filename, boolean looping, float duration, float targetVolume);


	/**
	 * Sets the master volume of the audio.
	 */
	public abstract void setMasterVolume(float newVolume);

	public abstract void setMuted(boolean mute);

	/**
	 * Stops the playback of a sound asset.
	 */
	public abstract void stopSound(String filename);

	/**
	 * Sets the volume of a sound asset.
	 */
	public abstract void setSoundVolume(String filename, float newVolume);

	/**
	 * Sets the volume of the music asset.
	 */
	public abstract void setMusicVolume(float newVolume);

	/**
	 * Stops the playback of all currently playing audio assets.
	 */
	public abstract void stopAll();

	public abstract void resumeAll();

	public abstract void pauseSound(String filename);

	/**
	 * Wraps whichever backend object is set. Calls act on each non-null one, and this class only
	 * stores the listeners without calling them.
	 */
	public class PlaybackHandle {
		MASound soundHandle;
		Music music;
		Callback stopListener;
		CompletionListener completionListener;

		public void setPosition(float value) {
			if (music != null) {
				music.setPosition(value);
			}
			if (soundHandle != null) {
				soundHandle.seekTo(value);
			}
		}

		public void setCompletionListener(CompletionListener listener) {
			this.completionListener = listener;
		}
		public float getPosition() {
			if (music != null) return music.getPosition();
			if (soundHandle != null) return soundHandle.getCursorPosition();
			// Returns 0 when neither backend object is set.
			return 0;
		}

		public void setStopListener(Callback listener) {
			this.stopListener = listener;
		}
	}


	public interface Callback {
		void run();
	}

	public interface CompletionListener {
		void onComplete();
	}
}
