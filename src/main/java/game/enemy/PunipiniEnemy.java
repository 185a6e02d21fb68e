/*
 * A flying enemy that patrols with a WanderBehavior. When an attack begins it switches to a
 * SeekBehavior chase, and it returns to patrol when its target is reset or a one-shot animation
 * ends. updateBehavior polls three attacks on separate timers. A front swipe and a foot strike are
 * tested against hitboxes placed beside the body, and a throw spawns a MudBullet. onAdded creates
 * two Projectile weapons, act moves them to the hand and head bones every frame, their attack
 * states switch them on, and they are destroyed when stamina runs out. When hurt to half stamina
 * while holding both linked items, it hands them on once through a kindId event.
 */
package game.enemy;

import app.ai.SeekBehavior;
import app.ai.WanderBehavior;
import app.collision.GameActor;
import app.events.IdGenerator;
import app.game4.AssetFiles;
import app.game4.Atlases;
import app.game4.SoundManager;
import com.esotericsoftware.spine.Bone;
import app.screen.BaseScreen;
import app.screen.ImageFactory;
import app.spine.SpineActor;
import app.spine.SpineMeshActor;
import game.level.MudBullet;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;

import java.util.HashMap;
import java.util.Map;

public class PunipiniEnemy extends RevivableEnemy {
	/**
	 * Set to 0.1 while in attackedState, and cleared on exit from that state and on stamina
	 * depletion.
	 */
	protected float hitSlowdown;
	private final AnimState laughStartState = new AnimState("laugh_start");

	/**
	 * Event id used by storeItems to hand over the held items.
	 */
	public static final int kindId = IdGenerator.nextId();
	private Projectile leftWeapon;
	private Projectile rightWeapon;
	/**
	 * Polling countdowns: attack1 every 0.1 s, attack2 every 0.2 s and the throw every 2 s,
	 * counted only while a hittable target exists.
	 */
	private float attack1Timer;
	private float attack2Timer;
	private float throwTimer;
	/**
	 * Set together by setItems and nulled together by storeItems. hasItems requires both to be
	 * set.
	 */
	private PuniEnemy puniItem;
	private PiniBoss piniItem;
	final AnimState patrolState = new AnimState("patrol");
	private final AnimState chaseState = new AnimState("chase");
	private final AnimState attack1State = new AnimState("attack 1");
	private final AnimState attack2State = new AnimState("attack 2");
	private final AnimState throwState = new AnimState("attack throw");
	/**
	 * Both movement behaviours are added as effects once, start disabled, and are switched on and
	 * off by the patrol and chase enter and exit listeners.
	 */
	private final WanderBehavior flyBody = new WanderBehavior(1280, 192);
	private final SeekBehavior chaseBody = new SeekBehavior();
	private Bone handBone;
	private Bone headBone;
	private GameActor frontHitbox;
	private GameActor footHitbox;

	public PunipiniEnemy(SpawnData spawnData) {
		super(spawnData);
		setSize(68, 261);
		setTransform(true);
		// Spawns with speedScale 0 and attacks disabled. onStaminaDepleted later sets speedScale
		// to 1.
		speedScale = 0;
		attackEnabled = false;
		setMaxStamina(90);
		animation = new SpineMeshActor(AssetFiles.resolveFile("anim/punipini.atlas"), AssetFiles.resolveFile("anim/punipini.skel"));
		addActor(animation);
		animation.setScale(1.3f);
		animation.setX(0);
		animation.setY(0);
		patrolState.addTransition(laughStartState);
		animation.setEventListener(new SpineActor.NameCallback() {
			@Override
			public void onEvent(String eventName) {
				// This event switches the left weapon off before attack1 finishes, and
				// attack1State's exit listener disables it again.
				if (eventName.equals("weapon_left_off"))
					leftWeapon.setEnabled(false);
			}
		});
		// These two bones supply the weapon positions in act.
		handBone = animation.findBone("bone9");
		headBone = animation.findBone("bone13");
		addEffect(flyBody);
		flyBody.setEnabled(false);
		addEffect(chaseBody);
		chaseBody.setHeightLimit(40);
		chaseBody.setEnabled(false);
		// Clearing the listener means entering jumpStartState changes no animation.
		jumpStartState.setEnterListener(null);
		patrolState.addTransition(chaseState);
		chaseState.addTransition(patrolState);
		patrolState.addTransition(attack1State);
		chaseState.addTransition(attack1State);
		patrolState.addTransition(attack2State);
		chaseState.addTransition(attack2State);
		patrolState.addTransition(throwState);
		chaseState.addTransition(throwState);
		laughState.setEnterListener(new AnimState.EnterListener() {
			@Override
			public void onEnter(int variant) {
				animation.setAnimationWithListener("laugh", false, 1, new SpineActor.CompleteListener() {
					@Override
					public void onComplete() {
						setState(patrolState, true);
					}
				});
				laughAndSound();
			}
		});
		patrolState.setEnterListener(new AnimState.EnterListener() {
			@Override
			public void onEnter(int variant) {
				animation.setAnimation("fly", true, 1);
				flyBody.setRetargetTime(1);
				flyBody.setEnabled(true);
				// Entering patrol wanders toward targetPosition unless that vector is zero. The
				// retarget time resets to 1 s after a collision set it to 0.1.
				if (!targetPosition.isZero())
					flyBody.setWanderTarget(targetPosition.x, targetPosition.y);
			}
		});
		patrolState.setExitListener(new AnimState.ExitListener() {
			@Override
			public void onExit() {
				flyBody.setEnabled(false);
			}
		});
		chaseState.setEnterListener(new AnimState.EnterListener() {
			@Override
			public void onEnter(int variant) {
				animation.setAnimation("chase", true, 1);
				chaseBody.setEnabled(true);
				chaseBody.setMaxSpeed(300);
			}
		});
		chaseState.setExitListener(new AnimState.ExitListener() {
			@Override
			public void onExit() {
				chaseBody.setEnabled(false);
			}
		});
		attackState.setEnterListener(new AnimState.EnterListener() {
			@Override
			public void onEnter(int variant) {
				String anim;
				// Variant 1 plays "attack2" and any other variant plays "attack1". Both return to
				// patrol when they end.
				if (variant == 1)
					anim = "attack2";
				else
					anim = "attack1";
				animation.setAnimationWithListener(anim, false, 1, new SpineActor.CompleteListener() {
					@Override
					public void onComplete() {
						setState(patrolState, true);
					}
				});
			}
		});
		attackedState.setEnterListener(new AnimState.EnterListener() {
			@Override
			public void onEnter(int variant) {
				animation.setAnimationWithListener("attacked", false, 1, new SpineActor.CompleteListener() {
					@Override
					public void onComplete() {
						// Horizontal velocity is cleared only when the hurt animation completes,
						// not when it starts.
						setVelocityX(0);
						setState(patrolState, true);
					}
				});
				hitSlowdown = 0.1f;
			}
		});
		attack1State.setEnterListener(new AnimState.EnterListener() {
			@Override
			public void onEnter(int variant) {
				animation.setAnimationWithListener("attack1", false, 1, new SpineActor.CompleteListener() {
					@Override
					public void onComplete() {
						setState(patrolState, true);
					}
				});
				// The left weapon is live only for attack1, the right one only for attack2, and
				// each exit listener disables it.
				leftWeapon.setEnabled(true);
			}
		});
		attack1State.setExitListener(new AnimState.ExitListener() {
			@Override
			public void onExit() {
				leftWeapon.setEnabled(false);
			}
		});
		attack2State.setEnterListener(new AnimState.EnterListener() {
			@Override
			public void onEnter(int variant) {
				animation.setAnimationWithListener("attack2", false, 1, new SpineActor.CompleteListener() {
					@Override
					public void onComplete() {
						setState(patrolState, true);
					}
				});
				rightWeapon.setEnabled(true);
			}
		});
		attack2State.setExitListener(new AnimState.ExitListener() {
			@Override
			public void onExit() {
				rightWeapon.setEnabled(false);
			}
		});
		throwState.setEnterListener(new AnimState.EnterListener() {
			@Override
			public void onEnter(int variant) {
				// The throw reuses the "attack2" animation. The bullet itself is created in
				// tryThrow at the moment the state is entered.
				animation.setAnimationWithListener("attack2", false, 1, new SpineActor.CompleteListener() {
					@Override
					public void onComplete() {
						setState(patrolState, true);
					}
				});
			}
		});
		attackedState.setExitListener(new AnimState.ExitListener() {
			@Override
			public void onExit() {
				hitSlowdown = 0;
			}
		});
		dyingState.setEnterListener(new AnimState.EnterListener() {
			@Override
			public void onEnter(int variant) {
				animation.setAnimation("died", false, 1);
			}
		});
		laughStartState.setEnterListener((int variant) -> onLaugh(variant));
		frontHitbox = new GameActor();
		frontHitbox.setSize(127, 170);
		footHitbox = new GameActor();
		footHitbox.setSize(70, 92);
		SoundManager.getInstance().load("pp_1.ogg");
		SoundManager.getInstance().load("pp_2.ogg");
	}

	/**
	 * Places the 127x170 front box 117 px ahead of the origin on the facing side and 47 px up.
	 * Attack1 is requested only if it overlaps the target, and the method returns whether
	 * setStateNoForce accepted it.
	 */
	private boolean tryAttack1() {
		frontHitbox.setY(getY() + 47);
		if (getScaleX() > 0)
			frontHitbox.setX(getX() + 117);
		else
			frontHitbox.setX(getX() - 117);
		if (getLevelScreen() != null && target != null && getLevelScreen().overlaps(frontHitbox, target))
			return setStateNoForce(attack1State);
		return false;
	}
	private boolean tryAttack2() {
		// The 70x92 foot box is offset from the bottom and the facing side by half its own size,
		// 46 and 35 px.
		footHitbox.setY(getBottom() + footHitbox.getHeight() / 2);
		if (getScaleX() > 0)
			footHitbox.setX(getRight() + footHitbox.getWidth() / 2);
		else
			footHitbox.setX(getLeft() - footHitbox.getWidth() / 2);
		if (getLevelScreen() != null && target != null && getLevelScreen().overlaps(footHitbox, target))
			return setStateNoForce(attack2State);
		return false;
	}
	/**
	 * Needs a non-null target, which updateBehavior guarantees. The aim runs from 64 px above the
	 * bottom to the target's top. It refuses targets behind the facing or nearer than 200 px
	 * horizontally. On success the aim is scaled to length 900, so (400, 300) becomes (720, 540).
	 */
	private boolean tryThrow() {
		scratchVector.x = target.getX() - this.getX();
		scratchVector.y = target.getTop() - (getBottom() + 64);
		if (scratchVector.x > 0 && getScaleX() < 0)
			return false;
		if (scratchVector.x < 0 && getScaleX() > 0)
			return false;
		if (Math.abs(scratchVector.x) < 200)
			return false;
		if (setStateNoForce(throwState)) {
			scratchVector.setLength(900);
			MudBullet bullet = new MudBullet();
			bullet.setTimeScale(0.3f);
			bullet.setTarget(this);
			bullet.setVelocity(scratchVector);
			float y = getBottom() + 64;
			float x;
			if (getScaleX() < 0)
				x = -0f;
			else
				x = 0;
			bullet.setPosition(this.getX() + x, y);
			getLevelScreen().addActor(bullet);
			return true;
		}
		return false;
	}
	private boolean hasItems() {
		return puniItem != null && piniItem != null;
	}

	@Override
	protected void beginAttack() {
		super.beginAttack();
		// A chase starts only from patrol. In any other state the base attack start is the only
		// effect.
		if (state == patrolState) {
			chaseBody.setTarget(target);
			setStateNoForce(chaseState);
		}
	}
	@Override
	public void onAttackHit(GameActor item, int hitSide) {
		// The side passed on is 1 when the item's top is below this enemy's y, and 0 otherwise.
		super.onAttackHit(item, item.getTop() < this.getY() ? 1 : 0);
	}
	@Override
	public void resetTarget() {
		super.resetTarget();
		chaseBody.setTarget(null);
		// Clears the seek target first, so chase cannot keep steering toward the old target, then
		// asks to return to patrol.
		setStateNoForce(patrolState);
	}
	private void onLaugh(int variant) {
		animation.setAnimationWithListener("laugh", false, 1, new PunipiniLaughCallback(this));
		laughAndSound();
		setVelocityX(0);
	}
	@Override
	protected void onHurt() {
		// Only applies while both items are held. At zero stamina the animation slows to 0.1 time
		// scale. At or below half it stores the items, which nulls them, so this happens once.
		// With max 90, stamina 45 gives a ratio of 0.5 and triggers the store.
		super.onHurt();
		if (hasItems()) {
			if (getStaminaRatio() <= 0)
				animation.getAnimationState().setTimeScale(0.1f);
			if (getStaminaRatio() <= 0.5f)
				storeItems();
		}
	}
	@Override
	protected void onStaminaDepleted() {
		super.onStaminaDepleted();
		// Weapons are destroyed and nulled here. act skips null weapons, and a later onAdded would
		// create fresh ones.
		if (leftWeapon != null) {
			leftWeapon.destroy();
			leftWeapon = null;
		}
		if (rightWeapon != null) {
			rightWeapon.destroy();
			rightWeapon = null;
		}
		speedScale = 1;
		hitSlowdown = 0;
	}
	private static void playPpSound() {
		int r = MathUtils.random(1, 2);
		SoundManager.getInstance().playFile("pp_" + r + ".ogg");		
	}
	private void laughAndSound() {
		// Only while isActive(). It plays one of the two pp clips at random, then another random
		// one 0.3 s later.
		if (isActive()) {
			int r = MathUtils.random(1, 2);
			SoundManager.getInstance().playFile("pp_" + r + ".ogg");		
			scheduler.addOneShot(0.3f, () -> playPpSound());
		}
	}
	private void storeItems() {
		BaseScreen.ScreenData end = new BaseScreen.ScreenData();
		// Items travel in the event's map under the keys "puni" and "pini", and are then cleared
		// so hasItems turns false.
		Map extras = new HashMap<>();
		extras.put("puni", puniItem);
		extras.put("pini", piniItem);
		end.setMapExtras(extras);
		fireEvent(kindId, end);
		puniItem = null;
		piniItem = null;
	}
	@Override
	public void onAdded() {
		super.onAdded();
		// Each weapon is created only when null, so adding the actor again does not duplicate
		// weapons. The left one is 60x60. The right one is 40x40 with 600 px range on both axes.
		if (leftWeapon == null) {
			leftWeapon = new Projectile(this);
			leftWeapon.setSize(60, 60);
			getLevelScreen().addActor(leftWeapon);
		}
		if (rightWeapon == null) {
			rightWeapon = new Projectile(this);
			rightWeapon.setSize(40, 40);
			rightWeapon.setRangeX(600);
			rightWeapon.setRangeY(600);
			getLevelScreen().addActor(rightWeapon);
		}
	}
	@Override
	protected void updateBehavior(float delta) {
		super.updateBehavior(delta);
		// Without a target that can receive a hit, the timers are not decremented, so they resume
		// from the same values.
		if (target == null || ! target.canReceiveHit())
			return;
		if ((attack1Timer -= delta) < 0) {
			attack1Timer = 0.1f;
			tryAttack1();
		}
		if ((attack2Timer -= delta) < 0) {
			attack2Timer = 0.2f;
			tryAttack2();
		}
		if ((throwTimer -= delta) < 0) {
			throwTimer = 2;
			tryThrow();
		}
	}
	@Override
	public int getKind() {
		return 23;
	}
	@Override
	public Image getIcon() {
		return ImageFactory.atlasImage(Atlases.guiAtlas, "punipini_head");
	}

	public void setItems(PuniEnemy puni, PiniBoss pini) {
		puniItem = puni;
		piniItem = pini;
	}
	@Override
	protected void updateTilt() {
		super.updateTilt();
		// While patrolling, any lastHitTimer below 1 is raised to 1 and playAlert runs.
		if (state == patrolState && lastHitTimer < 1) {
			lastHitTimer = 1;
			playAlert();
		}
	}
	@Override
	public void onCollision(Array collisions) {
		super.onCollision(collisions);
		// A collision during patrol stops horizontal motion and makes the wander pick a new point
		// after 0.1 s.
		if (flyBody.isEnabled()) {
			setVelocityX(0);
			flyBody.setRetargetTime(0.1f);
		}
	}
	@Override
	public void act(float delta) {
		super.act(delta);
		if (leftWeapon != null) {
			// The left weapon sits 70 px along the hand bone's world rotation from the bone's
			// position. At 90 degrees that offset is (0, 70). x is mirrored when facing left, and
			// the right weapon follows the head bone with no offset.
			scratchVector.set(70, 0);
			float a = handBone.getWorldRotationX();
			scratchVector.rotateDeg(a);
			if (getScaleX() > 0)
				leftWeapon.setX(this.getX() + handBone.getWorldX() + scratchVector.x);
			else
				leftWeapon.setX(this.getX() - handBone.getWorldX() - scratchVector.x);
			leftWeapon.setY(this.getY() + handBone.getWorldY() + scratchVector.y);
		}
		if (rightWeapon != null) {
			rightWeapon.setY(this.getY() + headBone.getWorldY());
			if (getScaleX() > 0)
				rightWeapon.setX(this.getX() + headBone.getWorldX());
			else
				rightWeapon.setX(this.getX() - headBone.getWorldX());
		}
	}
}
