/*
 * Dialog listener that handles only DialogBox.EVENT_CHOOSE. For that event it restarts the level
 * from a checkpoint for the stored character, using the event's data value as the chosen tag. All
 * other event ids are ignored.
 */
package game.level;

import app.events.NotifyingGroup;
import game.enemy.CharacterActor;
import game.hud.DialogBox;

class ButtonEventHandler implements NotifyingGroup.Listener {
	final LevelScreen levelScreen;

	final CharacterActor character;

	ButtonEventHandler(LevelScreen levelScreen, CharacterActor character) {
		this.levelScreen = levelScreen;
		this.character = character;
	}

	@Override
	public void onValueChanged(int eventId, int data) {
		if (eventId == DialogBox.EVENT_CHOOSE) {
			int tag = data;
			levelScreen.restartFromCheckpoint(character, tag);
		}
	}
}
