package game.level;

import static org.junit.Assert.assertTrue;

import app.collision.GameActor;
import app.ids.Weapon;

import game.enemy.EnemyBoss;
import game.enemy.FireballHero;
import game.enemy.Hero;
import game.enemy.NinjaEnemy;
import game.enemy.PalasikEnemy;
import game.enemy.ThrowerEnemy;
import game.enemy.TrolleyActor;

import game.item.Bubble;

import org.junit.After;
import org.junit.Test;

import testsupport.Headless;

/** What an enemy throws is handed to the level: it flies and hurts the hero it reaches. */
public class EnemyShotTest {

    @After
    public void stopTheLevel() {
        LevelFixture.close();
    }

    /** Level15's thrower throws mud at the hero who stands 200 before him; the mud lowers his hp. */
    @Test
    public void theThrowersMudFliesAndLowersTheHerosHp() {
        LevelFixture f = new LevelFixture("level15", 2, 5);
        Hero hero = f.level.player;
        ThrowerEnemy thrower = f.find(ThrowerEnemy.class);
        Headless.run(() -> hero.setStamina(hero.getMaxStamina()));
        float full = hero.getStamina();
        for (int i = 0; i < 100 && hero.getStamina() == full; i++) {
            Headless.run(() -> hero.setPosition(thrower.getX() + 200 * thrower.getScaleX(), thrower.getBottom() + hero.getHeight() / 2));
            Headless.advance(0.1f);
        }
        assertTrue(hero.getStamina() < full);
        assertTrue(String.valueOf(hero.getLastHitter()), hero.getLastHitter() instanceof MudBullet);
    }

    /**
     * vill_2_enemy (NinjaLevel, linked from no map) brings its ninja in as it does (attachPlayerTarget); handed a
     * shuriken every half second, he throws it the way he faces, where the hero stands 150 before him; one lowers
     * his hp.
     */
    @Test
    public void theNinjasShurikenFliesAndLowersTheHerosHp() {
        LevelFixture f = new LevelFixture("vill_2_enemy", 1, 0);
        Hero hero = f.level.player;
        NinjaEnemy ninja = f.byId(92);
        Headless.run(() -> {
            f.level.addToWorld(ninja);
            ninja.beginChase(hero);
            hero.setStamina(hero.getMaxStamina());
        });
        float full = hero.getStamina();
        // Frames of 1/60 s, as on a device: he turns each frame as the hero is put before him, and in
        // 1/20 s steps the shuriken was never on the hero's side when it came level with him.
        for (int i = 0; i < 300 && hero.getStamina() == full; i++) {
            boolean hand = i % 30 == 0;
            Headless.run(() -> {
                hero.setPosition(ninja.getX() + 150 * ninja.getScaleX(), ninja.getBottom() + hero.getHeight() / 2);
                if (hand) {
                    ninja.holdProjectile(new Shuriken());
                }
                f.level.render(1 / 60f);
            });
        }
        assertTrue(hero.getStamina() < full);
        assertTrue(String.valueOf(hero.getLastHitter()), hero.getLastHitter() instanceof Shuriken);
    }

    /**
     * Level25's palasik waits unseen on the end of the ledge. The hero who comes out on the ground 160 below and 150
     * on reveals him; the palasik gives chase and spits at him on his own: the water spit flies to him and lowers his
     * hp.
     */
    @Test
    public void thePalasiksSpitFliesAndLowersTheHerosHp() {
        LevelFixture f = new LevelFixture("level25", 3, 5);
        Hero hero = f.level.player;
        PalasikEnemy palasik = f.find(PalasikEnemy.class);
        Headless.run(() -> {
            hero.setPosition(palasik.getX() + 150, hero.getY());
            hero.setStamina(hero.getMaxStamina());
        });
        float full = hero.getStamina();
        for (int i = 0; i < 40 && hero.getStamina() == full; i++) {
            Headless.advance(0.05f);
        }
        assertTrue(hero.getStamina() < full);
        assertTrue(String.valueOf(hero.getLastHitter()), hero.getLastHitter() instanceof WaterBullet);
    }

    /** Level04's wewe strikes the hero who stands 100 before her, out of her touch, with her hand (or kick); it lowers his hp. */
    @Test
    public void theWewesStrikeLowersTheHerosHp() {
        LevelFixture f = new LevelFixture("level04", 1, 4);
        Hero hero = f.level.player;
        EnemyBoss wewe = f.find(EnemyBoss.class);
        Headless.run(() -> hero.setStamina(hero.getMaxStamina()));
        float full = hero.getStamina();
        for (int i = 0; i < 200 && hero.getStamina() == full; i++) {
            Headless.run(() -> hero.setPosition(wewe.getX() + 100 * wewe.getScaleX(), wewe.getBottom() + hero.getHeight() / 2));
            Headless.advance(0.05f);
        }
        assertTrue(hero.getStamina() < full);
        assertTrue(String.valueOf(hero.getLastHitter()), hero.getLastHitter() instanceof EnemyBoss);
    }

    /** An enemy that takes up a better weapon puts his old one down: it lies in a bubble where he stands. */
    @Test
    public void theWeaponAnEnemyPutsDownLiesWhereHeStands() {
        LevelFixture f = new LevelFixture("vill_0_end");
        FireballHero seeker = f.find(FireballHero.class);
        Weapon old = Headless.call(() -> {
            seeker.setWeaponPriority(true);
            seeker.tryTakeWeapon(Weapon.forId(1));
            Weapon held = seeker.getEquippedWeapon();
            seeker.tryTakeWeapon(Weapon.forId(10));
            return held;
        });
        Bubble dropped = f.find(Bubble.class);
        assertTrue(dropped != null && dropped.getWeapon() == old);
        assertTrue(Math.abs(dropped.getX() - seeker.getX()) < 100);
    }

    /** Level05's trolley pusher, beaten, lets his trolley go: it lies in the level where he fell. */
    @Test
    public void theTrolleyOfABeatenPusherLiesWhereHeFell() {
        LevelFixture f = new LevelFixture("level05", 1, 5);
        TrolleyActor pusher = f.level.findEnemyById(2);
        GameActor trolley = pusher.getTrolleyBody();
        Headless.run(() -> pusher.drainStamina(pusher.getStamina()));
        Headless.advance(0.1f);
        assertTrue(f.level.actorList.contains(trolley, true));
        assertTrue(Math.abs(trolley.getX() - pusher.getX()) < 100);
    }
}
