/*
 * Runs a two-enemy ambush: touching a sensor closes two gates, drops one enemy on each side of it
 * and starts looping tension music. A check once per second opens both gates when every enemy
 * present is dead. The same check sends each enemy away the first time its stamina falls to half,
 * and three seconds later closes the door whose group matches that enemy's trigger id.
 * warnSandSuck records stamina for resetLevel to restore on the rebuilt enemies, while onReset
 * re-arms the sensor and snaps the gates open.
 */
package game.scene;

import app.collision.GameActor;
import app.game4.GameHolder;
import app.screen.BaseScreen;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Rectangle;

import game.enemy.BaseEnemy;
import game.enemy.PiniBoss;
import game.enemy.PuniEnemy;
import game.enemy.PunipiniEnemy;
import game.level.AnimatedGate;
import game.level.Checkpoint;
import game.level.SwitchDoor;
import game.level.ZoneRect;

import java.util.Iterator;

public class TensionScene extends TensionScreen {
	private AnimatedGate loopA;
	private AnimatedGate loopB;
	private PiniBoss rightWeight;
	private PuniEnemy leftWeight;
	private GameActor tensionSensor;
	/**
	 * 0 until the enemy's first drop to half stamina, then 1; nothing in this class sets it back,
	 * so that response runs once.
	 */
	private int leftState;
	private int rightState;
	private float leftHeight;
	private float rightHeight;
	private float checkTimer;
	public TensionScene(String config, Config level) {
		super(config, level);
	}
	
	private void checkTension() {
		// Stays true only if each enemy present is dead; if neither enemy was found it stays true.
		boolean condition = true;
		if(leftWeight!=null) {
			condition = leftWeight.isDead();
			if(leftState==0) {
				if(leftWeight.getStaminaRatio()<=0.5f) {
					leftState = 1;
					this.fanOutItems(leftWeight);
					leftWeight.clearSpawnQueue();
					leftWeight.fleeAndRespawn();
					scheduler.addOneShot(3, this::releaseLeft);
				}
			}
		}
		if(rightWeight!=null) {
			if(!rightWeight.isDead()) condition = false;
			if(rightState==0) {
				if(rightWeight.getStaminaRatio()<=0.5f) {
					rightState = 1;
					this.fanOutItems(rightWeight);
					rightWeight.clearSpawnQueue();
					rightWeight.die();
					scheduler.addOneShot(3, this::releaseRight);
				}
			}
		}
		if(condition && loopA!=null && loopA.isSettled()) {
			GameHolder.game.setSoundVolume("tension2.ogg", 0.4f);
			loopA.open();
			loopB.open();
		}
	}
	
	private void releaseLeft() {
		clearPortraits();
		fireMatchingEvent(leftWeight.getSpawnData().triggerId);
		leftWeight.getSpawnData().triggerId = 0;
	}
	private void releaseRight() {
		clearPortraits();
		fireMatchingEvent(rightWeight.getSpawnData().triggerId);
		rightWeight.getSpawnData().triggerId = 0;
	}
	private void dropLeft() {
		leftWeight.restartPatrol();
	}
	private void dropRight() {
		rightWeight.resetForPatrol();
	}
	private void fireMatchingEvent(int id) {
		Iterator<GameActor> it = actors.iterator();
		while(it.hasNext()) {
			GameActor act = it.next();
			if(act instanceof SwitchDoor) {
				SwitchDoor door = (SwitchDoor) act;
				// Only the first matching door closes; the break skips any others in the same
				// group.
				if(door.getGroup()==id) {
					door.closeDoor();
					break;
				}
			}
		}
	}
	private void findRopes() {
		Iterator<GameActor> iterator = this.actors.iterator();
		while(iterator.hasNext()) {
			GameActor act = iterator.next();
			// Keeps the last actor of each type found, so the rebuilt enemies have to be the only
			// ones left in actors.
			if(act instanceof PuniEnemy) {
				leftWeight = (PuniEnemy) act;
			}else if(act instanceof PiniBoss) {
				rightWeight = (PiniBoss) act;
			}else if(act instanceof PunipiniEnemy) {
				PunipiniEnemy punipini = (PunipiniEnemy) act;
			}
		}
	}
	
	@Override
	public void resetLevel(String msg) {
		super.resetLevel(msg);
		// The weights are built again from their map objects, hidden where the map puts them, so
		// the sensor drops them in again as on the first run; findRopes takes the new ones. One
		// that was pushed out (out of the world, her gate opened) stays gone, and the sensor with
		// her: it would shut her gate again.
		for (BaseEnemy weight : new BaseEnemy[] {leftWeight, rightWeight}) {
			if (weight.getWorld() == null) {
				tensionSensor.setEnabled(false);
				continue;
			}
			removeFromWorld(weight);
			createEnemyFromObject(weight.getSpawnData().mapObject);
		}
		// Removals are applied before findRopes scans actors, so the scan sees the new enemies.
		flushRemovals();
		findRopes();
		leftWeight.clearSpawnQueue();
		rightWeight.clearSpawnQueue();
		leftWeight.setStamina(leftHeight);
		rightWeight.setStamina(rightHeight);
	}
	
	@Override
	public void onReset(Checkpoint checkp) {
		super.onReset(checkp);
		tensionSensor.setEnabled(true);
		loopA.snapOpen();
		loopB.snapOpen();
	}
	@Override
	protected void warnSandSuck() {
		super.warnSandSuck();
		// A value at or below half is raised to exactly half: with max 200 and stamina 80 (ratio
		// 0.4), 100 is saved, while stamina 150 is saved as 150.
		if(leftWeight!=null && !leftWeight.isDead()) {
			if(leftWeight.getStaminaRatio()>0.5f) {
				leftHeight = leftWeight.getStamina();
			}else {
				leftHeight = leftWeight.getMaxStamina()*0.5f;
			}
		}
		if(rightWeight!=null && !rightWeight.isDead()) {
			if(rightWeight.getStaminaRatio()>0.5f) {
				rightHeight = rightWeight.getStamina();
			}else {
				rightHeight = rightWeight.getMaxStamina()*0.5f;
			}
		}
		this.clearPortraits();
	}
	@Override
	protected void act2(float delta) {
		super.act2(delta);
		checkTimer -= delta;
		// Runs checkTension at most once per second; the timer starts at 0, so the first check
		// runs on the first frame.
		if(checkTimer<0) {
			checkTimer = 1;
			checkTension();
		}
	}
	@Override
	protected boolean handleCollision(GameActor other) {
		boolean preCol = super.handleCollision(other);
		if(other==tensionSensor) {
			// Disabled first so the ambush starts only once; onReset enables it again.
			tensionSensor.setEnabled(false);
			GameHolder.game.playMusicWithVolume("tension2.ogg", true, 0.3f);
			loopA.close();
			loopB.close();
			// Both enemies appear 50 above the camera centre and 200 to each side of the sensor,
			// moving outward at 100 and downward at 200; dropLeft and dropRight run 1 s later.
			float y = camera.position.y+50;
			final float leftVelo = 100;
			final float rightVelo = 100;
			float x = other.getX()-200;
			leftWeight.setX(x);
			leftWeight.setY(y);
			leftWeight.setVelocity(leftWeight.getX(),other.getY());
			if(!leftWeight.isIdleState()) {
				leftWeight.beginChase(player);
			}
			leftWeight.setVelocityX(-leftVelo);
			leftWeight.setVelocityY(-200);
			scheduler.addOneShot(1, this::dropLeft);
			this.addPortrait(leftWeight);
			x = other.getX()+200;
			rightWeight.setX(x);
			rightWeight.setY(y);
			rightWeight.setVelocity(rightWeight.getX(),player.getTop());
			if(!rightWeight.isIdleState()) {
				rightWeight.beginChase(player);
			}
			rightWeight.setVelocityX(rightVelo);
			rightWeight.setVelocityY(-200);
			scheduler.addOneShot(1, this::dropRight);
			this.addPortrait(rightWeight);
			// Each enemy is bounded by the constraint rectangle that holds its spawn point; if
			// several hold it the last one wins, and if none does the bounds stay null.
			this.leftWeight.setBounds(null);
			this.rightWeight.setBounds(null);
			Iterator<ZoneRect> iterator = this.constraintList.iterator();
			while(iterator.hasNext()) {
				ZoneRect rect = iterator.next();
				if(rect.contains(leftWeight.getX(), leftWeight.getY())) {
					leftWeight.setBounds(rect);
				}
				if(rect.contains(rightWeight.getX(), rightWeight.getY())) {
					rightWeight.setBounds(rect);
				}
			}
		}
		return preCol;
	}
	protected void loadLevel() {
		super.loadLevel();
		findRopes();
		Iterator<GameActor> iterator = this.gateList.iterator();
		while(iterator.hasNext()) {
			GameActor v = iterator.next();
			if(v instanceof AnimatedGate) {
				AnimatedGate gate = (AnimatedGate) v;
				// Gates with index 100 and 101 become the two loops; all other gates are ignored.
				if(gate.getIndex()==100) {
					loopA = gate;
				}else if(gate.getIndex()==101) {
					loopB = gate;
				}
			}
		}
	}
	@Override
	protected void handleAction(BaseEnemy self, int id, BaseScreen.ScreenData data) {
		super.handleAction(self, id, data);
		if(id==PuniEnemy.CATCH_ACTION) {
			clearPortraits();
		}
	}
	protected void createEntityFromObject(MapObject next) {
		super.createEntityFromObject(next);
		String name = next.getName();
		if (next instanceof RectangleMapObject) {
			RectangleMapObject obj = (RectangleMapObject) next;
			Rectangle bound = obj.getRectangle();
			if (name.equals("obj_1")) {
				tensionSensor = new GameActor();
				tensionSensor.setSize(bound.width, bound.height);
				tensionSensor.setSolid(false);
				tensionSensor.setGravityScale(0);
				tensionSensor.setX(bound.x + bound.width / 2);
				tensionSensor.setY(bound.y + bound.height / 2);
				addToWorld(tensionSensor);
			}
		}
	}
	
}
