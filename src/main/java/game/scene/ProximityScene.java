/*
 * Once a second while active, creates enemies for map objects whose id matches no current enemy
 * and whose rectangle centre is more than 1200 units from the player. When a check creates at
 * least one enemy, it passes DelayedActionGroup actors to updateLinks: opened GateControllers,
 * closed SwitchDoors and every other kind. Every enemy made through this scene's
 * createEnemyFromObject gets its spawn queue cleared and its flag set.
 */
package game.scene;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;

import game.level.DelayedActionGroup;
import game.level.GateController;
import game.level.LevelScreen;
import game.level.SwitchDoor;

import app.game4.GameSettings;
import app.maps.MapUtils;

import app.collision.GameActor;

import game.enemy.BaseEnemy;

public class ProximityScene extends LevelScreen {

	/**
	 * Filled once in loadLevel.
	 */
	private Array<DelayedActionGroup> movableItems = new Array<>();
	/**
	 * Set only at the end of loadLevel, so act2 never scans before the list is filled.
	 */
	private boolean active;
	/**
	 * Starts at 0, so the first check runs on the first frame after loading.
	 */
	private float respawnTimer;
	/**
	 * Reused lists: every current enemy (near or far), and the enemies created by the latest scan.
	 */
	private Array<BaseEnemy> nearbyActors = new Array<>();
	private Array<BaseEnemy> farActors = new Array<>();

	public ProximityScene(String name, Config config) {
		super(name, config);
	}

	// Spawns missing enemies whose map position lies farther than the given distance
	private int collectFarObjects(float x, float y, float distance) {
		nearbyActors.clear();
		farActors.clear();

		for (GameActor actor : actorList) {
			if (actor instanceof BaseEnemy) {
				nearbyActors.add((BaseEnemy) actor);
			}
		}

		for (MapObject mapObject : mapObjects) {
			// -1 when the object has no id, as createEnemyFromObject gives the enemy.
			int id = MapUtils.getInt(mapObject.getProperties(), "id", -1);
			if (!hasActorOfType(nearbyActors, id) && mapObject instanceof RectangleMapObject) {
				Rectangle rect = ((RectangleMapObject) mapObject).getRectangle();
				float centerX = rect.x + rect.width / 2.0f;
				float centerY = rect.y + rect.height / 2.0f;
				float dx = centerX - x;
				float dy = centerY - y;
				// Squared distances avoid a square root. With 1200 the limit is 1,440,000; a
				// centre 1000 right and 700 up gives 1,000,000 + 490,000 = 1,490,000, so that
				// enemy is created.
				if (dx * dx + dy * dy > distance * distance) {
					BaseEnemy created = createEnemyFromObject(mapObject);
					created.clearSpawnQueue();
					farActors.add(created);
				}
			}
		}

		return farActors.size;
	}

	@Override
	protected void act2(float delta) {
		super.act2(delta);

		if (active && player != null) {
			respawnTimer -= delta;
			if (respawnTimer < 0) {
				// The timer is set to 1 rather than topped up, so checks run about once a second
				// however long a frame is.
				respawnTimer = 1;

				boolean debugEnabled = GameSettings.debugEnabled;
				int count = collectFarObjects(player.getX(), player.getY(), 1200);

				// Links are updated only when this check created at least one enemy.
				if (count > 0) {
					Array<DelayedActionGroup> activeItems = new Array<>();

					for (DelayedActionGroup item : movableItems) {
						if (item instanceof GateController) {
							if (((GateController) item).isOpened()) {
								activeItems.add(item);
							}
						} else if (item instanceof SwitchDoor) {
							if (!((SwitchDoor) item).isOpen()) {
								activeItems.add(item);
							}
						} else {
							activeItems.add(item);
						}
					}

					updateLinks(activeItems);
				}
			}
		}
	}

	@Override
	protected void loadLevel() {
		super.loadLevel();

		for (GameActor actor : actorList) {
			if (actor instanceof DelayedActionGroup) {
				movableItems.add((DelayedActionGroup) actor);
			}
		}

		active = true;
	}

	@Override
	protected BaseEnemy createEnemyFromObject(MapObject mapObject) {
		BaseEnemy enemy = super.createEnemyFromObject(mapObject);
		enemy.clearSpawnQueue();
		enemy.setFlag(true);
		return enemy;
	}
}
