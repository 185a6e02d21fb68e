/*
 * Keeps a ledge actor and a HostSensor placed above the raft as it moves. update adds the drive to
 * the x speed, keeps 95 percent of it and clamps it to maxSpeed. Bouncing off actors in the way
 * reverses the speed and starts a one-second cooldown, after which the drive resumes. reset
 * returns the raft to where it was when added.
 */
package game.level;

import app.collision.GameActor;
import app.screen.ImageFactory;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;
import game.enemy.CharacterActor;
import game.objects.GameObject;

/**
 * Moves along x, driven by jumpSpeed whose sign follows direction; a touching CatchArea pushes it
 * up along y.
 */
public class Raft extends GameActor {
	private CatchArea catcher;
	protected boolean jumping;
	protected float maxSpeed = 100;
	protected float jumpSpeed;
	private GameActor ledge;
	/**
	 * Refreshed to 0.2 by each CatchArea overlap. Once it runs out with no new overlap, the raft
	 * is released.
	 */
	private float catchTimer;
	private float cooldown;
	private final Vector2 startPosition = new Vector2();
	/**
	 * Holds actors that blocked the raft since the last update. update clears it each time.
	 */
	private Array hitObjects = new Array();
	private int direction;
	private int startDirection;
	protected Image raftImage;
	
	private final HostSensor sensor;
	
	public Raft(int direction){
		setBodySize(180, 10);
		startDirection = direction;
		this.direction = direction;
		
		addActor(raftImage = ImageFactory.image("images/raft.png"));
		raftImage.setX(-getWidth()/2);
		raftImage.setY(-getHeight()/2);
		
		sensor = new HostSensor(this);
	}
	
	public void update(float delta){
		super.update(delta);
		if(catchTimer > 0){
			catchTimer -= delta;
			if(catchTimer < 0) catcher = null;
		}
		
		if(catcher != null){
			if(getVelocityY() < -70) setVelocityY(-70);
			if(getVelocityY() > 12) setVelocityY(12);
			
			
			setGravityScale(0.1f);
			// The push grows with depth below the catcher top, capped at 30: 15 deep adds
			// 500*15/30 = 250 to the rising speed per second. Rising above the top releases the raft.
			float margin = catcher.getTop() - (getBottom() + 0);
			
			if(margin > 30) margin = 30;
			if(margin < 0){
				margin = 0;
				catcher = null;
			}
			float command = 500 * margin / 30;
			
			setVelocityY(getVelocityY() + command * delta);
		}
		else{
			setGravityScale(1);
		}
		
		if(ledge != null){
			ledge.setX(getX());
			ledge.setY(getTop() + 14 - ledge.getHeight()/2);
		}
		
		sensor.setX(getX());
		sensor.setY(getTop()+15);
		
		if(cooldown > 0){
			cooldown -= delta;
			// If something still blocks the raft when the bounce cooldown ends, it waits another
			// 0.2. Otherwise a raft that was jumping starts its drive again.
			if(cooldown <= 0){
				if(hitObjects.size > 0) cooldown = 0.2f;
				else if(jumping) startJump();
			}
			
		}
		
		if(hitObjects.size > 0)
			hitObjects.clear();
		
		// With jumpSpeed 1000 and a delta of 1/60, each update adds about 16.7 and then keeps 95
		// percent. From rest the speed goes 15.8, then 30.9, and so on until the cap of 100 holds
		// it.
		setVelocityX(getVelocityX() + jumpSpeed * delta);
		setVelocityX(getVelocityX() * 0.95f);
		if(getVelocityX() > maxSpeed) setVelocityX(maxSpeed);
		else if(getVelocityX() < -maxSpeed) setVelocityX(-maxSpeed);
		
	}
	
	public void startJump(){
		jumping = true;
		
		// A direction of 0 leaves jumpSpeed as it was.
		if(direction > 0) jumpSpeed = 1000;
		else if(direction < 0) jumpSpeed = -1000;
	}
	
	public void stopJump(){
		jumping = false;
		setVelocityX(0);
		jumpSpeed = 0;
	}
	
	public void bounce(){
		
		// With the drive dropped and the speed reversed, the raft coasts back and slows through
		// the damping until the cooldown ends.
		jumpSpeed = 0;
		setVelocityX(-getVelocityX());
		cooldown = 1;
	}
	
	public void onAdded(){
		super.onAdded();
		// The ledge is created once, 20 narrower than the raft and 12 high. onRemoved takes it out
		// of the world again.
		if(ledge == null){
			ledge = new GameActor();
			ledge.setBodySize(getWidth() - 20, 12);
			getWorld().addActor(ledge);
		}
		
		getWorld().addActor(sensor);
		// This position is the one reset returns to.
		startPosition.set(getX(), getY());
	}
	
	public void flipDirection(Array networDirections){
		direction = -direction;
		stopJump();
	}
	
	public void onRemoved(){
		super.onRemoved();
		if(ledge != null){
			getWorld().removeActor(ledge);
			ledge = null;
		}
		getWorld().removeActor(sensor);
	}
	
	public void onOverlap(GameActor actor){
		if(actor instanceof CatchArea){
			catcher = (CatchArea) actor;
			catchTimer = 0.2f;
		}
		else {
			
			// Actors moving in +y below the raft top and overlapping its span 20 in from each end
			// are stopped and set under the raft.
			if(actor.getVelocityY() > 0 && actor.getTop() < this.getTop() && actor.getLeft() < getRight()-20 && actor.getRight() > getLeft()+20){
				actor.setVelocityY(0);
				actor.setY(getBottom() - actor.getHeight()/2);
			}
			
			if(actor instanceof CharacterActor || actor instanceof GameObject){
				float dx = actor.getX() - this.getX();
				
				// bounce back from objects standing in the way of the movement
				if(actor.getTop() > this.getTop()){
					// Only actors on the side the raft is moving toward count, so one behind it
					// does not cause a bounce.
					if(this.getVelocityX() > 0 && dx > 0 || this.getVelocityX() < 0 && dx < 0){
						if(!hitObjects.contains(actor, true)) hitObjects.add(actor);
						bounce();
					}
					
				}
					
				
			}
		}
	}
	
	public void reset(){
		stopJump();
		setPosition(startPosition.x, startPosition.y);
		jumping = false;
		setVelocityY(0);
		setVelocityX(0);
		cooldown = 0;
		direction = startDirection;
		// Running update with zero delta moves the ledge and sensor to the restored position at
		// once.
		update(0);
	}
	
}
