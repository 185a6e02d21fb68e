/*
 * Ground-diving enemy driven by animation states: on the ground it lurks in a dive state, homes
 * toward a target in dive chase, and leaps out with a dive attack jump. Above ground it runs,
 * kicks, and counters with a stomp. Each frame updateBehavior counts down shared timers that pace
 * wandering, turning, kick checks and idle events. It also moves a glow light and a kick
 * projectile to follow skeleton bones. Enter listeners pick the animation for each state, and exit
 * listeners undo the movement behaviours or projectile collision that their enter listeners set
 * up.
 */
package game.enemy;

import app.ai.HomingBehavior;
import app.ai.JitterChaseBehavior;
import app.ai.RandomWanderBehavior;
import app.ai.WaypointPathBehavior;

import app.collision.GameActor;

import effects.BoneStepEffect;

import app.events.IdGenerator;

import app.game4.AssetFiles;
import app.game4.Atlases;
import app.game4.GameSettings;
import app.game4.SoundManager;

import com.esotericsoftware.spine.Bone;

import app.scenery.GlowLight;

import app.spine.SpineActor;
import app.spine.SpineMeshActor;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

import game.level.CatchArea;
import game.level.LevelScreen;

public class DiveEnemy extends BaseEnemy
{
	/**
	 * Both speeds are derived from maxSpeed 500 before setMaxSpeed(150) runs, giving 450 and 250.
	 */
	protected float chaseSpeed;
	protected float retreatSpeed;
	private final AnimState kickState;
	private final AnimState stompWardState;
	private final AnimState diveState;
	private final AnimState diveChaseState;
	private final AnimState diveAttackJumpState;

	/**
	 * Unique event id taken from the shared generator when the class loads; it is fired as an
	 * event, not set as a state.
	 */
	public static final int IDLE_STATE = IdGenerator.nextId();
	/**
	 * Countdown until the next wander check. It is refilled with 2 to 3 seconds, or set to 1 by
	 * resetTarget.
	 */
	private float spawnTimer;
	/**
	 * Only the attack enter listener sets this (to 1 second). Once it drops below zero,
	 * updateBehavior tries to run toward the target on every frame.
	 */
	private float turnCooldown;
	private Projectile projectile;
	/**
	 * Throttles tryKick to one check per 0.1 seconds, and to one per second after a kick starts.
	 */
	private float contactCooldown;
	private final Bone projectileBone;
	/**
	 * Scratch vector reused by tryDiveAttack and the glow placement, so that neither allocates per
	 * frame.
	 */
	private final Vector2 direction;
	private GlowLight glowEffect;
	private float wanderTimer;
	private boolean wanderEnabled;
	public DiveEnemy( BaseEnemy.SpawnData spawnData )
	{
		super( spawnData );

		kickState = new AnimState( "kick" );
		stompWardState = new AnimState( "stomp ward" );
		diveState = new AnimState( "dive" );
		diveChaseState = new AnimState( "dive chase" );
		diveAttackJumpState = new AnimState( "attack dive jump" );
		direction = new Vector2();
		setBodySize( 43, 160, 45 );
		setMaxStamina( 5 );

		maxSpeed = 500f;
		chaseSpeed = maxSpeed * 0.9f;
		retreatSpeed = maxSpeed * 0.5f;
		addSpawnItem( new BoneStepEffect() );
		addSpawnItem( new BoneStepEffect() );
		
		if ( GameSettings.debugEnabled )
		{
		}

		setMaxSpeed( 150f );
		// Halves the damage this enemy takes or deals, depending on how the base class applies
		// damageScale.
		damageScale = 0.5f;

		// Kick and stomp ward can only be entered from run or idle, and the dive states only chain
		// dive to chase and back, chase to jump, then jump to landing.
		runState.addTransition( kickState );
		idleState.addTransition( kickState );

		idleState.addTransition( stompWardState );
		runState.addTransition( stompWardState );

		diveState.addTransition( diveChaseState );

		diveChaseState.addTransition( diveState );

		diveChaseState.addTransition( diveAttackJumpState );
		diveAttackJumpState.addTransition( landingState );

		animation = new SpineMeshActor( Atlases.levelAtlas, AssetFiles.resolveFile( "anim/bungkuk.skel" ) );
		animation.setY( 9 );
		// The negative x scale mirrors the skeleton horizontally, so bone world x values are
		// flipped when the glow and projectile are placed.
		animation.setScale( -1.2f, 1.2f );
		addActor( animation );

		dizzyAttach = animation.findBone( "bone7" );
		projectileBone = animation.findBone( "bone16" );

		// Entering idle on the ground goes straight into dive, so a grounded idle never plays the
		// idle animation.
		idleState.setEnterListener( new AnimState.EnterListener()
		{
			@Override
			public void onEnter( int id )
			{
				if ( isOnGround() )
				{
					setState( diveState, true );
				}
				else
				{
					animation.setAnimation( "idle", true, 1 );
				}
			}

		} );

		jumpState.setEnterListener( new AnimState.EnterListener()
		{
			@Override
			public void onEnter( int id )
			{
				animation.setAnimation( "jump", false, 1 );
			}

		} );

		landingState.setEnterListener( new AnimState.EnterListener()
		{
			@Override
			public void onEnter( int id )
			{
				// Landing always returns to idle when it finishes; on the ground that then chains
				// into dive.
				animation.setAnimationWithListener( "landing", false, 1, new SpineActor.CompleteListener()
				{
					@Override
					public void onComplete()
					{
						setState( idleState, true );
					}

				} );
			}

		} );

		runState.setEnterListener( new AnimState.EnterListener()
		{
			@Override
			public void onEnter( int id )
			{
				animation.setAnimation( "run", true, 1.25f );
			}

		} );

		runState.setExitListener( new AnimState.ExitListener()
		{
			@Override
			public void onExit()
			{
			}

		} );

		// The hurt animation depends on ground state, and one of two sounds is picked at random.
		attackedState.setEnterListener( new AnimState.EnterListener()
		{
			@Override
			public void onEnter( int id )
			{
				if ( isOnGround() )
				{
					animation.setAnimation( "dive_hurt", false, 1 );
				}
				else
				{
					animation.setAnimation( "hurt", false, 1 );
				}

				if ( MathUtils.randomBoolean() )
				{
					playSound( "bung2" );
				}
				else
				{
					playSound( "bung3" );
				}

			}

		} );

		dyingState.setEnterListener( new AnimState.EnterListener()
		{
			@Override
			public void onEnter( int id )
			{
				if ( isOnGround() )
				{
					animation.setAnimation( "dive_dying", false, 1 );
				}
				else
				{
					animation.setAnimation( "Dead", false, 1 );
				}

				triggerFade();
			}

		} );

		attackState.setEnterListener( new AnimState.EnterListener()
		{
			@Override
			public void onEnter( int id )
			{
				String animName;

				// Ground gets the dive attack and airborne gets the air attack. Any other case
				// stops horizontal motion and plays the standing attack.
				if ( isOnGround() )
				{
					animName = "dive_attack";
				}
				else if ( isAirborne() )
				{
					animName = "attack_air";
				}
				else
				{
					setVelocityX( 0 );
					animName = "attack";
				}

				animation.setAnimationWithListener( animName, false, 1, new SpineActor.CompleteListener()
				{
					@Override
					public void onComplete()
					{
						setState( idleState, true );
					}

				} );

				setMoveDirection( 0 );
				playSound( "bung1" );
				// Delays the next run-toward-target attempt in updateBehavior by one second.
				turnCooldown = 1f;
			}

		} );

		// The kick enables projectile collision only for its duration. It lunges at 400 in the
		// facing direction, for example -400 when scaleX is negative.
		kickState.setEnterListener( new AnimState.EnterListener()
		{
			@Override
			public void onEnter( int id )
			{
				animation.setAnimationWithListener( "attack2", false, 1, new SpineActor.CompleteListener()
				{
					@Override
					public void onComplete()
					{
						setState( idleState, true );
					}

				} );
				setMoveDirection( 0 );
				setVelocityX( 0 );

				if ( projectile != null )
				{
					projectile.setCollidable( true );
				}

				stunTimer = 0.05f;

				if ( getScaleX() > 0 )
				{
					setVelocityX( 400f );
				}
				else
				{
					setVelocityX( -400f );
				}

				playSound( "bung1" );
			}

		} );

		kickState.setExitListener( new AnimState.ExitListener()
		{
			@Override
			public void onExit()
			{
				if ( projectile != null )
				{
					projectile.setCollidable( false );
				}

				// Once the kick ends, stunTimer is set to 0.8, up from the 0.05 used during the
				// kick.
				stunTimer = 0.8f;
			}

		} );

		stompWardState.setEnterListener( new AnimState.EnterListener()
		{
			@Override
			public void onEnter( int id )
			{
				animation.setAnimationWithListener( "stomp_ward", false, 1, new SpineActor.CompleteListener()
				{
					@Override
					public void onComplete()
					{
						setState( idleState, true );
					}

				} );
				setVelocityX( 0 );
				setMoveDirection( 0 );
			}

		} );

		diveState.setEnterListener( new AnimState.EnterListener()
		{
			@Override
			public void onEnter( int id )
			{
				animation.setAnimation( "dive", true, 1 );
				// Jitter chase runs only while in dive; the exit listener removes it again by
				// class.
				JitterChaseBehavior jitter = new JitterChaseBehavior( getLevelScreen(), 448f, 200f );
				addEffect( jitter );
			}

		} );

		diveState.setExitListener( new AnimState.ExitListener()
		{
			@Override
			public void onExit()
			{
				removeEffect( JitterChaseBehavior.class );
			}

		} );

		diveChaseState.setEnterListener( new AnimState.EnterListener()
		{
			@Override
			public void onEnter( int id )
			{
				animation.setAnimation( "dive", true, 1 );
				// Homing toward the current target is capped at speed 150 and removed when dive
				// chase exits.
				HomingBehavior homing = new HomingBehavior();
				homing.setTarget( target );
				homing.setMaxSpeed( 150f );
				addEffect( homing );
			}

		} );

		diveChaseState.setExitListener( new AnimState.ExitListener()
		{
			@Override
			public void onExit()
			{
				removeEffect( HomingBehavior.class );
			}

		} );

		diveAttackJumpState.setEnterListener( new AnimState.EnterListener()
		{
			@Override
			public void onEnter( int id )
			{
				animation.setAnimation( "dive_attack_jump", false, 1 );
			}

		} );

		laughState.setEnterListener( new AnimState.EnterListener()
		{
			@Override
			public void onEnter( int id )
			{
				animation.setAnimationWithListener( "laugh", false, 1, new SpineActor.CompleteListener()
				{
					@Override
					public void onComplete()
					{
						setState( idleState, true );
					}

				} );
				playSound( "bung4" );
			}

		} );

		// Fixed 40x40 hitbox offset from this enemy and owned by it, added as a child so it moves
		// with the enemy.
		Hitbox hitbox = new Hitbox();
		hitbox.setActive( true );
		hitbox.setSize( 40, 40 );
		hitbox.setOffset( 50, 50 );
		hitbox.setOwner( this );
		addChild( hitbox );

		// spawn tag 1 makes it fire the idle event at random times while not diving
		if ( hasSpawnTag( 1 ) )
		{
			wanderEnabled = true;
		}
	}

	/**
	 * Leaps out of the ground at a target that is airborne and hittable, provided the ground top
	 * is not above this enemy's top. The target must be within 240 horizontally, between -10 and
	 * 40 vertically relative to the target's bottom, and on the side the enemy faces. For example,
	 * dx 150 and dy 20 with scaleX positive launch at (500, 600). The enemy is then lifted one
	 * unit above the ground, released from any grab, and taken off its waypoint path.
	 */
	private void tryDiveAttack()
	{
		if ( target.isOnGround() )
		{
			return;
		}

		if ( !target.canReceiveHit() )
		{
			return;
		}

		GameActor ground = getGround();

		if ( ground.getTop() > getTop() )
		{
			return;
		}

		float dx = target.getX() - getX();
		float dy = target.getBottom() - getY();

		direction.set( dx, dy );

		if ( Math.abs( dx ) < 240 && ( dy > -10 ) && ( dy < 40 ) && ( ( dx > 0 && getScaleX() > 0 ) || ( dx < 0 && getScaleX() < 0 ) ) )
		{
			float xop;

			if ( getScaleX() < 0 )
			{
				direction.angleDeg( Vector2.X );
				xop = -500f;
			}
			else
			{
				direction.angleDeg( Vector2.X );
				xop = +500f;
			}

			if ( setStateNoForce( diveAttackJumpState ) )
			{
				setVelocity( xop, 600f );
				setY( ground.getTop() + 1 );
				setGrabbed( null );
				removeEffect( WaypointPathBehavior.class );
			}
		}
	}

	/**
	 * A kick needs the target on the facing side, a vertical gap between -64 and 128, and a
	 * horizontal gap under 230. For example, dx -100 and dy 0 with scaleX negative attempt the
	 * kick. The result is whether the state machine accepted kickState.
	 */
	private boolean tryKick()
	{
		float dx = target.getX() - getX();
		float dy = target.getBottom() - getBottom();

		if ( dx > 0 && getScaleX() < 0 )
		{
			return false;
		}

		if ( dx < 0 && getScaleX() > 0 )
		{
			return false;

		}

		if ( dy > -64 && dy < 128 )
		{
			if ( Math.abs( dx ) < 230 )
			{
				return setStateNoForce( kickState );
			}
		}

		return false;
	}

	@Override
	public void resetTarget()
	{
		super.resetTarget();

		// On the ground the enemy returns to lurking in dive. Otherwise it idles, and spawnTimer 1
		// runs the next wander check about a second later.
		if ( isOnGround() )
		{
			setStateNoForce( diveState );
			setMoveDirection( 0 );
		}
		else
		{
			setMoveDirection( 0 );
			setStateNoForce( idleState );
			spawnTimer = 1;
		}

	}

	@Override
	protected void onAttackStart()
	{
		super.onAttackStart();
		// Stops wandering once an attack begins; a grounded enemy switches to homing dive chase.
		removeEffect( RandomWanderBehavior.class );

		if ( isOnGround() )
		{
			setStateNoForce( diveChaseState );
		}
	}

	@Override
	protected void playSound( String animName )
	{
		if ( isOnScreen() )
		{
			SoundManager.getInstance().play( animName );
		}
	}

	@Override
	public boolean tryCounterAttack( GameActor es, float kx, float ky )
	{
		// If stomp ward can start, it flings the attacker upward at 400 and horizontally at 400
		// along the attacker's own facing. It spawns an actor at the attacker's feet and returns
		// false without consulting the base class. Otherwise the base counter logic decides.
		if ( setStateNoForce( stompWardState ) )
		{
			es.setVelocityY( 400 );
			if ( es.getScaleX() > 0 )
			{
				es.setVelocityX( 400 );
			}
			else
			{
				es.setVelocityX( -400 );
			}

			((LevelScreen)getWorld()).spawnActorAt( es.getX(), es.getBottom() );
			SoundManager.getInstance().play( "hit" );

			return false;
		}

		return super.tryCounterAttack( es, kx, ky );
	}

	@Override
	protected void onStaminaDepleted()
	{
		super.onStaminaDepleted();
		removeEffect( RandomWanderBehavior.class );
	}

	@Override
	public void beginStalk()
	{
		super.beginStalk();

		// The glow light is created at most once, and only when the enemy is in a world;
		// updateBehavior then keeps it positioned.
		if ( glowEffect == null && getWorld() != null )
		{
			glowEffect = new GlowLight( 1.2f );
			getWorld().addActor( glowEffect );
		}
	}

	@Override
	public void onAdded()
	{
		super.onAdded();

		// The projectile is created once with range 600 and added to the world next to this enemy,
		// so getWorld must be set by now. onRemoved releases it and sets the field back to null.
		if ( projectile == null )
		{
			projectile = new Projectile( this );
			projectile.setRangeX( 600f );
			projectile.setSize( 50, 50 );
			getWorld().addActor( projectile );
		}
	}

	@Override
	protected void addDefaultEffect()
	{
		super.addDefaultEffect();

		// footY is read before the resize so the bottom edge can be restored. y becomes footY plus
		// half the new height; for example, footY 100 and height 160 give y 180.
		float footY = getBottom();
		setBodySize( 43, 160, 45 );
		setY( footY + getHeight() / 2 );
		fireEvent( EVENT_JUMP );
	}

	@Override
	protected void updateBehavior( float dt )
	{
		super.updateBehavior( dt );
		spawnTimer -= dt;

		// Every 2 to 3 seconds, an idle enemy with no target starts a random wander around its
		// current x, unless one is already running.
		if ( spawnTimer < 0 )
		{
			spawnTimer = MathUtils.random( 2f, 3f );

			if ( state == idleState && target == null  )
			{
				if ( !hasEffect( RandomWanderBehavior.class ) )
				{
					addEffect( new RandomWanderBehavior( getWorld(), getX() ) );
				}
			}
		}

		if ( target != null && target.canReceiveHit() )
		{
			turnCooldown -= dt;

			if ( turnCooldown < 0 )
			{
				if ( setStateNoForce( runState ) )
				{
					if ( target.getX() > getX() )
					{
						setMoveDirection( 1 );
					}
					else
					{
						setMoveDirection( -1 );
					}
				}
			}
		}

		if ( glowEffect != null )
		{
			// The offset vector keeps length 53 but is rotated to the bone's world rotation; at
			// rotation 0 it becomes (53, 0). The x offset is mirrored when scaleX is negative.
			direction.set( -53, 0 );
			direction.setAngleDeg( dizzyAttach.getWorldRotationX() );

			if ( getScaleX() > 0 )
			{
				glowEffect.setX( getX() + dizzyAttach.getWorldX() + direction.x );
			}
			else
			{
				glowEffect.setX( getX() - dizzyAttach.getWorldX() - direction.x );
			}
			glowEffect.setY( getY() + dizzyAttach.getWorldY() );
		}

		if ( projectile != null )
		{
			// Keeps the projectile on the bone every frame, even when it is not collidable, so a
			// kick starts from the right spot.
			projectile.setY( getY() + projectileBone.getWorldY() );

			if ( getScaleX() > 0 )
			{
				projectile.setX( getX() + projectileBone.getWorldX() );
			}
			else
			{
				projectile.setX( getX() - projectileBone.getWorldX() );
			}

			if ( target != null )
			{
				contactCooldown -= dt;

				if ( contactCooldown < 0 )
				{
					contactCooldown = 0.1f;

					if ( tryKick() )
					{
						contactCooldown = 1f;
					}
				}
			}
		}

		// Grounded enemies look for a dive attack. Enemies above ground that were spawned with
		// wandering enabled fire IDLE_STATE every 1 to 3 seconds.
		if ( isOnGround() )
		{
			if ( target != null )
			{
				tryDiveAttack();
			}
		}
		else if ( wanderEnabled )
		{
			wanderTimer -= dt;

			if ( wanderTimer < 0 )
			{
				wanderTimer = MathUtils.random( 1f, 3f );
				fireEvent(IDLE_STATE);
			}
		}
	}

	@Override
	protected boolean isFacingAway()
	{
		// During the dive attack jump the enemy is never treated as facing away.
		if ( state == diveAttackJumpState )
		{
			return false;
		}
		else
		{
			return super.isFacingAway();
		}
	}

	@Override
	protected boolean isAttackable()
	{
		// A dive chase at under 20 horizontal speed cannot be attacked; for example, velocity 15
		// returns false.
		if ( state == diveChaseState && Math.abs( getVelocityX() ) < 20 )
		{
			return false;
		}

		return super.isAttackable();
	}

	@Override
	protected void updateTilt()
	{
		super.updateTilt();

		// A jump that ends on the ground goes directly back into dive.
		if ( isOnGround() )
		{
			if ( state == jumpState )
			{
				setState( diveState, true );
			}
		}

		// Wandering is only allowed in the run state; any other state cancels it and stops
		// movement.
		if ( state != runState && hasEffect( RandomWanderBehavior.class ) )
		{
			removeEffect( RandomWanderBehavior.class );
			setMoveDirection( 0 );
		}
	}

	@Override
	public void collectTargets( Array targets )
	{
		super.collectTargets( targets );

		if ( hasEffect( RandomWanderBehavior.class ) )
		{
			RandomWanderBehavior wander = ( RandomWanderBehavior )findEffect( RandomWanderBehavior.class );

			// An idle wander is reset whenever targets are collected, so it does not stay idle.
			if ( wander.isIdle() )
			{
				wander.resetIdle();
			}
		}
	}

	@Override
	public void onRemoved()
	{
		// Both world-level helpers are released and nulled before the base removal, so a later
		// onAdded or beginStalk creates fresh ones.
		if ( glowEffect != null )
		{
			glowEffect.release();
			glowEffect = null;
		}

		if ( projectile != null )
		{
			projectile.release();
			projectile = null;
		}
		super.onRemoved();
	}

	@Override
	public int getKind()
	{
		return 25;
	}

	@Override
	protected void onGrabbed( CatchArea ca )
	{
		super.onGrabbed( ca );

		// Grabbed while on the ground, the enemy dives and gets a new 120x72 hit shape.
		if ( isOnGround() )
		{
			setState( diveState, true );

			hitShape = new BodyShape();
			hitShape.width = 120;
			hitShape.height = 72;
		}
	}

	@Override
	protected boolean hasWeapon()
	{
		return true;
	}

	@Override
	protected boolean canBeKnockedBack()
	{
		// The dive attack jump cannot be knocked back; other states defer to the base class.
		if ( state == diveAttackJumpState )
		{
			return false;
		}
		else
		{
			return super.canBeKnockedBack();
		}
	}

	@Override
	public void setMoveDirection( float xop )
	{
		super.setMoveDirection( xop );
	}
	
}
