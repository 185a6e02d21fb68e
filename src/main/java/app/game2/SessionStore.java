/*
 * Lazily created singleton session store whose getters and setters all read and write GamePrefs
 * keys. Setter changes are saved by flush, which delegates to GamePrefs.
 */
package app.game2;

import com.ralronix.poconghunter3.GamePrefs;

import app.events.DataStore;

public class SessionStore extends DataStore {
	private static SessionStore instance;

	public SessionStore(String name, Listener listener, Checksummer checksummer) {
		super(name, listener, checksummer);
	}

	public static SessionStore getInstance() {
		if(instance == null) {
			// Created on first call with empty flush and clear callbacks and a null checksummer.
			instance = new SessionStore("com.example.rumahboker", new Listener() {
				@Override
				public void onFlushed() {
				}

				@Override
				public void onCleared() {
				}
			}, null);
		}

		return instance;
	}

	public void incrementSessions() {
		// Reads the current count, which defaults to 0, and stores that count plus one.
		GamePrefs.getInstance().putInt("ra_sessions", getSessions() + 1);
	}

	public void setLevelPlayed(int lvl) {
		GamePrefs.getInstance().addCounterValue(lvl);
	}

	public int getProgress() {
		// The stored value is a long with a default of 1, narrowed to int.
		return (int)GamePrefs.getInstance().getInt("ra_pr", 1L);
	}

	public int[] getPurchases() {
		return GamePrefs.getInstance().getIntArray("ra_pus");
	}

	public int getSessions() {
		return (int)GamePrefs.getInstance().getInt("ra_sessions", 0L);
	}

	public int getPlayCount() {
		return GamePrefs.getInstance().getCounterValue();
	}

	public void setProgress(int lvl) {
		GamePrefs.getInstance().putInt("ra_pr", lvl);
	}

	/**
	 * Every value above is kept in GamePrefs, so saving the session flushes GamePrefs.
	 */
	@Override
	public void flush() {
		GamePrefs.getInstance().flush();
	}

	public void setPurchases(int[] p) {
		GamePrefs.getInstance().putIntArray("ra_pus", p);
	}
}
