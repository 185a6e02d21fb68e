/*
 * Pairs an image button with an Npc, shifting the button left by half its width so it is centered
 * on the group's x; getModel returns that Npc.
 */
package game.hud;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;

import game.enemy.Npc;

public class ModelButtonGroup extends Group {
    private Npc model;

    public ModelButtonGroup(ImageButton button, Npc model) {
        this.model = model;
        addActor(button);

        button.setX(-button.getWidth() / 2);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
    }

    public Npc getModel() {
        return model;
    }
}
