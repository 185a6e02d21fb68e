/*
 * Covers the given area with a black nine-patch at 60% alpha and centres a Dialog built from the
 * text on top of it. The dimmer is added first so it draws behind the panel, which is public so
 * callers can reach it.
 */
package game.hud;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import app.events.NotifyingGroup;
import app.game4.Atlases;

public class DialogOverlay extends NotifyingGroup {
    public final Dialog textPanel;
    private final Image dimmer;

    public DialogOverlay(String text, float width, float height) {
        setTransform(false);

        setSize(width, height);

        dimmer = new Image(new NinePatch(Atlases.guiAtlas.findRegion("rect_black"), 2, 2, 2, 2));
        dimmer.setSize(width, height);

        dimmer.getColor().a = 0.6f;
        addActor(dimmer);

        textPanel = new Dialog(text);
        addActor(textPanel);

        textPanel.setX(getWidth() / 2 - textPanel.getWidth() / 2);
        textPanel.setY(getHeight() / 2 - textPanel.getHeight() / 2);
    }
}
