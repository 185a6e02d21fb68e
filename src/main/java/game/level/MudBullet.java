/*
 * A projectile drawn with one of three mud images, picked at random when it is built and centred
 * on the actor's origin.
 */
package game.level;

import app.game4.Atlases;
import app.screen.ImageFactory;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class MudBullet extends Projectile {

	public MudBullet() {
		// The range is inclusive, so image names end in 1, 2 or 3.
		int n = MathUtils.random(1, 3);
		String image = "bullet_mud" + n;
		Actor actor = ImageFactory.atlasImage(Atlases.levelAtlas, image);
		addActor(actor);
		actor.setX(-actor.getWidth() / 2);
		actor.setY(-actor.getHeight() / 2);
	}

}
