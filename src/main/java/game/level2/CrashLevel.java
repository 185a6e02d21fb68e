/*
 * Adds a crash ending to the wind level. A map rectangle named "boat_crash" becomes an imageless
 * zone. When the boat collides with it, the boat leaves the world and three pieces prebuilt in
 * loadLevel are launched from the boat's position, each with its own velocity and spin: the sail,
 * an empty hull and a falling hero. A fade-in starts 0.6 seconds later and the level changes at 3
 * seconds.
 */
package game.level2;

import app.collision.GameActor;
import app.game4.AssetFiles;
import app.game4.SoundManager;
import app.screen.Animation;
import app.screen.ImageFactory;
import app.screen.SpriteActor;
import app.spine.SpineActor;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class CrashLevel extends WindLevel
{
	private GameActor crashZone;
	private GameActor sinkingBoat;
	private GameActor sailPiece;
	private GameActor heroFalling;
	
	
	@Override
	protected void onCollision(GameActor e1, GameActor e2)
	{
		super.onCollision(e1, e2);
		
		// Both argument orders are checked because either actor may arrive as e1.
		if (e1 == boat && e2 == crashZone)
			crashBoat();
		else if (e2 == boat && e1 == crashZone)
			crashBoat();
	}
	
	
	private void crashBoat()
	{
		SoundManager.getInstance().getParent().load("abs_crash.ogg");
		
		removeFromWorld(boat);
		
		// sail
		addToWorld(sailPiece);
		// Offsets are taken from the boat's last position; for a boat at (1000, 200) the sail
		// starts at (1040, 295), the hull at (1000, 265) and the hero at (970, 225).
		sailPiece.setPosition(boat.getX() + 40, boat.getY() + 65 + 30);
		sailPiece.setVelocity(500, 200);
		sailPiece.setAngularVelocity(200);
		
		// boat
		addToWorld(sinkingBoat);
		sinkingBoat.setPosition(boat.getX(), boat.getY() + 65);
		sinkingBoat.setVelocity(300, 400);
		sinkingBoat.setAngularVelocity(-200);
		
		// hero
		addToWorld(heroFalling);
		heroFalling.setPosition(sinkingBoat.getX() - 30, sinkingBoat.getY() - 40);
		heroFalling.setVelocity(400, 500);
		heroFalling.setAngularVelocity(-250);
		
		// Clearing the field stops WindLevel.act2 from tracking the boat, and later collisions no
		// longer match it.
		boat = null;
		
		final CrashLevel l = this;
		scheduler.addOneShot(0.6f, new Runnable()
		{
			@Override
			public void run()
			{
				// This goes through the static helper with a captured reference to the level.
				finishCrash(l);
			}
		});
		
		
		scheduler.addOneShot(3, new Runnable()
		{
			public void run()
			{
				goToNextLevel();
			}
		});
	}
	
	
	private static void finishCrash(CrashLevel l)
	{
		// A one-second fade starting at 0.6 s ends at 1.6 s, before the level change at 3 s.
		l.showFadeIn(1f);
	}
	
	
	private void goToNextLevel()
	{
		changeLevel(NEXT_LEVEL);
	}
	
	
	@Override
	protected void loadLevel()
	{
		super.loadLevel();
		
		// boat sinking
		sinkingBoat = new GameActor();
		Actor image = ImageFactory.image("images/boat.png");
		sinkingBoat.addActor(image);
		// Centres the hull image on the actor so it spins about its middle.
		image.setX(-image.getWidth() / 2);
		image.setY(-image.getHeight() / 2);
		// With gravity off and collisions off, the piece moves only by the velocities set in
		// crashBoat and passes through everything.
		sinkingBoat.setGravityEnabled(false);
		sinkingBoat.setCollidable(false);
		sinkingBoat.setMass(0.5f);
		sinkingBoat.setTransform(true);
		
		
		// falling hero
		heroFalling = new GameActor();
		heroFalling.setGravityEnabled(false);
		heroFalling.setCollidable(false);
		heroFalling.setMass(0.5f);
		heroFalling.setTransform(true);
		
		SpineActor fallingHero = new SpineActor(
				AssetFiles.resolveFile("atlas/level.atlas"),
				AssetFiles.resolveFile("anim/hero.skel")
		);
		fallingHero.getSkeleton().setSkin("normal");
		
		heroFalling.addActor(fallingHero);
		fallingHero.setScaleX(-1);
		
		// Starts rotated -90 degrees, so the hero falls on its side while it spins.
		heroFalling.rotateBy(-90);
		
		// fall plays once, without looping.
		fallingHero.setAnimation("fall", false, 1);
		
		
		// sail
		sailPiece = new GameActor();
		sailPiece.setGravityEnabled(false);
		sailPiece.setCollidable(false);
		sailPiece.setMass(0);
		sailPiece.setTransform(true);
		
		Animation sail = new Animation(ImageFactory.image("images/sail.png"), 130, 100);
		SpriteActor sailActor = new SpriteActor(sail);
		sailPiece.addActor(sailActor);
		// Frame 0 matches the starting frame of the boat's own sail, so the flying piece looks the
		// same.
		sail.setFrame(0);
	}
	
	
	@Override
	protected void createEntityFromObject(MapObject mapObject)
	{
		super.createEntityFromObject(mapObject);
		
		if (mapObject instanceof RectangleMapObject)
		{
			Rectangle rect = ((RectangleMapObject)mapObject).getRectangle();
			String type = mapObject.getName();
			
			
			if (type.equals("boat_crash"))
			{
				crashZone = new GameActor();
				crashZone.setBodySize(rect.width, rect.height);
				crashZone.setX(rect.x + rect.width / 2);
				// The zone's body equals the rectangle and its x,y are the rectangle's centre; for
				// example, rect (500, 0, 100, 40) gives (550, 20).
				crashZone.setY(rect.y + rect.height / 2);
				crashZone.setGravityEnabled(false);
				crashZone.setMass(0);
				addToWorld(crashZone);
			}
		}
	}
	
	
	public CrashLevel(String mapName, Config config)
	{
		super(mapName, config);
	}
}
