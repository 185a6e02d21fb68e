package game.level;

import app.collision.GameActor;
import game.enemy.BaseEnemy;

// An invisible area that turns enemies around depending on their side and facing
public class DirectionalBumper extends GameActor {
    /**
     * With a positive direction, enemies below the center are ignored. With a negative one,
     * enemies past the right edge are ignored. 0 applies neither filter.
     */
    private int direction;

    public DirectionalBumper(float width, float height, int direction){
        setBodySize(width, height);
        setGravityScale(0);
        setSolid(false);

        this.direction=direction;

    }

    @Override
    public void onOverlap(GameActor other) {
        // Only turn around enemies
        if (other instanceof BaseEnemy){
            boolean right=false;
            boolean below=false;
            if (other.getRight()>getRight()) right=true;
            if (other.getCenterY()<getCenterY()) below=true;

            if (direction>0){
                // Ignore enemies below this bumper
                if (below) return;
            } else if (direction<0){
                // Ignore enemies reaching past its right edge
                if (right) return;
            }

            // An enemy below turns only when scaleX >= 0.
            if (below){
                // Won't trigger on overlap if the other object is pointing away
                if (other.getScaleX()<0) return;
            } else {
                // An enemy above must reach past the right edge and have scaleX <= 0.
                if (!right) return;
                if (other.getScaleX()>0) return;
            }

            BaseEnemy e=(BaseEnemy)other;
            e.turnAround();

        }
    }
}
