/*
 * Drives the "npc5" villager across a day cycle stored in preferences. Its animation events play
 * snoring or a thunderstorm, but only while the villager is active. In the night phase (chapter 3,
 * days 1 to 4), configureVillager runs 0.3 s after load and picks the visible "uc" actor and the
 * animation by day. Otherwise a three-step dialog runs. "vill_2_p1" becomes "vill_2_p1_b" when
 * inventory item 13 is held. Collecting in "_b" hands the item over and moves to "_c", and
 * collecting in "_c" saves progress and ends the day with result 0.
 */
package game.scene;

import game.item.Pickup;

import com.ralronix.poconghunter3.GamePrefs;

import app.game4.Inventory;
import app.game4.SoundManager;
import app.spine.SpineActor;

import game.enemy.CharacterActor;
import game.enemy.Npc;
import game.level.LevelScreen;

public class VillageLevel extends LevelScreen
{
    private Npc villager;

    public VillageLevel(String s, Config config)
    {
        super(s, config);
    }

    private void removeVillager()
    {
        handleTargetDetected(villager);
    }

    private void finishDay()
    {
        GamePrefs.getInstance().flush();
        postLevelResult(0);
    }

    private void configureVillager()
    {
        // Day mapping: days below 3 show "uc1" and others show "uc2". Days up to 2 use "work", day
        // 3 "sleep" and day 4 "work2"; other days keep the current animation.
        int day = GamePrefs.getInstance().getPggllvvValue();
        villager.setScaleX(1f);
        villager.setFlippable(false);
        // Clearing the dialog key means the vill_2 checks in loadDialogScene cannot match at
        // night.
        villager.setDialogText("");

        if (day < 3)
        {
            setNamedActorVisible("uc1", true);
            setNamedActorVisible("uc2", false);
        }
        else
        {
            setNamedActorVisible("uc1", false);
            setNamedActorVisible("uc2", true);
        }

        if (day <= 2)
        {
            villager.getAnimation().setAnimation("work", true, 1f);
        }
        else if (day == 3)
        {
            villager.getAnimation().setAnimation("sleep", true, 1f);
        }
        else if (day == 4)
        {
            villager.getAnimation().setAnimation("work2", true, 1f);
        }

        villager.setSpeakInterval(9000f);
    }

    private boolean isNightPhase()
    {
        int chapter = GamePrefs.getInstance().getPpggrrsstValue();
        int day = GamePrefs.getInstance().getPggllvvValue();
        return chapter == 3 && day > 0 && day <= 4;
    }

    @Override
    protected void loadLevel()
    {
        super.loadLevel();
        villager = findSceneByFile("npc5");
        villager.getAnimation().setEventListener(new SpineActor.NameCallback()
        {
            @Override
            public void onEvent(String eventName) 
            {
                if (eventName.equals("snore"))
                {
                	if(villager.isActive())
                		SoundManager.getInstance().getParent().playFile("snoring1.ogg");
                }
                else if (eventName.equals("thunder"))
                {
                	if(villager.isActive())
                		playThunderStorm();
                }
            }
        });
        // By default object 1 is enabled and "uc2" is hidden. configureVillager may show "uc2"
        // later.
        setObjectEnabled(1, true);
        setNamedActorVisible("uc2", false);
        if (isNightPhase())
        {
            final VillageLevel m = this;
            // The night setup is deferred by 0.3 s instead of running during the load.
            scheduler.addOneShot(0.3f, new Runnable()
            {
                public void run() { m.configureVillager(); }
            });
            setObjectEnabled(1, true);
        }
    }

    @Override
    protected void loadDialogScene(Npc actor, CharacterActor characterActor)
    {
        // The key is swapped just before the base loads the dialog, so the base shows the "_b"
        // text when item 13 is held.
        if (actor == villager && villager.getDialogText().equals("vill_2_p1") && Inventory.getInstance().hasItem(13))
        {
            actor.setDialogText("vill_2_p1_b");
        }
        super.loadDialogScene(actor, characterActor);
    }

    @Override
    protected void handleCollected(Npc actor, int npcId)
    {
        super.handleCollected(actor, npcId);
        if (actor == villager && !isNightPhase())
        {
            final VillageLevel m = this;
            // Any daytime collection of the villager disables object 1, whatever the dialog step.
            setObjectEnabled(1, false);

            if (actor.getDialogText().equals("vill_2_p1_b"))
            {
                // The item leaves the inventory and reappears as a non-solid world pickup.
                Inventory.getInstance().removeItemById(13);
                Pickup p = Pickup.create(13, null);
                p.setY(player.getY());
                // Halfway between player and villager. For example, a player at 100 and a villager
                // at 300 give x 200.
                p.setX(player.getX() + (actor.getX() - player.getX()) / 2f);

                p.setSolid(false);
                addToWorld(p);
                // Set after addToWorld so the pickup draws at the player's depth.
                p.setZIndex(player.getZIndex());
                player.stun(5f);
                // Moving to "_c" makes the next collection take the day-ending branch.
                villager.setDialogText("vill_2_p1_c");
                scheduler.addOneShot(2f, new Runnable()
                {
                    public void run() { m.removeVillager(); }
                });
            }
            else if (actor.getDialogText().equals("vill_2_p1_c"))
            {
                GamePrefs.getInstance().setPggllvvliidi(1);
                // The progress value and the inventory are saved before finishDay flushes the
                // preferences and posts the result.
                Inventory.getInstance().saveAll();
                scheduler.addOneShot(0.3f, new Runnable()
                {
                    public void run() { m.finishDay(); }
                });
            }
        }
    }
}
