/*
 * Click listener for an NPC. Each click plays the click sound and queues the NPC for the level
 * screen's target handling.
 */
package game.level;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import app.game4.SoundManager;
import game.enemy.Npc;

class ClickListenerAdapter extends ClickListener {

	final LevelScreen levelScreen;
	final Npc actor;
	
	ClickListenerAdapter(LevelScreen levelScreen, Npc actor) {
		super();
		this.levelScreen = levelScreen;
		this.actor = actor;
	}

	@Override
	public void clicked(InputEvent event, float x, float y) {
		// The handling goes through the screen's scheduler as a zero-delay one-shot ClickCallback,
		// instead of calling the screen directly from the input event.
		levelScreen.scheduler.addOneShot(0, new ClickCallback(this));
		SoundManager.getInstance().play("click");
	}
}
