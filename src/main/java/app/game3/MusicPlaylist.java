/*
 * Chooses background music from game state and plays it through MusicManager. Each update lowers a
 * timer; when it drops below zero, the playlist picks the chase track if any ChaserEnemy is
 * chasing. Otherwise it picks the hiding track if the player is invulnerable, and otherwise the
 * next playlist track. switchTrack ignores requests while paused or for the track that is already
 * current.
 */
package app.game3;

import app.collision.GameActor;
import com.badlogic.gdx.utils.Array;
import game.chase.ChaserEnemy;
import game.chase.PlayerActor;

import java.util.Iterator;

public class MusicPlaylist {

	private String currentTrack = "";
	private final Array tracks = new Array();// <string>
	private int index;

	private boolean paused;
	private float timer;

	public MusicPlaylist(Array tracks) {
		this.tracks.addAll(tracks);
		// Must run before playNextTrack, since MusicManager.getInstance() stays null until reset.
		MusicManager.reset();
		playNextTrack();

	}

	private void selectTrack(PlayerActor player, Array enemies) {
		// enemies
		boolean enemiesAlert = false;

		for (Iterator i = enemies.iterator(); i.hasNext();) {
			GameActor e = (GameActor) i.next();
			if (e instanceof ChaserEnemy) {
				if (((ChaserEnemy) e).isChasing()) {
					enemiesAlert = true;
					break;
				}
			}
		}

		if (enemiesAlert) {
			// chased
			switchTrack("dikejar", true);
		} else {
			if (player.isInvulnerable()) {
				// hiding
				switchTrack("kamar", true);
			} else {
				// moving
				playNextTrack();
			}
		}
	}

	public app.game2.MusicManager.MusicTrack switchTrack(String track, boolean loop) {
		if (paused) {
			return null;
		}

		if (currentTrack.equals(track)) {
			return null;
		} else {
			// The outgoing track goes to playTrack, which hands it to the player's pause, before
			// the new track loads.
			MusicManager.getInstance().playTrack(currentTrack);
			currentTrack = track;
			return MusicManager.getInstance().loadTrackWithLoop(currentTrack, loop);
		}
	}

	public void playNextTrack() {
		if (tracks.size == 1) {
			// single track, loop forever
			switchTrack((String) tracks.first(), true);
		} else if (tracks.size > 1) {
			// multiple tracks, played once
			app.game2.MusicManager.MusicTrack ms;
			ms = switchTrack((String) tracks.get(index), false);
			if (ms != null) {
				if (!(ms.player.isLooping())) {
					ms.setCompletionListener(new app.game2.MusicManager.CompletionListener() {
						@Override
						public void onComplete() {
							// For example, with three tracks, finishing index 2 wraps to 0 and
							// starts the first track again.
							index++;
							if (index == tracks.size) {
								index = 0;
							}
							playNextTrack();
						}
					});
				}
			}
		}
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	public void stop() {
		MusicManager.getInstance().release();
	}

	public void update(float volume, PlayerActor player, Array enemies) {
		MusicManager.getInstance().setVolume(volume);

		// The timer drops by the volume argument. With volume 0 it never goes below zero, so
		// selectTrack never runs.
		timer -= volume;
		if (timer < 0) {
			timer = 0.3f;
			selectTrack(player, enemies);
		}
	}
}
