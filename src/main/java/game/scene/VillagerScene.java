/*
 * Runs a feeding quest: while the villager plays its hungry animation, its dialog depends on
 * whether the inventory holds at least three of item 1. Giving them takes three items, returns the
 * villager to idle and a second later shows a follow-up line. Collecting that line removes actor
 * 472 and grants equipment 9 if not yet owned.
 */
package game.scene;

import app.collision.GameActor;
import app.game4.Inventory;
import game.effect.ChatEffect;

import game.enemy.CharacterActor;
import game.enemy.Npc;

public class VillagerScene extends VillageScene {
	public VillagerScene(String config, Config level) {
		super(config, level);
	}
	private void showVillagerLine() {
		villager.setDialogText("vill_7_1_p1c");
		this.handleTargetDetected(villager);
	}
	
	@Override
	protected void onPickup(Npc npc) {
		super.onPickup(npc);
	}
	
	protected void loadLevel() {
		super.loadLevel();
		villager = this.findSceneByFile("npc5");
		villager.getAnimation().setAnimation("hungry", true, 0.6f);
		// The range is 9000 while the villager is hungry and set to 0 once it is fed.
		villager.setInteractRange(9000);
	}
	@Override
	protected void loadDialogScene(Npc npc, CharacterActor grabber) {
		if(npc==villager && villager.getAnimation().getCurrentAnimationName().equals("hungry")) {
			int itemCount = Inventory.getInstance().countItems(1);
			if(itemCount>=3) {
				villager.setDialogText("vill_7_1_p1b");
			}else {
				villager.setDialogText("vill_7_1_p1");
			}
		}
		super.loadDialogScene(npc, grabber);
	}
	@Override
	protected void handleCollected(Npc self, int id) {
		super.handleCollected(self,id);
		// Branches on the dialog key of whichever npc finished; only id 0 on key p1b takes the
		// items.
		if(self.getDialogText().equals("vill_7_1_p1b")) {
			if(id==0) {
				villager.getAnimation().setAnimation("idle",true,1);
				villager.setInteractRange(0);
				for(int i=0;i<3;i++) {
					Inventory.getInstance().removeItemById(1);
				}
				scheduler.addOneShot(1, this::showVillagerLine);
			}
		}else if(self.getDialogText().equals("vill_7_1_p1c") ){
			// Clearing the key means later collections match neither branch.
			villager.setDialogText("");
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
