/*
 * Holds a gate's switches closed while a group of enemies fights, and opens them once the group is
 * beaten or spread out. The first updateAll call, made while gateId is 0, closes every switch,
 * remembers the target and fires ACTION_FIRST. canUpdate records each enemy whose spawn data
 * matches the current gateId as an occupant. While a target is pending, update runs tryOpen about
 * once a second. tryOpen either opens the switches and fires ACTION_SECOND, or calls updateAll
 * again with the next gateId.
 */
package game.level;

import com.badlogic.gdx.utils.Array;

import app.collision.GameActor;
import game.enemy.BaseEnemy;

/**
 * Opens its gates once every occupant is dead, gone,
 * or stands on the same side of all switches, at least
 * 100 units away from each of them.
 */

public class GateController extends DelayedActionGroup {

    /**
     * Group counter: it starts at 0, and every updateAll call advances it by one after the
     * superclass has run.
     */
    private int gateId;
    private final Array<BaseEnemy> occupants = new Array<BaseEnemy>();
    private final Array<AnimatedGate> switches = new Array<AnimatedGate>();
    /**
     * Starts at 0, so the first update after a target is set already runs tryOpen; after that it
     * runs once a second.
     */
    private float checkTimer;
    /**
     * Non-null only between closing the gate and opening it; update does nothing while it is null.
     */
    private GameActor pendingTarget;
    private boolean requireSpread;
    private boolean opened;

    public GateController(int id, float x, float y) {
        super(id, x, y);
        setRequireSpread(true);
    }

    /**
     * Example with switches at x 0 and 500: an enemy at 700 has distances 700 and 200, which share
     * a sign, so it passes. One at 250 has 250 and -250 and fails, and one at 560 fails for being
     * within 100 of the switch at 500.
     */
    private boolean isValidOccupant(BaseEnemy enemy) {
        if (enemy.isDead())
            return true;

        if (enemy.getWorld() == null)
            return true;

        // With spreading off, or with fewer than two switches, a living enemy still in the world
        // never passes and falls through to false.
        if (requireSpread) {
            Array<Float> distances = new Array<Float>();
            if (switches.size > 1) {
                for (AnimatedGate sw : switches) {
                    float dist = enemy.getX() - sw.getX();
                    if (Math.abs(dist) < 100) {
                        return false;
                    }
                    distances.add(dist);
                }
                // The sign of the first distance sets the side that every other distance must
                // match; a zero distance cannot reach here, because it already failed the 100-unit
                // check.
                boolean first = distances.first() > 0;
                for (Float f : distances) {
                    if (first) {
                        if (f < 0) {
                            return false;
                        }
                    } else {
                        if (f > 0) {
                            return false;
                        }
                    }
                }
                return true;
            }
        }

        return false;
    }

    /**
     * Opening needs both conditions: every occupant passes, and the occupant count equals the
     * number of actors the superclass holds.
     */
    private void tryOpen() {
        if (pendingTarget == null)
            return;
        boolean allValid = true;
        for (BaseEnemy occupant : occupants) {
            if (!isValidOccupant(occupant)) {
                allValid = false;
                break;
            }
        }

        if (allValid && occupants.size == actors.size) {
            for (AnimatedGate sw : switches) {
                sw.open();
            }
            app.game4.SoundManager.getInstance().play("gate_open");
            pendingTarget = null;
            opened = true;
            fireEvent(ACTION_SECOND);
        }

        // pendingTarget is still set only if the counts differed, so this starts the next group
        // under the next gateId.
        if (allValid && pendingTarget != null) {
            updateAll(pendingTarget);
        }
    }

    @Override
    public void update(float delta) {
        super.update(delta);

        if (pendingTarget == null)
            return;

        checkTimer -= delta;
        if (checkTimer < 0) {
            checkTimer = 1;
            tryOpen();
        }
    }

    @Override
    protected boolean canUpdate(BaseEnemy enemy) {
        // Occupants accumulate across groups until reset clears them.
        if (enemy.getSpawnData().gateId == gateId) {
            occupants.add(enemy);
            return true;
        }
        return false;
    }

    @Override
    public void updateAll(GameActor target) {
        // Closing and firing ACTION_FIRST happen only for the first group; later calls just
        // advance gateId.
        if (gateId == 0) {
            for (AnimatedGate sw : switches) {
                sw.close();
            }

            pendingTarget = target;
            fireEvent(ACTION_FIRST);
        }

        super.updateAll(target);
        gateId++;
    }

    public void addSwitch(AnimatedGate gate) {
        // Identity check, so the same gate is never added twice.
        if (switches.contains(gate, true))
            return;

        switches.add(gate);
    }

    public boolean isOpened() {
        return opened;
    }

    public void setRequireSpread(boolean requireSpread) {
        this.requireSpread = requireSpread;
    }

    @Override
    public void reset() {
        super.reset();

        // checkTimer is not reset here.
        gateId = 0;
        occupants.clear();
        pendingTarget = null;
        opened = false;
        for (AnimatedGate gate : switches) {
            gate.snapOpen();
        }
    }
}
