/*
 * Runs a flying boss as a state machine of AnimStates. The constructor gives each state enter and
 * exit listeners that play a Spine animation, switch the wander and seek movers on or off, and
 * turn two weapon hitboxes on or off. Most one-shot animations return her to patrol when they
 * complete. Each frame, updateBehavior counts down timers that try the attacks, raises a
 * low-health event while stamina is low, and pins each hitbox to its bone. die schedules an escape
 * 3 s later, and startFusion moves her along a two-point path while setEnabled refuses to turn her
 * back on.
 */
package game.enemy;

import app.ai.Behavior;
import app.ai.PathFollowBehavior;
import app.ai.SeekBehavior;
import app.ai.WanderBehavior;

import app.collision.GameActor;
import app.events.IdGenerator;
import app.game4.AssetFiles;
import app.game4.Atlases;
import app.game4.GameSettings;
import app.game4.SoundManager;
import com.esotericsoftware.spine.Bone;
import game.item.Pickup;
import app.screen.ImageFactory;
import app.spine.SpineActor;
import app.spine.SpineMeshActor;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class PiniBoss extends RevivableEnemy {
	/**
	 * Set to 0.1 on entering the attacked state, and cleared on leaving it and on stamina
	 * depletion.
	 */
	protected float hitStunTimer;
	/**
	 * Only patrol has a transition into this state, and entering it runs onTriggered.
	 */
	private final AnimState triggerState = new AnimState("trigger");
	/** The strike the base enters when she hits her target (onAttackHit): it ends in patrol as her own attacks do. */
	private final AnimState basicAttackState = attackState;
	/**
	 * Unique event id that updateBehavior fires every 3 s while the stamina ratio is at or below
	 * 0.4 and she is not fusing.
	 */
	public static final int LOW_HEALTH_STATE = IdGenerator.nextId();
	/**
	 * Null until onAdded and again after onRemoved. Attack1, attack3 and attackUp use the left
	 * hitbox; attack2 uses the right one, with its vertical range raised to 700.
	 */
	private Hitbox leftWeapon;
	private Hitbox rightWeapon;
	/**
	 * Set by onHurt and never cleared here; it gates attack3.
	 */
	private boolean enraged;
	/**
	 * The attack timers count seconds and start at 0, so the first frame with a hittable target
	 * tries every attack.
	 */
	private float attack1Timer;
	private float attack2Timer;
	private float attack3Timer;
	private float attackUpTimer;
	/**
	 * Set by startFusion; it stops the low-health event.
	 */
	private boolean fusing;
	private float lowHealthTimer;
	private PathFollowBehavior fusionCurve;
	final AnimState patrolState = new AnimState("patrol");
	private final AnimState chaseState = new AnimState("chase");
	private final AnimState attack1State = new AnimState("attack1");
	private final AnimState attack2State = new AnimState("attack2");
	private final AnimState attack3State = new AnimState("attack3");
	private final AnimState attackUpState = new AnimState("attack up");
	private final AnimState escapeState = new AnimState("escape");
	private final AnimState fusionState = new AnimState("fusion");
	/**
	 * Enabled only while in patrol.
	 */
	private final WanderBehavior flyMover = new WanderBehavior(1280f, 192f);
	/**
	 * Chase runs it at speed 300 and attack3 at 700; each of those states points it at the target
	 * first.
	 */
	private final SeekBehavior chaseMover = new SeekBehavior();
	/**
	 * A circle of radius 75 that tryAttack1 and tryAttack2 place ahead of her to test overlap with
	 * the target.
	 */
	private final GameActor groundProbe = new GameActor();
	/**
	 * The two bones whose pose places the left and right hitboxes each frame.
	 */
	private Bone leftBone;
	private Bone rightBone;

	public PiniBoss(BaseEnemy.SpawnData spawnData) {
		super(spawnData);
		setTransform(true);
		attackEnabled = false;
		setBodySize(65f, 146.9f);
		setMaxStamina(70);
		if (GameSettings.debugEnabled) {
		} else {
		}
		setMaxHealth(300);
		groundProbe.setRadius(75);
		maxSpeed = 300;
		addActor(animation = new SpineMeshActor(AssetFiles.resolveFile("anim/pini.atlas"), AssetFiles.resolveFile("anim/pini.skel")));
		animation.setScale(1.3f);
		animation.setX(0);
		animation.setY(0);
		patrolState.addTransition(triggerState);
		// Spine events switch a weapon off mid-animation. The null checks cover events that fire
		// while no hitbox exists, and the right weapon's vertical range goes back to 400, as it
		// does on leaving attack2.
		animation.setEventListener(new SpineActor.NameCallback() {
			@Override
			public void onEvent(String name) {
				if (name.equals("weapon_left_off")) {
					if (leftWeapon != null) {
						leftWeapon.setEnabled(false);
					}
				} else if (name.equals("weapon_right_off")) {
					if (rightWeapon != null) {
						rightWeapon.setEnabled(false);
						rightWeapon.setRangeY(400);
					}
				}
			}
		});
		leftBone = animation.findBone("bone13");
		rightBone = animation.findBone("bone12");
		setStaminaRatio(0);
		addEffect(flyMover);
		addEffect(chaseMover);
		// Height limit of 40 for the seek mover.
		chaseMover.setHeightLimit(2 * 20);
		// Both movers start off; only the enter listeners of patrol, chase and attack3 switch them
		// on.
		flyMover.setEnabled(false);
		chaseMover.setEnabled(false);
		idleState.setEnterListener(null);
		// Patrol and chase link to each other and to every attack. The attack states other than
		// attack3 have no transition back; they return through setState(patrolState, true) on
		// completion.
		patrolState.addTransition(chaseState);
		chaseState.addTransition(patrolState);
		patrolState.addTransition(attack1State);
		chaseState.addTransition(attack1State);
		patrolState.addTransition(attack2State);
		chaseState.addTransition(attack2State);
		patrolState.addTransition(attack3State);
		chaseState.addTransition(attack3State);
		attack3State.addTransition(patrolState);
		patrolState.addTransition(attackUpState);
		chaseState.addTransition(attackUpState);
		laughState.setEnterListener(new AnimState.EnterListener() {
			@Override
			public void onEnter(int id) {
				animation.setAnimationWithListener("laugh", false, 1f, new SpineActor.CompleteListener() {
					@Override
					public void onComplete() {
						setState(patrolState, true);
					}
				});
				playTaunt();
			}
		});
		patrolState.setEnterListener(new AnimState.EnterListener() {
			@Override
			public void onEnter(int id) {
				animation.setAnimation("fly", true, 1f);
				flyMover.setRetargetTime(1);
				flyMover.setEnabled(true);
				// A zero targetPosition is treated as unset, so the wander keeps its default
				// target.
				if (!targetPosition.isZero()) {
					flyMover.setWanderTarget(targetPosition.x, targetPosition.y);
				}
			}
		});
		patrolState.setExitListener(new AnimState.ExitListener() {
			@Override
			public void onExit() {
				// Without this the wander would keep steering her in attack and hit states.
				flyMover.setEnabled(false);
			}
		});
		chaseState.setEnterListener(new AnimState.EnterListener() {
			@Override
			public void onEnter(int id) {
				animation.setAnimation("chase", true, 1f);
				chaseMover.setEnabled(true);
				chaseMover.setMaxSpeed(300);
			}
		});
		chaseState.setExitListener(new AnimState.ExitListener() {
			@Override
			public void onExit() {
				chaseMover.setEnabled(false);
			}
		});
		basicAttackState.setEnterListener(new AnimState.EnterListener() {
			@Override
			public void onEnter(int id) {
				animation.setAnimationWithListener("attack1", false, 1f, new SpineActor.CompleteListener() {
					@Override
					public void onComplete() {
						setState(patrolState, true);
					}
				});
			}
		});
		basicAttackState.setExitListener(new AnimState.ExitListener() {
			@Override
			public void onExit() {
				// Zeroing the horizontal velocity on exit stops momentum from the strike carrying
				// into the next state.
				setVelocityX(0f);
			}
		});
		attack1State.setEnterListener(new AnimState.EnterListener() {
			@Override
			public void onEnter(int id) {
				animation.setAnimationWithListener("attack1", false, 1f, new SpineActor.CompleteListener() {
					@Override
					public void onComplete() {
						setState(patrolState, true);
					}
				});
				// Needs the hitboxes made in onAdded; before that leftWeapon is null.
				leftWeapon.setEnabled(true);
			}
		});
		attack1State.setExitListener(new AnimState.ExitListener() {
			@Override
			public void onExit() {
				setVelocityX(0f);
				leftWeapon.setEnabled(false);
			}
		});
		attack2State.setEnterListener(new AnimState.EnterListener() {
			@Override
			public void onEnter(int id) {
				animation.setAnimationWithListener("attack2", false, 1f, new SpineActor.CompleteListener() {
					@Override
					public void onComplete() {
						setState(patrolState, true);
					}
				});
				rightWeapon.setEnabled(true);
				// The vertical reach goes up to 700 only for this strike.
				rightWeapon.setRangeY(700);
			}
		});
		attack2State.setExitListener(new AnimState.ExitListener() {
			@Override
			public void onExit() {
				setVelocityX(0f);
				rightWeapon.setEnabled(false);
				rightWeapon.setRangeY(400);
			}
		});
		attack3State.setEnterListener(new AnimState.EnterListener() {
			// The 4 s one-shot may fire after she has already left attack3, for example after
			// being hit; the check makes that stale call do nothing.
			private void checkReturnToPatrol() {
				if (state == attack3State) {
					setState(patrolState, true);
				}
			}

			@Override
			public void onEnter(int id) {
				// The attack3 animation loops, so the state ends only through the timer or another
				// state change.
				animation.setAnimation("attack3", true, 1f);
				leftWeapon.setEnabled(true);
				chaseMover.setEnabled(true);
				chaseMover.setMaxSpeed(700);
				scheduler.addOneShot(4f, () -> checkReturnToPatrol());
			}
		});
		attack3State.setExitListener(new AnimState.ExitListener() {
			@Override
			public void onExit() {
				leftWeapon.setEnabled(false);
				chaseMover.setEnabled(false);
			}
		});
		attackUpState.setEnterListener(new AnimState.EnterListener() {
			@Override
			public void onEnter(int id) {
				animation.setAnimationWithListener("attack_up", false, 1f, new SpineActor.CompleteListener() {
					@Override
					public void onComplete() {
						setState(patrolState, true);
					}
				});
				leftWeapon.setEnabled(true);
			}
		});
		attackedState.setEnterListener(new AnimState.EnterListener() {
			@Override
			public void onEnter(int id) {
				animation.setAnimationWithListener("attacked", false, 1f, new SpineActor.CompleteListener() {
					@Override
					public void onComplete() {
						setVelocityX(0f);
						setState(patrolState, true);
					}
				});
				hitStunTimer = 0.1f;
			}
		});
		attackedState.setExitListener(new AnimState.ExitListener() {
			@Override
			public void onExit() {
				hitStunTimer = 0f;
			}
		});
		dyingState.setEnterListener(new AnimState.EnterListener() {
			@Override
			public void onEnter(int id) {
				animation.setAnimation("died", false, 1f);
			}
		});
		// When the escape animation ends she switches to a looping laugh and taunts; nothing here
		// leaves this state.
		escapeState.setEnterListener(new AnimState.EnterListener() {
			@Override
			public void onEnter(int id) {
				animation.setAnimationWithListener("escape", false, 1f, new SpineActor.CompleteListener() {
					@Override
					public void onComplete() {
						animation.setAnimation("laugh", true, 1f);
						playTaunt();
					}
				}).setLoop(true);
			}
		});
		fusionState.setEnterListener(new AnimState.EnterListener() {
			@Override
			public void onEnter(int id) {
				animation.setAnimation("fusion", false, 1f);
			}
		});
		// Entering the trigger state plays a laugh, then goes back to patrol.
		triggerState.setEnterListener(id -> PiniBoss.this.onTriggered(id));
		clearSpawnQueue();
		addSpawnItem(Pickup.create(1, null));
		addSpawnItem(Pickup.create(1, null));
		// Preloads the two clips that playTaunt picks between.
		SoundManager.getInstance().load("pp_1.ogg");
		SoundManager.getInstance().load("pp_2.ogg");
	}

	/**
	 * Places the probe 84 px ahead in the facing direction (from the sign of scaleX) and 20 px
	 * below. Facing right at x=100, the probe sits at x=184. It returns true only if the probe
	 * overlaps the target and the state machine accepts attack1.
	 */
	private boolean tryAttack1() {
		groundProbe.setY(getY() - 2 * 10);
		if (getScaleX() > 0) {
			groundProbe.setX(getX() + 2 * 42);
		} else {
			groundProbe.setX(getX() - 2 * 42);
		}
		if (getWorld().overlaps(groundProbe, target)) {
			return setStateNoForce(attack1State);
		} else {
			return false;
		}
	}

	/**
	 * Same as tryAttack1, but the probe sits 73 px ahead at her own height, and success enters
	 * attack2.
	 */
	private boolean tryAttack2() {
		groundProbe.setY(getY() - 2 * 0);
		if (getScaleX() > 0) {
			groundProbe.setX(getX() + 2 * 36.5f);
		} else {
			groundProbe.setX(getX() - 2 * 36.5f);
		}
		if (getWorld().overlaps(groundProbe, target)) {
			return setStateNoForce(attack2State);
		} else {
			return false;
		}
	}

	/**
	 * Refuses when the target is behind her: a target at x=500 with her at x=300 facing left gives
	 * dx=200 and returns false. A dx of 0 passes. The seeker gets its target before the state
	 * change, so attack3's enter listener chases the right actor.
	 */
	private boolean tryAttack3() {
		float dx = target.getX() - getX();
		if (dx > 0 && getScaleX() < 0) {
			return false;
		} else if (dx < 0 && getScaleX() > 0) {
			return false;
		} else {
			chaseMover.setTarget(target);
			if (setStateNoForce(attack3State)) {
				return true;
			} else {
				return false;
			}
		}
	}

	private boolean tryAttackUp() {
		scratchVector.x = target.getX() - getX();
		scratchVector.y = target.getHeadY() - getTop();
		// Only tries when the target's head is within 50 px of her top (a squared length below
		// 2500).
		if (scratchVector.len2() < 50 * 50) {
			float angle = scratchVector.angleDeg(Vector2.Y);
			// Angles above 180 are folded to negative, so the 60-degree check is symmetric about
			// straight up. An offset of (0, 40) gives 0 and enters attackUp.
			if (angle > 180) {
				angle -= 360;
			}
			if (Math.abs(angle) < 60) {
				return setStateNoForce(attackUpState);
			}
		}
		return false;
	}

	/**
	 * Laughs, then PatrolResetCallback returns her to patrol. Max speed drops to 0 and is raised
	 * again only in startEscape.
	 */
	private void onTriggered(int id) {
		animation.setAnimationWithListener("laugh", false, 1f, new PatrolResetCallback(this));
		playTaunt();
		setMaxSpeed(0);
	}

	/**
	 * Runs 3 s after die. It makes her vulnerable again and empties stamina before entering
	 * escape.
	 */
	private void startEscape() {
		setInvulnerable(false);
		setStaminaRatio(0);
		setMaxSpeed(200);
		setState(escapeState, true);
	}

	private void playTaunt() {
		// Plays pp_1 or pp_2 at random (the int range is inclusive), and only while she is on
		// screen.
		if (isOnScreen()) {
			int num = MathUtils.random(1, 2);
			SoundManager.getInstance().play("pp_" + num + ".ogg");
		}
	}

	@Override
	public void resetTarget() {
		super.resetTarget();
		chaseMover.setTarget(null);
		// With the seeker cleared, she tries to fall back to patrol; the state machine may refuse.
		setStateNoForce(patrolState);
	}

	@Override
	protected void onAttackStart() {
		super.onAttackStart();
		// Only a patrolling boss switches to chase; attacks in progress are left alone.
		if (state == patrolState) {
			chaseMover.setTarget(target);
			setStateNoForce(chaseState);
		}
	}

	@Override
	protected void onEffectEvent(Behavior effect, int kind) {
		// Any added behavior that reports kind 0 stops her dead; other kinds are ignored and the
		// base method is not called.
		if (kind == 0) {
			setVelocity(0, 0);
		}
	}

	@Override
	protected void onHurt() {
		super.onHurt();
		// With a max stamina of 70, she becomes enraged once stamina is below 49.
		if (stamina.getValue() < 0.7f * maxStamina) {
			enraged = true;
		}
	}

	@Override
	protected void onStaminaDepleted() {
		super.onStaminaDepleted();
		// Refills stamina and rebuilds both hitboxes from scratch, which drops any enabled flag or
		// range a strike had set.
		setStaminaRatio(1f);
		hitStunTimer = 0f;
		if (leftWeapon != null) {
			leftWeapon.destroy();
			leftWeapon = null;
		}
		if (rightWeapon != null) {
			rightWeapon.destroy();
			rightWeapon = null;
		}
		createWeapons();
	}

	@Override
	public void onAdded() {
		super.onAdded();
		// The hitboxes go into the world, so they can only be created once getWorld is available
		// here.
		createWeapons();
	}

	/**
	 * Fills only the null slots, so repeated calls never add a second hitbox.
	 */
	private void createWeapons() {
		if (leftWeapon == null) {
			leftWeapon = new Hitbox(this);
			leftWeapon.setBodySize(50, 50);
			leftWeapon.setRangeX(600);
			leftWeapon.setDamageScale(2f);
			getWorld().addActor(leftWeapon);
		}
		if (rightWeapon == null) {
			rightWeapon = new Hitbox(this);
			rightWeapon.setBodySize(50, 50);
			rightWeapon.setRangeX(600);
			rightWeapon.setDamageScale(2f);
			getWorld().addActor(rightWeapon);
		}
	}

	@Override
	protected void updateBehavior(float delta) {
		super.updateBehavior(delta);

		// periodically raise the low-health event
		if (getStaminaRatio() <= 0.4f && !fusing) {
			lowHealthTimer -= delta;
			if (lowHealthTimer < 0f) {
				lowHealthTimer = 3f;
				fireEvent(LOW_HEALTH_STATE);
			}
		}

		// want to attack?
		if (target != null && target.canReceiveHit()) {
			attack1Timer -= delta;
			if (attack1Timer < 0f) {
				attack1Timer = MathUtils.random(0.1f, 0.2f);
				tryAttack1();
			}
			attack2Timer -= delta;
			if (attack2Timer < 0f) {
				attack2Timer = MathUtils.random(0.1f, 0.2f);
				tryAttack2();
			}
			attackUpTimer -= delta;
			if (attackUpTimer < 0f) {
				attackUpTimer = MathUtils.random(0.1f, 0.2f);
				tryAttackUp();
			}
			if (enraged) {
				attack3Timer -= delta;
				if (attack3Timer < 0f) {
					attack3Timer = MathUtils.random(0.1f, 0.2f);
					if (tryAttack3()) {
						attack3Timer = 8f;
					}
				}
			}
		}

		// follow bone
		if (leftWeapon != null) {
			scratchVector.set(38 * 2, 0);
			float angle = leftBone.getRotation();
			scratchVector.rotateDeg(angle);
			if (getScaleX() > 0) {
				leftWeapon.setX(getX() + leftBone.getWorldX() + scratchVector.x);
			} else {
				leftWeapon.setX(getX() - leftBone.getWorldX() - scratchVector.x);
			}
			leftWeapon.setY(getY() + leftBone.getWorldY() + scratchVector.y);
		}
		if (rightWeapon != null) {
			scratchVector.set(38 * 2, 0);
			float angle = rightBone.getRotation();
			scratchVector.rotateDeg(angle);
			if (getScaleX() > 0) {
				rightWeapon.setX(getX() + rightBone.getWorldX() + scratchVector.x);
			} else {
				rightWeapon.setX(getX() - rightBone.getWorldX() - scratchVector.x);
			}
			rightWeapon.setY(getY() + rightBone.getWorldY() + scratchVector.y);
		}
	}

	@Override
	protected boolean isFacingAway() {
		// Escape and fusion always report facing toward, whatever the base would say.
		if (state == escapeState) {
			return false;
		} else if (state == fusionState) {
			return false;
		}
		return super.isFacingAway();
	}

	@Override
	public Image getIcon() {
		return ImageFactory.atlasImage(Atlases.guiAtlas, "pini_head");
	}

	@Override
	protected void updateTilt() {
		super.updateTilt();
		// Setting lastHitTimer to 1 stops the alert from repeating every frame until the timer
		// drops below 1 again.
		if (state == patrolState && lastHitTimer < 1f) {
			lastHitTimer = 1;
			playAlert();
		}
	}

	@Override
	public void onRemoved() {
		super.onRemoved();
		// Destroys the hitboxes, because they live in the world and not as her children.
		if (leftWeapon != null) {
			leftWeapon.destroy();
			leftWeapon = null;
		}
		if (rightWeapon != null) {
			rightWeapon.destroy();
			rightWeapon = null;
		}
	}

	@Override
	protected float getChaseSpeed() {
		return 600f;
	}

	@Override
	public int getKind() {
		return 22;
	}

	/**
	 * Clears the attack cooldown and forces patrol, then re-enables her as invulnerable.
	 */
	public void resetForPatrol() {
		attackCooldown = 0;
		setState(patrolState, true);
		setEnabled(true);
		setInvulnerable(true);
	}

	@Override
	public void setEnabled(boolean enabled) {
		// stay disabled while fusing
		if (state == fusionState && enabled) {
			return;
		}
		super.setEnabled(enabled);
	}

	/**
	 * Disables her, refills stamina and plays the dying animation. It then takes her off her
	 * parent and out of the world, and 3 s later startEscape runs.
	 */
	public void die() {
		setEnabled(false);
		setStaminaRatio(1f);
		setState(dyingState, true);
		remove();
		getWorld().removeActor(this);
		scheduler.addOneShot(3f, () -> startEscape());
	}

	public void startFusion(float startX, float startY, float endX, float endY) {
		fusing = true;
		// Clears the target and movement before entering fusion, so no chase or attack overrides
		// the path.
		resetTarget();
		setMoveDirection(0f);
		setState(fusionState, true);
		fusionCurve = new PathFollowBehavior();
		fusionCurve.setWaypoints(new float[]{startX, startY, endX, endY});
		fusionCurve.setPath(new float[]{2f, 2f});
		// The length is the distance to the start point plus the horizontal gap from start to end.
		// With her at (0,0), a start of (30,40) and an end of (130,40), it is 50+100=150, giving a
		// speed of 37.5 and a trip of about 4 s.
		float length = (float) (Math.sqrt((startX - getX()) * (startX - getX()) + (startY - getY()) * (startY - getY())) + Math.abs(startX - endX));

		fusionCurve.setMaxSpeed(length / 4f);

		addEffect(fusionCurve);
	}
}
