package game.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.collision.GameActor;
import app.game4.Inventory;
import app.screen.BaseScreen;

import com.badlogic.gdx.scenes.scene2d.Actor;

import game.enemy.BaseEnemy;
import game.enemy.Npc;
import game.hud.DialogBox;
import game.level.Door;
import game.level.LevelFixture;
import game.level.LevelScreen;
import game.level.Lever;

import org.junit.After;
import org.junit.Test;

import testsupport.Find;
import testsupport.Headless;

/**
 * The world map's places 0-1, 0-3, 5 and 10 play on from their maps' data: the coliseum is wide
 * enough for its waves, the farewell's "Wait" brings the slingshot and asks again, the ticket box
 * opens its bridge, and the rival talks, walks off and leaves the fade to the hero.
 */
public class WorldPlacesTest {

    @After
    public void close() {
        LevelFixture.close();
    }

    /** Taps the open dialog on to its end, choosing the answer with the index where one is asked. */
    private static void talkThrough(LevelFixture f, String answer) {
        for (int i = 0; i < 30 && !Find.ofType(f.level, DialogBox.class).isEmpty(); i++) {
            DialogBox box = Find.ofType(f.level, DialogBox.class).get(0);
            Actor chosen = Headless.call(() -> box.findActor(answer));
            Headless.tap(chosen != null ? chosen : box);
            Headless.advance(0.5f);
        }
    }

    /** Place 0-1: after the villager's talk the waves come between x 1500 and the map's end less 300. */
    @Test
    public void theColiseumsWavesComeAfterTheVillagersTalk() {
        LevelFixture f = new LevelFixture("vill_0_col");
        Npc villager = Headless.call(() -> f.level.findSceneByFile("v1_p3"));
        BossWaveLevel level = (BossWaveLevel) f.level;
        Headless.run(() -> level.handleCollected(villager, -1));
        Headless.advance(10f);
        BaseEnemy enemy = f.find(BaseEnemy.class);
        assertTrue(enemy != null && enemy.getX() >= 1500);
    }

    /** Place 0-3: "Wait" brings the farmer's slingshot, and the question comes again: "Come" ends it. */
    @Test
    public void waitingBringsTheSlingshotAndComingEndsTheFarewell() {
        LevelFixture f = new LevelFixture("vill_0_end");
        Npc villager = Headless.call(() -> f.level.findSceneByFile("v1_p3"));
        Headless.run(() -> f.level.handleTargetDetected(villager));
        talkThrough(f, "1");
        Headless.advance(1.5f);
        talkThrough(f, "");
        Headless.advance(3f);
        Headless.run(() -> f.level.handleTargetDetected(villager));
        talkThrough(f, "0");
        Headless.advance(17f);
        assertTrue(f.results.contains(BetrayalLevel.INTRO_ID));
    }

    /** Place 5: paying the ticket with enough coins opens the bridge (the lever with index 1). */
    @Test
    public void payingTheTicketOpensTheBridge() {
        LevelFixture f = new LevelFixture("vill_5");
        Npc ticketBox = null;
        for (Npc npc : f.all(Npc.class)) {
            if (npc.getDialogText().equals("vill_5_p2")) {
                ticketBox = npc;
            }
        }
        Npc box = ticketBox;
        Headless.run(() -> {
            Inventory.getInstance().addGold(1000);
            ((HauntedForestScene) f.level).handleCollected(box, 0);
        });
        for (Lever lever : f.all(Lever.class)) {
            assertFalse(lever.getIndex() == 1 && lever.isSolid());
        }
    }

    /** Place 10: the rival talks and walks off; then the hero's step into the "s1" box fades out. */
    @Test
    public void theRivalWalksOffAndTheFadeFollows() {
        LevelFixture f = new LevelFixture("vill_9");
        Npc rival = Headless.call(() -> f.level.findSceneByFile("hero2"));
        Headless.run(() -> f.level.handleTargetDetected(rival));
        talkThrough(f, "");
        Headless.advance(5f);
        GameActor hero = f.level.getPlayer();
        Headless.run(() -> hero.setPosition(288, hero.getY()));
        Headless.advance(3f);
        assertTrue(f.results.contains(FadeOutLevel.FADE_OUT_EVENT_ID));
    }

    /**
     * goa_kes and goa_kes2 open from vill_2's doors, vill_7_0 from vill_7_1's, and each door
     * inside leads back to the one the hero came by; the hero who comes into goa_kes meets Kes's
     * chat, which gives equipment 10.
     */
    @Test
    public void doorsLeadIntoTheKesCavesAndVillSevenZeroAndBack() {
        for (String[] way : new String[][]{{"vill_2", "goa_kes"}, {"vill_2", "goa_kes2"}, {"vill_7_1", "vill_7_0"}}) {
            LevelFixture from = new LevelFixture(way[0]);
            Door door = null;
            for (Door each : from.all(Door.class)) {
                if (each.getMapName().equals(way[1])) {
                    door = each;
                }
            }
            // The hero who comes back is put at the first actor with the door's id: the door.
            assertSame(door, from.byId(door.getId()));
            Headless.run(door::closeDoor);
            BaseScreen.ScreenData in = from.last(LevelScreen.EVENT_POPUP);
            LevelFixture.close();
            LevelFixture to = new LevelFixture(way[1]);
            Headless.run(() -> to.level.moveHeroToObject(in.getIntValue(), way[0]));
            Headless.advance(4f);
            if (way[1].equals("goa_kes")) {
                assertTrue(Headless.call(() -> Inventory.getInstance().hasEquipment(10)));
            }
            Door back = to.byId(in.getIntValue());
            Headless.run(back::closeDoor);
            assertEquals(way[0], to.last(LevelScreen.EVENT_POPUP).getStringValue());
            assertEquals(door.getId(), to.last(LevelScreen.EVENT_POPUP).getIntValue());
            LevelFixture.close();
        }
    }
}
