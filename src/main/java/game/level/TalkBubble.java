/*
 * Invisible area that shows a talk button above itself while the hero overlaps it and carries the
 * dialog text and subtitle for whoever handles the interaction. Each contact with the hero shows
 * the button and restarts a 0.4-second timer; update hides the button once contacts stop long
 * enough for the timer to run out. Clicking the button fires INTERACT_EVENT from this actor.
 */
package game.level;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import app.collision.GameActor;
import app.events.IdGenerator;
import game.enemy.Hero;

/**
 * Shows a talk button while the hero touches it;
 * clicking the button fires INTERACT_EVENT.
 */

public class TalkBubble extends GameActor {

    /**
     * Event id drawn from the shared generator so it stays distinct from other generated ids.
     */
    public static final int INTERACT_EVENT = IdGenerator.nextId();

    private ImageButton button;
    /**
     * Seconds the button stays visible after the last hero contact.
     */
    private float visibleTimer;

    private String text;
    private String subtitle;

    public TalkBubble(float width, float height, String dialog, String subtitle) {
        // Only children receive touches, so the button takes clicks while the area itself ignores
        // them.
        setTouchable(Touchable.childrenOnly);
        setSize(width, height);
        setVelocity(0, 0);
        setGravityEnabled(false);
        // A sign the hero walks under stays put: it only overlaps him, as a door does.
        setCollidable(false);

        text = dialog;
        this.subtitle = subtitle;

        button = app.game4.ButtonFactory.createImageButton("talk_btn");
        addActor(button);
        button.setX(-button.getWidth() / 2);
        // The button is centred on the x origin and sits 50 units above half the area's height.
        button.setY(getHeight() / 2 + 50);
        button.setVisible(false);

        button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                fireEvent(INTERACT_EVENT);
            }
        });
    }

    @Override
    public void update(float delta) {
        super.update(delta);

        // Contact comes every frame the hero overlaps, so the timer only reaches zero about 0.4
        // seconds after he leaves.
        if (visibleTimer > 0) {
            visibleTimer -= delta;
            if (visibleTimer <= 0) {
                button.setVisible(false);
            }
        }
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getText() {
        return text;
    }

    @Override
    public void onContact(GameActor target) {
        if (target instanceof Hero) {
            visibleTimer = 0.4f;
            button.setVisible(true);
        }
        // The superclass still handles the contact for every actor, hero or not.
        super.onContact(target);
    }

    public void setText(String dialog) {
        text = dialog;
    }
}
