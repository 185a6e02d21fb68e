package app.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;

/**
 * Wraps one actor (an image or a group) as a button of the same size. It shrinks a little while
 * pressed; a disabled button is greyed and takes no touches.
 */
public class FlagButton extends Group {
    private static final float PRESSED_SCALE = 0.9f;

    private final Actor content;

    public FlagButton(Actor content) {
        this.content = content;
        setSize(content.getWidth(), content.getHeight());
        content.setPosition(0, 0);
        content.setTouchable(Touchable.disabled);
        addActor(content);
        setOrigin(getWidth() / 2, getHeight() / 2);
        addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                setScale(PRESSED_SCALE);
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                setScale(1);
            }
        });
    }

    public void setEnabled(boolean enabled) {
        setTouchable(enabled ? Touchable.enabled : Touchable.disabled);
        content.setColor(enabled ? Color.WHITE : Color.GRAY);
    }
}
