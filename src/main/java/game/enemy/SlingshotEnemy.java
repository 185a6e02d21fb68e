/*
 * Ranged SusterEnemy variant that swaps in a slingshot Spine skeleton and adds a slingshot state
 * reachable from idle. A shot timer, reset to a level-dependent random delay and reduced each
 * tick, decides when enterMoveState shoots instead of moving. If a sweep to the target succeeds
 * within sight range, the enemy faces the target and enters the slingshot state. The animation's
 * ss event then fires THROW_EVENT with bulletType and the item supplied by setHeldItem, and clears
 * that item.
 */
package game.enemy;

import app.collision.GameActor;
import app.game4.AssetFiles;
import app.game4.Atlases;
import app.game4.SoundManager;
import app.maps.MapUtils;
import app.screen.BaseScreen;
import app.spine.SpineActor;
import app.spine.SpineActor.CompleteListener;
import app.spine.SpineActor.NameCallback;
import game.enemy.AnimState.EnterListener;
import game.enemy.AnimState.ExitListener;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

/**
 * Enemy that shoots projectiles at long range.
 */
public class SlingshotEnemy extends SusterEnemy {
	public static final int THROW_EVENT = app.events.IdGenerator.nextId();
	
	public static final int CHECK_EVENT = app.events.IdGenerator.nextId();

	/**
	 * Seconds until a shot may be attempted; it keeps falling below zero until enterMoveState acts
	 * on it.
	 */
	private float shotTimer;
	private GameActor heldItem;
	
	private final AnimState slingshotState = new AnimState("slingshot");

	public SlingshotEnemy(SpawnData enemy) {
		super(enemy);
		this.sightRange = 512;

		// The parent's animation actor is removed before it is replaced, so only one skeleton is
		// attached.
		animation.remove();
		animation = new SpineActor(
			Atlases.levelAtlas,
			AssetFiles.resolveFile("anim/suster_ss.skel")
		);
		animation.setY(-17);
		addActor(animation);
		
		animation.setEventListener(new NameCallback(){
			@Override
			public void onEvent(String name) {
				if (name.equals("move")) {
					chargeAtTarget();
				} else if (name.equals("dash")) {
					startDash();
				} else if (name.equals("check")) {
					fireEvent(CHECK_EVENT);
				} else if (name.equals("ss")) {
					BaseScreen.ScreenData data = new BaseScreen.ScreenData();
					data.setIntValue(bulletType);
					data.setObjectValue(heldItem);
					fireEvent(THROW_EVENT, data);
					// Cleared after firing, so the same item is not sent with a later shot.
					heldItem = null;
				}
			}
		});
		idleState.addTransition(slingshotState);
		slingshotState.setEnterListener(new EnterListener(){
			@Override
			public void onEnter(int prevState) {
				final SoundManager sound = SoundManager.getInstance();
				sound.play("enemy2_karet");
				// Level 5 and above plays the ss2 variant.
				String anim = (getLevel() >= 5) ? "ss2" : "ss";
				animation.setAnimationWithListener(anim, false, 1, new CompleteListener(){
					@Override
					public void onComplete() {
						setState(idleState, true);
					}
				});
			}
		});
		slingshotState.setExitListener(new ExitListener(){
			@Override
			public void onExit() {
				final SoundManager sound = SoundManager.getInstance();
				// Stops the slingshot sound if the state is left before the animation finishes.
				sound.stopSoundEntry("enemy2_karet");
			}
		});
		
		resetShotTimer();
		// Level 3 and above may shoot at the first chance and sees 640 instead of 512.
		if (enemy.level >= 3) {
			// shoot immediately
			this.shotTimer = 0;
			this.sightRange = 640;
		}
		this.bulletType = MapUtils.getInt(enemy.mapObject.getProperties(), "bullet", 0);
	}
	
	/**
	 * Field initializers run before the constructor body, so this 0 does not overwrite the map
	 * value read in the constructor.
	 */
	private int bulletType = 0;
	
	private void resetShotTimer() {
		// Default 1–2 s; level 1 gives 0.7–1.3, level 2 gives 0.5–0.7 and level 3 or more gives
		// 0.3–0.5, while levels below 1 keep the default.
		this.shotTimer = MathUtils.random(1f, 2f);
		
		final int diff = getLevel();
		if (diff == 1) {
			this.shotTimer = MathUtils.random(0.7f, 1.3f);
		} else if (diff == 2) {
			this.shotTimer = MathUtils.random(0.5f, 0.7f);
		} else if (diff >= 3) {
			this.shotTimer = MathUtils.random(0.3f, 0.5f);
		}
	}
	
	@Override
	protected void enterMoveState() {
		// With no target the timer is only reset; if the sweep fails, the timer stays expired and
		// the shot is retried on the next call.
		if (shotTimer <= 0) {
			if (target == null) {
				resetShotTimer();
			} else if (getWorld().sweepTo(getX(), getY(), target.getX(), target.getBottom(), 10, sightRange, -1)) {
				// sync scale
				if (target.getX() > this.getX()) {
					setScaleX(1);
				} else {
					setScaleX(-1);
				}
				
				// slingshot state
				setStateNoForce(slingshotState);
				resetShotTimer();
				// Adds time for the shot itself; at level 2 the next attempt comes 2.0–2.2 s
				// later.
				this.shotTimer += 1.5f;
				return;
			}
		}
		super.enterMoveState();
	}
	
	public void returnToIdle() {
		this.setState(idleState, true);
	}
	
	/**
	 * Muzzle offset (40, -10) from the centre, mirrored when facing left and rotated by the slope
	 * angle, with a zero normal treated as flat. Example: flat ground, facing left at (100, 50),
	 * gives (60, 40).
	 */
	public Vector2 getMuzzlePosition() {
		Vector2 pos = new Vector2(40, -10);
		if (getScaleX() < 0) pos.x = -pos.x;
		Vector2 slopeNormal = getSlopeNormal();
		if (slopeNormal.isZero()) slopeNormal.set(0, 1);
		float degree = slopeNormal.angleDeg(Vector2.Y);
		pos.rotateDeg(degree);
		pos.x += getX();
		pos.y += getY();
		return pos;
	}
	
	public void setHeldItem(GameActor item) {
		this.heldItem = item;
	}

	@Override
	public void beginStalk() {
		super.beginStalk();
		
		// At level 5 and above, starting a stalk while facing the target forces an immediate shot.
		if (target != null && isFacingTarget() && (getLevel() >= 5)) {
			this.setState(slingshotState, true);
		}
	}

	@Override
	protected void updateBehavior(float dt) {
		super.updateBehavior(dt);
		// Decremented after the base update, so the timer only drops on later move decisions.
		shotTimer -= dt;
	}
}
