/*
 * Stages a scripted encounter with an ascetic figure. loadLevel swaps the first Npc for an
 * AsceticCharacter and decides from the saved quest flags whether the encounter runs at all.
 * Touching the "sensor1" zone freezes the player and, one second later, raises the ascetic 140
 * units. It saves the completion flag and, two seconds after that, hands the ascetic to
 * handleTargetDetected. Collecting the ascetic lowers it 140 units instead. Both moves spawn a
 * dust effect that the scheduler stops after one second and destroys after three.
 */
package game.scene;

import game.item.Pickup;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.ralronix.poconghunter3.GamePrefs;

import app.collision.GameActor;
import app.game4.GameSettings;
import app.game4.SoundManager;
import app.screen.ParticleEffectActor;

import game.enemy.AsceticCharacter;
import game.enemy.Npc;
import game.level.LevelScreen;
import game.level.ParticleCache;

public class AsceticLevel extends LevelScreen
{
    /**
     * Set only when the ascetic is not yet done and the first or second quest is done. While
     * false, loadLevel removes the sensor and deactivates the ascetic, so nothing can trigger.
     */
    private boolean skipIntro;
    /**
     * 0 selects dialog "ascetic_3" and 1 selects "ascetic_3b". It becomes 1 only when skipIntro
     * was set and the third quest is also done.
     */
    private int variant;
    private GameActor sensorZone;
    private AsceticCharacter ascetic;

    public AsceticLevel(String s, Config config)
    {
        super(s, config);
        variant = 0;
        if (GameSettings.debugEnabled)
        {
        }
    }

    private static void stopDust(ParticleEffectActor dust)
    {
        dust.stop();
    }

    /**
     * Disposes the effect's resources first, then detaches the actor from its stage.
     */
    private static void disposeDust(ParticleEffectActor dust)
    {
        dust.dispose();
        dust.remove();
    }

    private void finishSequence()
    {
        raiseAscetic();
    }

    private void removeAscetic()
    {
        handleTargetDetected(ascetic);
    }

    private void lowerAscetic()
    {
        // Mirrors raiseAscetic: the same 140-unit distance and 2 s duration, downward, with an
        // easing that speeds up into the end.
        ascetic.addAction(Actions.moveBy(0f, -140f, 2f, Interpolation.exp5In));
        spawnDust();
    }

    private void raiseAscetic()
    {
        final AsceticLevel m = this;
        // The flag is saved before the animation plays. Any later load then sees isAsceticDone, so
        // skipIntro stays false and the sequence cannot repeat.
        GamePrefs.getInstance().setAsceticDone(true);
        spawnDust();
        ascetic.addAction(Actions.moveBy(0f, 140f, 2f, Interpolation.exp5Out));
        SoundManager.getInstance().getParent().playFile("magic.ogg");
        // The 2 s delay matches the 2 s rise, so removal happens once the movement ends.
        scheduler.addOneShot(2f, new Runnable()
        {
            public void run() { m.removeAscetic(); }
        });
    }

    @Override
    protected void loadLevel()
    {
        super.loadLevel();
        // Preloads the sound that raiseAscetic plays later.
        SoundManager.getInstance().getParent().load("magic.ogg");
        if (!GamePrefs.getInstance().isAsceticDone())
        {
            if (GamePrefs.getInstance().isFirstQuestDone() || GamePrefs.getInstance().isSecondQuestDone())
            {
                skipIntro = true;
                if (GamePrefs.getInstance().isThirdQuestDone())
                {
                    variant = 1;
                }
            }
        }
        // Only the first Npc is replaced; break stops the loop. The new ascetic takes that Npc's
        // position and depth, faces the other way, and the original is deactivated.
        for (GameActor actor : actors)
        {
            if (!(actor instanceof Npc))
                continue;
            int z = actor.getZIndex();
            ascetic = new AsceticCharacter();
            ascetic.setPosition(actor.getX(), actor.getY());
            addToWorld(ascetic);
            // The z index is read before adding and re-applied after addToWorld, so the ascetic
            // draws at the replaced Npc's depth.
            ascetic.setZIndex(z);
            ascetic.setScaleX(-1f);
            ascetic.setDrag(0f);
            if (variant == 0)
            {
                ascetic.setDialogText("ascetic_3");
            }
            else
            {
                ascetic.setDialogText("ascetic_3b");
            }
            actor.setActive(false);
            break;
        }
        if (!skipIntro)
        {
            removeActor(sensorZone);
            ascetic.setActive(false);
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
            if (name.equals("sensor1"))
            {
                sensorZone = new GameActor();
                sensorZone.setBodySize(r.width, r.height);
                // The map rectangle gives its lower-left corner, and the actor is placed by its
                // centre. For example, a 40x20 rectangle at (100, 50) puts the sensor at (120,
                // 60).
                sensorZone.setX(r.x + r.width / 2f);
                sensorZone.setY(r.y + r.height / 2f);
                sensorZone.setCollidable(false);
                sensorZone.setDrag(0f);
                addToWorld(sensorZone);
            }
        }
    }

    @Override
    protected boolean handleCollision(GameActor actor)
    {
        boolean result = super.handleCollision(actor);
        // The sensor is deactivated so the sequence fires once. The very long stun keeps the
        // player still through the rise; finishSequence runs one second later.
        if (actor == sensorZone && sensorZone != null)
        {
            final AsceticLevel m = this;
            sensorZone.setActive(false);
            player.stun(9999f);
            scheduler.addOneShot(1f, new Runnable()
            {
                public void run() { m.finishSequence(); }
            });
        }
        return result;
    }

    @Override
    protected boolean canUseItem(Pickup item)
    {
        // Items of type 7 cannot be used in this level; every other type defers to the base rule.
        if (item.getType() == 7)
        {
            return false;
        }
        return super.canUseItem(item);
    }

    @Override
    protected void handleCollected(Npc actor, int id)
    {
        super.handleCollected(actor, id);
        // Talking to or collecting the ascetic sinks it and holds the player for one second while
        // the dust plays.
        if (actor == ascetic)
        {
            lowerAscetic();
            player.stun(1f);
        }
    }

    private void spawnDust()
    {
        final ParticleEffectActor dust = ParticleCache.getInstance().createEffectActor("particle/dust5");
        dust.setX(ascetic.getX());
        // The dust spawns at the ascetic's x but at a fixed height of 256. Emission stops at 1 s,
        // and the actor is disposed at 3 s, after the remaining particles have had time to fade.
        dust.setY(256f);
        addToMainStage(dust);
        scheduler.addOneShot(1f, new Runnable()
        {
            public void run() { stopDust(dust); }
        });
        scheduler.addOneShot(3f, new Runnable()
        {
            public void run() { disposeDust(dust); }
        });
    }
}
