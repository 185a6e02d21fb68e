/*
 * Drives a fireball-throwing enemy on top of WeaponSeekerEnemy's state machine. The constructor
 * wires the named animation states into transitions and enter/exit listeners, and most of them
 * force a return to idle or jump when their one-shot animation completes. update ticks several
 * independent timers each frame: a cooldown that picks the idle animation, a timer that tries the
 * fireball, a timer that tries the dash jump, and a 0.05 s contact check for the mid-air strike.
 * Animation events spawn the charge particle, launch the projectile and land the kick. onGrab,
 * findClosestTarget and onWallHit add or drop an AimBehavior and toggle helper spawning.
 */
package game.enemy;

import app.ai.AimBehavior;
import app.ai.RandomWanderBehavior;
import app.collision.GameActor;
import app.events.IdGenerator;
import app.game4.AssetFiles;
import app.game4.Atlases;
import app.game4.SoundManager;
import app.screen.ParticleEffectActor;
import app.spine.SpineActor;
import app.spine.SpineMeshActor;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import game.level.KameEffect;
import game.level.ParticleCache;

public class FireballHero extends WeaponSeekerEnemy {
	/**
	 * Event id fired at most once per second while idle or running with no target; see the
	 * idleTimer9 countdown in update.
	 */
	public static final int IDLE_STATE = IdGenerator.nextId();
	private final AnimState fireballState = new AnimState("fireball");
	private final AnimState fireballJumpState = new AnimState("fireball_jump");
	private final AnimState jumpAttackState = new AnimState("jumpAttack");
	private final AnimState attackInAirState = new AnimState("attackInAir");
	private final AnimState kickState = new AnimState("kick");
	private final AnimState sleepState = new AnimState("sleep");
	private final AnimState laughState = new AnimState("laugh");
	private boolean jumpAttackEnabled = true;
	private boolean attackInAirEnabled = true;
	private float jumpAttackTimer;
	private float attackInAirTimer;
	/**
	 * Fireball supply: each shot spends 2 and it is floored at 0, onWeaponLost refills it to 10,
	 * and a lower value lengthens computeCooldown.
	 */
	private float ammo = 10;
	/**
	 * Passed to AimBehavior as its minimum distance when a grabber is being aimed at.
	 */
	private float grabStrength = 230;
	/**
	 * Target captured when a jump attack starts; the jumpAttackState exit listener clears it, so
	 * tryAirAttack only runs during that jump.
	 */
	private GameActor target2;
	private boolean grabEnabled = true;
	/**
	 * Throttles tryAirAttack to one check per 0.05 s while in jumpAttackState.
	 */
	private float contactTimer = 0;
	/**
	 * Reused for the area test in tryDashAttack so no rectangle is allocated per check.
	 */
	private final Rectangle attackArea = new Rectangle();
	private AimBehavior aimBehavior;
	private Hero kickTarget;
	/**
	 * Seconds left before the idle animation goes back from "idle2" to "idle"; findClosestTarget
	 * sets it to 5.
	 */
	private float cooldown;
	/**
	 * Countdown to the IDLE_STATE event; update resets it to 1 after each check, and onGrab and
	 * findClosestTarget raise it to push the event back.
	 */
	private float idleTimer9;
	/**
	 * Window after a Hero grab; when it runs out while kickTarget is set, update calls
	 * onGrab(null) to release.
	 */
	private float kickTimer;

	public FireballHero() {
		this.animation = new SpineMeshActor(Atlases.levelAtlas, AssetFiles.resolveFile("anim/hero2.skel"));
		animation.setY(0);
		addActor(animation);

		setMaxSpeed(200);
		setBodySize(35, 120, 45);
		recoveryTime = 5;
		targetRange = 150;

		jumpAttackEnabled = true;
		jumpAttackTimer = 1;
		attackInAirTimer = 1;
		setSpawnsHelpers(false);

		setupAnimations(animation);
		SoundManager.getInstance().load("h2_laugh.ogg");
		SoundManager.getInstance().load("h2_attack.ogg");
		SoundManager.getInstance().load("h2_attack2.ogg");
		SoundManager.getInstance().load("h2_attacked.ogg");
		SoundManager.getInstance().load("h2_attacked2.ogg");

		// Transition table: fireballs start only from idle or run, the mid-air strike only from a
		// jump attack, the jump fireball only from jump, and each airborne attack may end in
		// landing.
		idleState.addTransition(fireballState);
		runState.addTransition(fireballState);
		idleState.addTransition(jumpAttackState);
		runState.addTransition(jumpAttackState);
		jumpAttackState.addTransition(landingState);
		jumpAttackState.addTransition(attackInAirState);
		attackInAirState.addTransition(landingState);
		jumpState.addTransition(fireballJumpState);
		fireballJumpState.addTransition(landingState);

		idleState.addTransition(laughState);
		idleState.setEnterListener(new AnimState.EnterListener() {
			@Override
			public void onEnter(int prevState) {
				// While cooldown is running the idle pose is "idle2"; update re-enters idle when
				// cooldown expires so this listener runs again and picks "idle".
				String anim = isCoolingDown() ? "idle2" : "idle";
				animation.setAnimation(anim, true, 1);
			}
		});

		fireballState.setEnterListener(new AnimState.EnterListener() {
			@Override
			public void onEnter(int prevState) {
				animation.setAnimationWithListener("fireball", false, 1, new SpineActor.CompleteListener() {
					@Override
					public void onComplete() {
						// The projectile itself is launched by the "fireball" animation event, not
						// here; completion only forces idle.
						setState(idleState, true);
					}
				});
				// Stops wandering and horizontal motion so the fireball is cast standing still.
				removeEffect(RandomWanderBehavior.class);
				setMoveDirection(0);
				setVelocityX(0);
			}
		});

		fireballJumpState.setEnterListener(new AnimState.EnterListener() {
			@Override
			public void onEnter(int prevState) {
				animation.setAnimationWithListener("fireball_jump", false, 1, new SpineActor.CompleteListener() {
					@Override
					public void onComplete() {
						// After the jump-fireball animation the actor drops back into the plain
						// jump state while still airborne.
						setState(jumpState, true);
					}
				});
			}
		});

		jumpAttackState.setEnterListener(new AnimState.EnterListener() {
			@Override
			public void onEnter(int prevState) {
				animation.setAnimation("jump", false, 1);
				setMoveDirection(0);
				removeEffect(RandomWanderBehavior.class);
				playSound("h2_attack.ogg");
			}
		});

		jumpAttackState.setExitListener(new AnimState.ExitListener() {
			@Override
			public void onExit() {
				// Clearing target2 here stops update from calling tryAirAttack however the jump
				// attack ends.
				target2 = null;
			}
		});

		attackInAirState.setEnterListener(new AnimState.EnterListener() {
			@Override
			public void onEnter(int prevState) {
				animation.setAnimationWithListener("attack_jump", false, 1, new SpineActor.CompleteListener() {
					@Override
					public void onComplete() {
						setState(jumpState, true);
					}
				});

				// The weapon hitbox is locked on the next scheduler tick, and the exit listener
				// below unlocks it, so leaving the state early does not leave it locked.
				scheduler.addOneShot(0, () -> triggerWeapon());

				playSound("h2_attack2.ogg");
			}

			private void triggerWeapon() {
				if (equippedWeapon != null) {
					equippedWeapon.getHitbox().lock();
				}
			}
		});

		attackInAirState.setExitListener(new AnimState.ExitListener() {
			@Override
			public void onExit() {
				if (equippedWeapon != null)
					equippedWeapon.getHitbox().unlock();
			}
		});

		kickState.setEnterListener(new AnimState.EnterListener() {
			@Override
			public void onEnter(int prevState) {
				animation.setAnimationWithListener("kick", false, 1, new SpineActor.CompleteListener() {
					@Override
					public void onComplete() {
						setState(idleState, true);
					}
				});

				setMoveDirection(0);
			}
		});

		sleepState.setEnterListener(new AnimState.EnterListener() {
			@Override
			public void onEnter(int prevState) {
				animation.setAnimation("sleep", true, 1);
			}
		});

		laughState.setEnterListener(new AnimState.EnterListener() {
			@Override
			public void onEnter(int prevState) {
				animation.setAnimationWithListener("laugh", false, 1, new SpineActor.CompleteListener() {
					@Override
					public void onComplete() {
						setState(idleState, true);
					}
				});

				playSound("h2_laugh.ogg");
			}
		});

		attackedState.setEnterListener(new AnimState.EnterListener() {
			@Override
			public void onEnter(int prevState) {
				removeEffect(RandomWanderBehavior.class);
				animation.setAnimation("attacked", false, 1);

				if (MathUtils.randomBoolean()) {
					playSound("h2_attacked.ogg");
				} else {
					playSound("h2_attacked2.ogg");
				}
			}
		});

		attackState.setEnterListener(new AnimState.EnterListener() {
			@Override
			public void onEnter(int prevState) {
				// The hitbox locked on entry is unlocked in this completion callback.
				animation.setAnimationWithListener("attack", false, 1, new SpineActor.CompleteListener() {
					@Override
					public void onComplete() {
						setState(idleState, true);

						if (equippedWeapon != null) {
							equippedWeapon.getHitbox().unlock();
						}
					}
				});

				scheduler.addOneShot(0, () -> triggerWeapon());
				removeEffect(RandomWanderBehavior.class);
				setMoveDirection(0);

				if (MathUtils.randomBoolean()) {
					playSound("h2_attack.ogg");
				} else {
					playSound("h2_attack2.ogg");
				}
			}

			private void triggerWeapon() {
				if (equippedWeapon != null) {
					equippedWeapon.getHitbox().lock();
				}
			}
		});
	}

	/**
	 * Runs 0.4 s after tryGrabAttack's upward jump; it switches to the jump fireball only if the
	 * actor is still in jumpState by then.
	 */
	private void resumeFireballJump() {
		if (state == jumpState) {
			setStateNoForce(fireballJumpState);
		}
	}

	private void playSound(String name) {
		// Sounds are skipped while the actor is off screen.
		if (!isOnScreen()) {
			return;
		}

		SoundManager.getInstance().playFile(name);
	}

	/**
	 * Spawns a KameEffect 60 units ahead on the facing side, moving at 600 units/s; e.g. ammo 10
	 * is left at 4 after three shots, and never goes below 0.
	 */
	private void fireFireball() {
		KameEffect effect = new KameEffect();
		effect.setTarget(this);
		effect.setY(getY());
		effect.setSpreadX(5);

		if (getScaleX() > 0) {
			effect.setX(getX() + 60);
			effect.setVelocityX(600);
		} else {
			effect.setX(getX() - 60);
			effect.setVelocityX(-600);
		}

		getWorld().addActor(effect);

		ammo -= 2;

		if (ammo < 0) {
			ammo = 0;
		}
	}

	private float computeJumpSpeed(float distance) {
		// Linear in distance: 350 gives 300 and 600 gives 300 + 250 * 1.2 = 600, so over
		// tryDashAttack's 350 to 600 range the speed runs from 300 to 600.
		return 300 + ((distance - 350) * 1.2f);
	}

	private boolean tryAirAttack() {
		// Needs target2 in front, at most 200 away horizontally and its centre between 90 below
		// and 100 above his; then it tries the air strike, which only succeeds if the current
		// state allows it.
		if (target2 == null) {
			return false;
		}

		float dx = target2.getX() - getX();
		float dy = target2.getCenterY() - getCenterY();

		if (dx > 0 && getScaleX() < 0) {
			return false;
		} else if (dx < 0 && getScaleX() > 0) {
			return false;
		} else if (Math.abs(dx) > 200) {
			return false;
		} else if (dy > 100) {
			return false;
		} else if (dy < -90) {
			return false;
		}

		return setStateNoForce(attackInAirState);
	}

	private boolean tryGrabAttack() {
		// Chooses a fireball: the target must be in front and at least 200 away. A target within
		// 40 vertically gets a ground fireball; one 40 to 200 above makes him jump at 600 and
		// switch to the jump fireball 0.4 s later. A dy of exactly 40 matches neither branch and
		// returns false. It returns true only when an action started, so update resets the timer
		// only then.
		if (target == null) {
			return false;
		}

		// An enemy target that refuses hits from this actor is skipped.
		if (target instanceof BaseEnemy) {
			BaseEnemy enemy = (BaseEnemy) target;

			if (!enemy.canTakeHit(this)) {
				return false;
			}
		}

		float dx = target.getX() - getX();
		float dy = target.getCenterY() - getCenterY();

		if (dx > 0 && getScaleX() < 0) {
			return false;
		} else if (dx < 0 && getScaleX() > 0) {
			return false;
		} else if (Math.abs(dx) < 200) {
			return false;
		}

		if (!isBusy() && state.hasTransition(fireballState)) {
			if (Math.abs(dy) < 40) {
				return setStateNoForce(fireballState);
			} else if (dy > 40 && dy < 200) {
				setVelocityY(600);
				setVelocityX(0);
				scheduler.addOneShot(0.4f, () -> resumeFireballJump());

				return true;
			}
		}

		return false;
	}

	private boolean tryDashAttack() {
		// Dash jump toward a target in front, 350 to 600 away, only while not busy and holding a
		// weapon.
		if (target == null) {
			return false;
		} else if (isBusy()) {
			return false;
		} else if (getEquippedWeapon() == null) {
			return false;
		}

		float dx = target.getX() - getX();
		float dy = target.getCenterY() - getCenterY();

		if (dx > 0 && getScaleX() < 0) {
			return false;
		} else if (dx < 0 && getScaleX() > 0) {
			return false;
		} else if (Math.abs(dx) < 350) {
			return false;
		} else if (Math.abs(dx) > 600) {
			return false;
		}

		// The area spans the horizontal gap, starts just above his centre and is 288 tall; e.g. dx
		// = -400 puts x at getX() - 400 with width 400.
		attackArea.width = Math.abs(dx);
		attackArea.height = 288;
		attackArea.y = getCenterY() + 1;

		if (dx > 0) {
			attackArea.x = getX();
		} else {
			attackArea.x = getX() + dx;
		}

		// The jump only starts when isAreaFree reports this area as not free and the jump attack
		// state can be entered.
		if (!getWorld().isAreaFree(attackArea, true)) {
			if (setStateNoForce(jumpAttackState)) {
				target2 = target;
				// The speed cap is raised to 600, matching the top of computeJumpSpeed's range.
				setMaxSpeed(600);

				float jumpSpeed = computeJumpSpeed(Math.abs(dx));

				if (getScaleX() > 0) {
					setVelocityX(jumpSpeed);
				} else {
					setVelocityX(-jumpSpeed);
				}

				return true;
			}
		}

		return false;
	}

	// Fewer fireballs left means a longer wait until the next one.
	private float computeCooldown() {
		// Worked values: ammo 10 gives 6 s, ammo 4 gives 6 + 9 * 0.6 = 11.4 s, and ammo 0 gives 15
		// s.
		float delta = 10 - ammo;
		float ratio = delta / 10;
		return 6 + (9 * ratio);
	}

	private boolean isCoolingDown() {
		return cooldown > 0;
	}

	/**
	 * Static helpers for the scheduled particle callbacks in onAnimationEvent.
	 */
	private static void stopParticle(ParticleEffectActor particle) {
		particle.stop();
	}

	private static void removeParticle(ParticleEffectActor particle) {
		particle.remove();
	}

	/**
	 * A beaten actor rises and any other is forced back to idle and stopped; in both cases the
	 * target and the aim behavior are cleared.
	 */
	public void endGrab() {
		if (isBeaten()) {
			startRise();
		} else {
			setState(idleState, true);
			setMoveDirection(0);
		}

		target = null;
		removeEffect(AimBehavior.class);
	}

	public void setGrabEnabled(boolean grabEnabled) {
		this.grabEnabled = grabEnabled;
	}

	/** Switches his own jump and air attacks on or off. */
	public void setAiEnabled(boolean enabled) {
		jumpAttackEnabled = enabled;
		attackInAirEnabled = enabled;
	}

	@Override
	public void update(float delta) {
		super.update(delta);

		// When cooldown expires while idle, idle is re-entered so its enter listener swaps "idle2"
		// back to "idle".
		if (cooldown > 0) {
			cooldown -= delta;

			if (cooldown <= 0 && state == idleState) {
				setState(idleState, true);
			}
		}

		if (jumpAttackEnabled) {
			jumpAttackTimer -= delta;

			// After the timer expires, tryGrabAttack is retried every frame until it succeeds, and
			// only then is the timer reset to the ammo-based cooldown.
			if (jumpAttackTimer < 0) {
				if (tryGrabAttack()) {
					jumpAttackTimer = computeCooldown();
				}
			}
		}

		if (attackInAirEnabled) {
			attackInAirTimer -= delta;

			if (attackInAirTimer < 0) {
				if (tryDashAttack()) {
					// A successful dash jump blocks the next one for 3 s.
					attackInAirTimer = 3;
				}
			}
		}

		if (state == jumpAttackState && target2 != null) {
			contactTimer -= delta;

			if (contactTimer < 0) {
				contactTimer = 0.05f;
				tryAirAttack();
			}
		}

		idleTimer9 -= delta;

		if (idleTimer9 < 0) {
			idleTimer9 = 1;

			if ((state == idleState || state == runState) && target == null) {
				fireEvent(IDLE_STATE);
			}
		}

		// kickTimer only counts down while a kick target is held; when it expires the grab is
		// released as if onGrab(null) had been called.
		if (kickTarget != null && kickTimer > 0) {
			kickTimer -= delta;

			if (kickTimer <= 0) {
				onGrab(null);
			}
		}
	}

	public void setIdleTimer(float idleTimer) {
		this.idleTimer9 = idleTimer;
	}

	public void onGrab(GameActor grabber) {
		// A null grabber means release: the AimBehavior is dropped and helper spawning turns back
		// on if grabEnabled. Otherwise a 5 s kick window opens, helpers are suppressed and he aims
		// at the grabber, staying between grabStrength and 2000 away. An idle Hero whose
		// isIdleBoring4B is true, level within 3 units and over 100 away, makes him walk beside it
		// for up to 3 s and kick if it is still true on arrival.
		kickTarget = null;

		if (grabber == null) {
			if (aimBehavior != null) {
				removeEffect(AimBehavior.class);
				aimBehavior = null;
			}

			if (grabEnabled) {
				setSpawnsHelpers(true);
			}
		} else {
			kickTimer = 5;

			if (grabEnabled) {
				setSpawnsHelpers(false);
			}

			if (!hasEffect(AimBehavior.class)) {
				aimBehavior = new AimBehavior(grabber);
				aimBehavior.setMaxDistance(2000);
				aimBehavior.setMinDistance(grabStrength);
				addEffect(aimBehavior);
			}

			if (grabber instanceof Hero) {
				kickTarget = (Hero) grabber;

				if (kickTarget.isIdleBoring4B() && state == idleState) {
					float dx = grabber.getX() - getX();

					if (Math.abs(grabber.getCenterY() - getCenterY()) < 3 && Math.abs(dx) > 100) {
						idleTimer9 = 3;

						MoveController moveController = new MoveController(new MoveController.CompletionListener() {
							@Override
							public void onComplete() {
								if (kickTarget != null && kickTarget.isIdleBoring4B()) {
									setState(kickState, true);
								}
							}
						});

						// Stops 40 units short on his own side; e.g. him at 500 and the hero at
						// 300 gives dx = -200 and a destination of 340.
						float destX = dx < 0 ? 40 : -40;
						moveController.setTimeLimit(3);
						moveController.moveTo(grabber.getX() + destX);
						addScheduledAction(moveController);
						removeEffect(AimBehavior.class);
					}
				}

				// Any Hero grab pushes the IDLE_STATE event back by 4 s, replacing the 3 set
				// above.
				idleTimer9 = 4;
			}
		}
	}

	public void setGrabStrength(float grabStrength) {
		this.grabStrength = grabStrength;
	}

	public void startLaugh() {
		setStateNoForce(laughState);
	}

	public void startSleep() {
		setState(sleepState, true);
	}

	public void startFireball() {
		setState(fireballState, true);
	}

	@Override
	protected void onAnimationEvent(String event) {
		super.onAnimationEvent(event);

		if (event.equals("fireball_collect")) {
			// The charge particle sits 25 units behind his facing and 20 below; it stops emitting
			// after 0.2 s and is removed after 0.8 s.
			ParticleEffectActor particle = ParticleCache.getInstance().createEffectActor("particle/fireball");
			particle.setY(getY() - 20);

			if (getScaleX() > 0) {
				particle.setX(getX() - 25);
			} else {
				particle.setX(getX() + 25);
			}

			getWorld().addToMainStage(particle);

			scheduler.addOneShot(0.2f, () -> stopParticle(particle));
			scheduler.addOneShot(0.8f, () -> removeParticle(particle));

		} else if (event.equals("fireball")) {
			fireFireball();

			if (MathUtils.randomBoolean()) {
				playSound("h2_attack.ogg");
			} else {
				playSound("h2_attack2.ogg");
			}
		} else if (event.equals("kick")) {
			// The kick lands only if the target is within 10 units vertically and 0 to 50 units in
			// front.
			if (kickTarget != null) {
				float dx = kickTarget.getX() - getX();

				if (Math.abs(kickTarget.getCenterY() - getCenterY()) < 10) {
					if ((getScaleX() > 0 && dx < 50 && dx > 0) || (getScaleX() < 0 && dx > -50 && dx < 0)) {
						float dir;

						if (getScaleX() < 0) {
							dir = -200;
						} else {
							dir = 200;
						}

						// A target facing the same way, so hit from behind, gets 400 and type 1
						// instead of 200 and 0, and its facing is then set from the side of him it
						// stands on.
						if ((getScaleX() > 0 && kickTarget.getScaleX() > 0) || (getScaleX() < 0 && kickTarget.getScaleX() < 0)) {
							kickTarget.attackWithType(this, 0, dir, 400, 1);

							if (kickTarget.getX() < getX()) {
								kickTarget.setScaleX(-1);
							} else {
								kickTarget.setScaleX(1);
							}

						} else {
							kickTarget.attackWithType(this, 0, dir, 200, 0);
						}

						kickTarget.resetFlash();
						SoundManager.getInstance().play("hit");
					}
				}
			}
		}
	}

	@Override
	protected boolean isTargetInAttackRange() {
		// When the base check fails and he is not busy, a target in front, more than 64 above his
		// centre and within 300 units triggers a jump attack at 400 horizontal speed, and that
		// counts as in range.
		boolean result = super.isTargetInAttackRange();

		if (!result) {
			if (!isBusy()) {
				float dx = target.getX() - getX();
				scratchVector.x = dx;
				scratchVector.y = target.getCenterY() - getCenterY();

				if (dx > 0 && getScaleX() < 0) {
					return false;
				} else if (dx < 0 && getScaleX() > 0) {
					return false;
				} else if (scratchVector.y > 64 && scratchVector.len2() < 300 * 300) {
					if (setStateNoForce(jumpAttackState)) {
						target2 = target;
						setMaxSpeed(600);

						if (getScaleX() > 0) {
							setVelocityX(400);
						} else {
							setVelocityX(-400);
						}

						result = true;
					}
				}
			}
		}

		return result;
	}

	@Override
	public void collectNearby(Array heroes) {
		// The attack cooldown is cleared before the base class handles nearby heroes.
		setAttackCooldown(0);
		super.collectNearby(heroes);
	}

	@Override
	public void onWallHit(Array heroes) {
		// While aiming at a grabber, a wall hit first tries tryWallEscape; if that fails he gives
		// up the aim and releases through onGrab(null).
		if (!isBusy() && hasEffect(AimBehavior.class)) {
			if (!tryWallEscape()) {
				removeEffect(AimBehavior.class);
				aimBehavior = null;
				onGrab(null);
			}
		} else {
			super.onWallHit(heroes);
		}
	}

	@Override
	protected void onWeaponLost() {
		super.onWeaponLost();
		ammo = 10;
	}

	@Override
	public void findClosestTarget(Array heroes) {
		// Nearby heroes drop the aim, allow helpers, push the idle event back 6 s and start a 5 s
		// cooldown; idle is re-entered only if he was not already cooling down, so "idle2" shows
		// at once.
		if (heroes.size > 0) {
			removeEffect(AimBehavior.class);
			setSpawnsHelpers(true);
			idleTimer9 = 6;

			if (!isCoolingDown() && state == idleState) {
				cooldown = 5;
				setState(idleState, true);
			}

			cooldown = 5;
		}

		super.findClosestTarget(heroes);
	}

	@Override
	protected boolean canBeKnockedBack() {
		// No knockback mid jump attack.
		if (state == jumpAttackState) {
			return false;
		}

		return super.canBeKnockedBack();
	}
}
