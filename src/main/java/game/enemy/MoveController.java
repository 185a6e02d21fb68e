package game.enemy;

import app.events.IdGenerator;

/**
 * Moves a character step by step. Phases:
 * 0 - not started yet
 * 1 - running
 * 2 - finished
 */
public class MoveController
{
	public static final int ANIMATION_STATE= IdGenerator.nextId();
	
	public interface CompletionListener
	{
		void onComplete();
	}

	private int mode = 0; // 0: none, 2: waitFor, 1: move relative, 3: move to position
	private int phase = 0;
	private float timeLimit;
	private CompletionListener listener;
	private CharacterActor target;
	private float targetX;
	float waitTimer;
	private float offsetX;
	private int facing;
	private float speed;

	public MoveController( CompletionListener listener )
	{
		this.listener = listener;
	}

	/**
	 * Stops the drive before notifying; target must already be set.
	 */
	private void finish()
	{
		this.phase = 2;
		target.setMoveDirection( 0f );

		if ( listener != null )
		{
			listener.onComplete();
		}
	}

	/**
	 * Runs on the first update, so a relative target uses the position at that time, not at
	 * moveRelative.
	 */
	private void startMove()
	{
		if ( mode == 1 )
		{
			// E.g. x 300 with offset -100 gives 200; the move ends once x drops below 200.
			targetX = target.getX() + offsetX;
		}
		else if ( mode == 4 )
		{
			target.setMaxSpeed( Math.abs( speed ) );
		}
		else if ( mode == 3 )
		{
			if ( targetX > target.getX() )
			{
				facing = 1;
			}
			else
			{
				facing = -1;
			}
		}
	}

	public void waitFor( float delay )
	{
		mode = 2;
		this.waitTimer= delay;
	}

	public void moveRelative( float xop )
	{
		mode = 1;
		offsetX= xop;

		if ( offsetX > 0 )
		{
			facing = 1;
		}
		else
		{
			facing = -1;
		}
	}

	/**
	 * Walks on at the speed, rightward when positive, until the time limit or the owner ends it.
	 */
	public void setSpeed( float speed )
	{
		mode = 4;
		this.speed = speed;
		facing = speed > 0 ? 1 : -1;
	}

	public void moveTo( float x )
	{
		mode = 3;
		targetX= x;
	}

	public void setTarget(CharacterActor target)
	{
		this.target = target;
	}

	public void setTimeLimit( float timeLimit )
	{
		this.timeLimit = timeLimit;
	}

	/**
	 * Call this each frame with time delta.
	 * @param dt time delta
	 * @return true while still running, false once finished
	 */
	public boolean update(float dt)
	{
		if ( phase == 0 )
		{
			phase = 1;
			startMove();
		}

		if ( mode == 4 && !target.isFalling() )
		{
			target.setMoveDirection( facing );
		}
		else if ( mode == 1 || mode == 3 )
		{
			// Velocity is only pushed while grounded; airborne movement keeps its own.
			if ( !target.isFalling() )
			{
				target.setMoveDirection( facing );
			}

			if ( facing > 0 )
			{
				if ( target.getX() > targetX )
				{
					finish();
					return false;
				}
			}
			else
			{
				if ( target.getX() < targetX )
				{
					finish();
					return false;
				}
			}
		}
		else if ( mode == 2 )
		{
			target.setMoveDirection( 0 );
			waitTimer-= dt;

			if ( waitTimer < 0 )
			{
				finish();
				return false;
			}
		}

		// A limit of 0 or less disables it; a positive one ends any mode.
		if ( timeLimit > 0 )
		{
			timeLimit -= dt;

			if ( timeLimit < 0 )
			{
				finish();
				return false;
			}
		}

		return true; // still running
	}
	
}
