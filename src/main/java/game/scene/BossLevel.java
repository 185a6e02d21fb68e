/*
 * Runs a boss fight against a BatBoss that is clamped to x 8100–9200 as soon as it is added.
 * loadLevel collects four Stones (ids 112–115) and four PoisonGas actors (ids 6, 7, 13, 14), and
 * finds the first Pickup whose value is 1. onTensionLevel watches the falling tension value and
 * fires one-time events as it crosses 0.66, 0.5 and 0.25. Each impact on the bat switches the gas
 * on for three seconds. Once the bat's stamina ratio is below 0.6, an impact also breaks every
 * stone. resetLevel rebuilds the stones and restores the bat.
 */
package game.scene;

import com.badlogic.gdx.utils.Array;

import game.enemy.BatBoss;
import game.enemy.Pickup;
import game.level.Stone;
import game.level.SwitchDoor;

import app.collision.GameActor;
import app.game.PoisonGas;

public class BossLevel extends TensionScreen
{
    /**
     * The first Pickup with value 1. It is collected when tension crosses 0.5.
     */
    private Pickup bossEnemy;
    private BatBoss playerShip;
    /**
     * The previous tension value, used to detect crossings. Starting at 1 lets the first value
     * below a threshold fire that threshold's event.
     */
    private float lastProgress;
    private Array<Stone> switches;
    private Array<PoisonGas> toggleables;

    public BossLevel(String s, Config config)
    {
        super(s, config);
        toggleables = new Array<PoisonGas>();
        switches = new Array<Stone>();
        lastProgress = 1f;
    }

    @Override
    protected void onActorAdded(GameActor actor)
    {
        super.onActorAdded(actor);
        if (actor instanceof BatBoss)
        {
            playerShip = (BatBoss) actor;
            playerShip.setXBounds(8100f, 9200f);
        }
    }

    @Override
    public void resetLevel(String s)
    {
        super.resetLevel(s);
        // The stone list must be rebuilt because onImpact empties it after breaking the stones.
        resetSwitches();
        // The stones stand again, so the bat comes back whole to break them: its stamina rising
        // above the thresholds lets their events fire again, and a beaten bat revives with its body.
        boolean beaten = playerShip.isDead();
        playerShip.refillStamina();
        if (beaten)
        {
            playerShip.setCollidable(true);
            playerShip.startRevive();
        }
    }

    private void resetSwitches()
    {
        // The list is cleared first so repeated calls do not add duplicates. Each id must name a
        // Stone, or the cast fails.
        switches.clear();
        switches.add((Stone) findActorById(112));
        switches.add((Stone) findActorById(113));
        switches.add((Stone) findActorById(114));
        switches.add((Stone) findActorById(115));

        for (Stone stone : switches)
            stone.setBreakable(false);
    }

    @Override
    protected void loadLevel()
    {
        super.loadLevel();

        toggleables.add((PoisonGas) findActorById(6));
        toggleables.add((PoisonGas) findActorById(7));
        toggleables.add((PoisonGas) findActorById(13));
        toggleables.add((PoisonGas) findActorById(14));

        resetSwitches();
        // The gas starts off and is only switched on for a short time by impacts.
        setToggles(false);

        for (GameActor a : actors)
        {
            if (a instanceof Pickup)
            {
                Pickup npcActor = (Pickup) a;
                if (npcActor.getValue() == 1)
                {
                    bossEnemy = npcActor;
                    break;
                }
            }
        }

        for (GameActor actor : actors)
        {
            if (actor instanceof SwitchDoor)
            {
                SwitchDoor door = (SwitchDoor) actor;
                // Doors that start open are disabled.
                if (door.isOpen())
                {
                    door.setEnabled(false);
                }
            }
        }
    }

    private void setToggles(boolean b)
    {
        for (PoisonGas p : toggleables)
        {
            p.setEnabled(b);
        }
    }

    private void deactivateToggles()
    {
        setToggles(false);
    }

    @Override
    protected void onTensionLevel(float k)
    {
        super.onTensionLevel(k);
        // Each block fires only when k moves from above its threshold to at or below it. For
        // example, going from 0.6 to 0.2 in one call fires both the 0.5 and 0.25 blocks but not
        // 0.66, because lastProgress is already 0.6.
        if (k <= 0.66f && lastProgress > 0.66f)
        {
            playerShip.setDashEnabled(true);
        }
        if (k <= 0.5f && lastProgress > 0.5f)
        {
            bossEnemy.collect();
            playerShip.setFireEnabled(true);

            playerShip.queueSpawn("enemy1");
            playerShip.queueSpawn("enemy1_1");
            playerShip.queueSpawn("enemy1_1");
            playerShip.queueSpawn("enemy4_1");
        }
        if (k <= 0.25f && lastProgress > 0.25f)
        {
            playerShip.queueSpawn("enemy14");
            playerShip.queueSpawn("enemy14");
        }
        lastProgress = k;
    }

    @Override
    protected void onImpact(GameActor actor)
    {
        super.onImpact(actor);
        if (actor instanceof BatBoss)
        {
            setToggles(true);
            final BossLevel m = this;
            // Every impact schedules its own switch-off three seconds later. With overlapping
            // impacts, the earliest switch-off turns the gas off.
            scheduler.addOneShot(3f, new Runnable()
            {
                public void run() { m.deactivateToggles(); }
            });
            // Once stamina is below 60%, every stone breaks. The list is then emptied, so later
            // impacts break nothing until resetLevel refills it.
            if (playerShip.getStaminaRatio() < 0.6f)
            {
                for (Stone stone : switches)
                {
                    stone.breakStone();
                }
                switches.clear();
            }
        }
    }

    @Override
    protected void scheduleCleanup()
    {
        // Cleanup is only scheduled while the player is visible.
        if (player.isVisible())
        {
            super.scheduleCleanup();
        }
    }
}
