/*
 * A level screen that adds nothing of its own to LevelScreen's loading.
 */
package game.scene;

import game.level.LevelScreen;

public class ShrineScene extends LevelScreen {

	public ShrineScene(String name, Config config) {
		super(name, config);
	}

	@Override
	protected void loadLevel() {
		super.loadLevel();
	}

}
