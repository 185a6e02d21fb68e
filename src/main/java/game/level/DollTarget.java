/*
 * Shows a doll image that takes three hits before it falls. Each hit comes from onOverlap when a
 * BoardSlot accepts the doll, and swing then rocks the image away from the slot's item and back.
 * On the last hit swing tips the doll further, fades the actor and removes it. The private
 * TweenManager runs the delayed swing-back and removal, so update must keep ticking it.
 */
package game.level;

import app.collision.GameActor;
import app.events.IdGenerator;
import app.game4.Atlases;
import app.game4.BoardSlot;
import app.screen.ImageFactory;
import app.screen.TweenManager;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

// a doll that rocks when hit and falls over and fades out after three hits
public class DollTarget extends GameActor
{
	public static final int hitEffect = IdGenerator.nextId();
	public static final int fallEffect = IdGenerator.nextId();

	private Image dollImage;
	/**
	 * A float counter that starts at 3; the third hit brings it to 0, which takes the fall branch
	 * in swing.
	 */
	private float remainingHits = 3;
	private TweenManager tweens = new TweenManager();
	
	public DollTarget()
	{
		setBodySize(50, 100);
		dollImage = ImageFactory.atlasImage(Atlases.levelAtlas, "doll");
		addActor(dollImage);
		dollImage.setX(-dollImage.getWidth() / 2);
		dollImage.setY(-getHeight() / 2);
		// The origin is at the bottom centre, so every rotation pivots the doll at its base.
		dollImage.setOrigin(dollImage.getWidth() / 2, 0);
	}
	
	private void swing(float dx)
	{
		remainingHits -= 1;
		
		fireEvent(DollTarget.hitEffect);
		
		float angle;
		if (dx < 0) angle = 45;
		else angle = -45;
		
		if (remainingHits > 0)
		{
			dollImage.addAction(Actions.rotateBy(angle, 0.2f, Interpolation.sine));
			// The swing-back runs at 0.21 s, just after the 0.2 s rotation ends, so the two
			// rotations don't overlap and the doll returns to its starting angle.
			tweens.addOneShot(0.21f, () -> swingBack(angle));
		}
		else
		{
			float finalAngle = 0;
			if (dx < 0) finalAngle = 60;
			else finalAngle = -60;
			
			dollImage.addAction(Actions.rotateBy(finalAngle, 0.2f, Interpolation.sine));
			setCollidable(false);
			addAction(Actions.fadeOut(0.5f));
			// Removal waits 0.6 s, past the 0.5 s fade, before it fires fallEffect and destroys
			// the actor.
			tweens.addOneShot(0.6f, () -> finish());
		}

	}
	
	private void swingBack(float angle)
	{
		dollImage.addAction(Actions.rotateBy(-angle, 0.2f, Interpolation.sine));
	}
	
	private void finish()
	{
		fireEvent(DollTarget.fallEffect);
		destroy();
	}
	
	@Override
	public void update(float delta)
	{
		super.update(delta);

		tweens.update(delta);
	}
	
	@Override
	public void onOverlap(GameActor other)
	{
		super.onOverlap(other);
		
		if (other instanceof BoardSlot)
		{
			BoardSlot slot = (BoardSlot)other;
			if (slot.tryAdd(this))
			{
				Actor item = slot.getItem();
				// dx is the doll's x minus the item's x. With the doll at 100 and the item at 140,
				// dx is -40, so the doll rocks by +45 degrees, or by +60 on the final hit.
				swing(getX() - item.getX());
			}
		}
	}
	
}
