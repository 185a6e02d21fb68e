/*
 * Runs a mostly hidden mole that surfaces to shoot at a target at medium range. onAttackStart
 * checks range and cooldown, and startAttack fires ATTACK_STATE and then after 0.2 s emerge shows
 * the sprite and enters burrowState, which plays upFrames. The frame listener shows the bullet
 * image on frames 2 and 3, on frame 3 it drops into popState (downFrames) unless the target is
 * within the shot's angle, and on frame 4 it fires STUNNED_STATE. Both sequences end with the
 * sprite hidden and the state back to idle. The mole cannot collide or be hit.
 */
package game.enemy;

import app.collision.GameActor;
import app.events.IdGenerator;
import app.game4.Atlases;
import app.screen.Animation;
import app.screen.ImageFactory;
import app.screen.SpriteActor;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class MoleEnemy extends BaseEnemy {
	protected float leashRange;
	protected float loseRange;
	protected float noticeRange;
	private final AnimState hiddenState = new AnimState("hidden");
	public static final int STUNNED_STATE = IdGenerator.nextId();
	public static final int RECOVER_STATE = IdGenerator.nextId();
	public static final int ATTACK_STATE = IdGenerator.nextId();
	/**
	 * Frame sequences played by burrowState and popState; the frame listener reacts to indices 2,
	 * 3 and 4.
	 */
	private static final int[] upFrames = new int[] {0, 1, 1, 1, 2, 3, 4, 4, 4, 4, 1, 1, 1, 0, 0};
	private static final int[] downFrames = new int[] {3, 3, 3, 2, 2, 1, 1, 0};
	/**
	 * Both states share the name "attack"; they are told apart by identity in the frame listener.
	 */
	private final AnimState burrowState = new AnimState("attack");
	private final AnimState popState = new AnimState("attack");
	private final Animation moleAnim;
	private final SpriteActor moleActor;
	private final Image bulletImage;
	/**
	 * Set to 3 s by each emerge or pop and ticked down in updateBehavior; onAttackStart waits
	 * until it reaches 0.
	 */
	private float attackCooldown7;
	/**
	 * Type 1 uses the bullet1 image, needs a target holding items, skips frozen targets and uses a
	 * 50 vertical band instead of 100.
	 */
	private int type;
	private boolean active = true;

	public MoleEnemy(BaseEnemy.SpawnData data, int type) {
		super(data);

		setTransform(false);
		useGravity = false;

		setBodySize(60, 30);
		canFall = false;

		sightRange = 70;
		noticeRange = 500;
		loseRange = 500;
		leashRange = 500;

		moleAnim = new Animation(Atlases.levelAtlas.findRegion("enemy_mole"), 70, 50);
		moleAnim.setFrameDuration(12);
		moleActor = new SpriteActor(moleAnim);
		addActor(moleActor);

		if (type == 1) {
			this.bulletImage = ImageFactory.atlasImage(Atlases.levelAtlas, "enemy_mole_bullet1");
		} else {
			this.bulletImage = ImageFactory.atlasImage(Atlases.levelAtlas, "enemy_mole_bullet0");
		}

		addActor(this.bulletImage);
		this.bulletImage.setVisible(false);

		setType(type);

		moleAnim.setFrameListener(new Animation.FrameListener() {
			@Override
			public void onFrameChanged(int newFrame) {
				// The bullet is hidden on every frame change and shown again only on frames 2 and
				// 3.
				bulletImage.setVisible(false);

				if (newFrame == 2) {
					bulletImage.setVisible(true);
					bulletImage.setPosition(-28, 0);
				} else if (newFrame == 3) {
					bulletImage.setVisible(true);
					bulletImage.setPosition(-13, 16);

					if (state == burrowState) {
						checkPopTarget();
					}
				} else if (newFrame == 4) {
					if (state == burrowState) {
						fireEvent(STUNNED_STATE);
					}
				}
			}
		});

		hiddenState.setEnterListener(new AnimState.EnterListener() {
			@Override
			public void onEnter(int prevState) {
				// Entering hidden falls straight through to idle.
				setStateNoForce(idleState);
			}
		});

		burrowState.setEnterListener(new AnimState.EnterListener() {
			@Override
			public void onEnter(int prevState) {
				moleAnim.playFramesWithListener(upFrames, false, () -> finishBurrow());
				playSound("mole_appear");
			}

			private void finishBurrow() {
				moleActor.setVisible(false);
				setStateNoForce(idleState);
				// RECOVER_STATE fires only after the full burrow sequence; an early pop skips it.
				fireEvent(RECOVER_STATE);
			}
		});

		popState.setEnterListener(new AnimState.EnterListener() {
			@Override
			public void onEnter(int prevState) {
				moleAnim.playFramesWithListener(downFrames, false, () -> finishPop());
			}

			private void finishPop() {
				moleActor.setVisible(false);
				setStateNoForce(idleState);
			}
		});

		idleState.addTransition(burrowState);
		burrowState.addTransition(idleState);
		burrowState.addTransition(popState);
		popState.addTransition(idleState);

		setCollidable(false);
		setMovable(false);
		setAttackCooldown(0);
		// The mole starts with its sprite hidden.
		hide();
	}

	private void startAttack() {
		// A type 1 mole attacks only targets whose item list is non-empty.
		if (type == 1 && target.getItemList().size == 0) {
			return;
		}

		fireEvent(ATTACK_STATE);
		scheduler.addOneShot(0.2f, () -> emerge());
	}

	private void startPop() {
		setStateNoForce(popState);
		attackCooldown7 = 3;
	}

	// Pops early unless the target is placed where the shot can reach it.
	private void checkPopTarget() {
		if (target != null) {
			Vector2 vec = new Vector2(target.getX() - getX(), target.getY() - getY());
			// With a target, it returns without popping when facing right with an angle between 70
			// and 180, or facing left with an angle under 110; in every other case, including no
			// target, the mole pops early.
			float deg = vec.angleDeg(Vector2.X);

			if (!(getScaleX() > 0 && deg > 70 && deg < 180) && !(getScaleX() < 0 && deg < 110)) {
				return;
			}
		}

		startPop();
	}

	private void emerge() {
		moleActor.setVisible(true);
		setStateNoForce(burrowState);
		attackCooldown7 = 3;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	protected void onAttackStart() {
		if (!this.active) {
			return;
		}

		// No attack while the cooldown runs or while the target cannot receive a hit.
		if (attackCooldown7 > 0) {
			return;
		} else if (!target.canReceiveHit()) {
			return;
		}

		float dx = target.getX() - getX();
		float dy = target.getCenterY() - getCenterY();
		float threshold;

		if (this.type == 1) {
			if (target.isFrozen()) {
				return;
			}

			threshold = 50;
		} else {
			threshold = 100;
		}

		// E.g. dx 300 and dy 60: a type 0 mole attacks (60 < 100), but a type 1 mole does not (60
		// is not under 50).
		if (Math.abs(dx) > 200 && Math.abs(dx) < 480 && Math.abs(dy) < threshold) {
			startAttack();
		}
	}

	@Override
	public void beginStalk() {
		super.beginStalk();
		setCollidable(false);
	}

	@Override
	protected void updateBehavior(float delta) {
		if (attackCooldown7 > 0) {
			attackCooldown7 -= delta;
		}
	}

	@Override
	protected boolean isFacingAway() {
		// While the sprite is visible the mole never counts as facing away.
		if (moleActor.isVisible()) {
			return false;
		}

		return super.isFacingAway();
	}

	@Override
	public boolean canTakeHit(GameActor attacker) {
		// The mole is immune to every attacker.
		return false;
	}

	@Override
	public int getKind() {
		return 0;
	}

	@Override
	protected void hide() {
		// The null check covers a call made before the constructor assigns moleActor.
		if (moleActor != null) {
			moleActor.setVisible(false);
		}
	}

	public int getType() {
		return this.type;
	}

	@Override
	public void setCollidable(boolean canCollide) {
		// The argument is ignored, so calls from the constructor or beginStalk can never make the
		// mole collidable.
		super.setCollidable(false);
	}

	public void setActive(boolean active) {
		this.active = active;
	}
}
