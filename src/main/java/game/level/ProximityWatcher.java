/*
 * A polled helper that watches the player hero and reports to a single listener. Every 0.1 s it
 * compares the hero's item count with the last one. While the hero jumps toward a facing enemy set
 * through setTarget, or toward a registered JumpTarget, it fires PLAYER_HIT_EVENT when they line
 * up within 10 units horizontally. The enemy and target checks read the player, so setPlayer must
 * come before either is set.
 */
package game.level;

import com.badlogic.gdx.utils.Array;

import app.events.IdGenerator;
import game.enemy.BaseEnemy;
import game.enemy.Hero;

public class ProximityWatcher {
	
	public static interface ProximityListener{
		void onEvent(int eventId);
	}
	
	public final static int PLAYER_LEFT_EVENT = IdGenerator.nextId();
	public final static int PLAYER_RIGHT_EVENT = IdGenerator.nextId();
	public final static int PLAYER_HIT_EVENT = IdGenerator.nextId();
	/**
	 * Registered jump targets. A target is dropped after it is hit, once it is no longer alive, or
	 * once it has no parent.
	 */
	private final Array<JumpTarget> targets = new Array<JumpTarget>();
	private Hero player;
	private float checkTimer;
	/**
	 * Starts at 0, so a hero who already holds items triggers PLAYER_LEFT_EVENT on the first
	 * check.
	 */
	private int lastCount;
	private BaseEnemy enemy;
	private ProximityListener listener;
	/**
	 * The enemy watch lasts one second after setTarget, or ends right after a hit.
	 */
	private float targetTimer;
	
	public ProximityWatcher(ProximityListener listener){
		this.listener = listener;
	}
	
	/**
	 * Only crossings of zero fire events. Going from 0 to 2 items fires PLAYER_LEFT_EVENT, 2 to 3
	 * fires nothing, and 3 to 0 fires PLAYER_RIGHT_EVENT.
	 */
	private void checkCount(){
		int newCount = player.getItemList().size;
		if (lastCount == 0 && newCount > 0)
			listener.onEvent(PLAYER_LEFT_EVENT);
		
		if (lastCount > 0 && newCount == 0)
			listener.onEvent(PLAYER_RIGHT_EVENT);
			
		lastCount = newCount;
	}
	
	private void checkCollisions(){
		if (!player.isJumping())
			return;
		final float radius = 10;
		for (JumpTarget actor : targets){
			// Player and target must face opposite ways. A direction of zero on either side never
			// matches.
			if ((player.getDirection() > 0 && actor.getDirection() < 0) || (player.getDirection() < 0 && actor.getDirection() > 0)){
				// The player's bottom must be above the target's top and within 10 units in x. For
				// example, x values of 100 and 95 differ by 5 and match.
				if (player.getBottom() > actor.getTop() && Math.abs(player.getX() - actor.getX()) < radius){
					listener.onEvent(PLAYER_HIT_EVENT);
					targets.removeValue(actor, true);
					// The loop breaks right after each removal, so at most one target is dropped
					// per call and iteration never continues over the shifted array.
					break;
				}
			}
			if (!actor.isAlive()){
				targets.removeValue(actor, true);
				break;
			}
			if (actor.getParent() == null){
				targets.removeValue(actor, true);
				break;
			}
		}
	}
	
	public void addTarget(JumpTarget actor){
		targets.add(actor);
	}
	
	public void setTarget(BaseEnemy actor){
		enemy = actor;
		targetTimer = 1;
	}
	
	public void setPlayer(Hero player){
		this.player = player;
	}
	
	public void update(float dt){
		if ((checkTimer -= dt) < 0){
			checkTimer = 0.1f;
			// A missing player skips only the item count check.
			if (player != null)
				checkCount();
		}
		
		if (enemy != null){
			if (player.isJumping()){
				final float radius = 10;
				if ((player.getDirection() > 0 && enemy.getDirection() < 0) || (player.getDirection() < 0 && enemy.getDirection() > 0)){
					if (Math.abs(player.getX() - enemy.getX()) < radius){
						// The player's bottom must be above the enemy's by more than 0 and less
						// than 192. For example, bottoms of 300 and 200 give 100 and count as a
						// hit.
						float yDiff = player.getBottom() - enemy.getBottom();
						final float maxDiff = 192;
						if (yDiff > 0 && yDiff < maxDiff){
							listener.onEvent(PLAYER_HIT_EVENT);
							// Zeroing the timer makes the decrement below go negative in this same
							// call and clear the enemy, so each setTarget yields at most one hit.
							targetTimer = 0;
						}
					}
				}
			}
			if ((targetTimer -= dt) < 0)
				enemy = null;
				
		}
		
		if (targets.size > 0)
			checkCollisions();
	}
}
