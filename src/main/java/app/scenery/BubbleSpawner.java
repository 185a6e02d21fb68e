package app.scenery;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;

import app.collision.GameActor;
import app.events.IdGenerator;
import app.game4.Atlases;
import app.screen.ImageFactory;
import game.level.CatchArea;

/**
 * Big bubble that rises and holds a set of small bubble actors.
 * It is destroyed once it rises above the top of its catch area.
 */
public class BubbleSpawner extends GameActor {

	// fired when the bubble is popped manually
	public static final int popEvent = IdGenerator.nextId();
	// catch area whose top edge ends the rise
	private CatchArea target;
	// small bubble actors handed out by getBubbles()
	private Array bubbles = new Array();

	/**
	 * Zero gravity and no board collisions, so the bubble moves only by the velocity set below.
	 */
	public BubbleSpawner() {
		setGravityScale(0);
		setBoardCollisions(false);

		// add the big bubble
		Image img = ImageFactory.atlasImage(Atlases.levelAtlas, "big_bubble");
		addActor(img);
		img.setX(-img.getWidth()/2);
		img.setY(-img.getHeight()/2);

		// A constant upward drift of 25; nothing in this class changes it afterwards.
		this.setVelocityY(25);

		// add just enough small bubbles that we can cycle between activate/deactivate
		for(int i = 0; i < 10; i ++) {
			// The small bubbles are built once and not attached to this actor; callers take them
			// from getBubbles().
			GameActor bubble = new GameActor();
			bubble.setActorCollisions(false);
			bubble.setBoardCollisions(false);
			bubble.setGravityScale(0);
			img = ImageFactory.atlasImage(Atlases.levelAtlas, "bubble2");
			// use a smaller scale for regular bubbles
			img.setScale(0.2f);
			bubble.addActor(img);
			bubbles.add(bubble);
		}

	}

	@Override
	public void update(float deltaTime) {
		super.update(deltaTime);

		// Until a catch area has been touched there is no upper limit, so the bubble keeps rising.
		if(target != null) {
			if(this.getTop() > target.getTop() ) {
				// risen past the catch area
				destroy();	
			}
		}
	}

	// return small bubble actors for deactivation
	public Array getBubbles() {
		return bubbles;
	}

	/**
	 * Manually pop the bubble
	 */
	public void pop() {
		// popEvent is sent only from here, not when the bubble rises out of its catch area.
		destroy();
		fireEvent(popEvent);
	}

	@Override
	public void onContact(GameActor actor) {
		super.onContact(actor);

		// remember the first catch area we touch
		if(this.target == null) {
			// Only the first CatchArea is kept; later ones are ignored even if their top is
			// higher.
			if(actor instanceof CatchArea) {
				this.target = (CatchArea)actor;
			}
		}
	}
}
