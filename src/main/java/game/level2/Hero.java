/*
 * The player character, drawn by a Spine skeleton child. The constructor sizes the body, removes
 * the cape and keeps the weapon bone. It binds each animation state's enter listener to a Spine
 * animation, so entering a state plays that animation. Levels switch the walking mode with
 * playDrop, startDesertWalk and startRainWalk, each forcing the state change by passing true to
 * setState.
 */
package game.level2;

import app.game4.AssetFiles;
import app.spine.SpineActor;
import game.enemy.AnimState;
import game.enemy.CharacterActor;

import com.esotericsoftware.spine.Slot;

public class Hero extends CharacterActor
{
	
	private final SpineActor animation2;
	private AnimState rainWalk = new AnimState("walk_rain");
	private AnimState desertWalk = new AnimState("walk_desert");
	private AnimState dropState = new AnimState("walk_desert");
	
	public Hero()
	{
		this.setBodySize(35, 90, 45);
		// The default top speed is 90; startDesertWalk lowers it to 35.
		maxSpeed = 90;
		
		animation2 = new SpineActor(
				AssetFiles.resolveFile("atlas/level.atlas"),
				AssetFiles.resolveFile("anim/hero.skel")
		);
		
		animation2.getSkeleton().setSkin("normal");
		animation2.getSkeleton().setAttachment("cape", null);
		
		// Shifts the skeleton down 18 units relative to the body centre.
		animation2.setY(-18);
		addActor(animation2);
		
		
		// Stored for startRainWalk, which puts the leaf attachment on this bone's skeleton.
		weaponAttach = animation2.findBone("weapon_bone");
		
		
		idleState.setEnterListener(new AnimState.EnterListener()
		{
			@Override
			public void onEnter(int param)
			{
				animation2.setAnimation("idle", true, 0.4f);
			}
		});
		runState.setEnterListener(new AnimState.EnterListener()
		{
			@Override
			public void onEnter(int param)
			{
				animation2.setAnimation("walk", true, 1.2f);
			}
		});
		
		rainWalk.setEnterListener(new AnimState.EnterListener()
		{
			@Override
			public void onEnter(int param)
			{
				animation2.setAnimation("walk_rain", true, 1.2f);
			}
		});
		desertWalk.setEnterListener(new AnimState.EnterListener()
		{
			@Override
			public void onEnter(int param)
			{
				animation2.setAnimation("walk_desert", true, 0.5f);
			}
		});
		// Entering this state plays "drop" once, without looping.
		dropState.setEnterListener(new AnimState.EnterListener()
		{
			@Override
			public void onEnter(int param)
			{
				animation2.setAnimation("drop", false, 1);
			}
		});
	}
	
	
	public void playDrop()
	{
		setState(dropState, true);
	}
	
	
	public void startDesertWalk()
	{
		maxSpeed = 35;
		// The state change is made with the attack cooldown at 0, and the cooldown is then set to
		// 0.1; startRainWalk uses the same order.
		setAttackCooldown(0);
		setState(desertWalk, true);
		setAttackCooldown(0.1f);
	}
	
	
	public void startRainWalk()
	{
		setAttackCooldown(0);
		setState(rainWalk, true);
		setAttackCooldown(0.1f);
		
		// The leaf is attached only when the bone exists and the skeleton has "weapon_slot"; alpha
		// is forced to 1 so it is fully opaque even if it was faded before.
		if (weaponAttach != null)
		{
			Slot slot = weaponAttach.getSkeleton().findSlot("weapon_slot");
			if (slot != null)
			{
				slot.getColor().a = 1;
				weaponAttach.getSkeleton().setAttachment("weapon_slot", "hero/banana_leaf");
			}
		}
	}
}
