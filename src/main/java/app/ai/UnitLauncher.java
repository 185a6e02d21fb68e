/*
 * Manages BatEnemy units launched from the owner. launch adds a bat, hands it the owner, activates
 * it, and sends it 250 units ahead on the side it is moving toward. Each update retargets bats
 * near the player and docks at most one escaping bat. Docking clears the bat's owner, raises its
 * speed to at least 200, and calls escape. onRemove docks every unit. launch does not check
 * capacity; hasRoom reports whether fewer than 5 units are held.
 */
package app.ai;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

import java.util.Iterator;

import app.collision.GameActor;

import game.enemy.BatEnemy;
import game.enemy.CharacterActor;

public class UnitLauncher extends Behavior {
	private CharacterActor vehicle;
	private Array units = new Array();
	private int capacity = 5;
	private final float launchDistance = 250;
	private Vector2 tmpVec = new Vector2();

	private void dockAll() {
		// Ends because dock removes each bat from units.
		while (units.size > 0) {
			dock((BatEnemy) units.first());
		}
	}
	private void dock(BatEnemy enemy) {
		enemy.setOwner(null);
		// Slow bats keep their direction but get speed 200; for example, (60, 80) with length 100
		// becomes (120, 160).
		if (enemy.getVelocity().len() < 200) {
			tmpVec.set(enemy.getVelocity());
			tmpVec.setLength(200);
			enemy.setVelocity(tmpVec);
		}
		enemy.escape();
		units.removeValue(enemy, true);
	}
	private void reposition(BatEnemy enemy) {
		if (owner.getWorld() == null) return;
		// A bat moving right is sent 250 units to the left (±80, up to 100 above) at the owner's
		// z-index. A bat moving left is sent right, one z-level above the owner.
		if (enemy.getVelocityX() > 0) {
			enemy.setTarget(owner.getX() - launchDistance + MathUtils.random(-80, 80), owner.getY() + MathUtils.random(0, 100));
			enemy.setZIndex(owner.getZIndex()); // below
		} else {
			enemy.setTarget(owner.getX() + launchDistance + MathUtils.random(-80, 80), owner.getY() + MathUtils.random(0, 100));
			enemy.setZIndex(owner.getZIndex() + 1);
		}
	}

	@Override
	public void onRemove() {
		super.onRemove();
		dockAll();
	}
	@Override
	public void attach(GameActor owner) {
		super.attach(owner);
		if (owner instanceof CharacterActor) {
			vehicle = (CharacterActor) owner;
		}
	}
	@Override
	public void update(float dt) {
		for (Iterator iter = units.iterator(); iter.hasNext();) {
			BatEnemy enemy = (BatEnemy) iter.next();
			if (enemy.isPlayerNear()) {
				reposition(enemy);
			}
			if (enemy.isEscaping()) {
				dock(enemy);
				// dock changes units during the walk, so the walk stops; other escaping bats are
				// docked in later updates.
				break;
			}
		}
	}
	public void launch(BatEnemy enemy) {
		// Duplicate launches of the same bat are ignored.
		if (units.contains(enemy, true)) {
			return;
		}
		units.add(enemy);
		enemy.setOwner(owner);
		enemy.setActive(false);
		enemy.activate();
		if (enemy.getVelocityX() < 0) {
			enemy.setTarget(owner.getX() - launchDistance + MathUtils.random(-50, 50), owner.getY() + MathUtils.random(0, 50));
		} else {
			enemy.setTarget(owner.getX() + launchDistance + MathUtils.random(-50, 50), owner.getY() + MathUtils.random(0, 50));
		}
	}

	public Array getUnits() {
		return units;
	}
	public boolean hasRoom() {
		return units.size < capacity;
	}
	/**
	 * Snaps every bat onto the owner and targets a point 100 units to a randomly chosen side.
	 */
	public void repositionAll() {
		for (Iterator iter = units.iterator(); iter.hasNext();) {
			BatEnemy bat = (BatEnemy) iter.next();
			bat.setX(owner.getX());
			bat.setY(owner.getY());
			bat.setZIndex(owner.getZIndex());
			if (MathUtils.randomBoolean()) {
				bat.setTarget(owner.getX() + 100, owner.getY());
			} else {
				bat.setTarget(owner.getX() - 100, owner.getY());
			}
		}
	}
}
