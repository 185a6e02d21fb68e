/*
 * Plays fights in whole levels, each test building a LevelFixture and moving time on with
 * Headless.advance. In one test an enemy wears down an idle hero and kills him, after which a tap
 * on the game-over dialog and a respawn let him jump again. In others a kunti stays in level03's
 * lists, the level_boss10 guardian leaves an idle hero unhurt, a crocodile boss refuses a hit, and
 * a ghost boss sends a flyer once its health drops below 60 %. test_level is served from the test
 * maps once before the class, and the fixture is closed after each test.
 */
package game.level;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.collision.GameActor;
import app.game4.GameSettings;

import com.badlogic.gdx.Input;

import game.enemy.BaseEnemy;
import game.enemy.CrocodileBoss;
import game.enemy.Hero;
import game.enemy.KuntiEnemy;
import game.enemy.KuntiFlyer;
import game.enemy.PocongBoss;
import game.hud.GameOverDialog;


import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.Find;
import testsupport.Headless;

/** Enemies and the hero fight in a level: the hits, the deaths and the bosses' answers to them. */
public class CombatTest {

    @After
    public void stopTheLevel() {
        LevelFixture.close();
    }

    @BeforeClass
    public static void maps() throws Exception {
        LevelFixture.serveTestMaps("test_level");
    }

    @Test
    public void anEnemyKillsTheTouchingHeroAndRetryLetsHimMoveAgain() {
        LevelFixture f = new LevelFixture("test_level");
        LevelScreen.totalCoins = 10;
        Checkpoint checkpoint = f.byId(4);
        f.heroTo(checkpoint);
        Hero hero = f.level.player;
        BaseEnemy enemy = f.level.findEnemyById(5);

        // The hero stands beside the enemy and does nothing.
        Headless.run(() -> hero.setPosition(enemy.getX() - 30, hero.getY()));
        // Up to 40 steps of 0.1 s for the first blow. The loop ends as soon as his stamina leaves
        // 5, the value it assumes he starts with.
        for (int i = 0; i < 40 && hero.getStamina() == 5; i++) {
            Headless.advance(0.1f);
        }
        assertTrue(hero.getStamina() < 5);
        assertSame(enemy, hero.getLastHitter());

        // With his last life point, the next blow kills him.
        Headless.run(() -> hero.setStamina(1));
        // Up to 100 steps of 0.2 s. Putting him back beside the enemy each step keeps him within
        // reach, and the inner dead check leaves a dead hero where he fell.
        for (int i = 0; i < 100 && !hero.isDead(); i++) {
            Headless.run(() -> {
                if (!hero.isDead()) {
                    hero.setPosition(enemy.getX() - 30, enemy.getY());
                }
            });
            Headless.advance(0.2f);
        }
        assertTrue(hero.isDead());
        // 3 s gives the game-over dialog time to appear before it is looked up.
        Headless.advance(3f);
        GameOverDialog dialog = f.overlay(GameOverDialog.class).get(0);
        // The button found by language text 11 is tapped, and the latest result must be the
        // default map id.
        Headless.tap(Find.text(dialog, GameSettings.languageTable.getText(11)));
        assertEquals(LevelScreen.DEFAULT_MAP_ID, (int) f.results.get(f.results.size() - 1));

        // GameController's answer: the hero leaves, comes back into the checkpoint's level and
        // respawns there.
        Headless.run(() -> {
            // The enemy is moved 300 away so that it cannot strike the hero again as soon as he
            // respawns.
            enemy.setPosition(enemy.getX() + 300, enemy.getY());
            f.level.detachPlayer();
            f.level.attachPlayer(hero);
            f.level.respawnHero(LevelScreen.getPlayerInstance());
        });
        assertFalse(hero.isDead());
        Headless.advance(0.5f);
        float y = hero.getY();
        Headless.run(() -> f.level.keyDown(Input.Keys.UP));
        Headless.advance(0.2f);
        // UP must lift him more than 10 within 0.2 s, which shows he can move again after the
        // respawn.
        assertTrue(hero.getY() > y + 10);
    }

    @Test
    public void aKuntiMeetsTheHeroOnLevel03() {
        LevelFixture f = new LevelFixture("level03", 1, 3);
        KuntiEnemy kunti = f.find(KuntiEnemy.class);
        Hero hero = f.level.player;
        // The hero walks up to the kunti and waits beside it while it looks at him each frame.
        for (int i = 0; i < 10; i++) {
            Headless.run(() -> hero.setPosition(kunti.getX() - 150, hero.getY()));
            Headless.advance(0.5f);
        }
        // After ten 0.5 s steps at 150 to the kunti's left, it must still be in both the actor
        // list and the enemy list.
        assertTrue(f.level.actorList.contains(kunti, true));
        assertTrue(f.level.enemyList.contains(kunti, true));
    }

    @Test
    public void theGuardiansSheathedWeaponSparesTheIdleHero() {
        LevelFixture f = new LevelFixture("level_boss10", 1, 11);
        Hero hero = f.level.player;
        float full = hero.getStamina();
        // 5 s with nothing done; his stamina must still equal the full value within 0.001.
        Headless.advance(5f);
        assertEquals(full, hero.getStamina(), 0.001f);
    }

    @Test
    public void theCrocodileBossTakesNoHit() {
        LevelFixture f = new LevelFixture("test_level");
        Hero hero = f.level.player;
        // Headless.call returns the boss built inside it, so the test keeps a reference to it.
        CrocodileBoss boss = Headless.call(() -> {
            CrocodileBoss croc = new CrocodileBoss(new BaseEnemy.SpawnData());
            croc.setPosition(hero.getX() + 60, hero.getY());
            f.level.addToWorld(croc);
            return croc;
        });
        Headless.advance(0.5f);
        Headless.run(boss::beginStalk);
        Headless.advance(0.5f);
        float stamina = boss.getStamina();
        // attack must return 0, and the stamina read just before it must be unchanged 0.2 s later.
        assertEquals(0, (int) Headless.call(() -> boss.attack(hero, 1, 400, 0)));
        Headless.advance(0.2f);
        assertEquals(stamina, boss.getStamina(), 0.001f);
    }

    @Test
    public void theGhostBossSendsAFlyerAsItsHealthDrops() {
        LevelFixture f = new LevelFixture("test_level");
        Hero hero = f.level.player;
        PocongBoss boss = Headless.call(() -> {
            PocongBoss pocong = new PocongBoss(new BaseEnemy.SpawnData());
            pocong.setPosition(hero.getX() + 200, hero.getY());
            f.level.addToWorld(pocong);
            return pocong;
        });
        Headless.advance(0.5f);
        Headless.run(boss::beginStalk);
        Headless.advance(0.5f);
        assertTrue(f.all(KuntiFlyer.class).isEmpty());
        // A blow that takes it below 60 % of its health.
        assertEquals(1, (int) Headless.call(() -> boss.attack(hero, 50, 0, 0)));
        assertTrue(boss.getStaminaRatio() < 0.6f);
        assertNotNull(f.find(KuntiFlyer.class));
    }
}
