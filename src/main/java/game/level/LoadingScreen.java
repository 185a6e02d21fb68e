/*
 * Full-size overlay group that draws a black nine-patch background with a white "Loading..." label
 * placed 40 units from the right edge and 20 from the bottom. It loads its own texture and
 * disposes of it when it is removed from its parent.
 */
package game.level;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import app.game4.Fonts;
import app.screen.UiUtils;

public class LoadingScreen extends Group {

    private Texture texture;
    private final Image background;

    public LoadingScreen(float width, float height) {
        // Without transform, children draw straight in parent coordinates.
        setTransform(false);
        setSize(width, height);
        texture = new Texture(Gdx.files.internal("images/rect_black.png"));
        // The 2-unit borders on each side keep the edges of the black rectangle unscaled while the
        // centre stretches to the full size.
        background = new Image(new NinePatch(texture, 2, 2, 2, 2));
        background.setSize(width, height);
        addActor(background);

        Actor loadingText = UiUtils.createLabel("Loading...", Fonts.buttonFont, Color.WHITE);
        addActor(loadingText);
        // The label is positioned after it has its size, so its right edge sits 40 units inside
        // the group's width.
        loadingText.setX(getWidth() - loadingText.getWidth() - 40);
        loadingText.setY(20);
    }

    @Override
    protected void setParent(Group parent) {
        super.setParent(parent);

        // scene2d passes a null parent when the actor is removed, so the texture is released at
        // that moment.
        if (parent == null) {
            texture.dispose();
        }
    }
}
