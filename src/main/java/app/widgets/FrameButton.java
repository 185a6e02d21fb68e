package app.widgets;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;

/**
 * An invisible rectangular tap area laid over images and labels; listeners are added by the
 * caller. With showFrame the area draws its outline (scene2d debug lines) so it can be placed.
 */
public class FrameButton extends Actor {
    private int tabIndex;

    public FrameButton(float width, float height, boolean showFrame) {
        setSize(width, height);
        setTouchable(Touchable.enabled);
        setDebug(showFrame);
    }

    public int getTabIndex() {
        return tabIndex;
    }

    public void setTabIndex(int tabIndex) {
        this.tabIndex = tabIndex;
    }
}
