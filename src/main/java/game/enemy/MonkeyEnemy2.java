/*
 * Runs a monkey enemy through animation states. The constructor ties each AnimState to a Spine
 * animation, and one-shot animations get a completion callback that returns the monkey to idle.
 * Each updateBehavior tick does one of two things. With no target, it wanders. With a target, it
 * turns toward it about once a second and checks for a leap attack every quarter second. Every 5
 * or 6 seconds it fires dashAttackId if the target is in a forward window. Outside code can force
 * flee, step-back, tired, worship and throw through the start methods. targetVec is scratch
 * storage shared by the range checks and startJumpAttack.
 */
package game.enemy;

import app.collision.GameActor;
import app.events.IdGenerator;
import app.game4.AssetFiles;
import app.spine.SpineActor;
import app.spine.SpineMeshActor;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

public class MonkeyEnemy2 extends BaseEnemy {

	/**
	 * Ids passed to fireEvent: throwAttackId when the Spine animation emits "throw", and
	 * dashAttackId when the periodic isInThrowRange check in updateBehavior succeeds.
	 */
	public static final int throwAttackId = IdGenerator.nextId();
	public static final int dashAttackId = IdGenerator.nextId();
	
	private float jumpTimer;
	private boolean aggressive;
	private float dashTimer;
	private final AnimState jumpState = new AnimState("attack_jump");
	private final AnimState throwState = new AnimState("attack_throw");
	private final AnimState stepBackState = new AnimState("step_back");
	private final AnimState tiredState = new AnimState("tired");
	private final AnimState worshipState = new AnimState("worship");
	private final AnimState fleeState = new AnimState("flee");
	/**
	 * active gates all of the AI in updateBehavior, and aggressive changes how hits and attacks
	 * are handled. setAggressive always sets both to the same value.
	 */
	private boolean active = true;
	private final Vector2 targetVec = new Vector2();
	/**
	 * Countdown to the next throw-range check. It is reset with the int overload of
	 * MathUtils.random, so it holds exactly 5 or 6 seconds.
	 */
	private float idleTimer10;

	public MonkeyEnemy2(SpawnData spawnData) {
		super(spawnData);
		setBodySize(35, 75, 45);
		animation = new SpineMeshActor(AssetFiles.resolveFile("anim/monkey.atlas"), AssetFiles.resolveFile("anim/monkey.skel"));
		addActor(animation);
		animation.setY(-10);
		// The "step_back" event moves the monkey opposite to its facing for half a second. A
		// positive scaleX means facing right, so the direction is -1. The scheduled one-shot then
		// sets the direction back to 0.
		animation.setEventListener(new SpineActor.NameCallback() {
			@Override
			public void onEvent(String eventName) {
				if (eventName.equals("throw")) {
					fireEvent(throwAttackId);
				} else if (eventName.equals("step_back")) {
					if (getScaleX() > 0)
						setMoveDirection(-1);
					else
						setMoveDirection(1);
					scheduler.addOneShot(0.5f, () -> stopMoving());
				}
			}
			private void stopMoving() {
				setMoveDirection(0);
			}
		});
		maxSpeed = 200;
		idleTimer10 = MathUtils.random(5, 6);
		jumpState.addTransition(landingState);
		runState.addTransition(jumpState);
		runState.addTransition(throwState);
		idleState.addTransition(throwState);
		idleState.setEnterListener(new AnimState.EnterListener() {
			@Override
			public void onEnter(int variant) {
				// The looping idle starts at a random track time of 0 to 1.5 s, so monkeys spawned
				// together do not idle in step.
				animation.setAnimation("idle", true, 1).setTrackTime(MathUtils.random(0, 1.5f));
			}
		});
		landingState.setEnterListener(new AnimState.EnterListener() {
			@Override
			public void onEnter(int variant) {
				animation.setAnimationWithListener("landing", false, 1, new SpineActor.CompleteListener() {
					@Override
					public void onComplete() {
						setState(idleState, true);
					}
				});
			}
		});
		runState.setEnterListener(new AnimState.EnterListener() {
			@Override
			public void onEnter(int variant) {
				animation.setAnimation("run", true, 1);
			}
		});
		jumpStartState.setEnterListener(new AnimState.EnterListener() {
			@Override
			public void onEnter(int variant) {
				animation.setAnimation("jump", false, 1);
			}
		});
		attackedState.setEnterListener(new AnimState.EnterListener() {
			@Override
			public void onEnter(int variant) {
				// A hit cancels queued moves, such as a wander or a dash wait, and stops walking.
				// Variant 1 plays "attacked" and returns to idle when it ends. Other variants play
				// "attacked2" with no completion callback attached.
				clearScheduledActions();
				setMoveDirection(0);
				if (variant == 1) {
					animation.setAnimationWithListener("attacked", false, 1, new SpineActor.CompleteListener() {
						@Override
						public void onComplete() {
							setState(idleState, true);
						}
					});
				} else {
					animation.setAnimation("attacked2", false, 1);
				}
			}
		});
		attackState.setEnterListener(new AnimState.EnterListener() {
			@Override
			public void onEnter(int variant) {
				setMoveDirection(0);
				String anim;
				// Variant 1 selects the kick animation, and every other variant selects the hand
				// attack. Both return to idle when they finish.
				if (variant == 1)
					anim = "attack_kick";
				else
					anim = "attack_hand";
				animation.setAnimationWithListener(anim, false, 1, new SpineActor.CompleteListener() {
					@Override
					public void onComplete() {
						setState(idleState, true);
					}
				});
			}
		});
		jumpState.setEnterListener(new AnimState.EnterListener() {
			@Override
			public void onEnter(int variant) {
				// maxSpeed is raised to 1000 for the leap and put back to the default 200 by the
				// exit listener.
				maxSpeed = 1000;
				animation.setAnimation("attack_jump", false, 1);
			}
		});
		jumpState.setExitListener(new AnimState.ExitListener() {
			@Override
			public void onExit() {
				maxSpeed = 200;
			}
		});
		throwState.setEnterListener(new AnimState.EnterListener() {
			@Override
			public void onEnter(int variant) {
				setMoveDirection(0);
				animation.setAnimationWithListener("throw", false, 1, new SpineActor.CompleteListener() {
					@Override
					public void onComplete() {
						setState(idleState, true);
					}
				});
			}
		});
		stepBackState.setEnterListener(new AnimState.EnterListener() {
			@Override
			public void onEnter(int variant) {
				// Backing off moves at speed 50 from a random point in the "back" loop, and exit
				// restores 200.
				maxSpeed = 50;
				animation.setAnimation("back", true, 1).setTrackTime(MathUtils.random(0f, 1f));
			}
		});
		stepBackState.setExitListener(new AnimState.ExitListener() {
			@Override
			public void onExit() {
				maxSpeed = 200;
			}
		});
		tiredState.setEnterListener(new AnimState.EnterListener() {
			@Override
			public void onEnter(int variant) {
				animation.setAnimation("tired", true, 1).setTrackTime(MathUtils.random(0, 0.6f));
			}
		});
		worshipState.setEnterListener(new AnimState.EnterListener() {
			@Override
			public void onEnter(int variant) {
				animation.setAnimation("worship", true, 1);
			}
		});
		fleeState.setEnterListener(new AnimState.EnterListener() {
			@Override
			public void onEnter(int variant) {
				animation.setAnimation("run2", true, 1.5f);
			}
		});
		clearSpawnQueue();
	}
	@Override
	public void onAttackHit(GameActor item, int weapon) {
		// In jumpState this callback does nothing. When aggressive, it switches to attackState
		// variant 1, the "attack_kick" animation, in place of the base handling.
		if (state == jumpState)
			;
		else if (aggressive)
			changeState(attackState, true, 1);
		else
			super.onAttackHit(item, weapon);
	}
	@Override
	public void beginStalk() {
		super.beginStalk();
		// Stalking re-applies the current active flag, so a monkey made passive stays disabled.
		setAggressive(active);
	}
	@Override
	public void refreshIndicator() {
		// intentionally does nothing for this enemy
	}
	/**
	 * Probes 200 px left and right with castRay, treating a negative result as a free side, then
	 * schedules one relative move. With both sides free, a roll of -400..400 is pushed out of the
	 * small-step zone: 40 becomes 100 and -70 becomes -100, while 0 stays 0. With one side free it
	 * walks 100 to 400 px that way. With neither free it shuffles -100..100. The first 0/1 roll of
	 * r is always overwritten.
	 */
	private void wanderRandomly() {
		int r = MathUtils.random(0, 1);
		MoveController c = new MoveController(() -> doNothing());
		float wallL = getLevelScreen().castRay(getX(), getY(), -1, 0, 32, 200);
		float wallR = getLevelScreen().castRay(getX(), getY(), 1, 0, 32, 200);
		if (wallL < 0 && wallR < 0) // both free
		{
			r = MathUtils.random(-400, 400);
			if (r > 0 && r < 100) {
				r = 100;
			} else if (r < 0 && r > -100) {
				r = -100;
			}
			c.moveRelative(r);
		} else if (wallR < 0) // right free
			c.moveRelative(MathUtils.random(100, 400));
		else if (wallL < 0) // left free
			c.moveRelative(MathUtils.random(-400, -100));
		else		
			c.moveRelative(MathUtils.random(-100, 100));
		addScheduledAction(c);
	}

	@Override
	public void onAdded() {
		super.onAdded();
		beginStalk();
	}
	@Override
	protected void updateBehavior(float delta) {
		super.updateBehavior(delta);
		if (active) {
			if (target == null) {
				// A new wander is picked only when no move is queued and the monkey is idle or
				// running, so each move finishes before the next starts.
				if (! hasScheduledActions() && (state == idleState || state == runState)) {
					wanderRandomly();
				}
			} else {
				// After a startDash this timer holds the dash duration, which delays re-facing the
				// target until the dash wait has run out.
				if ((dashTimer -= delta) < 0) {
					dashTimer = 1;
					if ((state == idleState || state == runState) && ! isBusy()) {
						if (target.getX() > this.getX())
							setMoveDirection(1);
						else
							setMoveDirection(-1);
					}
				}
				// Checks for a leap every 0.25 s while running. A launched leap pushes the next
				// check out to 3 s.
				if ((jumpTimer -= delta) < 0) {
					jumpTimer = 0.25f;
					if (state == runState) {
						if (isInJumpRange()) {
							startJumpAttack();
							jumpTimer = 3;
						}
					}
				}
			}
			// Runs even without a target, because isInThrowRange returns false for a null target.
			if ((idleTimer10 -= delta) < 0) {
				idleTimer10 = MathUtils.random(5,6);
				if (isInThrowRange())
					fireEvent(dashAttackId);
			}
		}
		// Runs whether or not active is set. isActive() is a separate call from the active field.
		if (state == fleeState) {
			if (! isActive())
				destroy();
		}
	}
	private static void doNothing() {
	}
	private static void doNothingDash() {
	}
	/**
	 * Launch velocity is (600, 500), mirrored when facing left to (-600, 500). The state is
	 * requested before the velocity is applied.
	 */
	private void startJumpAttack() {
		targetVec.set(600, 500);
		if (getScaleX() < 0)
			targetVec.x = -targetVec.x;
		setStateNoForce(jumpState);
		setVelocity(targetVec);
	}
	/**
	 * Needs a non-null target and is only called from the branch where target is set. The target
	 * must be in front of the facing, within 300 px horizontally and 0 to 100 px higher, and pass
	 * canReach with 32 and 400. For example, dx 250 and dy 50 while facing right passes, but dx
	 * -50 fails.
	 */
	private boolean isInJumpRange() {
		targetVec.x = target.getX() - this.getX();
		targetVec.y = target.getY() - this.getY();
		if (getScaleX() < 0 && targetVec.x > 0)
			return false;
		if (getScaleX() > 0 && targetVec.x < 0)
			return false;
		if (Math.abs(targetVec.x) > 300)
			return false;
		if (targetVec.y < 0)
			return false;
		if (targetVec.y > 100)
			return false;
		if (! getLevelScreen().canReach(this, target, 32, 400))
			return false;
		return true;
	}
	/**
	 * Same checks as isInJumpRange with a wider window: 500 px horizontally, 0 to 200 px higher,
	 * and a reach probe of 600. It also refuses while busy or with no target.
	 */
	private boolean isInThrowRange() {
		if (isBusy())
			return false;
		if (target == null)
			return false;
		targetVec.x = target.getX() - this.getX();
		targetVec.y = target.getY() - this.getY();
		if (getScaleX() < 0 && targetVec.x > 0)
			return false;
		if (getScaleX() > 0 && targetVec.x < 0)
			return false;
		if (Math.abs(targetVec.x) > 500)
			return false;
		if (targetVec.y < 0)
			return false;
		if (targetVec.y > 200)
			return false;
		if (! getLevelScreen().canReach(this, target, 32, 600))
			return false;
		return true;
	}
	@Override
	protected boolean isAttackable() {
		if (state == stepBackState)
			return false;
		return super.isAttackable();
	}
	@Override
	public int attackTarget(GameActor item) {
		int result = super.attackTarget(item);
		// Only for the current target, an attack result of 1, and aggressive mode. The target's
		// scaleX is given the sign of its offset from the monkey, 1 when it stands to the right.
		if (item == target && result == 1 && aggressive) {
			if (item.getX() > this.getX())
				item.setScaleX(1);
			else
				item.setScaleX(-1);
		}
		return result;
	}
	@Override
	protected void updateTilt() {
		super.updateTilt();
		// Any state other than run or idle drops queued moves, so a wander or dash wait cannot
		// resume after an attack or leap.
		if (state != runState && state != idleState)
			clearScheduledActions();
	}
	@Override
	public void onCollision(Array collisions) {
		super.onCollision(collisions);
		// While busy, for example mid-leap, horizontal velocity is reversed. Otherwise the target
		// is dropped and all movement stops.
		if (isBusy()) {
			setVelocityX(- getVelocity().x);
		} else {
			resetTarget();
			clearScheduledActions();
			setVelocityX(0);
			setMoveDirection(0);
		}
	}
	@Override
	public int attackWithType(GameActor item, float x, float y, float z, int weaponType) {
		// Every attack clears queued moves. When not busy, half of attacks get z forced to 0, and
		// z of 0 forces weaponType 1. x is always passed on as 0.
		clearScheduledActions();
		if (isBusy())
			;
		else {
			if (MathUtils.randomBoolean(0.5f))
				z = 0;
			if (z == 0)
				weaponType = 1;
		}
		return super.attackWithType(item, 0, y, z, weaponType);
	}
	/**
	 * Holds the monkey with a do-nothing wait of the given duration. It sets dashTimer to the same
	 * value, so turning toward the target waits that long too. Ignored while busy.
	 */
	public void startDash(float duration) {
		if (isBusy())
			return;
		dashTimer = duration;
		clearScheduledActions();
		MoveController c = new MoveController(() -> doNothingDash());
		c.waitFor(duration);
		addScheduledAction(c);
	}
	@Override
	public int getKind() {
		return 0;
	}
	/**
	 * false disables the actor and all AI, and true enables both.
	 */
	public void setAggressive(boolean value) {
		if (! value) {
			setEnabled(false);
		} else {
			setEnabled(true);
		}
		active = value;
		aggressive = value;
	}
	/**
	 * Always moves in direction +1, whatever the facing. updateBehavior destroys the monkey once
	 * isActive() turns false.
	 */
	public void startFlee() {
		setState(fleeState, true);
		setMoveDirection(1);
	}
	/**
	 * true enters the state and false forces a return to idle.
	 */
	public void startBackOff(boolean value) {
		if (value)
			setState(stepBackState, true);
		else
			setState(idleState, true);
	}
	/**
	 * true enters the state and false forces a return to idle.
	 */
	public void startTired(boolean value) {
		if (value)
			setState(tiredState, true);
		else
			setState(idleState, true);
	}
	public void startWorship() {
		setState(worshipState, true);
	}
	/**
	 * Unlike the other start methods, this uses setStateNoForce rather than a forced setState.
	 */
	public void startThrow() {
		setStateNoForce(throwState);
	}

}
