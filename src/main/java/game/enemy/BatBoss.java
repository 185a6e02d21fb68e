/*
 * Runs a flying boss as a graph of animation states. The constructor gives each AnimState enter
 * and exit listeners that switch on one of three movement behaviours and play a Spine animation.
 * While a target exists, updateBehavior counts down separate cooldowns and requests the go-up,
 * dash and fire states. In a go-up cycle the boss rises, hides, and then either carries a queued
 * enemy back in its mouth or drops onto the ground where its target stood. A landing in the down
 * state leads through down2 back to patrol, and stamina below half shortens all three attack
 * intervals to one second.
 */
package game.enemy;

import app.ai.AttachedActorBehavior;
import app.ai.LaunchBehavior;
import app.ai.SeekBehavior;
import app.ai.ShooterBehavior;
import app.ai.WanderBehavior;
import app.collision.ActorStage;
import app.collision.GameActor;
import effects.BoneStepEffect;
import app.events.IdGenerator;
import app.game4.AssetFiles;
import app.game4.Atlases;
import app.game4.GameSettings;
import app.game4.SoundManager;
import com.esotericsoftware.spine.Bone;
import app.screen.ImageFactory;
import app.screen.ParticleEffectActor;
import app.screen.TweenManager;
import app.spine.SpineActor;
import app.spine.SpineMeshActor;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;

import game.level.EffectWrapper;
import game.level.EnemyFactory;

public class BatBoss extends RevivableEnemy {
	protected float attackDelay;
	protected float maxVelocityX;
	protected float maxVelocityY;
	protected float minVelocityX;
	protected float minVelocityY;
	/**
	 * Event id raised from onLanded when the boss touches down while in the down state.
	 */
	public static final int HIT_FLAG = IdGenerator.nextId();
	private Bone mouthBone;
	private boolean fireEnabled;
	private boolean dashEnabled;
	/**
	 * Queue of enemy ids, taken from the front one per go-up cycle by emerge. While it is not
	 * empty, go-up re-emerges after only 0.6 s, and a landed victim sends the boss straight back
	 * up instead of to patrol.
	 */
	private Array<String> pendingSpawns = new Array<String>();
	private EffectWrapper breathEffect;
	/**
	 * Each cooldown drops by delta in updateBehavior and is reset to its interval once it goes
	 * below zero. So the first fire and dash can come 3 s after a target appears, and the first
	 * go-up after 5 s.
	 */
	private float fireCooldown = 3f, fireInterval = 5f;
	private float dashCooldown = 3f, dashInterval = 5f;
	private float goUpCooldown = 5f, goUpInterval = 5f;
	private final AnimState goUpState = new AnimState("go up");
	private final AnimState chaseState = new AnimState("chase");
	private final AnimState dashAttackState = new AnimState("attack dash");
	private final AnimState fireAttackState = new AnimState("attack fire");
	private final AnimState patrolState = new AnimState("patrol");
	private final AnimState downState = new AnimState("down");
	private final AnimState downSecondState = new AnimState("down2");
	private final AnimState bringState = new AnimState("bring");
	/**
	 * Wanderer enabled in the patrol and bring states; syncSwoop moves its home to the boss's
	 * current position.
	 */
	private final WanderBehavior swoopMover = new WanderBehavior(1280, 192);
	/**
	 * Seeker at speed 100, enabled in chase and in fire breath, where it runs at double speed.
	 */
	private final SeekBehavior mover = new SeekBehavior();
	/**
	 * Given the offset to the target by launch when a dash begins.
	 */
	private final LaunchBehavior dashMover = new LaunchBehavior();
	public void setDashEnabled(boolean enabled) {
		dashEnabled = enabled;
	}

	public void setFireEnabled(boolean enabled) {
		fireEnabled = enabled;
	}

	/**
	 * Each call queues a separate spawn, duplicates included; the id goes to
	 * EnemyFactory.createEnemy when the boss next emerges from a go-up.
	 */
	public void queueSpawn(String id) {
		pendingSpawns.add(id);
	}

	/**
	 * Sets a 250 by 90 body, no gravity, 50 stamina and half damage, then loads the skeleton and
	 * wires the transition graph and every state's listeners. Nothing moves until a state is
	 * entered.
	 */
	public BatBoss(BaseEnemy.SpawnData data) {
		super(data);
		setBodySize(250, 90);
		attackEnabled = false;
		spawnList.add(new BoneStepEffect());
		spawnList.add(new BoneStepEffect());
		spawnList.add(new BoneStepEffect());
		spawnList.add(new BoneStepEffect());
		minVelocityX = -200;
		minVelocityY = -500;
		maxVelocityX = 800;
		maxVelocityY = 800;
		setMaxSpeed(300);
		setGravityScale(0);
		setMaxStamina(50);
		damageScale = 0.5f;
		boolean debug = GameSettings.debugEnabled;
		addEffect(swoopMover);
		addEffect(mover);
		addEffect(dashMover);
		// All three movers start off. Each state's enter listener turns on the one it needs, and
		// its exit listener turns it off again.
		swoopMover.setEnabled(false);
		mover.setEnabled(false);
		dashMover.setEnabled(false);
		mover.setMaxSpeed(100);
		mover.setHeightLimit(70);
		animation = new SpineMeshActor(AssetFiles.resolveFile("anim/boss_bat.atlas"), AssetFiles.resolveFile("anim/boss_bat.skel"));
		addActor(animation);
		animation.setX(-20);
		animation.setY(-30);
		// Mirrors the skeleton; turnAround is overridden to do nothing, so this facing is kept.
		animation.setScaleX(-1);
		animation.setEventListener(new SpineActor.NameCallback() {
			@Override
			public void onEvent(String name) {
				if (name.equals("flap")) {
					SoundManager.getInstance().play("flap");
				}
			}
		});
		headBone = animation.findBone("bone3");
		// mouthBone is where spawnVictim attaches a carried victim.
		mouthBone = animation.findBone("bone6");
		// updateBehavior checks these edges with hasTransition before go-up and dash, but requests
		// fire without that check. States outside the graph are left through forced setState
		// calls.
		idleState.addTransition(patrolState);
		patrolState.addTransition(goUpState);
		patrolState.addTransition(chaseState);
		chaseState.addTransition(patrolState);
		chaseState.addTransition(goUpState);
		chaseState.addTransition(dashAttackState);
		patrolState.addTransition(dashAttackState);
		chaseState.addTransition(fireAttackState);
		fireAttackState.addTransition(patrolState);
		// Laughs once, then asks for patrol without forcing the change.
		showState.setEnterListener(new AnimState.EnterListener() {
			@Override
			public void onEnter(int state) {
				SoundManager.getInstance().play("boss_bat_laugh");
				animation.setAnimationWithListener("laugh", false, 1, new SpineActor.CompleteListener() {
					@Override
					public void onComplete() {
						setStateNoForce(patrolState);
					}
				});
			}
		});
		idleState.setEnterListener(new AnimState.EnterListener() {
			@Override
			public void onEnter(int state) {

			}
		});
		patrolState.setEnterListener(new AnimState.EnterListener() {
			@Override
			public void onEnter(int state) {
				swoopMover.setEnabled(true);
				swoopMover.setRetargetTime(1);
				animation.setAnimation("fly", true, 1);
			}
		});
		patrolState.setExitListener(new AnimState.ExitListener() {
			@Override
			public void onExit() {
				swoopMover.setEnabled(false);
			}
		});
		chaseState.setEnterListener(new AnimState.EnterListener() {
			@Override
			public void onEnter(int state) {
				mover.setEnabled(true);
			}
		});
		chaseState.setExitListener(new AnimState.ExitListener() {
			@Override
			public void onExit() {
				mover.setEnabled(false);
			}
		});
		// Go-up rises by the ceiling offset over 0.5 s with collision off, hides at 0.6 s, then
		// emerges 1.6 to 2.6 s after entry, or at 0.6 s when a spawn is waiting.
		goUpState.setEnterListener(new AnimState.EnterListener() {
			private void hide() {
				setVisible(false);
			}

			private void emerge() {
				setCollidable(true);
				setVisible(true);
				// With a spawn queued, it builds the first id at level 3 from an empty MapObject
				// and hands it to spawnVictim, which forces the bring state. Otherwise it drops to
				// the ground.
				if (pendingSpawns.size > 0) {
					String name = pendingSpawns.get(0);
					pendingSpawns.removeIndex(0);
					EnemyFactory factory = new EnemyFactory();
					BaseEnemy.SpawnData data = new BaseEnemy.SpawnData();
					data.mapObject = new MapObject();
					data.level = 3;
					BaseEnemy spawned = factory.createEnemy(name, data);
					if (spawned instanceof SkeletonBoss) {
						spawned.setWeaponDropped(true);
					}
					spawnVictim(spawned);
					setVelocityX(-200);
					// The boss appears at a random x only when both bounds are non-zero; otherwise
					// x stays where it was.
					if (minX != 0 && maxX != 0)
						setX(MathUtils.random(minX, maxX));
				} else {
					returnToGround();
				}
			}

			@Override
			public void onEnter(int state) {
				setCollidable(false);
				setVelocityY(0);
				setVelocityX(0);
				addAction(Actions.moveBy(0, getWorld().getCeilingOffset(), 0.5f, Interpolation.sineIn));
				animation.setAnimation("go_up", false, 1);
				TweenManager scheduler = BatBoss.this.scheduler;
				scheduler.addOneShot(0.6f, new Runnable() {
					@Override
					public void run() {
						hide();
					}
				});
				// Example: a random value of 1.5 gives emerge at 2.1 s, which is 1.5 s after the
				// hide.
				float delay = MathUtils.random(1f, 2f) + 0.6f;
				if (pendingSpawns.size > 0)
					delay = 0.6f;
				scheduler.addOneShot(delay, new Runnable() {
					public void run() {
						emerge();
					}
				});
			}
		});
		// Gravity is on only in the down state so the boss falls. onLanded then moves it to down2,
		// and this state's exit turns gravity back off.
		downState.setEnterListener(new AnimState.EnterListener() {
			@Override
			public void onEnter(int state) {
				setGravityScale(1f);
				animation.setAnimation("down", true, 1f);
			}
		});
		downState.setExitListener(new AnimState.ExitListener() {
			@Override
			public void onExit() {
				setGravityScale(0f);
			}
		});
		downSecondState.setEnterListener(new AnimState.EnterListener() {
			@Override
			public void onEnter(int state) {
				SoundManager.getInstance().play("boss_bat_laugh");
				// When the landing animation finishes, the boss drifts right at 100 and is forced
				// into patrol.
				animation.setAnimationWithListener("down2", false, 1, new SpineActor.CompleteListener() {
					@Override
					public void onComplete() {
						setVelocityX(100);
						setState(patrolState, true);
					}
				});
			}
		});
		attackState.setEnterListener(new AnimState.EnterListener() {
			@Override
			public void onEnter(int state) {
				String anim = "attack";
				// An enter argument of 1 plays the upward attack; any other value plays the plain
				// one.
				if (state == 1) {
					anim = "attack_up";
				}
				animation.setAnimationWithListener(anim, false, 1, new SpineActor.CompleteListener() {
					@Override
					public void onComplete() {
						setState(patrolState, true);
					}
				});
			}
		});
		attackedState.setEnterListener(new AnimState.EnterListener() {
			private void checkState() {
				CharacterActor actor = BatBoss.this;
				AnimState current = actor.state;
				AnimState hit = actor.attackedState;
			}

			@Override
			public void onEnter(int state) {
				// After the hit animation, vertical speed is zeroed so the boss does not keep a
				// knockback drift into patrol.
				animation.setAnimationWithListener("attacked", false, 1f, new SpineActor.CompleteListener() {
					@Override
					public void onComplete() {
						setVelocityY(0);
						setState(patrolState, true);
					}
				});
				scheduler.addOneShot(0.5f, new Runnable() {
					@Override
					public void run() {
						checkState();
					}
				});
			}
		});
		// A dash lasts at most 2 s. Tween id 2334110 calls checkDashEnd, which leaves only if the
		// dash is still current. The exit listener cancels that id, so a dash ended early by
		// onAttackEnd leaves no timer behind.
		dashAttackState.setEnterListener(new AnimState.EnterListener() {
			private void checkDashEnd() {
				if (state == dashAttackState) {
					setState(patrolState, true);
				}
			}

			@Override
			public void onEnter(int state) {
				attackDelay = 0f;
				dashMover.setEnabled(true);
				animation.setAnimation("attack2", false, 1);
				SoundManager.getInstance().play("boss_bat_attack");
				// The body is halved in height for the dash; the exit listener restores it.
				setCrouched(true);
				scheduler.addTween(2f, 2334110, new Runnable() {
					@Override
					public void run() {
						checkDashEnd();
					}
				});
			}
		});
		dashAttackState.setExitListener(new AnimState.ExitListener() {
			@Override
			public void onExit() {
				attackDelay = 0.8f;
				dashMover.setEnabled(false);
				scheduler.requestCancel(2334110);
				setCrouched(false);
			}
		});
		// Fire breath chases at double seeker speed for at most 3 s under tween id 12222. That
		// tween is cancelled on exit, in the same way as the dash tween.
		fireAttackState.setEnterListener(new AnimState.EnterListener() {
			private void checkFireEnd() {
				if (state == fireAttackState) {
					setState(patrolState, true);
				}
			}

			@Override
			public void onEnter(int state) {
				mover.setEnabled(true);
				mover.setSpeedScale(2f);
				animation.setAnimation("fly", true, 1);
				startFireBreath();
				SoundManager.getInstance().play("boss_bat_breath");
				scheduler.addTween(3f, 12222, new Runnable() {
					@Override
					public void run() {
						checkFireEnd();
					}
				});
			}
		});
		fireAttackState.setExitListener(new AnimState.ExitListener() {
			@Override
			public void onExit() {
				mover.setEnabled(false);
				mover.setSpeedScale(1f);
				stopFireBreath();
				scheduler.requestCancel(12222);
			}
		});
		dyingState.setEnterListener(new AnimState.EnterListener() {
			@Override
			public void onEnter(int state) {
				animation.setAnimation("died", false, 1);
			}
		});
		bringState.setEnterListener(new AnimState.EnterListener() {
			@Override
			public void onEnter(int state) {
				setCollidable(false);
				animation.setAnimation("fly_bring", true, 1);
				// It flies the victim back in, down to where it patrols, until updateBehavior's ray
				// finds the ground under it and lets the victim go.
				swoopMover.setEnabled(true);
			}
		});
		bringState.setExitListener(new AnimState.ExitListener() {
			@Override
			public void onExit() {
				swoopMover.setEnabled(false);
			}
		});
		reviveState.setEnterListener(new AnimState.EnterListener() {
			@Override
			public void onEnter(int state) {
				// After the revive animation the boss is forced into patrol. It then sets the
				// wanderer's retarget time to 0, overriding the 1 that patrol's enter listener has
				// just set.
				animation.setAnimationWithListener("revive", false, 1, new SpineActor.CompleteListener() {
					@Override
					public void onComplete() {
						setState(patrolState, true);
						swoopMover.setRetargetTime(0);
					}
				});
			}
		});
	}

	/**
	 * Lands on the grabbed target's x and clears the grab, clamps x into the bounds when both are
	 * non-zero, and forces the down state. Example: with bounds 100 and 900, an x of 950 becomes
	 * 900.
	 */
	private void returnToGround() {
		if (grabbedActor != null) {
			setX(grabbedActor.getX());
			grabbedActor = null;
		}
		if (minX != 0 && maxX != 0) {
			if (getX() < minX) {
				setX(minX);
			}
			if (getX() > maxX) {
				setX(maxX);
			}
		}
		setState(downState, true);
	}

	@Override
	public void resetTarget() {
		// The seeker drops its target before patrol is requested and the base reset runs.
		mover.setTarget(null);
		setStateNoForce(patrolState);
		super.resetTarget();
	}

	@Override
	protected void onAttackStart() {
		// Aims the seeker first so that chase, which enables it, has a target to follow.
		mover.setTarget(target);
		setStateNoForce(chaseState);
		super.onAttackStart();
	}

	@Override
	public int getKind() {
		return 0;
	}

	@Override
	public void onAttackHit(GameActor other, int type) {
		// targets above the boss are hit with type 1
		if (other.getBottom() > getY())
			type = 1;
		super.onAttackHit(other, type);
	}

	@Override
	public void turnAround() {

	}

	@Override
	protected boolean canSlide() {
		return false;
	}

	@Override
	protected boolean canChangeState(AnimState from, AnimState to) {
		// Blocks the basic attack while falling, landing or dashing.
		if (to == attackState && (from == downState || from == downSecondState || from == dashAttackState))
			return false;
		return super.canChangeState(from, to);
	}

	@Override
	public boolean canCollideWith(GameActor other, float x, float y) {
		return false;
	}

	@Override
	public boolean canTakeHit(GameActor other) {
		// The boss cannot be hit while it is falling in the down state.
		if (state == downState)
			return false;
		return super.canTakeHit(other);
	}

	@Override
	public void startRevive() {
		super.startRevive();
		BatBoss boss = this;
		// 0.2 s after the base revive begins, gravity goes back off and the boss drifts right at
		// 300.
		scheduler.addOneShot(0.2f, new Runnable() {
			@Override
			public void run() {
				boss.recoverAfterStun();
			}
		});
	}

	@Override
	public void onLanded(Array others) {
		super.onLanded(others);
		// A landing in the down state jumps to down2, and its animation ends back in patrol.
		if (state == downState) {
			setState(downSecondState, true);
			fireEvent(HIT_FLAG);
		}
		// Raised on every landing, whatever the state.
		fireEvent(EVENT_FELL_OFF);
	}

	@Override
	public void drainStamina(float delta) {
		super.drainStamina(delta);
		// With a max of 50 this triggers below 25 stamina. Cooldowns already running keep their
		// current values until they next reset to 1 s.
		if (getStaminaRatio() < 0.5f) {
			goUpInterval = 1f;
			dashInterval = 1f;
			fireInterval = 1f;
		}
	}

	@Override
	protected void onStaminaDepleted() {
		super.onStaminaDepleted();
		// With no stamina left the boss falls, because gravity is restored: even from where it lies,
		// so that it lands again.
		setGravityScale(1);
		setFalling(true);
	}

	@Override
	public void onAttackEnd(Array others) {
		super.onAttackEnd(others);
		// Ends the dash when its attack finishes, before the 2 s tween would.
		if (state == dashAttackState) {
			setState(patrolState, true);
		}
	}

	private void recoverAfterStun() {
		setGravityScale(0);
		setVelocityX(300);
	}

	@Override
	public void beginStalk() {
		super.beginStalk();
		returnToGround();
	}

	@Override
	public int attackWithType(GameActor other, float power, float angle, float knockX, int pose) {
		// knockX is capped at 40
		return super.attackWithType(other, power, angle, knockX > 40 ? 40 : knockX, pose);
	}

	/**
	 * Keeps the feet in place while the height changes: the bottom is read first, then y is set to
	 * that bottom plus half the new height. Example: a bottom of 100 gives y 122.5 when crouched
	 * (height 45) and 145 when standing (height 90).
	 */
	private void setCrouched(boolean crouched) {
		float footY = getBottom();
		if (crouched) {
			setBodySize(250, 45);
			animation.setY(-23);
		} else {
			setBodySize(250, 90);
			animation.setY(-30);
		}
		setY(footY + getHeight() / 2);
		if (ActorStage.debugDraw) {
			updateShape();
		}
	}

	/**
	 * Creates a fresh particle actor each time, adds it to the world and lets a ShooterBehavior
	 * drive it. Track 1 plays the scream on top of the main animation.
	 */
	private void startFireBreath() {
		ParticleEffectActor effectActor = new ParticleEffectActor("particle/fire_breath", Atlases.levelAtlas);
		breathEffect = new EffectWrapper(effectActor);
		getWorld().addActor(breathEffect);
		addEffect(new ShooterBehavior(breathEffect));
		animation.setTrackAnimation(1, "scream", false, 1);
	}

	/**
	 * Resetting to the setup pose keeps no scream pose once track 1 is cleared. Nulling
	 * breathEffect makes a repeated call skip the destroy.
	 */
	private void stopFireBreath() {
		removeEffect(ShooterBehavior.class);
		animation.clearTrack(1);
		animation.getSkeleton().setToSetupPose();
		if (breathEffect != null) {
			breathEffect.destroy();
			breathEffect = null;
		}
	}

	@Override
	public Image getIcon() {
		return ImageFactory.atlasImage(Atlases.guiAtlas, "boss5_head");
	}

	/**
	 * Bounds from setXBounds; when either one is 0, no clamping or random placement happens.
	 */
	private float minX;
	private float maxX;
	/**
	 * The target at the moment go-up began; returnToGround lands on its x.
	 */
	private GameActor grabbedActor;

	public void setXBounds(float minX, float maxX) {
		this.minX = minX;
		this.maxX = maxX;
	}

	/**
	 * The cooldowns run only while there is a target. Go-up and dash also need an edge from the
	 * current state, so their cooldowns pause elsewhere, while fire counts down in any state.
	 */
	@Override
	protected void updateBehavior(float delta) {
		super.updateBehavior(delta);
		if (target != null) {
			if (state.hasTransition(goUpState)) {
				goUpCooldown -= delta;
				if (goUpCooldown < 0) {
					goUpCooldown = goUpInterval;
					grabbedActor = target;
					setStateNoForce(goUpState);
				}
			}
			if (dashEnabled && state.hasTransition(dashAttackState)) {
				dashCooldown -= delta;
				if (dashCooldown < 0) {
					dashCooldown = dashInterval;
					// The cooldown has already been reset, so a refused dash waits a whole
					// interval and is not retried on the next frame.
					if (setStateNoForce(dashAttackState)) {
						dashMover.launch(target.getX() - getX(), target.getY() - getY());
					}
				}
			}
			if (fireEnabled) {
				fireCooldown -= delta;
				if (fireCooldown < 0) {
					fireCooldown = fireInterval;
					setStateNoForce(fireAttackState);
				}
			}
		}
		// While a victim is carried, a ray is cast downward from the body's bottom each frame. A
		// result above -1 releases the victim; the boss then goes up again if spawns wait,
		// otherwise it patrols.
		if (hasEffect(AttachedActorBehavior.class)) {
			if (getWorld().castRay(getX(), getBottom(), 0, -1, 64, 192) > -1) {
				removeEffect(AttachedActorBehavior.class);
				if (pendingSpawns.size > 0) {
					setState(goUpState, true);
				} else {
					setState(patrolState, true);
				}
			}
		}
	}

	/**
	 * Forces the bring state and holds the victim at the mouth bone. An enemy victim starts
	 * stalking, and about half of them are mirrored.
	 */
	public void spawnVictim(GameActor victim) {
		setState(bringState, true);
		addEffect(new AttachedActorBehavior(victim, mouthBone, 0, 0));
		if (victim instanceof BaseEnemy) {
			BaseEnemy enemy = (BaseEnemy) victim;
			enemy.beginStalk();
			if (MathUtils.randomBoolean()) {
				enemy.setScaleX(-1);
			}
		}
	}

	@Override
	public void syncSwoop() {
		super.syncSwoop();
		swoopMover.setHome(getX(), getY());
	}

	@Override
	protected boolean isFacingAway() {
		// A carrying boss never counts as facing away.
		if (state == bringState)
			return false;
		return super.isFacingAway();
	}
}
