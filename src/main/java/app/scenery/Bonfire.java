package app.scenery;

import com.badlogic.gdx.scenes.scene2d.ui.Image;

import app.collision.GameActor;
import app.game4.Atlases;
import app.screen.ImageFactory;
import app.screen.ParticleEffectActor;
import game.level.LevelScreen;

/**
 * Simple looping fire that can be swapped for smoke
 */
public class Bonfire extends GameActor {

	private ParticleEffectActor flame;

	public Bonfire() {
		setBodySize(250, 32);
		padding = 200;
		setBoardCollisions(false);
		setGravityScale(0);
		Image img = ImageFactory.atlasImage(Atlases.levelAtlas, "bonfire");
		img.setX(-img.getWidth()/2);
		img.setY(-getHeight()/2-7);

		// add particle effect
		flame = new ParticleEffectActor("particle/fire", Atlases.levelAtlas);
		// Added before the base image, so the flame draws behind it.
		addActor(flame);		

		addActor(img);
	}

	private void swapToSmoke() {
		flame.setVisible(false);
		// The old flame is hidden and stopped but stays a child; the smoke is added after the
		// image, so it draws on top.
		flame.stop();
		// swap out the flame actor for the smoke
		flame = new ParticleEffectActor("particle/smoke", Atlases.levelAtlas);
		addActor(flame);
	}

	@Override
	public void onSpawn() {
		// swap the fire for smoke when the level reports it
		LevelScreen lvl = (LevelScreen)getWorld();
		if(lvl.hasSpawnsLeft()) {
			swapToSmoke();
		}

		super.onSpawn();
	}

	@Override
	public void act(float dt) {
		// Off the board nothing acts, so effects and actions freeze; on it time runs at 60%, e.g.
		// a 1/60 s frame advances 0.01 s.
		if(this.isAwake()) {
			// slow down the fire effect
			super.act(dt*0.6f);
		}
	}
}
