package game.level;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.game4.LaserBeam;
import app.shields.KnifeShield;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector3;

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

    /**
     * Facing left, the hero's beam is drawn to his left: the end of the beam is drawn where it hits (the beam's
     * angle turns its images, and its own rotation must not turn them again).
     */
    @Test
    public void theBeamIsDrawnWhereItHits() {
        LevelFixture f = new LevelFixture("test_level");
        Hero hero = f.level.player;
        BaseEnemy enemy = f.level.findEnemyById(5);
        Headless.run(() -> {
            hero.setPosition(enemy.getX() + 250, hero.getY());
            hero.setScaleX(-1);
            Pickup laser = Pickup.create(235, null);
            laser.setPosition(hero.getX(), hero.getY());
            f.level.addToWorld(laser);
        });
        Headless.advance(0.3f);
        Headless.run(() -> f.level.keyDown(Input.Keys.C));
        for (int i = 0; i < 30 && f.find(LaserBeam.class) == null; i++) {
            Headless.advance(0.05f);
        }
        Headless.advance(0.1f);
        LaserBeam beam = f.find(LaserBeam.class);
        Vector3 end = Headless.call(() -> {
            // The last image drawn turned is the beam's end; its middle, where the batch puts it.
            Vector3[] last = new Vector3[1];
            SpriteBatch batch = new SpriteBatch() {
                @Override
                public void draw(TextureRegion region, float x, float y, float originX, float originY, float width,
                        float height, float scaleX, float scaleY, float rotation) {
                    last[0] = new Vector3(x + originX, y + originY, 0).mul(getTransformMatrix());
                }
            };
            batch.begin();
            beam.draw(batch, 1);
            batch.end();
            batch.dispose();
            return last[0];
        });
        assertTrue(beam.getHitX() < 0);
        assertEquals(beam.getX() + beam.getHitX(), end.x, 2);
        assertEquals(beam.getY() + beam.getHitY(), end.y, 2);
    }
}
