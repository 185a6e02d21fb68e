/*
 * An enemy that stays disabled, weightless and still until beginStalk, then plays its "show"
 * animation and switches into a looping "gelundung" movement state. In that state updateBehavior
 * drives it each tick at a level-dependent horizontal speed. Landing sends it back up, and a
 * single side contact reverses its facing, so it keeps bouncing back and forth. beginStalk calls
 * the level screen's tryAcquireTarget. If the call returns false the enemy is enabled at once;
 * otherwise updateBehavior repeats the call while idle until it returns false. A successful attack
 * lunges it forward, and the attack state falls back to gelundung after 0.6 s.
 */
package game.enemy;

import com.badlogic.gdx.utils.Array;

import app.collision.GameActor;
import app.game4.AssetFiles;
import app.game4.Atlases;
import app.spine.SpineActor;

public class GelundungEnemy extends BaseEnemy {
	protected float spawnOffsetX;
	protected float spawnOffsetY;
	/**
	 * Looping movement state, entered when the show animation completes and again after an attack.
	 */
	private final AnimState gelundungState = new AnimState("gelundung");
	/**
	 * Horizontal speed used in gelundungState. It is 300 by default, 350, 400 or 450 for levels 1
	 * to 3, and 500 above level 3.
	 */
	private float chaseDistance;
	/**
	 * Set when tryAcquireTarget returned true in beginStalk, so updateBehavior retries the call
	 * until it returns false.
	 */
	private boolean returnPending;
	
	public GelundungEnemy(SpawnData spawnData) {
		super(spawnData);
		setTransform(false);
		setBodySize(40, 40, 45);
		setMaxStamina(1);
		friction = 0;
		animation = new SpineActor(Atlases.levelAtlas, AssetFiles.resolveFile("anim/gndl.skel"));
		animation.setEventListener(new SpineActor.NameCallback() {
			@Override
			public void onEvent(String event) {
				if (event.equals("laugh")) {
					playSound("enemy8_laugh");
				}
			}
		});
		addActor(animation);
		showState.setEnterListener(new AnimState.EnterListener() {
			@Override
			public void onEnter(int stateId) {
				animation.setAnimationWithListener("show", false, 1, new SpineActor.CompleteListener() {
					@Override
					public void onComplete() {
						// Chaining on completion means the movement state starts only after "show"
						// has played through.
						setState(gelundungState, true);
					}
				});
			}
		});
		gelundungState.setEnterListener(new AnimState.EnterListener() {
			@Override
			public void onEnter(int stateId) {
				// Gravity comes on only here, because the constructor sets the scale to 0 so the
				// enemy hangs in place while hidden.
				setGravityScale(1);
				animation.setAnimation("gelundung", true, 1);
			}
		});
		attackState.setEnterListener(new AnimState.EnterListener() {
			@Override
			public void onEnter(int stateId) {
				animation.setAnimation("attack", false, 1);
				setVelocityY(0);
				setRotation(0);
				playSound("enemy8_attack");
				// The state check keeps the timer from overriding a state that took over within
				// the 0.6 s, such as attackedState.
				scheduler.addOneShot(0.6f, () -> {
					if (state == attackState) {
						setState(gelundungState, true);
					}
				});
			}
		});
		attackedState.setEnterListener(new AnimState.EnterListener() {
			@Override
			public void onEnter(int stateId) {
				animation.setAnimation("attacked", false, 1);
				setVelocityY(0);
				setRotation(0);
			}
		});
		setGravityScale(0);
		chaseDistance = 300;
		// Levels 0 and below fall through to the default branch without matching the inner test,
		// so they keep the 300 set above.
		switch (spawnData.level) {
			case 1:
				chaseDistance = 350;
				break;
			case 2:
				chaseDistance = 400;
				break;
			case 3:
				chaseDistance = 450;
				break;
			default:
				if (spawnData.level > 3) {
					chaseDistance = 500;
				}
		}
		spawnOffsetX = 0;
		spawnOffsetY = -256;
		// Stays disabled until beginStalk decides whether to enable it.
		setEnabled(false);
	}

	@Override
	public void beginStalk() {
		super.beginStalk();
		// Without a level screen nothing happens, and the enemy stays hidden and disabled.
		if (getLevelScreen() != null) {
			if (!getLevelScreen().tryAcquireTarget(this)) {
				setEnabled(true);
			} else {
				returnPending = true;
			}
			setState(showState, true);
		}
	}

	@Override
	public void refreshIndicator() {
	}

	@Override
	public void onAdded() {
		super.onAdded();
	}

	@Override
	protected boolean canSlide() {
		return false;
	}

	@Override
	protected void onStaminaDepleted() {
		super.onStaminaDepleted();
		friction = 0;
		setAttackCooldown(0.7f);
		playSound("enemy8_die");
		setGravityScale(1);
		if (!isStunned()) {
			triggerFade();
		}
	}

	@Override
	protected void updateBehavior(float delta) {
		super.updateBehavior(delta);
		if (state == gelundungState) {
			// Facing right gives (chaseDistance, -500). Facing left gives (-chaseDistance, -500),
			// or (-chaseDistance, 500) if transform has been turned on; the constructor turns it
			// off.
			if (getScaleX() > 0) {
				setVelocityX(chaseDistance);
				setVelocityY(-500);
			} else {
				setVelocityX(-chaseDistance);
				if (isTransform()) {
					setVelocityY(500);
				} else {
					setVelocityY(-500);
				}
			}
		}
		if (isIdleState() && returnPending) {
			// isIdleState is checked first so the retry runs only while idle.
			if (!getLevelScreen().tryAcquireTarget(this)) {
				returnPending = false;
				setEnabled(true);
			}
		}
	}

	@Override
	public int attackTarget(GameActor actor) {
		int result = super.attackTarget(actor);
		// Only a result of 1 from the base class triggers the lunge of 600 forward and 500 upward;
		// other results pass through unchanged.
		if (result == 1) {
			setState(attackState, true);
			if (getScaleX() < 0) {
				setVelocityX(-600);
			} else {
				setVelocityX(600);
			}
			setVelocityY(500);
		}
		return result;
	}

	@Override
	public void onLanded(Array obstacles) {
		super.onLanded(obstacles);
		// A dead enemy fades when it lands. A living one is sent up again at 400, which keeps it
		// bouncing.
		if (isDead()) {
			triggerFade();
		} else {
			setVelocityY(400);
		}
	}

	@Override
	public void onWallHit(Array obstacles) {
		super.onWallHit(obstacles);
		// The flip happens only for exactly one obstacle whose contact side is 0. Several contacts
		// at once leave the facing unchanged.
		if (obstacles.size == 1) {
			if (((GameActor) obstacles.get(0)).getContactSide() == 0) {
				setScaleX(-getScaleX());
			}
		}
	}

	@Override
	public int getKind() {
		return 8;
	}
}
