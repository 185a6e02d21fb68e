/*
 * Drives the owner through a list of x,y waypoints. Each update adds 5000 × dt of velocity toward
 * the current waypoint and caps speed at maxSpeed. A waypoint is passed when the owner is within
 * 64 units or when its optional time limit from path runs out; after the last one, following stops
 * and event 0 fires.
 */
package app.ai;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

public class PathFollowBehavior extends Behavior {
    private int index;
    private float maxSpeed = 200.0f;
    private float[] path = new float[0];
    private float waitTimer;
    /**
     * True while following; set by setWaypoints and cleared after the last waypoint.
     */
    private boolean waiting;
    /**
     * Flat list of boxed coordinates: waypoint i is at entries 2i and 2i+1.
     */
    private Array waypoints = new Array();
    private final Vector2 direction = new Vector2();

    private boolean isAtWaypoint() {
        float floatValue = ((Float) this.waypoints.get(this.index * 2)).floatValue();
        float floatValue2 = ((Float) this.waypoints.get((this.index * 2) + 1)).floatValue();
        this.direction.x = floatValue - this.owner.getX();
        this.direction.y = floatValue2 - this.owner.getY();
        return this.direction.len2() < 4096.0f;
    }

    /**
     * path[index] is the current waypoint's time limit; a zero or missing entry means no limit.
     */
    private void loadWaypoint() {
        this.waiting = true;
        if (this.index < this.path.length) {
            this.waitTimer = this.path[this.index];
        } else {
            this.waitTimer = 0.0f;
        }
    }

    @Override // app.ai.Behavior
    public void update(float f) {
        if (this.waiting && this.owner != null) {
            float floatValue3 = ((Float) this.waypoints.get(this.index * 2)).floatValue();
            float floatValue4 = ((Float) this.waypoints.get((this.index * 2) + 1)).floatValue();
            this.direction.x = floatValue3 - this.owner.getX();
            this.direction.y = floatValue4 - this.owner.getY();
            this.direction.setLength(5000.0f * f);
            this.owner.setVelocityX(this.owner.getVelocityX() + this.direction.x);
            this.owner.setVelocityY(this.owner.getVelocityY() + this.direction.y);
            this.direction.set(this.owner.getVelocity());
            float speedSq = this.direction.len2();
            float f2 = this.maxSpeed;
            if (speedSq > f2 * f2) {
                this.direction.setLength(f2);
                this.owner.setVelocity(this.direction);
            }
            // Counts down only while positive, so a limit of 2 expires on the update where 2
            // seconds have passed and advances even if the waypoint is not reached.
            boolean waitExpired = this.waitTimer > 0.0f ? (this.waitTimer = this.waitTimer - f) <= 0.0f : false;
            if (isAtWaypoint() || waitExpired) {
                this.index++;
                loadWaypoint();
                if (this.index * 2 >= this.waypoints.size) {
                    this.waiting = false;
                    fire(0);
                }
            }
        }
    }

    /**
     * While following, also reloads the current waypoint's time limit from the new array.
     */
    public void setPath(float[] fArr) {
        this.path = fArr;
        if (this.waiting) {
            if (this.index < fArr.length) {
                this.waitTimer = fArr[this.index];
            } else {
                this.waitTimer = 0.0f;
            }
        }
    }

    public void setMaxSpeed(float f) {
        this.maxSpeed = f;
    }

    /**
     * Restarts from the first waypoint and expects at least one x,y pair.
     */
    public void setWaypoints(float[] fArr) {
        this.waypoints.clear();
        for (float f : fArr) {
            this.waypoints.add(Float.valueOf(f));
        }
        this.index = 0;
        loadWaypoint();
    }
}
