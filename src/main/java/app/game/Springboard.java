/*
 * Keeps a list of the bodies that overlapped it within the last 0.01 s. While armed, a hero
 * overlap starts a 0.7 s countdown, after which whatever is in the list is launched. Characters
 * get the launch velocity through attack, and other actors have it set directly; the plates then
 * tilt 30° and back and a sound plays. A launch with bodies disarms it until setArmed(true) is
 * called. refresh adds a plain body to the world, as wide as the board and 64 tall.
 */
package app.game;

import app.collision.GameActor;

import app.game4.Atlases;
import app.game4.SoundManager;

import app.screen.ImageFactory;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Array;

import game.enemy.CharacterActor;
import game.enemy.Hero;

//Spring that launches everything standing on it once the hero has stepped on it,
//after a short delay; it only fires once
public class Springboard extends GameActor {
    private Array bodies = new Array();
    private Group plates = new Group();
    private float resetTimer = 0.01F;
    /**
     * The negative x sends launched bodies toward -x.
     */
    private Vector2 launchVelocity = new Vector2(-1180F, 1300F);
    private float launchCountdown;
    private float launchDelay = 0.7F;
    private boolean launchPending;
    private boolean armed;

    public Springboard() {
        setBodySize(192F, 128F);
        setRestitution(0.0F);
        setCollidable(false);
        setArmed(true);
        addActor(plates);
        plates.setX(-this.getWidth() / 2F);
        plates.setY(-this.getHeight() / 2F);

        for (int i = 0; i < 3; i++) {
            Actor image = ImageFactory.atlasImage(Atlases.levelAtlas,
                    "br_a0");
            // Plates sit at 0, 64 and 128, spanning the 192-unit body width.
            image.setX(i * 64);
            plates.addActor(image);
        }

        launchCountdown = launchDelay;
    }

    private void launchBodies() {
        launchPending = false;
        launchCountdown = launchDelay;

        // With no bodies, the pending flag and countdown are reset but it stays armed, so a hero's
        // next overlap can start another countdown.
        if (bodies.size == 0)
            return;

        setArmed(false);

        for (Object obj : bodies) {
            GameActor gactor = (GameActor) obj;

            if (gactor instanceof CharacterActor) {
                ((CharacterActor) gactor).attack(this, 0, launchVelocity.x, launchVelocity.y);
            } else
                gactor.setVelocity(launchVelocity);
        }

        SequenceAction anim;
        anim = Actions.sequence(
                Actions.rotateBy(30F, 0.1F),
                Actions.rotateBy(-30F, 0.2F));
        plates.addAction(anim);

        SoundManager.getInstance().play("spring");
    }

    @Override
    public void update(float delta) {
        super.update(delta);

        if (armed && launchPending) {
            if (launchCountdown > 0F) {
                launchCountdown -= delta;

                // Example: with 0.7 s and 0.016 s ticks, the launch happens on the 44th tick, when
                // the countdown first drops below zero.
                if (launchCountdown < 0F)
                    launchBodies();
            }
        }

        // the list of overlapping bodies is rebuilt every tick
        if (resetTimer > 0F) {
            resetTimer -= delta;

            if (resetTimer <= 0F) {
                // A body that stops overlapping drops out at the next clear and is not launched.
                resetTimer = 0.01F;
                bodies.clear();
            }
        }
    }

    public void setArmed(boolean flag) {
        armed = flag;
    }

    @Override
    public void refresh() {
        super.refresh();

        GameActor bounds = new GameActor();
        bounds.setBodySize(getWidth(), 64F);
        bounds.setX(getX());
        bounds.setY(getBottom() + bounds.getHeight() / 2F);
        getWorld().addActor(bounds);
    }

    @Override
    public void onOverlap(GameActor body) {
        super.onOverlap(body);

        // The identity check keeps a body from being listed twice within one clearing period.
        if (!bodies.contains(body, true))
            bodies.add(body);

        // Only a hero starts the pending launch, but everything in the list at launch time is
        // thrown.
        if (armed && !launchPending) {
            if (body instanceof Hero)
                launchPending = true;
        }
    }
}
