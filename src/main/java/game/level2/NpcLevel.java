/*
 * A desert encounter. The hero walks 300 units in desert mode, plays drop on arrival, and two
 * seconds later an NPC is placed just right of the view on the hero's ground line. The NPC then
 * runs to a point 100 units ahead of the hero. act2 measures the gap, and once the NPC is within
 * 200 units ahead, it fades over 2 s and changes level 3 s later.
 */
package game.level2;

import app.game4.AssetFiles;
import app.events.IdGenerator;
import app.spine.SpineActor;
import app.spine.SpineMeshActor;

import game.enemy.AnimState;
import game.enemy.CharacterActor;
import game.enemy.MoveController;

public class NpcLevel extends BaseLevel
{
	public static final int NEXT_LEVEL = IdGenerator.nextId();
	
	private Npc npc;
	private boolean triggered;
	
	@Override
	protected void loadLevel()
	{
		super.loadLevel();
		
		// Created here but added to the world only in placeNpc, so act2 can read its x from the
		// first frame.
		npc = new Npc();
		
		
		hero.startDesertWalk();
		
		MoveController moveController = new MoveController(new MoveController.CompletionListener()
		{
			@Override
			public void onComplete()
			{
				hero.playDrop();
				
				scheduler.addOneShot(2, new Runnable()
				{
					@Override
					public void run()
					{
						placeNpcAfterDelay();
					}
					
					private void placeNpcAfterDelay()
					{
						placeNpc();
					}
				});
			}
		});
		moveController.moveRelative(300);
		hero.addScheduledAction(moveController);
	}
	
	
	private void placeNpc()
	{
		// Lines up the NPC's bottom with the hero's bottom and puts it 64 units past the camera's
		// right edge, so it enters from off screen.
		npc.setY(hero.getBottom() + npc.getHeight() / 2);
		npc.setX(cameraController.getRight() + 64);
		addToWorld(npc);
		
		MoveController moveController2 = new MoveController(new MoveController.CompletionListener()
		{
			@Override
			public void onComplete()
			{
			}
		});
		// The target is read once when the NPC is placed, 100 units right of the hero at that
		// moment.
		moveController2.moveTo(hero.getX() + 100);
		npc.addScheduledAction(moveController2);
	}
	
	
	@Override
	protected void act2(float delta)
	{
		super.act2(delta);
		
		// triggered latches so the fade and exit are scheduled only once; a positive distance
		// means the NPC is to the right of the hero.
		if (triggered == false && hero != null)
		{
			float distance = npc.getX() - hero.getX();
			if (distance > 0 && distance < 200)
			{
				triggered = true;
				showFadeIn(2);
				scheduler.addOneShot(3, new Runnable()
				{
					@Override
					public void run()
					{
						exitLevel();
					}
				});
			}
		}
	}
	
	
	private void exitLevel()
	{
		changeLevel(NEXT_LEVEL);
	}
	
	
	@Override
	public void show()
	{
		super.show();
		
		// Desert walk is applied again each time the screen is shown, if a hero exists.
		if (hero != null)
			hero.startDesertWalk();
	}
	
	
	public NpcLevel(String mapName, Config config)
	{
		super(mapName, config);
	}
	
	
	/**
	 * The NPC uses a mesh Spine skeleton, the same body size as Hero and a top speed of 180, twice
	 * the hero's default; idle and run map to its animations.
	 */
	private static class Npc extends CharacterActor
	{
		private SpineActor animation3;
		
		
		public Npc()
		{
			setBodySize(35, 90, 45);
			maxSpeed = 180;
			
			animation3 = new SpineMeshActor(
					AssetFiles.resolveFile("anim/npc1.atlas"),
					AssetFiles.resolveFile("anim/npc1.skel")
			);
			
			addActor(animation3);
			// Lowers the skeleton by half the body height so its root sits at the body's bottom.
			animation3.setY(-getHeight() / 2);
			
			idleState.setEnterListener(new AnimState.EnterListener()
			{
				@Override
				public void onEnter(int param)
				{
					animation3.setAnimation("idle", true, 1f);
				}
			});
			runState.setEnterListener(new AnimState.EnterListener()
			{
				@Override
				public void onEnter(int param)
				{
					animation3.setAnimation("run", true, 2f);
				}
			});
		}
	}
}
