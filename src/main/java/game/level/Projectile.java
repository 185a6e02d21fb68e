/*
 * Base class for level projectiles. Every hit path ends in hitWithEffect, which turns off
 * collision, fires hitType with a direction code and destroys the actor. The codes used here are 1
 * for landing, 3 for the ceiling, 2 for left, 4 for right and 0 for none. Subclasses clear
 * stopOnLand or stopOnCeiling to fly through those contacts. applyVelocity holds the projectile
 * still while the delay counts down.
 */
package game.level;

import app.collision.GameActor;
import app.events.IdGenerator;
import app.screen.BaseScreen;
import com.badlogic.gdx.utils.Array;

public abstract class Projectile extends GameActor
{
	private float spreadX = 1, spreadY = 1;
	public static final int hitType = IdGenerator.nextId();
	private GameActor target;
	
	protected boolean stopOnLand = true;
	protected boolean stopOnCeiling = true;
	private float delay;
	private boolean attackEnabled = true;

	public Projectile()
	{
		setBodySize(15, 15);
	}
	
	public void triggerHitByDirection()
	{
		// 4 when moving right, 2 when moving left, 0 when not moving sideways
		int direction = 0;
		if (getVelocity().x > 0) direction = 4;
		else if (getVelocity().x < 0) direction = 2;
		hitWithEffect(direction);
	}
	
	public void hitWithEffect(int direction)
	{
		setCollidable(false);
		
		// Code 0 fires the event without ScreenData, so it carries no direction.
		if (direction == 0) fireEvent(hitType);
		else fireEvent(hitType, new BaseScreen.ScreenData(direction));
		
		destroy();
	}
	
	public float getSpreadX()
	{
		return spreadX;
	}
	
	public float getSpreadY()
	{
		return spreadY;
	}
	public GameActor getTarget()
	{
		return target;
	}
	
	/**
	 * Delegates to triggerHitByDirection, so a subclass override of that method also runs here.
	 */
	public void triggerHit()
	{
		triggerHitByDirection();
	}
	public void setSpreadX(float spreadX)
	{
		this.spreadX = spreadX;
	}
	
	public void setSpreadY(float spreadY)
	{
		this.spreadY = spreadY;
	}
	
	public void setTarget(GameActor target)
	{
		this.target = target;
	}
	
	/**
	 * Seconds the projectile waits before it starts to fly.
	 */
	public void setDelay(float delay)
	{
		this.delay = delay;
	}
	
	public boolean isAttackEnabled()
	{
		return attackEnabled;
	}
	
	/**
	 * Whether attacks can hit the projectile; a held one is out of their reach.
	 */
	public void setAttackEnabled(boolean attackEnabled)
	{
		this.attackEnabled = attackEnabled;
	}
	
	@Override
	public void applyVelocity(float delta)
	{
		if (delay > 0)
		{
			delay -= delta;
			// Zeroing delta freezes movement while the delay shrinks. A delay of 0.1 s with 0.016
			// s frames stays frozen for seven frames.
			delta = 0;
		}
		super.applyVelocity(delta);
	}
	
	@Override
	public void onCeilingHit()
	{
		super.onCeilingHit();
		
		if (stopOnCeiling) hitWithEffect(3);
	}
	
	@Override
	public void onCollision(Array correction)
	{
		super.onCollision(correction);
		
		if (stopOnLand) hitWithEffect(1);
	}
	
	@Override
	public void onAfterCollide(Array correction)
	{
		super.onAfterCollide(correction);
		// Any contact after collision ends the projectile. An x velocity of exactly 0 counts as
		// left (2) here, while triggerHitByDirection would give 0.
		if (getVelocity().x > 0)
		{
			hitWithEffect(4);
		}
		else
		{
			hitWithEffect(2);
		}
	}
}
