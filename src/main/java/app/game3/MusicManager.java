/*
 * Maps track labels to file names read from a CSV file and forwards playback calls to the shared
 * game2 music player. getInstance returns null until reset has run. reset stops every track of the
 * previous instance before building a new one.
 */
package app.game3;

import app.events.CsvReader;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import java.util.HashMap;
import java.util.Map;

public class MusicManager {

	private static MusicManager instance = null;
	private final Map trackNames = new HashMap();// < string, string>
	private final app.game2.MusicManager player;

	public MusicManager() {
		FileHandle music = Gdx.files.internal("ra/music.csv");
		CsvReader musicRows = new CsvReader(music.readString());
		// labels, from row 1
		for (int r = 1; r < musicRows.rowCount(); r++) {
			// Column 0 holds the label and column 1 the name handed to the player.
			trackNames.put(musicRows.cell(r, 0), musicRows.cell(r, 1));
		}

		app.game2.MusicManager.init("ra/musics");
		player = app.game2.MusicManager.getInstance();
	}

	private String resolveTrack(String track) {
		// Unknown labels pass through unchanged, so a raw name also works.
		String mapped = (String) trackNames.get(track);
		if (mapped != null) {
			return mapped;
		} else {
			return track;
		}
	}

	public static MusicManager getInstance() {
		return instance;
	}

	public static void reset() {
		if (instance != null) {
			instance.release();
		}
		instance = new MusicManager();
	}

	public app.game2.MusicManager getPlayer() {
		return player;
	}

	public void playTrack(String track) {
		player.pause(resolveTrack(track));
	}

	public app.game2.MusicManager.MusicTrack loadTrack(String track) {
		return loadTrackWithLoop(track, true);
	}

	public app.game2.MusicManager.MusicTrack loadTrackWithLoop(String track, boolean loop) {
		// An empty name returns null without touching the player.
		if (track.isEmpty()) {
			return null;
		}

		app.game2.MusicManager.MusicTrack ms = player.play(resolveTrack(track), 1, loop);
		if (ms == null) {
			return null;
		} else {
			return ms;
		}
	}

	public void release() {
		player.stopAll();
	}

	public void setVolume(float volume) {
		player.update(volume);
	}
}
