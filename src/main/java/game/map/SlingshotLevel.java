/*
 * Builds a map screen with a slingshot entrance button and drifting fog sprites along the top of
 * the map. processMapObject creates the button from a rectangle named "ss" and only wires its
 * click when savedLevel is past unlockLevel. initScreen, in world 6 without equipment 8, locks the
 * next level's button and highlights the slingshot, then spawns fog images. afterRender moves each
 * fog left by its own speed from fogSpeeds and recycles it past the right edge once it leaves the
 * screen.
 */
package game.map;

import app.game4.Atlases;
import app.game4.GameSettings;
import app.game4.Inventory;
import app.game4.UiUtils;
import app.screen.BaseScreen;
import app.screen.ImageFactory;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;

import java.util.HashMap;
import java.util.Map;

public class SlingshotLevel extends LevelMapStage {
    private Array<Image> fogs = new Array<Image>();
    /**
     * Per-fog speed in pixels per second, always negative so fog moves left; afterRender reads it
     * for every image in fogs, so each fog needs an entry here.
     */
    private Map<Actor, Float> fogSpeeds = new HashMap<Actor, Float>();
    private ImageButton slingshotButton;
    private boolean slingshotUnlocked;
    /**
     * The slingshot button opens once savedLevel is above this value, and in world 6 level
     * unlockLevel+1 is held back until equipment 8 is owned.
     */
    private int unlockLevel = 3;

    public SlingshotLevel(int levelId, String mapId) {
        super(levelId, mapId);
    }

    private ImageButton createLevelButton(Rectangle rOb) {
        Image btnImageUp = ImageFactory.atlasImage(Atlases.guiAtlas, "level_icon");
        Image btnImageDown = ImageFactory.atlasImage(Atlases.guiAtlas, "level_icon_down");
        Image btnImageDisable = ImageFactory.atlasImage(Atlases.guiAtlas, "level_icon_disable");

        ImageButton.ImageButtonStyle style =new ImageButton.ImageButtonStyle();
        style.up = btnImageUp.getDrawable();
        style.down = btnImageDown.getDrawable();
        style.disabled = btnImageDisable.getDrawable();
        ImageButton levelButton = new ImageButton(style);

        addToMainStage(levelButton);

        levelButton.setX(rOb.x + rOb.width / 2 - levelButton.getWidth() / 2);
        levelButton.setY(rOb.y + rOb.height / 2 - levelButton.getHeight() / 2);

        Image mImg = ImageFactory.image("images/map_light.png");
        darkOverlay.addLight(mImg,
                rOb.x + rOb.width / 2,
                rOb.y + rOb.height / 2);

        return levelButton;
    }

    @Override
    protected void afterRender(float deltaTime) {
        super.afterRender(deltaTime);

        for (Image fog : fogs) {
            // Frame-rate independent motion: at -200 px/s and a 0.016 s frame the fog moves 3.2 px
            // left.
            float delta = fogSpeeds.get(fog) * deltaTime;
            fog.setX(fog.getX() + delta);

            // Fog that left the screen on the left starts again past the right edge
            if (fog.getX() + fog.getWidth() < -20) {

                // The new x lies 0 to 100 px past mapWidth, so the fog re-enters from off screen
                // and recycled fogs do not line up.
                fog.setX(mapWidth + MathUtils.random(0, 100));
                // Centres the fog 32, 64 or 96 px below the map's top, the same rows used at
                // spawn.
                fog.setY(getMapHeight() - MathUtils.random(1, 3) * 32 - fog.getHeight() / 2);
                Color color = fog.getColor();
                color.a = MathUtils.random(0.1f, 0.3f);
                fogSpeeds.put(fog, MathUtils.random(-300f, -100f));
            }
        }
    }

    @Override
    protected void processMapObject(MapObject object) {
        super.processMapObject(object);

        if (object instanceof RectangleMapObject) {
            Rectangle rOb = ((RectangleMapObject) object).getRectangle();

            if (object.getName().equals("ss")) {
                slingshotButton = createLevelButton(rOb);

                // With unlockLevel 3, savedLevel 3 or lower leaves the button disabled and without
                // a click listener, so enabling it later would not make it open anything.
                if (this.savedLevel <= unlockLevel) {
                    slingshotButton.setTouchable(Touchable.disabled);
                    slingshotButton.setDisabled(true);
                } else {
                    slingshotButton.addListener(new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            sendResultData(4,new BaseScreen.ScreenData("slingshot"));
                        }
                    });
                }
            }
        }
    }

    @Override
    protected void initScreen() {
        super.initScreen();

        final boolean debug = GameSettings.debugEnabled;
        // Read on each initScreen, so owning equipment 8 removes the lock below.
        slingshotUnlocked = Inventory.getInstance().hasEquipment(8);

        if (this.savedWorld == 6) {
            // In world 6 this matches savedLevel 4; the button named "4" is found among the main
            // stage's direct children by name.
            if (this.savedLevel == unlockLevel + 1 && !slingshotUnlocked) {
                // Lock the next level's button and point the player to the slingshot instead
                for (Actor actor : mainStage.getRoot().getChildren()) {
                    if (actor instanceof ImageButton && String.valueOf(unlockLevel + 1).equals(actor.getName())) {
                        ImageButton btn = (ImageButton) actor;
                        btn.setDisabled(true);
                        btn.setTouchable(Touchable.disabled);
                        highlightButton(slingshotButton);
                        break;
                    }
                }
            }
        }

        // Fog x centres come from UiUtils.randomPositions over the map width; one fog is made per
        // returned position.
        float[] positions = UiUtils.randomPositions(0, mapWidth, 5, 100);
        for (int i = 0; i < positions.length; i++) {
            float x = positions[i];

            String fogId = "fog" + MathUtils.random(1, 3);
            Image fog = ImageFactory.atlasImage(Atlases.levelAtlas, fogId);

            // Each fog is enlarged 1.5 to 3 times its atlas size before being centred on its x.
            float f = MathUtils.random(1.5f, 3f);
            addToMainStage(fog);
            Color color = fog.getColor();
            color.a = MathUtils.random(0.1f, 0.3f);

            fog.setSize(fog.getWidth() * f, fog.getHeight() * f);
            // Centring uses the scaled width, so the position comes after setSize.
            fog.setX(x - fog.getWidth() / 2);
            fog.setY(getMapHeight() - MathUtils.random(1, 3) * 32 - fog.getHeight() / 2);
            fog.setTouchable(Touchable.disabled);
            fogs.add(fog);
            // A fog starts with its own speed in the same -300 to -100 px/s range used when it is
            // recycled.
            fogSpeeds.put(fog, MathUtils.random(-300f, -100f));
        }
    }
}
