/*
 * Runs a level in which a charging duck has to be carried to the npc found as "npc6". loadLevel
 * starts the scene locked: enemies can't turn, DelayedActionGroup actors are disabled and stones
 * can't be broken. Touching the obj_2 region lifts all three locks. Touching obj_3 resets enemies
 * and disarms obj_3 until the player is far enough to its left. Opening the npc's dialog while
 * carrying the duck switches it to "vill_8_p1B". Finishing that dialog swaps the duck for a
 * DuckEnemy, fades to black and then saves and restarts. resetLevel puts the stones, the carried
 * state and the duck back as they were.
 */
package game.scene;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.ralronix.poconghunter3.GamePrefs;

import game.level.ColorPanel;
import game.level.DelayedActionGroup;
import game.level.LevelScreen;
import game.level.Stone;

import java.util.HashMap;
import java.util.Map;

import app.game4.Inventory;
import app.maps.MapUtils;
import app.screen.BaseScreen;

import game.enemy.BaseEnemy;
import game.enemy.CharacterActor;
import game.enemy.ChargingDuck;
import game.enemy.DuckEnemy;
import game.enemy.Hero;
import game.enemy.Npc;

import app.collision.GameActor;

public class DuckHouseScene extends LevelScreen {

	/**
	 * Built from the "duck8" map object; resetLevel, the throw handler and the dialog hooks all
	 * act on this one instance.
	 */
	private ChargingDuck duck;
	/**
	 * Invisible, non-colliding region from "obj_1"; while the duck touches it, onCollision turns
	 * its aggression off.
	 */
	private GameActor objectOne;
	private Npc npc;
	private GameActor objectTwo;
	private GameActor objectThree;
	/**
	 * True from a touch of obj_3 until act2 sees obj_3 more than 800 units to the player's right
	 * and re-enables it.
	 */
	private boolean objectThreeReleased;

	public DuckHouseScene(String name, Config config) {
		super(name, config);
	}

	// Removes respawnable enemies and recreates them from their map objects
	private void rebuildEnemies() {
		// Maps each removed enemy's id to whether its spawn list still had entries. A copy rebuilt
		// from an id that mapped to false gets its spawn queue cleared, so a used-up spawner stays
		// empty.
		Map<Integer, Boolean> pending = new HashMap<>();
		Array<BaseEnemy> prototypes = new Array<>();

		for (GameActor actor : actorList) {
			if (actor instanceof BaseEnemy && !((BaseEnemy) actor).isDead()) {
				BaseEnemy enemy = (BaseEnemy) actor;
				if (enemy.isRespawnable()) {
					removeFromWorld(actor);
					prototypes.add(enemy);
					pending.put(enemy.getId(), enemy.getSpawnList().size != 0);
				}
			}
		}

		flushRemovals();

		// Each prototype whose id matches this map object creates one enemy, so two removed
		// prototypes sharing an id give two new enemies.
		for (MapObject mapObject : mapObjects) {
			for (BaseEnemy prototype : prototypes) {
				int id = MapUtils.getInt(mapObject.getProperties(), "id");
				if (prototype.getId() == id) {
					BaseEnemy enemy = createEnemyFromObject(mapObject);
					if (pending.containsKey(id) && !pending.get(id)) {
						enemy.clearSpawnQueue();
					}
				}
			}
		}
	}

	/**
	 * Creates an enemy for each map object whose id matches no current BaseEnemy, living or dead,
	 * and clears its spawn queue.
	 */
	private void removeStaleObjects() {
		Array<BaseEnemy> enemies = new Array<>();

		for (GameActor actor : actorList) {
			if (actor instanceof BaseEnemy) {
				enemies.add((BaseEnemy) actor);
			}
		}

		for (MapObject mapObject : mapObjects) {
			if (!hasActorOfType(enemies, MapUtils.getInt(mapObject.getProperties(), "id"))) {
				BaseEnemy enemy = createEnemyFromObject(mapObject);
				enemy.clearSpawnQueue();
			}
		}
	}

	private void fadeInOverlay() {
		// A 9999 s lock keeps the player still until finishLevel2 restarts the scene.
		player.setControlLock(9999.0f);

		ColorPanel overlay = new ColorPanel(getScreenWidth(), getScreenHeight(), Color.BLACK);
		// Alpha starts at 0 so the one-second fadeIn goes from transparent to opaque black.
		overlay.getColor().a = 0.0f;
		overlay.addAction(Actions.fadeIn(1.0f));

		addToOverlayStage(overlay);
	}

	private void finishLevel2() {
		// The pref is set before the inventory save and the flush, so the flush writes it; the
		// restart is sent only after everything is stored.
		GamePrefs.getInstance().setPggllvvliidi(1);
		Inventory.getInstance().saveAll();
		GamePrefs.getInstance().flush();

		sendResult(EVENT_RESTART);
	}

	private void resetObjects() {
		// Respawnables are rebuilt first, then missing ids are filled in, so removeStaleObjects
		// sees the rebuilt enemies and does not duplicate them.
		rebuildEnemies();
		removeStaleObjects();
		reorderActors();

		// Newly created enemies get the same no-turn lock that loadLevel applies.
		for (GameActor actor : actorList) {
			if (actor instanceof BaseEnemy && !((BaseEnemy) actor).isDead()) {
				BaseEnemy enemy = (BaseEnemy) actor;
				enemy.setCanTurn(false);
			}
		}
	}

	@Override
	public void resetLevel(String source) {
		super.resetLevel(source);

		// Stones go back to breakable with no shake, matching their state after obj_2 was touched.
		for (GameActor actor : blockerList) {
			if (actor instanceof Stone) {
				Stone stone = (Stone) actor;
				stone.setBreakable(true);
				stone.setShakeDuration(0);
			}
		}

		if (player.getCarriedActor() != null) {
			player.setCarried(null);
		}

		duck.resetToIdle();
		duck.setEnabled(true);
		duck.setPendingCharge(false);
		duck.setVelocity(0, 0);
		duck.setAggressive(false);
		// The duck returns to its recorded start, one unit higher than where it was placed.
		duck.setPosition(duck.getStartPosition().x, duck.getStartPosition().y + 1);
	}

	@Override
	protected void act2(float delta) {
		super.act2(delta);
		// Worked case: obj_3 at x 2000 with the player at 1100 gives 900 > 800, so the trigger is
		// armed again.
		if (objectThreeReleased && objectThree.getX() - player.getX() > 800) {
			objectThree.setEnabled(true);
			objectThreeReleased = false;
		}
	}

	@Override
	protected void onCollision(GameActor a, GameActor b) {
		super.onCollision(a, b);

		// Both argument orders are checked because the collision pair can arrive either way round.
		if (a == duck && b == objectOne) {
			duck.setAggressive(false);
		} else if (b == duck && a == objectOne) {
			duck.setAggressive(false);
		}
	}

	@Override
	protected void onPickup(Npc speaker) {
		super.onPickup(speaker);
	}

	@Override
	protected boolean handleCollision(GameActor a) {
		// Touching obj_2 undoes loadLevel's locks: every enemy may turn, every DelayedActionGroup
		// is enabled, and each unbreakable stone becomes breakable with no shake.
		if (a == objectTwo) {
			for (GameActor actor : actorList) {
				if (actor instanceof BaseEnemy) {
					BaseEnemy enemy = (BaseEnemy) actor;
					enemy.setCanTurn(true);
				} else if (actor instanceof DelayedActionGroup) {
					actor.setEnabled(true);
				}
			}

			for (GameActor actor : blockerList) {
				if (actor instanceof Stone) {
					Stone stone = (Stone) actor;
					if (!stone.isBreakable()) {
						stone.setBreakable(true);
						stone.setShakeDuration(0);
					}
				}
			}
		} else if (a == objectThree) {
			resetObjects();
			// Disabled right after resetting, so one touch resets only once until act2 re-arms it.
			objectThree.setEnabled(false);
			objectThreeReleased = true;
		}

		// The base handling runs for every actor, after the scene's own effects.
		return super.handleCollision(a);
	}

	@Override
	protected void loadLevel() {
		super.loadLevel();

		npc = findSceneByFile("npc6");

		for (GameActor actor : actorList) {
			if (actor instanceof BaseEnemy) {
				BaseEnemy enemy = (BaseEnemy) actor;
				enemy.setCanTurn(false);
			} else if (actor instanceof DelayedActionGroup) {
				actor.setEnabled(false);
			}
		}

		for (GameActor actor : blockerList) {
			if (actor instanceof Stone) {
				((Stone) actor).setBreakable(false);
			}
		}
	}

	@Override
	protected void createEntityFromObject(MapObject mapObject) {
		super.createEntityFromObject(mapObject);

		if (mapObject instanceof RectangleMapObject) {
			Rectangle rect = ((RectangleMapObject) mapObject).getRectangle();
			String name = mapObject.getName();
			if (name == null) return;

			if (name.equals("duck8")) {
				duck = new ChargingDuck();
				duck.setMaxStamina(999999);
				duck.setX(rect.x + rect.width / 2.0f);
				// x is the rectangle's horizontal centre; y adds half the duck's own height to the
				// rectangle's bottom edge, not half the rectangle's height.
				duck.setY(rect.y + duck.getHeight() / 2.0f);

				addToWorld(duck);
				// The position is recorded here so that resetLevel can put the duck back.
				duck.setStartPosition(duck.getX(), duck.getY());
			} else if (name.equals("obj_1")) {
				objectOne = new GameActor();
				objectOne.setBodySize(rect.width, rect.height);
				// The region only detects overlap: it does not collide and has no gravity, so it
				// stays where the map put it.
				objectOne.setCollidable(false);
				objectOne.setGravityScale(0);
				objectOne.setX(rect.x + rect.width / 2.0f);
				objectOne.setY(rect.y + rect.height / 2.0f);

				addToWorld(objectOne);
			} else if (name.equals("obj_2")) {
				objectTwo = new GameActor();
				objectTwo.setBodySize(rect.width, rect.height);
				objectTwo.setX(rect.x + rect.width / 2.0f);
				objectTwo.setY(rect.y + rect.height / 2.0f);
				objectTwo.setCollidable(false);
				objectTwo.setGravityScale(0);

				addToWorld(objectTwo);
			} else if (name.equals("obj_3")) {
				objectThree = new GameActor();
				objectThree.setBodySize(rect.width, rect.height);
				objectThree.setX(rect.x + rect.width / 2.0f);
				objectThree.setY(rect.y + rect.height / 2.0f);
				objectThree.setCollidable(false);
				objectThree.setGravityScale(0);

				addToWorld(objectThree);
			}
		}
	}

	@Override
	protected void runActionEvent(int eventType, BaseScreen.ScreenData data) {
		super.runActionEvent(eventType, data);

		if (eventType == Hero.EVENT_THROW) {
			GameActor attacker = (GameActor) data.getObjectValue();
			// A thrown duck always flies to the right: 200 if the player is moving left (negative
			// x velocity), otherwise 800, both with 500 upward, and it is marked to charge.
			if (attacker == duck) {
				if (player.getVelocityX() < 0) {
					duck.setVelocityX(200);
				} else {
					duck.setVelocityX(800);
				}
				duck.setVelocityY(500);
				duck.setPendingCharge(true);
			}
		}
	}

	@Override
	protected void loadDialogScene(Npc speaker, CharacterActor character) {
		// The text is swapped before super so that the base class loads the "vill_8_p1B" dialog.
		if (speaker == npc && player.getCarriedActor() == duck) {
			npc.setDialogText("vill_8_p1B");
		}

		super.loadDialogScene(speaker, character);
	}

	@Override
	protected void handleCollected(Npc speaker, int value) {
		super.handleCollected(speaker, value);

		// This branch runs only after the swapped dialog, and only while the duck is still
		// carried.
		if (speaker == npc && speaker.getDialogText().equals("vill_8_p1B")) {
			if (player.getCarriedActor() == duck) {
				player.setCarried(null);
				duck.destroy();

				DuckEnemy duckEnemy = new DuckEnemy();
				// The duck's last coordinates are read after destroy() to place the DuckEnemy
				// where it was.
				duckEnemy.setX(duck.getX());
				duckEnemy.setY(duck.getY());
				addToWorld(duckEnemy);
				duckEnemy.setMaxStamina(9999);

				// Emptying the text stops this branch from running a second time.
				speaker.setDialogText("");

				// Timeline: the fade starts at 2 s and ends at 3 s; saving and the restart follow
				// at 3.5 s.
				scheduler.addOneShot(2f, () -> fadeInOverlay());
				scheduler.addOneShot(3.5f, () -> finishLevel2());
			}
		}
	}
}
