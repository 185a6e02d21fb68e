/*
 * Named, numbered spawn point that holds a queue of enemies taken out of the world and signals
 * when the next one should appear. enqueue keeps the queue sorted by ascending depth. While the
 * spawner is active and the queue is not empty, update fires SPAWN_EVENT about once a second, and
 * listeners take enemies with dequeue. A separate map gives each actor a 0.3-second cooldown that
 * update counts down and isReady checks. allowsType filters by the numeric types read in
 * parseAllowedTypes.
 */
package game.level;

import com.badlogic.gdx.utils.Array;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.collision.GameActor;
import app.events.IdGenerator;
import app.screen.UiUtils;
import game.enemy.BaseEnemy;

public class Spawner extends GameActor {

    /**
     * Event id drawn from the shared generator, so it cannot collide with other ids obtained the
     * same way.
     */
    public static final int SPAWN_EVENT = IdGenerator.nextId();

    private float spawnTimer;
    /**
     * Holds boxed Integer values; the raw type lets contains take a plain int, which is autoboxed.
     */
    private Array allowedTypes = new Array<Integer>();
    private Array<BaseEnemy> queue = new Array<BaseEnemy>();
    /**
     * Maps an actor to the seconds left before it is ready again; an entry is dropped once that
     * value goes below zero.
     */
    private Map<GameActor,Float> cooldowns = new HashMap<GameActor,Float>();
    private String name;
    private int id;

    public Spawner(String name, int id) {
        this.name = name;
        this.id = id;

        setBodySize(88, 32);

        setVelocity(0, 0);
        setGravityEnabled(false);
    }

    @Override
    public void update(float delta) {
        super.update(delta);

        // Update cooldown list

        for (Iterator<Map.Entry<GameActor,Float>> it = cooldowns.entrySet().iterator(); it.hasNext();) {
            Map.Entry<GameActor,Float> entry = it.next();
            float t = entry.getValue();
            t -= delta;
            entry.setValue(t);
            if (t < 0) {
                it.remove();
            }
        }

        // Fire spawn event

        if (!isActive() || queue.size <= 0) {
            return;
        }
        spawnTimer = spawnTimer - delta;
        if (spawnTimer < 0) {
            // Fire spawn event!
            spawnTimer = 1;
            fireEvent(SPAWN_EVENT);
        }
    }

    public void enqueue(BaseEnemy enemy) {
        // Identity check, so the same enemy is never queued twice.
        if (queue.contains(enemy, true)) {
            return;
        }
        queue.add(enemy);
        // The enemy leaves the world here and stays only in the queue until it is dequeued.
        enemy.destroy();

        // Sort

        queue.sort(new Comparator<BaseEnemy>() {
            public int compareByDepth(BaseEnemy e1, BaseEnemy e2) {
                if (e1.getDepth() < e2.getDepth()) {
                    return -1;
                } else if (e1.getDepth() > e2.getDepth()) {
                    return 1;
                } else {
                    return 0;
                }
            }

            @Override
            public int compare(BaseEnemy o1, BaseEnemy o2) {
                return compareByDepth(o1, o2);
            }
        });
    }

    public void startCooldown(GameActor actor) {
        // Calling it again restarts the full 0.3 seconds rather than adding to the time left.
        cooldowns.put(actor, 0.3f);
    }

    public BaseEnemy dequeue() {
        // Array.get throws when the queue is empty, so callers check hasQueued first.
        BaseEnemy enemy = queue.get(0);
        if (enemy != null) {
            return queue.removeIndex(0);
        } else {
            return null;
        }
    }

    /** Whether enemies still wait in the queue. */
    public boolean hasQueued() {
        return queue.size > 0;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isReady(GameActor actor) {
        return !cooldowns.containsKey(actor);
    }

    public boolean allowsType(int type) {
        // The false flag compares with equals, so boxed integers match by value.
        if (allowedTypes.contains(type, false))
            return true;
        return false;
    }

    public void parseAllowedTypes(String s) {
        String[] types = s.split(",");
        for (String q : types) {
            // Entries that are zero or fail to parse are skipped, so "3,x,5" allows types 3 and 5.
            int type = UiUtils.parseIntOrZero(q);
            if (type != 0)
                allowedTypes.add(type);
        }
    }
}
