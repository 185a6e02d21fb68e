/*
 * A small oxygen meter that follows a character while it is grabbed and fills in step with the
 * character's landing timer. Each act places it above the target. It removes itself from its
 * parent once the target is not grabbed or not on the ground. Touch is disabled so the gauge takes
 * no input.
 */
package game.hud;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import app.game4.Atlases;
import app.screen.ImageFactory;
import game.enemy.CharacterActor;

public class OxygenGauge extends Group {
    private CharacterActor target;
    private float barMaxWidth;
    private Image barImage;

    public OxygenGauge(CharacterActor target) {
        this.target = target;
        setTransform(false);
        setTouchable(Touchable.disabled);

        Actor bg = new Image(new NinePatch(Atlases.levelAtlas.findRegion("o2_track"), 3, 3, 3, 3));
        bg.setWidth(50);
        // The inner bar is 2 px narrower than the 50 px track and starts 1 px in, leaving an even
        // 1 px border.
        barMaxWidth = bg.getWidth() - 2;
        addActor(bg);
        setSize(bg.getWidth(), 22);

        barImage = new Image(new NinePatch(Atlases.levelAtlas.findRegion("o2_bar"), 2, 2, 2, 2));
        addActor(barImage);
        barImage.setY(bg.getHeight() / 2 - barImage.getHeight() / 2);
        barImage.setX(1);

        Actor icon = ImageFactory.atlasImage(Atlases.levelAtlas, "o2");
        addActor(icon);
        icon.setY(getHeight() - icon.getHeight());

        setFill(1);
    }

    public void act(float delta) {
        super.act(delta);

        // The gauge hovers 32 px above the target. It detaches once the target is no longer held
        // (getGrabbed), the time its timer runs.
        if (target.getGrabbed() != null) {
            setX(target.getX() - getWidth() / 2);
            setY(target.getTop() + 32);
            setFill(target.getLandingTimer());
        } else {
            remove();
        }

        // Checked after the grab test, so leaving the ground removes the gauge even while still
        // grabbed.
        if (!target.isOnGround()) remove();
    }

    public void setFill(float value) {
        float width = value * barMaxWidth;
        // Example: a value of 0.02 gives 0.96 px, raised to 4 so a sliver stays visible; exactly 0
        // hides the bar.
        if (width > 0 && width < 4) width = 4;
        if (width == 0) {
            barImage.setVisible(false);
        } else {
            barImage.setVisible(true);
        }
        barImage.setWidth(width);
    }
}
