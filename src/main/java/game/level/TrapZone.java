/*
 * A fixed trigger area that holds stone traps. The first contact from a Hero or DuckEnemy turns
 * off its collision and starts every trap. reset() re-arms the zone and resets each trap.
 */
package game.level;

import com.badlogic.gdx.utils.Array;

import app.collision.GameActor;
import game.enemy.DuckEnemy;
import game.enemy.Hero;

public class TrapZone extends GameActor {

    private Array traps = new Array();

    private int zoneId;

    public TrapZone(int zoneId, float width, float height) {
        setBodySize(width, height);
        this.zoneId = zoneId;
        setGravityScale(0);
        setMovable(false);
    }

    public void addTrap(StoneTrap trap) {
        traps.add(trap);
    }

    public int getZoneId() {
        return zoneId;
    }

    @Override
    public void onContact(GameActor target) {
        if (target instanceof Hero || target instanceof DuckEnemy) {
            // Turning collision off stops repeat triggers until reset(); StoneTrap.start also
            // ignores repeats.
            setCollidable(false);

            for (Object obj : traps) {
                StoneTrap trap = (StoneTrap) obj;
                trap.start();
            }
        }
    }

    public void reset() {
        setCollidable(true);
        for (Object obj : traps) {
            StoneTrap trap = (StoneTrap) obj;
            trap.reset();
        }
    }
}
