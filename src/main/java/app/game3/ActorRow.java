/*
 * Lines up added actors in one horizontal row with a 6-unit gap, vertically centred on y = 0.
 * Every actor is repositioned each time one is inserted.
 */
package app.game3;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;

import java.util.Iterator;

public class ActorRow extends Group {

	private Array actors = new Array();// <actor>
	private boolean alignLeft;

	public ActorRow(boolean alignLeft) {
		this.alignLeft = alignLeft;
	}

	/**
	 * Runs only from insertActor. For example, widths 20 and 30 give x = 0 and 26 when aligned
	 * left, or x = -20 and -56 otherwise, so the first actor's right edge sits at 0.
	 */
	private void layoutActors() {
		float adv = 0;
		for (Iterator i = actors.iterator(); i.hasNext();) {
			Actor a = (Actor) i.next();
			if (alignLeft) {
				a.setX(adv);
				adv += a.getWidth() + 6;
			} else {
				a.setX(adv - a.getWidth());
				adv -= (a.getWidth() + 6);
			}
		}
	}

	public void add(Actor actor) {
		insertActor(actor, false);
	}

	public void insertActor(Actor actor, boolean first) {
		addActor(actor);
		// Rebuilds the list so the new actor comes first; the layout follows this list, not the
		// group's child order.
		if (first) {
			Array link = new Array();// <actor>
			link.addAll(actors);
			actors.clear();
			actors.add(actor);
			actors.addAll(link);
		} else {
			actors.add(actor);
		}

		actor.setY(-(actor.getHeight() / 2));
		layoutActors();
	}
}
