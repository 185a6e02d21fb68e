/*
 * Draws a tile layer as a darkness overlay with holes cut by lights. Each light follows a game
 * actor, or sits at fixed coordinates, and may be timed or pulsing. addLightSprite() replaces any
 * light already on the same target. draw() writes the layer's alpha, subtracts the lights from it,
 * then draws the layer's colours weighted by the alpha that remains.
 */
package app.game3;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;

import java.util.Iterator;

import app.collision.GameActor;
import app.game2.GameAtlases;
import app.screen.ImageFactory;
import tiled.TileLayerActor;

public class LightMapRenderer extends TileLayerActor {
	private final Array lights = new Array();

    public LightMapRenderer(Batch batch, TiledMap map, TiledMapTileLayer layer, OrthographicCamera camera) {
	    super(batch, map, layer, camera);
    }
	
	public class LightSource {
		public Image sprite;
		public GameActor target;
		public float duration;
		public float offsetX, offsetY;
		public float fixedX, fixedY;
		public boolean pulsing;
	}

	private void drawLights(Batch batch) {
		float delta = Gdx.graphics.getDeltaTime();

		// An index loop is used because expired lights are removed in place; the i-- keeps the
		// following light from being skipped.
		for (int i = 0; i < lights.size; i++) {
			LightSource ls = (LightSource)lights.get(i);

			if (ls.target != null) {
				ls.target.refresh();

				float pulseX = 0.0f;
				float pulseY = 0.0f;
				float szx = 1.0f;
				// A pulsing light jitters by a whole number from -2 to 2 px and grows by up to 10%
				// for this frame only; the saved scale is put back after drawing.
				if (ls.pulsing) {
					pulseX = MathUtils.random(-2, 2);
					pulseY = MathUtils.random(-2, 2);
					szx = ls.sprite.getScaleX();
					ls.sprite.setScale(szx * MathUtils.random(1.0f, 1.1f));
				}

				// Scaling works from the image's bottom-left corner, so subtracting half the
				// scaled size centers the light: a 64 px light at scale 2 spans 128 px and starts
				// 64 px left of the target.
				ls.sprite.setX(pulseX + ls.target.getX() - ls.sprite.getWidth() * ls.sprite.getScaleX() / 2 + ls.offsetX);
				ls.sprite.setY(pulseY + ls.target.getY() - ls.sprite.getHeight() * ls.sprite.getScaleY() / 2 + ls.offsetY);
				ls.sprite.draw(batch, 1.0f);

				if (ls.pulsing) {
					ls.sprite.setScale(szx);
				}

				// A duration of 0 or less is never counted down, so that light stays until
				// removeLight().
				if (ls.duration > 0.0f) {
					ls.duration -= delta;
					if (ls.duration <= 0.0f) {
						lights.removeIndex(i--);
					}
				}
			} else {
				ls.sprite.setX(ls.fixedX - ls.sprite.getWidth() * ls.sprite.getScaleX() / 2);
				ls.sprite.setY(ls.fixedY - ls.sprite.getHeight() * ls.sprite.getScaleY() / 2);
				ls.sprite.draw(batch, 1.0f);
			}
		}
	}

	@Override
    public void draw(Batch batch, float parentAlpha) {
		renderer.setView(camera);

		batch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
		// Ending and restarting the batch flushes earlier drawing, so the colour mask and blend
		// changes below touch only this layer.
		batch.end();
		batch.begin();
		// write only the alpha channel of the layer
		Gdx.gl.glColorMask(false, false, false, true);
		batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ZERO);
		renderer.renderTileLayer(layer);
		batch.flush();
		// With only alpha writable, each light multiplies the stored alpha by one minus its own
		// alpha, thinning the darkness where it lands.
		batch.setBlendFunction(GL20.GL_ZERO, GL20.GL_ONE_MINUS_SRC_ALPHA);

		drawLights(batch);
		batch.end();
		// draw the layer again, blended by the alpha left after the lights
		batch.begin();
		Gdx.gl.glColorMask(true, true, true, true);
		// Layer colours now show in proportion to the remaining destination alpha, so lit areas
		// keep the scene beneath.
		batch.setBlendFunction(GL20.GL_DST_ALPHA, GL20.GL_ONE_MINUS_DST_ALPHA);
		renderer.renderTileLayer(layer);
		batch.end();
		batch.begin();
		Gdx.gl.glColorMask(true, true, true, true);
		batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);		
	}
	
	public LightSource addLight(GameActor target) {
		return addLightSprite(target, null, 0.0f, false);
	} 
	
	public LightSource addLightSprite(GameActor target, Image sprite, float duration, boolean pulsing) {
		if (target == null) return null;

		// remove existing lights
		for (Object item : lights) {
			LightSource ls = (LightSource)item;
			if (ls.target == target) {
				removeLight(target);
				break;
			}
		}
		
		LightSource ls = new LightSource();
		ls.target = target;
		if (sprite == null) {
			sprite = ImageFactory.atlasImage(GameAtlases.mainAtlas, "light");
			sprite.setScale(2.0f);
		}
		ls.sprite = sprite;
		ls.duration = duration;
		ls.pulsing = pulsing;
		lights.add(ls);
		
		return ls;
	}
	
	public void removeLight(GameActor target) {
		Iterator it = lights.iterator();
		while (it.hasNext()) {
			LightSource ls = (LightSource)it.next();
			if (ls.target == target) {
				lights.removeValue(ls, true);
				break;
			}
		}
	}
}
