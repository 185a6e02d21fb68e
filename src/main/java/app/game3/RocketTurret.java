/*
 * Turret that swaps in a rocket barrel image with the same pivot setup and raises its range from
 * 160 to 288.
 */
package app.game3;

import app.game2.GameAtlases;
import app.screen.ImageFactory;

public class RocketTurret extends Turret {
	public RocketTurret() {
		barrel.remove();
		barrel = ImageFactory.atlasImage(GameAtlases.mainAtlas, "enemy_cannon_rocket");
		addActor(barrel);
		barrel.setX(-30.0f);
		barrel.setY(-barrel.getHeight() / 2.0f);
		barrel.setOrigin(30.0f, barrel.getHeight() / 2.0f);

		range = 288.0f;
	}
}
