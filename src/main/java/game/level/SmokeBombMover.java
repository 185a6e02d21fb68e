/*
 * A smoke bomb projectile that stops on landing and spins against its direction of travel. After
 * every collision it reverses its horizontal velocity, and it does not call the parent's collision
 * handling.
 */
package game.level;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;

import app.game4.Atlases;
import app.screen.ImageFactory;

public class SmokeBombMover extends Projectile {

	public SmokeBombMover() {
		setTransform(true);
		stopOnLand = true;
		Actor ai = ImageFactory.atlasImage(Atlases.levelAtlas, "smoke_bomb");
		addActor(ai);
		// Offsetting by half the image size centres it on the actor's origin, so the rotation
		// turns it about its middle.
		ai.setX(-ai.getWidth()/2);
		ai.setY(-ai.getHeight()/2);
	}
	
	@Override
	public void update(float dt){
		super.update(dt);
		// A direction of zero keeps whatever spin was last set.
		if (getDirection() < 0)
			setAngularVelocity(700);
		else if (getDirection() > 0)
			setAngularVelocity(-700);
	}
	
	@Override
	public void onAfterCollide(Array collisions){
		setVelocityX(-getVelocity().x);
	}
}
