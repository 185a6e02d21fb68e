/*
 * Gives an NPC a held stick prop and an optional shine particle, both attached as child actors.
 * Each equip method first clears the previous stick and particle, then adds an atlas image, places
 * it with positionStick, and switches to the looping "idle_bring" animation.
 */
package game.enemy;

import app.game4.Atlases;
import app.screen.ImageFactory;
import app.screen.ParticleEffectActor;
import app.spine.SpineActor;

import com.badlogic.gdx.scenes.scene2d.Actor;

public class AsceticCharacter extends Npc
{
	/**
	 * Current held prop, or null when none is attached; removeEffects resets it to null.
	 */
	private Actor stick;
	private ParticleEffectActor particle;

	public AsceticCharacter()
	{
		super( "ascetic" );
		animation.setAnimation( "idle", true, 1 );
		// With no enter listener, entering idle later runs no listener action, so the looping idle
		// set above is not replaced by one.
		idleState.setEnterListener( null );
	}

	/**
	 * Offsets are relative to this NPC, so call this only after the stick has been added as a
	 * child.
	 */
	private void positionStick()
	{
		stick.setPosition( 40, -5 );
		stick.setRotation( -30 );
	}

	/**
	 * Nulling both fields makes repeat calls do nothing and lets the equip methods start from an
	 * empty state.
	 */
	public void removeEffects()
	{
		if ( stick != null )
		{
			stick.remove();
			stick = null;
		}

		if ( particle != null )
		{
			particle.remove();
			particle = null;
		}
	}

	/**
	 * The caller's actor is not repositioned. Replacing an existing stick also drops any particle,
	 * because removeEffects clears both.
	 */
	public void setStick( Actor stick )
	{
		if ( this.stick != null )
		{
			removeEffects();
		}

		this.stick = stick;
		addActor( stick );

		animation.setAnimation( "idle_bring", true, 1 );
	}

	public void equipHeroStick()
	{
		removeEffects();
		stick = ImageFactory.atlasImage( Atlases.levelAtlas, "hero/hero_stick" );
		addActor( stick );
		positionStick();

		animation.setAnimation( "idle_bring", true, 1 );
	}

	public void equipGoldStick()
	{
		removeEffects();
		stick = ImageFactory.atlasImage( Atlases.levelAtlas, "stick_gold" );
		addActor( stick );
		positionStick();

		animation.setAnimation( "idle_bring", true, 1 );

		addShineEffect();
	}

	public void equipSilverStick()
	{
		removeEffects();
		stick = ImageFactory.atlasImage( Atlases.levelAtlas, "stick_silver" );
		addActor( stick );
		positionStick();

		animation.setAnimation( "idle_bring", true, 1 );
		addSilverShineEffect();
	}

	/**
	 * Removes any previous particle first, so only one shine effect is attached at a time.
	 */
	public void addShineEffect()
	{
		if ( particle != null )
		{
			particle.remove();
		}
		particle = new ParticleEffectActor( "particle/shine", Atlases.levelAtlas );
		addActor( particle );
		particle.setX( 60 );
		particle.setY( 20 );
	}

	public void addSilverShineEffect()
	{
		if ( particle != null )
		{
			particle.remove();
		}
		particle = new ParticleEffectActor( "particle/shine_silver", Atlases.levelAtlas );
		addActor( particle );
		particle.setX( 60 );
		particle.setY( 20 );
	}

	public void playThrowAnimation()
	{
		animation.setAnimationWithListener( "throw", false, 1, new SpineActor.CompleteListener()
		{
			@Override
			public void onComplete()
			{

			}
		} );
	}

}
