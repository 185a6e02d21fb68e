/*
 * Shows a Weapon's texture and, once attachTo gives it a CharacterActor, is pulled on each update
 * toward a point 50 units above that character. Horizontal velocity is damped by an acceleration
 * of 1500 against its sign. When a collision is resolved, the object turns 90 degrees to one side
 * according to its x motion, stops, and stops colliding until attachTo is called again.
 */
package game.level;

import app.collision.GameActor;
import app.ids.Weapon;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import game.enemy.CharacterActor;

public class SwingingObject extends GameActor
{
	private Vector2 pull  = new Vector2();
	private Weapon linkedBody;
	private CharacterActor target;
	private final Image image;

	public SwingingObject(Weapon w)
	{
		setBodySize(60, 60);
		setTransform(true);
		
		this.linkedBody = w;
		image = new Image(w.getTextureRegion());
		addActor(image);
		image.setX(-image.getWidth() / 2);
		image.setY(-image.getHeight() / 2);
		image.setOrigin(Align.center);
		
		setMass(0);
	}
	
	@Override
	public void update(float delta)
	{
		super.update(delta);

		// The ±1 dead band lets the velocity settle instead of the acceleration flipping sign
		// around zero.
		if (getVelocityX() > 1)
		{
			setAccelX(-1500);
		}
		else if (getVelocityX() < -1)
		{
			setAccelX(1500);
		}
		else
		{
			setAccelX(0);
		}
		
		if (target != null)
		{
			pull.x = target.getX() - getX();
			pull.y = target.getY() + 50 - getY();
			// Only the direction is kept, because the length is forced to 500 at any distance; a
			// zero vector stays zero.
			pull.setLength(500);
			applyForce(pull);
		}
	}

	public Weapon getSource()
	{
		return linkedBody;
	}
	public void attachTo(CharacterActor target)
	{
		this.target = target;
		setCollidable(true);
	}
	
	@Override
	public void onAfterCollide(Array correction)
	{
		super.onAfterCollide(correction);
		
		if (getVelocity().x > 0)
		{
			this.setRotation(-90);
		}
		else if (getVelocity().x < 0)
		{
			this.setRotation(90);
		}

		setVelocity(0, 0);
		setCollidable(false);
	}
}
