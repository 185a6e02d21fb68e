package game.scene;

import app.market.ItemListDialog;
import app.market.MerchantActor;
import app.events.NotifyingGroup;

import game.level.CodeBox;
import game.level.Door;
import game.level.LevelScreen;
import game.enemy.FixerNpc;
import game.enemy.Npc;
import game.effect.Repairable;
import app.game4.Inventory;
import app.game4.SoundManager;

import java.util.Map;

import app.collision.GameActor;
import app.screen.BaseScreen;

public class TentDoorScene extends LevelScreen {

	private Door door;
	private MerchantActor merchant;
	/** The merchant's list or the fixer's offer was made on this approach; near: the hero is in the talk zone this frame. */
	private boolean offered;
	private boolean near;

	public TentDoorScene(String name, Config config) {
		super(name, config);
	}

	@Override
	public void restoreState(String prevMapName, BaseScreen.ScreenData restoreData) {
		super.restoreState(prevMapName, restoreData);

		Map<String, Object> extras = restoreData.getMapExtras();
		String doorKey = "door_tent";
		if (extras.containsKey(doorKey)) {
			Door savedDoor = (Door) extras.get(doorKey);
			door.setMapName(prevMapName);
			door.setIndex(savedDoor.getIndex());

			if (savedDoor instanceof CodeBox) {
				String itemIds = ((CodeBox) savedDoor).getText();
				if (merchant != null) {
					merchant.setItemIds(itemIds);
				}
			}
		}
	}

	@Override
	public void moveHeroToObject(int spawnId, String doorName) {
		super.moveHeroToObject(spawnId, doorName);
		// restoreState relies on this door.
		door = findEnemyById(spawnId);
	}

	@Override
	protected void loadLevel() {
		super.loadLevel();

		for (GameActor actor : actorList) {
			if (actor instanceof MerchantActor) {
				merchant = (MerchantActor) actor;
				String name = merchant.getNpcId();
				if (name.equals("merchant2")) {
					merchant.setOffset(-60.0f, 10.0f);
					merchant.layoutItems();
				}
				// Only the first merchant found is set up.
				break;
			}
		}
	}

	/** The tent's npc object: the merchant (merchant, merchant2) or the fixer Dodo. */
	@Override
	protected Npc createNpc(String id) {
		if (id.equals("merchant") || id.equals("merchant2")) {
			// The goods come with the door the hero came in by (restoreState).
			return new MerchantActor("", id);
		}
		if (id.equals("fixer")) {
			return new FixerNpc();
		}
		return super.createNpc(id);
	}

	/** The hero came near: the merchant shows his goods, Dodo makes his offer for the shield; once per approach. */
	@Override
	protected void handleCollisionEvent(Npc npc, int event) {
		super.handleCollisionEvent(npc, event);
		if (event == MerchantActor.TALK_ACTION || event == FixerNpc.NOTICE_STATE) {
			near = true;
			if (!offered) {
				offered = true;
				if (npc instanceof MerchantActor) {
					openItemList((MerchantActor) npc);
				} else {
					npc.onCollidedWith(player);
				}
			}
		}
	}

	@Override
	protected void act2(float delta) {
		super.act2(delta);
		// Leaving the talk zone ends the approach.
		if (!near) {
			offered = false;
		}
		near = false;
	}

	/** The merchant's buy dialog: 1 closed, 2 bought (gold and bag already changed), 3 the bag is full. */
	private void openItemList(MerchantActor source) {
		ItemListDialog dialog = new ItemListDialog(source, getScreenWidth(), getScreenHeight());
		dialog.setListener(new NotifyingGroup.Listener() {
			@Override
			public void onValueChanged(int code, int value) {
				if (code == 1) {
					dialog.remove();
					inputLocked = false;
					actingPaused = false;
				} else if (code == 2) {
					Inventory.getInstance().saveAll();
				} else if (code == 3) {
					toast.showMessage("Full");
				}
			}
		});
		// The list holds play, as the bag does.
		inputLocked = true;
		actingPaused = true;
		addToOverlayStage(dialog);
	}

	/** Dodo's offer was answered: on Yes (0) he takes the gems and repairs the shield. */
	@Override
	protected void handleCollected(Npc speaker, int answer) {
		super.handleCollected(speaker, answer);
		if (speaker instanceof FixerNpc && answer == 0) {
			FixerNpc fixer = (FixerNpc) speaker;
			Inventory.getInstance().addGem(-fixer.getBlueCoinCost());
			((Repairable) Inventory.getInstance().getEquipment(7)).getCostume().repair(1);
			Inventory.getInstance().saveEquipments();
			// The shield's row shows its new wear.
			updateOverlay();
			SoundManager.getInstance().play("cash");
			// His next words follow the repaired shield.
			fixer.onCollidedWith(player);
		}
	}
}
