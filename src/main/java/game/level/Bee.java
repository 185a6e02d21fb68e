/*
 * A flying bee driven by a small state machine: wander near an anchor actor, chase a target actor,
 * or flee and vanish. Callers pick the state with wander, chaseTarget, fleeAway or stop. Each
 * update then picks a jittered point now and then and steers toward it by adding acceleration to
 * the velocity, capped at the state's top speed. During a chase it fires BEE_EVENT when the chase
 * starts and on every retarget. After a random 3 to 4 seconds of chasing it flees by itself, and
 * once fleeing it destroys itself when isAwake turns false.
 */
package game.level;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

import java.util.Date;

import app.collision.GameActor;
import app.events.IdGenerator;
import app.game4.Atlases;
import app.screen.Animation;
import app.screen.SpriteActor;

public class Bee extends GameActor {

	public Bee(){
		setBodySize(15, 15);
		setCollidable(false);
		setPhysicsEnabled(false);
		setGravityScale(0);
		
		final Animation swarm = new Animation(Atlases.levelAtlas.findRegion("bee"), 20, 10);
		addActor(sprite = new SpriteActor(swarm));
		swarm.setFrameDuration(12);
		sprite.setScaleX(-1);

		// A random delay of 0 to 0.2 s before the animation starts playing, so bees created
		// together start out of step.
		idleTimer = MathUtils.random(0, 0.2f);
	}

	public final static int BEE_EVENT = IdGenerator.nextId();
	/**
	 * Shared by every bee. updateTimer moves it to the current wall-clock second at most once
	 * every two seconds.
	 */
	private static long lastUpdateSecond;
	
	private float idleTimer;
	/**
	 * Starts at -1, before any mode is chosen. In that state update does no steering and never
	 * retargets.
	 */
	private int state = -1; // 0 = wander, 1 = chase, 2 = flee
	private float maxSpeed;
	private final Vector2 moveTarget = new Vector2();
	private float retargetTimer;
	/**
	 * Added to the velocity scaled by dt. wander sets it to 500 and chaseTarget to 6000.
	 */
	private float accel = 1000;
	private GameActor wanderAnchor;
	private float chaseTimer;
	/**
	 * Counts down the 0.1 s after a chase starts, when physics is turned back on.
	 */
	private float reactivateTimer = 0;
	private GameActor target;
	protected SpriteActor sprite;

	private void updateTimer(){
		long currentSeconds = new Date().getTime() / 1000;
		if (currentSeconds - lastUpdateSecond >= 2){
			lastUpdateSecond = currentSeconds;
		}
	}
	
	@Override
	public void update(float dt){
		super.update(dt);

		if (getDirection() > 0)
			sprite.setScaleX(1);
		else if (getDirection() < 0)
			sprite.setScaleX(-1);
		
		// Once the delay passes below zero the looping animation starts. After that the timer
		// stays negative and this block is skipped.
		if (idleTimer > 0){
			idleTimer -= dt;
			if (idleTimer < 0)
				sprite.getAnimation().play(true);
		}
		
		// The timer keeps counting down in every state, but a new point is picked only while
		// wandering or chasing.
		if ((retargetTimer -= dt) < 0){
			if (state == 0){
				// Integer offsets from -30 to 30 on each axis around the anchor, then a pause of 2
				// to 3 s before the next point.
				moveTarget.set(wanderAnchor.getX() + MathUtils.random(-30, 30), wanderAnchor.getY() + MathUtils.random(-30, 30));
				retargetTimer = MathUtils.random(2f, 3f);
			}else if (state == 1){
				// Chasing retargets faster, every 0.5 to 1 s, and announces each new point through
				// BEE_EVENT.
				moveTarget.set(target.getX() + MathUtils.random(-30, 30), target.getY() + MathUtils.random(-30, 30));
				retargetTimer = MathUtils.random(0.5f, 1);
				fireEvent(BEE_EVENT);
			}
		}

		// fly all over the place
		if (state == 0 || state == 1){

			Vector2 vec = new Vector2();
			vec.x = moveTarget.x - getX();
			vec.y = moveTarget.y - getY();

			// got here?
			if (vec.len2() < 100) {
				retargetTimer = 0;
			}
			
			// Normalised and then scaled, so the push has a fixed strength whatever the distance.
			// A zero vector stays zero.
			vec.nor();
			vec.scl(accel);

			// calculate the new move vector based on the calculated acceleration
			final Vector2 moveVector = getVelocity();
			moveVector.x += vec.x * dt;
			moveVector.y += vec.y * dt;
			
			// set max speed
			if (moveVector.len2() > maxSpeed * maxSpeed)
				moveVector.setLength(maxSpeed);
			
			setVelocity(moveVector);
		}
		
		if (state == 1){
			// When the chase runs out, the bee flees and the retarget timer is zeroed.
			if ((chaseTimer -= dt) < 0){
				retargetTimer = 0;
				fleeAway();
			}
			
			// re-enable physics shortly after the chase starts
			if (reactivateTimer > 0){
				reactivateTimer -= dt;
				if (reactivateTimer < 0)
					setPhysicsEnabled(true);
			}

			// This runs only while chasing.
			updateTimer();
			
		}	
		
		// Fleeing bees are removed as soon as they are no longer awake.
		if (state == 2){
			if (!isAwake()){
				destroy();
			}
		}
	}

	/**
	 * Physics is turned off first, then the bee switches to fleeing.
	 */
	public void stop(){
		setPhysicsEnabled(false);
		fleeAway();
	}

	public boolean isActive(){
		// Chasing and fleeing count as active. Wandering and the initial -1 state do not.
		return state == 1 || state == 2;
	}
	
	/**
	 * This sets only the target. The state, and so the steering, is left unchanged.
	 */
	public void setPlayerTarget(GameActor actor){
		target = actor;
	}
	
	/**
	 * Setting retargetTimer to 0 makes the next update pick the first chase point at once. Physics
	 * stays off for the first 0.1 s.
	 */
	public void chaseTarget(GameActor actor) {
		state = 1;
		target = actor;

		maxSpeed = 300;
		accel = 6000;
		
		setPhysicsEnabled(false);
		chaseTimer = MathUtils.random(3f, 4f);
		reactivateTimer = 0.1f;
		retargetTimer = 0;

		fireEvent(BEE_EVENT);
	}
	
	/**
	 * The retarget timer is not reset here, so the first wander point comes once the current
	 * countdown runs out.
	 */
	public void wander(GameActor actor) {
		state = 0;
		wanderAnchor = actor;

		maxSpeed = 100;
		accel = 500;
		
		setPhysicsEnabled(false);
	}
	
	public void fleeAway() {
		state = 2;

		// Clearing the target means later updates never read it while fleeing.
		target = null;
		
		if (getTargetDistance() < 50)
			pushAway(100);
		// Speeds below 100 are multiplied by 100, so a velocity of length 2 becomes 200, while a
		// zero velocity stays zero.
		if (getVelocity().len2() < 100 * 100)
			setVelocity(getVelocity().scl(100));
	}
}
