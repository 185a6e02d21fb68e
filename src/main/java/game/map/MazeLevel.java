/*
 * Builds a map screen whose maze entrances are image buttons placed at the centre of rectangle
 * objects named "maze", and unlocks or highlights them from saved preference values.
 * processMapObject runs for each map object, creates a disabled button named after the object's
 * "id" property, gives it a light in the dark overlay, and collects it in buttons. initScreen then
 * compares getPpggrrsstValue with worldNumber and getPggllvvValue with a fixed level per maze to
 * decide which buttons become clickable. A click sends result code 4 with the screen name "maze_"
 * plus the id.
 */
package game.map;

import app.game4.Atlases;
import app.screen.BaseScreen;
import app.screen.ImageFactory;
import app.maps.MapUtils;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.ralronix.poconghunter3.GamePrefs;

public class MazeLevel extends LevelMapStage {
    /**
     * Holds every maze button built by processMapObject; initScreen walks this list, so a button
     * missing from it is never enabled.
     */
    private Array<Button> buttons = new Array<Button>();

    public MazeLevel(int levelId, String mapId) {
        super(levelId, mapId);

    }

    /**
     * Centres a styled button on the rectangle; e.g. x=100, width=60 and a 40-wide button give
     * 100+30-20 = 110 for the left edge.
     */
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

        // The light sits at the rectangle's centre, the same point the button is centred on.
        Image mImg = ImageFactory.image("images/map_light.png");
        darkOverlay.addLight(mImg,
                rOb.x + rOb.width / 2,
                rOb.y + rOb.height / 2);

        return levelButton;
    }

    @Override
    protected void processMapObject(MapObject object) {
        super.processMapObject(object);

        if (object instanceof RectangleMapObject) {
            Rectangle rOb = ((RectangleMapObject) object).getRectangle();

            if (object.getName().equals("maze")) {
                // A missing "id" property yields 0, which initScreen treats like any id other than
                // 1 or 2.
                final int id = MapUtils.getInt(object.getProperties(), "id", 0 );

                ImageButton levelButton = createLevelButton(rOb);
                levelButton.setName(String.valueOf(id));
                // Buttons start locked; only initScreen turns them on, so a maze stays closed
                // unless the saved values allow it.
                levelButton.setTouchable(Touchable.disabled);
                levelButton.setDisabled(true);
                buttons.add(levelButton);

                levelButton.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        // The id is captured as a final local, so each listener opens its own
                        // maze.
                        sendResultData(4,new BaseScreen.ScreenData("maze_" + id ));
                    }
                });
            }
        }
    }

    @Override
    protected void initScreen(){
        super.initScreen();
        final int ppggrrsstValue = GamePrefs.getInstance().getPpggrrsstValue();
        int pggllvvValue = GamePrefs.getInstance().getPggllvvValue();

        // A value above worldNumber unlocks every maze at once; a value below it leaves them all
        // locked.
        if(ppggrrsstValue > worldNumber) {
            for (Button btn : buttons) {
                btn.setDisabled(false);
                btn.setTouchable(Touchable.enabled);
            }
        }
        else if(ppggrrsstValue == worldNumber) {
            final boolean lvlDone = GamePrefs.getInstance().isMaxeezee(1);
            final boolean maze2Done = GamePrefs.getInstance().isMaxeezee(2);

            for (Button btn : buttons) {
                final String name = btn.getName();
                // Stays 0 for ids other than 1 and 2, so such mazes unlock whenever
                // getPggllvvValue is above 0.
                int checkLevel = 0;

                final int id = Integer.parseInt(name);

                // Each maze opens after a given level; it is highlighted right after that level is reached
                if(id == 1){
                    checkLevel = 5;
                    // Fires only when the value is exactly one past the opening level, e.g. 6 for
                    // maze 1; isMaxeezee(1) being true skips the highlight.
                    if(pggllvvValue - 5 == 1) {
                        if(!lvlDone){
                            updateLevelButton(pggllvvValue,false);
                            highlightButton(btn);
                        }
                    }
                }
                else if(id == 2){
                    checkLevel = 9;
                    if(pggllvvValue - 9 ==  1){
                        if(!maze2Done) {
                            updateLevelButton(pggllvvValue, false);
                            highlightButton(btn);
                        }
                    }
                }

                // With a value of 6, maze 1 (checkLevel 5) unlocks while maze 2 (checkLevel 9)
                // stays locked.
                if(pggllvvValue > checkLevel) {
                    btn.setDisabled(false);
                    btn.setTouchable(Touchable.enabled);
                }
            }
        }
    }
}
