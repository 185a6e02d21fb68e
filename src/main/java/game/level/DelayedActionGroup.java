/*
 * Holds a group of enemies, each with its own start delay, and starts them all toward one target
 * at once. updateAll queues a one-shot callback for each eligible enemy on a private TweenManager,
 * and act advances that queue. When a callback fires, it keeps retrying every 0.2 s while the
 * enemy still overlaps the target. Once they no longer overlap, it turns the enemy, starts an
 * attack on a Hero target, and begins stalking. After triggering, the group turns itself inactive
 * until reset clears the enemy list and turns it back on.
 */
package game.level;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;

import app.collision.GameActor;
import app.events.IdGenerator;
import app.screen.TweenManager;

import game.enemy.BaseEnemy;
import game.enemy.Hero;
import game.item.Pickup;

public class DelayedActionGroup extends GameActor {

    public static final int ACTION_FIRST = IdGenerator.nextId();
    public static final int ACTION_SECOND = IdGenerator.nextId();

    private final int priority;
    /**
     * actors and delays are parallel arrays: delays.get(i) is the delay for actors.get(i), so
     * every add or remove must touch both at the same index.
     */
    protected final Array<BaseEnemy> actors = new Array<>();
    private final Array updatables = new Array();
    private final Array delays = new Array();
    /**
     * This queue is advanced only from act, so the scheduled callbacks fire only while this actor
     * is acted on.
     */
    private final TweenManager delayQueue = new TweenManager();

    public DelayedActionGroup(int priority, float x, float y) {
        setPosition(x, y);
        this.priority = priority;
        setCollidable(false);
        depth = 0;
    }

    /**
     * This is an axis-aligned box test. It uses strict comparisons, so boxes whose edges just
     * touch still count as overlapping.
     */
    private boolean overlaps(GameActor a, GameActor b) {
        if (a.getRight() < b.getLeft()) return false;
        if (a.getLeft() > b.getRight()) return false;
        if (a.getTop() < b.getBottom()) return false;
        if (a.getBottom() > b.getTop()) return false;
        return true;
    }

    /**
     * Retries itself every 0.2 s for as long as the two actors overlap, and calls faceTarget once
     * they separate.
     */
    private void updateTarget(BaseEnemy a, GameActor b) {
        if (overlaps(a, b)) {
            scheduleUpdate(a, b, 0.2f);
        } else {
            faceTarget(a, b);
        }
    }

    /**
     * facing 0 turns the enemy toward the target by the sign of scaleX, and attacks only when the
     * target is a Hero. A negative facing forces scaleX to -1. A positive facing leaves the scale
     * alone. beginStalk runs in every case.
     */
    private void faceTarget(BaseEnemy a, GameActor b) {
        final int facing = a.getSpawnData().facing;
        if (facing == 0) {
            if (b.getX() > a.getX()) {
                a.setScaleX(1f);
            } else {
                a.setScaleX(-1f);
            }
            if (b instanceof Hero) {
                a.startAttack((Hero) b);
            }
        } else if (facing < 0) {
            a.setScaleX(-1f);
        }
        a.beginStalk();
    }

    private void scheduleUpdate(final BaseEnemy a, final GameActor b, float delay) {
        delayQueue.addOneShot(delay, () -> updateTarget(a, b));
    }

    /**
     * A repeat of the same instance is ignored. A group id of 0 or below skips the group check.
     * Otherwise the first older entry with the same group is removed. For example, adding C(g2) to
     * [A(g2), B(g3)] gives [B, C].
     */
    public void addActor(BaseEnemy actor, float delay) {
        if (!actors.contains(actor, true)) {
            actors.add(actor);
            delays.add(delay);

            int groupId = actor.getGroup();
            if (groupId <= 0) {
                return;
            }

            // Keep only the newest enemy of a group
            for (int i = 0, l = actors.size - 1; i < l; i++) {
                BaseEnemy b = (BaseEnemy) actors.get(i);
                if (b.getGroup() == groupId) {
                    actors.removeIndex(i);
                    delays.removeIndex(i);
                    return;
                }
            }
        }
    }

    public void addUpdatable(Pickup updatable) {
        if (!updatables.contains(updatable, true)) {
            updatables.add(updatable);
        }
    }

    /**
     * A hook that subclasses can override to leave out some enemies; the default accepts every
     * enemy.
     */
    protected boolean canUpdate(BaseEnemy actor) {
        return true;
    }

    public int getPriority() {
        return priority;
    }

    public void updateAll(final GameActor target) {
        for (int i = 0; i < actors.size; i++) {
            final BaseEnemy a = (BaseEnemy) actors.get(i);
            // Passive enemies get no callback; they only have chasing turned off.
            if (!canUpdate(a) || !a.canTurn()) {
                continue;
            } else if (a.getSpawnData().passive) {
                a.setChaseEnabled(false);
                continue;
            }

            float delay = (float) delays.get(i);
            // Moves the enemy to one of four offsets from the target. MathUtils.random(0, 3)
            // includes both ends, so with a target at x=500 the new x is 340, 404, 596 or 660.
            if (a.getSpawnData().randomX) {
                float x = target.getX();
                a.setX((new float[]{
                        x - 160, x - 96, x + 96, x + 160
                })[MathUtils.random(0, 3)]);
            }
            // a, target and delay are captured separately for each loop pass, so each callback
            // acts on its own enemy.
            delayQueue.addOneShot(delay, new TweenManager.Callback() {
                @Override
                public void run() {
                    if (overlaps(a, target)) {
                        scheduleUpdate(a, target, 0.2f);
                    } else {
                        faceTarget(a, target);
                    }
                }
            });
        }

        for (Object updatable : updatables) {
            ((Pickup) updatable).refresh();
        }

        // The group fires only once until reset turns it active again.
        setActive(false);
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        delayQueue.update(delta);
    }

    /**
     * updatables are left in place, so pickups stay registered across resets.
     */
    public void reset() {
        actors.clear();
        delays.clear();
        delayQueue.clearFinished();
        setActive(true);
    }
}
