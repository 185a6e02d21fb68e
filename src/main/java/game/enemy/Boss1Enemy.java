/*
 * Runs a large melee boss on top of the RevivableEnemy state machine. The constructor loads a
 * Spine skeleton and adds down-attack, punch, two-phase super charge and grab-and-throw states.
 * Each state's enter listener starts an animation whose completion usually forces the boss back to
 * idle, and its exit listener undoes hitbox, speed or stance changes. Each tick, updateBehavior
 * counts down per-attack cooldowns while chasing or idle and tries any attack whose facing and
 * range checks pass; with no target it schedules random roaming moves instead. Two Projectile hand
 * hitboxes created in onAdded follow the hand bones each tick, and a held enemy is pinned to the
 * right one until it is thrown or released.
 */
package game.enemy;

import app.collision.GameActor;
import effects.BoneStepEffect;
import app.game4.AssetFiles;
import app.game4.Atlases;
import app.game4.GameSettings;
import com.esotericsoftware.spine.Bone;
import app.screen.ImageFactory;
import app.spine.SpineActor;
import app.spine.SpineActor.CompleteListener;
import app.spine.SpineActor.NameCallback;
import game.enemy.AnimState.EnterListener;
import game.enemy.AnimState.ExitListener;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;

/**
 * The first boss enemy.
 */
public class Boss1Enemy extends RevivableEnemy {
	/**
	 * Plays the landing animation and the boss1_show sound, then moves to idle once the animation
	 * completes.
	 */
	private final AnimState appearState = new AnimState("appear");
	// --- EVENTS ---
	public static final int ATTACK_DOWN_EVENT = app.events.IdGenerator.nextId();
	/**
	 * Fired by tryHold when hitboxes exist and nothing is held; pickUpItem is the method that
	 * actually attaches an item.
	 */
	public static final int HOLD_EVENT = app.events.IdGenerator.nextId();
	
	// --- HITBOXES ---
	private GameActor leftHandHitbox, rightHandHitbox;
	
	// --- STATE ---
	private BaseEnemy heldItem;
	
	// --- ANIM STATES ---
	private final AnimState attackDownState = new AnimState("attack_down");
	private final AnimState attackPunchState = new AnimState("attack_punch");
	private final AnimState attackSuper1State = new AnimState("attack_super1");
	private final AnimState attackSuper2State = new AnimState("attack_super2");
	/**
	 * Entered only from pickUpItem, and its exit releases whatever is still held.
	 */
	private final AnimState grabThrowState = new AnimState("grab_throw");
	
	// --- TIMERS ---
	private float downAttackCooldown = 1;
	private float punchCooldown = 1;
	private float superCooldown = 1;
	/**
	 * After the first expiry it is reset to 0.1 s, so tryHold is polled about ten times a second
	 * while chasing or idle.
	 */
	private float throwCheckTimer = 0.3f;
	/**
	 * Re-aiming toward the target happens once per second rather than every frame.
	 */
	private float faceCheckTimer = 1;
	
	// --- REUSABLE ---
	private final Vector2 handOffset = new Vector2();
	/**
	 * Looked up once here and read every tick by positionHitbox.
	 */
	private final Bone rightHandBone;
	private final Bone leftHandBone;

	@Override
	public int getKind() {
		return 0;
	}

	public Boss1Enemy(SpawnData def) {
		super(def);
		// --- ENEMY PROPERTIES ---
		this.spawnList.add(new BoneStepEffect());
		this.spawnList.add(new BoneStepEffect());
		this.spawnList.add(new BoneStepEffect());
		this.spawnList.add(new BoneStepEffect());
		setMaxStamina(300);
		this.damageScale = 0.5f;
		setMaxStamina(20);
		
		// --- PHYSICS ---
		final boolean highBoss = GameSettings.debugEnabled;
		// 225 is the tall-stance height; setSmallStance and setTallStance switch between it and
		// 170 while keeping the feet in place.
		setBodySize(45, 225, 45);
		
		// --- SPINE ---
		animation = new SpineActor(
			AssetFiles.resolveFile("anim/tengkorak_boss.atlas"),
			AssetFiles.resolveFile("anim/skeleton_boss.skel")
		);
		// Same offset that setTallStance restores; the small stance uses 12.5 instead.
		animation.setY(-15);
		addActor(animation);
		
		// --- TARGETING ---
		this.sightRange = 2000;
		this.sightRange = 1000;
		this.range = 500;
		this.maxSpeed = 100;
		
		// --- ANIMATION EVENTS ---
		animation.setEventListener(new NameCallback(){
			@Override
			public void onEvent(String name) {
				// Spine events drive combat timing: hand_on and hand_off toggle the hand hitboxes,
				// attack_down is re-broadcast as ATTACK_DOWN_EVENT, throw launches the held item,
				// and step events are ignored.
				if (name.equals("hand_on")) {
					setHandHitboxActive(true);
				} else if (name.equals("hand_off")) {
					setHandHitboxActive(false);
				} else if (name.equals("attack_down")) {
					fireEvent(ATTACK_DOWN_EVENT);
				} else if (name.equals("step_left")) {
					// foot-step timing only; no state event
				} else if (name.equals("step_right")) {
					// foot-step timing only; no state event
				} else if (name.equals("throw")) {
					throwHeldItem();
				}
			}
		});
		
		// --- CACHE BONES ---
		rightHandBone = animation.getSkeleton().findBone("right_hand_bone");
		leftHandBone = animation.getSkeleton().findBone("left_hand_bone");
		
		// --- ENABLE NEW STATES ---
		chaseState.addTransition(attackDownState);
		idleState.addTransition(attackDownState);
		
		chaseState.addTransition(attackPunchState);
		idleState.addTransition(attackPunchState);
		
		chaseState.addTransition(attackSuper1State);
		// Unlike the other attacks, the super wind-up is added as a transition out of chase only,
		// and its only added successor is the charge phase.
		attackSuper1State.addTransition(attackSuper2State);
		
		// --- STATE CALLBACKS ---
		appearState.setEnterListener(new EnterListener() {
			@Override
			public void onEnter(int prevState) {
				animation.setAnimationWithListener("landing", false, 1, new CompleteListener() {
					@Override
					public void onComplete() {
						setStateNoForce(idleState);
					}
				});
				playSound("boss1_show");
			}
		});
		chaseState.setEnterListener(new EnterListener() {
			@Override
			public void onEnter(int prevState) {
				animation.setAnimation("walk", true, 1).setMixDuration(0.26666668f);
			}
		});
		closeAttackState.setEnterListener(new EnterListener() {
			@Override
			public void onEnter(int prevState) {
				// Stops horizontal drive before the animation; completion forces a return to idle.
				setMoveDirection(0);
				animation.setAnimationWithListener("close_attack", false, 1, new CompleteListener() {
					@Override
					public void onComplete() {
						setState(idleState, true);
					}
				});
			}
		});
		attackedState.setEnterListener(new EnterListener() {
			@Override
			public void onEnter(int prevState) {
				animation.setAnimation("attacked", false, 1);
			}
		});
		// Uses the named LandingListener rather than an inline callback; both paths end in a
		// forced return to idle.
		landingState.setEnterListener(index -> playLanding(index));
		dyingState.setEnterListener(new EnterListener() {
			@Override
			public void onEnter(int prevState) {
				animation.setAnimation("die", false, 1);
			}
		});
		laughState.setEnterListener(new EnterListener() {
			@Override
			public void onEnter(int prevState) {
				setMoveDirection(0);
				animation.setAnimationWithListener("laugh", false, 1, new CompleteListener() {
					@Override
					public void onComplete() {
						setState(idleState, true);
					}
				});
				playSound("boss1_laugh");
			}
		});
		attackDownState.setEnterListener(new EnterListener() {
			@Override
			public void onEnter(int prevState) {
				// Clears horizontal drive and vertical velocity so the strike happens in place.
				setMoveDirection(0);
				setVelocityY(0);
				animation.setAnimationWithListener("attack_down", false, 1, new CompleteListener() {
					@Override
					public void onComplete() {
						setState(idleState, true);
					}
				});
				playSound("boss1_attack");
			}
		});
		// Turning the hitboxes off on exit means an attack interrupted before its hand_off event
		// cannot leave them collidable.
		attackDownState.setExitListener(new ExitListener() {
			@Override
			public void onExit() {
				setHandHitboxActive(false);
			}
		});
		attackPunchState.setEnterListener(new EnterListener() {
			@Override
			public void onEnter(int prevState) {
				setMoveDirection(0);
				setVelocityY(0);
				animation.setAnimationWithListener("attack_punch", false, 1, new CompleteListener() {
					@Override
					public void onComplete() {
						setState(idleState, true);
					}
				});
				playSound("boss1_attack");
			}
		});
		attackPunchState.setExitListener(new ExitListener() {
			@Override
			public void onExit() {
				setHandHitboxActive(false);
			}
		});
		attackSuper1State.setEnterListener(new EnterListener() {
			@Override
			public void onEnter(int prevState) {
				setMoveDirection(0);
				animation.setAnimationWithListener("attack_super1", false, 1, new CompleteListener() {
					@Override
					public void onComplete() {
						// Not forced, so the wind-up only advances to the charge if the state
						// machine accepts the transition added in the constructor.
						setStateNoForce(attackSuper2State);
					}
				});
			}
		});
		attackSuper2State.setEnterListener(new EnterListener() {
			@Override
			public void onEnter(int prevState) {
				setHandHitboxActive(true);
				// Raised from the normal 100 for the charge; the exit listener puts 100 back.
				maxSpeed = 1000;
				// Charges toward the side the sprite faces: a positive X scale means right.
				if (getScaleX() > 0) {
					setMoveDirection(+1);
				} else {
					setMoveDirection(-1);
				}
				// Lowers the body from 225 to 170 for the run.
				setSmallStance();
				animation.setAnimation("attack_super2", true, 1.3f);
				
				// The scheduled callback ends the charge, but endSuperAttack checks the state
				// first, so it does nothing if a wall hit or an attack has already ended it.
				scheduler.addTween(1, 11, () -> endSuperAttack());
				
				playSound("boss1_attack_run");
			}
			
			private void endSuperAttack() {
				if (state == attackSuper2State) {
					setState(idleState, true);
				}
			}
		});
		// Restores stance, speed and hitboxes whether the charge ended by timer, wall or
		// interruption.
		attackSuper2State.setExitListener(new ExitListener() {
			@Override
			public void onExit() {
				setTallStance();
				maxSpeed = 100;
				setHandHitboxActive(false);
			}
		});
		grabThrowState.setEnterListener(new EnterListener() {
			@Override
			public void onEnter(int prevState) {
				setMoveDirection(0);
				animation.setAnimationWithListener("grab_throw", false, 1, new CompleteListener() {
					@Override
					public void onComplete() {
						setState(idleState, true);
					}
				});
			}
		});
		// Covers interruptions; after a normal throw heldItem is already null, so this does
		// nothing.
		grabThrowState.setExitListener(new ExitListener() {
			@Override
			public void onExit() {
				releaseHeldItem();
			}
		});
	}

	// === ATTACK DECISION TREE ===
	
	private boolean isNotInSuperAttack() {
		// True during the wind-up as well; only the charge phase counts here.
		return state != attackSuper2State;
	}

	// === ATTACK PATTERNS ===
	
	private void tryDownAttack() {
		// dx is the horizontal distance between the two actors' X positions, and dy is how far the
		// target's feet are above the boss's feet.
		float dx = target.getX() - getX();
		float dy = target.getBottom() - getBottom();
		boolean facingPlayer;
		// Facing is taken from the sign of the X scale; dx of exactly 0 never counts as facing.
		if (dx > 0 && getScaleX() > 0) facingPlayer = true;
		else if (dx < 0 && getScaleX() < 0) facingPlayer = true;
		else facingPlayer = false;
		if (!facingPlayer) return;
		// Example: dx = 150 and dy = 120 start a down attack, but not a punch, whose dy limit is
		// 32.
		if (dy > -1 && dy < 200 && Math.abs(dx) < 200) {
			setStateNoForce(attackDownState);
		}
	}
	
	private void tryPunch() {
		float dx = target.getX() - getX();
		float dy = target.getBottom() - getBottom();
		boolean facingPlayer;
		if (dx > 0 && getScaleX() > 0) facingPlayer = true;
		else if (dx < 0 && getScaleX() < 0) facingPlayer = true;
		else facingPlayer = false;
		if (!facingPlayer) return;
		if (dy > -1 && dy < 32 && Math.abs(dx) < 200) {
			setStateNoForce(attackPunchState);
		}
	}
	
	private void trySuper1() {
		float dx = target.getX() - getX();
		float dy = target.getBottom() - getBottom();
		boolean facingPlayer;
		if (dx > 0 && getScaleX() > 0) facingPlayer = true;
		else if (dx < 0 && getScaleX() < 0) facingPlayer = true;
		else facingPlayer = false;
		if (!facingPlayer) return;
		// Same vertical window as the punch but twice the horizontal reach, and the world must
		// also report the target reachable.
		if (dy > -1 && dy < 32 && Math.abs(dx) < 400 && getWorld().canReachActors(this, target, 32, 400, -1)) {
			setStateNoForce(attackSuper1State);
		}
	}
	
	private void tryHold() {
		// Hitboxes are null before onAdded and after stamina depletion or removal, so no hold is
		// requested then.
		if (rightHandHitbox == null) return;
		if (heldItem != null) return;
		this.fireEvent(HOLD_EVENT);
	}

	// === CALLBACKS ===
	
	private void playLanding(int prevState) {
		animation.setAnimationWithListener("landing", false, 1, new LandingListener(this));
	}
	
	/**
	 * Undoes what pickUpItem disabled and ends a SkeletonBoss's flight; it does nothing when
	 * nothing is held, so callers can invoke it unconditionally.
	 */
	private void releaseHeldItem() {
		if (heldItem != null) {
			heldItem.setCollidable(true);
			heldItem.setPhysicsEnabled(true);
			if (heldItem instanceof SkeletonBoss) {
				((SkeletonBoss)heldItem).exitFly();
			}
			heldItem = null;
		}
	}

	// === HELD ITEM LOGIC ===
	
	private void updateHeldItem() {
		// Called only while an item is held, after both hitboxes have been moved for this tick, so
		// the item follows the current hand position.
		heldItem.setX(rightHandHitbox.getX());
		heldItem.setY(rightHandHitbox.getY());
		float heldY0 = heldItem.getBottom();
		float footY0 = getBottom();
	}

	// === HITBOX MANAGEMENT ===
	
	private void setHandHitboxActive(boolean value) {
		// Both hitboxes are created and cleared together, so checking the left one covers the
		// right.
		if (leftHandHitbox != null) {
			leftHandHitbox.setCollidable(value);
			rightHandHitbox.setCollidable(value);
		}
	}
	
	/**
	 * The bone's X is mirrored when the boss faces left, then an 8-unit offset along the bone's
	 * rotation is added. Example: bone at (30, 50) rotated 90 degrees, left-facing boss at (200,
	 * 100): relX = -30, offset (0, 8), hitbox at (170, 158).
	 */
	private void positionHitbox(Bone bone, GameActor hitbox) {
		float relX = bone.getX();
		if (getScaleX() < 0) relX = -relX;
		float x = getX() + relX;
		float y = getY() + bone.getY();
		
		float degree = bone.getRotation();
		// Reuses one vector so no allocation happens per tick.
		handOffset.set(1, 0);
		handOffset.setLength(8);
		handOffset.rotateDeg(degree);
		if (getScaleX() < 0) {
			handOffset.x = -handOffset.x;
		}
		x += handOffset.x;
		y += handOffset.y;
		
		hitbox.setPosition(x, y);
	}

	@Override
	protected void onAttackStart() {
		// Drops pending scheduled actions, such as a roaming move, before the base class starts
		// the attack.
		this.clearScheduledActions();
		super.onAttackStart();
	}
	
	@Override
	protected void fireAttackedEvent() {
		// Stops movement and cancels scheduled actions before the base class reports being
		// attacked.
		setMoveDirection(0);
		this.clearScheduledActions();
		super.fireAttackedEvent();
	}
	
	// === STANCE CONTROL ===
	
	private void setSmallStance() {
		// The height guard makes repeated calls do nothing; Y is set to the saved bottom plus half
		// the new height, so with bottom 0 the Y becomes 85.
		if (getHeight() < 200) return;
		float footY = getBottom();
		float height = 170;
		setBodySize(45, height, 45);
		setY(footY + getHeight() / 2);
		animation.setY(12.5f);
	}
	
	/**
	 * Reverse of setSmallStance: with bottom 0 the Y becomes 112.5.
	 */
	private void setTallStance() {
		if (getHeight() > 200) return;
		float footY = getBottom();
		float height = 225;
		setBodySize(45, height, 45);
		setY(footY + getHeight() / 2);
		animation.setY(-15);
	}
	
	@Override
	protected void onStaminaDepleted() {
		super.onStaminaDepleted();
		playSound("boss1_die");
		// Disposed and nulled so later ticks and onRemoved skip the hitboxes.
		if (leftHandHitbox != null) {
			rightHandHitbox.dispose();
			leftHandHitbox.dispose();
			rightHandHitbox = null;
			leftHandHitbox = null;
		}
	}
	
	@Override
	public void onAdded() {
		super.onAdded();
		// The null check keeps a second pair from being created while one exists.
		if (leftHandHitbox == null) {
			leftHandHitbox = new Projectile(this);
			getWorld().addActor(leftHandHitbox);
			rightHandHitbox = new Projectile(this);
			getWorld().addActor(rightHandHitbox);
		}
	}
	
	// === TICK METHODS ===
	
	@Override
	protected void updateBehavior(float dt) {
		super.updateBehavior(dt);
		
		// === ATTACK LOGIC ===
		if (target != null) {
			// Once a second, unless charging or falling, the move direction turns toward the
			// target; a targetDx of 0 counts as right.
			faceCheckTimer -= dt;
			if (faceCheckTimer < 0) {
				faceCheckTimer = 1;
				// face target
				float targetDx = target.getX() - getX();
				if (isNotInSuperAttack() && !isFalling()) {
					if (targetDx < 0) {
						setMoveDirection(-1);
					} else {
						setMoveDirection(+1);
					}
				}
			}
			
			// action loop
			if (target.canReceiveHit()) {
				if ((state == chaseState || state == idleState)) {
					downAttackCooldown -= dt;
					if (downAttackCooldown < 0) {
						// Next retry delay is 0.2–0.3 s, replaced half the time by 0.1–0.15 s.
						downAttackCooldown = MathUtils.random(0.2f, 0.3f);
						if (MathUtils.random() < 0.5f) {
							downAttackCooldown = MathUtils.random(0.1f, 0.15f);
						}
						tryDownAttack();
					}
				}
				if ((state == chaseState || state == idleState)) {
					punchCooldown -= dt;
					if (punchCooldown < 0) {
						punchCooldown = MathUtils.random(0.2f, 0.3f);
						if (MathUtils.random() < 0.5f) {
							punchCooldown = MathUtils.random(0.1f, 0.15f);
						}
						tryPunch();
					}
				}
				if ((state == chaseState || state == idleState)) {
					superCooldown -= dt;
					if (superCooldown < 0) {
						// The super attack waits much longer: 3–3.5 s, or 2–3 s half the time.
						superCooldown = MathUtils.random(3f, 3.5f);
						if (MathUtils.random() < 0.5f) {
							superCooldown = MathUtils.random(2f, 3f);
						}
						trySuper1();
					}
				}
				if ((state == chaseState || state == idleState)) {
					throwCheckTimer -= dt;
					if (throwCheckTimer < 0) {
						throwCheckTimer = 0.10f;
						tryHold();
					}
				}
			}
		} else {
			// roaming mode
			if (state != attackSuper1State && state != attackSuper2State && state != attackedState && state != reviveState) {
				if (!hasScheduledActions()) {
					// A negative ray result lets the walk go that way: both negative picks
					// anywhere within 400 units, while only the left side negative picks 100–400
					// units left.
					float distanceLeft = getWorld().castRay(getX(), getY(), -1, 0, 32, 192);
					float distanceRight = getWorld().castRay(getX(), getY(), +1, 0, 32, 192);
					MoveController moveController = new MoveController(null);
					if (distanceLeft < 0 && distanceRight < 0) {
						moveController.moveTo(getX() + MathUtils.random(-400, 400));
					} else if (distanceLeft < 0) {
						moveController.moveTo(getX() + MathUtils.random(-400, -100));
					} else if (distanceRight < 0) {
						moveController.moveTo(getX() + MathUtils.random(100, 400));
					}
					addScheduledAction(moveController);
				}
			}
		}
		
		// === HITBOX LOGIC ===
		if (leftHandHitbox != null) {
			// Hitboxes are placed after the behaviour update so the held item below uses this
			// tick's hand positions.
			positionHitbox(leftHandBone, leftHandHitbox);
			positionHitbox(rightHandBone, rightHandHitbox);
		}
		
		if (heldItem != null) {
			updateHeldItem();
		}
	}
	
	@Override
	protected boolean canMove() {
		// Rooted in these states; the charge phase is absent, so the boss keeps moving while
		// charging.
		if (state == attackDownState) return false;
		if (state == attackPunchState) return false;
		if (state == closeAttackState) return false;
		if (state == attackSuper1State) return false;
		if (state == laughState) return false;
		if (state == landingState) return false;
		if (state == grabThrowState) return false;
		return super.canMove();
	}
	
	@Override
	protected boolean isFacingAway() {
		// Forced false during every attack state, including both super phases.
		if (state == attackDownState) return false;
		if (state == attackPunchState) return false;
		if (state == attackSuper1State) return false;
		if (state == attackSuper2State) return false;
		return super.isFacingAway();
	}
	
	// === REMOVAL ===
	
	@Override
	public void onRemoved() {
		super.onRemoved();
		// The hitboxes were added to the world on their own, so they are removed along with the
		// boss.
		if (leftHandHitbox != null) {
			getWorld().removeActor(leftHandHitbox);
			getWorld().removeActor(rightHandHitbox);
			leftHandHitbox = null;
			rightHandHitbox = null;
		}
	}
	
	@Override
	public Image getIcon() {
		return ImageFactory.atlasImage(Atlases.guiAtlas, "boss1_head");
	}
	
	// === KNOCKBACK ===
	
	@Override
	public void onWallHit(Array arr) {
		// A wall ends the charge at once and cancels scheduled moves; while chasing, the move
		// direction is flipped from the sign of the current X velocity.
		if (state == attackSuper2State) {
			setState(idleState, true);
		}
		clearScheduledActions();
		if (state == chaseState) {
			if (getVelocity().x < 0) {
				setMoveDirection(+1);
			} else {
				setMoveDirection(-1);
			}
		}
		super.onWallHit(arr);
	}

	// === COMBAT ===
	
	@Override
	public int attack(GameActor other, float dx, float dy, float pushPower) {
		int dmg = super.attack(other, dx, dy, pushPower);
		// A base attack result of exactly 1 drops any held item.
		if (dmg == 1) {
			releaseHeldItem();
		}
		return dmg;
	}

	// === ITEM ===
	
	public void pickUpItem(BaseEnemy enemy) {
		// Turns toward the target first, because the throw direction comes from the sign of the X
		// scale.
		if (target != null) {
			if (target.getX() > this.getX()) {
				setScaleX(1);
			} else {
				setScaleX(-1);
			}
		}
		
		heldItem = enemy;
		// Drawn above the boss and kept out of collisions and physics while carried.
		enemy.setZIndex(getZIndex() + 1);
		enemy.setCollidable(false);
		enemy.setPhysicsEnabled(false);
		
		if (enemy instanceof SkeletonBoss) {
			SkeletonBoss skull = (SkeletonBoss)enemy;
			skull.grab();
		}
		setState(grabThrowState, true);
	}
	
	private void throwHeldItem() {
		if (heldItem != null) {
			// Launch velocity is 1000 horizontally toward the facing side and 200 vertically.
			float dir = getScaleX() < 0 ? -1000 : 1000;
			heldItem.setVelocity(dir, 200);
			if (heldItem instanceof SkeletonBoss) {
				((SkeletonBoss)heldItem).startFly();
				playSound("boss1_throw");
			}
			// Released after the velocity is set, so physics resumes with the throw velocity.
			releaseHeldItem();
		}
	}

}
