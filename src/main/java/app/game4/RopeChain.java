/*
 * A rope fired by a RopeEnemy that grows one image segment at a time along a fixed direction,
 * holds briefly at full length, then shrinks segment by segment until it is gone. Before it is
 * updated, onAdded must have created the head actor, and launch should have set the direction,
 * step and maximum length. Each update moves the head to the current tip. The rope's state
 * (tipPosition, length and the segments stack) is changed only by the extend branch of update and
 * by retractSegment. When the last segment is removed, the owner is told to detach, and removing
 * the rope also destroys its head.
 */
package app.game4;

import app.collision.GameActor;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;

import game.enemy.RopeEnemy;
import app.screen.ImageFactory;

public class RopeChain extends GameActor {
    /**
     * Countdown shared by extending and retracting; each time it drops below zero, one segment is
     * added or removed and it resets to 0.01 seconds, so at most one segment changes per update.
     */
    private float segmentTimer;
    private float maxLength;
    private float angle;
    private boolean extending = true;
    private float length = 0;
    private boolean retracting;
    private Vector2 segmentStep = new Vector2();
    private Vector2 tipPosition = new Vector2();
    /**
     * Segments in the order they were laid, so pop in retractSegment always removes the one
     * nearest the tip.
     */
    private Array segments = new Array();
    private HeadActor head;
    private float releaseTimer;
    public RopeEnemy owner;

    public RopeChain(RopeEnemy owner) {
        this.owner = owner;
        setMaxSpeed(500);
        setGravityEnabled(false);
        setDrag(0);
    }

    /**
     * Removes the newest segment and pulls length and tipPosition back by one step, so the head
     * slides inward; once no segments remain it stops retracting and tells the owner to detach.
     */
    private void retractSegment(float deltaTime) {
        segmentTimer -= deltaTime;
        if (segmentTimer < 0f) {
            segmentTimer = 0.01f;

            Image segment = (Image) segments.pop();
            segment.remove();

            length -= segmentStep.len();
            tipPosition = tipPosition.sub(segmentStep);

            if (segments.size == 0) {
                retracting = false;
                owner.detachRope();
                // It goes once this update is over: the head still follows the tip at its end.
                addAction(Actions.run(this::destroy));
            }
        }
    }

    private Image getImage() {
        Image img = ImageFactory.atlasImage(Atlases.levelAtlas, "rope_part");
        // The pivot sits on the vertical middle of the segment's left edge, so rotating by angle
        // swings the strip about its centre line.
        img.setOriginY(img.getHeight() / 2f);
        return img;
    }

    @Override
    public void update(float deltaTime) {
        super.update(deltaTime);

        if (extending) {
            segmentTimer -= deltaTime;
            if (segmentTimer < 0f) {
                segmentTimer = 0.01f;
                // Length is checked before adding, so the rope can overshoot by up to one step:
                // with maxLength 100 and a step of 30, segments are added at lengths 0, 30, 60 and
                // 90, ending at 120 before extending stops.
                if (length < maxLength) {
                    Actor segment = getImage();
                    segment.setRotation(angle);
                    segment.setPosition(tipPosition.x, tipPosition.y);
                    addActor(segment);

                    segments.add(segment);
                    length += segmentStep.len();
                    tipPosition = tipPosition.add(segmentStep);
                } else {
                    extending = false;
                    // Full-length hold of 0.3 seconds before retracting starts.
                    releaseTimer = 0.3f;
                }
            }
        } else if (releaseTimer > 0f) {
            releaseTimer -= deltaTime;
            if (releaseTimer < 0f) {
                retracting = true;
            }
        }

        if (retracting) {
            retractSegment(deltaTime);
        }

        // Segments are children of the rope and use its local space, but the head lives in the
        // world, so the rope's own position is added to the tip offset.
        head.setX(getX() + tipPosition.x);
        head.setY(getY() + tipPosition.y);
    }

    public void releaseHead() {
        if (head != null) {
            head.setActive(false);
        }
    }

    /**
     * Only the direction of (x, y) matters: it is rescaled to a 30-unit step, and the angle from
     * it becomes the rotation of every segment.
     */
    public void launch(float x, float y, float maxLength) {
        this.maxLength = maxLength;
        segmentStep.set(x, y);
        segmentStep.setLength(30f);
        angle = segmentStep.angleDeg(Vector2.X);
    }

    @Override
    public void onAdded() {
        super.onAdded();
        // The null check keeps a second onAdded from creating a second head; the head goes into
        // the world rather than into the rope so it is positioned on its own.
        if (head == null) {
            head = new HeadActor(this);
            getWorld().addActor(head);
            head.setPosition(getX(), getY());
        }
    }

    @Override
    public void onRemoved() {
        super.onRemoved();
        // Clearing the field lets a later onAdded create a fresh head instead of reusing a
        // destroyed one.
        if (head != null) {
            head.destroy();
            head = null;
        }
    }

    /**
     * A 40 by 40 actor whose image is centred on its origin, so its position marks the image
     * centre at the rope tip.
     */
    public static class HeadActor extends GameActor {
        public RopeChain rope;

        public HeadActor(RopeChain rope) {
            this.rope = rope;
            setSize(40f, 40f);
            setGravityEnabled(false);
            setDrag(0f);

            Actor headImage = ImageFactory.atlasImage(Atlases.levelAtlas, "rope_head");
            addActor(headImage);

            headImage.setX(-headImage.getWidth() / 2f);
            headImage.setY(-headImage.getHeight() / 2f);
        }
    }
}
