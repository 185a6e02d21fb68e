/*
 * Static, gravity-free actor that fires PICKUP_EVENT_ID with its id when a Hero touches it, then
 * destroys itself. Contacts from any other actor are ignored.
 */
package app.game;

import app.collision.GameActor;

import app.events.IdGenerator;

import app.screen.BaseScreen;

import game.enemy.Hero;

/**
 * Invisible trigger that reports a pickup when the hero touches it.
 */

public class PickupTrigger extends GameActor {

	public static final int PICKUP_EVENT_ID = IdGenerator.nextId();
	
	/**
	 * This number is passed to the pickup event's screen data unchanged.
	 */
	private int payloadId;
	
	public PickupTrigger(int id) {
		this.payloadId = id;
		setDynamic(false);
		setGravityScale(0);
	}
	
    @Override
    public void onContact(GameActor otherActor) {
        super.onContact(otherActor);
        if (otherActor instanceof Hero) {
            fireEvent(PICKUP_EVENT_ID, new BaseScreen.ScreenData(payloadId));
            destroy();
        }
    }
}
