package game.level;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.ids.Weapon;

import com.badlogic.gdx.Input;

import game.enemy.Hero;
import game.enemy.KuntiEnemy;

import org.junit.After;
import org.junit.Test;

import testsupport.Headless;

/** The kunti of level03 shows, vanishes and comes back beside the hero until it strikes him. */
public class KuntiTest {

    @After
    public void stopTheLevel() {
        LevelFixture.close();
    }

    @Test
    public void theKuntiAppearsBesideTheHeroAndStrikesHim() {
        LevelFixture f = new LevelFixture("level03", 1, 3);
        Hero hero = f.level.player;
        KuntiEnemy kunti = f.find(KuntiEnemy.class);
        // The hero waits 150 from where it stands. Each show (about 3.5 s) strikes only by chance.
        Headless.run(() -> hero.setPosition(kunti.getX() - 150, hero.getY()));
        float full = hero.getStamina();
        for (int i = 0; i < 400 && hero.getStamina() == full; i++) {
            Headless.advance(0.25f);
        }
        assertSame(kunti, hero.getLastHitter());
    }

    /** A drop from above that the hero steps out of leaves the kunti fallen, open to his stick. */
    @Test
    public void aKuntiThatMissesItsDropFallsAndDiesToTheStick() {
        LevelFixture f = new LevelFixture("level03", 1, 3);
        Hero hero = f.level.player;
        KuntiEnemy kunti = f.find(KuntiEnemy.class);
        float home = kunti.getX() - 150;
        Headless.run(() -> {
            hero.equipWeapon(Weapon.forId(1));
            hero.setPosition(home, hero.getY());
        });
        for (int i = 0; i < 4000 && !kunti.isDead(); i++) {
            Headless.run(() -> {
                hero.setStamina(hero.getMaxStamina());
                if (kunti.getBottom() > hero.getTop()) {
                    // It hangs over him: he steps aside.
                    hero.setPosition(kunti.getX() - 120, hero.getY());
                } else if (kunti.canTakeHit(hero.getEquippedWeapon().getHitbox())) {
                    hero.setPosition(kunti.getX() - 50, hero.getY());
                    hero.setScaleX(1);
                    f.level.keyDown(Input.Keys.X);
                    f.level.keyUp(Input.Keys.X);
                } else if (Math.abs(hero.getX() - home) > 100) {
                    // Knocked away by a strike, he walks back to where he waits.
                    hero.setPosition(home, hero.getY());
                }
            });
            Headless.advance(0.05f);
        }
        assertTrue(kunti.isDead());
    }
}
