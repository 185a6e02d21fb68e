package game.object;

import com.badlogic.gdx.scenes.scene2d.ui.Image;

import app.game4.Atlases;
import app.screen.ImageFactory;
import game.objects.GameObject;

/**
 * A clock in a timed stage: taking it adds its seconds to the countdown.
 */
public class TimeBonus extends GameObject {
	private final int seconds;

	public TimeBonus(int seconds) {
		this.seconds = seconds;
		this.setBodySize(30.0F, 30.0F);
		this.setGravityScale(0.0F);
		Image clock = ImageFactory.atlasImage(Atlases.levelAtlas, "clock");
		if (clock != null) {
			this.addActor(clock);
			clock.setPosition(-clock.getWidth() / 2.0F, -clock.getHeight() / 2.0F);
		}
	}

	public int getSeconds() {
		return this.seconds;
	}
}
