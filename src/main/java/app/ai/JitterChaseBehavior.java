/*
 * Moves a character to random points around itself while it is held in a CatchArea (getGrabbed).
 * pickPoint chooses a point within spreadX by spreadY of the owner, optionally on one side, and
 * retries until it lies inside the area with headroom and is free of static geometry. update
 * accelerates toward that point, caps speed, and repicks when the timer runs out, the point is
 * reached, or the owner rises past the area's top.
 */
package app.ai;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

import app.collision.ActorStage;
import app.collision.GameActor;
import app.game4.HitResult;
import game.enemy.CharacterActor;
import game.level.CatchArea;

public class JitterChaseBehavior extends Behavior {
    private ActorStage collisionMap;
    /**
     * Seconds until the next point is picked; zero or below forces a pick on the next update.
     */
    private float timer;
    private GameActor target;
    private float maxSpeed = 100.0f;
    private final Vector2 targetPoint = new Vector2();
    private final Vector2 steerVector = new Vector2();
    private CharacterActor owner3 = null;
    private float spreadX = 0.0f;
    private float spreadY = 0.0f;

    public JitterChaseBehavior(ActorStage actorStage, float f, float f2) {
        this.spreadX = f;
        this.spreadY = f2;
        this.collisionMap = actorStage;
    }

    /**
     * The sign of i chooses the side: 0 allows any x offset within ±spreadX/2, positive an offset
     * from 50 to spreadX/2, negative from −spreadX/2 to −50; with spreadX 300, i = 1 gives 50 to
     * 150.
     */
    private void pickPoint(int i) {
        if (this.owner3 != null) {
            CatchArea grabbed = this.owner3.getGrabbed();
            if (grabbed != null) {
                int attempt = 0;
                while (true) {
                    this.targetPoint.set(this.owner3.getX(), this.owner3.getY());
                    this.targetPoint.y += MathUtils.random((-this.spreadY) / 2.0f, this.spreadY / 2.0f);
                    if (i == 0) {
                        this.targetPoint.x += MathUtils.random((-this.spreadX) / 2.0f, this.spreadX / 2.0f);
                    } else if (i > 0) {
                        this.targetPoint.x += MathUtils.random(50.0f, this.spreadX / 2.0f);
                    } else if (i < 0) {
                        this.targetPoint.x += MathUtils.random((-this.spreadX) / 2.0f, -50.0f);
                    }
                    int nextAttempt = attempt + 1;
                    // Up to 31 points are checked; the 32nd is kept without a check, so the chosen
                    // point may lie outside the area.
                    if (attempt > 30) {
                        return;
                    }
                    if (isValidPoint(grabbed, this.targetPoint.x, this.targetPoint.y)) {
                        return;
                    }
                    attempt = nextAttempt;
                }
            }
            // Not held in an area: pick any point around the owner
            this.targetPoint.set(this.owner3.getX(), this.owner3.getY());
            this.targetPoint.x += MathUtils.random((-this.spreadX) / 2.0f, this.spreadX / 2.0f);
            this.targetPoint.y += MathUtils.random((-this.spreadY) / 2.0f, this.spreadY / 2.0f);
        }
    }

    private boolean isValidPoint(CatchArea catchArea, float f, float f2) {
        if (f < catchArea.getLeft()) {
            return false;
        }
        if (f > catchArea.getRight()) {
            return false;
        }
        if (f2 < catchArea.getBottom()) {
            return false;
        }
        // Requires 64 units between the point and the area's top, so a point 40 below the top
        // fails.
        if (64.0f + f2 > catchArea.getTop()) {
            return false;
        }
        return this.collisionMap.isFreeOfStatic(f, f2, -1);
    }

    @Override // app.ai.Behavior
    public void onEvent(HitResult hitResult) {
        super.onEvent(hitResult);
        // A ceiling hit sets vertical velocity to −4 and a ground hit to +4; both pick a point on
        // the side the x scale points to and hold it for 4 seconds, while a wall hit forces a new
        // pick next update.
        if (hitResult == HitResult.hitCeil) {
            this.owner.setVelocityY(-4.0f);
            if (this.owner.getScaleX() > 0.0f) {
                pickPoint(1);
            } else {
                pickPoint(-1);
            }
            this.timer = 4.0f;
            return;
        }
        if (hitResult == HitResult.hitGround) {
            this.owner.setVelocityY(4.0f);
            if (this.owner.getScaleX() > 0.0f) {
                pickPoint(1);
            } else {
                pickPoint(-1);
            }
            this.timer = 4.0f;
            return;
        }
        if (hitResult == HitResult.hitWall) {
            this.timer = 0.0f;
        }
    }

    @Override // app.ai.Behavior
    public void attach(GameActor gameActor) {
        super.attach(gameActor);
        if (gameActor instanceof CharacterActor) {
            this.owner3 = (CharacterActor) gameActor;
        }
    }

    @Override // app.ai.Behavior
    public void update(float f) {
        this.timer -= f;
        // owner3 is read here without a check, so the owner must be a CharacterActor; nothing
        // moves while it is not held in an area.
        GameActor grabbed = this.owner3.getGrabbed();
        if (grabbed != null) {
            if (this.timer < 0.0f) {
                // Repicks until the point is at least 64 units away (64² = 4096), on the target's
                // side when there is a target.
                do {
                    if (this.target != null) {
                        if (this.target.getX() > this.owner.getX()) {
                            pickPoint(1);
                        } else {
                            pickPoint(-1);
                        }
                    } else {
                        pickPoint(0);
                    }
                    this.steerVector.x = this.targetPoint.x - this.owner.getX();
                    this.steerVector.y = this.targetPoint.y - this.owner.getY();
                } while (this.steerVector.len2() < 4096.0f);
                this.timer = 4.0f;
            }
            this.steerVector.set(this.targetPoint);
            this.steerVector.sub(this.owner.getX(), this.owner.getY());
            float distanceSq = this.steerVector.len2();
            // Acceleration is 300 × dt along the offset, and speed is capped at maxSpeed, 100 by
            // default.
            this.steerVector.setLength(300.0f * f);
            Vector2 vector2 = this.owner.getVelocity();
            vector2.add(this.steerVector);
            float speedSq = vector2.len2();
            float f2 = this.maxSpeed;
            if (speedSq > f2 * f2) {
                vector2.setLength(f2);
            }
            this.owner.setVelocity(vector2);
            // Within 30 units (30² = 900) the point counts as reached and a new one is picked on
            // the next update.
            if (distanceSq < 900.0f) {
                this.timer = 0.0f;
            }
            // Rising past the area's top stops upward motion and forces a new pick.
            if (this.owner3.getTop() > grabbed.getTop()) {
                if (this.owner3.getVelocityY() > 0.0f) {
                    this.owner3.setVelocityY(0.0f);
                }
                this.timer = 0.0f;
            }
        }
    }

    public void setTarget(GameActor gameActor) {
        this.target = gameActor;
    }

    public void setSpreadY(float f) {
        this.spreadY = f;
    }
}
