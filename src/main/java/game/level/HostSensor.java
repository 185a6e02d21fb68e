/*
 * A thin strip, as wide as its Raft minus 40, that makes the raft start a jump when a Hero first
 * overlaps it. lastContact holds that hero so that repeated overlaps don't jump again. update
 * checks every 0.5 s whether the hero still overlaps and clears lastContact once the hero has
 * left. A hero with a y velocity below -200 also sets the raft's y velocity to -200.
 */
package game.level;

import app.collision.GameActor;
import game.enemy.Hero;

public class HostSensor extends GameActor
{
	private GameActor lastContact;
	private float cooldown;
	private Raft host;
	
	public HostSensor(Raft host)
	{
		this.host = host;
		
		setBodySize(host.getWidth()-40, 4);
		setSensor(false);
		setMass(0);
	}
	
	@Override
	public void update(float delta)
	{
		super.update(delta);
		
		cooldown -= delta;
		if (cooldown < 0)
		{
			cooldown = 0.5f;
			if (lastContact != null)
			{
				if (!getWorld().overlaps(this, lastContact))
				{
					lastContact = null;
				}
			}
		}
	}
	
	@Override
	public void onOverlap(GameActor other)
	{
		super.onOverlap(other);
		
		if (other instanceof Hero)
		{
			// While lastContact is null the first test always holds, so only one hero is tracked
			// at a time.
			if (other != lastContact && lastContact == null)
			{
				lastContact = other;
				host.startJump();
				if (other.getVelocity().y < -200)
				{
					host.setVelocityY(-200);
				}
			}
		}
	}
}
