package game.level;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;

import app.collision.GameActor;
import game.enemy.BaseEnemy;

/**
 * Closes the door once all of its enemies are dead or gone.
 * Switch doors configured as an enabled pair also close
 * as soon as no enemy stands between them.
 */

public class SwitchDoor extends DelayedActionGroup {

    private final Array<AnimatedGate> switches = new Array<AnimatedGate>();
    private float resetTimer;
    private boolean open;
    private boolean enabled = true;

    public SwitchDoor(int id, float x, float y) {
        super(id, x, y);
    }

    /**
     * Returns true while the doors have to stay open: when disabled,
     * when not set up as a pair, or while an enemy is between the pair.
     */
    private boolean canClose() {

        if (!enabled) {
            return true;
        }

        //-- If any enemy between the two doors, do not close!

        if (switches.size == 2) {
            AnimatedGate first, second;
            // Orders the pair by x so the box runs from the left edge of the leftmost switch to
            // the right edge of the other.
            if (switches.get(0).getX() < switches.get(1).getX()) {
                first = switches.get(0);
                second = switches.get(1);
            } else {
                first = switches.get(1);
                second = switches.get(0);
            }

            Rectangle rect = Rectangle.tmp;
            rect.x = first.getLeft();
            rect.width = second.getRight() - rect.x;
            // The box starts 500 below the lower depth. For example, depths 100 and 200 give
            // rect.y = -400.
            if (first.getDepth() < second.getDepth())
                rect.y = first.getDepth() - 500;
            else
                rect.y = second.getDepth() - 500;

            // The box height reaches up to the taller of the two switch tops.
            if (first.getY() + first.getMaxHeight() > second.getY() + second.getMaxHeight()) {
                rect.height = first.getY() + first.getMaxHeight() - rect.y;
            } else {
                rect.height = second.getY() + second.getMaxHeight() - rect.y;
            }

            for (BaseEnemy en : actors) {
                // Only an enemy's position point is tested, not its body.
                if (rect.contains(en.getX(), en.getY())) {
                    return true;
                }
            }
            return false;
        }

        return true;
    }

    public boolean isOpen() {
        return open;
    }

    @Override
    public void updateAll(GameActor actor) {
        super.updateAll(actor);

        for (AnimatedGate sw : switches) {
            sw.close();
        }
        open = true;
        fireEvent(ACTION_FIRST);
    }

    public void addSwitch(AnimatedGate gate) {
        if (switches.contains(gate, true))
            return;

        switches.add(gate);
    }

    public void closeDoor() {
        for (AnimatedGate sw : switches) {
            sw.open();
        }

        open = false;

        fireEvent(ACTION_SECOND);
    }

    public void setEnabled(boolean flag) {
        enabled = flag;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (!open)
            return;

        // Checks once per second while open. The doors close when every enemy is dead or out of
        // the level, or when canClose() returns false.
        resetTimer -= delta;
        if (resetTimer < 0) {
            resetTimer = 1;

            //-- If all enemies are dead, close right away!

            boolean dead = true;
            for (BaseEnemy en : actors) {
                if (!en.isDead() && en.getWorld() != null) {
                    dead = false;
                    break;
                }
            }

            boolean canClose = canClose();
            if (!dead && canClose)
                return;

            closeDoor();
        }
    }

    @Override
    public void reset() {
        super.reset();

        for (AnimatedGate gate : switches) {
            gate.snapOpen();
        }

        // Snaps the switches open without sending ACTION_SECOND.
        open = false;
    }
}
