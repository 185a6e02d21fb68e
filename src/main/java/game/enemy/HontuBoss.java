/*
 * A boss whose attack states are chosen on separate timers in updateBehavior, while named events
 * from its Spine animation carry out each attack. attack2 dashes forward with a wave projectile,
 * attack_root raises a spike under the target, and tebang grabs the target and throws it. ward
 * reflects certain fruit bullets, and every attack state returns to idle when its animation
 * completes. The wave projectile is created in onAdded and follows the hand bone on every update,
 * with physics only during attack2. grabTarget freezes and holds the target and updateBehavior
 * pins it to the hand each tick. releaseGrab, run by the "tebang_end" event or on leaving
 * tebangState, frees the target and knocks it away.
 */
package game.enemy;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;

import effects.BoneStepEffect;
import game.level.FruitBullet;
import game.level.LevelScreen;

import app.collision.GameActor;
import app.events.IdGenerator;
import app.game.SpinnerDial;
import app.game4.AssetFiles;
import app.game4.Atlases;
import app.game4.SoundManager;
import com.esotericsoftware.spine.Bone;
import app.screen.ImageFactory;
import app.spine.SpineActor;
import app.spine.SpineMeshActor;

public class HontuBoss extends RevivableEnemy {
	protected boolean isBoss;
	public static final int TYPE_ID = IdGenerator.nextId();
	/**
	 * Each of these four states is added as a transition from both idle and run, so only those two
	 * states can start them.
	 */
	private final AnimState attack2State = new AnimState("attack2");
	private final AnimState attackRootState = new AnimState("attack_root");
	private final AnimState tebangState = new AnimState("attack_tebang");
	private final AnimState wardState = new AnimState("ward");
	/**
	 * Reused each tick to offset the held target by half its height along the hand angle.
	 */
	private final Vector2 grabOffset = new Vector2();
	/**
	 * Counts down only while idle or running. Once it is below zero the boss turns toward the
	 * target on every tick.
	 */
	private float turnTimer;
	private SpinnerDial spike;
	private Bone handBone;
	/**
	 * Hitbox for the attack2 dash. It is created in onAdded and destroyed when stamina runs out or
	 * the boss is removed.
	 */
	private Projectile waveActor;
	/**
	 * Set by the "tebang" animation event and cleared by releaseGrab.
	 */
	private boolean grabbing;
	/**
	 * Countdowns between attempts of each attack. They are reset to a short retry interval on
	 * failure and a longer cooldown on success.
	 */
	private float attackRootTimer;
	private float attack2Timer;
	private float grabTimer;
	/**
	 * Non-null while an actor is held. grabTarget and releaseGrab use this to avoid grabbing twice
	 * or releasing nothing.
	 */
	private CharacterActor grabbedTarget;

	public HontuBoss(SpawnData spawnData) {
		super(spawnData);
		setBodySize(45, 225, 45);
		setStamina(300);
		setMaxStamina(50);
		spawnList.add(new BoneStepEffect());
		spawnList.add(new BoneStepEffect());
		spawnList.add(new BoneStepEffect());
		spawnList.add(new BoneStepEffect());
		isBoss = true;
		damageScale = 0.5f;
		// Puts the eye height half the shadow region's height above the body centre line, less 8
		// pixels.
		eyeOffset.y = Atlases.levelAtlas.findRegion("shadow").getRegionHeight() / 2 - getHeight() / 2 - 8;
		setMaxSpeed(200);
		animation = new SpineMeshActor(
				AssetFiles.resolveFile("anim/hontu_boss.atlas"),
				AssetFiles.resolveFile("anim/hontuged.skel"));
		animation.setX(0);
		animation.setY(15);
		addActor(animation);

		idleState.addTransition(attack2State);
		runState.addTransition(attack2State);
		idleState.addTransition(attackRootState);
		runState.addTransition(attackRootState);
		idleState.addTransition(tebangState);
		runState.addTransition(tebangState);
		idleState.addTransition(wardState);
		runState.addTransition(wardState);

		// The hand bone is the anchor for both the wave projectile and the held target.
		handBone = animation.findBone("bone7");

		animation.setEventListener(new SpineActor.NameCallback() {
			@Override
			public void onEvent(String name) {
				if (name.equals("attack_root")) {
					spawnSpike();
				} else if (name.equals("attack_root_end")) {
					releaseSpike();
				} else if (name.equals("grab")) {
					grabTarget();
					playSound("hb");
				} else if (name.equals("tebang")) {
					startGrabWindow();
				} else if (name.equals("tebang_end")) {
					releaseGrab();
					playSound("hb");
				} else if (name.equals("tebang_hit")) {
					// The "tebang_hit" event spawns at ground level 230 pixels in front of the
					// boss, mirrored by facing.
					float x;
					if (getScaleX() > 0) {
						x = getX() + 230;
					} else {
						x = getX() - 230;
					}
					((LevelScreen) getLevelScreen()).spawnActorAt(x, getBottom());
					SoundManager.getInstance().play("hit");
				}
			}
		});

		showState.setEnterListener(new AnimState.EnterListener() {
			@Override
			public void onEnter(int stateId) {
				animation.setAnimation("laugh", false, 1);
				playSound("hb_laugh");
			}
		});

		idleState.setEnterListener(new AnimState.EnterListener() {
			@Override
			public void onEnter(int stateId) {
				animation.setAnimation("idle", true, 1);
			}
		});

		attackState.setEnterListener(new AnimState.EnterListener() {
			@Override
			public void onEnter(int stateId) {
				animation.setAnimationWithListener("attack1", false, 1, new SpineActor.CompleteListener() {
					@Override
					public void onComplete() {
						setState(idleState, true);
					}
				});
				setMoveDirection(0);
				playSound("hb");
			}
		});

		attack2State.setEnterListener(new AnimState.EnterListener() {
			@Override
			public void onEnter(int stateId) {
				animation.setAnimationWithListener("attack2", false, 1, new SpineActor.CompleteListener() {
					@Override
					public void onComplete() {
						setState(idleState, true);
					}
				});
				// Low friction keeps the 400 dash speed from dying out during the animation. The
				// exit listener restores 0.8 and turns the wave off again.
				waveActor.setPhysicsEnabled(true);
				friction = 0.01f;
				if (getScaleX() > 0) {
					setVelocityX(400);
				} else {
					setVelocityX(-400);
				}
				playSound("hb");
			}
		});

		attack2State.setExitListener(new AnimState.ExitListener() {
			@Override
			public void onExit() {
				waveActor.setPhysicsEnabled(false);
				friction = 0.8f;
			}
		});

		runState.setEnterListener(new AnimState.EnterListener() {
			@Override
			public void onEnter(int stateId) {
				animation.setAnimation("run", true, 1);
			}
		});

		attackedState.setEnterListener(new AnimState.EnterListener() {
			@Override
			public void onEnter(int stateId) {
				String name;
				// A stateId of 1 selects the alternate hit animation.
				if (stateId == 1) {
					name = "attacked2";
				} else {
					name = "attacked";
				}
				animation.setAnimation(name, false, 1);
			}
		});

		attackRootState.setEnterListener(new AnimState.EnterListener() {
			@Override
			public void onEnter(int stateId) {
				animation.setAnimationWithListener("attack_root", false, 1, new SpineActor.CompleteListener() {
					@Override
					public void onComplete() {
						setState(idleState, true);
					}
				});
				setMoveDirection(0);
			}
		});

		tebangState.setEnterListener(new AnimState.EnterListener() {
			@Override
			public void onEnter(int stateId) {
				animation.setAnimationWithListener("attack_tebang", false, 1, new SpineActor.CompleteListener() {
					@Override
					public void onComplete() {
						setState(idleState, true);
					}
				});
				setMoveDirection(0);
			}
		});

		// Releasing on exit frees the held target even when the state ends before the "tebang_end"
		// event fires.
		tebangState.setExitListener(new AnimState.ExitListener() {
			@Override
			public void onExit() {
				releaseGrab();
			}
		});

		wardState.setEnterListener(new AnimState.EnterListener() {
			@Override
			public void onEnter(int stateId) {
				String name;
				// attackWithType passes 1 when the reflected fruit is below the boss's Y, which
				// selects the "ward2" variant.
				if (stateId == 1) {
					name = "ward2";
				} else {
					name = "ward";
				}
				animation.setAnimationWithListener(name, false, 1, new SpineActor.CompleteListener() {
					@Override
					public void onComplete() {
						setState(idleState, true);
					}
				});
				setMoveDirection(0);
			}
		});

		laughState.setEnterListener(new AnimState.EnterListener() {
			@Override
			public void onEnter(int stateId) {
				animation.setAnimationWithListener("laugh", false, 1, new SpineActor.CompleteListener() {
					@Override
					public void onComplete() {
						setState(idleState, true);
					}
				});
				playSound("hb_laugh");
			}
		});

		dyingState.setEnterListener(new AnimState.EnterListener() {
			@Override
			public void onEnter(int stateId) {
				animation.setAnimation("die", false, 1);
				playSound("hb_die");
			}
		});

		// A single spike actor is reused for every root attack and re-added to the level each
		// time.
		spike = new SpinnerDial();
		// All three sounds are loaded, but playRandomSound in this class picks only from the first
		// two.
		SoundManager.getInstance().load("abs_evil1.ogg");
		SoundManager.getInstance().load("abs_evil2.ogg");
		SoundManager.getInstance().load("abs_evil3.ogg");
	}

	/**
	 * Places the spike on the ground under the target, with a small lead when the target moves
	 * fast.
	 */
	private void spawnSpike() {
		if (target == null) {
			return;
		}
		float x = target.getX();
		// Casts a ray straight down from the target's feet. A negative result means nothing was
		// hit, so the boss's own floor height is used. Otherwise the hit distance is subtracted
		// from the target's bottom.
		float y = getLevelScreen().castRay(target.getX(), target.getBottom(), 0, -1, 4, 200);
		if (y < 0) {
			y = getBottom();
		} else {
			y = target.getBottom() - y;
		}
		// Nudges 1 pixel toward the boss's side. Horizontal speeds beyond ±300 add 4 pixels of
		// lead in the direction of travel.
		if (target.getX() < getX()) {
			x += 1;
		} else {
			x -= 1;
		}
		if (target.getVelocityX() > 300) {
			x += 4;
		} else if (target.getVelocityX() < -300) {
			x -= 4;
		}
		spike.setX(x);
		// Centres the spike vertically so its base sits 8 pixels below the found ground height.
		spike.setY(y + spike.getHeight() / 2 - 8);
		getLevelScreen().addActor(spike);
		((LevelScreen) getLevelScreen()).spawnParticles(20, x, spike.getBottom() - 10, 0, 1, spike.getZIndex() + 1, 2);
		playRandomSound(new String[] {"abs_evil1.ogg", "abs_evil2.ogg"});
	}

	private void releaseSpike() {
		spike.stopSpinning();
	}

	private void startGrabWindow() {
		grabbing = true;
	}

	/**
	 * Returns early when nothing is held, so the "tebang_end" event and the exit listener can both
	 * call it.
	 */
	private void releaseGrab() {
		if (grabbedTarget == null) {
			return;
		}
		grabbing = false;
		grabbedTarget.stun(0.1f);
		grabbedTarget.setHeld(false);
		grabbedTarget.setPhysicsEnabled(true);
		grabbedTarget.setPhysicsEnabled(true);
		grabbedTarget.setHeld(false);
		grabbedTarget.setRotation(0);
		// Raises the target one pixel at a time until isFreeOfStatic reports its feet position
		// clear, so the throw does not start inside geometry.
		while (true) {
			if (getLevelScreen().isFreeOfStatic(grabbedTarget.getX(), grabbedTarget.getBottom(), -1)) {
				break;
			}
			grabbedTarget.setY(grabbedTarget.getY() + 1);
		}
		// The throw pushes away from the boss's side: power 3, x force ±500, upward force 600.
		if (grabbedTarget.getX() < getX()) {
			grabbedTarget.attack(this, 3, -500, 600);
		} else {
			grabbedTarget.attack(this, 3, 500, 600);
		}
		grabbedTarget = null;
		playRandomSound(new String[] {"abs_evil1.ogg", "abs_evil2.ogg"});
	}

	/**
	 * Also called straight from updateBehavior when tryTebang succeeds, so the null guard stops
	 * the "grab" event from grabbing a second time.
	 */
	private void grabTarget() {
		if (grabbedTarget != null) {
			return;
		}
		scheduler.addOneShot(0.2f, this::enterIdle2);
		if (target.getX() < getX()) {
			target.setScaleX(-1);
		} else {
			target.setScaleX(1);
		}
		target.setPhysicsEnabled(false);
		target.setPhysicsEnabled(false);
		// The long stun keeps the target helpless while it is carried. releaseGrab then applies a
		// 0.1 stun.
		target.stun(100);
		target.setHeld(true);
		grabbedTarget = target;
	}

	/**
	 * Tests whether the target's feet lie within 60 pixels of a point 120 pixels from the boss
	 * origin, at angle degrees from vertical toward the facing side. For example, 58 degrees
	 * facing right gives about (+101.8, +63.6), and 4 degrees gives about (+8.4, +119.7), almost
	 * straight up.
	 */
	private boolean isTargetInCone(float angle) {
		scratchVector.set(0, 120);
		if (getScaleX() > 0) {
			scratchVector.rotateDeg(-angle);
		} else {
			scratchVector.rotateDeg(angle);
		}
		scratchVector.add(getX(), getY());
		float x = target.getX() - scratchVector.x;
		float y = target.getBottom() - scratchVector.y;
		if (x * x + y * y > 60 * 60) {
			return false;
		}
		return true;
	}

	private boolean tryAttack2() {
		if (target == null) {
			return false;
		}
		// attack2 needs the target between 64 below and 128 above the boss's feet, and within 250
		// pixels horizontally.
		float dy = target.getBottom() - this.getBottom();
		float dx = target.getX() - this.getX();
		if (dy < -64) {
			return false;
		}
		if (dy > 128) {
			return false;
		}
		if (Math.abs(dx) > 250) {
			return false;
		}
		if (setStateNoForce(attack2State)) {
			playRandomSound(new String[] {"abs_evil1.ogg", "abs_evil2.ogg"});
			return true;
		}
		return false;
	}

	private boolean tryTebang() {
		if (isStunned()) {
			return false;
		}
		if (target == null) {
			return false;
		}
		// Checks a 256 by 340 box starting at the boss's feet on its facing side. The attack goes
		// ahead only when isAreaFree reports that box not free.
		Rectangle rect = Rectangle.tmp;
		rect.setSize(256, 340);
		rect.setY(getBottom());
		if (getScaleX() > 0) {
			rect.setX(getRight());
		} else {
			rect.setX(getLeft() - rect.width);
		}
		if (getLevelScreen().isAreaFree(rect, true)) {
			return false;
		}
		// Both cones are tried in turn: a wide one at 58 degrees and one almost straight up at 4
		// degrees.
		if (isTargetInCone(58)) {
			return setStateNoForce(tebangState);
		} else if (isTargetInCone(4)) {
			return setStateNoForce(tebangState);
		} else {
			return false;
		}
	}

	private boolean tryAttackRoot() {
		if (target == null) {
			return false;
		}
		// The root attack covers the ring beyond attack2: the target must be within 64 vertically
		// and between 250 and 600 pixels away horizontally.
		float dy = target.getBottom() - this.getBottom();
		float dx = target.getX() - this.getX();
		if (dy < -64) {
			return false;
		}
		if (dy > 64) {
			return false;
		}
		if (Math.abs(dx) < 250) {
			return false;
		}
		if (Math.abs(dx) > 600) {
			return false;
		}
		return setStateNoForce(attackRootState);
	}

	private void enterIdle2() {
		fireEvent(TYPE_ID);
	}

	@Override
	public void resetTarget() {
		super.resetTarget();
		// After losing a target the boss waits a random 1 to 2 seconds, then picks a random
		// direction if still idle.
		scheduler.addOneShot(MathUtils.random(1f, 2f), () -> wanderRandomly());
	}

	@Override
	public void update(float delta) {
		super.update(delta);
		if (waveActor != null) {
			// The wave sits 50 pixels along the hand bone, mirrored when facing left. With
			// transform off it stays at the boss origin.
			scratchVector.set(50, 0);
			scratchVector.rotateDeg(handBone.getRotation());
			float x = getX();
			float y = getY();
			if (isTransform()) {
				x = getX() + handBone.getWorldX() + scratchVector.x - 20;
				if (getScaleX() < 0) {
					x = getX() - handBone.getWorldX() - scratchVector.x + 20;
				}
				y = getY() + handBone.getWorldY() + scratchVector.y;
			}
			waveActor.setX(x);
			waveActor.setY(y);
		}
	}

	@Override
	protected boolean canInterrupt() {
		// The spike and grab attacks must play out fully, so hits cannot cut them short.
		if (state == tebangState) {
			return false;
		}
		if (state == attackRootState) {
			return false;
		}
		return super.canInterrupt();
	}

	@Override
	protected boolean isAttackable() {
		// The boss cannot be hit while the ward animation plays.
		if (state == wardState) {
			return false;
		}
		return super.isAttackable();
	}

	@Override
	protected void onStaminaDepleted() {
		super.onStaminaDepleted();
		if (waveActor != null) {
			waveActor.destroy();
			waveActor = null;
		}
	}

	@Override
	public void beginStalk() {
		super.beginStalk();
		playRandomSound(new String[] {"abs_evil1.ogg", "abs_evil2.ogg"});
	}

	@Override
	public Image getIcon() {
		return ImageFactory.atlasImage(Atlases.guiAtlas, "boss6_head");
	}

	@Override
	public void onAdded() {
		super.onAdded();
		waveActor = new Projectile(this);
		waveActor.setBodySize(100, 60);
		waveActor.setRangeX(1200);
		getLevelScreen().addActor(waveActor);
	}

	@Override
	protected void updateBehavior(float delta) {
		super.updateBehavior(delta);
		// Retry intervals are 0.3 s for attack2, 2 s for the root attack and 0.1 s for tebang.
		// Cooldowns after success are 2 s, 5 s and 5 s.
		if (target != null && target.canReceiveHit()) {
			attack2Timer -= delta;
			if (attack2Timer < 0) {
				attack2Timer = 0.3f;
				if (tryAttack2()) {
					attack2Timer = 2;
				}
			}
			attackRootTimer -= delta;
			if (attackRootTimer < 0) {
				attackRootTimer = 2;
				if (tryAttackRoot()) {
					attackRootTimer = 5;
				}
			}
			grabTimer -= delta;
			if (grabTimer < 0) {
				grabTimer = 0.1f;
				if (tryTebang()) {
					grabTimer = 5;
					// The grab happens at once on success. The later "grab" animation event then
					// finds grabbedTarget set and does nothing.
					grabTarget();
				}
			}
		}
		if (state == idleState || state == runState) {
			turnTimer -= delta;
			if (turnTimer < 0) {
				if (target != null) {
					if (target.getX() > getX()) {
						setMoveDirection(1);
					} else {
						setMoveDirection(-1);
					}
				}
			}
		}
		if (grabbedTarget != null) {
			// The held target is pinned 60 pixels along the hand bone. When facing left, x and the
			// angle are mirrored, so an angle of 30 becomes 150.
			scratchVector.set(60, 0);
			float x;
			float y;
			float angle = handBone.getRotation();
			scratchVector.rotateDeg(angle);
			if (isTransform()) {
				x = getX() + handBone.getWorldX() + scratchVector.x;
				if (getScaleX() < 0) {
					x = getX() - handBone.getWorldX() - scratchVector.x;
					angle = 180 - angle;
				}
				y = getY() + handBone.getWorldY() + scratchVector.y;
			} else {
				x = handBone.getWorldX() + scratchVector.x;
				if (getScaleX() < 0) {
				}
				y = handBone.getWorldY() + scratchVector.y;
			}
			// Moves the target's centre half its height further along the hand angle. The rotation
			// of angle minus 90 lines its body up with that direction, so at angle 0 it is rotated
			// -90.
			grabOffset.set(0, grabbedTarget.getHeight() / 2);
			grabOffset.rotateDeg(angle);
			grabbedTarget.setX(x + grabOffset.x);
			grabbedTarget.setY(y + grabOffset.y);
			grabbedTarget.setRotation(angle - 90);
		}
	}

	private void wanderRandomly() {
		if (state == idleState) {
			if (MathUtils.randomBoolean()) {
				setMoveDirection(1);
			} else {
				setMoveDirection(-1);
			}
		}
	}

	private void playRandomSound(String[] arr) {
		if (!isOnScreen()) {
			return;
		}
		// MathUtils.random(int, int) includes both ends, so each entry in the array is equally
		// likely.
		String name = arr[MathUtils.random(0, arr.length - 1)];
		SoundManager.getInstance().playFile(name);
	}

	@Override
	protected void updateTilt() {
		super.updateTilt();
		// A tilt update stops any spinning spike.
		if (spike != null) {
			if (spike.isSpinning()) {
				spike.stopSpinning();
			}
		}
	}

	@Override
	public int attackWithType(GameActor by, float power, float forceX, float forceY, int type) {
		// Hits from more than 40 pixels above the boss's Y are passed on with type 1.
		if (by.getY() > getY() + 40) {
			type = 1;
		}
		// The ward reflects a fruit bullet that comes at the boss from the front.
		if (by instanceof FruitBullet) {
			// A fruit moving left toward a boss facing right, or right toward one facing left, is
			// coming at its front.
			boolean fruitLeft = by.getVelocityX() < 0 && getScaleX() > 0;
			boolean fruitRight = by.getVelocityX() > 0 && getScaleX() < 0;
			if ((fruitRight || fruitLeft)
					&& !isStunned()) {
				FruitBullet fruit = (FruitBullet) by;
				// Only fruit index 1 is reflected. Returning 2 skips the base hit handling
				// entirely once the ward state is accepted.
				if (fruit.getFruitIndex() == 1) {
					int dir = 0;
					if (fruit.getY() < getY()) {
						dir = 1;
					}
					if (changeState(wardState, false, dir)) {
						fruit.setTarget(this);
						fruit.setVelocityY(0);
						fruit.setVelocityX(-fruit.getVelocityX());
						return 2;
					}
				}
			}
		}
		return super.attackWithType(by, power, forceX, forceY, type);
	}

	@Override
	public void onWallHit(Array obstacles) {
		// The base handler is not called. The boss flips and reverses its walk against its current
		// horizontal velocity, and zero velocity leaves the direction unchanged.
		setScaleX(-getScaleX());
		if (getVelocity().x < 0) {
			setMoveDirection(1);
		} else if (getVelocity().x > 0) {
			setMoveDirection(-1);
		}
	}

	@Override
	public void onRemoved() {
		super.onRemoved();
		if (waveActor != null) {
			waveActor.destroy();
			waveActor = null;
		}
	}

	@Override
	public int getKind() {
		return 19;
	}

}
