/*
 * Level-select screen that draws a scrollable Tiled map of houses, one per level, plus a store.
 * initScreen adds the background, then loadMap builds the map, using the easy folder when
 * difficulty is 1. It places houses from the layer named "object", enabling those numbered up to
 * the unlocked level and marking the current one with an arrow. Tapping an enabled house sends
 * result 1 with its number, and back sends result 2. Each frame, afterRender bounces the arrow,
 * moves the camera by the drag momentum and clamps it to the map width. The store popup sits on
 * the overlay stage and disables main-stage touch until it closes.
 */
package app.levels;

import app.screen.BaseScreen;
import app.screen.TweenManager;
import app.screen.ImageFactory;
import app.screen.UiUtils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.maps.MapLayer;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.MapProperties;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import app.game2.SessionStore;
import app.game2.GameFonts;
import app.game2.TiledMapLoader;

import app.game3.SoundManager;

import app.events.NotifyingGroup;

import app.maps.MapUtils;
import tiled.TileLayerActor;

import app.widgets.FrameButton;

public class LevelListScene extends BaseScreen {

    private String mapName;

    private TiledMap map;
    /**
     * Highest unlocked level: houses numbered up to it are enabled, and the one equal to it gets
     * the arrow.
     */
    private int level;
    /**
     * Countdown in seconds to the next arrow bounce.
     */
    private float bounceTimer;
    private Image arrow;
    /**
     * Non-null while the store is open, so openStore ignores repeat taps.
     */
    private StoreWindow popup;
    /**
     * Map width in pixels, never less than the screen width; afterRender uses it to clamp the
     * camera.
     */
    private float mapWidth;
    /**
     * Horizontal camera speed in pixels per second, set by dragging and decayed every frame.
     */
    private float scrollVelocity;
    private TweenManager actions = new TweenManager();
    private final int difficulty;

    public LevelListScene(String mapName, int difficulty, int level) {

        overlayBlocksInput = true;

        this.mapName = mapName;
        this.level = level;
        this.difficulty = difficulty;
    }

    /**
     * Every object must be a RectangleMapObject, since rect positions every image and button.
     */
    private void placeLevelObject(MapObject object) {

        String name = object.getName();

        Rectangle rect = null;

        if (object instanceof RectangleMapObject) {
            rect = ((RectangleMapObject) object).getRectangle();
        }

        // Names that start with "level" carry the number after the first underscore, for example
        // "level_7" gives 7.
        if (name.indexOf("level") == 0) {

            String[] tokens = name.split("_");

            int levelNo = Integer.parseInt(tokens[1]);

            boolean levelAvailable = false;
            boolean isCurrentLevel = false;

            // For example, with level 5, houses 1 to 5 are enabled, house 5 is current, and houses
            // from 6 up use the "_off" image.
            if (levelNo <= level) {

                levelAvailable = true;

                if (levelNo == level) {
                    isCurrentLevel = true;
                }
            }

            // The object's "image" property picks the house picture, defaulting to "house1".
            String template = object.getProperties().get("image", "house1", String.class);

            Image image;

            if (levelAvailable) {
                image = ImageFactory.image("ra/images/" + template + ".png");
            } else {
                image = ImageFactory.image("ra/images/" + template + "_off.png");
            }

            addToMainStage(image);
            // Centres the image on the rectangle: rect.x 100, width 64 and image width 48 give x =
            // 100 + 32 - 24 = 108.
            image.setX((rect.x + rect.width / 2) - image.getWidth() / 2);
            image.setY((rect.y + rect.height / 2) - image.getHeight() / 2);

            Image houseLabel = ImageFactory.image("ra/images/house_num.png");
            addToMainStage(houseLabel);

            // The number badge sits at fixed pixel offsets from the house image.
            houseLabel.setX(image.getX() - 11);
            houseLabel.setY(image.getY() + 50);

            Label labelHouseNum = UiUtils.createLabel(String.valueOf(levelNo), GameFonts.fontMedium, Color.WHITE);
            addToMainStage(labelHouseNum);
            labelHouseNum.setX(houseLabel.getX() + houseLabel.getWidth() / 2, Align.center);
            labelHouseNum.setY(houseLabel.getY() + houseLabel.getHeight() / 2, Align.center);

            if (!levelAvailable) {
                // Locked houses show their number at 40% opacity.
                labelHouseNum.getColor().a = 0.4f;
            }

            if (isCurrentLevel) {
                arrow = ImageFactory.image("ra/images/arrow.png");
                addToMainStage(arrow);
                arrow.setX(image.getX(Align.center) - arrow.getWidth() / 2);
                arrow.setY(image.getY() - 35);

                // Starts the view on the current level; afterRender later clamps the camera inside
                // the map.
                camera.position.x = arrow.getX();
                camera.update();
            }

            if (levelAvailable) {
                // A 64x64 hit area at the rectangle's origin is added only for enabled houses, so
                // locked ones ignore taps.
                FrameButton button = new FrameButton(64, 64, false);
                addToMainStage(button);
                button.setX(rect.x);
                button.setY(rect.y);

                button.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        onLevelClick(levelNo);
                    }
                });
            }

        } else if (name.equals("store")) {
            Image image = ImageFactory.image("ra/images/store.png");
            addToMainStage(image);
            image.setX((rect.x + rect.width / 2) - image.getWidth() / 2);
            image.setY((rect.y + rect.height / 2) - image.getHeight() / 2);

            FrameButton button = new FrameButton(64, 64, false);
            addToMainStage(button);
            button.setX(rect.x);
            button.setY(rect.y);

            button.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    openStore();
                }
            });
        }

    }

    private void bounceArrow() {
        // Drops the arrow the 3 pixels afterRender raised it, completing one bounce.
        arrow.addAction(Actions.moveBy(0, -3, 0.3f, Interpolation.bounce));
    }

    private void loadMap() {

        String fileName;

        if (difficulty == 1) {
            fileName = "ra/tiled_easy/" + mapName + ".tmx";
        } else {
            fileName = "ra/tiled/" + mapName + ".tmx";
        }

        map = TiledMapLoader.load2(fileName);

        MapProperties prop = map.getProperties();
        int width = MapUtils.getInt(prop, "width");
        int tileWidth = MapUtils.getInt(prop, "tilewidth");
        // Tile count times tile size, for example 40 tiles of 32 pixels give 1280; it is floored
        // at the screen width so clamping works on narrow maps.
        mapWidth = width * tileWidth;

        if (mapWidth < getScreenWidth()) {
            mapWidth = getScreenWidth();
        }

        int height = MapUtils.getInt(prop, "height");
        int tileHeight = MapUtils.getInt(prop, "tileheight");

        float mapHeight = height * tileHeight;

        // The camera is centred vertically once and never scrolled vertically.
        getCamera().position.y = mapHeight / 2;

        // Tile layers become actors in layer order. Among other layers, only a non-empty one named
        // "object" yields houses and the store.
        for (MapLayer groundLayer : map.getLayers()) {
            if (groundLayer instanceof TiledMapTileLayer) {

                TiledMapTileLayer tileLay = (TiledMapTileLayer) groundLayer;
                Actor groundLayerActor = new TileLayerActor(batch, map, tileLay, camera);

                addToMainStage(groundLayerActor);

            } else {

                MapLayer objectLayer = groundLayer;

                if (objectLayer.getObjects().getCount() > 0) {

                    String layerName = objectLayer.getName();

                    if (!layerName.equals("object"))
                        continue;

                    for (MapObject object : objectLayer.getObjects()) {

                        placeLevelObject(object);
                    }

                }
            }
        }
    }

    private void onLevelClick(int levelNo) {

        Gdx.app.log("LevelList", "Click = " + levelNo);

        SoundManager.getInstance().playSound("tombol");

        // Result code 1 carries the chosen level number to whatever handles this screen's results.
        sendResultData(1, new BaseScreen.ScreenData(levelNo));
    }

    private void openStore() {
        if (popup != null) {
            return;
        }
        popup = new StoreWindow(getScreenWidth(), getScreenHeight());
        addToOverlayStage(popup);

        setMainTouchEnabled(false);

        popup.setListener(new NotifyingGroup.Listener() {
            @Override
            public void onValueChanged(int index, int value) {
                // Index 1 from the popup closes it, restores main-stage touch and flushes the
                // session store.
                if (index == 1) {
                    removeAndDispose(popup);
                    setMainTouchEnabled(true);
                    popup = null;
                    SessionStore.getInstance().flush();
                }
            }
        });

    }

    @Override
    protected void afterRender(float delta) {
        super.afterRender(delta);

        // Every 0.2 seconds the arrow moves up 3 pixels, and 0.1 seconds later it moves back down;
        // each move lasts 0.3 seconds, so they overlap.
        if (arrow != null) {
            bounceTimer -= delta;

            if (bounceTimer < 0) {
                bounceTimer = 0.2f;
                arrow.addAction(Actions.moveBy(0, 3, 0.3f, Interpolation.bounce));
                actions.addOneShot(0.1f, () -> bounceArrow());
            }
        }

        camera.position.x += scrollVelocity * delta;
        float camW = camera.viewportWidth;
        float camZoom = camera.zoom;

        // Visible half-width is viewportWidth / 2 * zoom. For example, viewport 800, zoom 1 and
        // mapWidth 1280 keep position.x between 400 and 880.
        float maxX = camera.position.x + (camW / 2 * camZoom);
        float minX = camera.position.x - (camW / 2 * camZoom);

        if (minX < 0) {
            camera.position.x = (camW / 2 * camZoom);

        } else if (maxX > mapWidth) {
            camera.position.x = mapWidth - (camW / 2 * camZoom);

        }

        // Momentum falls by 10% each frame, for example 1000, then 900, then 810 pixels per
        // second.
        scrollVelocity *= 0.9f;
        // Runs the one-shot that lowers the arrow again.
        actions.update(delta);
    }

    @Override
    public void dispose() {
        map.dispose();
        super.dispose();
    }


    @Override
    protected void initScreen() {
        Image bg = ImageFactory.image("ra/bgs/map_bg.png");
        fitActor(bg, true, false);

        loadMap();

        Actor scrollActor = new Actor();
        // The drag area stops 50 pixels below the top, where the back button sits.
        scrollActor.setSize(getScreenWidth(), getScreenHeight() - 50);
        addToOverlayStage(scrollActor);

        scrollActor.addListener(new ClickListener() {

            float lastX;

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                lastX = x;
                // A new touch stops any ongoing scroll.
                scrollVelocity = 0;
                return super.touchDown(event, x, y, pointer, button);
            }


            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {

                // Velocity is the finger's movement over the frame time, negated so the map
                // follows the finger: 8 pixels in 0.016 seconds gives -500. The delta check avoids
                // dividing by zero.
                float deltaX = x - lastX;
                float delta = Gdx.graphics.getDeltaTime();
                if (delta > 0) {
                    scrollVelocity = -deltaX / delta;
                }
                lastX = x;

                super.touchDragged(event, x, y, pointer);
            }
        });

        Button button = new ImageButton(ImageFactory.image("ra/images/back_btn.png").getDrawable(),
                ImageFactory.image("ra/images/back_btn_down.png").getDrawable());
        addToOverlayStage(button);
        button.setX(10);
        button.setY(getScreenHeight() - 10, Align.top);

        button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                SoundManager.getInstance().playSound("tombol");
                // Disabling the button stops a second tap from sending the result again.
                button.setTouchable(Touchable.disabled);
                sendResult(2);
            }
        });
    }

    @Override
    public boolean keyDown(int keyCode) {
        // Back and Escape behave like the back button but still pass the key to the base screen.
        if (keyCode == Input.Keys.BACK || keyCode == Input.Keys.ESCAPE) {
            SoundManager.getInstance().playSound("tombol");
            sendResult(2);
        }
        return super.keyDown(keyCode);
    }

}
