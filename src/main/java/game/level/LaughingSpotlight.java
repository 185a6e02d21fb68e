/*
 * A flickering spotlight that also holds back the camera and, on contact, makes the hero dance.
 * While its push is enabled, if the camera's right edge lies past a point 25 units right of the
 * light, it moves the camera's left edge to that point. A living Hero overlapping it ends the
 * push, freezes the light, draws it above the hero, starts the hero's dance and plays a laugh.
 */
package game.level;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;

import app.collision.CameraController;
import app.collision.GameActor;
import app.game4.Atlases;
import app.game4.SoundManager;
import app.screen.ImageFactory;
import game.enemy.Hero;

public class LaughingSpotlight extends GameActor {

	private float flickerTimer;
	private final CameraController c;
	private boolean pushEnabled = true;
	
	public LaughingSpotlight(CameraController c) {
		this.c = c;
		setBodySize(64, 128);
		setCollidable(false);
		setGravityScale(0);
				
		Actor ai = ImageFactory.atlasImage(Atlases.levelAtlas, "finish_spotlight");
		addActor(ai);
		ai.setY(-getHeight()/2 - 20);
		ai.setX(getWidth()/2 - ai.getWidth()/2 - 40);
		
		maxFallSpeed = 100f;
	}
	
	@Override
	public void update(float dt) {
		super.update(dt);

		if (isAwake()){
			flickerTimer -= dt;
			// The flicker works as in a plain spotlight: the last 0.05 s of each random 0.1 to 0.4
			// s period is dim.
			if (flickerTimer < 0.05)
				getColor().a = 0.4f;
			else
				getColor().a = 0.7f;
			
			if (flickerTimer < 0)
				flickerTimer = MathUtils.random(0.1f, 0.4f);
		}
		
		// push the camera
		if (pushEnabled){
			// For example, with the light's right edge at 500 the point is 525, so a camera whose
			// right edge is at 600 gets its left edge set to 525.
			float right = getRight() + 25;
			if (c.getRight() > right)
				c.setLeft(right);
		}
	}
	
	@Override 
	public void onOverlap(GameActor actor){
		super.onOverlap(actor);
		if (actor instanceof Hero){
			// A dead hero is ignored, so the push stays on.
			if (!((Hero) actor).isDead()){
				setPhysicsEnabled(false);
				// Once turned off, the push never comes back.
				pushEnabled = false;
				setZIndex(actor.getZIndex() + 1);
				((Hero)actor).startDance();
				SoundManager.getInstance().play("hr_laugh_1");
			}
		}
	}
}
