/*
 * Runs a scripted encounter in which a character rises from the ground up to four times, with a
 * dialog after each rise; how it ends depends on saved progress. The constructor picks cooperative
 * mode from two saved flags. That mode decides whether the water zone and the character are built
 * from the map, how the listed stones behave and whether the exit trigger is kept. Touching the
 * water starts appearance 1. After that, each finished dialog, told apart by its key in
 * handleCollected, sinks the character and schedules the next appearance, until one of the last
 * two keys returns the player and saves the event as done.
 */
package game.scene;

import app.collision.GameActor;
import app.game4.GameSettings;
import app.game4.SoundManager;
import app.screen.ImageFactory;
import app.screen.ParticleEffectActor;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.ralronix.poconghunter3.GamePrefs;

import game.enemy.AsceticCharacter;
import game.enemy.BossFourEnemy;
import game.enemy.Npc;
import game.enemy.PocongEnemy;
import game.level.DelayedActionGroup;
import game.level.ParticleCache;
import game.level.Stone;

import java.util.Iterator;

public class AsceticScene extends TensionScreen {
	/**
	 * Set only when the first saved flag is true and the event flag is still false.
	 */
	private boolean coopMode=false;
	private AsceticCharacter petapa;
	private PocongEnemy helper;
	private BossFourEnemy hero;
	private GameActor fallSensor2;
	private Stone liftPlatform;
	private GameActor fallSensor1;
	private GameActor exitTrigger;
	private GameActor waterZone;
	
	/**
	 * The prog value from the previous onTensionLevel call; it starts at 0, so the first call can
	 * only record it.
	 */
	private float lastProgress;
	private DelayedActionGroup switchA;
	private DelayedActionGroup switchB;
	
	@Override
	protected void onTensionLevel(float prog) {
		super.onTensionLevel(prog);
		// Fires only on a downward crossing: with lastProgress 0.7 and prog 0.6, switchA updates
		// once, and a later 0.5 does not repeat it. A jump from 0.7 to 0.2 fires both checks in
		// the same call.
		if(prog<0.667f && lastProgress>=0.667f) {
			switchA.updateAll(player);
		}
		if(prog<0.33f && lastProgress>=0.33f) {
			switchB.updateAll(player);
		}
		lastProgress = prog;
	}
	public AsceticScene(String config, Config level) {
		super(config, level);
		boolean feat = GamePrefs.getInstance().isAsceticDone();
		if(feat && !GamePrefs.getInstance().isAsceticEventDone()) {
			coopMode=true;
		}
		boolean debug = GameSettings.debugEnabled;
	}

	@Override
	protected boolean handleCollision(GameActor other) {
		boolean collide = super.handleCollision(other);
		// The player is stunned and disabled for the cutscene, and five splash bursts at scales 1
		// to 2 are spawned just above the player's layer.
		if(other==waterZone) {
			player.stun(10000);
			player.setEnabled(false);
			float px = player.getX();
			float py = player.getCenterY();
			spawnParticles(5, px, py, 0, 1, player.getZIndex() + 1, 1);
			spawnParticles(5, px, py, 0, 1, player.getZIndex() + 1, 1.2f);
			spawnParticles(5, px, py, 0, 1, player.getZIndex() + 1, 1.6f);
			spawnParticles(5, px, py, 0, 1, player.getZIndex() + 1, 1.8f);
			spawnParticles(5, px, py, 0, 1, player.getZIndex() + 1, 2.0f);
			// The timings overlap: the camera follows the character from 1.6 s, the first
			// appearance starts at 2 s, and following stops at 3 s.
			scheduler.addOneShot(1.6f, ()->{
				attachCamera();
			});
			scheduler.addOneShot(3, ()->{
				detachCamera();
			});
			scheduler.addOneShot(2, ()->{
				startAsceticFirst();
			});
			SoundManager.getInstance().getParent().playFile("splash.ogg");
			// The long cooldown holds the helper back; the two ending branches in handleCollected
			// set it back to 1.
			helper.setActionCooldown(10000);
			helper.beginStalk();
			helper.setScaleX(-1);
		}else if(other==fallSensor1) {
			// Only while falling (negative vertical velocity) and recovering or hurt: a player
			// left of the lift platform is snapped to its x and its horizontal movement is
			// stopped.
			if((player.canRecover() || player.isHurt()) && player.getVelocityY()<0) {
				if(player.getX()<this.liftPlatform.getX()) {
					player.setX(liftPlatform.getX());
					player.setMoveDirection(0);
				}
			}
		}else if(other == fallSensor2) {
			player.setMoveDirection(0);
		}
		return collide;
	}
	protected void loadLevel() {
		super.loadLevel();
		// The first BossFourEnemy found is kept; a later DelayedActionGroup with the same priority
		// replaces an earlier one.
		Iterator<GameActor> iterator = actors.iterator();
		while(iterator.hasNext()) {
			GameActor obj = iterator.next();
			if(hero==null && obj instanceof BossFourEnemy) {
				hero=(BossFourEnemy) obj;
			}else if(obj instanceof DelayedActionGroup) {
				DelayedActionGroup v = (DelayedActionGroup) obj;
				if(v.getPriority()==3) {
					this.switchA=v;
				}else if(v.getPriority()==4) {
					this.switchB=v;
				}
			}
		}
		liftPlatform = (Stone)findActorById(86);
		liftPlatform.setShakeDuration(0);
		Array<Stone> lifts = new Array<>();
		lifts.add((Stone) findActorById(112));
		lifts.add((Stone) findActorById(6));
		lifts.add((Stone) findActorById(8));
		lifts.add((Stone) findActorById(9));
		lifts.add((Stone) findActorById(10));
		lifts.add((Stone) findActorById(11));
		lifts.add((Stone) findActorById(12));
		Iterator<Stone> iterator2 = lifts.iterator();
		while(iterator2.hasNext()) {
			Stone next = iterator2.next();
			// In cooperative mode the stones only lose their shake; otherwise they are made
			// unbreakable.
			if(coopMode) {
				next.setShakeDuration(0);
			}else {
				next.setBreakable(false);
			}
		}
		exitTrigger = findActorById(23);
		if(coopMode) {
			this.removeActor(exitTrigger);
			helper=(PocongEnemy) this.findActorById(22);
		}
	}
	@Override
	protected void createEntityFromObject(MapObject obj) {
		super.createEntityFromObject(obj);
		if(obj instanceof RectangleMapObject) {
			RectangleMapObject rect = (RectangleMapObject) obj;
			Rectangle bound = rect.getRectangle();
			String name = rect.getName();
			// An unnamed map object gets an empty name, so the equals checks below cannot throw.
			if(name==null)name="";
			if(coopMode) {
				if(name.equals("water_obj")){
					// Actors are centred on the rectangle: a rectangle at x 100 with width 40
					// gives x 120.
					waterZone = new GameActor();
					waterZone.setGravityScale(0);
					waterZone.setSolid(false);
					waterZone.setSize(bound.width, bound.height);
					waterZone.setX(bound.x+bound.width/2);
					waterZone.setY(bound.y+bound.height/2);
					this.addToWorld(waterZone);
				}else if(name.equals("petapa")) {
					petapa = new AsceticCharacter();
					// Horizontally centred, with y raised by half the character's height so its
					// bottom sits on the rectangle's bottom edge.
					petapa.setPosition(bound.x+bound.width/2, bound.y+petapa.getHeight()/2);
					addToWorld(petapa);
					petapa.setScaleX(1);
					petapa.setGravityScale(0);
				}
			}
			if(name.equals("fall_sensor1")) {
				fallSensor1 = new GameActor();
				fallSensor1.setSize(bound.width, bound.height);
				fallSensor1.setX(bound.x+bound.width/2);
				fallSensor1.setY(bound.y+bound.height/2);
				fallSensor1.setGravityScale(0);
				fallSensor1.setSolid(false);
				addToWorld(fallSensor1);
			}else if(name.equals("fall_sensor2")) {
				fallSensor2 = new GameActor();
				fallSensor2.setSize(bound.width, bound.height);
				fallSensor2.setX(bound.x+bound.width/2);
				fallSensor2.setY(bound.y+bound.height/2);
				fallSensor2.setGravityScale(0);
				fallSensor2.setSolid(false);
				addToWorld(fallSensor2);
			}
		}
	}
	
	private void finishSequence() {
		sinkPetapa();
		this.removeFromWorld(exitTrigger);
	}
	
	private void startAscetic2c() {
		playAscetic(4);
	}
	private void startAscetic2b() {
		playAscetic(3);
	}
	private void startAscetic2() {
		playAscetic(2);
	}
	
	private void openExit() {
		this.removeFromWorld(exitTrigger);
	}
	
	/**
	 * Puts the player back beside the character, at the same offset it had while held, and
	 * triggers an attack with a zero cooldown.
	 */
	private void showHero() {
		player.setPosition(petapa.getX()+40, petapa.getY()+20);
		addToWorld(player);
		player.enterIdle();
		player.stun(1);
		player.setEnabled(true);
		player.setAttackCooldown(0);
		player.attack(null, 0, 600,400);
	}
	private void attachCamera() {
		cameraController.follow(null);
		cameraController.followWithOffset(petapa, 100, 0);
	}
	private void detachCamera() {
		cameraController.follow(null);
	}
	private void startAsceticFirst() {
		playAscetic(1);
	}
	
	private void castPower() {
		this.player.onAnimEvent(3);
	}
	
	private void startDialogue() {
		this.startEnemyDialog(petapa, helper);
	}
	
	private void spawnDust() {
		ParticleEffectActor fx = ParticleCache.getInstance().createEffectActor("particle/dust5");
		fx.setX(petapa.getX());
		// A fixed height of 16*24 = 384, independent of the character's y.
		fx.setY(16*24);
		addToMainStage(fx);
		// Emission stops after 1 s, and the effect is disposed and removed at 3 s.
		scheduler.addOneShot(1, ()->{
			stopDust(fx);
		});
		scheduler.addOneShot(3, ()->{
			removeDust(fx);
		});
	}
	private static void stopDust(ParticleEffectActor fx) {
		fx.stop();
	}
	private static void removeDust(ParticleEffectActor fx) {
		fx.dispose();
		fx.remove();
	}
	private void sinkPetapa() {
		// Moves down by the same 140 that playAscetic raises, so a full rise followed by a full
		// sink brings the character back to its starting height.
		petapa.addAction(Actions.moveBy(0, -140, 2,Interpolation.exp5In));
		this.spawnDust();
	}
	/**
	 * it picks the dialog key and what the character holds: 1 holds nothing, 2 a gold image, 3 a
	 * silver image and 4 the player itself. Each call raises the character 140 over 2 s, and the
	 * dialog starts 2 s later, as the rise ends.
	 */
	private void playAscetic(int it) {
		petapa.setScaleX(1);
		petapa.addAction(Actions.moveBy(0, 140, 2,Interpolation.exp5Out));
		SoundManager.getInstance().getParent().playFile("magic.ogg");
		spawnDust();
		if(it==1) {
			petapa.setDialogText("ascetic_2");
		}else if(it==2) {
			petapa.setDialogText("ascetic_2b");
			Actor stick = ImageFactory.image("images/boy_gold.png");
			petapa.setStick(stick);
			stick.setPosition(20,-35);
			petapa.addShineEffect();
		}else if(it==3) {
			petapa.setDialogText("ascetic_2c");
			Actor stick = ImageFactory.image("images/boy_silver.png");
			petapa.setStick(stick);
			stick.setPosition(20,-35);
			petapa.addSilverShineEffect();
		}else if(it==4) {
			// The key chosen here decides the ending in handleCollected; the bonus key also
			// schedules castPower at 4 s.
			boolean unlocked = GamePrefs.getInstance().isAsceticBonusUnlocked();
			if(unlocked) {
				petapa.setDialogText("ascetic_2e");
				scheduler.addOneShot(4, this::castPower);
			}else {
				petapa.setDialogText("ascetic_2d");
			}
			// Scale is set to 1 before the player is detached and to -1 once the player hangs on
			// the character at local (40,20).
			player.setScaleX(1);
			this.removeActor(player, false);
			petapa.setStick(player);
			player.setScaleX(-1);
			player.setPosition(40,20);
		}
		scheduler.addOneShot(2, ()->{
			this.startDialogue();
		});
	}

	@Override
	protected void handleCollected(Npc self, int id) {
		super.handleCollected(self, id);
		// Keys 2, 2b and 2c sink the character and start the next appearance 5 s later, which
		// leaves a 3 s pause after the 2 s sink.
		if(self==petapa) {
			if(petapa.getDialogText().equals("ascetic_2")) {
				sinkPetapa();
				scheduler.addOneShot(5, this::startAscetic2);
			}else if(petapa.getDialogText().equals("ascetic_2b")) {
				sinkPetapa();
				scheduler.addOneShot(5, this::startAscetic2b);
			}else if(petapa.getDialogText().equals("ascetic_2c")) {
				sinkPetapa();
				scheduler.addOneShot(5, this::startAscetic2c);
			}else if(petapa.getDialogText().equals("ascetic_2d")) {
				// Non-bonus ending: the player returns beside the character and the helper becomes
				// active again. The exit opens 0.4 s later, and the event is saved as done, so the
				// constructor will not choose cooperative mode again.
				player.setPosition(petapa.getX()+40, petapa.getY()+20);
				addToWorld(player);
				player.enterIdle();
				player.stun(1);
				player.setEnabled(true);
				player.setSpawnBounds(600,400);
				helper.setActionCooldown(1);
				sinkPetapa();
				scheduler.addOneShot(0.4f, this::openExit);
				GamePrefs.getInstance().setAsceticEventDone(true);
			}else if(petapa.getDialogText().equals("ascetic_2e")) {
				// Bonus ending: the throw plays, the player reappears at 0.7 s through showHero,
				// and the sequence ends at 1 s.
				helper.setActionCooldown(1);
				petapa.playThrowAnimation();
				scheduler.addOneShot(0.7f, this::showHero);
				scheduler.addOneShot(1, this::finishSequence);
				GamePrefs.getInstance().setAsceticEventDone(true);
			}
		}
	}
}
