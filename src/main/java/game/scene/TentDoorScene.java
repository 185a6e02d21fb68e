package game.scene;

import app.market.MerchantActor;

import game.level.CodeBox;
import game.level.Door;
import game.level.LevelScreen;

import java.util.Map;

import app.collision.GameActor;
import app.screen.BaseScreen;

public class TentDoorScene extends LevelScreen {

	private Door door;
	private MerchantActor merchant;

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
}
