/*
 * A rain walk. On show, the fade overlay is on and the hero is switched to rain walking. loadLevel
 * moves the hero 700 units and runs a timeline: thunder at 0.1 s and 4 s, a one-second fade-in at
 * 7 s and the level change at 7.3 s.
 */
package game.level2;

import app.events.IdGenerator;

import game.enemy.MoveController;

public class WalkLevel extends BaseLevel
{
	public static final int NEXT_LEVEL = IdGenerator.nextId();
	
	
	@Override
	public void show()
	{
		super.show();
		
		
		// BaseLevel.show turns the overlay off, so this later call turns it back on for this level
		// only.
		setFadeOverlay(true);
		
		
		if (hero != null)
			hero.startRainWalk();
	}
	
	
	private void stepOne()
	{
		playThunderStorm();
	}
	
	private void stepTwo()
	{
		playThunderStorm();
	}
	
	private void stepThree()
	{
		showFadeIn(1f);
	}
	
	private void goToNextLevel()
	{
		changeLevel(NEXT_LEVEL);
	}
	
	
	@Override
	protected void loadLevel()
	{
		super.loadLevel();
		
		MoveController moveController = new MoveController(null);
		moveController.moveRelative(700);
		// The hero exists only if the map has a "hero_i" rectangle.
		if (hero != null)
			hero.addScheduledAction(moveController);
		
		
		scheduler.addOneShot(0.1f, new Runnable()
		{
			public void run()
			{
				stepOne();
			}
		});
		
		scheduler.addOneShot(4, new Runnable()
		{
			public void run()
			{
				stepTwo();
			}
		});
		
		scheduler.addOneShot(7, new Runnable()
		{
			public void run()
			{
				stepThree();
			}
		});
		
		// The level changes 0.3 s into the one-second fade that began at 7 s.
		scheduler.addOneShot(7.3f, new Runnable()
		{
			public void run()
			{
				goToNextLevel();
			}
		});
	}
	
	
	public WalkLevel(String mapName, Config config)
	{
		super(mapName, config);
	}
}
