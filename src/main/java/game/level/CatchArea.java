/*
 * Holds actors that enter its body below its top edge and acts on them each update until they
 * leave. onOverlap admits characters, game objects and only live, active enemies into
 * insideObjects, marks characters as grabbed and gives them an oxygen gauge. update then clamps
 * their speeds, drains stamina from characters whose top is below the area top, and pulls pullable
 * objects along +x. Actors that fail isInside are gathered in leaving and removed after the loop,
 * which also ends their grab.
 */
package game.level;

import app.collision.GameActor;
import app.game.GlueShooter;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import game.enemy.BaseEnemy;
import game.enemy.CharacterActor;
import game.enemy.GameEnemyMarker;
import game.item.Bubble;
import game.objects.GameObject;

public class CatchArea extends GameActor {
	private final Array<GameActor> insideObjects = new Array<>();
	/**
	 * Filled during the update loop and emptied after it, so insideObjects is never changed while
	 * it is being iterated.
	 */
	private Array<GameActor> leaving = new Array<>();
	
	private Vector2 tmpVector = new Vector2();
	
	public CatchArea(float width, float height){
		setBodySize(width, height);
		setGravityScale(0);
		setCollidable(false);
		setSolid(false);
	}
	
	private void applyPull(GameActor actor, float delta){
		
		if(actor.getVelocityX() < -50)
			actor.setVelocityX(-50);
		
		float diff = (getTop() - 16 - actor.getY()) / 64;
		float command = 800f * diff + 1500;
		if(command < 0) command = 0;
		
		float speed = actor.getVelocityX() + command * delta;
		if(speed > 60) speed = 60;
		actor.setVelocityX(speed);
		
	}
	
	private boolean isInside(GameActor actor){
		if(actor.getY() >= this.getTop()) return false;
		if(actor.getX() < getLeft()) return false;
		if(actor.getX() > getRight()) return false;
		if(actor.getTop() < getBottom()) return false;
		
		return true;
	}
	
	public void update(float delta){
		super.update(delta);
		for(GameActor actor : insideObjects){
			if(!isInside(actor)){
				leaving.add(actor);
			}
			else{
				if(actor.getVelocityX() > 300){
					actor.setVelocityX(300);
				}
				if(actor.getVelocityX() < -100){
					actor.setVelocityX(-100);
				}
				if(actor.getVelocityY() > 200) actor.setVelocityY(200);
				if(actor.getVelocityY() < -200) actor.setVelocityY(-200);
				
				if(actor instanceof CharacterActor){
					if(actor.getTop() < getTop() ){
						CharacterActor character = ((CharacterActor)actor);
						
						character.drainStaminaOverTime(8 * delta);
					}
					
				}
				
				if(actor instanceof GameObject){
					GameObject obj = (GameObject) actor;
					if(obj.isPullable()){
						applyPull(actor, delta);
					}
				}
			}
			
		}
		
		// Removing an actor here also undoes the setGrabbed(this) from onOverlap for characters.
		for(GameActor actor : leaving){
			insideObjects.removeValue(actor, true);
			if(actor instanceof CharacterActor){
				((CharacterActor)actor).setGrabbed(null);
			}
		}
		leaving.clear();
	}
	
	public void onOverlap(GameActor actor){
		super.onOverlap(actor);
		
		
		if(actor instanceof Projectile){
			tmpVector.set( actor.getVelocity());
			// len2 is the squared speed, so 90000 stands for 300. Faster projectiles keep their
			// direction but are slowed to 300.
			if(tmpVector.len2() > 90000)
				tmpVector.setLength(300);
			
			actor.setVelocity(tmpVector);
		}
		if(actor instanceof GlueShooter){
			((GlueShooter)actor).forceIdle();
		}
		if(actor instanceof CharacterActor || actor instanceof GameObject){
			// enemies are only taken in while catchable and active
			if(actor instanceof BaseEnemy){
				BaseEnemy enemy = (BaseEnemy) actor;
				boolean catchable = enemy.isAlive();
				if(catchable ? !enemy.isActive() : !catchable) return;
			}
			
			float y = actor.getY();
			// Marker actors are tested at 20 above their bottom edge rather than at their y.
			if(actor instanceof GameEnemyMarker){
				y = actor.getBottom() + 20;
			}
			
			// Bubbles are stopped and stop floating on every overlap, whether or not they are
			// admitted below.
			if(actor instanceof Bubble){
				actor.setVelocityY(0);
				((Bubble)actor).setFloating(false);
			}
			
			// The contains check keeps an actor from being added twice, and a second gauge from
			// being created, when it overlaps again.
			if(y < getTop() && !insideObjects.contains(actor, true)){
				insideObjects.add(actor);
				if(actor instanceof CharacterActor){
					((CharacterActor)actor).setGrabbed(this);
					// His oxygen gauge hangs over him while he is held.
					getWorld().addToMainStage(new game.hud.OxygenGauge((CharacterActor)actor));
				}
			}
		}
	}
}
