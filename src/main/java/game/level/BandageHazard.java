/*
 * A weightless 60 by 15 hazard with a looping bandage animation. After its first collision it
 * sprays five particles from its leading edge back along its path, and then destroys itself.
 */
package game.level;

import com.badlogic.gdx.utils.Array;

import app.collision.GameActor;
import app.game4.Atlases;
import app.screen.Animation;
import app.screen.ImageFactory;
import app.screen.SpriteActor;

public class BandageHazard extends GameActor{

	public BandageHazard(){
		setBodySize(60, 15);
	
		Animation animation = new Animation(
				ImageFactory.atlasImage(Atlases.levelAtlas, "bandage"), 64,15);
		addActor(new SpriteActor(animation));		
		animation.play(true);		
		setGravityScale(0);
	}
	
	@Override
	public void onAfterCollide(Array collisions){
		super.onAfterCollide(collisions);
		
		// Moving right, the leading edge is the right one and the particles get direction -1. Any
		// other horizontal velocity, zero included, uses the left edge with direction +1.
		if (getVelocity().x > 0)
			((LevelScreen)getWorld()).spawnParticles(5, getRight(), getY(), -1, 0, getZIndex() + 1, 1);
		else
			((LevelScreen)getWorld()).spawnParticles(5, getLeft(), getY(), 1, 0, getZIndex() + 1, 1);		
		// Destroyed after every collision round, so each bandage hits only once.
		destroy();
	}
	
}
