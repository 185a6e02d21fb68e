/*
 * Checks behaviours a running level adds around its actors: the hero celebrates an enemy he
 * killed, the boss9 Genderuwo walks toward a hero placed to its left, the raft's end gives one
 * portal result however long the hero stays there, and a fishbone with one use left breaks into
 * pieces on its hit. Events come either from a handler added with addHandler or from the results
 * the fixture records. The test map is copied into the cache once before the class, and each level
 * is closed after its test.
 */
package game.level;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.collision.GameActor;
import app.ids.Weapon;

import com.badlogic.gdx.Input;

import game.enemy.BaseEnemy;
import game.enemy.Hero;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.Headless;

/** The level's hooks as a level runs them: a weapon worn out by its hits breaks apart. */
public class LevelHooksTest {

    @BeforeClass
    public static void maps() throws Exception {
        LevelFixture.serveTestMaps("test_level");
    }

    @After
    public void stopTheLevel() {
        LevelFixture.close();
    }

    @Test
    public void theHeroCelebratesTheEndOfAnEnemyHeKilled() {
        LevelFixture f = new LevelFixture("test_level");
        Hero hero = f.level.player;
        // Enemy 5 is the one the test map gives that id.
        BaseEnemy enemy = f.level.findEnemyById(5);
        List<Integer> heroEvents = new ArrayList<>();
        // Only events whose actor is the hero are kept.
        f.level.addHandler((actor, event, data) -> {
            if (actor == hero) {
                heroEvents.add(event);
            }
        });
        Headless.run(() -> {
            hero.equipWeapon(Weapon.forId(1));
            // With stamina 1 a single blow kills it.
            enemy.setStamina(1);
            // Forty to its left, at its height and facing right, the enemy is in the stick's
            // reach.
            hero.setPosition(enemy.getX() - 40, enemy.getY());
            hero.setScaleX(1);
        });
        Headless.advance(0.3f);
        Headless.run(() -> f.level.keyDown(Input.Keys.X));
        // Four seconds leave time for the death and for the hero's celebration.
        Headless.advance(4f);
        assertTrue(enemy.isDead());
        assertTrue(heroEvents.contains(Hero.EVENT_CELEBRATE));
    }

    @Test
    public void theChairPuzzlesGenderuwoGoesForTheHero() {
        // The fixture passes 1 and 10 on as the config's maxLives and startCoins.
        LevelFixture f = new LevelFixture("level_boss9", 1, 10);
        Hero hero = f.level.player;
        BaseEnemy genderuwo = f.level.findEnemyById(50);
        float x = genderuwo.getX();
        Headless.run(() -> hero.setPosition(x - 250, hero.getY()));
        // The smallest x over 30 steps of 0.1 s, three seconds in all, shows whether it came left
        // toward the hero.
        float nearest = x;
        for (int i = 0; i < 30; i++) {
            Headless.advance(0.1f);
            nearest = Math.min(nearest, genderuwo.getX());
        }
        assertTrue(nearest + " from " + x, nearest < x - 50);
    }

    @Test
    public void theRaftIsFinishedOnceWhileTheHeroStaysAtItsEnd() {
        LevelFixture f = new LevelFixture("vill_6");
        GameActor finish = null;
        for (GameActor actor : f.level.actorList) {
            // Only an actor of exactly GameActor at x 1408 counts as the end; if several match,
            // the last is kept.
            if (actor.getClass() == GameActor.class && actor.getX() == 1408) {
                finish = actor;
            }
        }
        // Ten moves of 0.3 s each keep the hero at the end for three seconds.
        for (int i = 0; i < 10; i++) {
            f.heroTo(finish);
        }
        Headless.advance(1.5f);
        int portals = 0;
        // A result is counted each time it equals TYPE_PORTAL; more than one would mean the end
        // fired again.
        for (int result : f.results) {
            if (result == LevelScreen.TYPE_PORTAL) {
                portals++;
            }
        }
        assertEquals(1, portals);
    }

    @Test
    public void aWeaponWornOutByItsHitBreaksIntoItsPieces() {
        LevelFixture f = new LevelFixture("test_level");
        Hero hero = f.level.player;
        BaseEnemy enemy = f.level.findEnemyById(5);
        float stamina = enemy.getStamina();
        Weapon fishbone = Weapon.forId(3);
        Headless.run(() -> {
            // Durability 1 lets the first hit wear the weapon out.
            fishbone.setDurability(1);
            hero.equipWeapon(fishbone);
        });
        Headless.advance(0.3f);
        Headless.run(() -> {
            hero.setPosition(enemy.getX() - 40, enemy.getY());
            hero.setScaleX(1);
            // The key is pressed and never released.
            f.level.keyDown(Input.Keys.X);
        });
        Headless.advance(0.3f);
        assertTrue(enemy.getStamina() < stamina);
        assertEquals(null, hero.getEquippedWeapon());
        // Each piece must be in the level's actor list, compared by identity.
        for (Object piece : fishbone.getSubWeapons()) {
            assertTrue(f.level.actorList.contains((GameActor) piece, true));
        }
    }
}
