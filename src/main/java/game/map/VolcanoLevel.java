/*
 * Builds a volcano map screen with smoke rising from areas named "smoke", flocks of bats crossing
 * the top of the map, and a "top" button that leads to the screen "level_5-7b". processMapObject
 * turns each smoke rectangle into an IntervalActor whose ticks call spawnSmoke inside its bounds,
 * and creates the top button, clickable only when savedLevel is 8 or more. afterRender moves bats
 * right, removes those past the map edge, and starts a new flock on a 10 to 14 second timer.
 * initScreen, when getPggllvvValue is 8 and isLvlvFlag is false, locks the level 8 button and
 * highlights the top button.
 */
package game.map;

import app.game4.Atlases;
import app.screen.BaseScreen;
import app.screen.ImageFactory;
import app.screen.Animation;
import app.screen.SpriteActor;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.ralronix.poconghunter3.GamePrefs;

public class VolcanoLevel extends LevelMapStage {
    /**
     * Despite its name this times bat flocks; it starts at 0, so the first afterRender with a
     * positive delta spawns a flock at once.
     */
    private float smokeTimer;
    private ImageButton topButton;
    private Array<SpriteActor> bats = new Array<SpriteActor>();

    public VolcanoLevel(int levelId, String mapId) {
        super(levelId, mapId);
    }

    private void spawnBats(){
        // Both bounds are inclusive, so a flock has 5 to 10 bats.
        int count = MathUtils.random( 5, 10);
        float topY = getMapHeight() - 60;
        for (int i = 0; i < count; i++) {
            Image img = ImageFactory.atlasImage(Atlases.levelAtlas, "bat");
            Animation anim = new Animation(img, 36, 36);

            anim.setFrameDuration(MathUtils.random(8, 14));
            anim.play(true);
            SpriteActor spriteActor = new SpriteActor(anim);
            // The negative x scale mirrors the sprite and both scales halve its size.
            spriteActor.setScaleX(-0.5f);
            spriteActor.setScaleY(0.5f);
            spriteActor.setPosition(-200 + MathUtils.random(0, 180), topY + MathUtils.random(-30, 20));

            addToMainStage(spriteActor);
            bats.add(spriteActor);
        }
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

    private void spawnSmoke(float x, float y, float w, float h) {
        // A random point inside the spawner's rectangle becomes the smoke's centre.
        final float smokeX = MathUtils.random(x, w + x);
        final float smokeY = MathUtils.random(y, h + y);
        final float scale = MathUtils.random(1f, 1.4f);

        final Image smoke = ImageFactory.atlasImage(Atlases.levelAtlas, "lava_smoke");
        smoke.setScale(scale);
        // Subtracting half the scaled size centres the enlarged image on that point.
        smoke.setX(smokeX - (smoke.getWidth() * scale) / 2);
        smoke.setY(smokeY - (smoke.getHeight() * scale) / 2);

        addToMainStage(smoke);
        float time = MathUtils.random(1.5f, 2f);
        smoke.addAction(Actions.fadeOut(time));
        smoke.addAction(Actions.moveBy(0, MathUtils.random(10, 20), time));
        // Removal is scheduled for the same time as the fade and rise, so each puff leaves the
        // stage once it has faded out.
        scheduler.addOneShot(time, () -> remove(smoke));
    }

    private static void remove(Image smoke) {
        smoke.remove();
    }

    private void openSecretLevel(){
        sendResultData(4,new BaseScreen.ScreenData("level_5-7b"));
    }

    @Override
    protected void afterRender(float deltaTime) {
        super.afterRender(deltaTime);

        for (Actor sprite : bats) {
            // Bats fly right at 100 px per second whatever the frame rate.
            float dx = 100 * deltaTime;
            sprite.setX(sprite.getX() + dx);

            // At most one bat that flew past the right edge is removed per frame
            if(sprite.getX() - 10 > mapWidth){
                // The loop stops right after this removal, so the array is not iterated further
                // after being changed.
                bats.removeValue((SpriteActor) sprite, true );
                sprite.remove();
                break;
            }
        }

        // A new flock starts every 10 to 14 seconds regardless of how many bats are still on
        // screen.
        smokeTimer -= deltaTime;
        if(smokeTimer < 0){
            spawnBats();
            smokeTimer = (float) MathUtils.random( 10, 14);
        }
    }

    @Override
    protected void processMapObject(MapObject object) {
        super.processMapObject(object);

        if (object instanceof RectangleMapObject) {
            Rectangle rOb = ((RectangleMapObject) object).getRectangle();

            if (object.getName().equals("smoke")) {
                // The spawner gets the rectangle's size and, just below, its position, so each
                // tick's smoke stays inside that rectangle.
                Actor smokeSpawner = new IntervalActor(rOb.width, rOb.height, new IntervalActor.TickListener() {
                    @Override
                    public void onTick(IntervalActor intervalActor) {
                        spawnSmoke(intervalActor.getX(), intervalActor.getY(), intervalActor.getWidth(), intervalActor.getHeight());
                    }
                });
                smokeSpawner.setPosition(rOb.x, rOb.y);
                addToMainStage(smokeSpawner);
            }
            else if(object.getName().equals("top")) {
                topButton = createLevelButton(rOb);

                // Below 8 the button stays disabled and has no click listener attached.
                if (this.savedLevel < 8) {
                    topButton.setTouchable(Touchable.disabled);
                    topButton.setDisabled(true);
                } else {
                    topButton.addListener(new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            openSecretLevel();
                        }
                    });
                }
            }
        }
    }

    @Override
    protected void initScreen() {
        super.initScreen();
        final boolean lvlDone = GamePrefs.getInstance().isLvlvFlag();

        int pggllvvValue = GamePrefs.getInstance().getPggllvvValue();
        // Only the exact value 8 triggers this, and only while isLvlvFlag is false; the button
        // named "8" is searched among the main stage's direct children.
        if(pggllvvValue == 8) {
            if(!lvlDone) {
                // Lock level 8's button and point the player to the top button instead
                for (Actor actor : mainStage.getRoot().getChildren()) {
                    if (actor instanceof ImageButton) {
                        if ("8".equals(actor.getName())) {
                            ImageButton btn = (ImageButton) actor;
                            btn.setDisabled(true);
                            btn.setTouchable(Touchable.disabled);
                            highlightButton(topButton);
                            break;
                        }
                    }
                }
            }
        }
    }
}
