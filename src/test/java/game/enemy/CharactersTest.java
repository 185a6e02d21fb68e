/*
 * Plays the hero, an enemy and an NPC on the "test_level" map. setUp runs once per class: it
 * serves the maps, starts the menu, prepares stats, Spine and actor sizes, creates a BoneRelic
 * game and gives the player a selected stick. Each test gets a new LevelScreen from level(), which
 * lets one second pass before checks begin. Input reaches the level in two ways: press sends key
 * events between rendered frames, and finger fires touch events straight at an actor. Through
 * these the tests check state changes (idle, run, jump, attack, energize), an enemy's death and
 * drop, a hidden enemy's alpha and an NPC's dialog text.
 */
package game.enemy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.collision.BaseActor;
import app.game4.GameHolder;
import app.game4.Inventory;
import app.ids.Weapon;
import app.spine.SpineMeshActor;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.ralronix.poconghunter3.BoneRelic;
import com.ralronix.poconghunter3.GameController;
import com.ralronix.poconghunter3.GamePrefs;

import effects.BoneStepEffect;

import game.hud.DialogBox;
import game.hud.DirectionPad;
import game.level.ActorFactory;
import game.level.LevelFixture;
import game.level.LevelScreen;
import game.level.LevelStats;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.Find;
import testsupport.Headless;
import testsupport.MenuFixture;

/** The hero, an enemy and an NPC in a level made as GameController makes it. */
public class CharactersTest {

    /**
     * Runs once for the class, so the game, the iab handler and the inventory set here are shared
     * by every test.
     */
    @BeforeClass
    public static void setUp() throws Exception {
        LevelFixture.serveTestMaps("test_level");
        // An iab handler already installed, for example by another test in the same JVM, is kept.
        if (GameController.iab == null) {
            GameController.iab = (event, value) -> { };
        }
        MenuFixture.start();
        Headless.run(() -> {
            LevelStats.init(GamePrefs.getInstance());
            SpineMeshActor.init();
            BaseActor.setDefaultSize(512, 512);
            GameHolder.game = new BoneRelic("musics");
            // The player owns a stick and holds it.
            Inventory.getInstance().addWeapon(Weapon.forId(1));
            // Index 0 is taken to be the stick just added.
            Inventory.getInstance().setSelectedWeapon(0);
        });
    }

    /**
     * A new level for each call; the one-second advance lets actors settle before any checks.
     */
    private static LevelScreen level(String map) {
        LevelScreen level = MenuFixture.show(() -> ActorFactory.getInstance().create(map, new LevelScreen.Config()),
                (event, data) -> { });
        Headless.advance(1f);
        return level;
    }

    /** A key press as the user gives it between two frames of 1/20 s. */
    private static void press(LevelScreen level, int key) {
        // Rendering before and after keyDown makes the key fall between two frames, and the second
        // frame applies its effect.
        Headless.run(() -> {
            level.render(0.05f);
            level.keyDown(key);
            level.render(0.05f);
        });
    }

    /** A finger down (or up) on the actor at the point of its own coordinates. */
    private static void finger(Actor actor, float x, InputEvent.Type type) {
        Headless.run(() -> {
            InputEvent event = new InputEvent();
            event.setType(type);
            event.setStage(actor.getStage());
            // The point is given in the actor's own coordinates (y fixed at 10), but the event
            // carries stage coordinates.
            Vector2 at = actor.localToStageCoordinates(new Vector2(x, 10));
            event.setStageX(at.x);
            event.setStageY(at.y);
            // Fired straight at the actor, so the stage does no hit test.
            actor.fire(event);
        });
    }

    @Test
    public void theHeroWalksJumpsLandsAndAttacks() {
        LevelScreen level = level("test_level");
        Hero hero = level.getPlayer();
        // The hero alone: the map's enemies walk at him now, and a blow would throw off the steps.
        Headless.run(() -> {
            for (BaseEnemy enemy : Find.ofType(level, BaseEnemy.class)) {
                enemy.remove();
            }
        });
        // He stands once he has settled on the floor (a loaded machine may show him still landing).
        for (int i = 0; i < 40 && hero.state != hero.idleState; i++) {
            Headless.advance(0.05f);
        }
        float startX = hero.getX();
        assertSame(hero.idleState, hero.state);

        DirectionPad pad = Headless.call(() -> Find.ofType(level, DirectionPad.class).get(0));
        // Pressing 10 px from the pad's right edge moves the hero right.
        finger(pad, pad.getWidth() - 10, InputEvent.Type.touchDown);
        Headless.advance(0.5f);
        assertSame(hero.runState, hero.state);
        // He must cover more than 50 px in half a second; the message shows both positions on
        // failure.
        assertTrue(hero.getX() + " from " + startX, hero.getX() > startX + 50);
        finger(pad, pad.getWidth() - 10, InputEvent.Type.touchUp);
        Headless.advance(1f);
        assertSame(hero.idleState, hero.state);

        float groundY = hero.getY();
        // UP makes him jump.
        press(level, Input.Keys.UP);
        Headless.advance(0.25f);
        assertSame(hero.jumpState, hero.state);
        assertTrue(hero.getY() + " from " + groundY, hero.getY() > groundY + 50);
        Headless.advance(1.5f);
        // He must be back within 1 px of his ground height after 1.5 s.
        assertEquals(groundY, hero.getY(), 1f);
        assertFalse(hero.isFalling());
        // Either the landing state or idle is accepted, since frame timing decides which one
        // remains.
        assertTrue(String.valueOf(hero.state), hero.state == hero.landingState || hero.state == hero.idleState);

        // X attacks.
        press(level, Input.Keys.X);
        assertSame(hero.attackState, hero.state);
        Headless.advance(1.5f);
        assertSame(hero.idleState, hero.state);
    }

    @Test
    public void afterTheKerissEnergizeTheNextXStrikes() {
        LevelScreen level = level("test_level");
        Hero hero = level.getPlayer();
        // Weapon id 10 is cast to KerisWeapon to reach its charge.
        app.ids.KerisWeapon keris = (app.ids.KerisWeapon) Weapon.forId(10);
        Headless.run(() -> {
            for (BaseEnemy enemy : Find.ofType(level, BaseEnemy.class)) {
                enemy.remove();
            }
            hero.equipWeapon(keris);
            // A charge of 100 is the full charge that C needs.
            keris.updateCharge(100f);
        });
        for (int i = 0; i < 40 && hero.state != hero.idleState; i++) {
            Headless.advance(0.05f);
        }
        // C at full charge energizes the keris; its animation plays out and the hero stands.
        press(level, Input.Keys.C);
        // The state is checked by its text, so it must contain "weapon_energize".
        assertTrue(String.valueOf(hero.state).contains("weapon_energize"));
        Headless.advance(1f);
        // Energizing uses up the whole charge.
        assertEquals(0f, keris.getCharge(), 0.01f);
        assertSame(hero.idleState, hero.state);
        press(level, Input.Keys.X);
        assertSame(hero.attackState, hero.state);
    }

    @Test
    public void anEnemyHitByTheHeroIsHurtDiesAndDropsItsItem() {
        LevelScreen level = level("test_level");
        Hero hero = level.getPlayer();
        // Enemy id 5 as placed in the test map.
        BaseEnemy enemy = level.findEnemyById(5);
        float full = enemy.getStamina();
        Headless.run(() -> {
            // 50 px left of the enemy and facing right (scaleX 1), so the blow reaches it.
            hero.setPosition(enemy.getX() - 50, hero.getY());
            hero.setScaleX(1);
        });
        Headless.advance(0.2f);
        press(level, Input.Keys.X);
        Headless.advance(0.2f);
        // A stick's blow (10) is more than a pocong's health (3).
        assertTrue(enemy.getStamina() < full);
        assertSame(enemy.attackedState, enemy.state);
        assertTrue(enemy.isDead());
        // It lies dying and fades; at its death its drop falls where it lies, and it is gone.
        List<Object> seen = new ArrayList<>();
        // At EVENT_DEATH the handler records the enemy's state and x. It also schedules a
        // zero-delay one-shot that collects BoneStepEffect actors, so the drop is looked for just
        // after the death event.
        Headless.run(() -> level.addHandler((actor, id, data) -> {
            if (actor == enemy && id == BaseEnemy.EVENT_DEATH) {
                seen.add(enemy.state);
                seen.add(enemy.getX());
                level.scheduler.addOneShot(0f, () -> seen.addAll(Find.ofType(level, BoneStepEffect.class)));
            }
        }));
        Headless.advance(3f);
        // Exactly 3 entries: one death event, and exactly one BoneStepEffect present.
        assertEquals(3, seen.size());
        assertSame(enemy.dyingState, seen.get(0));
        // The drop lies within 1 px of where the enemy died.
        assertEquals((Float) seen.get(1), ((BoneStepEffect) seen.get(2)).getX(), 1f);
        // A null world means the enemy has been removed from the level.
        assertNull(enemy.getWorld());
    }

    /** A hidden enemy is drawn see-through until it sees the hero, then it shows. */
    @Test
    public void aHiddenEnemyShowsOnlyOnceItSeesTheHero() {
        LevelScreen level = level("test_level");
        BaseEnemy enemy = level.findEnemyById(5);
        // 1000 px away the hero is out of its sight, so its alpha stays 0.
        Headless.run(() -> level.getPlayer().setPosition(enemy.getX() - 1000, level.getPlayer().getY()));
        Headless.advance(0.2f);
        assertEquals(0f, Headless.call(() -> enemy.animation.getSkeleton().getColor().a), 0f);
        // 150 px away it sees him, and within a second its alpha reaches 1.
        Headless.run(() -> level.getPlayer().setPosition(enemy.getX() - 150, level.getPlayer().getY()));
        Headless.advance(1f);
        assertEquals(1f, Headless.call(() -> enemy.animation.getSkeleton().getColor().a), 0f);
    }

    @Test
    public void tappingAnNpcOpensItsDialog() {
        LevelScreen level = level("test_level");
        // Actor id 8 as placed in the test map.
        Npc npc = level.findActorById(8);
        Headless.tap(npc);
        Headless.advance(0.5f);
        // The dialog must show this exact line of Indonesian text.
        assertNotNull(Headless.call(() -> Find.text(Find.ofType(level, DialogBox.class).get(0), "Kamu tidak boleh lewat!")));
    }
}
