package app.game3;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import app.game2.RectPanel;

/**
 * A red flash over the whole screen when an enemy spots the player: it fades out over one second
 * and then takes itself off the stage.
 */
public class AlertOverlay extends RectPanel {

    public AlertOverlay(float width, float height) {
        super(width, height, new Color(1f, 0f, 0f, 0.3f));
        setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.disabled);
        addAction(Actions.sequence(Actions.fadeOut(1.0f), Actions.removeActor()));
    }
}
