package game.level;

import static org.junit.Assert.assertTrue;

import app.shields.KnifeShield;

import com.badlogic.gdx.Input;

import game.enemy.BaseEnemy;
import game.enemy.Hero;
import game.item.Pickup;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.Headless;

/** The hero's own shots: the shoot key throws the knife shield's knife or fires the bought laser. */
public class HeroShotsTest {

    @After
    public void stopTheLevel() {
        LevelFixture.close();
    }

    @BeforeClass
    public static void maps() throws Exception {
        LevelFixture.serveTestMaps("test_level");
    }

    /** With the knife shield, the shoot key throws a knife that flies the way he faces and hurts the enemy it reaches. */
    @Test
    public void theKnifeShieldsKnifeHurtsTheEnemyAhead() {
        LevelFixture f = new LevelFixture("test_level");
        Hero hero = f.level.player;
        BaseEnemy enemy = f.level.findEnemyById(5);
        Headless.run(() -> {
            hero.setShield(new KnifeShield("shield_wood", 1));
            hero.setPosition(enemy.getX() - 250, hero.getY());
            hero.setScaleX(1);
        });
        Headless.advance(0.3f);
        float full = enemy.getStamina();
        Headless.run(() -> f.level.keyDown(Input.Keys.C));
        for (int i = 0; i < 30 && enemy.getStamina() == full; i++) {
            Headless.advance(0.1f);
        }
        assertTrue(enemy.getStamina() < full);
    }

    /** The laser the pocong sells, once picked up, is worn; the shoot key fires it and its beam hurts the enemy ahead. */
    @Test
    public void theBoughtLaserFiresAndHurtsTheEnemyAhead() {
        LevelFixture f = new LevelFixture("test_level");
        Hero hero = f.level.player;
        BaseEnemy enemy = f.level.findEnemyById(5);
        Headless.run(() -> {
            hero.setPosition(enemy.getX() - 250, hero.getY());
            hero.setScaleX(1);
            Pickup laser = Pickup.create(235, null);
            laser.setPosition(hero.getX(), hero.getY());
            f.level.addToWorld(laser);
        });
        Headless.advance(0.3f);
        assertTrue(hero.hasLaserGlasses());
        float full = enemy.getStamina();
        Headless.run(() -> f.level.keyDown(Input.Keys.C));
        for (int i = 0; i < 30 && enemy.getStamina() == full; i++) {
            Headless.advance(0.05f);
        }
        assertTrue(enemy.getStamina() < full);
    }
}
