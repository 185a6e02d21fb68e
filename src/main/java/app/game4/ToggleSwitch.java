/*
 * A static, zero-mass switch actor that turns on the first time a FruitBullet contacts it and then
 * fires the SWITCH_ID event. The two knob images share one spot, and only their visibility
 * changes. The on flag stops later contacts from firing again, and showOff runs only from the
 * constructor, so the switch never returns to off. The switchId passed in is only stored and
 * returned by getSwitchId.
 */
package app.game4;

import app.collision.GameActor;
import app.events.IdGenerator;
import app.screen.ImageFactory;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import game.level.FruitBullet;

public class ToggleSwitch extends GameActor {

    public static final int SWITCH_ID = IdGenerator.nextId();

    private boolean on;
    private int switchId;

    private Image onImage;
    private Image offImage;

    public ToggleSwitch(int switchId) {
        this.switchId = switchId;
        setBodySize(24, 40);
        setDynamic(false);
        setMass(0);

        onImage = ImageFactory.atlasImage(Atlases.levelAtlas, "switch_btn_on_v");
        offImage = ImageFactory.atlasImage(Atlases.levelAtlas, "switch_btn_off_v");
        // The knobs are added before the base, so the base is drawn over them.
        addActor(onImage);
        addActor(offImage);

        Image baseImage = ImageFactory.atlasImage(Atlases.levelAtlas, "switch_base_v");
        addActor(baseImage);

        // The base's right edge sits at half the body width. Both knobs are placed 5 units left of
        // that edge and centred vertically on the base.
        baseImage.setX(getWidth() / 2 - baseImage.getWidth());
        baseImage.setY(-baseImage.getHeight() / 2);

        onImage.setX(baseImage.getX(Align.right) - 5 - onImage.getWidth());
        onImage.setY(baseImage.getY(Align.center) - onImage.getHeight() / 2);

        offImage.setX(baseImage.getX(Align.right) - 5 - offImage.getWidth());
        offImage.setY(baseImage.getY(Align.center) - offImage.getHeight() / 2);

        showOff();
    }

    private void showOff() {
        on = false;
        onImage.setVisible(false);
        offImage.setVisible(true);
    }

    private void showOn() {
        on = true;
        onImage.setVisible(true);
        offImage.setVisible(false);
    }

    @Override
    public void onContact(GameActor actor) {
        super.onContact(actor);
        if (actor instanceof FruitBullet) {
            if (!on) {
                showOn();
                fireEvent(SWITCH_ID);
            }
        }
    }

    public int getSwitchId() {
        return switchId;
    }
}
