/*
 * Runs the fog scene. A map rectangle named "boat" places a Boat, and loadLevel preloads fog
 * images and queues a fixed timeline: the sleepy fisher and music at 6 s, falling asleep at 14 s,
 * fog banks at 17 s and a sail flap at 20 s. act2 releases packs of seven pooled birds every ten
 * to twelve seconds and recycles fog that drifts past the view. It fades out and changes level
 * once the boat has sailed beyond the camera's right edge.
 */
package game.level2;

import app.game4.Atlases;
import app.game4.GameHolder;
import app.game4.SoundManager;
import app.events.IdGenerator;
import app.screen.ImageFactory;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;

public class FogLevel extends BaseLevel
{
	public static final int NEXT_LEVEL = IdGenerator.nextId();
	
	private float fogTimer;
	private Boat boat;
	private boolean boatReached;
	
	private Array<Bird> birds = new Array<Bird>();
	private Array<Actor> fogs = new Array<Actor>();
	
	@Override
	protected void loadLevel()
	{
		super.loadLevel();
		
		// The first bird pack appears 0 to 4 seconds into the level.
		fogTimer = MathUtils.random(0, 4);
		
		ImageFactory.image("images/fog1.png");
		ImageFactory.image("images/fog2.png");
		ImageFactory.image("images/fog3.png");
		
		
		scheduleEvents();
	}
	
	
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
				boat.setPosition(rect.x, rect.y + boat.getHeight() / 2);
				
				addToWorld(boat);
			}
		}
	}
	
	
	private void spawnBirds(int count, float x, float y)
	{
		Array<Bird> pack = new Array<Bird>();
		// The post-decrement runs the loop exactly count times, and a zero or negative count adds
		// nothing; each bird lands within 120 units of (x, y) on both axes.
		while (count-- > 0)
		{
			Bird bird = Bird.obtain();
			bird.setPosition(MathUtils.random(-120f, 120f) + x, MathUtils.random(-120f, 120f) + y);
			addToMainStage(bird);
			pack.add(bird);
		}
		birds.addAll(pack);
	}
	
	
	private void scheduleEvents()
	{
		// The runnables capture this reference to reach the level's private methods.
		final FogLevel level = this;
		
		
		scheduler.addOneShot(6, new Runnable()
		{
			@Override
			public void run()
			{
				level.showSleepyBoat();
			}
		});
		scheduler.addOneShot(14, new Runnable()
		{
			@Override
			public void run()
			{
				level.boatFallAsleep();
			}
		});
		scheduler.addOneShot(17, new Runnable()
		{
			@Override
			public void run()
			{
				level.spawnFogs();
			}
		});
		scheduler.addOneShot(20, new Runnable()
		{
			@Override
			public void run()
			{
				level.flapBoatSail();
			}
		});
	}
	
	
	private void showSleepyBoat()
	{
		// These handlers use boat without a check, so the map must contain a "boat" rectangle.
		boat.showSleepy();
		GameHolder.game.playMusic("sleepy.ogg", true);
	}
	
	
	private void boatFallAsleep()
	{
		boat.fallAsleep();
		GameHolder.game.setSoundVolume("sleepy.ogg", 1);
	}
	
	
	private void spawnFogs()
	{
		// Creates exactly four fog actors, each drawn at random from three atlas regions.
		for (int i = 4; i-- > 0; )
		{
			// Each fog sits wholly left of the view, by up to 1000 more; for example, left=0, a
			// roll of 300 and width 200 give fog x = -500.
			float x = cameraController.getLeft() - MathUtils.random(0, 1000);
			float y = MathUtils.random(100, 400);
			String fogName = "fog" + MathUtils.random(1, 3);
			Actor fog = ImageFactory.atlasImage(Atlases.levelAtlas, fogName);
			fog.setX(x - fog.getWidth());
			fog.setY(y);
			
			addToMainStage(fog);
			fogs.add(fog);
		}
		
		SoundManager.getInstance().load("angin_po2.ogg");
	}
	
	
	private void flapBoatSail()
	{
		boat.flapSail();
	}
	
	
	@Override
	protected void act2(float delta)
	{
		super.act2(delta);
		
		fogTimer -= delta;
		if (fogTimer < 0)
		{
			fogTimer = MathUtils.random(10, 12);
			// Birds spawn around x=-120, 100 units below the camera top, and fly right into view.
			spawnBirds(7, -120, cameraController.getTop() - 100);
		}
		
		for (Bird bird : birds)
		{
			// bird.remove() detaches the bird and so returns it to the pool; the break stops
			// iteration of the modified array, so at most one bird leaves per frame.
			if (bird.getX() > cameraController.getRight() + 20)
			{
				bird.remove();
				birds.removeValue(bird, true);
				break;
			}
		}
		
		if (boat != null)
		{
			// boatReached makes the fade start only once, when the boat is 80 units beyond the
			// right edge; at 150 units the level changes.
			if (boat.getX() > cameraController.getRight() + 80 && boatReached == false)
			{
				boatReached = true;
				showFadeIn(1f);
			}
			
			if (boat.getX() > cameraController.getRight() + 150)
				changeLevel(NEXT_LEVEL);
		}
		
		
		for (Actor fog : fogs)
		{
			// Fog moves 700 units per second; once its left edge passes the camera's right edge,
			// it jumps back left of the view by up to 500 extra units and gets a new height from
			// 100 to 400.
			fog.setX(fog.getX() + delta * 700);
			if (fog.getX() > cameraController.getRight())
			{
				fog.setX(cameraController.getLeft() - fog.getWidth() - MathUtils.random(0, 500));
				fog.setY(MathUtils.random(100, 400));
			}
		}
	}
	
	
	public FogLevel(String mapName, Config config)
	{
		super(mapName, config);
	}
}
