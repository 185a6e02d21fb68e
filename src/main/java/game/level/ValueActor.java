/*
 * Carries a fixed integer in a thin 2 by 30 body without gravity or collision.
 */
package game.level;

import app.collision.GameActor;

public class ValueActor extends GameActor {
	private int value;
	
	public ValueActor(int value){
		setBodySize(2, 30);
		setCollidable(false);
		setGravityScale(0);
		this.value = value;
		
	}

	public int getValue() {
		return value;
	}
}
