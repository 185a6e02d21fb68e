package game.level;

import static org.junit.Assert.assertTrue;

import game.enemy.Hero;
import game.enemy.Projectile;
import game.enemy.SwordEnemy;

import org.junit.After;
import org.junit.Test;

import testsupport.Headless;

/** An enemy's weapon hitbox, switched on by its strike, hurts the hero it touches. */
public class EnemyWeaponTest {

    @After
    public void stopTheLevel() {
        LevelFixture.close();
    }

    /** After a strike on the touching hero, level13's sword enemy cuts him with its sword from out of its body's reach. */
    @Test
    public void theSwordEnemysStrikeLowersTheHerosHp() {
        LevelFixture f = new LevelFixture("level13", 2, 3);
        Hero hero = f.level.player;
        SwordEnemy sword = f.find(SwordEnemy.class);
        // A strike on the touching hero first: the sword enemy must come out of it and swing again.
        Headless.run(() -> hero.setPosition(sword.getX(), sword.getBottom() + hero.getHeight() / 2));
        Headless.advance(0.3f);
        Headless.run(() -> hero.setStamina(hero.getMaxStamina()));
        float full = hero.getStamina();
        for (int i = 0; i < 50 && hero.getStamina() == full; i++) {
            Headless.run(() -> hero.setPosition(sword.getX() + 90 * sword.getScaleX(), sword.getBottom() + hero.getHeight() / 2));
            Headless.advance(0.1f);
        }
        assertTrue(hero.getStamina() < full);
        assertTrue(String.valueOf(hero.getLastHitter()), hero.getLastHitter() instanceof Projectile);
    }
}
