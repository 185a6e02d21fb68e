/*
 * An invisible, non-colliding trigger zone 32 wide and of the given height. When a Hero carrying a
 * UnitLauncher effect overlaps it, it fires PICKUP_EVENT and turns off its own physics.
 */
package game.level;

import com.badlogic.gdx.utils.Array;

import app.ai.UnitLauncher;
import app.collision.GameActor;
import app.events.IdGenerator;
import game.enemy.BatEnemy;
import game.enemy.Hero;

public class TriggerPickup extends GameActor{
	
	public final static int PICKUP_EVENT = IdGenerator.nextId();

	public TriggerPickup(float height) {
		setBodySize(32, height);
		setCollidable(false);
		setGravityScale(0);
	}
	
	/**
	 * This returns a new list of ten BatEnemy objects, each built with -1 and null.
	 */
	public Array<GameActor> createEmptySlots(){
		Array<GameActor> list = new Array<GameActor>();
		int count = 10;
		while(count-- > 0){
			list.add(new BatEnemy(-1, null));
		}
		return list;
	}
	
	
	@Override
	public void onOverlap(GameActor actor){
		super.onOverlap(actor);
		if (actor instanceof Hero){
			// A hero without that effect passes through with no event.
			if (((Hero) actor).hasEffect(UnitLauncher.class)){
				fireEvent(PICKUP_EVENT);
				setPhysicsEnabled(false);
			}
		}
	}
}
