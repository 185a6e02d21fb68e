/*
 * Checks that the stick wears down and beats the level_boss1 boss. The stick is added to the
 * inventory and selected, the hero is brought to the boss, and then he swings twice. Before each
 * swing he is set 60 to the boss's left, facing right and at rest, and 1.5 s of play follows each
 * swing. The boss's stamina is read after the first swing, and his death is checked after the
 * second. A fixed random seed keeps the boss's behaviour the same on every run.
 */
package game.level;

import static org.junit.Assert.assertTrue;

import app.game4.Inventory;
import app.ids.Weapon;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.MathUtils;

import game.enemy.Boss1Enemy;
import game.enemy.Hero;
import game.scene.DoorPairScene;

import org.junit.After;
import org.junit.Test;

import testsupport.Headless;

/** Boss 1 (level_boss1, DoorPairScene): the hero's stick lowers the boss's health and beats it. */
public class Boss1Test {

    @After
    public void stopTheLevel() {
        LevelFixture.close();
    }

    @Test
    public void theStickLowersTheBossHealthAndBeatsIt() {
        MathUtils.random.setSeed(1);
        Headless.run(() -> {
            Inventory.getInstance().addWeapon(Weapon.forId(1));
            // The weapon just added is last in the list, so index size - 1 selects it.
            Inventory.getInstance().setSelectedWeapon(Inventory.getInstance().getWeapons().size - 1);
        });
        LevelFixture f = new LevelFixture("level_boss1", 1, 11);
        assertTrue(f.level instanceof DoorPairScene);
        Boss1Enemy boss = f.find(Boss1Enemy.class);
        Hero hero = f.level.getPlayer();
        f.heroTo(boss);
        float full = boss.getStamina();
        float[] afterFirst = new float[1];
        for (int hit = 0; hit < 2; hit++) {
            // The hero swings the stick from in front of the boss.
            Headless.run(() -> {
                // Zero velocity and scale 1 keep the hero still and facing the boss. The short
                // render before X lets the level take in the new position.
                hero.setPosition(boss.getX() - 60, hero.getY());
                hero.setVelocity(0, 0);
                hero.setScaleX(1);
                f.level.render(0.02f);
                f.level.keyDown(Input.Keys.X);
                f.level.keyUp(Input.Keys.X);
            });
            // 1.5 s lets the swing land and end before the next one or the stamina reading.
            Headless.advance(1.5f);
            if (hit == 0) {
                afterFirst[0] = boss.getStamina();
            }
        }
        // The first swing alone must lower the stamina. The second must finish the boss, which
        // shows it takes more than one hit.
        assertTrue(afterFirst[0] + " of " + full, afterFirst[0] < full);
        assertTrue(boss.getStamina() + " of " + full, boss.isDead());
    }
}
