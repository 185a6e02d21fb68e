package game.level;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.game4.Inventory;
import app.ids.Weapon;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.MathUtils;

import game.enemy.Hero;
import game.enemy.LeakBoss;
import game.scene.TimedSwitchScene;

import org.junit.After;
import org.junit.Test;

import testsupport.Headless;

/** Boss 2 (level_boss2, TimedSwitchScene): the boss that strikes the touching hero still takes the whip. */
public class Boss2Test {

    @After
    public void stopTheLevel() {
        LevelFixture.close();
    }

    @Test
    public void theBossThatStruckTheHeroTakesTwoWhipHitsAndTheSceneSendsItsFirstSwitch() {
        MathUtils.random.setSeed(2);
        Headless.run(() -> {
            Inventory.getInstance().addWeapon(Weapon.forId(1));
            Inventory.getInstance().setSelectedWeapon(Inventory.getInstance().getWeapons().size - 1);
        });
        LevelFixture f = new LevelFixture("level_boss2", 2, 11);
        assertTrue(f.level instanceof TimedSwitchScene);
        LeakBoss boss = f.find(LeakBoss.class);
        Hero hero = f.level.getPlayer();
        DelayedActionGroup firstSwitch = null;
        for (DelayedActionGroup group : f.all(DelayedActionGroup.class)) {
            if (group.getPriority() == 1) {
                firstSwitch = group;
            }
        }
        float full = boss.getStamina();
        for (int hit = 0; hit < 2; hit++) {
            // The hero walks into the boss, which strikes him, then swings from in front of it.
            Headless.run(() -> hero.setPosition(boss.getX() - 40, hero.getY()));
            Headless.advance(1f);
            Headless.run(() -> {
                hero.setPosition(boss.getX() - 60, hero.getY());
                hero.setVelocity(0, 0);
                hero.setScaleX(1);
                f.level.render(0.05f);
                f.level.keyDown(Input.Keys.X);
                f.level.keyUp(Input.Keys.X);
            });
            Headless.advance(0.5f);
        }
        assertTrue(boss.getStamina() + " of " + full, boss.getStamina() < full * 0.5f);
        // Below half health the scene's first switch sends its group and goes out.
        assertFalse(firstSwitch.isActive());
    }
}
