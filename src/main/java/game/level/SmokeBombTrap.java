/*
 * A spinning smoke bomb projectile with a centred smoke bomb image. It spins at 700 against its
 * direction of travel and stops on landing. AttachedSmokeBomb builds on it.
 */
package game.level;

import com.badlogic.gdx.scenes.scene2d.Actor;

import app.game4.Atlases;
import app.screen.ImageFactory;

public class SmokeBombTrap extends Projectile {

	public SmokeBombTrap() {
		setTransform(true);
		stopOnLand = true;
		Actor ai = ImageFactory.atlasImage(Atlases.levelAtlas, "smoke_bomb");
		addActor(ai);
		// Centring the image on the origin makes the spin turn it about its middle.
		ai.setX(-ai.getWidth()/2f);
		ai.setY(-ai.getHeight()/2f);
	}
	
	@Override
	public void update(float dt){
		super.update(dt);
		if (getDirection() < 0)
			setAngularVelocity(700);
		else if (getDirection() > 0)
			setAngularVelocity(-700);
	}
}
