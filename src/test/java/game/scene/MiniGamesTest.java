/*
 * Each test builds a mini-game level through ActorFactory, shows it with MenuFixture, drives it
 * headlessly by moving the hero, tapping dialogs and widgets and advancing game time, then checks
 * what the game recorded in GamePrefs, Inventory, the reported events and the level's actors. The
 * static setup runs once before any test, so every level is made with the same game object, stats
 * and selected weapon. Prefs that a level reads on creation are set before level() is called,
 * because the level is built inside that call.
 */
package game.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.collision.BaseActor;
import app.collision.GameActor;
import app.decor.DraggableItem;
import app.decor.ItemRack;
import app.game4.GameHolder;
import app.game4.Inventory;
import app.ids.Weapon;
import app.spine.SpineMeshActor;

import com.badlogic.gdx.utils.IntArray;
import com.ralronix.poconghunter3.BoneRelic;
import com.ralronix.poconghunter3.GameController;
import com.ralronix.poconghunter3.GamePrefs;

import game.enemy.DuckEnemy;
import game.enemy.MonkeyEnemy2;
import game.enemy.Npc;
import game.hud.DialogBox;
import game.level.ActorFactory;
import game.level.AnimatedGate;
import game.level.Chest;
import game.level.LevelScreen;
import game.level.LevelStats;
import game.level.QuizPane;
import game.level.Raft;

import level.StoredPieceView;

import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.Find;
import testsupport.Headless;
import testsupport.MenuFixture;

/** The mini-game scenes, each made as GameController makes it and played to its end. */
public class MiniGamesTest {
    /**
     * Collects every event id the level's listener reports; JUnit 4 makes a new instance for each
     * test method, so each test starts with an empty list.
     */
    private final IntArray events = new IntArray();

    @BeforeClass
    public static void setUp() {
        // Installs a no-op listener only when none is set, so one installed elsewhere is kept.
        if (GameController.iab == null) {
            GameController.iab = (event, value) -> { };
        }
        MenuFixture.start();
        // Prepares stats, Spine, the default actor size, the game object and weapon 1 as the
        // selected weapon at index 0 before any level is created.
        Headless.run(() -> {
            LevelStats.init(GamePrefs.getInstance());
            SpineMeshActor.init();
            BaseActor.setDefaultSize(512, 512);
            GameHolder.game = new BoneRelic("musics");
            Inventory.getInstance().addWeapon(Weapon.forId(1));
            Inventory.getInstance().setSelectedWeapon(0);
        });
    }

    /**
     * The listener appends each event id to events; the one second advanced afterwards lets the
     * new level run before the test acts on it.
     */
    private LevelScreen level(String map) {
        LevelScreen level = MenuFixture.show(() -> ActorFactory.getInstance().create(map, new LevelScreen.Config()),
                (event, data) -> events.add(event));
        Headless.advance(1f);
        return level;
    }

    private static <T extends GameActor> T first(LevelScreen level, Class<T> type) {
        return Find.ofType(level, type).get(0);
    }

    /** Puts the hero on the actor and lets the given time pass. */
    private static void walkTo(LevelScreen level, GameActor actor, float seconds) {
        Headless.run(() -> level.getPlayer().setPosition(actor.getX(), actor.getY()));
        Headless.advance(seconds);
    }

    /** Taps the NPC and then the dialog until it closes. */
    private static void talkTo(LevelScreen level, Npc npc) {
        Headless.run(() -> level.handleTargetDetected(npc));
        finishDialog(level);
    }

    private static void finishDialog(LevelScreen level) {
        // At most 30 taps half a second apart, so up to 15 s of game time; the loop stops once no
        // DialogBox remains, and a dialog still open after that is left open without failing here.
        for (int i = 0; i < 30 && !Find.ofType(level, DialogBox.class).isEmpty(); i++) {
            Headless.tap(Find.ofType(level, DialogBox.class).get(0));
            Headless.advance(0.5f);
        }
    }

    @Test
    public void theSlingshotChestGivesTheSlingshotAndExplainsItsBullets() {
        LevelScreen level = level("slingshot");
        // Two seconds on the chest are enough for it to open and grant equipment 8.
        walkTo(level, first(level, Chest.class), 2f);
        assertTrue(Headless.call(() -> Inventory.getInstance().hasEquipment(8)));
        assertNotNull(Find.text(level, "Peluru"));
    }

    @Test
    public void reachingTheRaftFinishRecordsTheStepAndEndsTheLevel() {
        Headless.run(() -> {
            // Set before level() so vill_6 starts from these values; reaching the finish must then
            // make getPggllvvValue return 1.
            GamePrefs.getInstance().setPpggrrsst(7);
            GamePrefs.getInstance().setPggllvvliidi(0);
        });
        LevelScreen level = level("vill_6");
        Raft raft = first(level, Raft.class);
        // On the map's vill6_finish rectangle, on the far bank.
        Headless.run(() -> level.getPlayer().setPosition(1408, raft.getY()));
        Headless.advance(2f);
        assertEquals(1, Headless.call(() -> GamePrefs.getInstance().getPggllvvValue()).intValue());
        assertTrue(events.contains(LevelScreen.TYPE_PORTAL));
    }

    @Test
    public void theDuckBroughtToTheExitFinishesTheChase() {
        Headless.run(() -> {
            GamePrefs.getInstance().setPpggrrsst(4);
            GamePrefs.getInstance().setPggllvvliidi(0);
        });
        LevelScreen level = level("vill_3");
        Npc villager = first(level, Npc.class);
        DuckEnemy duck = first(level, DuckEnemy.class);
        // The first talk activates the duck; moving it to x 1536 must deactivate it within 2 s,
        // and only then does the second talk finish the chase.
        talkTo(level, villager);
        assertTrue(duck.isActive());
        Headless.run(() -> duck.setPosition(1536, duck.getY()));
        Headless.advance(2f);
        assertFalse(duck.isActive());
        talkTo(level, villager);
        assertEquals(1, Headless.call(() -> GamePrefs.getInstance().getPggllvvValue()).intValue());
        assertTrue(events.contains(LevelScreen.TYPE_PORTAL));
    }

    @Test
    public void talkingToKunTurnsHimIntoAMonkeyAndStartsTheTug() {
        LevelScreen level = level("island_1");
        Npc kun = level.findActorById(6);
        // Counted before the talk, so the check below expects exactly one more MonkeyEnemy2, with
        // Kun removed from the world and every gate at its maximum height.
        int monkeys = Find.ofType(level, MonkeyEnemy2.class).size();
        talkTo(level, kun);
        Headless.advance(2f);
        assertEquals(null, kun.getWorld());
        assertEquals(monkeys + 1, Find.ofType(level, MonkeyEnemy2.class).size());
        for (AnimatedGate gate : Find.ofType(level, AnimatedGate.class)) {
            assertEquals(gate.getMaxHeight(), gate.getHeight(), 0f);
        }
    }

    @Test
    public void theRightWordAnswersTheDaysQuizAndPaysAPickup() {
        Headless.run(() -> GamePrefs.getInstance().setJourneyStarted());
        LevelScreen level = level("vill_0_house_2");
        Npc host = level.findActorById(6);
        Headless.run(() -> level.handleTargetDetected(host));
        // Up to five dialog taps, stopping as soon as the QuizPane appears.
        for (int i = 0; i < 5 && Find.ofType(level, QuizPane.class).isEmpty(); i++) {
            Headless.tap(Find.ofType(level, DialogBox.class).get(0));
            Headless.advance(0.5f);
        }
        QuizPane pane = Find.ofType(level, QuizPane.class).get(0);
        int question = Headless.call(() -> GamePrefs.getInstance().getQwwzzzValue());
        // The answer is column 1 of the row whose index is the current question.
        String answer = Headless.call(() -> new app.events.CsvReader(com.badlogic.gdx.Gdx.files.internal("asbun.csv").readString()).cell(question, 1));
        String revealed = Headless.call(() -> GamePrefs.getInstance().getQzzzzpp());
        for (int i = 0; i < answer.length(); i++) {
            // Only letters not yet revealed are tapped: with answer "ABC" and revealed "A C", only
            // 'B' is tapped; an empty revealed string means every letter is tapped, each by the
            // first actor named with that letter.
            if (revealed.isEmpty() || revealed.charAt(i) == ' ') {
                String letter = String.valueOf(answer.charAt(i));
                Headless.tap(Find.all(pane).stream().filter(a -> letter.equals(a.getName())).findFirst().get());
            }
        }
        Headless.tap(Find.text(pane, "Jawab"));
        Headless.advance(0.5f);
        finishDialog(level);
        // A right answer stores the question in the sasas list, resets the current question to -1
        // and spawns one Pickup.
        assertTrue(Headless.call(() -> java.util.Arrays.stream(GamePrefs.getInstance().getSasasList()).anyMatch(q -> q == question)));
        assertEquals(-1, Headless.call(() -> GamePrefs.getInstance().getQwwzzzValue()).intValue());
        assertEquals(1, Find.ofType(level, game.item.Pickup.class).size());
    }

    @Test
    public void aPieceFromTheChestIsPlacedInTheRoomAndKept() {
        // Added before the level is made so the stored piece view has a piece to offer.
        Headless.run(() -> GamePrefs.getInstance().addDcrValue(1));
        LevelScreen level = level("vill_0_house_hero");
        // Tapping the stored piece spawns a DraggableItem; tapping its rack places the piece,
        // which is then recorded in the place list and in the stored string, the drag item leaves
        // the stage and the rack becomes a direct actor of the level.
        Headless.tap(Find.ofType(level, StoredPieceView.class).get(0));
        Headless.advance(0.5f);
        DraggableItem drag = Find.ofType(level, DraggableItem.class).get(0);
        ItemRack rack = Find.ofType(drag, ItemRack.class).get(0);
        Headless.tap(rack);
        Headless.advance(0.5f);
        assertEquals(1, Headless.call(() -> GamePrefs.getInstance().getPlcList()).length);
        assertTrue(Headless.call(() -> GamePrefs.getInstance().getString("hhh_dcrrioi111", "")).contains("type=1"));
        assertEquals(null, drag.getStage());
        assertTrue(level.getActors().contains(rack, true));
    }

    @Test
    public void aHitLeftUnresetDropsTheChair() {
        LevelScreen level = level("level_boss9");
        app.scenery.Chair chair = level.findActorById(432);
        game.level.Stone stone = level.findActorById(442);
        GameActor enemy = level.findActorById(50);
        // The single hit is left unreset for 16 s, after which the chair must fall with gravity
        // scale 1, be inactive, and the stone must be out of the world.
        Headless.run(() -> level.getPlayer().attack(enemy, 1, 0, 0));
        Headless.advance(16f);
        assertEquals(1f, chair.getGravityScale(), 0f);
        assertFalse(chair.isActive());
        assertEquals(null, stone.getWorld());
    }
}
