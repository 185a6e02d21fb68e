/*
 * An actor with no collision that, every spawnInterval seconds, may drop a pickup with item id 6
 * at its own position. The drop happens only when the inventory lacks item 6, the current player
 * state's count is 0, and no Decoy exists in the world.
 */
package game.level;

import app.collision.GameActor;
import app.game4.Inventory;
import app.game4.PlayerState;
import game.item.Decoy;
import game.item.Pickup;

public class PickupSpawner extends GameActor
{
	private float spawnInterval;
	private float spawnTimer;

	public PickupSpawner(float spawnInterval)
	{
		this.spawnInterval = spawnInterval;
		setBodySize(40, 40);
		setMass(0);
		setSensor(false);
		setCollidable(false);
	}
	
	@Override
	public void update(float delta)
	{
		super.update(delta);
		
		// spawnTimer starts at 0, so the first check runs on the first update with a positive
		// delta.
		spawnTimer -= delta;
		if (spawnTimer < 0)
		{
			spawnTimer = spawnInterval;
			if (!Inventory.getInstance().hasItem(6) && PlayerState.current().getCount() == 0)
			{
				int decoyCount = 0;
				// This loop scans every actor in the world on each interval, so its cost grows
				// with the number of actors.
				for (GameActor actor : getWorld().getActors())
				{
					if (actor instanceof Decoy)
					{
						decoyCount++;
					}
				}
				if (decoyCount == 0)
				{
					Pickup pickup = Pickup.create(6, null);
					pickup.setPosition(getX(), getY());
					getWorld().addActor(pickup);
				}
			}
		}
	}
}
