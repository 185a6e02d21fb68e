/*
 * Shows a breakable block that, once shaken, steps through its crack frames over shakeDuration and
 * then destroys itself. shake starts the timer, update maps the remaining time to a frame, and
 * showFrame swaps the visible image as the stage rises, firing HIT_EVENT and crack sounds.
 * breakStone then fires HIT_EVENT and BREAK_EVENT.
 */
package game.level;

import app.collision.GameActor;
import app.events.IdGenerator;
import app.game4.Atlases;
import app.game4.SoundManager;
import app.screen.ImageFactory;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;

public class Stone extends GameActor {
	public static final int HIT_EVENT = IdGenerator.nextId();
	public static final int BREAK_EVENT = IdGenerator.nextId();
	
	/**
	 * Debris pieces are built here but only handed out through getDebris and moved through
	 * moveDebris.
	 */
	protected final Array<GameActor> debris = new Array<>();
	private boolean shaking;
	private float shakeTimer ;
	private boolean breakable = true;
	
	private float shakeDuration = 1.5f;
	
	protected int stage;
	private float frameDuration;
	
	protected Image[] images;
	public Stone(){
		super();
		setBodySize(64f, 64f);
		
		Image[] imgs = {
				ImageFactory.atlasImage(Atlases.levelAtlas, "br_a" + 0),
				ImageFactory.atlasImage(Atlases.levelAtlas, "br_a" + 1),
				ImageFactory.atlasImage(Atlases.levelAtlas, "br_a" + 2),
				ImageFactory.atlasImage(Atlases.levelAtlas, "br_a" + 3)
		};
		
		
		images = imgs;
		
		for(Image i : images){
			addActor(i);
			i.setX(-i.getWidth()/2);
			i.setY(-i.getHeight()/2);
		}
		
		for(int i= 0; i <= 5; i++){
			GameActor dbr = new GameActor();
			dbr.setSolid(false);
			Image image = ImageFactory.atlasImage(Atlases.levelAtlas, "br_a_d" + i);
			dbr.addActor(image);
			dbr.setTransform(true);
			dbr.setBodySize(20, 20);
			image.setX(-image.getWidth()/2);
			image.setY(-image.getHeight()/2);
			dbr.setFriction(0.3f);
			debris.add(dbr);
		}
		
		stage = -1;
		showFrame(0);
		
		// With four frames and 1.5 s this is 0.5 s per frame. setShakeDuration
		// recomputes it.
		frameDuration = shakeDuration / (images.length - 1);
	}
	
	public void update(float delta){
		if(shaking){
			shakeTimer -= delta;
			// With frameDuration 0.5, a timer of 1.4 gives keyframe 2 and frame 1, 0.9 gives frame
			// 2, and 0.4 gives frame 3. A slightly negative timer truncates to 0, which is still
			// frame 3, and then the stone breaks.
			int keyframe = (int)(shakeTimer / frameDuration);
			
			showFrame(images.length - keyframe - 1 );
			if(shakeTimer < 0){
				shaking = false;
				breakStone();
			}
		}
	}
	
	public void onDebrisHit(GameActor actor){
		
	}
	
	public void breakStone(){
		
		this.destroy();
		fireEvent(HIT_EVENT);
		fireEvent(BREAK_EVENT);
	
		if(isOnScreen())
			SoundManager.getInstance().play("stone_break");
	}
	
	public float getShakeDuration() {
		return shakeDuration;
	}

	public Array getDebris(){
		return this.debris;
	}
	
	public boolean isBreakable() {
		return breakable;
	}

	

	public void setShakeDuration(float shakeDuration) {
		this.shakeDuration = shakeDuration;
		frameDuration = shakeDuration / (images.length - 1);
	}

	public void moveDebris(float dx, float dy){
		for(GameActor i: debris){
			i.moveBy(dx, dy);
		}
	}

	public void setBreakable(boolean breakable) {
		this.breakable = breakable;
	}

	protected void showFrame(int index){
		// Returning on an unchanged index keeps HIT_EVENT and the crack sound from repeating on
		// every update of the same frame. The stage of -1 set in the constructor lets the first
		// call through.
		if(index == stage) return;
		for(int i = 0; i < images.length; i++){
			if(i == index) images[i].setVisible(true);
			else images[i].setVisible(false);
		}
		if(index > 0){
			fireEvent(HIT_EVENT);
		}
		
		if(index > 1){
			if(isOnScreen())
				SoundManager.getInstance().play("stone_crack");
		}
		
		stage = index;
	}
	
	public void shake(){
		if(!breakable) return;
		// A shake that is already running is not restarted.
		if(shaking) return;
		shaking = true;
		shakeTimer = shakeDuration;
		
		fireEvent(HIT_EVENT);
		if(isOnScreen())
			SoundManager.getInstance().play("stone_crack");
	}
}
