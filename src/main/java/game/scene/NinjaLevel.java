/*
 * Scripts an ambush as a small state machine in phase2. Touching the "nj_block1" zone (phase 1)
 * freezes the player. Timed steps then send the ninja (actor 92) chasing with a smoke bomb, then
 * into phase 2. In phase 2, act2 steers the ninja to 150 units right of the player and swaps it
 * for the NinjaBoss npc built from "npc_ninja" (phase 3). Collecting that npc drops a bomb, dashes
 * the ninja back toward its start and, after three seconds, clears the state to phase 0. At night,
 * Decoration actors are removed, and a Decoration HUD event sends the player back to "self_2".
 */
package game.scene;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.ralronix.poconghunter3.GamePrefs;

import game.objects.Decoration;
import game.objects.GameObject;

import app.collision.GameActor;

import game.enemy.NinjaBoss;
import game.enemy.NinjaEnemy;
import game.enemy.Npc;
import game.level.LevelScreen;
import game.level.SmokeBombTrap;

public class NinjaLevel extends LevelScreen
{
    /**
     * 0 is idle, 1 is triggered, 2 is approaching, 3 is npc shown and 4 is escaping. act2 and
     * handleCollected act only on phases 2 and 3.
     */
    private int phase2;
    /**
     * The ninja's map x, recorded in loadLevel. dashNpcAway returns the ninja to 64 units past it.
     */
    private float startX;
    private NinjaEnemy ninja;
    /**
     * Created from the "npc_ninja" rectangle. loadLevel uses it right after super.loadLevel, so it
     * must exist by then.
     */
    private NinjaBoss npc;
    private GameActor blockTrigger;

    public NinjaLevel(String s, Config config)
    {
        super(s, config);
    }

    private void dashNpcAway()
    {
        // Swaps the visible npc back to the ninja at the same x, facing right. The ninja runs to
        // startX + 64 over 1.5 s.
        npc.setVisible(false);
        ninja.setX(npc.getX());
        ninja.setScaleX(1f);
        ninja.setVisible(true);

        ninja.addAction(Actions.moveTo(startX + 64f, ninja.getY(), 1.5f));
        ninja.startJumpRun();
        hideOverlay();
    }

    private void resetState()
    {
        // act2 only reads the ninja in phase 2, and phase is reset to 0 here together with the
        // reference.
        ninja = null;
        phase2 = 0;
        // These zero values undo the 1000 s stun and standby timer set when the trigger fired.
        player.stun(0f);
        player.setStandbyTimer(0f);
        showHud();
    }

    private void returnToSelf()
    {
        startDelayedTransition(player, "self_2");
    }

    private void attachPlayerTarget()
    {
        // The ninja is added back to the world here, since loadLevel disabled it.
        addToWorld(ninja);
        ninja.beginChase(player);
        ninja.setMaxSpeed(1000f);
    }

    private void attachBomb()
    {
        ninja.holdProjectile(new SmokeBombTrap());
    }

    private void finishApproach()
    {
        ninja.startJumpRun();
        phase2 = 2;
    }

    private void activateNpc()
    {
        npc.setInteractable(true);
        handleTargetDetected(npc);
    }

    @Override
    protected void loadLevel()
    {
        super.loadLevel();

        // Id 92 must be a NinjaEnemy. It stays disabled until the trigger.
        ninja = (NinjaEnemy) findActorById(92);
        setActorEnabled(ninja, false);
        startX = ninja.getX();

        npc.setVisible(false);
        npc.setInteractable(false);

        if (isNightPhase())
        {
            for (GameActor a : actors)
            {
                if (a instanceof Decoration)
                {
                    removeActor(a);
                }
            }
        }
    }

    @Override
    protected void onNpcCreated(String actorId)
    {
        super.onNpcCreated(actorId);
        // When the "self_2" actor appears, the player is released and event "vill_2" is posted
        // with value 1.
        if (actorId.equals("self_2"))
        {
            player.stun(0f);
            postEvent("vill_2", 1);
        }
    }

    @Override
    protected void createEntityFromObject(MapObject object)
    {
        super.createEntityFromObject(object);
        String name = object.getName();
        if (object instanceof RectangleMapObject)
        {
            Rectangle r = ((RectangleMapObject) object).getRectangle();
            if (name.equals("nj_block1"))
            {
                blockTrigger = new GameActor();
                blockTrigger.setBodySize(r.width, r.height);
                // The rectangle's corner is converted to the actor's centre, as with other sensor
                // zones.
                blockTrigger.setX(r.x + r.width / 2f);
                blockTrigger.setY(r.y + r.height / 2f);
                blockTrigger.setCollidable(false);
                blockTrigger.setDrag(0f);
                addToWorld(blockTrigger);
            }
            else if (name.equals("npc_ninja"))
            {
                npc = new NinjaBoss();
                npc.setX(r.x + r.width / 2f);
                // Centred horizontally, with y offset by half the npc's height so its bottom rests
                // on the rectangle's bottom edge.
                npc.setY(r.y + npc.getHeight() / 2f);
                addToWorld(npc);
            }
        }
    }

    private static void emptyStep()
    {
    }

    private boolean isNightPhase()
    {
        int chapter = GamePrefs.getInstance().getPpggrrsstValue();
        int day = GamePrefs.getInstance().getPggllvvValue();
        // True only in chapter 3 on days 1 to 4. For example, day 4 is true, while days 0 and 5
        // are false.
        return chapter == 3 && day > 0 && day <= 4;
    }

    @Override
    protected boolean handleCollision(GameActor actor)
    {
        boolean result = super.handleCollision(actor);
        if (actor == blockTrigger)
        {
            final NinjaLevel m = this;
            phase2 = 1;
            // The trigger is removed so it fires once. The 1000 s stun and standby hold the player
            // until resetState clears them.
            removeActor(blockTrigger);
            player.stun(1000f);
            player.setStandbyTimer(1000f);
            playBattleStartSound(false);
            hideOverlay();
            // The order matters. The ninja is added and chasing at 0.6 s before the bomb is
            // attached at 1 s, and phase 2 starts at 2.8 s.
            scheduler.addOneShot(0.6f, new Runnable()
            {
                public void run() { m.attachPlayerTarget(); }
            });
            scheduler.addOneShot(1f, new Runnable()
            {
                public void run() { m.attachBomb(); }
            });
            scheduler.addOneShot(2.8f, new Runnable()
            {
                public void run() { m.finishApproach(); }
            });
        }
        return result;
    }

    @Override
    protected void failLevel()
    {
        super.failLevel();
        player.refillStamina();
    }

    @Override
    protected void act2(float delta)
    {
        super.act2(delta);
        if (phase2 == 2)
        {
            final NinjaLevel m = this;
            // The target is recomputed every frame, but a new move only starts when the previous
            // one has finished.
            float targetX = player.getX() + 150f;
            // When no action is running, a 1.5 s move toward the current target starts and the
            // check is skipped for this frame.
            if (ninja.getActions().size == 0)
            {
                ninja.addAction(Actions.moveTo(targetX, ninja.getY(), 1.5f));
                return;
            }
            // True whenever the ninja is less than 32 units right of the target. For example, with
            // the player at 500 the target is 650, so a ninja moving left swaps out below x 682.
            if (ninja.getX() < targetX + 32f)
            {
                ninja.clearActions();
                ninja.enterIdle();
                ninja.setVisible(false);
                npc.setVisible(true);
                npc.setX(ninja.getX());
                npc.setScaleX(-1f);
                scheduler.addOneShot(1f, new Runnable()
                {
                    public void run() { m.activateNpc(); }
                });
                // Moving to phase 3 makes this swap run once.
                phase2 = 3;
            }
        }
    }

    @Override
    protected void handleCollected(Npc actor, int dropChance)
    {
        super.handleCollected(actor, dropChance);
        if (actor == npc)
        {
            final NinjaLevel m = this;
            npc.setInteractable(false);
            // The npc is made non-interactable on every collection, but the escape only runs in
            // phase 3. Phase 4 stops it from repeating.
            if (phase2 == 3)
            {
                SmokeBombTrap bomb = new SmokeBombTrap();
                // The bomb lands 20 units left of the npc's centre, at its feet.
                bomb.setX(npc.getCenterX() - 20f);
                bomb.setY(npc.getY());
                addToWorld(bomb);
                scheduler.addOneShot(1f, new Runnable()
                {
                    public void run() { m.dashNpcAway(); }
                });
                scheduler.addOneShot(2.5f, new Runnable()
                {
                    public void run() { NinjaLevel.emptyStep(); }
                });
                scheduler.addOneShot(3f, new Runnable()
                {
                    public void run() { m.resetState(); }
                });
                phase2 = 4;
            }
        }
    }

    @Override
    protected void onHudEvent(GameObject hudObject)
    {
        super.onHudEvent(hudObject);
        if (hudObject instanceof Decoration)
        {
            final NinjaLevel m = this;
            // The player is held for 10 s, while the transition to "self_2" begins after one
            // second.
            player.stun(10f);
            scheduler.addOneShot(1f, new Runnable()
            {
                public void run() { m.returnToSelf(); }
            });
        }
    }
}
