/*
 * A crocodile drawn by a Spine skeleton loaded from the croc atlas and skel files. It has no
 * gravity, no collision and no physics. eat plays the eat animation without looping.
 */
package game.level;

import app.collision.GameActor;
import app.game4.AssetFiles;
import app.spine.SpineActor;

public class CrocodileActor extends GameActor {

	private SpineActor spine;
	
	public CrocodileActor() {
		setGravityScale(0);
		setCollidable(false);
		setPhysicsEnabled(false);
		maxFallSpeed = 400;
		
		// create spine animation
		spine = new SpineActor(AssetFiles.resolveFile("anim/croc.atlas"), AssetFiles.resolveFile("anim/croc.skel"));
		addActor(spine);
	}
	
	public void eat(){
		spine.setAnimation("eat", false, 1.5f);
	}
}
