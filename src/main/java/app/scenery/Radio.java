/*
 * A falling radio prop with reduced, bouncy gravity that ignores other actors and hops upward
 * every 0.9 seconds to look like it is shaking.
 */
package app.scenery;

import com.badlogic.gdx.scenes.scene2d.ui.Image;

import app.collision.GameActor;
import app.game4.Atlases;
import app.screen.ImageFactory;

public class Radio extends GameActor {

	private float timer;
	private float interval = 0.9f;

	public Radio() {
		setBodySize(32, 20);
		setActorCollisions(false);
		setGravityScale(0.6f);
		setRestitution(0.5f);

		Image r = ImageFactory.atlasImage(Atlases.levelAtlas, "radio");
		addActor(r);
		r.setX(-r.getWidth()/2);
		r.setY(-14);
	}

	@Override
	public void update(float dt) {
		super.update(dt);

		// The timer starts at 0, so the first hop happens on the first update.
		timer = timer-dt;
		if(timer < 0) {
			timer = interval;

			// shake
			setVelocityY(100);
		}
	}
}
