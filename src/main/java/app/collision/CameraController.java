/*
 * Moves and zooms an OrthographicCamera once per frame, driven by `update`. Zoom tweens run on the
 * private `panner` actor, whose x stands for the zoom. Timed moves run on the private `glider`
 * actor. Otherwise the camera eases toward a followed actor plus an offset. Each positioning path
 * can clamp the view into an optional bounds rectangle. Edge getters and `isInView` share one
 * rule: half the view size is viewport size times zoom over two.
 */
package app.collision;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

public class CameraController {

	private float offsetX = 0;
	private float offsetY = 0;
	public OrthographicCamera camera;
	private boolean locked;
	private Actor target;
	private float defaultZoom=1;
	private boolean lockFollow=false;
	private Vector2 velocity;
	private Rectangle bounds;
	private float maxSpeed;
	private float followRadius;
	/**
	 * Distance from the target beyond which `adjustZoom` starts zooming out; it is scaled by the
	 * current zoom.
	 */
	private float deadZone=100;
	private boolean zooming=false;
	private float followStrength=6;
	/**
	 * Tween carrier: its x is animated as the zoom value, and its y is unused and moved to 0.
	 */
	private Actor panner=new Actor();
	/**
	 * Tween carrier whose x and y are copied into the camera position while it still has actions.
	 */
	private Actor glider=new Actor();
	private boolean panning = false;

	public CameraController(OrthographicCamera camera) {
		this.camera = camera;
		velocity=new Vector2(1,1);
		maxSpeed=1000;
		followRadius=5;
	}

	/**
	 * Only `update` calls this, after the follow step. Near the target, zoom decays 20% per second
	 * toward `defaultZoom`. Farther away, speed = 0.4 * dist / (deadZone*zoom)^2, capped at 5.
	 * Example: zoom 1, target 200 away gives dist 40000 and speed 1.6. Since 40000 > 10000, zoom
	 * then grows by 1.6 per second, up to 100. Zoom shrinks instead once the target is within
	 * 0.7*deadZone*zoom.
	 */
	private void adjustZoom(float deltaTime) {

		float dx = camera.position.x - target.getX();
		float dy = camera.position.y - target.getY();

		float dist = dx*dx+dy*dy;

		if (dist < deadZone*deadZone) {
			float s = camera.zoom;
			if (s > defaultZoom) {
				float newScale = (float) (s - (s * 0.2 * deltaTime));
				camera.zoom = newScale;
				if (camera.zoom <= defaultZoom) {
					camera.zoom = defaultZoom;
				}
			}
			return;
		} else {
			float scale = 0.4f * dist / (deadZone * camera.zoom * deadZone * camera.zoom);
			if (scale > 5) {
				scale = 5;
			}
			float s = camera.zoom;
			if (dist > deadZone * deadZone * s * s) {
				float newScale = s + scale * deltaTime;
				camera.zoom = newScale;
				if (camera.zoom > 100) {
					camera.zoom = 100;
				}
			}
			if (dist < deadZone * (0.7 * 0.7) * deadZone * camera.zoom * camera.zoom) {
				float newScale = camera.zoom - scale * deltaTime;
				camera.zoom = newScale;
			}
		}
	}

	private static float distanceSquared(float x1, float y1, float x2, float y2) {
		float dx=x2-x1;
		float dy=y2-y1;
		return dx*dx+dy*dy;
	}

	/**
	 * The visible half-extents grow with zoom. Example: bounds x 0..1000, viewport 800, zoom 1 and
	 * camera x 300 give left edge -100, so x becomes 400. Returns true only when an edge was
	 * pushed back, not when an oversized axis was centered.
	 */
	public boolean clampToBounds() {
		if (bounds==null) {
			return false;
		}
		boolean ret=false;
		float l=camera.position.x- camera.zoom* camera.viewportWidth/2;
		float r=camera.position.x+ camera.zoom* camera.viewportWidth/2;
		float b=camera.position.y- camera.zoom* camera.viewportHeight/2;
		float t=camera.position.y+ camera.zoom* camera.viewportHeight/2;
		boolean updateHorizontal=true;
		boolean updateVertical=true;
		// When the view is larger than the bounds on an axis, neither edge can fit, so the camera
		// centers on that axis and skips the edge checks.
		if (r-l>bounds.width) {
			camera.position.x=bounds.x+bounds.width/2;
			updateHorizontal=false;
		}
		if (t-b>bounds.height) {
			camera.position.y=bounds.y+bounds.height/2;
			updateVertical=false;
		}
		if (updateHorizontal) {
			if (l<bounds.x) {
				camera.position.x=bounds.x+ camera.zoom* camera.viewportWidth/2;
				ret=true;
			}
			if (r>bounds.x+bounds.width) {
				camera.position.x=bounds.x+bounds.width - camera.zoom* camera.viewportWidth/2;
				ret=true;
			}
		}
		if (updateVertical) {
			if (b<bounds.y) {
				camera.position.y=bounds.y+ camera.zoom* camera.viewportHeight/2;
				ret=true;
			}
			if (t>bounds.y+bounds.height) {
				camera.position.y=bounds.y+bounds.height - camera.zoom* camera.viewportHeight/2;
				ret=true;
			}
		}
		return ret;
	}

	public void follow(Actor actor) {
		followWithOffset(actor,0,0);
	}

	public void followWithOffset(Actor actor, float x, float y) {
		target = actor;
		offsetX = x;
		offsetY = y;
	}

	public float getBottom() {
		return camera.position.y - camera.viewportHeight*camera.zoom/2;
	}

	public float getOffsetX() {
		return offsetX;
	}

	public float getOffsetY() {
		return offsetY;
	}

	public float getLeft() {
		return camera.position.x -  camera.viewportWidth*camera.zoom/2;
	}

	/**
	 * Returns a new vector, so changing it does not move the camera.
	 */
	public Vector2 getPosition()  {
		return new Vector2(camera.position.x,camera.position.y);
	}

	public float getRight(){
		return camera.position.x + camera.viewportWidth*camera.zoom/2;
	}

	public float getTop() {
		return camera.position.y + camera.viewportHeight*camera.zoom/2;
	}

	/**
	 * Each margin widens the view on both sides of its axis, and `topMargin` applies to the bottom
	 * check too.
	 */
	public boolean isInView(GameActor actor,float margin,float topMargin) {

		// Actor's left edge beyond the view's right edge
		if (actor.getLeft() > camera.position.x + camera.viewportWidth*camera.zoom/2+margin ) {
			return false;
		}
		// Actor's right edge before the view's left edge
		if (actor.getRight() < camera.position.x - camera.viewportWidth*camera.zoom/2-margin ) {
			return false;
		}
		// Actor's bottom edge above the view's top edge
		if (actor.getBottom() > camera.position.y + camera.viewportHeight*camera.zoom/2+topMargin ) {
			return false;
		}
		// Actor's top edge below the view's bottom edge
		if (actor.getTop() < camera.position.y - camera.viewportHeight*camera.zoom/2-topMargin ) {
			return false;
		}
		return true;
	}

	public void setPosition(float x, float y) {
		camera.position.x = x;
		camera.position.y = y;
		clampToBounds();
	}

	public void centerOn(GameActor actor) {
		setPosition(actor.getX(),actor.getY());
	}

	/**
	 * Only records the tween. The camera moves when `update` advances the glider, so movement
	 * stops while the controller is locked.
	 */
	public void moveTo(float destX, float destY, float duration, Interpolation interpolation){
		glider.clearActions();
		glider.setX(camera.position.x);
		glider.setY(camera.position.y);
		glider.addAction(Actions.moveTo(destX, destY, duration, interpolation));
	}

	public void translate(float x, float y) {
		camera.position.x += x;
		camera.position.y += y;
		clampToBounds();
	}

	public void setBounds(Rectangle r) {
		bounds=r;
		clampToBounds();
	}

	/**
	 * Also resets the rest zoom that the zoom-decay steps return to.
	 */
	public void setZoom(float amount) {
		camera.zoom=amount;
		defaultZoom=amount;
	}

	public void setOffset(float x, float y) {
		offsetX=x;
		offsetY=y;
	}

	public void setLocked(boolean lock) {
		locked = lock;
	}

	public void setLeft(float l) {
		camera.position.x=l-camera.viewportWidth*camera.zoom/2;
	}

	/**
	 * The order matters. The zoom tween runs first, then the glider, then following, and a clamp
	 * runs last. Being locked freezes all of them.
	 */
	public void update(float deltaTime) {

		if (locked) {
			return;
		}

		if (panning) {
			panner.act(deltaTime);
			// We are using the Actor x as the zoom, since it is a float property
			setZoom(panner.getX());
			clampToBounds();
			// Panning ends once the tween's action has finished and been removed.
			if (panner.getActions().size==0) {
				panning=false;
			}
		}

		// The glider is useful for timed, constrained movement
		if (glider.getActions().size>0) {
			glider.act(deltaTime);
			setPosition(glider.getX(), glider.getY());
		}

		if (target==null) {
			return;
		}

		if (lockFollow) {
			return;
		}

		float x = camera.position.x;
		float y = camera.position.y;
		float tx = target.getX()+offsetX;
		float ty = target.getY()+offsetY;
		float dist = distanceSquared(x,y,tx,ty);
		// A target within `followRadius` (5 units) of the camera does not move it.
		dist = dist-followRadius*followRadius;
		if (dist < 0) {
			return;
		}
		// Step length grows with distance. Example: a target 100 away with dt 0.016 gives dist
		// 9975 and a step of 6*99.87*0.016 ≈ 9.59 toward the target, capped at `maxSpeed`.
		float scale = followStrength * (float)(Math.sqrt(dist)*deltaTime);
		velocity.x=tx-x;
		velocity.y=ty-y;
		if (scale > maxSpeed) {
			scale = maxSpeed;
		}
		// Steps shorter than 0.1 are skipped.
		if (scale > 0 && scale < 0.1) {
			return;
		}
		if (scale < 0 && scale > -0.1) {
			return;
		}
		// The direction is normalized, then scaled to the step length.
		velocity=velocity.nor().scl(scale);
		camera.position.x += velocity.x;
		camera.position.y += velocity.y;

		if (zooming) {
			float s = camera.zoom;
			if (s > defaultZoom) {
				float newScale = (float) (s - (s * 0.5 * deltaTime));
				camera.zoom = newScale;
				if (camera.zoom < defaultZoom) {
					camera.zoom = defaultZoom;
				}
			}

			adjustZoom(deltaTime);
		}

		clampToBounds();
	}

	/**
	 * Ignored while an earlier zoom tween is still running; `startPan` with `immediate` set
	 * replaces that tween instead.
	 */
	public void panTo(float s, float duration, Interpolation interp) {

		if (panner.getActions().size>0) {
			return;
		}

		startPan(s,duration,interp,false);

	}

	/**
	 *
	 * @param s - This is the target zoom amount
	 * @param duration - Length of the zoom transition
	 * @param interp - Interpolation used for the zoom transition
	 * @param immediate - Should this pan cancel current panning operations?
	 */
	public void startPan(float s, float duration, Interpolation interp, boolean immediate) {

		if (immediate) {
			panner.clearActions();
		}

		// We are using the Actor x as the zoom, since it is a float property
		panner.setX(camera.zoom);
		panner.addAction(Actions.moveTo(s,0,duration,interp));

		panning=true;

	}


}
