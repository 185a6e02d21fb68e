/*
 * Moves the owner through fixed points in order, adding 600 × dt of velocity toward the current
 * point and capping speed at maxSpeed. A point is passed within 50 units (50² = 2500); after the
 * last, steering stops and a CharacterActor owner gets event 32000 once. The TweenManager is
 * updated every frame, whether the path has ended or not.
 */
package app.ai;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

import app.collision.GameActor;
import game.enemy.CharacterActor;

public class WaypointPathBehavior extends Behavior {
    private float maxSpeed = 200.0f;
    private Array points;
    private app.screen.TweenManager smoother;
    private int stepId;
    private Vector2 steer;
    private int waypointIndex;

    public WaypointPathBehavior(float[] fArr) {
        this.steer = new Vector2();
        this.points = new Array();
        this.smoother = new app.screen.TweenManager();
        // Coordinates are read in x,y pairs, and a trailing odd value is dropped, so 5 floats give
        // 2 points.
        for (int i = 0; i < fArr.length / 2; i++) {
            this.points.add(new Vector2(fArr[i * 2], fArr[(i * 2) + 1]));
        }
    }

    private void onPathEnd() {
        if (this.owner instanceof CharacterActor) {
            fire(32000);
        }
    }

    private void advanceWaypoint() {
        this.waypointIndex++;
        if (this.waypointIndex >= this.points.size) {
            onPathEnd();
        }
    }

    @Override // app.ai.Behavior
    public void attach(GameActor gameActor) {
        super.attach(gameActor);
    }

    @Override // app.ai.Behavior
    public void update(float f) {
        if (this.waypointIndex < this.points.size) {
            Vector2 vector2 = (Vector2) this.points.get(this.waypointIndex);
            this.steer.set(vector2);
            this.steer.sub(this.owner.getX(), this.owner.getY());
            this.steer.setLength(600.0f * f);
            Vector2 velocity = this.owner.getVelocity();
            velocity.add(this.steer);
            float speedSq = velocity.len2();
            float f2 = this.maxSpeed;
            if (speedSq > f2 * f2) {
                velocity.setLength(f2);
            }
            this.owner.setVelocity(velocity);
            checkWaypointReached();
        }
        this.smoother.update(f);
    }

    /**
     * waypointIndex must be below the point count, since the point is fetched without a check.
     */
    public void checkWaypointReached() {
        Vector2 vector2 = (Vector2) this.points.get(this.waypointIndex);
        float x = vector2.x - this.owner.getX();
        float y = vector2.y - this.owner.getY();
        if ((x * x) + (y * y) < 2500.0f) {
            advanceWaypoint();
        }
    }

    /**
     * stepId is only stored and returned here.
     */
    public int getStepId() {
        return this.stepId;
    }

    public void setStepId(int i) {
        this.stepId = i;
    }
}
