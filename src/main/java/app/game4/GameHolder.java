/*
 * Holds one global SoundManager reference in the public static field game.
 */
package app.game4;

import com.ralronix.poconghunter3.SoundManager;

public abstract class GameHolder {
	public static SoundManager game;
}
