/*
 * Drives a skeleton boss enemy as a state machine of named animation states, whose enter and exit
 * listeners play Spine animations and adjust movement, speed, effects or the weapon hitbox. The
 * per-frame updateBehavior counts down level-scaled timers that, while idle, make the boss step,
 * leap, drop its head, melee or charge. attackWithType, onContact and the animation event callback
 * feed further transitions in from outside. Completion listeners chain most one-shot animations on
 * to the next state, usually idle. Spawn tags read at construction unlock flight, invincibility, a
 * trail, leaping, dashing and diving. The headDetached flag changes body size, sight, turning and
 * parrying until the head is picked up again.
 */
package game.enemy;

import app.ai.Behavior;
import app.ai.HomingBehavior;
import app.ai.InvincibleEffect;
import app.ai.JitterChaseBehavior;
import app.ai.TrailEffectBehavior;
import app.collision.GameActor;
import app.events.IdGenerator;
import app.game4.AssetFiles;
import app.game4.Atlases;
import app.game4.BoardSlot;
import app.game4.GameSettings;
import app.game4.SoundManager;
import app.ids.Weapon;
import app.screen.ImageFactory;
import app.spine.SpineActor;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;

import game.level.CatchArea;
import game.level.EnemyHead;

public class SkeletonBoss extends BaseEnemy {
	/**
	 * Set to 0.05 s by the attack2 animation event and to 0.8 s when the second sword attack ends.
	 */
	protected float pauseTimer;
	/**
	 * Alternate idle whose only outgoing transition is the parry; entering it loops the idle
	 * animation through playIdle.
	 */
	private final AnimState guardIdleState = new AnimState("guard_idle");

	/**
	 * Event ids taken from the shared generator; this class fires them through fireEvent on death,
	 * on a parry, on being disarmed and on losing the head.
	 */
	public static final int dieState = IdGenerator.nextId();
	public static final int stunState = IdGenerator.nextId();
	public static final int defeatedState = IdGenerator.nextId();
	public static final int headlessState = IdGenerator.nextId();

	/**
	 * Free-standing head sprite that destroys itself when its countdown runs out. The countdown is
	 * 2.5 s by default, 9 s once attached, and 0.3 s after a hit while attached; a hit while
	 * unattached destroys it at once.
	 */
	public static class DetachedHead extends GameActor {

		private boolean attached;
		private float timer;
		private float pauseTimer;

		public DetachedHead() {
			setTransform(true);
			Actor actor = ImageFactory.atlasImage(Atlases.levelAtlas, "enemy4/head2");
			{
				addActor(actor);
				// Centres the image on the actor's origin, so rotation and scaling under
				// setTransform(true) pivot on the head's middle.
				actor.setX(-actor.getWidth() / 2);
				actor.setY(-actor.getHeight() / 2);
			}
			setHitboxScale(0.6f);
			pauseTimer = 0;
			timer = 2.5f;
		}

		@Override
		public void update(float delta) {
			super.update(delta);
			timer = timer - delta;
			if (timer < 0) {
				destroy();
			}
		}

		public boolean getAttached() {
			return attached;
		}

		/**
		 * Attaching restarts the countdown at 9 s; detaching leaves the remaining time unchanged.
		 */
		public void setAttached(boolean attached) {
			this.attached = attached;
			if (attached) {
				timer = 9f;
			}
		}

		@Override
		public void onCollision(Array attacks) {
			if (getAttached()) {
				timer = 0.3f;
			} else {
				destroy();
			}
		}

	}

	private final AnimState stepState = new AnimState("step");
	private final AnimState swordAttackState = new AnimState("attack_sword");
	private final AnimState swordAttack2State = new AnimState("attack_sword_2");
	private final AnimState parryState = new AnimState("parry");
	private final AnimState flyState = new AnimState("fly");
	private final AnimState grabbedState = new AnimState("grabbed");
	private final AnimState dashState = new AnimState("dash");
	private final AnimState divePatrolState = new AnimState("dive_patrol");
	private final AnimState diveChaseState = new AnimState("dive_chase");
	private final AnimState jumpWeaponState = new AnimState("jump_weapon_attack");
	private final AnimState jumpWeaponState2 = new AnimState("jump_weapon_attack2");
	private final AnimState meteorState = new AnimState("attack_meteor");
	private final AnimState dropHeadState = new AnimState("drop_head");
	private final AnimState pickHeadState = new AnimState("pick_head");

	/**
	 * Five pieces built in the constructor: index 0 is the body, 1 the head and 2 to 4 arms.
	 * onStaminaDepleted drops index 1 when the head is already off.
	 */
	private final Array headParts = new Array();
	/**
	 * Walking speed that maxSpeed is restored to after a dash; the constructor's setMaxSpeed call
	 * gets 1.5 times this value, 300.
	 */
	private final float baseSpeed = 200f;
	/** Top speed of the next lunge; 0 leaves it free. */
	private float dashSpeed;
	/**
	 * A single image reused by every showTrail call and shown for 0.1 s at a time.
	 */
	private final Image weaponTrail;
	/**
	 * True from the drop_head animation event until the head is picked up. While it is set the
	 * boss cannot see targets, turn, parry or start another head drop.
	 */
	private boolean headDetached = false;
	/**
	 * Seconds left in idle before the boss turns or steps; it starts between 0.2 and 0.6 s and is
	 * refilled by level.
	 */
	private float idleWaitTimer;
	/**
	 * These flags are set only from spawn tags in the constructor: flight (1), bonus drop with
	 * invincibility (2), leap (4), dash (5) and dive (6).
	 */
	private boolean flightUnlocked;
	private boolean hasBonusDrop;
	private boolean canLeap;
	private boolean canDash;
	private boolean canDive;
	/**
	 * Seconds before another charge check may run. It is set to 3 s (2 s from level 5) each time a
	 * charge is tried and counted down in updateBehavior.
	 */
	private float chargeCooldown;

	public SkeletonBoss(BaseEnemy.SpawnData context) {

		super(context);

		weaponTrail = ImageFactory.atlasImage(Atlases.levelAtlas, "weapon_trail");

		headDetached = false;

		// setMaxSpeed receives 300, and the maxSpeed field is then set directly to 200. dashState
		// raises the field to 600, and its exit listener drops it back to baseSpeed.
		setMaxSpeed(baseSpeed * 1.5f);
		// Full body with the head on; detachHead shrinks the second value to 60 and reattachHead
		// restores 105.
		setBodySize(40, 105, 45);
		setTransform(false);
		maxSpeed = baseSpeed;

		if (GameSettings.debugEnabled) {
		}

		// Declares which state may follow which. For example, idle may go to step, both sword
		// attacks, parry, dash, the jump weapon attack and both head states.
		idleState.addTransition(stepState);

		idleState.addTransition(swordAttackState);
		idleState.addTransition(swordAttack2State);
		stepState.addTransition(jumpState);
		idleState.addTransition(parryState);
		stepState.addTransition(parryState);
		guardIdleState.addTransition(parryState);
		parryState.addTransition(swordAttackState);
		flyState.addTransition(landingState);

		stepState.addTransition(dashState);
		idleState.addTransition(dashState);

		divePatrolState.addTransition(diveChaseState);
		diveChaseState.addTransition(swordAttackState);
		divePatrolState.addTransition(swordAttackState);

		idleState.addTransition(jumpWeaponState);

		meteorState.addTransition(landingState);

		idleState.addTransition(dropHeadState);
		idleState.addTransition(pickHeadState);

		stepState.addTransition(pickHeadState);

		// The skeleton's y offset of -15 matches the full body; detachHead moves it to 8 and
		// reattachHead moves it back to -15.
		animation = new SpineActor(Atlases.levelAtlas, AssetFiles.resolveFile("anim/tengkorak.skel"));
		animation.setY(-15);
		addActor(animation);

		headBone = animation.findBone("bone3");
		weaponAttach = animation.findBone("bone20");

		{
			// Reacts to named events keyed in the Spine animations; each branch handles one event
			// name, and other names are ignored.
			animation.setEventListener(new SpineActor.NameCallback() {

				// Halts walking only if the boss is still in stepState, so the delayed call cannot
				// stop a dash or other move that has since begun.
				private void stopIfStepping() {
					if (state == stepState) {
						setMoveDirection(0);
					}
				}

				@Override
				public void onEvent(String name) {
					// On a step event the boss moves in its facing direction for 0.2 s, after
					// which the delayed check stops it unless the state has changed.
					if (name.equals("step")) {
						if (getScaleX() > 0) {
							setMoveDirection(1);
						} else {
							setMoveDirection(-1);
						}
						scheduler.addOneShot(0.2f, () -> {
							stopIfStepping();
						});
						fireEvent(CharacterActor.EVENT_GUARD);
					} else if (name.equals("attack")) {
						// Locks the weapon hitbox for the swing; the sword states' exit listeners
						// unlock it.
						if (equippedWeapon != null) {
							equippedWeapon.getHitbox().lock();
						}
					} else if (name.equals("attack2")) {
						if (equippedWeapon != null) {
							equippedWeapon.getHitbox().lock();
						}
						// attack2 also lunges in the facing direction at 600, or at 800 from level
						// 5. For example, at level 5 facing left (negative scaleX) the lunge is
						// -800.
						pauseTimer = 0.05f;
						float speed;
						if (getLevel() >= 5) {
							speed = 800f;
						} else {
							speed = 600f;
						}
						float dir = (getScaleX() < 0f) ? -speed : speed;
						lunge(dir);
					} else if (name.equals("trail")) {
						showTrail();
					} else if (name.equals("drop_head")) {
						// The head is hidden and the body shrunk partway through the drop_head
						// animation, not when the state is entered.
						detachHead();
					}
				}

			});
		}

		{
			// Named reference to this boss for the lambdas below, which call its private play and
			// tick methods.
			final SkeletonBoss boss = this;

			guardIdleState.setEnterListener((stateId) -> boss.playIdle(stateId));

			// Entering idle sends a boss for which isOnGround() holds straight into dive patrol;
			// otherwise the idle loop plays.
			idleState.setEnterListener((stateId) -> boss.onIdleTick(stateId));

			stepState.setEnterListener(new AnimState.EnterListener() {

				@Override
				public void onEnter(int stateId) {
					String animName;
					// Picks one of two step animations at random. On completion the boss stops,
					// returns to idle and, if armed, tries a melee attack right away.
					if (MathUtils.randomBoolean()) {
						animName = "step";
					} else {
						animName = "step2";
					}
					animation.setAnimationWithListener(animName, false, 1f, new SpineActor.CompleteListener() {
						@Override
						public void onComplete() {
							setMoveDirection(0);
							setState(idleState, true);
							if (getEquippedWeapon() != null) {
								tryMeleeAttack();
							}
						}
					});
				}

			});
			// Stops walking however the step ends, including when another state interrupts it
			// before the completion listener runs.
			stepState.setExitListener(new AnimState.ExitListener() {

				@Override
				public void onExit() {
					setMoveDirection(0);
				}

			});

			attackedState.setEnterListener((stateId) -> boss.playHurt(stateId));

			attackState.setEnterListener((stateId) -> boss.playAttack(stateId));

			laughState.setEnterListener((stateId) -> boss.playLaugh(stateId));

			dizzyState.setEnterListener(new AnimState.EnterListener() {

				@Override
				public void onEnter(int stateId) {
					animation.setAnimation("dizzy", true, 1f);
				}

			});

			swordAttackState.setEnterListener(new AnimState.EnterListener() {

				@Override
				public void onEnter(int stateId) {
					// When isOnGround() holds, the boss uses the dive sword animation and goes on
					// to dive patrol; otherwise it uses the plain swing and returns to idle. Both
					// play at 1.3 times speed with the whip sound.
					if (isOnGround()) {
						animation.setAnimationWithListener("dive_attack_sword", false, 1.3f, new SpineActor.CompleteListener() {
							@Override
							public void onComplete() {
								setState(divePatrolState, true);
							}
						});
					} else {
						animation.setAnimationWithListener("attack_sword", false, 1.3f, new SpineActor.CompleteListener() {
							@Override
							public void onComplete() {
								setState(idleState, true);
							}
						});
					}
					SoundManager.getInstance().play("hero_whip");
				}

			});
			// Unlocks the hitbox that the attack event locked, whichever way the state ends.
			swordAttackState.setExitListener(new AnimState.ExitListener() {

				@Override
				public void onExit() {
					if (equippedWeapon != null) {
						equippedWeapon.getHitbox().unlock();
					}
				}

			});

			swordAttack2State.setEnterListener(new AnimState.EnterListener() {

				@Override
				public void onEnter(int stateId) {
					animation.setAnimationWithListener("attack_sword2", false, 1f, new SpineActor.CompleteListener() {
						@Override
						public void onComplete() {
							setState(idleState, true);
						}
					});
				}

			});
			// Besides unlocking the hitbox, this sets pauseTimer to 0.8 s after the charge attack.
			swordAttack2State.setExitListener(new AnimState.ExitListener() {

				@Override
				public void onExit() {
					if (equippedWeapon != null) {
						equippedWeapon.getHitbox().unlock();
					}
					pauseTimer = 0.8f;
				}

			});

			jumpState.setEnterListener((stateId) -> boss.playJump(stateId));

			landingState.setEnterListener(new AnimState.EnterListener() {

				@Override
				public void onEnter(int stateId) {
					String animName;
					// Uses the meteor landing animation when state is meteorState as this listener
					// runs, and the normal landing otherwise.
					if (state == meteorState) {
						animName = "meteor_landing";
					} else {
						animName = "landing";
					}
					animation.setAnimationWithListener(animName, false, 1f, new SpineActor.CompleteListener() {
						@Override
						public void onComplete() {
							setState(idleState, true);
						}
					});
				}

			});

			parryState.setEnterListener(new AnimState.EnterListener() {

				@Override
				public void onEnter(int stateId) {
					// Stops movement and plays the parry at 1.5 times speed before returning to
					// idle; tryParry applies the stun and counter logic.
					setMoveDirection(0);
					animation.setAnimationWithListener("parry", false, 1.5f, new SpineActor.CompleteListener() {
						@Override
						public void onComplete() {
							setState(idleState, true);
						}
					});
				}

			});

			flyState.setEnterListener(new AnimState.EnterListener() {

				@Override
				public void onEnter(int stateId) {
					animation.setAnimation("fly", false, 1f);
					// Friction is zero while flying, and the exit listener sets it back to 0.05.
					// The weapon hitbox is locked for 2 s and is unlocked early if flight ends
					// first.
					frictionCoeff = 0f;
					if (equippedWeapon != null) {
						equippedWeapon.getHitbox().lockFor(2.0f);
					}
				}
			});

			flyState.setExitListener(new AnimState.ExitListener() {

				@Override
				public void onExit() {
					frictionCoeff = 0.05f;
					if (equippedWeapon != null) {
						equippedWeapon.getHitbox().unlock();
					}
				}
			});

			grabbedState.setEnterListener(new AnimState.EnterListener() {

				@Override
				public void onEnter(int stateId) {
					animation.setAnimation("grabbed", false, 1.0f);
				}
			});

			dashState.setEnterListener(new AnimState.EnterListener() {

				@Override
				public void onEnter(int stateId) {
					animation.setAnimation("dash", true, 1.0f);
					// The dash runs at 600 in the facing direction. Exit restores baseSpeed and
					// stops movement, and startDash, turnAround and onHitStun can also end a dash
					// in idle.
					maxSpeed = 600;
					if (getScaleX() > 0) {
						setMoveDirection(1);
					} else {
						setMoveDirection(-1);
					}
				}
			});

			dashState.setExitListener(new AnimState.ExitListener() {

				@Override
				public void onExit () {
					maxSpeed = baseSpeed;
					setMoveDirection(0);
				}
			});

			divePatrolState.setEnterListener(new AnimState.EnterListener() {

				@Override
				public void onEnter(int stateId) {
					// Adds a JitterChaseBehavior with values 400 and 200 for the patrol; the exit
					// listener removes it by class.
					JitterChaseBehavior jc = new JitterChaseBehavior(getWorld(), 400, 200);
					addEffect(jc);
					animation.setAnimation("dive", true, 1f);
				}
			});

			divePatrolState.setExitListener(new AnimState.ExitListener() {

				@Override
				public void onExit() {
					removeEffect(JitterChaseBehavior.class);
				}
			});

			diveChaseState.setEnterListener(new AnimState.EnterListener() {

				@Override
				public void onEnter(int stateId) {
					// Homing is added only when a target exists; the dive loop still plays at 1.5
					// times speed without one.
					if (target != null) {
						HomingBehavior hb = new HomingBehavior();
						hb.setTarget(target);
						addEffect(hb);
					}
					animation.setAnimation("dive", true, 1.5f);
				}
			});

			diveChaseState.setExitListener(new AnimState.ExitListener() {

				@Override
				public void onExit() {
					removeEffect(HomingBehavior.class);
				}
			});

			jumpWeaponState.setEnterListener(new AnimState.EnterListener() {

				@Override
				public void onEnter(int stateId) {
					// This state has no completion listener; it ends when onLanded or the ground
					// ray in updateBehavior moves it to jumpWeaponState2.
					animation.setAnimation("attack_jump_weapon", false, 1f);
				}
			});

			jumpWeaponState2.setEnterListener(new AnimState.EnterListener() {

				@Override
				public void onEnter(int stateId) {
					animation.setAnimationWithListener("attack_jump_weapon2", false, 1f, new SpineActor.CompleteListener() {
						@Override
						public void onComplete() {
							setState(idleState, true);
						}
					});
				}
			});

			meteorState.setEnterListener(new AnimState.EnterListener() {

				@Override
				public void onEnter(int stateId) {
					animation.setAnimation("attack_meteor", false, 1f);
					// Tilt is zeroed for the meteor dive; the exit listener restores tilt 1 and
					// clears the rotation that beginStalk set.
					setTilt(0);
				}
			});

			meteorState.setExitListener(new AnimState.ExitListener() {
				@Override
				public void onExit() {
					setTilt(1f);
					setRotation(0f);
				}
			});

			dropHeadState.setEnterListener(new AnimState.EnterListener() {

				@Override
				public void onEnter(int stateId) {
					// The head actually comes off at the drop_head animation event; completion
					// returns to idle.
					animation.setAnimationWithListener("drop_head", false, 1f, new SpineActor.CompleteListener() {
						@Override
						public void onComplete() {
							setState(idleState, true);
						}
					});
				}
			});

			pickHeadState.setEnterListener(new AnimState.EnterListener() {

				@Override
				public void onEnter(int stateId) {
					// Completion goes to laugh, whose own listener then returns to idle.
					animation.setAnimationWithListener("pick_head", false, 1f, new SpineActor.CompleteListener() {
						@Override
						public void onComplete() {
							setState(laughState, true);
						}
					});
				}
			});

		}

		// Builds five pieces centred on their own origins: the body at index 0, the head 30 up at
		// index 1, and three arms at random x offsets between -30 and 30.
		for (int i = 0; i < 5; i++) {
			GameActor part = new GameActor();
			part.setTransform(true);
			part.setHitboxScale(0.6f);

			Actor image;

			if (i == 0) {
				image = ImageFactory.atlasImage(Atlases.levelAtlas, "enemy4/body");
			} else if (i == 1) {
				image = ImageFactory.atlasImage(Atlases.levelAtlas, "enemy4/head2");
				part.setY(30);
			} else {
				image = ImageFactory.atlasImage(Atlases.levelAtlas, "enemy4/arm");
				part.setX(MathUtils.random(-30, 30));
			}
			image.setPosition(-image.getWidth() / 2, -image.getHeight() / 2);
			part.addActor(image);

			headParts.add(part);
		}

		// The first idle pause, 0.2 to 0.6 s, is shorter than the later ones.
		idleWaitTimer = MathUtils.random(0.2f, 0.6f);

		if (hasSpawnTag(1)) {
			flightUnlocked = true;
		}

		if (hasSpawnTag(2)) {
			hasBonusDrop = true;
		}

		// Tag 3 only adds the trail effect, which onStaminaDepleted removes.
		if (hasSpawnTag(3)) {
			addEffect(new TrailEffectBehavior());
		}

		if (hasSpawnTag(4)) {
			canLeap = true;
		}

		if (hasSpawnTag(5)) {
			canDash = true;
		}

		if (hasSpawnTag(6)) {
			canDive = true;
		}
	}

	/**
	 * Scheduled by startDash; it leaves the boss alone unless the boss is still dashing.
	 */
	private void returnIfDashing () {
		if (state == dashState) {
			setState(idleState, true);
		}
	}

	@Override
	protected void onAttackStart() {
		super.onAttackStart();
		if (isOnGround()) {
			setStateNoForce(diveChaseState);
		}
	};

	/**
	 * Forces a stepping boss back to idle first, then returns whether attackState was entered.
	 * onContact uses the result to decide whether to launch a head.
	 */
	public boolean tryStepBack() {
		if ((state == stepState)) {
			setState(idleState, true);
		}
		if (setStateNoForce(attackState)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Forces idle from any state except flyState; while flying it leaves the state unchanged.
	 */
	public void exitFly() {
		if (state != flyState) {
			setState(idleState, true);
		}
	}

	@Override
	protected void onStaminaDepleted () {
		if (headDetached) {
			if (headParts.get(1) != null) {
				headParts.removeIndex(1);
			}
		}
		fireEvent(dieState);
		playSound("enemy4_die");
		if (flag) {
			markJumped();
		}
		removeEffect(TrailEffectBehavior.class);
		super.onStaminaDepleted();
		destroy();
	}

	@Override
	public void beginStalk() {
		super.beginStalk();
		playSound("enemy4_show");
		Behavior shield = findEffect(InvincibleEffect.class);
		if (shield != null) {
			shield.setEnabled(true);
			shield.update(0);
		}
		if (target != null) {
			if (isFalling() && meteorReady) {
				scratchVector.x = target.getX() - getX();
				scratchVector.y = target.getY() - getY();
				// The signed angle between the path to the target and straight down must be under
				// 45 degrees either way. Values above 180 wrap, so 350 counts as -10 and qualifies
				// while 60 does not.
				float angle = scratchVector.angleDeg(new Vector2(0, -1));
				if (Math.abs((angle > 180) ? (angle - 360f) : angle) < 45f) {
					setState(meteorState, true);
					// The boss flies at 500 straight at the target and rotates to match, mirrored
					// for a left-facing boss.
					scratchVector.setLength(500f);
					setVelocity(scratchVector);
					if (getScaleX() < 0) {
						setRotation(-scratchVector.angleDeg(Vector2.Y));
					} else {
						setRotation(scratchVector.angleDeg(Vector2.Y));
					}
				}
			}
		}
	}

	@Override
	public void onSpawn() {
		super.onSpawn();
		if (hasBonusDrop) {
			addEffect(new InvincibleEffect());
		}
	}

	@Override
	protected void updateBehavior(float delta) {
		super.updateBehavior(delta);

		// Idle
		if (state == idleState) {
			// When the countdown passes zero the boss turns or steps, then refills the countdown
			// by level. It is 1.0 to 1.2 s at level 0 and falls to 0.4 to 0.5 s at level 5; any
			// other level keeps the 1.0 to 1.2 s set first.
			idleWaitTimer = idleWaitTimer - delta;
			if (idleWaitTimer < 0) {
				// When the wait ends, the boss turns at an edge (hasGroundAhead() is true when the
				// point ahead below its feet is free), else it steps.
				if (turnAtEdges && hasGroundAhead()) {
					setScaleX(-getScaleX());
				} else {
					setState(stepState, true);
				}
				idleWaitTimer = MathUtils.random(1.0f, 1.2f);
				if (getLevel() == 0) {
					idleWaitTimer = MathUtils.random(1.0f, 1.2f);
				} else if (getLevel() == 1) {
					idleWaitTimer = MathUtils.random(0.7f, 0.9f);
				} else if (getLevel() == 2) {
					idleWaitTimer = MathUtils.random(0.5f, 0.7f);
				} else if (getLevel() == 3) {
					idleWaitTimer = MathUtils.random(0.5f, 0.7f);
				} else if (getLevel() == 4) {
					idleWaitTimer = MathUtils.random(0.5f, 0.7f);
				} else if (getLevel() == 5) {
					idleWaitTimer = MathUtils.random(0.4f, 0.5f);
				}
			}
		}

		// Second idle check: the leap and head-drop timers run only while the target can receive a
		// hit.
		if (state == idleState) {

			if (target != null) {
				if (target.canReceiveHit()) {
					if (canLeap) {
						// The leap timer counts down only while the boss faces the target. When it
						// fires, the boss leaps only if the target is within 200 horizontally and
						// less than 100 above its feet; for example, dx 150 and dy 40 gives
						// velocity ±600 by facing and 450 upward.
						float targetDx = target.getX() - getX();
						float targetDy = target.getBottom() - getBottom();
						if (isFacingTarget()) {
							jumpTimer = jumpTimer - delta;
							if (jumpTimer < 0) {
								jumpTimer = MathUtils.random(1.0f, 1.2f);
								if (getLevel() == 1) {
									jumpTimer = MathUtils.random(0.7f, 1.0f);
								} else if (getLevel() == 2) {
									jumpTimer = MathUtils.random(0.5f, 0.7f);
								} else if (getLevel() == 3) {
									jumpTimer = MathUtils.random(0.4f, 0.6f);
								} else if (getLevel() == 4) {
									jumpTimer = MathUtils.random(0.4f, 0.6f);
								} else if (getLevel() == 5) {
									jumpTimer = MathUtils.random(0.2f, 0.3f);
								}
								if (Math.abs(targetDx) < 200) {
									if (targetDy < 100) {
										setVelocity((getScaleX() < 0) ? -600 : 600, 450);
									}
								}
							}
						}
					}
					if (canDive) {
						if (state == idleState) {
							// The dive timer is 1.0 to 2.0 s, shortened by level down to 0.3 to
							// 0.5 s from level 4; each expiry tries a head drop.
							diveTimer = diveTimer - delta;
							if (diveTimer < 0) {
								diveTimer = MathUtils.random(1.0f, 2.0f);
								if (getLevel() == 1) {
									diveTimer = MathUtils.random(0.7f, 1.4f);
								} else if (getLevel() == 2) {
									diveTimer = MathUtils.random(0.5f, 1.0f);
								} else if (getLevel() == 3) {
									diveTimer = MathUtils.random(0.4f, 0.7f);
								} else if (getLevel() >= 4) {
									diveTimer = MathUtils.random(0.3f, 0.5f);
								}
								tryDiveStrike();
							}
						}
					}
				}
			}

		} else if (state == jumpWeaponState) {

			// While falling, a downward ray from the feet whose result is above -1 switches to
			// jumpWeaponState2 early; onLanded does the same on touching down.
			if (getVelocityY() < 0f) {
				if (getWorld().castRay(getX(), getBottom(), 0, -1f, 10f, 70f) > -1) {
					setState(jumpWeaponState2, true);
				}
			}

		}

		// Only an armed boss runs the melee and charge checks.
		if (getEquippedWeapon() != null) {

			// Melee checks repeat every 0.5 s at level 0, shortening to 0.2 s at level 5.
			attackCheckTimer -= delta;
			if (attackCheckTimer < 0) {
				attackCheckTimer = 0.5f;
				if (getLevel() == 1) {
					attackCheckTimer = 0.4f;
				} else if (getLevel() == 2) {
					attackCheckTimer = 0.35f;
				} else if (getLevel() == 3) {
					attackCheckTimer = 0.3f;
				} else if (getLevel() == 4) {
					attackCheckTimer = 0.3f;
				} else if (getLevel() == 5) {
					attackCheckTimer = 0.2f;
				}
				tryMeleeAttack();
			}

			// While chargeCooldown is positive the charge check timer is frozen. Once the cooldown
			// runs out, checks repeat every 1 s at level 0, down to 0.3 s at level 5.
			if (chargeCooldown > 0) {
				chargeCooldown -= delta;
			} else {
				chargeCheckTimer -= delta;
				if (chargeCheckTimer < 0) {
					chargeCheckTimer = 1f;
					if (getLevel() == 1) {
						chargeCheckTimer = 0.8f;
					} else if (getLevel() == 2) {
						chargeCheckTimer = 0.7f;
					} else if (getLevel() == 3) {
						chargeCheckTimer = 0.6f;
					} else if (getLevel() == 4) {
						chargeCheckTimer = 0.5f;
					} else if (getLevel() == 5) {
						chargeCheckTimer = 0.3f;
					}
					tryChargeAttack();
				}
			}
		}
	}

	/**
	 * Countdown timers for leaping, melee checks, charge checks and head drops, all driven in
	 * updateBehavior; meteorReady gates the meteor dive in beginStalk.
	 */
	private float jumpTimer;
	private float attackCheckTimer;
	private float chargeCheckTimer;
	private boolean meteorReady;
	private float diveTimer;

	/**
	 * When isOnGround() holds this defers to tryDiveAttack; otherwise it needs idle, and it falls
	 * back to a plain melee check when canDash is off or tryDashAttack declines. Reach is weapon
	 * range plus 80, or 120 unarmed. For example, range 50 gives 130, so a target 100 away and 20
	 * higher starts a melee.
	 */
	private void tryMeleeAttack() {

		if (target == null) {
			return;
		}

		if (!target.canReceiveHit()) {
			return;
		}

		if (isOnGround()) {
			tryDiveAttack();
			return;
		}

		if (state != idleState) {
			return;
		}

		float range;
		Weapon weapon = getEquippedWeapon();
		if (weapon != null) {
			range = weapon.getRange() + 80;
		} else {
			range = 120;
		}
		// The jump weapon attack takes precedence when enabled and possible
		if (!canDash || !tryDashAttack()) {
			float targetDy = target.getBottom() - getBottom();
			if (((targetDy > -70) && (targetDy < 70)) && (Math.abs(target.getX() - getX()) < range)) {
				startMelee();
			}
		}
	}

	/**
	 * Charges only from idle, at a hittable target whose feet are more than 1 below and less than
	 * 50 above the boss's. The target must also be beyond the minimum and within the maximum range
	 * (150 to 300, or 100 to 350 from level 5) and reachable. The boss then faces the target,
	 * tries swordAttack2State and sets the cooldown whether or not that state was entered. For
	 * example, at level 2 with dx -200 and dy 10 it turns left and charges.
	 */
	private void tryChargeAttack() {

		if (chargeCooldown > 0) {
			return;
		}

		if (state != idleState) {
			return;
		}

		if (target == null) {
			return;
		}

		if (!target.canReceiveHit()) {
			return;
		}

		float dy = target.getBottom() - getBottom();
		if (dy > -1) {
			if (dy < 50) {
				float dx = target.getX() - getX();
				float maxRange;
				float minRange;
				if (getLevel() >= 5) {
					maxRange = 350;
					minRange = 100;
				} else {
					maxRange = 300;
					minRange = 150;
				}
				if (Math.abs(dx) < maxRange) {
					if (Math.abs(dx) > minRange) {
						if (getWorld().canReach(this, target, 10, maxRange)) {
							if (target.getX() > getX()) {
								setScaleX(1f);
							} else {
								setScaleX(-1f);
							}
							setStateNoForce(swordAttack2State);
							chargeCooldown = 3;
							if (getLevel() >= 5) {
								chargeCooldown = 2;
							}
						}
					}
				}
			}
		}

	}

	/**
	 * Acts only in either dive state, using the same reach and ±70 vertical band as tryMeleeAttack
	 * before starting a melee.
	 */
	private void tryDiveAttack() {
		if ((state == divePatrolState) || (state == diveChaseState)) {
			float range;
			Weapon weapon = getEquippedWeapon();
			if (weapon != null) {
				range = weapon.getRange() + 80;
			} else {
				range = 120;
			}
			float targetDy = target.getBottom() - getBottom();
			if (((targetDy > -70) && (targetDy < 70)) && (Math.abs(target.getX() - getX()) < range)) {
				startMelee();
			}
		}
	}

	/**
	 * Needs the boss to face the target, with the target 160 to 400 away horizontally and within
	 * 100 vertically. A box |dx| wide and 230 tall on the facing side must be free, and canReach
	 * gets |dx| plus 100. For example, facing right at dx 250 checks x to x+250 and passes 350.
	 */
	private boolean tryDashAttack() {
		float dx = target.getX() - getX();
		float dy = target.getBottom() - getBottom();

		if (dx > 0) {
			if (getScaleX() < 0) {
				return false;
			}
		}
		if (dx < 0) {
			if (getScaleX() > 0) {
				return false;
			}
		}
		if (Math.abs(dx) > 400) {
			return false;
		}
		if (Math.abs(dx) < 160) {
			return false;
		}
		if (Math.abs(dy) > 100) {
			return false;
		}

		// Rectangle.tmp is a shared static scratch instance, so its values hold only until the
		// next user overwrites them.
		Rectangle area = Rectangle.tmp;

		area.setWidth(Math.abs(dx));
		area.setHeight(230);

		if (getScaleX() > 0) {
			area.x = getX();
		} else {
			area.x = getX() - area.width;
		}
		area.y = getY();
		if (!getWorld().isAreaFree(area, true)) {
			return false;
		}

		if (!getWorld().canReach(this, target, 10, area.width + 100)) {
			return false;
		}

		// After entering jumpWeaponState the boss lunges at dx under a 600 cap, so dx -250 gives
		// velocity -250.
		if (setStateNoForce(jumpWeaponState)) {
			setDashSpeed(600);
			lunge(dx * 1f);
			return true;
		}
		return false;
	}

	/**
	 * Drops the head only when the boss is not already headless and faces the target 160 to 450
	 * away, with the target no more than 40 above, on nearly flat ground.
	 */
	private void tryDiveStrike() {

		if (headDetached) {
			return;
		}

		float dx = target.getX() - getX();
		float dy = target.getBottom() - getBottom();

		if (dx > 0) {
			if (getScaleX() < 0) {
				return;
			}
		}
		if (dx < 0) {
			if (getScaleX() > 0) {
				return;
			}
		}
		if (Math.abs(dx) > 450) {
			return;
		}
		if (Math.abs(dx) < 160) {
			return;
		}
		if (dy > 40) {
			return;
		}

		// The slope normal must lie within 10 degrees of straight up; an angle of 355 wraps to -5
		// and passes, while 20 fails.
		float slopeAngle = getSlopeNormal().angleDeg(Vector2.Y);
		if (Math.abs((slopeAngle > 180) ? (slopeAngle - 360f) : slopeAngle) > 10) {
			return;
		}

		setStateNoForce(dropHeadState);
	}

	@Override
	public boolean isRunning() {
		if (state == stepState) {
			return true;
		}
		return super.isRunning();
	}

	@Override
	public void turnAround() {
		if (state == dashState) {
			setState(idleState, true);
			return;
		}
		if (headDetached) {
			return;
		}
		super.turnAround();
	}

	/**
	 * Called 0.3 s after a parry as the counter; it only requires a target that can still receive
	 * a hit.
	 */
	private void attackIfInRange() {
		if (target != null) {
			if (target.canReceiveHit()) {
				startMelee();
			}
		}
	}

	public void grab() {
		setState(grabbedState, true);
	}

	@Override
	public void resetTarget() {
		super.resetTarget();
		if (isOnGround()) {
			setState(divePatrolState, true);
		}
	}

	public boolean isDashing() {
		return (state == dashState);
	}

	private static void removeImage(Image image) {
		image.remove();
	}

	/**
	 * Needs a target the boss faces; entering parryState stuns the target. Counter odds are 25, 50
	 * or 70 percent at levels 3, 4 and 5+ when the target has more than 1 stamina, and otherwise
	 * 20 percent from level 3. Each parry raises parryCount, and at 3 (5 from level 5) the boss is
	 * disarmed instead of countering, for example on the third parry at level 2.
	 */
	private boolean tryParry() {
		if (target == null) {
			return false;
		}
		if ((target.getX() > getX()) && (getScaleX() < 0)) {
			return false;
		}
		if ((target.getX() < getX()) && (getScaleX() > 0)) {
			return false;
		}
		boolean parried = setStateNoForce(parryState);
		if (parried) {
			fireEvent(stunState);
			target.becomeDizzy();
			SoundManager.getInstance().play("enemy4_parry");
			SoundManager.getInstance().play("hit");
			boolean counter = false;
			if (target.getStamina() > 1) {
				if (getLevel() == 3) {
					counter = MathUtils.randomBoolean(0.25f);
				} else if (getLevel() == 4) {
					counter = MathUtils.randomBoolean(0.5f);
				} else if (getLevel() >= 5) {
					counter = MathUtils.randomBoolean(0.7f);
				}
			} else {
				if (getLevel() >= 3) {
					counter = MathUtils.randomBoolean(0.2f);
				}
			}
			int maxParry = 5;
			parryCount += 1;
			if (getLevel() < 5) {
				maxParry = 3;
			}
			// Too many parries in a row cost the boss its weapon
			if (parryCount >= maxParry) {
				fireEvent(defeatedState);
				SoundManager.getInstance().play("hit");
				equipWeapon(null);
			} else {
				if (counter) {
					final SkeletonBoss boss = this;
					scheduler.addOneShot(0.3f, () -> {
						boss.attackIfInRange();
					});
				}
			}
		}
		return parried;
	}

	private int parryCount;

	/**
	 * The cap applies to the next lunge only, because lunge clears it.
	 */
	public void setDashSpeed(float dashSpeed) {
		this.dashSpeed = dashSpeed;
	}

	/** Throws the boss along x at the signed speed, held to the dash speed set for it. */
	public void lunge(float speedX) {
		// Because the cap is consumed on use, a later lunge from the attack2 event is unclamped
		// unless the cap is set again. For example, a cap of 600 turns -900 into -600.
		if (dashSpeed > 0) {
			speedX = MathUtils.clamp(speedX, -dashSpeed, dashSpeed);
			dashSpeed = 0;
		}
		setVelocityX(speedX);
	}

	/**
	 * Enters the dash only when allowed, then schedules returnIfDashing through the scheduler so a
	 * dash still running later drops back to idle. Returns whether the dash began.
	 */
	public boolean startDash() {
		if (setStateNoForce(dashState)) {
			final SkeletonBoss boss = this;
			scheduler.addTween(3.0f, 111331, () -> {
				boss.returnIfDashing();
			});
			return true;
		}
		return false;
	}

	public void startMelee() {
		setStateNoForce(swordAttackState);
	}

	@Override
	public void playAlert() {
		if (isFalling()) {
			return;
		}
		super.playAlert();
	}

	public void startFly() {
		setState(flyState, true);
	}

	/**
	 * Hides the head slot with zero alpha and shrinks the body from 105 to 60 while keeping the
	 * feet in place. With y as the centre, a bottom at 100 gives y 130. It also fires
	 * headlessState and removes invincibility.
	 */
	private void detachHead() {
		animation.getSkeleton().findSlot("tengkorak/head").getColor().a = 0f;
		headDetached = true;

		float bottom = getBottom();
		setBodySize(40, 60, 45);
		setY(bottom + getHeight() / 2);
		animation.setY(8);

		fireEvent(headlessState);

		if (hasEffect(InvincibleEffect.class)) {
			removeEffect(InvincibleEffect.class);
		}
	}

	/**
	 * Reverses detachHead: a bottom at 100 now gives y 152.5 for the 105 body, and tag 2 bosses
	 * regain invincibility.
	 */
	private void reattachHead() {
		animation.getSkeleton().findSlot("tengkorak/head").getColor().a = 1f;
		headDetached = false;

		float bottom = getBottom();
		setBodySize(40, 105, 45);
		setY(bottom + getHeight() / 2);
		animation.setY(-15);

		if (hasBonusDrop) {
			addEffect(new app.ai.InvincibleEffect());
		}
	}

	private void playIdle(int stateId) {
		animation.setAnimation("idle", true, 1f);
	}

	private void onIdleTick(int stateId) {
		if (isOnGround()) {
			setState(divePatrolState, true);
		} else {
			animation.setAnimation("idle", true, 1f);
		}
	}

	/**
	 * A stateId of 1 picks the stomped animation, and any other value the attacked one.
	 */
	private void playHurt(int stateId) {
		String animName;
		if (stateId == 1) {
			animName = "stomped";
		} else {
			animName = "attacked";
		}
		animation.setAnimation(animName, false, 1f);
	}

	/**
	 * Attack and laugh both return to idle through ReturnToIdle when the animation completes.
	 */
	private void playAttack(int stateId) {
		animation.setAnimationWithListener("attack", false, 1f, new ReturnToIdle(this));
	}

	private void playLaugh(int stateId) {
		animation.setAnimationWithListener("laugh", false, 1f, new ReturnToIdle(this));
		playSound("enemy4_laugh");
	}

	private void playJump(int stateId) {
		animation.setAnimation("jump", false, 1f);
	}

	/**
	 * Attaches the single trail image 30 below the origin and removes it 0.1 s later.
	 */
	private void showTrail () {
		Image image = weaponTrail;
		image.setY(-30);
		addActor(image);
		scheduler.addOneShot(0.1f, () -> {
			SkeletonBoss.removeImage(image);
		});
	}

	@Override
	protected boolean canBeKnockedBack() {
		if (state == jumpWeaponState) {
			return false;
		}
		if (state == meteorState) {
			return false;
		}
		return super.canBeKnockedBack();
	}

	@Override
	protected boolean canSeeTarget(GameActor target) {
		if (headDetached) {
			return false;
		} else {
			return super.canSeeTarget(target);
		}
	}

	@Override
	public void onLanded(Array attacks) {
		super.onLanded(attacks);
		if (state == jumpWeaponState) {
			setState(jumpWeaponState2, true);
		}
	}

	@Override
	public void onHitStun(Array attacks) {
		super.onHitStun(attacks);
		if (state != attackedState) {
			if (state == dashState) {
				setState(idleState, true);
			} else {
				setScaleX(-getScaleX());
			}
		}
	}

	@Override
	public void onRemoved() {
		super.onRemoved();
		removeEffect(InvincibleEffect.class);
	}

	@Override
	public int attackWithType (GameActor attacker, float x, float y, float resistance, int damageType) {
		boolean parry = false;
		Actor shieldItem = null;
		if (getEquippedWeapon() != null) {
			if (attacker instanceof BoardSlot) {
				shieldItem = ((BoardSlot)attacker).getItem();
				if (shieldItem != null) {
					parry = true;
					int difficulty = getLevel();
					if (difficulty == 0) {
						parry = MathUtils.randomBoolean(0.3f);
					} else if (difficulty == 1) {
						parry = MathUtils.randomBoolean(0.5f);
					} else if (difficulty == 2) {
						parry = MathUtils.randomBoolean(0.7f);
					}
					if (parry) {
						if ((shieldItem.getX() > getX()) && (getScaleX() < 0)) {
							parry = false;
						}
						if ((shieldItem.getX() < getX()) && (getScaleX() > 0)) {
							parry = false;
						}
					}
					if (GameSettings.debugEnabled) {
					}
				}
			}
		}
		if (parry && !headDetached) {
			// An item that is a Hero becomes the attack target before the parry is tried.
			if (shieldItem instanceof Hero) {
				startAttack((Hero)shieldItem);
			}
			// 2 reports the attack as parried
			if (tryParry()) {
				return 2;
			}
		}
		return super.attackWithType(attacker, x, y, resistance, ((!isFalling() && (resistance <= 0)) ? 1 : 0));
	}

	@Override
	protected void onGrabbed(CatchArea area) {
		super.onGrabbed(area);
		if (isOnGround()) {
			setState(divePatrolState, true);
		}
	}

	@Override
	public int getKind() {
		return 4;
	}

	public boolean isFlightUnlocked () {
		return flightUnlocked;
	}

	/**
	 * Returns the live array held in the field.
	 */
	public Array getHeadParts() {
		return headParts;
	}

	@Override
	public void onContact (GameActor other) {
		super.onContact(other);
		if (other instanceof EnemyHead) {
			EnemyHead head = (EnemyHead)other;
			float dx = other.getX() - getX();
			float dy = other.getBottom() - getBottom();
			if (head.getState() == 1) {
				if (dy < 10) {
					if ((dx < 0) && (getScaleX() < 0) || (dx > 0) && (getScaleX() > 0)) {
						if (other.getY() < getY()) {
							if (tryStepBack()) {
								head.launch(getScaleX());
							}
						}
					}
				}
			} else if (head.getState() == 3) {
				if (headDetached) {
					if (dy < 64) {
						if ((dx < 0 && getScaleX() < 0) || (dx > 0 && getScaleX() > 0)) {
							Rectangle area = Rectangle.tmp;
							area.width = 100;
							area.height = 60;
							if (getScaleX() > 0) {
								area.x = getX();
							} else {
								area.x = getX() - area.width;
							}
							area.y = getTop();
							if (getWorld() != null) {
								if (getWorld().isAreaFree(area, true)) {
									if (setStateNoForce(pickHeadState)) {
										head.destroy();
										reattachHead();
									}
								}
							}
						}
					}
				}
			}
		}
	}

}
