/*
 * A sand waterfall that scrolls a stack of 128-unit sandfall tiles downward inside a clipped
 * window the size of its body. The stack wraps back up so the fall loops. Two independent timers
 * ask the level screen to spawn particles at the waterfall's bottom. The tiles are built once in
 * the constructor, and update moves them 20 units per second.
 */
package app.scenery;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;

import app.collision.GameActor;
import app.game4.Atlases;
import app.screen.ClippedGroup;
import app.screen.ImageFactory;
import game.level.LevelScreen;

public class SandWaterfall extends GameActor {

	private Group container;
	private float waveTimer;
	private float dropTimer;

	public SandWaterfall(float w, float h) {
		setBodySize(w, h);
		setActorCollisions(false);
		setBoardCollisions(false);
		setGravityScale(0);
		
		buildWaterfall();
	}

	private void buildWaterfall() {
		container = new Group();
		container.setTransform(false);
		
		// fill past the height to make it look like a continuous loop
		float y = 0;
		// Tiles are stacked until they pass the height by at least 128. For example, height 300
		// gives tiles at 0, 128, 256 and 384 and a 512-tall container, leaving a spare tile for
		// wrapping.
		while(y < getHeight()+128) {
			Image img = ImageFactory.atlasImage(Atlases.levelAtlas, "sandfall");
			container.addActor(img);
			img.setY(y);
			y += 128;

			// set size of container for clipped container
			container.setHeight(y);
			container.setWidth(img.getWidth());
		}

		ClippedGroup clip = new ClippedGroup(getWidth(), getHeight());
		addActor(clip);
		clip.setX(-getWidth()/2);
		clip.setY(-getHeight()/2);
		clip.addActor(container);
		
		container.setX(getWidth()/2, Align.center);
		container.setY(getHeight()-container.getHeight()+64);
	}

	@Override
	public void update(float dt) {
		super.update(dt);

		container.setY(container.getY()-20*dt);

		// diff is how far the container's top still reaches above the window. The new y works out
		// to the current y plus 128, so the stack jumps up exactly one tile and the repeating
		// pattern stays seamless.
		float diff = container.getTop()-getHeight();
		if(diff < 10) {
			container.setY(getHeight()+diff+128-container.getHeight());
		}

		waveTimer -= dt;
		if(waveTimer < 0) {
			waveTimer = MathUtils.random(1f, 1.1f);

			// getWorld must be a LevelScreen here, or the cast fails.
			LevelScreen lvl = (LevelScreen) getWorld();
			lvl.spawnParticles(4, getX(), getBottom(), 0, 1, getZIndex(), 1);
		}
		
		dropTimer -= dt;
		if(dropTimer < 0) {
			dropTimer = MathUtils.random(0.7f, 1.1f);
			
	    	LevelScreen lvl = (LevelScreen) getWorld();
	    	lvl.spawnParticles(4, getX(), getBottom(), 0, 1, getZIndex(), 1);
		}
	}
}
