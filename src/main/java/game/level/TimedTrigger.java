/*
 * Fires triggerKind when a Hero moving downward overlaps the box with its centre above the box's
 * y. It then turns off collision for one second; update counts resetTimer down and turns collision
 * back on when the timer runs out.
 */
package game.level;

import app.collision.GameActor;
import app.events.IdGenerator;
import game.enemy.Hero;

public class TimedTrigger extends GameActor
{
	private float resetTimer;
	public static final int triggerKind = IdGenerator.nextId();

	public TimedTrigger(float w, float h)
	{
		setBodySize(w, h);
		setSensor(false);
		setMass(0);
	}
	
	@Override
	public void update(float delta)
	{
		super.update(delta);
		// resetTimer goes positive only in onOverlap, so an idle trigger skips this block.
		if (resetTimer > 0)
		{
			resetTimer -= delta;
			if (resetTimer <= 0)
			{
				setCollidable(true);
			}
		}
	}
	
	@Override
	public void onOverlap(GameActor other)
	{
		super.onOverlap(other);
		
		if (other instanceof Hero && other.getVelocityY() < 0 && other.getCenterY() > getY())
		{
			setCollidable(false);
			resetTimer = 1;
			fireEvent(triggerKind);
		}
	}
}
