/*
 * Sets up an NPC with a ninja skeleton, dialog text and name. Any animation event loops "laugh"
 * for one second through its own TweenManager, ticked in act, and then forces idle.
 */
package game.enemy;

import app.game4.AssetFiles;
import app.game4.Atlases;
import app.screen.TweenManager;
import app.spine.SpineMeshActor;

public class NinjaBoss extends Npc {
	private TweenManager tweens = new TweenManager();

	public NinjaBoss() {
		setBodySize(40, 105, 45);
		animation = new SpineMeshActor(Atlases.levelAtlas, AssetFiles.resolveFile("anim/ninja.skel"));
		animation.setY(-15);
		addActor(animation);
		setDialogText("ninja");
		setName("Ninja Amathir");
		setupStates();
	}

	public void returnToIdle() {
		setState(idleState, true);
	}

	@Override
	public void act(float delta) {
		tweens.update(delta);
		super.act(delta);
	}

	@Override
	public void onAnimEvent(int eventType) {
		animation.setAnimation("laugh", true, 1);
		tweens.addOneShot(1, () -> returnToIdle());
		super.onAnimEvent(eventType);
	}
}
