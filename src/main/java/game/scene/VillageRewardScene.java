/*
 * When the villager's collection finishes, the actor with id 472 is removed and equipment 9 is
 * granted if not yet owned, then the inventory is saved.
 */
package game.scene;

import app.collision.GameActor;
import app.game4.Inventory;
import game.effect.ChatEffect;

import game.enemy.Npc;

public class VillageRewardScene extends VillageScene {
	public VillageRewardScene(String config, Config level) {
		super(config, level);
	}
	protected void loadLevel() {
		super.loadLevel();
	}
	
	@Override
	protected void handleCollected(Npc self, int id) {
		super.handleCollected(self, id);
		if(self==villager){
			GameActor x99  = this.findActorById(472);
			if(x99!=null) {
				this.removeActor(x99);
				if(!Inventory.getInstance().hasEquipment(9)) {
					onEquipmentUnlocked(ChatEffect.create(9, 0));
					Inventory.getInstance().saveAll();
				}
			}
		}
	}
}
