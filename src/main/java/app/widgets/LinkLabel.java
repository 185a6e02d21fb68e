package app.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

/**
 * A text link: drawn in its link colour, and in the pressed colour while the pointer is over it
 * or pressing it. The caller adds the click listener that opens the link.
 */
public class LinkLabel extends Label {
    private final Color linkColor;
    private final Color pressedColor;
    private final ClickListener hover = new ClickListener();

    private LinkLabel(CharSequence text, LabelStyle style, Color linkColor, Color pressedColor) {
        super(text, style);
        this.linkColor = linkColor;
        this.pressedColor = pressedColor;
        addListener(hover);
        setColor(linkColor);
    }

    public static LinkLabel create(String text, BitmapFont font, Color linkColor, Color pressedColor) {
        return new LinkLabel(text, new LabelStyle(font, Color.WHITE), linkColor, pressedColor);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        setColor(hover.isOver() || hover.isPressed() ? pressedColor : linkColor);
    }
}
