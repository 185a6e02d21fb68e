/*
 * Drives a level through the text of the "v1_p1" scene Npc. loadLevel picks the opening text from
 * the intro state and the GamePrefs counter, and handleCollected moves the text on each time that
 * Npc is collected. Until the intro is done, enemy 1 stays engaged and the player cannot carry and
 * is held by a long stun behind an overlay; the two intro texts release these. The sleep text
 * registers a GameController callback that fades to black and sends NEXT_LEVEL_CODE.
 */
package game.scene;

import app.events.IdGenerator;
import app.events.NotifyingGroup;
import app.game4.GameSettings;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import com.ralronix.poconghunter3.GameController;
import com.ralronix.poconghunter3.GamePrefs;

import game.enemy.BaseEnemy;
import game.enemy.CharacterActor;
import game.enemy.Npc;
import game.level.ColorPanel;
import game.level.LevelScreen;

/**
 * Level driven by the dialogs of the "v1_p1" scene; shows an intro overlay
 * until the intro is done.
 */
public class PromoLevel extends LevelScreen {
	private Npc introDialog;
	private boolean sleepSeen;
	/**
	 * Unique id taken from IdGenerator, sent through sendResult when the sleep fade ends.
	 */
	public static final int NEXT_LEVEL_CODE = IdGenerator.nextId();
	
	public PromoLevel(String name, Config config) {
		super(name, config);
	}

	@Override
	protected void loadLevel() {
		super.loadLevel();

		introDialog = findSceneByFile("v1_p1");

		// Needs an enemy with id 1 whenever the intro is not done.
		if (!GamePrefs.getInstance().isIntroDone()) {
			BaseEnemy boss = findEnemyById(1);
			boss.setEngaged(true);
			
			openConfirmDialog();
		} else {
			introDialog.setDialogText("");
		}

		if (!GamePrefs.getInstance().isIntroDone()) {
			if (player != null) {
				player.setCanCarry(false);
			}
		}

		// Later checks overwrite earlier text: counter 6 with a rewarded ad ready ends on
		// dialog_sleep, while counter 3 ends on dialog_promo_1.
		if (GamePrefs.getInstance().getCounterValue() > 0) {
			introDialog.setDialogText("dialog_promo_1");
		}

		if (!sleepSeen && GamePrefs.getInstance().getCounterValue() > 5 && GameSettings.rewardedAdReady) {
			introDialog.setDialogText("dialog_sleep");
		}
	}

	@Override
	protected void handleCollected(Npc npc, int contactType) {
		super.handleCollected(npc, contactType);

		if (npc == introDialog) {
			// Both intro texts mark the intro done, release enemy 1 and clear the stun set by
			// openConfirmDialog.
			if (introDialog.getDialogText().equals("dialog_v1_p1")) {
				introDialog.setDialogText("dialog_v1_p1_b");
				GamePrefs.getInstance().setIntroDone();

				BaseEnemy boss = findEnemyById(1);
				boss.setEngaged(false);

				player.stun(0);
			} else if (introDialog.getDialogText().equals("dialog_v1_p1_qriz")) {
				introDialog.setDialogText("dialog_v1_p1_qriz_2");
				GamePrefs.getInstance().setIntroDone();

				BaseEnemy boss2 = findEnemyById(1);
				boss2.setEngaged(false);

				player.stun(0);
			} else if (introDialog.getDialogText().equals("dialog_sleep")) {
				// Only contact type 0 registers the callback, and it runs only when GameController
				// invokes it.
				if (contactType == 0) {
					GameController.setPendingCallback(new GameController.Callback() {
						@Override
						public void onComplete() {
							introDialog.setDialogText("");
							player.stun(9990.0f);

							final Actor coverLayer = new ColorPanel(getScreenWidth(), getScreenHeight(), Color.BLACK);
							coverLayer.getColor().a = 0.0f;
							addToOverlayStage(coverLayer);
							coverLayer.addAction(Actions.fadeIn(1.0f));

							// The 1.1 s wait outlasts the 1 s fade, so the result is sent once the
							// screen is fully black.
							scheduler.addOneShot(1.1f, ()-> {
								finishSleep();
							});
						}

						private void finishSleep() {
							sendResult(NEXT_LEVEL_CODE);
						}
					});
				}
			} else if (introDialog.getDialogText().equals("dialog_after_sleep")) {
				introDialog.setDialogText("dialog_promo_1");
			}
		}
	}

	
	public void showDialog(String id) {
		introDialog.setDialogText(id);
	}
	
	public void openConfirmDialog() {
		openActionMenu(false);
		
		CharacterActor player = this.player;
		if (player != null) {
			// The long stun holds the player while the overlay is shown.
			player.stun(10000);
		}
		
		final SusanIntroGroup intro = new SusanIntroGroup(getScreenWidth(), getScreenHeight());
		addToOverlayStage(intro);
		intro.setListener(new NotifyingGroup.Listener() {
			@Override
			public void onValueChanged(int code, int value) {
				// Code 1 resumes the screen and removes the overlay; other codes are ignored.
				if (code == 1) {
					resume();
					removeActor(intro);
				}
			}
		});
	}}
