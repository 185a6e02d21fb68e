/*
 * Turns touches on a horizontal pad into a value of -1, 0 or 1. Three images for idle, left and
 * right are stacked at the center, and only the one for the current direction is visible. A press
 * or drag on the left half selects left and on the right half selects right, while lifting the
 * touch returns to the idle image and zero.
 */
package game.hud;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import app.game4.Atlases;
import app.screen.ImageFactory;

public class DirectionPad extends ValueWidget {
    /**
     * Index 0 is idle, 1 is left and 2 is right, matching the indices selectDirection takes.
     */
    private Actor[] arrows = new Image[3];

    public DirectionPad(float scale) {
        setSize(375 * scale, 164 * scale);
        Actor centerButton = ImageFactory.atlasImage(Atlases.guiAtlas, "dir_btn");
        addActor(centerButton);
        arrows[0] = centerButton;

        Actor leftButton = ImageFactory.atlasImage(Atlases.guiAtlas, "dir_btn_left");
        addActor(leftButton);
        arrows[1] = leftButton;

        Actor rightButton = ImageFactory.atlasImage(Atlases.guiAtlas, "dir_btn_right");
        addActor(rightButton);
        arrows[2] = rightButton;
        selectDirection(0);

        for (Actor arrow: arrows) {
            arrow.setScale(scale);
            // setScale leaves getWidth unscaled, so the scaled size is worked out here. With scale
            // 0.5, a 300-wide image is centered at 93.75 - 75 = 18.75.
            arrow.setX(getWidth() / 2 - arrow.getWidth() * scale / 2);
            arrow.setY(getHeight() / 2 - arrow.getHeight() * scale / 2);
        }

        addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // The split is at the pad's horizontal center, and y is ignored.
                if (x < getWidth() / 2) {
                    selectDirection(1);
                } else {
                    selectDirection(2);
                }
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                if (x < getWidth() / 2) {
                    selectDirection(1);
                } else {
                    selectDirection(2);
                }
                super.touchDragged(event, x, y, pointer);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                selectDirection(0);
                super.touchUp(event, x, y, pointer, button);
            }
        });
    }

    /**
     * Any index other than 1 or 2 maps to zero, and an index outside 0 to 2 hides every image.
     */
    private void selectDirection(int index) {
        for (int n = 0; n < arrows.length; n++) {
            if (n == index) {
                arrows[n].setVisible(true);
            } else {
                arrows[n].setVisible(false);
            }
        }
        if (index == 1) {
            value = -1;
        } else if (index == 2) {
            value = 1;
        } else {
            value = 0;
        }
    }

    /**
     * Shows the idle image as well as clearing the value.
     */
    @Override
    public void reset() {
        selectDirection(0);
        super.reset();
    }
}
