/*
 * Shows one map tile layer as a stage actor, named after the layer and sized to it in pixels,
 * rendering it each frame through a renderer that shares the given batch, with the given camera's
 * view and a light tint.
 */
package tiled;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.maps.MapProperties;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.maps.tiled.renderers.OrthogonalTiledMapRenderer;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * Draws one tile layer of a map as an actor of a stage, through the stage's batch and the given
 * camera. The light level tints the tiles (1 is full brightness).
 */
public class TileLayerActor extends Actor {
    protected final OrthogonalTiledMapRenderer renderer;
    protected final TiledMapTileLayer layer;
    protected final OrthographicCamera camera;
    private float light = 1f;

    public TileLayerActor(Batch batch, TiledMap map, TiledMapTileLayer layer, OrthographicCamera camera) {
        this(batch, map, layer, camera, 1f);
    }

    public TileLayerActor(Batch batch, TiledMap map, TiledMapTileLayer layer, OrthographicCamera camera, float scale) {
        this.renderer = new OrthogonalTiledMapRenderer(map, scale, batch);
        this.layer = layer;
        this.camera = camera;
        setName(layer.getName());
        // Size is tiles times tile size times scale: 20 tiles of 32 px at scale 2 give 1280.
        setSize(layer.getWidth() * layer.getTileWidth() * scale, layer.getHeight() * layer.getTileHeight() * scale);
    }

    public void setLightLevel(float light) {
        this.light = light;
    }

    public MapProperties getProperties() {
        return layer.getProperties();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (!layer.isVisible()) {
            return;
        }
        // The camera is updated first so the renderer culls and projects with its current
        // position.
        camera.update();
        renderer.setView(camera);
        // renderTileLayer reads the batch colour, so light scales only RGB: light 0.5 on a white
        // actor gives mid grey, while alpha follows the actor and its parent.
        batch.setColor(light * getColor().r, light * getColor().g, light * getColor().b, getColor().a * parentAlpha);
        renderer.renderTileLayer(layer);
        // Reset so later actors drawn with the same batch are not tinted.
        batch.setColor(1f, 1f, 1f, 1f);
    }
}
