/*
 * Shared setup for the story levels, built on LevelScreen. After the parent loads the map, every
 * overlay actor except the enemy spawner is hidden. The fade overlay is switched off on show. A
 * map rectangle named "hero_i" becomes a Hero that is added to the world and followed by the
 * camera, and subclasses then use the protected hero field.
 */
package game.level2;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;

import game.level.LevelScreen;

public abstract class BaseLevel extends LevelScreen
{
	protected Hero hero;
	
	
	public BaseLevel(String mapName, Config config)
	{
		super(mapName, config);
	}
	
	
	@Override
	public void show()
	{
		super.show();
		
		setFadeOverlay(false);
	}
	
	
	@Override
	protected void loadLevel()
	{
		super.loadLevel();
		
		// This runs after super.loadLevel so it also reaches overlay actors the parent just
		// created; the spawner is matched by identity.
		Array<Actor> actors = overlayStage.getRoot().getChildren();
		for (Actor actor : actors)
		{
			if (actor != enemySpawner)
			{
				actor.setVisible(false);
			}
		}
	}
	
	
	/**
	 * Left empty so these levels never open or close the action menu.
	 */
	@Override
	protected void openActionMenu(boolean open)
	{}
	
	@Override
	protected void createEntityFromObject(MapObject mapObject)
	{
		super.createEntityFromObject(mapObject);
		
		if (mapObject instanceof RectangleMapObject)
		{
			Rectangle rect = ((RectangleMapObject)mapObject).getRectangle();
			String type = mapObject.getName();
			
			if (type.equals("hero_i"))
			{
				hero = new Hero();
				// Centres the hero horizontally on the rectangle and lifts its centre by half its
				// height so its bottom sits on rect.y; for example, rect x=100 and width=40 gives
				// x=120.
				hero.setPosition(rect.x + rect.width / 2,
					rect.y + hero.getHeight() / 2);
				addToWorld(hero);
				
				cameraController.follow(hero);
				cameraController.follow(hero);
			}
		}
	}
	
}
