/*
 * Makes a non-colliding, gravity-free actor grow 55 units taller and 20 units wider each second,
 * keeping its bottom edge fixed, and destroys it after five seconds.
 */
package app.game;

import app.collision.ActorStage;
import app.collision.GameActor;

public class GrowingWall extends GameActor {

	private float timer;
	
	public GrowingWall()
	{
		setBodySize(40, 100);
		setCollidable(false);
		setGravityScale(0);
		timer = 5.f;
	}

	@Override
	public void update(float dt)
	{
		super.update(dt);
		
		float h = getHeight() + 55 * dt; 
		// The bottom is read before the height changes so the centre can be raised by half the new
		// height; e.g. bottom 0 and height 110 give y 55.
		float bottom = getBottom();
		setHeight(h);
		setY(bottom + getHeight() / 2);
		setWidth(getWidth() + 20 * dt);

		if (ActorStage.debugDraw) {
			setDebug(true);
		}
		
		timer -= dt;
		if (timer < 0) {
			destroy();
		}
	}
}
