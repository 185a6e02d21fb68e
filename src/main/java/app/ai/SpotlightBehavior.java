/*
 * Moves a spotlight image so it tracks the owner's dizzy-attach bone. On the first update, the
 * image is added to the level's main stage. The image sits at the bone position plus an offset of
 * (6, 35) rotated by the bone's rotation minus 90, mirrored when the owner faces left. The
 * behaviour starts disabled and hidden, and enabling it runs update(0) at once, so it must be
 * attached to an owner in a level first.
 */
package app.ai;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;

import app.collision.GameActor;
import app.game4.Atlases;
import com.esotericsoftware.spine.Bone;
import app.screen.ImageFactory;

import game.enemy.CharacterActor;
import game.level.LevelScreen;

public class SpotlightBehavior extends Behavior {
	private float glowScale = 2;
	private Vector2 offset = new Vector2();
	private Image spotlight = ImageFactory.atlasImage(Atlases.levelAtlas, "spotlight");
	private Bone aimInfo;

	private LevelScreen stage;

	public SpotlightBehavior() {
		// The origin at the left edge's middle makes negative x scale flip the beam about its
		// attachment point.
		spotlight.setOrigin(0, spotlight.getHeight() / 2);
		// Runs before attach, and disabling does not call update, so no owner is needed yet.
		setEnabled(false);
	}
	@Override
	public void onRemove() {
		super.onRemove();
		// Removes the image only if an update has added it to a stage.
		if (stage != null) {
			spotlight.remove();
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if (enabled) {
			update(0);
		}
		spotlight.setVisible(enabled);
	}

	@Override
	public void attach(GameActor owner) {
		super.attach(owner);
		if (owner instanceof CharacterActor) {
			aimInfo = ((CharacterActor) owner).getDizzyAttach();
		}
	}

	@Override
	public void update(float dt) {
		if (stage == null) {
			stage = (LevelScreen) owner.getWorld();
			stage.addToMainStage(spotlight);
		}
		if (aimInfo != null && spotlight != null) {
			float x = owner.getX() + aimInfo.getX();
			if (owner.getScaleX() < 0) {
				x = owner.getX() - aimInfo.getX();
			}
			float y = owner.getY() + aimInfo.getY();
			// For an untransformed owner, the bone coordinates are used directly instead of
			// relative to the owner.
			if (!owner.isTransform()) {
				x = aimInfo.getX();
				y = aimInfo.getY();
			}
			offset.set(6, 35);
			float r = aimInfo.getRotation() - 90;
			offset.rotateDeg(r);
			if (owner.getScaleX() < 0) {
				offset.x = -offset.x;
			}
			x += offset.x;
			y += offset.y;

			owner.getScaleX();
			spotlight.setScaleX(owner.getScaleX() * glowScale);
			spotlight.setScaleY(glowScale);
			spotlight.setX(x);
			spotlight.setY(y, Align.center);
		}

	}

}
