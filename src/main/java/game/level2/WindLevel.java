/*
 * The sailing scene, and also the base of CrashLevel. A map rectangle named "boat" creates a Boat
 * that starts snoring and flaps its sail at once. loadLevel plays the wind, snoring and crash
 * sound files. act2 starts a fade when the boat is 80 units beyond the camera's right edge and
 * changes level at 150. setStage stores a number and, for stage 1, plays wind 0.3 s later.
 */
package game.level2;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Rectangle;

import app.events.IdGenerator;
import app.game4.SoundManager;

public class WindLevel extends BaseLevel
{
	public static final int NEXT_LEVEL = IdGenerator.nextId();
	
	private int stage2;
	private boolean boatReached;
	
	@Override
	protected void loadLevel()
	{
		super.loadLevel();
		
		SoundManager.getInstance().playFile("angin_po2.ogg");
		SoundManager.getInstance().getParent().playFile("snoring1.ogg");
		SoundManager.getInstance().getParent().playFile("snoring2.ogg");
		SoundManager.getInstance().getParent().playFile("abs_crash.ogg");
	}
	
	
	@Override
	protected void act2(float delta)
	{
		super.act2(delta);
		
		// CrashLevel nulls boat after a crash, which ends these checks.
		if (boat != null)
		{
			if (boat.getX() > cameraController.getRight() + 80 && boatReached == false)
			{
				// The latch keeps the fade from restarting on every frame between 80 and 150.
				boatReached = true;
				showFadeIn(1f);
			}
			
			if (boat.getX() > cameraController.getRight() + 150)
				changeLevel(NEXT_LEVEL);
		}
	}
	
	
	private static void playWindSound()
	{
		SoundManager.getInstance().load("angin_po2.ogg");
	}
	
	
	
	public WindLevel(final String mapName, final Config levelConfig)
	{
		super(mapName, levelConfig);
	}
	
	
	public int getStage()
	{
		return stage2;
	}
	
	
	public void setStage(int stage)
	{
		this.stage2 = stage;
		
		if (stage == 1)
		{
			scheduler.addOneShot(0.3f, new Runnable()
			{
				@Override
				public void run()
				{
					playWindSound();
				}
			});
		}
	}
	
	
	/**
	 * Protected so CrashLevel can match collisions against the boat and clear it.
	 */
	protected Boat boat;
	
	@Override
	protected void createEntityFromObject(MapObject mapObject)
	{
		super.createEntityFromObject(mapObject);
		
		if (mapObject instanceof RectangleMapObject)
		{
			Rectangle rect = ((RectangleMapObject)mapObject).getRectangle();
			String type = mapObject.getName();
			
			if (type.equals("boat"))
			{
				boat = new Boat();
				// x is the rectangle's left edge, not its centre; y adds half the boat's height to
				// the rectangle bottom.
				boat.setPosition(rect.x, rect.y + boat.getHeight() / 2);
				
				addToWorld(boat);
				
				// Overrides the fishing animation that the Boat constructor starts.
				boat.snore();
				boat.flapSail();
			}
		}
	}
}
