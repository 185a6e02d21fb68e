package game.enemy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.collision.BaseActor;
import app.collision.GameActor;
import app.game4.GameHolder;
import app.game4.GameSettings;
import app.game4.Inventory;
import app.ids.Weapon;
import app.spine.SpineMeshActor;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.ralronix.poconghunter3.BoneRelic;
import com.ralronix.poconghunter3.GameController;
import com.ralronix.poconghunter3.GamePrefs;

import effects.BoneStepEffect;

import game.hud.DialogBox;
import game.level.ActorFactory;
import game.hud.DirectionPad;
import game.level.LevelScreen;
import game.level.LevelStats;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.Find;
import testsupport.Headless;
import testsupport.MenuFixture;

/** The hero, an enemy, a boss and an NPC in levels made as GameController makes them. */
public class CharactersTest {

    @BeforeClass
    public static void setUp() throws Exception {
        // test_level is read as a cached map, the way downloaded maps are.
        File cache = Files.createTempDirectory("levels").toFile();
        File tiled = new File(cache, "cache_assets/tiled");
        tiled.mkdirs();
        Files.copy(CharactersTest.class.getResourceAsStream("/tiled/test_level.tmx"),
                new File(tiled, "test_level.tmx").toPath(), StandardCopyOption.REPLACE_EXISTING);
        GameSettings.pendingMessage = cache.getAbsolutePath();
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
            Inventory.getInstance().setSelectedWeapon(0);
        });
    }

    private static LevelScreen level(String map) {
        LevelScreen level = MenuFixture.show(() -> ActorFactory.getInstance().create(map, new LevelScreen.Config()),
                (event, data) -> { });
        Headless.advance(1f);
        return level;
    }

    /** A finger down (or up) on the actor at the point of its own coordinates. */
    private static void finger(Actor actor, float x, InputEvent.Type type) {
        Headless.run(() -> {
            InputEvent event = new InputEvent();
            event.setType(type);
            event.setStage(actor.getStage());
            com.badlogic.gdx.math.Vector2 at = actor.localToStageCoordinates(new com.badlogic.gdx.math.Vector2(x, 10));
            event.setStageX(at.x);
            event.setStageY(at.y);
            actor.fire(event);
        });
    }

    @Test
    public void theHeroWalksJumpsLandsAndAttacks() {
        LevelScreen level = level("test_level");
        Hero hero = level.getPlayer();
        float startX = hero.getX();
        assertSame(hero.idleState, hero.state);

        DirectionPad pad = Find.ofType(level, DirectionPad.class).get(0);
        finger(pad, pad.getWidth() - 10, InputEvent.Type.touchDown);
        Headless.advance(0.5f);
        assertSame(hero.runState, hero.state);
        assertTrue(hero.getX() > startX + 50);
        finger(pad, pad.getWidth() - 10, InputEvent.Type.touchUp);
        Headless.advance(1f);
        assertSame(hero.idleState, hero.state);

        float groundY = hero.getY();
        Headless.run(() -> level.keyDown(Input.Keys.UP));
        Headless.advance(0.3f);
        assertSame(hero.jumpState, hero.state);
        assertTrue(hero.getY() > groundY + 50);
        Headless.advance(1.5f);
        assertEquals(groundY, hero.getY(), 1f);
        assertFalse(hero.isFalling());
        assertTrue(hero.state == hero.landingState || hero.state == hero.idleState);

        Headless.run(() -> level.keyDown(Input.Keys.X));
        assertSame(hero.attackState, hero.state);
        Headless.advance(1.5f);
        assertSame(hero.idleState, hero.state);
    }

    @Test
    public void anEnemyHitByTheHeroIsHurtThenDiesAndDropsItsItem() {
        LevelScreen level = level("test_level");
        Hero hero = level.getPlayer();
        BaseEnemy enemy = level.findEnemyById(5);
        float full = enemy.getStamina();
        Headless.run(() -> {
            hero.setPosition(enemy.getX() - 50, hero.getY());
            hero.setScaleX(1);
        });
        Headless.advance(0.2f);
        Headless.run(() -> level.keyDown(Input.Keys.X));
        for (int i = 0; i < 6; i++) {
            Headless.advance(0.05f);
            String line = "DBG hero " + hero.getX() + "," + hero.getY() + " st=" + hero.state + " slot=" + (hero.weapon == null ? null : hero.weapon.getX() + "," + hero.weapon.getY() + " w=" + hero.weapon.getWidth() + " h=" + hero.weapon.getHeight() + " world=" + (hero.weapon.getWorld() != null))
                + " enemy " + enemy.getX() + "," + enemy.getY() + " w=" + enemy.getWidth() + " h=" + enemy.getHeight() + " st=" + enemy.state + " stam=" + enemy.getStamina() + "/" + full + " coll=" + enemy.isCollidable() + "\n";
            try { java.nio.file.Files.writeString(java.nio.file.Paths.get("/tmp/tchars/dbg.txt"), line, java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND); } catch (Exception e) { }
        }
        assertTrue(enemy.getStamina() < full);
        assertSame(enemy.attackedState, enemy.state);
        assertFalse(enemy.isDead());

        for (int i = 0; i < 10 && !enemy.isDead(); i++) {
            Headless.advance(1f);
            Headless.run(() -> level.keyDown(Input.Keys.X));
        }
        assertTrue(enemy.isDead());
        Headless.advance(3f);
        assertSame(enemy.dyingState, enemy.state);
        assertEquals(null, enemy.getWorld());
        assertFalse(Find.ofType(level, BoneStepEffect.class).isEmpty());
    }

    @Test
    public void aBossRisesAgainWithItsReviveClip() {
        LevelScreen level = level("revive_boss_1");
        RevivableEnemy boss = level.findEnemyById(50);
        assertNotNull(boss);
        assertSame(boss.reviveState, boss.state);
        Headless.advance(3f);
        assertSame(boss.idleState, boss.state);
        assertEquals(1f, boss.getColor().a, 0f);
    }

    @Test
    public void tappingAnNpcOpensItsDialog() {
        LevelScreen level = level("test_level");
        Npc npc = level.findActorById(8);
        Headless.tap(npc);
        Headless.advance(0.5f);
        DialogBox dialog = Find.ofType(level, DialogBox.class).get(0);
        assertNotNull(Find.text(dialog, "Kamu tidak boleh lewat!"));
    }
}
