/*
 * Non-solid actor in group 10 that shows the "exit" atlas image centred on its own origin, with
 * padding set to 200.
 */
package app.game3;

import app.collision.GameActor;
import app.game2.GameAtlases;
import app.screen.ImageFactory;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class ExitButton extends GameActor {

	public ExitButton() {
		setSolid(false);
		setGroup(10);

		Actor exit = ImageFactory.atlasImage(GameAtlases.mainAtlas, "exit");
		exit.setX(-1 * (exit.getWidth() / 2));
		exit.setY(-1 * (exit.getHeight() / 2));
		addActor(exit);

		padding = 200;
	}
}
