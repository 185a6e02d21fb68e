/*
 * Loads a TMX map from the tiled folder and shows it as a grid of pre-rendered images. The group's
 * size is the map's tile count, times the tile size, times scale. rebuild() cuts that area into
 * 500 by 500 chunks. Using a temporary SpriteBatch, it renders every tile layer into one frame
 * buffer per chunk, then adds each buffer's texture as an image tinted by brightness. The frame
 * buffers stay alive to back those images, and dispose() releases them along with the map.
 */
package game.level;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.maps.MapLayer;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.maps.tiled.TmxMapLoader;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;

import app.maps.MapUtils;
import tiled.TileLayerActor;

public class TiledMapView extends Group implements Disposable {

    private int chunkWidth = 500;

    private int chunkHeight;
    private SpriteBatch batch;

    private Array buffers = new Array();

    private float scale;

    private float brightness;

    private final TiledMap tiledMap;

    public TiledMapView(String tmxFile, float scale, float brightness) {
        setTransform(false);

        this.scale = scale;

        this.brightness = brightness;

        String mapPath = "tiled/" + tmxFile;

        TmxMapLoader.Parameters par = new TmxMapLoader.Parameters();
        par.generateMipMaps = true;
        par.textureMagFilter = Texture.TextureFilter.Linear;
        par.textureMinFilter = Texture.TextureFilter.Linear;

        tiledMap = new TmxMapLoader().load(mapPath, par);

        // For example, a 100 by 20 map of 32-unit tiles at scale 0.5 gives a size of 1600 by 320.
        setSize(MapUtils.getInt(tiledMap.getProperties(), "width") * MapUtils.getInt(tiledMap.getProperties(), "tilewidth") * scale,
                MapUtils.getInt(tiledMap.getProperties(), "height") * MapUtils.getInt(tiledMap.getProperties(), "tileheight") * scale);

        chunkWidth = 500;
        chunkHeight = 500;

        rebuild();
    }

    // Pre-renders the tile layers into frame-buffer chunks shown as images.
    private void rebuild() {
        // Old images and buffers are removed first, so a rebuild neither stacks images nor keeps
        // the old buffers.
        clearChildren();

        for (Object obj : buffers) {
            FrameBuffer buffer = (FrameBuffer) obj;
            buffer.dispose();
        }
        buffers.clear();

        batch = new SpriteBatch();

        // The counts round up, so the last column and row can extend past the map edge; a width of
        // 1600 gives 4 columns covering 2000.
        int widthCount = (int) Math.ceil(getWidth() / (float) chunkWidth);
        int heightCount = (int) Math.ceil(getHeight() / (float) chunkHeight);

        for (int x = 0; x < widthCount; x++) {
            for (int y = 0; y < heightCount; y++) {
                float chunkX = x * chunkWidth;
                float chunkY = y * chunkHeight;
                Image imageActor = renderChunk(chunkX, chunkY, chunkWidth, chunkHeight);
                addActor(imageActor);
                imageActor.setX(x * chunkWidth);
                imageActor.setY(y * chunkHeight);
            }
        }

        // The batch exists only during the rebuild, and renderChunk relies on it being set.
        batch.dispose();
        batch = null;
    }

    private Image renderChunk(float x, float y, float chunkWidth, float chunkHeight) {
        FrameBuffer fbo = new FrameBuffer(Pixmap.Format.RGBA8888, this.chunkWidth,
                this.chunkHeight, false);
        buffers.add(fbo);

        fbo.begin();

        batch.enableBlending();
        // Colour blends by source alpha, while alpha uses ONE and ONE_MINUS_SRC_ALPHA, so
        // translucent tiles drawn onto the transparent buffer do not thin its alpha.
        batch.setBlendFunctionSeparate(GL20.GL_SRC_ALPHA,
                GL20.GL_ONE_MINUS_SRC_ALPHA, GL20.GL_ONE,
                GL20.GL_ONE_MINUS_SRC_ALPHA);
        // Clears to fully transparent black, so areas with no tiles stay see-through.
        Color c = new Color(0);
        Gdx.gl.glClearColor(c.r, c.g, c.b, c.a);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        batch.begin();

        // The camera covers exactly this chunk's rectangle in map units, centred on it.
        OrthographicCamera cam = new OrthographicCamera(chunkWidth, chunkHeight);
        cam.position.x = x + chunkWidth / 2f;
        cam.position.y = y + chunkHeight / 2f;
        cam.update();

        for (Object obj : tiledMap.getLayers()) {
            MapLayer layer = (MapLayer) obj;

            if (layer instanceof TiledMapTileLayer) {
                TiledMapTileLayer tlayer = (TiledMapTileLayer) layer;

                TileLayerActor mapActor = new TileLayerActor(batch, tiledMap, tlayer, cam, scale);
                mapActor.draw(batch, 1);
            }
        }

        TextureRegion r = new TextureRegion(fbo.getColorBufferTexture());
        // Frame-buffer textures are stored bottom-up, so the region is flipped vertically to
        // appear upright.
        r.flip(false, true);

        Image image = new Image(r);

        image.setColor(new Color(brightness, brightness, brightness, 1));

        batch.end();

        fbo.end();

        return image;
    }

    @Override
    public void dispose() {
        tiledMap.dispose();

        for (Object obj : buffers) {
            FrameBuffer buffer = (FrameBuffer) obj;
            buffer.dispose();
        }
    }


}
