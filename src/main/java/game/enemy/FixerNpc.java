/*
 * Stationary NPC with gravity, drag and flipping all disabled. It switches between idle and talk
 * animations based on player range, and turns its head toward the player by hiding one of its two
 * head slots. On collision it rebuilds its dialog from the equipped shield: a repair price when
 * durability is below 0.9, or a fixed text when the shield is fine or absent.
 */
package game.enemy;

import app.equipment.Shield;

import app.game4.AssetFiles;
import app.game4.GameSettings;
import app.game4.Inventory;

import app.events.IdGenerator;

import app.spine.SpineMeshActor;

public class FixerNpc extends Npc
{
	/**
	 * Unique event id fired when the player comes within notice range.
	 */
	public static final int NOTICE_STATE = IdGenerator.nextId();
	private final AnimState talkState;
	private int blueCoinCost;

	public FixerNpc()
	{
		talkState = new AnimState( "talk" );

		setScaleX( 1f );
		canFlip = false;
		setGravityEnabled( false );
		setDrag( 0 );
		addActor( animation = new SpineMeshActor( AssetFiles.resolveFile( "anim/fixer.atlas" ),  AssetFiles.resolveFile( "anim/fixer.skel" ) ) );
		animation.setY( - getHeight() / 2 + offsetY );

		// Only the left head is visible at first; updateProximity swaps the visible head later.
		animation.getSkeleton().findSlot( "head_right" ).getColor().a = 0f;

		idleState.setEnterListener( new AnimState.EnterListener()
		{
			@Override
			public void onEnter( int id )
			{
				animation.setAnimation( "idle", true, 1f );
			}
		});

		talkState.setEnterListener( new AnimState.EnterListener()
		{
			@Override
			public void onEnter( int id )
			{
				animation.setAnimation( "talk", true, 1f );
			}
		} );

		idleState.addTransition( talkState );
		talkState.addTransition( idleState );
		setState( idleState, true );
		
		setName( "Dodo" );
		setDialogText( "fixer" );
	}

	@Override
	protected void onOutOfRange()
	{
		setStateNoForce( idleState );
	}

	/**
	 * Fires the notice event inside a 320 by 65 box. Inside a tighter 200 by 20 box it shows both
	 * heads, then hides the one facing away. A player to the left (negative distX) hides
	 * head_right.
	 */
	@Override
	public void updateProximity( float x, float y )
	{
		super.updateProximity( x, y );

		float distX = x - getX();
		float distY = y - getY();

		if ( Math.abs( distY ) < 65 )
		{
			if ( Math.abs( distX ) < 320 )
			{
				fireEvent( NOTICE_STATE );
			}
		}

		if ( Math.abs( distY ) < 20 )
		{
			if ( Math.abs( distX ) < 200 )
			{
				animation.getSkeleton().findSlot( "head_right" ).getColor().a = 1f;
				animation.getSkeleton().findSlot( "head_left" ).getColor().a = 1f;

				if ( distX < 0 )
				{
					animation.getSkeleton().findSlot( "head_right" ).getColor().a = 0f;
				}
				else
				{
					animation.getSkeleton().findSlot( "head_left" ).getColor().a = 0f;
				}
			}
		}
	}

	@Override
	protected void onInRange()
	{
		setStateNoForce( talkState );
	}

	@Override
	public void onCollidedWith( CharacterActor target )
	{
		super.onCollidedWith( target );

		// The shield is read from inventory equipment slot 7 each time the NPC is touched.
		Shield shield = ( Shield )Inventory.getInstance().getEquipment( 7 );

		if ( shield != null )
		{
			if ( shield.getDurability() < 0.9f )
			{
				setDialogText( "" );
				clearDialog();
				loadDialog( "fixer" );
				// The price scales with missing durability, truncated to an int. For example,
				// durability 0.75 gives (0.25 * 200) = 50 coins, and the maximum is 200 at
				// durability 0.
				blueCoinCost = ( int )( ( 1f - shield.getDurability() ) * 200 );

				// Without enough gems the price is shown with a refusal line. Otherwise one line
				// carries the price, a "-q-" marker and two choices separated by "-". Index 1
				// selects the non-English wording.
				if ( Inventory.getInstance().getGem() < blueCoinCost )
				{
					if ( GameSettings.languageTable.getLanguageIndex() == 1 )
					{
						appendDialogLine( ",," + blueCoinCost + " koin biru" );
						appendDialogLine( ",,Tapi koin birumu kurang kan?" );
					}
					else
					{
						appendDialogLine( ",," + blueCoinCost + " blue coins" );
						appendDialogLine( ",,But your blue coins are not enough!" );
					}
				}
				else
				{
					if ( GameSettings.languageTable.getLanguageIndex() == 1 )
					{
						appendDialogLine( ",," + blueCoinCost + " koin biru" + "-q-" + "Ya" + "-" + "Tidak" );
					}
					else
					{
						appendDialogLine( ",," + blueCoinCost + " blue coins" + "-q-" + "Yes" + "-" + "No" );
					}
				}
				
			}
			else
			{
				clearDialog();
				setDialogText( "fixer_good" );
			}
		}
		else
		{
			clearDialog();
			setDialogText( "fixer_no" );
		}
	}

	/**
	 * Price from the most recent collision with a worn shield; it stays 0 until one happens.
	 */
	public int getBlueCoinCost()
	{
		return blueCoinCost;
	}

}
