package lighting;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.maps.tiled.renderers.OrthogonalTiledMapRenderer;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

/**
 * Draws one tile layer of a map as a dark cover over the stage. Each light image added with
 * addLight is cut out of the cover where it is opaque, so the map shows through it.
 */
public class DarkOverlayLayer extends Actor {
    private final TiledMapTileLayer layer;
    private final OrthographicCamera camera;
    private final OrthogonalTiledMapRenderer renderer;
    private final Array<Image> lights = new Array<>();
    private final Matrix4 screenMatrix = new Matrix4().setToOrtho2D(0, 0, 1, 1);
    private final Matrix4 savedMatrix = new Matrix4();
    private FrameBuffer frameBuffer;

    public DarkOverlayLayer(Batch batch, TiledMap map, TiledMapTileLayer layer, OrthographicCamera camera) {
        this.layer = layer;
        this.camera = camera;
        this.renderer = new OrthogonalTiledMapRenderer(map, batch);
    }

    /**
     * Centres the light on the given map position; its scale is kept and applied around its centre.
     */
    public void addLight(Image light, float x, float y) {
        light.setOrigin(Align.center);
        light.setPosition(x, y, Align.center);
        lights.add(light);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        batch.end();
        savedMatrix.set(batch.getProjectionMatrix());
        int width = Gdx.graphics.getBackBufferWidth(), height = Gdx.graphics.getBackBufferHeight();
        if (frameBuffer == null || frameBuffer.getWidth() != width || frameBuffer.getHeight() != height) {
            if (frameBuffer != null) {
                frameBuffer.dispose();
            }
            frameBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, width, height, false);
        }
        frameBuffer.begin();
        Gdx.gl.glClearColor(0, 0, 0, 0);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        renderer.setView(camera);
        Batch mapBatch = renderer.getBatch();
        mapBatch.begin();
        renderer.renderTileLayer(layer);
        // A light keeps of the cover only what its own alpha leaves.
        mapBatch.setBlendFunction(GL20.GL_ZERO, GL20.GL_ONE_MINUS_SRC_ALPHA);
        for (Image light : lights) {
            light.draw(mapBatch, 1);
        }
        mapBatch.end();
        mapBatch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        frameBuffer.end();

        batch.setProjectionMatrix(screenMatrix);
        batch.begin();
        batch.setColor(1, 1, 1, getColor().a * parentAlpha);
        Texture texture = frameBuffer.getColorBufferTexture();
        // A frame buffer stores its bottom row first, so v = 0 goes at the bottom edge.
        batch.draw(texture, 0, 0, 1, 1, 0, 0, 1, 1);
        batch.setColor(1, 1, 1, 1);
        batch.end();
        batch.setProjectionMatrix(savedMatrix);
        batch.begin();
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if (stage == null) {
            if (frameBuffer != null) {
                frameBuffer.dispose();
                frameBuffer = null;
            }
            renderer.dispose();
        }
    }
}
