/*
 * The opening cutscene. After base loading, the hero is scheduled to walk 600 units forward and
 * two boat images are placed at fixed stage positions. Looping music starts at 0.2 s. At 4.01 s
 * the music is lowered to 0.3, the level enters its pause state and moves to the next level.
 */
package game.level2;

import app.events.IdGenerator;
import app.game4.GameHolder;
import app.screen.ImageFactory;

import com.badlogic.gdx.scenes.scene2d.Actor;

import game.enemy.MoveController;

public class IntroLevel extends BaseLevel
{
	public static final int NEXT_LEVEL = IdGenerator.nextId();
	
	
	@Override
	protected void loadLevel()
	{
		super.loadLevel();
		
		// A null listener means nothing runs when the move ends; hero is used without a check, so
		// the map must contain "hero_i".
		MoveController moveController = new MoveController(null);
		moveController.moveRelative(600);
		hero.addScheduledAction(moveController);
		
		
		Actor image1 = ImageFactory.image("images/boat_d1.png");
		addToMainStage(image1);
		image1.setPosition(748, 178);
		
		
		Actor image2 = ImageFactory.image("images/boat_d2.png");
		addToMainStage(image2);
		image2.setPosition(512, 64);
		
		
		scheduler.addOneShot(0.2f, new Runnable()
		{
			public void run()
			{
				playManSound();
			}
		});
		
		scheduler.addOneShot(3.5f, new Runnable()
		{
			public void run()
			{
				crashSound();
			}
		});
		
		// Set just after the 3.5 s entry so that one always runs first.
		scheduler.addOneShot(4.01f, new Runnable()
		{
			public void run()
			{
				finishIntro();
			}
		});
	}
	
	
	private static void playManSound()
	{
		GameHolder.game.playMusic("i_man.ogg", true);
	}
	
	
	private static void crashSound()
	{
	}
	
	
	private void finishIntro()
	{
		// The music keeps playing into the next level at reduced volume instead of stopping.
		GameHolder.game.setSoundVolume("i_man.ogg", 0.3f);
		enterPauseState();
		changeLevel(NEXT_LEVEL);
	}
	
	
	public IntroLevel(String mapName, Config config)
	{
		super(mapName, config);
	}
}
