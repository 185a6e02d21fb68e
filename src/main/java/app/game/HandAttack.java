/*
 * A trap arm that rests hidden, pulled back along its own angle, and swipes a hero standing level
 * with it. A hero must overlap, have a scaleX sign that matches direction, and have a bottom
 * within 2 units of the trap's; this starts a wind-up countdown. When the countdown ends,
 * tryStrike moves the arm to its rest position if the hero still overlaps and can be hit, then
 * fires SWIPE_END_STATE 0.1 s later. One second after the strike the arm slides back to hidden,
 * and no new wind-up starts for three seconds.
 */
package app.game;

import app.collision.GameActor;

import app.events.IdGenerator;

import app.game4.Atlases;

import app.screen.ClippedGroup;
import app.screen.ImageFactory;
import app.screen.TweenManager;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import game.enemy.Hero;

//Hand attack trap
public class HandAttack extends GameActor {
    public final static int SWIPE_END_STATE = IdGenerator.nextId();

    private final TweenManager delayTimer = new TweenManager();
    private int direction = 1;
    private float strikeDelay;
    private float postStrikeTimer;
    private float returnTimer;
    private GameActor target;
    private float windupTime = 1F;
    private Group arm;
    private float restX, restY, hiddenX, hiddenY;
    private float swingAngle = 15F;


    public HandAttack(int dir, float w, float windUp) {
        setSize(w, 64F);
        direction = dir;
        windupTime = windUp;
        setCollidable(false);
        setRestitution(0F);

        // The root group is sized to the actor and centred on its origin, shifted 10 units lower.
        ClippedGroup root = new ClippedGroup(this.getWidth(), this.getHeight());
        addActor(root);
        root.setX(-this.getWidth() / 2F);
        root.setY(-this.getHeight() / 2F - 10F);

        buildArm();
        root.addActor(arm);
        // The arm starts at the hidden position at once, without animation.
        moveArm(true);
    }

    private void tryStrike() {
        if (target == null)
            return;

        // If the target's facing changed during the wind-up, it is dropped and no strike happens.
        if (!canStrikeTarget(target)) {
            target = null;
            return;
        }

        if (getWorld().overlaps(this, target)) {
            if (!target.isDisabled()) {
                if (target instanceof Hero) {
                    Hero hero = (Hero) target;

                    // When the hero cannot receive a hit, the target stays set and a later overlap
                    // can start another wind-up.
                    if (!hero.canReceiveHit())
                        return;
                }

                arm.addAction(Actions.moveTo(restX, restY, 0.2F));
                returnTimer = 1F;
                // The 3 s lockout covers the 1 s before the arm retracts, plus two more seconds.
                postStrikeTimer = 3F;

                HandAttack self = this;
                delayTimer.addOneShot(0.1F,
                        () -> self.finishStrike());
            }
        }
    }

    private void buildArm() {
        Actor hand = ImageFactory.atlasImage(Atlases.levelAtlas, "hand_attack_hand");

        Actor stick = new Image(new NinePatch(Atlases.levelAtlas.findRegion("hand_attack_stick"), 2, 2, 2, 2));
        // The stick runs under the hand with 20 units extra and starts 10 units before the group's
        // origin.
        stick.setWidth(this.getWidth() - hand.getWidth() + 20F);

        arm = new Group();
        arm.addActor(stick);
        stick.setX(-10F);
        stick.setY(-stick.getHeight() / 2F);

        arm.addActor(hand);
        hand.setX(this.getWidth() - hand.getWidth());
        hand.setY(-hand.getHeight() / 2F);
        arm.setY(20F);

        // A reversed arm is mirrored with scaleX -1 and moved to the right edge so it reaches
        // leftward; its rotation is negated to match the mirror.
        if (direction < 0) {
            arm.setRotation(-swingAngle);
            arm.setScaleX(-1F);
            arm.setX(getWidth());
        } else
            arm.setRotation(swingAngle);

        restX = arm.getX();
        restY = arm.getY();

        // the hidden position is the rest position pulled back along the arm
        Vector2 offset = new Vector2(this.getWidth(), 0F);

        // Example: with width 200 and direction 1, the offset is about (193.2, 51.8), so hidden is
        // that far left of rest and that far below it. Direction -1 uses 165°, giving about
        // (-193.2, 51.8), which hides the arm to the right.
        if (direction > 0)
            offset.setAngleDeg(swingAngle);
        else
            offset.setAngleDeg(180F - swingAngle);

        hiddenX = restX - offset.x;
        hiddenY = restY - offset.y;
    }

    private void moveArm(boolean hide) {
        if (hide) {
            arm.setX(hiddenX);
            arm.setY(hiddenY);
        } else
            arm.addAction(Actions.moveTo(hiddenX, hiddenY, 0.2F));
    }

    private boolean canStrikeTarget(GameActor target) {
        // A direction of zero or a target scaleX of zero never matches.
        return (direction > 0 && target.getScaleX() > 0F) ||
                (direction < 0 && target.getScaleX() < 0F);
    }

    private void finishStrike() {
        fireEvent(SWIPE_END_STATE);
        target = null;
    }

    @Override
    public void update(float delta) {
        super.update(delta);
        delayTimer.update(delta);

        if (strikeDelay > 0F) {
            strikeDelay -= delta;

            // The strike check runs once, on the tick the countdown crosses zero.
            if (strikeDelay <= 0F)
                tryStrike();
        }

        if (postStrikeTimer > 0F)
            postStrikeTimer -= delta;

        if (returnTimer > 0F) {
            returnTimer -= delta;

            // The arm is pulled back once the return timer reaches zero.
            if (returnTimer <= 0F)
                moveArm(false);
        }
    }

    public int getDirection() {
        return direction;
    }

    public GameActor getTarget() {
        return target;
    }

    @Override
    public void onOverlap(GameActor other) {
        super.onOverlap(other);

        if (other instanceof Hero) {
            if (canStrikeTarget(other)) {
                target = other;

                // The 2-unit check means only a hero standing at the trap's floor level triggers
                // it.
                if (Math.abs(other.getBottom() - getBottom()) < 2F) {
                    if (postStrikeTimer <= 0F) {
                        // A wind-up already running is not restarted, so repeated overlaps do not
                        // postpone the strike.
                        if (strikeDelay <= 0F)
                            strikeDelay = windupTime;
                    }
                }
            }
        }
    }
}
