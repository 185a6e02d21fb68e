/*
 * Drives a scripted exit. loadLevel takes the "hero2" NPC, and createEntityFromObject builds an
 * inactive, non-solid trigger box from the "s1" rectangle. When handleCollected fires for that
 * NPC, its dialog is cleared and it is moved 512 units, and the trigger is switched on only when
 * that move completes. Touching the trigger stuns the player for 9999 and fades a black panel over
 * the screen for 2 seconds. Then, 0.2 seconds after the fade ends, it reports FADE_OUT_EVENT_ID
 * through sendResult.
 */
package game.scene;

import app.collision.GameActor;
import app.events.IdGenerator;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import game.enemy.MoveController;
import game.enemy.Npc;
import game.level.ColorPanel;
import game.level.LevelScreen;

public class FadeOutLevel extends LevelScreen {   
    /**
     * Drawn once from IdGenerator at class load, giving the fade result its own id for whoever
     * receives sendResult.
     */
    public static final int FADE_OUT_EVENT_ID = IdGenerator.nextId();
    private Npc exitTrigger;
    private GameActor fadeTrigger;

    public FadeOutLevel(String mapName, Config config) {
        super(mapName, config);
    }

    @Override
    protected boolean handleCollision(GameActor obj1) {
        if (obj1 == fadeTrigger) {
            fadeTrigger.setActive(false);
            player.stun(9999);
            
            Actor image = new ColorPanel(getScreenWidth(), getScreenHeight(), Color.BLACK);
            // Alpha starts at 0 so fadeIn(2) ramps the panel from transparent to opaque black.
            image.getColor().a = 0f;
            addToOverlayStage(image);
            image.addAction(Actions.fadeIn(2));
            scheduler.addOneShot(2.2f, () -> fireFadeEvent());
        }
        
        return super.handleCollision(obj1);
    }
    
    private void fireFadeEvent(){
        sendResult(FADE_OUT_EVENT_ID);
    }

    @Override
    protected void loadLevel() {
        super.loadLevel();
        exitTrigger = findSceneByFile("hero2");
        exitTrigger.setMaxSpeed(150);
    }
    

    @Override
    protected void createEntityFromObject(MapObject mapObject) {
        super.createEntityFromObject(mapObject);
        if(mapObject instanceof RectangleMapObject){
            RectangleMapObject rectangleObject = (RectangleMapObject) mapObject;
            Rectangle rect = rectangleObject.getRectangle();
            if (mapObject.getName().equals("s1")) {
                fadeTrigger = new GameActor();
                fadeTrigger.setSolid(false);
                fadeTrigger.setMaxSpeed(0);
                fadeTrigger.setBodySize(rect.width, rect.height);
                // The rectangle gives a corner while the trigger is placed by its center, so half
                // the size is added; e.g. x 100 with width 40 gives 120.
                fadeTrigger.setX(rect.x + rect.width / 2);
                fadeTrigger.setY(rect.y + rect.height / 2);
                addToWorld(fadeTrigger);
                fadeTrigger.setActive(false);
            }
        }
    }

    @Override
    protected void handleCollected(Npc obj1, int value) {
        super.handleCollected(obj1, value);
        if (obj1 == exitTrigger) {
            obj1.setDialogText("");
            MoveController rmg = new MoveController(new MoveController.CompletionListener() {
                @Override
                public void onComplete() {
                    fadeTrigger.setActive(true);
                }
            });
            // The move is relative to the NPC's current position; the listener above arms the fade
            // trigger once it completes.
            rmg.moveRelative(512);
            exitTrigger.addScheduledAction(rmg);
        }
    }

}
