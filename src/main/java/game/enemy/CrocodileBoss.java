/*
 * A boss enemy whose updateBehavior picks tail, splat, jump and crawl attacks from distance and
 * facing checks, each with its own cooldown and each allowed only from the states given that
 * transition in the constructor. Once onHurt sets enraged, it can also leave the screen:
 * jumpUpState rises, jumpDownState parks it hidden at the origin, a scheduled jumpBackIn throws it
 * up above the camera, and a later reappear drops it near its saved perch in attackDownState,
 * which ends in landingState. Enter and exit listeners on each state set the animation, body size,
 * speed and hitbox collidability, so a state's side effects live there rather than in
 * updateBehavior.
 */
package game.enemy;

import app.ai.RandomWanderBehavior;

import app.collision.GameActor;
import app.game4.AssetFiles;
import app.game4.Atlases;
import app.game4.GameSettings;
import app.game4.SoundManager;
import effects.BoneStepEffect;
import app.events.IdGenerator;
import game.level.FruitBullet;
import game.level.LevelScreen;
import com.esotericsoftware.spine.Bone;
import app.spine.SpineActor;
import app.spine.SpineMeshActor;
import app.screen.ImageFactory;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;

public class CrocodileBoss extends RevivableEnemy {
	protected float jumpVelocity;
	protected float knockbackSpeed;
	protected float maxFallSpeed;
	/**
	 * Event ids come from IdGenerator when the class loads. SPLAT_STATE fires on the animation's
	 * "splat" event, LANDING_STATE when attackDownState ends, RISE_STATE on entering
	 * jumpUpSecondState, SPAWN_STATE on reappearing at a perch, and HOVER_STATE on each update
	 * while rising in jumpUpSecondState.
	 */
	public static final int SPLAT_STATE = IdGenerator.nextId();
	public static final int LANDING_STATE = IdGenerator.nextId();
	public static final int RISE_STATE = IdGenerator.nextId();
	public static final int SPAWN_STATE = IdGenerator.nextId();
	public static final int HOVER_STATE = IdGenerator.nextId();

	/**
	 * Created in onAdded. It is made collidable by the tail attack's enter listener, by reappear
	 * and by the exit from jumpUpSecondState. It is switched off again by the tail attack's exit
	 * and by entering jumpUpState. Each update moves it to the anchor bone.
	 */
	private Projectile tailHitbox;
	/**
	 * Each timer counts down by delta in updateBehavior. landingTimer2 is set to 1 s on landing
	 * and holds off running until it drops below zero.
	 */
	private float splatCooldown, tailCooldown, jumpAttackCooldown, crawlAttackCooldown, jumpUpCooldown, minionSpawnTimer, landingTimer2;
	/**
	 * The target saved on entering jumpUpState. reappear drops the boss beside it and then clears
	 * it.
	 */
	private GameActor perch;
	private final AnimState tailAttackState = new AnimState("attack_tail");
	private final AnimState splatAttackState = new AnimState("attack_splat");
	private final AnimState jumpAttackState = new AnimState("attack_jump");
	private final AnimState crawlAttackState = new AnimState("attack_crawl");
	private final AnimState jumpUpState = new AnimState("jump_up");
	private final AnimState jumpDownState = new AnimState("jump_down");
	private final AnimState jumpUpSecondState = new AnimState("jump_up2");
	private final AnimState attackDownState = new AnimState("attack_down");
	private final AnimState wardState = new AnimState("ward");
	/**
	 * The three attack flags are set true in the constructor. enraged starts false, and only
	 * onHurt sets it.
	 */
	private boolean splatEnabled, jumpAttackEnabled, crawlAttackEnabled, enraged;

	private Hitbox bodyHitbox;
	/**
	 * Bone from the skeleton whose world position, added to the actor position, places the tail
	 * hitbox each update.
	 */
	private Bone boneAnchor;

	@Override public void onAdded() {
		super.onAdded();
		// The null check keeps a repeated add from creating a second hitbox. dispose nulls the
		// field, so an add after dispose builds a fresh one.
		if(tailHitbox == null) {
			tailHitbox = new Projectile(this);
			tailHitbox.setSize(80f, 50f);
			tailHitbox.setRangeY(700f);
			getWorld().addActor(tailHitbox);
		}
	}

	@Override protected boolean canSlide() {
		// No sliding during the jump attack, so its own 600 horizontal velocity carries it.
		if(state == jumpAttackState) return false;
		return super.canSlide();
	}

	@Override protected void updateBehavior(float delta) {
		super.updateBehavior(delta);
		minionSpawnTimer -= delta;

		// Every 2–3 s, an idle boss with no target starts wandering from its current x, unless it
		// already wanders.
		if(minionSpawnTimer < 0) {
			minionSpawnTimer = MathUtils.random(2f, 3f);

			if(state == idleState && target == null && !hasEffect(RandomWanderBehavior.class)) {
				addEffect(new RandomWanderBehavior(getWorld(), getX()));
			}
		}

		if(target != null && target.canReceiveHit()) {
			// The decrement only runs while a hittable target exists. Because of the &&, the run
			// state is tried only once the timer is below zero. Example: after a landing sets 1 s,
			// the boss waits about 1 s of updates, then runs toward the target's side.
			if((landingTimer2 -= delta) < 0 && setStateNoForce(runState)) {
				if(target.getX() > getX()) {
					setMoveDirection(1f);
				} else {
					setMoveDirection(-1f);
				}
			}
		}

		if(target != null && target.canReceiveHit()) {
			tailCooldown -= delta;
			// Expired cooldowns retry every 0.3 s. A tail attack that actually starts pushes the
			// next try 2 s away. Unlike the checks below, this one does not first ask whether the
			// current state has the transition.
			if(tailCooldown < 0) {
				tailCooldown = 0.3f;

				if(canTailAttack()) {
					tailCooldown = 2.0f;
				}
			}

			// A second way into the tail attack, independent of the cooldown. It measures from the
			// front edge (the right edge when facing right) and the top of the body to the target.
			if(state.hasTransition(tailAttackState)) {
				if(getScaleX() > 0) {
					scratchVector.x = target.getX() - getRight();
				} else {
					scratchVector.x = target.getX() - getLeft();
				}
				scratchVector.y = target.getY() - getTop();

				// Only targets within 80 units of that point count.
				if(scratchVector.len2() < 80f * 80f) {
					// angleDeg against +Y gives 0–360. Shifting values above 180 gives a signed
					// angle, so |angle| < 40 means the target sits in a 40° cone on either side of
					// straight up. For example, (0, 50) gives 0 and triggers the attack.
					float angle = scratchVector.angleDeg(Vector2.Y);
					if(angle > 180) angle -= 360f;

					if(Math.abs(angle) < 40f) {
						// Variant 1 makes the enter listener play "attack_tail2" instead of
						// "attack_tail".
						changeState(tailAttackState, false, 1);
					}
				}
			}

			if(splatEnabled) {
				splatCooldown -= delta;
				// Same pattern for the other attacks: retry every 0.3 s, and wait 4 s after a
				// started attack. The jump-up uses 0.5 s and 10 s.
				if(state.hasTransition(splatAttackState) && splatCooldown < 0) {
					splatCooldown = 0.3f;

					if(canSplatAttack()) {
						splatCooldown = 4.0f;
					}
				}
			}

			if(jumpAttackEnabled) {
				jumpAttackCooldown -= delta;
				if(state.hasTransition(jumpAttackState) && jumpAttackCooldown < 0) {
					jumpAttackCooldown = 0.3f;

					if(canJumpAttack()) {
						jumpAttackCooldown = 4.0f;
					}
				}
			}

			if(crawlAttackEnabled) {
				crawlAttackCooldown -= delta;
				if(state.hasTransition(crawlAttackState) && crawlAttackCooldown < 0) {
					crawlAttackCooldown = 0.3f;

					if(canCrawlAttack()) {
						crawlAttackCooldown = 4.0f;
					}
				}
			}

			if(enraged) {
				jumpUpCooldown -= delta;
				if(state.hasTransition(jumpUpState) && jumpUpCooldown < 0) {
					jumpUpCooldown = 0.5f;

					if(canJumpUp()) {
						jumpUpCooldown = 10.0f;
					}
				}
			}
		}

		if(state == jumpUpState) {
			// Once upward velocity turns negative (past the apex), the boss switches to the
			// falling animation.
			if(getVelocityY() < 0) {
				setStateNoForce(jumpDownState);
			}
		} else if(state == jumpDownState) {
			// Having fallen with its top below y = 0, it is parked at the origin with zero
			// velocity and no gravity, hidden. After 3 s, jumpBackIn launches it again.
			if(getTop() < 0 && getVelocityY() < 0) {
				setPosition(0, 0);
				setVelocityY(0);
				setGravityScale(0);
				setVisible(false);

				CrocodileBoss self = this;
				scheduler.addOneShot(3f, () -> self.jumpBackInDelayed());
			}
		} else if(state == jumpUpSecondState) {

			// While rising, the boss vanishes once its bottom is 200 units above the camera's
			// visible top edge, which is centre y plus half the zoomed viewport height. reappear
			// follows after a random 1–4 s.
			if(getVelocityY() > 0) {
				OrthographicCamera camera = getWorld().getCamera();
				float topY = camera.position.y + (camera.viewportHeight * camera.zoom) / 2f;

				//gone, wait a bit
				if(getBottom() > topY + 200f) {
					setVelocityY(0);
					setVisible(false);

					float time = MathUtils.random(1f, 4f);

					CrocodileBoss self = this;
					scheduler.addOneShot(time, () -> self.reappearDelayed());
				}

				// Fires on every rising update, including the one that hides the boss.
				fireEvent(HOVER_STATE);
			}
		}

		if(tailHitbox != null) {
			// Tracks the anchor bone. Its x offset is mirrored when the boss faces left (scaleX ≤
			// 0).
			tailHitbox.setY(getY() + boneAnchor.getWorldY());
			if(getScaleX() > 0) {
				tailHitbox.setX(getX() + boneAnchor.getWorldX());
			} else {
				tailHitbox.setX(getX() - boneAnchor.getWorldX());
			}
		}
	}

	private void reappearDelayed() {
		reappear();
	}

	private void reappear() {
		if(perch != null) {
			float offsetX = 0;
			// Leads a fast-moving perch. Example: perch velocity 300 puts the boss 250 units ahead
			// on its right. Velocities within ±200 give no offset.
			if(perch.getVelocityX() > 200) offsetX = 250f;
			else if(perch.getVelocityX() < -200f) offsetX = -250f;

			setX(perch.getX() + offsetX);
			perch = null;

			fireEvent(SPAWN_STATE);
		} else {
			// Without a perch, it drops at the camera's centre x.
			setX(getWorld().getCamera().position.x);
		}

		OrthographicCamera camera = getWorld().getCamera();
		// Places the centre half a body height above the visible top, so the boss enters from just
		// off screen.
		setY(camera.position.y + (camera.viewportHeight * camera.zoom) / 2f + getHeight() / 2f);

		// Re-enables the collisions, with actors and with the ground, that were switched off when
		// jumpUpState was entered, and the weight taken when it was parked.
		setCollidable(true);
		setBoardCollisions(true);
		tailHitbox.setCollidable(true);
		bodyHitbox.setCollidable(true);
		setGravityScale(1);
		// A gentle initial drop with gravity back on. The onAttackEnd override turns the end of
		// attackDownState into a landing.
		setVelocityY(-200f);
		setVisible(true);
		setState(attackDownState, true);
	}

	@Override public boolean canBeHit() {
		// Always false, regardless of state.
		return false;
	}

	private boolean canCrawlAttack() {
		float dx = target.getX() - getX();
		float dy = target.getBottom() - getBottom();

		// Facing test used by the directional attacks: scaleX > 0 faces right, so a target on the
		// other side rules the attack out.
		if(dx > 0 && getScaleX() < 0) return false;
		if(dx < 0 && getScaleX() > 0) return false;

		// Example: target 300 units ahead and 50 units higher, so a crawl starts. Since the crawl
		// animation loops, a one-shot 3 s later ends it through finishCrawl.
		if(Math.abs(dx) < 500f && dy < 100f) {
			if(setStateNoForce(crawlAttackState)) {
				CrocodileBoss self = this;
				scheduler.addOneShot(3f, () -> self.finishCrawl());
				return true;
			}
		}

		return false;
	}

	private boolean canJumpAttack() {
		float dx = target.getX() - getX();
		float dy = target.getBottom() - getBottom();

		if(dx > 0 && getScaleX() < 0) return false;
		if(dx < 0 && getScaleX() > 0) return false;

		// Example: dx 350 ahead and dy 300 starts a jump attack. dx 450 does not.
		if(Math.abs(dx) < 400f && dy < 400f) {
			return setStateNoForce(jumpAttackState);
		}

		return false;
	}

	private boolean canTailAttack() {
		float dx = target.getX() - getX();
		float dy = target.getBottom() - getBottom();

		if(dx > 0 && getScaleX() < 0) return false;
		if(dx < 0 && getScaleX() > 0) return false;

		// Reaches up to 240 units ahead and up to 200 units higher than the boss's bottom.
		if(Math.abs(dx) < 240f && dy < 200f) {
			return setStateNoForce(tailAttackState);
		}

		return false;
	}

	private boolean canJumpUp() {
		// Not allowed while falling, so the 900 upward launch always starts from a supported or
		// rising body.
		if(isFalling()) return false;
		return setStateNoForce(jumpUpState);
	}

	private boolean canSplatAttack() {
		float dx = target.getX() - getX();
		float dy = target.getBottom() - getBottom();

		// Needs no facing check and works only in a band. Example: |dx| = 300 with dy = 50
		// triggers it. |dx| = 150 is too close, and 500 is too far.
		if(Math.abs(dx) > 200f && Math.abs(dx) < 460f && dy < 128f) {
			return setStateNoForce(splatAttackState);
		}

		return false;
	}

	private void finishCrawl() {
		// The guard makes a stale scheduled call harmless once another state has taken over.
		if(state == crawlAttackState) {
			setState(idleState, true);
		}
	}

	private void jumpBackInDelayed() {
		jumpBackIn();
	}

	private void jumpBackIn() {
		// Re-enters within ±300 of the camera centre. Gravity scale is still 0 from parking until
		// reappear or the jumpUpSecondState exit listener restores it.
		setX(getWorld().getCamera().position.x + MathUtils.random(-300, 300));
		setState(jumpUpSecondState, true);
		setVelocityY(1600f);
		setVisible(true);
	}

	@Override protected boolean isFacingAway() {
		// Attack and jump states never report facing away, whatever the superclass decides.
		if(state == tailAttackState) return false;
		if(state == jumpAttackState) return false;
		if(state == crawlAttackState) return false;
		if(state == jumpUpState) return false;
		if(state == jumpUpSecondState) return false;
		if(state == jumpDownState) return false;
		return super.isFacingAway();
	}

	@Override protected void onAttackStart() {
		super.onAttackStart();
		// When an attack starts while wandering, the wander stops. landingTimer2 is cleared so the
		// chase can resume on the next update.
		if(hasEffect(RandomWanderBehavior.class)) {
			removeEffect(RandomWanderBehavior.class);
			setMoveDirection(0);
			landingTimer2 = 0f;
			setStateNoForce(idleState);
		}
	}

	@Override protected boolean isAttackable() {
		if(state == dyingState) return false;
		return super.isAttackable();
	}

	@Override public void onAttackHit(GameActor attacker, int attackResult) {
		// Hits are ignored during the drop from above.
		if(state == attackDownState) return;
		super.onAttackHit(attacker, attackResult);
	}

	@Override protected void updateTilt() {
		super.updateTilt();
		// Wandering survives only while running, so any other state cancels it.
		if(state != runState) {
			removeEffect(RandomWanderBehavior.class);
		}
	}

	@Override protected void onHurt() {
		super.onHurt();
		// Example: with max stamina 100, the first hurt that leaves stamina below 60 enables the
		// jump-up sequence. Nothing here clears it.
		if(stamina.getValue() < maxStamina * 0.6f) {
			enraged = true;
		}
	}

	@Override protected void onStaminaDepleted() {
		super.onStaminaDepleted();
		removeEffect(RandomWanderBehavior.class);
	}

	@Override public int attackTarget(GameActor other) {
		// No attacks and no incoming hits during the jump up and the fall off screen.
		if(state == jumpUpState) return 0;
		if(state == jumpDownState) return 0;
		return super.attackTarget(other);
	}

	@Override public Image getIcon() {
		return ImageFactory.atlasImage(Atlases.guiAtlas, "boss8_head");
	}

	@Override public void beginStalk() {
		super.beginStalk();
		playRandomRoar();
	}

	@Override public void onAttackEnd(Array targets) {
		super.onAttackEnd(targets);
		// Variant 1 plays "landing2".
		if(state == attackDownState) {
			changeState(landingState, true, 1);
			fireEvent(LANDING_STATE);
		}
	}

	@Override public int getKind() {
		return 26;
	}

	@Override public boolean canTakeHit(GameActor other) {
		if(state == jumpUpState) return false;
		if(state == jumpDownState) return false;
		return super.canTakeHit(other);
	}

	@Override public void onLoseTarget(Array attackers) {
		super.onLoseTarget(attackers);

		// An enabled wander is sent back to idle. Otherwise the boss stops, and zeroing
		// minionSpawnTimer makes the next update consider wandering right away.
		if(hasEffect(RandomWanderBehavior.class)) {
			RandomWanderBehavior behavior = (RandomWanderBehavior)findEffect(RandomWanderBehavior.class);
			if(behavior.isEnabled()) {
				behavior.resetIdle();
			}
		} else {
			setMoveDirection(0);
			setState(idleState, true);
			minionSpawnTimer = 0;
		}

		resetTarget();
	}

	@Override public void dispose() {
		super.dispose();
		// Destroys the world-level tail hitbox that onAdded added, since it is not a child of this
		// actor.
		if(tailHitbox != null) {
			tailHitbox.destroy();
			tailHitbox = null;
		}
	}

	@Override public int attackWithType(GameActor attacker, float velX, float velY, float hitX, int attackKind) {
		if(attacker instanceof FruitBullet) {
			// Both conditions mean the bullet is travelling toward the side the boss faces, e.g.
			// velocity > 0 meeting a boss facing left.
			boolean attackedFromWrongSide = attacker.getVelocityX() < 0 && getScaleX() > 0;
			if((attacker.getVelocityX() > 0 && getScaleX() < 0) || attackedFromWrongSide) {
				if(!isInvulnerable()) {
					FruitBullet bullet = (FruitBullet)attacker;
					// reflect the bullet back while warding
					if(bullet.getFruitIndex() == 1) {
						if(setStateNoForce(wardState)) {
							bullet.setTarget(this);
							bullet.setVelocityY(0);
							bullet.setVelocityX(-bullet.getVelocityX());

							return 2;
						}
					}
				}
			}
		}

		return super.attackWithType(attacker, velX, velY, hitX, attackKind);
	}

	@Override protected boolean canBeKnockedBack() {
		if(state == jumpAttackState) return false;
		return super.canBeKnockedBack();
	}

	protected void playRandomRoar(){
		// MathUtils.random(int, int) includes both ends, so this plays buaya1–buaya3. buaya4 is
		// used only by the laugh.
		int r = MathUtils.random(1, 3);
		SoundManager.getInstance().play("buaya" + r + ".ogg");
	}

	public CrocodileBoss(BaseEnemy.SpawnData spawnData) {
		super(spawnData);
		spawnList.add(new BoneStepEffect());
		spawnList.add(new BoneStepEffect());
		spawnList.add(new BoneStepEffect());
		spawnList.add(new BoneStepEffect());

		// Overridden by the later setMaxSpeed(150f). 150 is also what the crawl exit restores.
		setMaxSpeed(200f);
		killHeight = 9000f;

		splatEnabled = true;
		jumpAttackEnabled = true;
		crawlAttackEnabled = true;
		enraged = false;

		setMaxStamina(100f);

		// With musicEnabled, max stamina is 20 instead of 100, which also lowers the 60% enrage
		// threshold to 12.
		if(GameSettings.musicEnabled) {
			setMaxStamina(20f);
		}

		// Normal body size. The crawl listeners shrink and restore this exact height.
		setBodySize(86f, 170f, 45f);
		addActor(animation = new SpineMeshActor(
				AssetFiles.resolveFile("anim/buaya_putih.atlas"),
				AssetFiles.resolveFile("anim/buaya_putih.skel")));
		// The skeleton is drawn mirrored. The jumpUpSecondState exit reapplies this after its
		// uniform rescale.
		animation.setScaleX(-1f);
		animation.setX(0);
		animation.setY(0);

		// Body hitbox child. Its collidability is toggled off on jumpUpState and back on by
		// reappear and the jumpUpSecondState exit.
		bodyHitbox = new Hitbox();
		bodyHitbox.setSize(67, 74);
		bodyHitbox.setOffset(80, 40);
		bodyHitbox.setOwner(this);
		bodyHitbox.setActive(true);
		addChild(bodyHitbox);

		damageScale = 0.4f;

		setMaxSpeed(150f);
		jumpVelocity = 700f;
		maxFallSpeed = 550f;
		knockbackSpeed = 300f;

		// Looked up once here. updateBehavior reads it every update to place the tail hitbox.
		boneAnchor = animation.findBone("bone13");

		// setStateNoForce and hasTransition consult these. Attacks and the jump-up start only from
		// idle or run, and the ward also from landing.
		idleState.addTransition(tailAttackState);
		runState.addTransition(tailAttackState);
		idleState.addTransition(splatAttackState);
		runState.addTransition(splatAttackState);
		idleState.addTransition(jumpAttackState);
		runState.addTransition(jumpAttackState);
		jumpAttackState.addTransition(landingState);
		idleState.addTransition(crawlAttackState);
		runState.addTransition(crawlAttackState);
		idleState.addTransition(jumpUpState);
		runState.addTransition(jumpUpState);

		jumpUpState.addTransition(jumpDownState);
		idleState.addTransition(wardState);
		runState.addTransition(wardState);
		landingState.addTransition(wardState);

		// Maps the skeleton's "splat" animation event to the SPLAT_STATE event.
		animation.setEventListener(new SpineActor.NameCallback() {
			public void onEvent(String eventName) {
				if(eventName.equals("splat")) {
					fireEvent(SPLAT_STATE);
				}
			}
		});

		idleState.setEnterListener(new AnimState.EnterListener() {
			public void onEnter(int variant) {
				animation.setAnimation("idle", true, 1f);
			}
		});

		attackedState.setEnterListener(new AnimState.EnterListener() {
			public void onEnter(int variant) {
				animation.setAnimation("Hurt", false, 1f);
				playRandomRoar();
			}
		});

		dyingState.setEnterListener(new AnimState.EnterListener() {
			public void onEnter(int variant) {
				animation.setAnimation("Dead", false, 1f).setMixDuration(0.33f);
			}
		});

		laughState.setEnterListener(new AnimState.EnterListener() {
			public void onEnter(int variant) {
				animation.setAnimationWithListener("laugh", false, 1f, new SpineActor.CompleteListener() {
					public void onComplete() {
						setState(idleState, true);
					}
				});

				SoundManager.getInstance().play("buaya4.ogg");
			}
		});

		jumpState.setEnterListener(new AnimState.EnterListener() {
			public void onEnter(int variant) {
				animation.setAnimation("jump", false, 1f);
			}
		});

		attackState.setEnterListener(new AnimState.EnterListener() {
			public void onEnter(int variant) {
				animation.setAnimationWithListener("attack", false, 1f, new SpineActor.CompleteListener() {
					public void onComplete() {
						setState(idleState, true);
					}
				});
				setVelocityX(0);
				setMoveDirection(0);

				playRandomRoar();
			}
		});

		runState.setEnterListener(new AnimState.EnterListener() {
			public void onEnter(int variant) {
				animation.setAnimation("run", true, 1f);
			}
		});

		tailAttackState.setEnterListener(new AnimState.EnterListener() {
			public void onEnter(int variant) {
				String name = "attack_tail";
				// Variant 1 comes from the proximity trigger in updateBehavior.
				if(variant == 1) name = "attack_tail2";

				animation.setAnimationWithListener(name, false, 1f, new SpineActor.CompleteListener() {
					public void onComplete() {
						setState(idleState, true);
					}
				});
				// The hitbox is live for exactly the tail state, and the exit listener below turns
				// it off.
				tailHitbox.setCollidable(true);
				setMoveDirection(0);
				setVelocityX(0);

				playRandomRoar();
			}
		});

		tailAttackState.setExitListener(new AnimState.ExitListener() {
			public void onExit() {
				tailHitbox.setCollidable(false);
			}
		});

		splatAttackState.setEnterListener(new AnimState.EnterListener() {
			public void onEnter(int variant) {
				animation.setAnimationWithListener("attack_splat", false, 1f, new SpineActor.CompleteListener() {
					public void onComplete() {
						setState(idleState, true);
					}
				});
				setMoveDirection(0);
				setVelocityX(0);

				playRandomRoar();
			}
		});

		landingState.setEnterListener(new AnimState.EnterListener() {
			public void onEnter(int variant) {
				String name = "landing";
				if(variant == 1) name = "landing2";

				animation.setAnimationWithListener(name, false, 1.6f, new SpineActor.CompleteListener() {
					public void onComplete() {
						setState(idleState, true);
					}
				});
				// Holds the chase for 1 s after each landing (see updateBehavior).
				landingTimer2 = 1f;
			}
		});

		jumpAttackState.setEnterListener(new AnimState.EnterListener() {
			public void onEnter(int variant) {
				animation.setAnimation("attack_jump", false, 1f);
				setMoveDirection(0);
				// A diagonal leap of 600 up and 600 toward the facing side. canSlide and
				// canBeKnockedBack leave it untouched.
				setVelocityY(600f);
				if(getScaleX() > 0) {
					setVelocityX(600f);
				} else {
					setVelocityX(-600f);
				}
			}
		});

		crawlAttackState.setEnterListener(new AnimState.EnterListener() {
			public void onEnter(int variant) {
				animation.setAnimation("attack3", true, 1f);

				if(getScaleX() > 0) {
					setMoveDirection(1f);
				} else {
					setMoveDirection(-1f);
				}

				// Keeps the bottom fixed while the body shrinks, since y is the centre. Example:
				// height 170 becomes 90, and the centre moves to bottom + 45. The sprite is raised
				// 40 to match.
				float bottomY = getBottom();
				setBodySize(86f, getHeight() - 80f, 45f);
				setY(bottomY + getHeight() / 2f);
				animation.setY(40f);

				fireEvent(CharacterActor.EVENT_JUMP);
				// Crawl speed. The exit listener must restore 150 to match the constructor.
				setMaxSpeed(700f);

				playRandomRoar();
			}
		});

		crawlAttackState.setExitListener(new AnimState.ExitListener() {
			public void onExit() {
				// Reverses the crawl shrink around the same bottom: height 170, centre at bottom +
				// 85, sprite offset 0.
				float bottomY = getBottom();

				setBodySize(86f, 170f, 45f);
				setY(bottomY + getHeight() / 2f);
				animation.setY(0f);
				fireEvent(CharacterActor.EVENT_JUMP);
				setMaxSpeed(150f);
			}
		});

		jumpUpState.setEnterListener(new AnimState.EnterListener() {
			public void onEnter(int variant) {
				animation.setAnimation("jump_up", false, 1f);
				// Collisions with the board, actors and both hitboxes go off so the boss can leave
				// through everything. Reappear turns them back on.
				setBoardCollisions(false);
				setCollidable(false);
				tailHitbox.setCollidable(false);
				bodyHitbox.setCollidable(false);
				// Requires a non-null target; updateBehavior only calls canJumpUp when one exists.
				// The boss is drawn just above it.
				perch = target;
				setZIndex(perch.getZIndex()+1);
				setMoveDirection(0);
				setVelocityX(0);
				setVelocityY(900f);
			}
		});

		jumpDownState.setEnterListener(new AnimState.EnterListener() {
			public void onEnter(int variant) {
				animation.setAnimation("jump_down", false, 1f);
			}
		});

		jumpUpSecondState.setEnterListener(new AnimState.EnterListener() {
			public void onEnter(int variant) {
				animation.setAnimation("jump_up", false, 1f);
				// setScale sets both axes, which drops the mirroring until the exit listener
				// restores scaleX -1.
				animation.setScale(1.4f);
				fireEvent(RISE_STATE);

				// Removing and re-adding registers the boss in the world grid again at its new
				// position.
				getWorld().removeFromGrid(CrocodileBoss.this);
				getWorld().addToGrid(CrocodileBoss.this);
			}
		});

		jumpUpSecondState.setExitListener(new AnimState.ExitListener() {
			public void onExit() {
				animation.setScale(1f);
				animation.setScaleX(-1f);
				setGravityScale(1f);
				((LevelScreen)getWorld()).reorderActors();
				tailHitbox.setCollidable(true);
				bodyHitbox.setCollidable(true);
			}
		});

		attackDownState.setEnterListener(new AnimState.EnterListener() {
			public void onEnter(int variant) {
				animation.setAnimation("attack_down", false, 1f);
			}
		});

		wardState.setEnterListener(new AnimState.EnterListener() {
			public void onEnter(int variant) {
				animation.setAnimationWithListener("ward", false, 1f, new SpineActor.CompleteListener() {
					public void onComplete() {
						setState(idleState, true);
					}
				});
				setMoveDirection(0);
				setVelocityX(0);
			}
		});

		// Preloads all four roar clips used by playRandomRoar and the laugh.
		SoundManager.getInstance().load("buaya1.ogg");
		SoundManager.getInstance().load("buaya2.ogg");
		SoundManager.getInstance().load("buaya3.ogg");
		SoundManager.getInstance().load("buaya4.ogg");
	}
}
