/*
 * Emits water splashes every 0.2–0.3 s within ±20 units horizontally and 0–20 units above the
 * owner. Once 9 seconds have passed since attach, it fires id 32000 on every update.
 */
package app.ai;

import com.badlogic.gdx.math.MathUtils;

import app.collision.GameActor;

import game.level.WaterSplash;

public class TimedSpawner extends Behavior {
	private float lifetime;
	private float spawnWidth = 40;
	private float spawnHeight = 40;
	private float spawnTimer;

	@Override
	public void attach(GameActor owner) {
		super.attach(owner);
		lifetime = 9;
	}
	@Override
	public void update(float dt) {
		spawnTimer -= dt;
		if (spawnTimer < 0) {
			spawnTimer = MathUtils.random(.2f,.3f);
			WaterSplash ws = WaterSplash.obtain();
			ws.setPosition(owner.getX() + MathUtils.random(-spawnWidth/2, spawnWidth/2), owner.getY() + MathUtils.random(0, spawnHeight/2));
			ws.setAutoRemove(true);
			owner.getWorld().addActor(ws);
		}
		
		lifetime -= dt;
		if (lifetime < 0) {
			fire(32000);
		}	
	}
}
