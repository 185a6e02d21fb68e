package effects;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import app.game4.Atlases;
import app.screen.ImageFactory;
import game.objects.GameObject;

/**
 * An enemy's default drop: a puff of dust where it fell, which fades in half a second and is gone.
 */
public class BoneStepEffect extends GameObject {
	public BoneStepEffect() {
		this.setBodySize(20.0F, 20.0F);
		this.setCollidable(false);
		Image dust = ImageFactory.atlasImage(Atlases.levelAtlas, "dust");
		if (dust != null) {
			this.addActor(dust);
			dust.setPosition(-dust.getWidth() / 2.0F, -dust.getHeight() / 2.0F);
		}
	}

	@Override
	public void onSpawn() {
		super.onSpawn();
		this.addAction(Actions.sequence(Actions.fadeOut(0.5F), Actions.run(this::consume)));
	}
}
