/*
 * Runs a hand trap that waits hidden over a range of travel, locks onto a target that comes close
 * above it, rises, and grabs the target when a sensor actor touches it; it then holds, slams or
 * drops the target before retracting. Every state change goes through setState, which allows HOLD
 * only from RISE, LOCK only from HIDE and RISE only from LOCK. Animation-complete listeners,
 * TweenManager delays and the sensor's HIT_EVENT move it between states. The sensor is created in
 * onAdded, so setTarget and the per-frame work need the actor to be added first. While something
 * is grabbed, update pins it to the hand bone.
 */
package app.game;

import app.collision.BaseActor;
import app.collision.GameActor;
import app.events.IdGenerator;
import app.game4.AssetFiles;
import app.game4.SoundManager;
import com.esotericsoftware.spine.Bone;
import app.screen.BaseScreen.ScreenData;
import app.screen.TweenManager;
import app.spine.SpineActor;
import app.spine.SpineMeshActor;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import game.enemy.CharacterActor;
import game.enemy.Hero;
import app.events.GameEvent;
import game.level.LevelScreen;

public class HandTrap extends BaseActor {

	/**
	 * States of the hand. The state field starts at 0, which matches none of them, so the first
	 * setState(FSM_HIDE) in onAdded always takes effect.
	 */
	private static final int FSM_HIDE = 1;
	private static final int FSM_LOCK = 2;
	private static final int FSM_RISE = 3;
	private static final int FSM_HOLD = 4;
	private static final int FSM_ATTACK = 5;
	private static final int FSM_RETRACT = 6;

	// Timer id of the catch timeout in the hold state.
	private static final int CATCH_TIMEOUT_ID = 100222;

	/**
	 * Event ids fired on this actor: TRIGGER_HIDE each time the hide timer runs out,
	 * TRIGGER_ATTACK on entering the lock state, and TRIGGER_THROW every 1 to 1.3 seconds while
	 * hidden.
	 */
	public static final int TRIGGER_HIDE = IdGenerator.nextId();
	public static final int TRIGGER_ATTACK = IdGenerator.nextId();
	public static final int TRIGGER_THROW = IdGenerator.nextId();

	/** Sensor that follows the hand bone and detects the target. */
	private TrapSensor sensor;
	
	/** The target which is being attacked. */
	private GameActor target;
	
	/**
	 * Actor held by the hand, or null; grab sets it and releaseGrab restores the actor and clears
	 * it.
	 */
	private GameActor grabbed;
	
	// Timer exclusive to the hide state.
	// Ensure at least 1 sec intervals between grabs.
	private float hideTimer, checkTimer;
	
	/**
	 * Countdown to the next TRIGGER_THROW while hidden.
	 */
	private float throwTimer;
	
	private int state = 0;
	private TweenManager timers = new TweenManager();
	/**
	 * Centre of the travel range, taken from the x position in onAdded; clampX and the bound
	 * getters combine it with rangeWidth.
	 */
	private float centerX;
	private float rangeWidth;
	private SpineActor animation;
	private Bone handBone;
	
	private int variant;

	/** The hand keeps its place in the level; anchorOffset is where it rises to above its base. */
	private boolean anchored;
	private final Vector2 anchorOffset = new Vector2();
	/** The view the hand rises into. */
	private final Rectangle screen = new Rectangle(0, 0, app.screen.BaseGame.worldWidth, app.screen.BaseGame.worldHeight);
	
	/**
	 * Added to a grabbed Hero. When that hero receives a before_attacked GameEvent, the hand lets
	 * go and, if it is holding, retracts. It returns false so the event is not reported as
	 * handled.
	 */
	private EventListener beforeAttackedListener = new EventListener() {
		@Override
		public boolean handle(Event event) {
			if (event instanceof GameEvent) {
				GameEvent e = (GameEvent)event;
				if (!e.getName().equals("before_attacked")) return false;
				releaseGrab();
				if (state == FSM_HOLD) {
					setState(FSM_RETRACT);
				}
			}
			return false; 
		}
	};
	
	private final Vector2 tmpVector = new Vector2();
	
	/**
	 * Initializes a hand trap. 
	 * @param variant Hand trap behavior.
	 * 0 = default (grab, hold, drop)
	 * 1 = slam throw 
	 * @param width Range of travel.
	 */
	public HandTrap(int variant, float width)
	{
		setBodySize(64, 20);
		
		// Widening the range to at least the body width keeps the limits in clampX from crossing.
		if (width < getWidth()) {
			width = getWidth();
		}

		this.variant = variant;
		this.rangeWidth = width;
		
		setTransform(true);
		
		setCollidable(false);
		setGravityScale(0.0f);
		
		anchored = true;
		// Half the view height, less half the body height, less 8; e.g. a 480-high view gives 240
		// - 10 - 8 = 222.
		anchorOffset.y = (screen.getHeight() / 2) - getHeight() / 2 - 8;
		
		animation = new SpineMeshActor(
				AssetFiles.resolveFile("anim/hand_trap.atlas"),
				AssetFiles.resolveFile("anim/hand_trap.skel"));
		addActor(animation);
		animation.setY(-getHeight() / 2 - 5);
		animation.setAnimation("hide", true, 1);
		// Spine events from the slam. slam_throw sets the grabbed actor back on the ground,
		// reactivates it if it is a CharacterActor, hits it with a push of 500 away from the hand,
		// and lets go. hit plays a sound and spawns an actor 120 units out on the grabbed actor's
		// side, at the hand's bottom.
		animation.setEventListener(new SpineActor.NameCallback() {
			@Override
			public void onEvent(String name) {
				if (name.equals("slam_throw")) {
					if (grabbed != null) {
						GameActor g = grabbed;
						snapToGround(g);
						
						if (grabbed instanceof CharacterActor) {
							CharacterActor chara = (CharacterActor)grabbed;
							chara.setActive(true);
							float dir = grabbed.getX() < getX() ? -500 : 500; 
							chara.attack(HandTrap.this, 3, dir, 500);
						}
						
						releaseGrab();
					}
				} else if (name.equals("hit")) {
					if (grabbed != null) {
						SoundManager.getInstance().play("hit");
						float x = grabbed.getX() > getX() ? getX() + 120 : getX() - 120;;
						((LevelScreen)getWorld()).spawnActorAt(x, getBottom());
					}
				}
			}
		});
		
		// The bone whose world position places the sensor and whose rotation turns the held actor
		// in update.
		handBone = animation.findBone("bone7");
		
		timers.addOneShot(1, () -> doNothing());
	}
	
	/**
	 * Sets x within the range so the body stays inside it; with centerX 100, rangeWidth 200 and
	 * width 64, x is kept between 32 and 168.
	 */
	private void clampX(float x) {
		float left = centerX - rangeWidth / 2;
		float right = centerX + rangeWidth / 2;
		if (x < left + getWidth()/2) {
			x = left + getWidth()/2;
		} else if (x > right - getWidth()/2) {
			x = right - getWidth()/2;
		}
		setX(x);
	}
	
	/**
	 * Undoes grab. It returns at once when nothing is held, so callers may call it more than once.
	 */
	private void releaseGrab()
	{
		if (grabbed == null) return;
		
		if (grabbed instanceof Hero) {
			Hero hero = (Hero)grabbed;
			hero.stun(0);
			hero.setHeld(false);
			hero.removeListener(beforeAttackedListener);
		}

		grabbed.setActive(true);
		grabbed.setCollidable(true);
		grabbed.setRotation(0);
		grabbed = null;
	}
	
	/**
	 * Try to grab the character.
	 * @return whether the hand locked onto the target.
	 */
	private boolean tryGrab() {
		if (target == null) return false;
		if (target instanceof CharacterActor && ((CharacterActor)target).isDead()) return false;
		if (!target.isOnScreen()) return false;
		
		// The hand first slides under the target, within its range, so the distance and angle
		// below are measured from the clamped position.
		clampX(target.getX());
		
		tmpVector.y = target.getY() - getY();
		tmpVector.x = target.getX() - getX();
		
		float dst = tmpVector.len2();
		// Squared lengths are compared, so anything farther than 190 units is rejected without a
		// square root.
		if (dst > 190*190) return false;
		
		// Angle of the offset from straight up, with values over 180 folded to negative. A target
		// within 40 degrees of vertical triggers the lock.
		float angle = tmpVector.angleDeg(Vector2.Y);
		if (angle > 180) {
			angle -= 360;
		}
		// Variant 0 only locks onto a Hero whose getItemList() is not empty.
		if (variant == 0 && target instanceof Hero) {
			Hero hero = (Hero)target;
			if (hero.getItemList().size == 0) return false;
		}
		if (Math.abs(angle) < 40) {
			setState(FSM_LOCK);
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Only variant 1 acts here. It slams if a box 318 wide and 192 tall, centred on the hand and
	 * starting at its y, is reported free; otherwise it retracts. Variant 0 leaves the state
	 * alone, so its hold ends through the catch timeout or the before_attacked listener.
	 */
	private void attackIfInRange() {
		if (variant == 1) {
			// Rectangle.tmp is a shared scratch rectangle, so its contents only hold for this
			// call.
			Rectangle radius = Rectangle.tmp;
			radius.setSize(159 * 2, 30 + 81 + 81);
			radius.x = getX() - radius.width / 2;
			radius.y = getY();
			if (getWorld().isAreaFree(radius, true)) {
				setState(FSM_ATTACK);
			} else { // Otherwise retract the hand.
				setState(FSM_RETRACT);
			}
		}
	}
	
	private static void doNothing() {
		
	}
	
	/**
	 * Called by the 0.15 second lock delay; setState ignores it unless the hand is still in the
	 * lock state.
	 */
	private void enterRise() {
		setState(FSM_RISE);
	}
	
	/**
	 * Fires 5 seconds into a variant 0 hold and does nothing if the hold has already ended.
	 */
	private void onCatchTimeout() {
		if (state == FSM_HOLD) {
			setState(FSM_RETRACT);
		}
	}
	
	/**
	 * Moves y up one unit at a time from g's bottom until isFreeOfStatic reports the point free,
	 * then sets g's centre half its height above it.
	 */
	private void snapToGround(GameActor g) {
		float y = g.getBottom() ;
		while (!getWorld().isFreeOfStatic(g.getX(), y, -1)) {
			y++;
		}
		g.setY(y + g.getHeight() / 2);
	}
	
	/**
	 * Takes the current target: it stops colliding, variant 1 also deactivates it, and a Hero is
	 * stunned with 10000, marked held and given the before_attacked listener. releaseGrab undoes
	 * each of these.
	 */
	private void grab() {
		GameActor g = target;
		this.grabbed = g;
		g.setCollidable(false);
		if (variant == 1) {
			g.setActive(false);
		}
		if (g instanceof Hero) {
			Hero hero = (Hero)g;
			hero.stun(10000);
			hero.setHeld(true);
			hero.addListener(beforeAttackedListener);
		}
	}

	/**
	 * Returns early when the state is unchanged or a transition is out of order. Otherwise it
	 * switches the sensor off before the new state's setup; only the rise state turns it back on.
	 */
	private void setState(int state)
	{
		if (state == this.state) return;
		if (state == FSM_HOLD && this.state != FSM_RISE) return;
		if (state == FSM_LOCK && this.state != FSM_HIDE) return;
		if (state == FSM_RISE && this.state != FSM_LOCK) return;
		this.state = state;
		
		if (sensor != null) {
			sensor.setActive(false);
		}

		if (this.state == FSM_HIDE) {
			animation.setAnimation("hide", true, 1);

		} else if (this.state == FSM_LOCK) {
			// A target that is already grabbing makes the hand rise at once through a nested
			// setState; otherwise the rise follows 0.15 seconds later. TRIGGER_ATTACK fires in
			// both cases, after the nested call.
			if (target instanceof CharacterActor && ((CharacterActor)target).isGrabbing()) {
				setState(FSM_RISE);
			} else {
				timers.addOneShot(0.15f, () -> enterRise());
			}
			fireEvent(TRIGGER_ATTACK);
		} else if (this.state == FSM_RISE) {
			// Draws the hand just above the target.
			setZIndex(target.getZIndex() + 1);
			// If the rise ends without a catch, the hand retracts.
			animation.setAnimationWithListener("rise", false, 1, new SpineActor.CompleteListener() {
				@Override
				public void onComplete() {
					setState(FSM_RETRACT);
				}
			});
			
			if (sensor != null) {
				sensor.setActive(true);
			}
		} else if (this.state == FSM_HOLD) {
			
			// The catch animation starts at the rise animation's track time, so the pose carries
			// on without a jump.
			float t = animation.getCurrentTrack().getTrackTime();
			animation.setAnimationWithListener("rise_catch", false, 1, new SpineActor.CompleteListener() {
				@Override
				public void onComplete() {
					attackIfInRange();
				}
			});
			animation.getCurrentTrack().setTrackTime(t);

			if (sensor != null) {
				sensor.setActive(false);
			}
			if (variant == 0) {
				// Registered under an id so that the retract state can cancel it.
				timers.addTween(5, CATCH_TIMEOUT_ID, () -> onCatchTimeout());
			}
		} else if (this.state == FSM_ATTACK) {
			// One of the two slams is chosen at random. The releaseGrab after setState only does
			// work if retract did not already let go.
			String anim = MathUtils.randomBoolean() ? "slam1" : "slam2";
			animation.setAnimationWithListener(anim, false, 1, new SpineActor.CompleteListener() {
				@Override
				public void onComplete() {
					setState(FSM_RETRACT);
					releaseGrab();
				}
			});
		} else if (this.state == FSM_RETRACT) {
			// Cancels any pending catch timeout, drops anything held, and returns to hide once the
			// set animation finishes.
			timers.requestCancel(CATCH_TIMEOUT_ID);
			if (grabbed != null) {
				releaseGrab();
			}
			animation.setAnimationWithListener("set", false, 1, new SpineActor.CompleteListener() {
				@Override
				public void onComplete() {
					setState(FSM_HIDE);
				}
			});
		}
	}
	
	@Override
	public void update(float delta)
	{
		super.update(delta);
		// Advances the lock delay and the catch timeout. The work below waits for the sensor
		// created in onAdded.
		timers.update(delta);
		if (sensor != null) {
			// The bone's world coordinates are relative to this actor, so the actor's position is
			// added to them.
			sensor.setX(getX() + handBone.getWorldX());
			sensor.setY(getY() + handBone.getWorldY());
			if (state == FSM_HIDE) {
				hideTimer -= delta;
				// Once a second while hidden, the target is cleared and TRIGGER_HIDE is fired, so
				// a target has to be set again before it can be grabbed.
				if (hideTimer < 0) {
					// Reset timer.
					hideTimer = 1.f;
					setTarget(null);
					fireEvent(TRIGGER_HIDE);
				}
				
				// Check for trigger and rise if target is within range.
				checkTimer -= delta;
				if (checkTimer < 0) {
					// Constant lookup every 0.2 seconds.
					checkTimer = 0.2f;
					if (tryGrab()) {
						// If we've caught a target, wait for at least 1 second.
						checkTimer = 1;
					}
				}
				
				throwTimer -= delta;
				if (throwTimer < 0) {
					throwTimer = MathUtils.random(1f, 1.3f);
					fireEvent(TRIGGER_THROW);
				}
			}
			if (grabbed != null) {
				// The bone rotation less 90, wrapped into -180..180, turns the held actor. The
				// actor is placed 60 units from the sensor in that direction: rotation 0 puts it
				// 60 above, rotation 90 puts it 60 to the left. Zeroing its velocity stops its own
				// motion from pulling it away.
				float rotation = handBone.getWorldRotationX() - 90;
				
				if (rotation > 180) rotation -= 360;
				if (rotation < -180) rotation += 360;

				grabbed.setRotation(rotation);
				tmpVector.set(0, 60);
				tmpVector.rotateDeg(rotation);
				grabbed.setVelocity(0, 0);
				grabbed.setX(sensor.getX() + tmpVector.x);
				grabbed.setY(sensor.getY() + tmpVector.y);
			}
		}
	}
	
	@Override
	public void onAdded()
	{
		super.onAdded();
		// The position at insertion becomes the centre of the travel range.
		centerX = getX();
		
		// The sensor is a separate world actor rather than a child, so update moves it each frame.
		// Its HIT_EVENT grabs only while the hand is rising.
		sensor = new TrapSensor();
		getWorld().addActor(sensor);
		sensor.setActorListener(new GameActor.ActorListener() {
			@Override
			public void onEvent(GameActor actor, int id, ScreenData data) {
				if (id == TrapSensor.HIT_EVENT) {
					if (state == FSM_RISE) {
						sensor.setActive(false);
						setState(FSM_HOLD);
						grab();
					}
				}
			}
		});
		
		// Hide is entered after the sensor exists, so setState switches the sensor off.
		setState(FSM_HIDE);
	}
	
	public float getLeftBound() {
		return centerX - rangeWidth / 2;
	}
	
	public float getRightBound() {
		return centerX + rangeWidth / 2;
	}

	@Override
	public void dispose()
	{
		// Lets go of any held actor and destroys the sensor, which would otherwise stay in the
		// world.
		releaseGrab();
		super.dispose();
		if (sensor != null) {
			sensor.destroy();
			sensor = null;
		}
	}

	public void setTarget(GameActor target) {
		this.target = target;
		sensor.setTarget(target);
	}
	
	/**
	 * Fires HIT_EVENT when its target touches it, can take a hit if it is a CharacterActor, and
	 * has its bottom within 70 degrees of straight up from the sensor's centre.
	 */
	public static class TrapSensor extends GameActor {
		
		public static final int HIT_EVENT = IdGenerator.nextId();
		
		private GameActor target;

		private final Vector2 tmpVector = new Vector2();
		
		public TrapSensor()
		{
			setBodySize(64, 64);
			setCollidable(false);
			setGravityScale(0.0f);
		}
		
		public void setTarget(GameActor target) {
			this.target = target;
		}
		
		@Override
		public void onContact(GameActor other)
		{
			super.onContact(other);
			
			if (other == target) {
				
				if (target instanceof CharacterActor) {
					CharacterActor chara = (CharacterActor)target;
					if (!chara.canReceiveHit()) {
						return;
					}
				}
				
				// Measured from the target's bottom edge, not from its centre.
				tmpVector.y = target.getBottom() - getY();
				tmpVector.x = target.getX() - getX();
				
				float angle = tmpVector.angleDeg(Vector2.Y);
				if (angle > 180) {
					angle -= 360;
				}
				if (Math.abs(angle) < 70) {
					fireEvent(HIT_EVENT);
				}
			}
		}
	}
}
