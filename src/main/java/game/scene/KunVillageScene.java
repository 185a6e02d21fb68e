/*
 * Runs a village with the npc found as "kun", who can be talked to only while the inventory holds
 * item 5. Answering 0 to its "vill_1_kun" dialog locks the player and activates actor 54. After
 * 0.1 s item 5 is dropped at the hero and kun walks to it. When kun arrives the dropped item is
 * removed and the quest is marked done. Kun then walks past the map's right edge and is
 * deactivated, which releases the player. Later loads with the quest done remove kun and activate
 * actor 54 directly.
 */
package game.scene;

import game.item.Pickup;

import com.ralronix.poconghunter3.GamePrefs;

import game.level.LevelScreen;

import app.game4.GameSettings;
import app.game4.Inventory;

import app.collision.GameActor;
import app.screen.BaseScreen;

import game.enemy.MoveController;
import game.enemy.Npc;

public class KunVillageScene extends LevelScreen {

	private Npc kunNpc;

	public KunVillageScene(String name, Config config) {
		super(name, config);
	}

	private void fadeSequence() {
		MoveController moveCtrl = new MoveController(new MoveController.CompletionListener() {
			@Override
			public void onComplete() {
				KunVillageScene.this.deactivateActor(kunNpc);
				// The short 0.1 s lock replaces the 10000 s lock set when the sequence began.
				player.setControlLock(0.1f);
			}
		});
		// The target is 100 units past the map's right edge, so kun walks out of view.
		moveCtrl.moveTo(mapWidth + 100);
		scheduler.addOneShot(0.4f, () -> showEffect(moveCtrl));
	}

	/**
	 * Returns the first inventory Pickup with the given id and drops it at the hero, or returns
	 * null if none is held.
	 */
	private GameActor findAndSelect(int itemId) {
		GameActor result = null;
		for (Pickup item : Inventory.getInstance().getItems()) {
			if (item.getId() == itemId) {
				result = item;
				break;
			}
		}
		if (result != null) {
			dropItemAtHero((Pickup) result);
		}
		return result;
	}

	private void showEffect(MoveController moveCtrl) {
		kunNpc.addScheduledAction(moveCtrl);
	}

	private void showEffectLater(MoveController moveCtrl) {
		kunNpc.addScheduledAction(moveCtrl);
	}

	private void playKunSequence() {
		GameActor selected = findAndSelect(5);
		MoveController moveCtrl = new MoveController(new MoveController.CompletionListener() {
			@Override
			public void onComplete() {
				fadeSequence();
				removeFromWorld(selected);
				activateActor(kunNpc);
				GamePrefs.getInstance().setKunQuestDone();
			}
		});
		// selected is used without a null check; this relies on handleCollected having checked
		// that item 5 is held.
		moveCtrl.moveTo(selected.getX());
		scheduler.addOneShot(0.4f, () -> showEffectLater(moveCtrl));
	}

	@Override
	public void restoreState(String prevMapName, BaseScreen.ScreenData restoreData) {
		super.restoreState(prevMapName, restoreData);

		// Returning from "vill_1_house_1" while holding item 5 makes kun interactable again.
		if (prevMapName.equals("vill_1_house_1") && Inventory.getInstance().hasItem(5)) {
			kunNpc.setInteractable(true);
		}
	}

	@Override
	protected void loadLevel() {
		super.loadLevel();

		kunNpc = findSceneByFile("kun");
		kunNpc.setMaxSpeed(200);
		// A scale of -1 mirrors kun horizontally.
		kunNpc.setScaleX(-1.0f);
		kunNpc.setInteractable(false);

		if (GameSettings.musicEnabled) {
			Inventory.getInstance().hasItem(5);
		}

		if (Inventory.getInstance().hasItem(5)) {
			kunNpc.setInteractable(true);
		}

		if (GamePrefs.getInstance().isKunQuestDone()) {
			removeFromWorld(kunNpc);
			activateActor(findActorById(54));
		}
	}

	@Override
	protected void handleCollected(Npc speaker, int result) {
		super.handleCollected(speaker, result);

		if (speaker == kunNpc && speaker.getDialogText().equals("vill_1_kun")) {
			// Dialog index 1 is set whatever the answer was.
			speaker.setDialogIndex(1);
			if (result == 0) {
				GameActor item = findActorById(54);
				// The sequence starts only if actor 54 exists and item 5 is still held.
				if (item != null && Inventory.getInstance().hasItem(5)) {
					player.setControlLock(10000.0f);
					activateActor(item);
					kunNpc.setInteractable(false);
					scheduler.addOneShot(0.1f, () -> playKunSequence());
				}
			}
		}
	}

}
