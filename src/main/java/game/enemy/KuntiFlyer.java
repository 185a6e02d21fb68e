/*
 * A weightless flyer, disabled from the start, that steers toward its target's position plus a
 * vertical offset. It can carry an image hung from its skeleton's "bone6". Each update repositions
 * the image, then accelerates toward the target with the speed capped at 300 and checks whether it
 * has arrived within 30 units. On arrival it drops the image, climbs at 200, marks itself finished
 * and fires TYPE_ID. The flight also ends if the target is a BaseEnemy that has died. A finished
 * flyer destroys itself once it is off screen. Callers set it up through attachImage and
 * setTarget.
 */
package game.enemy;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import app.collision.GameActor;
import app.events.IdGenerator;
import app.game4.AssetFiles;
import app.game4.Atlases;
import com.esotericsoftware.spine.Bone;
import app.spine.SpineMeshActor;

public class KuntiFlyer extends GameActor {
	public static final int TYPE_ID = IdGenerator.nextId();
	/**
	 * Reused as scratch space for image placement, steering and the arrival distance.
	 */
	private final Vector2 velocity = new Vector2();
	private final Vector2 steering = new Vector2();
	private Image attachedImage;
	private SpineMeshActor skeletonActor;
	private Bone carryBone;
	private GameActor target;
	private int slot;
	private float targetOffsetY;
	private boolean finished;

	public KuntiFlyer() {
		setTransform(true);
		setBodySize(40, 90, 45);
		setGravityScale(0);
		setEnabled(false);
		skeletonActor = new SpineMeshActor(Atlases.levelAtlas, AssetFiles.resolveFile("anim/kunti.skel"));
		skeletonActor.setY(-17);
		addActor(skeletonActor);
		skeletonActor.getSkeleton().setSkin("white");
		carryBone = skeletonActor.getSkeleton().findBone("bone6");
		skeletonActor.setAnimation("fly", true, 1);
	}

	private void checkTargetReached() {
		velocity.x = target.getX() - getX();
		velocity.y = target.getY() + targetOffsetY - getY();
		// 900 is 30 squared, so arrival means being within 30 units of the offset target point.
		if (velocity.len2() < 900) {
			target = null;
			if (attachedImage != null) {
				attachedImage.remove();
				attachedImage = null;
			}
			setVelocityY(200);
			finished = true;
			fireEvent(TYPE_ID);
		}
	}

	@Override
	public void update(float delta) {
		super.update(delta);
		if (attachedImage != null) {
			float angle = carryBone.getRotation();
			velocity.set(20, 0);
			velocity.rotateDeg(angle);
			// Hangs the image 20 units along the bone, centred horizontally, with its top at that
			// point.
			attachedImage.setX(carryBone.getWorldX() + velocity.x - attachedImage.getWidth() / 2);
			attachedImage.setY(carryBone.getWorldY() + velocity.y - attachedImage.getHeight());
		}
		if (target != null) {
			steering.x = target.getX() - getX();
			steering.y = target.getY() + targetOffsetY - getY();
			// Steering adds delta times 800 per tick, about 13.3 at 60 frames per second.
			steering.setLength(delta * 800);
			velocity.set(getVelocity());
			velocity.add(steering);
			// 90000 is 300 squared, so the speed is clamped to 300 while keeping its direction.
			if (velocity.len2() > 90000) {
				velocity.setLength(300);
			}
			setVelocity(velocity);
			checkTargetReached();
			if (target instanceof BaseEnemy) {
				BaseEnemy enemy = (BaseEnemy) target;
				if (enemy.isDead()) {
					target = null;
					finished = true;
					setVelocityY(200);
				}
			}
		}
		// Within ±5 the facing is left as it was, which keeps near-vertical movement from
		// flickering the sprite.
		if (getVelocityX() > 5) {
			setScaleX(1);
		} else if (getVelocityX() < -5) {
			setScaleX(-1);
		}
		if (finished) {
			if (!isOnScreen()) {
				destroy();
			}
		}
	}

	/**
	 * The image becomes a child of this flyer. The slot number is only stored and returned to
	 * callers by getSlot.
	 */
	public void attachImage(Image image, int slot) {
		this.attachedImage = image;
		addActor(image);
		this.slot = slot;
	}

	public int getSlot() {
		return slot;
	}

	public void setTarget(GameActor target, float targetY) {
		this.target = target;
		this.targetOffsetY = targetY;
	}

}
