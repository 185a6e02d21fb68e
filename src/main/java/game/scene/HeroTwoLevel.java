/*
 * Runs a level in which the player, while inactive, touches the "obj_1" marker twice at least ten
 * seconds apart; the second touch spawns a FireballHero boss that walks up to the player and
 * starts a cutscene. It also stores a GamePrefs flag so later loads place the boss at once. Once
 * the boss exists, its contact with extraActor completes the level and its contact with "obj_2"
 * stops it and makes it fire. "pre_finish" makes a nearby boss walk to extraActor while the player
 * is stunned. handleAction compares each enemy's stamina ratio at attack start with the ratio
 * stored at its previous attack start, and on crossing set thresholds it wakes linked bosses of
 * the same spawn group.
 */
package game.scene;

import app.ai.AimBehavior;
import app.collision.GameActor;
import app.game4.GameHolder;
import app.game4.GameSettings;
import app.ids.Weapon;
import app.screen.BaseScreen;
import app.screen.ImageFactory;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import com.ralronix.poconghunter3.GamePrefs;

import game.enemy.BaseEnemy;
import game.enemy.BatBoss;
import game.enemy.Boss1Enemy;
import game.enemy.BossFourEnemy;
import game.enemy.CharacterActor;
import game.enemy.CrocodileBoss;
import game.enemy.FireballHero;
import game.enemy.HontuBoss;
import game.enemy.LeakBoss;
import game.enemy.MoveController;
import game.enemy.PiniBoss;
import game.enemy.PuniEnemy;
import game.enemy.PunipiniEnemy;
import game.enemy.RevivableEnemy;
import game.enemy.SuanggiBoss;
import game.item.Pickup;
import game.level.DelayedActionGroup;
import game.level.LevelScreen;
import game.level.SwitchDoor;

import java.util.HashMap;
import java.util.Map;

public class HeroTwoLevel extends LevelScreen {
	/**
	 * Marker built from "obj_1"; loadLevel discards it once a boss exists.
	 */
	private GameActor bossTarget;
	private GameActor secondTarget;

	/**
	 * Progress of the obj_1 sequence: 0 untouched, 1 waiting on the 10 s timer, 2 ready, 3 boss
	 * spawned.
	 */
	private int stage3;
	/**
	 * Lower-left corner of the "hero_ph2_start" rectangle; spawnBoss reads it, so it must be set
	 * before the boss spawns.
	 */
	private Vector2 heroStartPosition;
	private boolean bossActive;

	private GameActor finishTarget;
	private FireballHero boss;
	/**
	 * In this class it serves only as the GamePrefs key of the boss-spawned flag.
	 */
	private String music = "mmttthero4";
	/**
	 * Maps each enemy to the stamina ratio recorded at its last attack start; getSpeedOf falls
	 * back to 1.0 for enemies not yet recorded.
	 */
	private Map lastSpeeds = new HashMap();

	public HeroTwoLevel(String name, Config config) {
		super(name, config);

	}

	@Override
	public void resetLevel(String reason) {
		super.resetLevel(reason);

		// Boss tuning runs again after every reset, as it does at the end of loadLevel.
		updateCreatures();
	}

	/**
	 * Caps boss stamina at 80 and turns off turning for some boss types; enemies in spawn group 0
	 * keep their defaults, and only the first matching branch runs for each actor.
	 */
	private void updateCreatures() {
		for (GameActor actor : enemyList) {
			if (actor instanceof BaseEnemy && ((BaseEnemy)actor).getSpawnData().group == 0) {
				continue;
			}

			if (actor instanceof Boss1Enemy) {
				Boss1Enemy net = (Boss1Enemy)actor;
				net.setMaxStamina(80);
				if (GameSettings.debugEnabled) {
				}

			} else if (actor instanceof LeakBoss) {
				LeakBoss leakBoss = (LeakBoss)actor;
				leakBoss.setMaxStamina(80);
				leakBoss.setCanTurn(false);
				if (GameSettings.debugEnabled) {
				}

			} else if (actor instanceof SuanggiBoss) {
				SuanggiBoss leakBoss = (SuanggiBoss)actor;
				leakBoss.setMaxStamina(80);
				leakBoss.setCanTurn(false);
				if (GameSettings.debugEnabled) {
				}

			} else if (actor instanceof BossFourEnemy) {
				BossFourEnemy kapreBoss = (BossFourEnemy)actor;
				kapreBoss.setMaxStamina(80);

				if (GameSettings.debugEnabled) {
				}

			} else if (actor instanceof HontuBoss) {
				HontuBoss hontuBoss = (HontuBoss)actor;
				hontuBoss.setMaxStamina(80);

				if (GameSettings.debugEnabled) {
				}

			} else if (actor instanceof BatBoss) {
				BatBoss batBoss = (BatBoss)actor;
				batBoss.setMaxStamina(80);
				batBoss.setCanTurn(false);
			} else if (actor instanceof PuniEnemy) {
				if (GameSettings.debugEnabled) {
				}
			} else if (actor instanceof PiniBoss) {
				if (GameSettings.debugEnabled) {
				}
			} else if (actor instanceof CrocodileBoss) {
				CrocodileBoss crocodileBoss = (CrocodileBoss)actor;
				crocodileBoss.setCanTurn(false);
			}
		}
	}

	@Override
	protected void onActorAdded(GameActor entity) {
		super.onActorAdded(entity);

		boolean flag = entity instanceof RevivableEnemy;
		
		// A PunipiniEnemy is forced into group 4 and inserted at index 0 of every SwitchDoor whose
		// priority is 4.
		if (entity instanceof PunipiniEnemy) {
			BaseEnemy punHead = (BaseEnemy)entity;
			punHead.getSpawnData().group = 4;
			
			for (GameActor actor : enemyList) {
				if (actor instanceof SwitchDoor) {
					SwitchDoor group = (SwitchDoor)actor;
					if (group.getPriority() == punHead.getSpawnData().group) {
						group.addActor(punHead, 0);
					}
				}
			}
			
			// Stamina drops to 20 only when GameSettings.musicEnabled is set.
			if (GameSettings.musicEnabled) {
				PunipiniEnemy pun = (PunipiniEnemy)entity;
				pun.setMaxStamina(20);
			}
		}
		
		// Keeps the last added FireballHero as boss, so added heroes are tracked the same way as
		// spawned ones.
		if (entity instanceof FireballHero) {
			boss = (FireballHero)entity;
		}
	}

	@Override
	protected void onCollision(GameActor actor, GameActor actor2) {
		super.onCollision(actor, actor2);

		// The other actor reaches onTargetReached whichever order the pair arrives in.
		if (actor == boss) {
			onTargetReached(actor2);
		} else if (actor2 == boss) {
			onTargetReached(actor);
		}
	}

	/**
	 * On secondTarget the marker is disabled so this runs once; the boss is halted, given scaleX
	 * 1, set idle for 2 and stripped of aiming before it starts the fireball.
	 */
	private void onTargetReached(GameActor actor) {
		if (actor == extraActor) {
			completeLevel();
		} else if (actor == secondTarget) {
			secondTarget.setActive(false);
			boss.setVelocityY(0);
			boss.setMoveDirection(0);
			boss.setScaleX(1);
			boss.setIdleTimer(2);
			boss.removeEffect(AimBehavior.class);
			
			boss.startFireball();
		}
	}

	@Override
	protected void playEffects(BaseEnemy baseEnemy) {
		super.playEffects(baseEnemy);

		// Revivable enemies fade out 3 s after their effects play.
		if ((baseEnemy instanceof RevivableEnemy)) {
			scheduler.addOneShot(3, () -> {
				finishRunner(baseEnemy);
			});
		}
	}

	private static void finishRunner(BaseEnemy baseEnemy) {
		baseEnemy.triggerFade();
	}

	@Override
	protected void onBeforeReset(DelayedActionGroup ev) {
		super.onBeforeReset(ev);

		// During the reset the level track pauses and tension2.ogg loops at 0.3 volume;
		// onAfterReset resumes the track and sets tension2 to 0.4 rather than stopping it, and
		// loadLevel stops it.
		levelMusic.pause();
		GameHolder.game.playMusicWithVolume("tension2.ogg", true, 0.3f);
	}

	@Override
	protected void onAfterReset(DelayedActionGroup ev) {
		super.onAfterReset(ev);

		levelMusic.play();
		GameHolder.game.setSoundVolume("tension2.ogg", 0.4f);
	}

	@Override
	protected boolean handleCollision(GameActor action) {
		// A touch while stage3 is 1 does nothing, so the boss can only spawn on the first
		// qualifying touch after the 10 s timer.
		if (action == bossTarget && !player.isActive()) {
			if (stage3 == 0) {
				stage3 = 1;

				scheduleStageAdvance();
			} else if (stage3 == 2) {
				stage3 = 3;

				bossTarget.setActive(false);

				spawnBoss();
				
				// record fact
				GamePrefs.getInstance().putBool(music, true);
				// Flushing writes the flag at once, so it is stored even if the level is never
				// finished.
				GamePrefs.getInstance().flush();
			}
		}
		else if (action == finishTarget) {
			// Disabled at once so this branch runs only on the first contact.
			action.setActive(false);
			
			// only the first fireball hero found is handled
			for(GameActor actor : actorList) {
				if (actor instanceof FireballHero) {
					FireballHero b = (FireballHero)actor;
					// Only the first FireballHero in actorList is checked, and it acts only within
					// 832 units horizontally of the player: the player is stunned for 10, the boss
					// idles for 1000, and on reaching extraActor the player gets stun(0.1f).
					if (Math.abs(b.getX() - player.getX()) < 832) {
						player.stun(10);
						b.setIdleTimer(1000);
						b.removeEffect(AimBehavior.class);
						MoveController move = new MoveController(new MoveController.CompletionListener() {
							@Override
							public void onComplete() {
								player.stun(0.1f);
							}
						});
						
						move.moveTo(extraActor.getX());
						b.addScheduledAction(move);
					}
					break;
				}
			}
		}
		
		// Base handling runs for every actor, including the markers handled above.
		return super.handleCollision(action);
	}

	private void scheduleStageAdvance() {
		// Wait between the first obj_1 touch and stage 2, when a second touch can spawn the boss.
		float delay = 10;
		if (GameSettings.debugEnabled) {
		}

		scheduler.addOneShot(delay, () -> {
			advanceStage();
		});
	}

	private void advanceStage() {
		stage3 = 2;
	}

	@Override
	protected void loadLevel() {
		super.loadLevel();

		GameHolder.game.stopSound("tension2.ogg");

		// With the flag stored, the boss appears 60 units left of the player and above its head
		// instead of waiting for the obj_1 sequence.
		if (GamePrefs.getInstance().getBool(music, false)) {
			boss = new FireballHero();
			boss.setX(player.getX() - 60);
			boss.setY(player.getHeadY() + boss.getHeight() / 2);
			addToMainStage(boss);
			boss.equipWeapon(Weapon.forId(8));
			reorderActors();
		}

		// boss may also already be set by onActorAdded.
		if (boss != null) {
			bossActive = true;

		}

		// With a boss, obj_1 is dropped; without one, obj_2 is dropped.
		if (bossActive) {
			if (bossTarget != null) {
				removeAndDispose(bossTarget);
				bossTarget = null;
			}
		} else {
			if (secondTarget != null) {
				removeAndDispose(secondTarget);
				secondTarget = null;
			}
		}

		updateCreatures();
	}

	@Override
	protected void createEntityFromObject(MapObject mapObject) {
		super.createEntityFromObject(mapObject);

		// Each marker is non-collidable, sized like its rectangle and centred on it; for example x
		// 100 and width 40 give centre x 120.
		if (mapObject instanceof RectangleMapObject) {
			RectangleMapObject cur = (RectangleMapObject)mapObject;
			Rectangle rect = cur.getRectangle();

			if (mapObject.getName().equals("obj_1")) {
				bossTarget = new GameActor();
				bossTarget.setBodySize(rect.width, rect.height);
				bossTarget.setX(rect.x + rect.width / 2);
				bossTarget.setY(rect.y + rect.height / 2);
				bossTarget.setCollidable(false);
				bossTarget.setRotation(0);
				addToMainStage(bossTarget);
			} else if (mapObject.getName().equals("hero_ph2_start")) {
				// Stored uncentred, unlike the markers; spawnBoss adds half the boss height to y.
				heroStartPosition = new Vector2(rect.x, rect.y);
			} else if (mapObject.getName().equals("pre_finish")) {
				finishTarget = new GameActor();
				finishTarget.setBodySize(rect.width, rect.height);
				finishTarget.setX(rect.x + rect.width / 2);
				finishTarget.setY(rect.y + rect.height / 2);
				finishTarget.setCollidable(false);
				finishTarget.setRotation(0);
				addToMainStage(finishTarget);
			} else if (mapObject.getName().equals("obj_2")) {
				secondTarget = new GameActor();
				secondTarget.setBodySize(rect.width, rect.height);
				secondTarget.setX(rect.x + rect.width / 2);
				secondTarget.setY(rect.y + rect.height / 2);
				secondTarget.setCollidable(false);
				secondTarget.setRotation(0);
				addToMainStage(secondTarget);
			} 
		}
	}

	@Override
	protected void showConfirmMenu() {
		super.showConfirmMenu();
		
		// When the boss is right of the player, the hero2 success icons are set, with the second
		// image passed first.
		if (boss != null && (boss.getX() > player.getX())) {
			Image left = ImageFactory.image("images/hero2_icon_success.png");
			Image right = ImageFactory.image("images/hero2_icon_success2.png");
			scoreBoard.setSuccessIcons(right, left);
		}
	}
	
	/**
	 * Clamps the boss to x of at least levelBounds.x - 60, then freezes the player at scaleX -1
	 * with a 999 stun and walks the boss to 200 units left of the player.
	 */
	private void spawnBoss() {
		boss = new FireballHero();
		boss.setX(heroStartPosition.x);
		boss.setY(heroStartPosition.y + boss.getHeight()/2);
		addToMainStage(boss);
		boss.equipWeapon(Weapon.forId(8));
		if (boss.getX() < levelBounds.x - 60) {
			boss.setX(levelBounds.x - 60);
		}
		
		boss.setScaleX(1);
		boss.setAutoTurn(false);
		reorderActors();
		
		player.setMoveDirection(0);
		player.setVelocityY(0);
		player.stun(999.0f);
		player.setScaleX(-1);
		
		MoveController move = new MoveController(new MoveController.CompletionListener() {
			private void faceRight() {
				player.setScaleX(1);
			}
			
			private void faceLeft() {
				player.setScaleX(-1);
			}
			
			private void playEndScene() {
				startDelayedScene(player, boss, "end1");
				player.stun(0.1f);
			}
			
			@Override
			public void onComplete() {
				boss.startFireball();
				
				scheduler.addOneShot(0.5f, ()-> {
					faceRight();
				});
				scheduler.addOneShot(2.5f, ()-> {
					faceLeft();
				});
				scheduler.addOneShot(3.0f, ()-> {
					playEndScene();
				});
			}
		});
		move.moveTo(player.getX() - 200);
		boss.addScheduledAction(move);
				
		bossActive = true;
	}
	
	@Override
	protected boolean canUseItem(Pickup item) {
		// Items of type 7 are refused in this level; the rest follow the base rule.
		if (item.getType() == 7) {
			return false;
		}
		
		return super.canUseItem(item);
	}

	@Override
	protected void handleAction(BaseEnemy enemy, int stage, BaseScreen.ScreenData aux) {
		super.handleAction(enemy, stage, aux);

		// lv is the ratio from the previous attack start, so "lv > t && p <= t" holds only on the
		// first attack after the ratio falls to t or below: 0.6 then 0.45 triggers at 0.5, while
		// 0.45 then 0.4 does not.
		if (stage == CharacterActor.EVENT_ATTACK_START) {
			float p = enemy.getStaminaRatio();
			
			float lv = getSpeedOf(enemy);
			if (enemy instanceof Boss1Enemy) {
				if (lv > 0.5f && p <= 0.5f) {
					for (GameActor actor : enemyList) {
						if (actor instanceof LeakBoss) {
							LeakBoss leakBoss = (LeakBoss)actor;
							
							if (leakBoss.getSpawnData().group == enemy.getSpawnData().group) {
								leakBoss.beginStalk();
							}
						}
					}
				}
			} else if (enemy instanceof LeakBoss) {
				if (lv > 0.5f && p <= 0.5f) {
					for (GameActor actor : enemyList) {
						if (actor instanceof SuanggiBoss) {
							SuanggiBoss leakBoss = (SuanggiBoss)actor;
							
							if (leakBoss.getSpawnData().group == enemy.getSpawnData().group) {
								leakBoss.beginStalk();
							}
						}
					}
				}
			} else if (enemy instanceof BossFourEnemy) {
				if (lv > 0.5f && p <= 0.5f) {
					for (GameActor actor : enemyList) {
						if (actor instanceof BatBoss) {
							BatBoss batBoss = (BatBoss)actor;
							
							if (batBoss.getSpawnData().group == enemy.getSpawnData().group) {
								batBoss.beginStalk();
							}
						}
					}
				}
			} else if (enemy instanceof BatBoss) {
				BatBoss batBoss = (BatBoss)enemy;
				// Thresholds are checked highest first: a drop from 0.7 to 0.55 enables dashing,
				// and one from 0.5 to 0.25 swaps dash for fire. A single drop from 0.7 to 0.25
				// takes only the first branch.
				if (lv > 0.6f && p <= 0.6f) {
					batBoss.setDashEnabled(true);
				} else if (lv > 0.3f && p <= 0.3f) {
					System.out.println("switch");
					batBoss.setDashEnabled(false);
					batBoss.setFireEnabled(true);
				}
			} else if (enemy instanceof PuniEnemy) {
				 if (lv > 0.15f && p <= 0.15f) {
					for (GameActor actor : enemyList) {
						if (actor instanceof CrocodileBoss) {
							CrocodileBoss croc = (CrocodileBoss)actor;
							
							if (croc.getSpawnData().group == enemy.getSpawnData().group) {
								croc.beginStalk();
							}
						}
					}
				}
			}
			
			// Stored after the checks so the next attack start compares against this one.
			recordSpeed(enemy, p);
		}
	}

	/**
	 * The 1.0 default lets the first attack start cross any threshold at or below the current
	 * ratio.
	 */
	private float getSpeedOf(BaseEnemy baseEnemy) {
		if (lastSpeeds.containsKey(baseEnemy)) {
			return ((Float)lastSpeeds.get(baseEnemy)).floatValue();
		}
		
		return 1.0f;
	}
	
	private void recordSpeed(BaseEnemy baseEnemy, float s) {
		lastSpeeds.put(baseEnemy, s);
	}
}
