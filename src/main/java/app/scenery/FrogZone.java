package app.scenery;

import com.badlogic.gdx.utils.Array;

import java.util.Iterator;

import app.collision.GameActor;

/**
 * Steers its registered frogs away from its edges by setting their jump direction.
 */
public class FrogZone extends GameActor {

	private Array frogs = new Array();

	public FrogZone(float w, float h) {
		setBodySize(w, h);
		setActorCollisions(false);
		setBoardCollisions(false);
		setGravityScale(0);
	}

	@Override
	public void update(float dt) {
		super.update(dt);

		// Directions are overwritten every frame: within 100 of the left edge 1, within 100 of the
		// right -1, else 0.
		for(Iterator iterator = frogs.iterator(); iterator.hasNext();) {
			Frog frog = (Frog) iterator.next();
			if(frog.getX() < getX()) {
				if(frog.getX() < getLeft()+100) {
					// almost at left edge, bias right
					frog.setDirection(1);
				} else {
					// normal left of center jumpers
					frog.setDirection(0);
				}
			} else {
				if(frog.getX() > getRight()-100) {
					// almost at right edge, bias left
					frog.setDirection(-1);
				} else {
					// normal right of center jumpers
					frog.setDirection(0);
				}
			}
		}
	}

	/**
	 * Frogs are only added here, never removed.
	 */
	public void addFrog(Frog f) {
		frogs.add(f);
	}
}
