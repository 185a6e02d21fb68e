/*
 * Adds a sail so the raft is driven only while all tracked objects are aligned on it. Every 0.4 of
 * update time, checkAlignment tests the objects given through addObject. It starts the drive and
 * fires IMPULSE_ID when they line up, and cuts the drive when they do not. startJump keeps the
 * drive at zero until aligned is true.
 */
package game.level;

import app.collision.GameActor;
import app.events.IdGenerator;
import app.screen.Animation;
import app.screen.ImageFactory;
import app.screen.SpriteActor;
import com.badlogic.gdx.utils.Array;

public class SailRaft  extends Raft{
	public static final int IMPULSE_ID = IdGenerator.nextId();
	private Animation sail;
	private float checkTimer;
	/**
	 * aligned is false until the first check, so a startJump before then leaves the drive at zero.
	 * checkTimer starts at 0, so that check runs on the first update with a positive delta.
	 */
	private boolean aligned;
	
	private Array<GameActor> objects = new Array();
	
	public SailRaft(int direction){
		super(direction);
		setMaxSpeed(300);
		sail = new Animation(ImageFactory.image("images/sail.png"), 130, 100);
		sail.setFrameDuration(4);
		sail.setFrame(0);
		
		SpriteActor sailActor = new SpriteActor(sail);
		addActor(sailActor);
		sailActor.setX(34);
		sailActor.setY(96);
		
		
		raftImage.remove();
		raftImage = ImageFactory.image("images/raft2.png");
		addActor(raftImage);
		raftImage.setX(-getWidth()/2);
		raftImage.setY(-2);
		// With the origin at the image centre, the mirroring below flips the image in place.
		raftImage.setOriginX(raftImage.getWidth()/2);
		
		if(direction < 0){
			raftImage.setScaleX(-1);
			sailActor.setScaleX(-1);
			sailActor.setX(-34);
		}
	}
	
	// the sail only pushes while every tracked object stands on the raft
	private void checkAlignment(){
		aligned = true;
		for(GameActor i : objects){
			if(i.isDisabled()){
				aligned = false;
				break;
			}
			// An object whose bottom is 15 above the raft's y passes this test, while 5 or 35
			// fails it.
			float margin =  i.getBottom() - getY();
			
			if(margin < 10 || margin > 30){
				aligned = false;
				break;
			}
			
			if( i.getX() < getLeft()){
				aligned = false;
				break;
			}
			
			if(i.getX() > getRight()){
				aligned = false;
				break;
			}
			
		}
		
		if(jumpSpeed == 0 && jumping && aligned){
			startJump();
			this.fireEvent(IMPULSE_ID);
		}
		// A moving raft loses its drive when alignment breaks; jumping stays true so it can resume.
		else if(jumpSpeed != 0 && !aligned){
			jumpSpeed = 0;
			sail.setFrame(0);
		}
		
	}
	
	
	@Override
	public  void update(float delay){
		super.update(delay);
		// The tracked objects ride along with the raft.
		for(GameActor i : objects) i.moveBy(getVelocityX() * delay, 0);
		
		checkTimer -= delay;
		if(checkTimer < 0){
			checkTimer = 0.4f;
			checkAlignment();
		}
		
	}
	
	@Override
	public void startJump(){
		super.startJump();
		if(!aligned){
			jumpSpeed = 0;
			
		}
		else{
			sail.playFrames(new int[]{ 1, 2, 2 }, true);
		}
	}
	
	@Override
	public void stopJump(){
		super.stopJump();
		sail.setFrame(0);
	}
	
	
	public void addObject(GameActor obj){
		objects.add(obj);
	}
	

}
