/*
 * Pulls eligible candidate actors inside a cone in front of the owner toward it, while spawning
 * pooled dust motes that also accelerate toward it. setCandidates supplies the actors to test.
 * Each update moves those entering the cone into inRange with their gravity switched off, restores
 * gravity for those that leave, and steers everything in range. Motes come from a pool, fade in,
 * and are returned once they fly past the owner. Disabling the behaviour or replacing the
 * candidates releases every pulled actor and returns every mote.
 */
package app.ai;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.collision.GameActor;
import app.game4.Atlases;
import app.screen.ImageFactory;

import game.item.Decoy;
import game.objects.GameObject;

import game.enemy.Hero;
import game.enemy.WeaponSeekerEnemy;

public class MoteSwarm extends Behavior {
	private Pool dustPool = new Pool() {
		// Motes are non-collidable, untransformed, have auto-removal off and ignore gravity. Their
		// image is shifted by half its size so it is centred on the mote's position.
		@Override
		protected GameActor newObject() {
			GameActor ga = new GameActor();
			ga.setTransform(false);
			ga.setCollidable(false);
			ga.setAutoRemove(false);
			ga.setGravityScale(0f);
			Actor image = ImageFactory.atlasImage(Atlases.levelAtlas, "circ");
			ga.addActor(image);
			image.setX(-image.getWidth() / 2);
			image.setY(-image.getHeight() / 2);

			return ga;
		}

	};
	
	private float range = 700;
	private float coneAngle = 50;
	private Array inRange = new Array();
	private Array active = new Array();
	private float spawnTimer;
	private Vector2 tmpVec = new Vector2();
	private Vector2 tmpVec2 = new Vector2();
	private Vector2 facing = new Vector2(-1,0);
	private Map originalAlpha = new HashMap();
	private Array candidates = new Array();
	private Array toRemove = new Array();

	public MoteSwarm() {
		// Pre-creates 30 motes so the first spawns take pooled objects instead of building new
		// ones.
		dustPool.fill(30);
	}
	/**
	 * Places a mote 100–400 units ahead on the side given by the sign of the owner's x scale. The
	 * offset is rotated by a random angle in ±coneAngle/2 (±25° by default). The mote fades from
	 * alpha 0 to the 0.1–0.3 value held in duration over 0.2 s, and its image is scaled to
	 * 0.2–0.9.
	 */
	private void spawn() {
		GameActor ga = (GameActor) dustPool.obtain();

		if (owner.getScaleX() > 0) {
			tmpVec.set(MathUtils.random(100, 400), 0);
		} else {
			tmpVec.set(-MathUtils.random(100, 400), 0);
		}
		tmpVec.rotateDeg(MathUtils.random(coneAngle) - coneAngle / 2);
		ga.setX(owner.getX() + tmpVec.x);
		ga.setY(owner.getY() + tmpVec.y);
		ga.setVelocity(0,0);
		active.add(ga);
		owner.getWorld().addActor(ga);
		float duration = MathUtils.random(.1f, .3f);
		ga.clearActions();
		ga.getColor().a = 0;
		ga.addAction(Actions.alpha(duration, .2f));
		float scale = MathUtils.random(.2f, .9f);
		ga.getChild(0).setScale(scale);
	}
	/**
	 * Hero candidates count unless glued and WeaponSeekerEnemy candidates unless dead. Eligible
	 * actors must then lie within range and within coneAngle/2 of the facing direction.
	 */
	private boolean isInCone(GameActor candidate) {
		boolean eligible;
		if (candidate instanceof Hero) {
			eligible = !((Hero) candidate).isGlued();
		} else if (candidate instanceof WeaponSeekerEnemy) {
			eligible = !((WeaponSeekerEnemy) candidate).isDead();
		} else {
			// other actors are only pulled if they are game objects but not decoys
			eligible = candidate instanceof GameObject && !(candidate instanceof Decoy);
		}
		if (!eligible) {
			return false;
		}
		float angle;
		
		tmpVec.x = candidate.getX() - owner.getX();
		tmpVec.y = candidate.getY() - owner.getY();
		// Compares squared lengths to skip a square root; the default range gives a limit of
		// 490000.
		if (tmpVec.len2() > range * range)
			return false;

		if (owner.getScaleX() > 0) {
			// angleDeg is folded into ±180 so its magnitude can be tested. For example, an offset
			// of (300, -150) gives about 26.6°, which is outside the default 25° half-cone, while
			// (300, 50) gives about 9.5° and is inside.
			angle = tmpVec.angleDeg(Vector2.X);
			if (angle > 180) {
				angle -= 360;
			}
			if (Math.abs(angle) < (coneAngle / 2)) {
				return true;
			}
		}else {
			angle = tmpVec.angleDeg(facing);
			if (angle > 180) {
				angle -= 360;
			}
			if (Math.abs(angle) < (coneAngle / 2)) {
				return true;
			}
		}
		return false;
	}
	/**
	 * Copies inRange into toRemove first, because release removes entries from inRange and the
	 * copy keeps the walk separate from those removals. It then clears candidates and every saved
	 * value, and destroys every active mote and returns it to the pool.
	 */
	private void releaseAll() {
		Iterator iterator;

		toRemove.clear();
		iterator = inRange.iterator();
		while (iterator.hasNext()) {
			GameActor ga = (GameActor) iterator.next();
			toRemove.add(ga);
		}
		iterator = toRemove.iterator();
		while (iterator.hasNext()) {
			GameActor ga = (GameActor) iterator.next();
			release(ga);
		}
		
		inRange.clear();
		toRemove.clear();
		originalAlpha.clear();
		candidates.clear();

		iterator = active.iterator();
		while (iterator.hasNext()) {
			GameActor ga = (GameActor) iterator.next();
			ga.destroy();
			dustPool.free(ga);
		}
		active.clear();

	}

	/**
	 * Does nothing for actors that are not pulled. Otherwise it restores the gravity scale saved
	 * in originalAlpha, or 1 if none was saved.
	 */
	private void release(GameActor ga) {
		if (!inRange.contains(ga, true)) {
			return;
		}
		inRange.removeValue(ga, true);
		ga.setGravityScale(originalAlpha.containsKey(ga)?(Float) originalAlpha.get(ga):1);
		originalAlpha.remove(ga);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Disabling also clears candidates, so setCandidates must be called again before anything
		// is pulled.
		if (!enabled) {
			releaseAll();
		}
	}
	@Override
	public void update(float dt) {
		Iterator iterator;
		GameActor ga;

		toRemove.clear();
		iterator = candidates.iterator();
		while (iterator.hasNext()) {
			GameActor c = (GameActor) iterator.next();
			// Only newly entering actors have their gravity scale saved and zeroed; already-pulled
			// actors keep the value saved first.
			if (isInCone(c)) {
				if (!inRange.contains(c, true)) {
					inRange.add(c);
					originalAlpha.put(c, c.getGravityScale());
					c.setGravityScale(0f);
				}
			} else {
				// Actors outside the cone are released afterwards; release ignores those that were
				// never pulled.
				toRemove.add(c);
			}
		}

		iterator = toRemove.iterator();
		while (iterator.hasNext()) {
			ga = (GameActor) iterator.next();
			release(ga);
		}
		toRemove.clear();

		iterator = inRange.iterator();
		while (iterator.hasNext()) {
			ga = (GameActor) iterator.next();
			tmpVec.x = owner.getX() - ga.getX();
			tmpVec.y = owner.getY() - ga.getY();
			// Adds 4000*dt toward the owner (about 66.7 at dt = 1/60) and caps pulled actors at
			// 800 units/s.
			tmpVec.setLength(4000 * dt);
			tmpVec2.set(ga.getVelocity());
			tmpVec2.add(tmpVec);
			if (tmpVec2.len2() > 800 * 800) {
				tmpVec2.setLength(800);
			}
			ga.setVelocity(tmpVec2);
		}
		spawnTimer -= dt;
		if (spawnTimer < 0) {
			// Waits a random 0–0.1 s between spawns, so at most one mote is spawned per update.
			spawnTimer = MathUtils.random(0,.1f);
			spawn();
		}
		
		iterator = active.iterator();
		while (iterator.hasNext()) {
			ga = (GameActor) iterator.next();
			tmpVec.x = owner.getX() - ga.getX();
			tmpVec.y = owner.getY() - ga.getY();
			tmpVec.setLength(dt * 4000);
			tmpVec2.set(ga.getVelocity());
			tmpVec2.add(tmpVec);
			// Unlike pulled actors, motes accelerate toward the owner without a speed cap.
			ga.setVelocity(tmpVec2);
			// mote has flown past the owner
			if (ga.getVelocityX() < 0 && owner.getScaleX() > 0 && ga.getX() < owner.getX() || ga.getVelocityX() > 0 && owner.getScaleX() < 0 && ga.getX() > owner.getX()) {
				// Only the first passed mote is freed per update, and the loop ends right after
				// active changes; other passed motes are freed in later updates.
				active.removeValue(ga, true);
				ga.destroy();
				dustPool.free(ga);
				break;
			}
		}
	}
	/**
	 * Releasing first makes the new list replace the old one; its elements are copied into the
	 * internal array.
	 */
	public void setCandidates(Array candidates) {
		releaseAll();
		this.candidates.addAll(candidates);
	}

}
