/*
 * Lets a pocong hop over pits. Before a normal move it probes the floor 80 units ahead in the
 * facing direction. If that spot is empty and ground is found on both sides of it, the enemy jumps
 * across instead of walking.
 */
package game.enemy;

/**
 * Pocong that, while it has no move input, probes the ground ahead of it
 * and jumps across a measured gap instead of starting a normal move.
 */
public class EdgeAwareEnemy extends PocongEnemy {

    public EdgeAwareEnemy(BaseEnemy.SpawnData spawnData) {
        super(spawnData);
    }

    /**
     * Casts rays left and right from the probe point, up to 192 units each, and returns their sum
     * as the pit width. A result above -1 counts as a hit, so if either side finds no edge it
     * returns -1.
     */
    private float measureGap(float x, float y) {
        float leftGap = this.getWorld().castRay(x, y, -1f, 0f, 5f, 192f);
        float rightGap = this.getWorld().castRay(x, y, 1f, 0f, 5f, 192f);
        if (leftGap > -1f && rightGap > -1f) {
            float totalGap = leftGap + rightGap;
            return totalGap;
        } else {
            return -1f;
        }
    }

    /**
     * Checks the terrain ahead before actually starting the move.
     */
    @Override
    protected void startMove(int dir, int mode) {
        if (this.getWorld() == null) {
            return;
        }

        if (this.slideSpeed != 0f) {
            super.startMove(dir, mode);
            return;
        }

        // The probe point is 80 units ahead, on the side given by the sign of scaleX, and 10 units
        // below the feet.
        float nextX = this.getScaleX() < 0f ? this.getX() - 80f : this.getX() + 80f;
        float sensorY = this.getBottom() - 10f;
        boolean blocked = false;
        float gap = 0f;
        if (!this.getWorld().isSolidAt(nextX, sensorY, -1)) {
            gap = this.measureGap(nextX, sensorY);
            blocked = gap != -1f;
        }

        if (blocked) {
            // For example, a 60-unit gap gives a 210-unit jump. A ray along the path at body
            // height then looks for an obstacle: a hit within the jump distance falls back to a
            // normal move, and no hit allows the jump.
            float jumpDist = gap + 150f;
            float jumpX;
            float pipeDist;
            if (this.getScaleX() > 0f) {
                jumpX = this.getX() + jumpDist;
                pipeDist = this.getWorld().castRay(this.getX(), this.getY(), 1f, 0f, 32f, jumpDist);
            } else {
                jumpX = this.getX() - jumpDist;
                pipeDist = this.getWorld().castRay(this.getX(), this.getY(), -1f, 0f, 32f, jumpDist);
            }

            if (pipeDist > -1f) {
                if (pipeDist > Math.abs(jumpX - this.getX())) {
                    this.jumpTowards(jumpX, this.getY());
                } else {
                    super.startMove(dir, mode);
                }
            } else {
                this.jumpTowards(jumpX, this.getY());
            }
        } else {
            super.startMove(dir, mode);
        }
    }
}
