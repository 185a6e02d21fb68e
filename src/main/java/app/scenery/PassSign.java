package app.scenery;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import app.collision.GameActor;
import app.game4.Atlases;
import app.screen.ImageFactory;

/**
 * A simple "pass" sign that keeps flipping back and forth
 */
public class PassSign extends GameActor {

	public PassSign() {
		// Without transform the group's scale is not applied to its children and the flip would
		// not show.
		setTransform(true);
		setActorCollisions(false);
		setBoardCollisions(false);
		setGravityScale(0);

		Image img = ImageFactory.atlasImage(Atlases.levelAtlas, "pass");
		addActor(img);
		// Centred on x so that scaling x by -1 mirrors it around its own middle.
		img.setX(-img.getWidth()/2);

		// add an action to make it flip
		RepeatAction repeat = Actions.repeat(999, Actions.sequence(
				Actions.scaleTo(-1, 1, 0.4f),
				Actions.scaleTo( 1, 1, 0.4f))
				);
		// 999 cycles of 0.8 s each, about 13 minutes of flipping.
		this.addAction(repeat);
	}
}
