package game.level;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import game.enemy.BaseEnemy;
import game.enemy.Hero;
import game.enemy.MonkeyEnemy2;
import game.enemy.Npc;
import game.hud.DialogBox;

import app.ids.Weapon;

import com.badlogic.gdx.Input;

import java.util.List;

import org.junit.After;
import org.junit.Test;

import testsupport.Find;
import testsupport.Headless;

/** Enemies walk by direction (the first commit's walk control) and stop by it. */
public class WalkControlTest {

    @After
    public void stopTheLevel() {
        LevelFixture.close();
    }

    /**
     * level33's crawler turns toward the hero and crawls at him by direction, at its rush speed of
     * 500 (told setVelocityX(-1) as a raw speed, it crept at 1 px/s).
     */
    @Test
    public void anEnemyWalksAtTheHeroAtItsWalkingSpeed() {
        LevelFixture f = new LevelFixture("level33");
        Hero hero = f.level.player;
        BaseEnemy crawler = f.level.findEnemyById(1);
        float x = crawler.getX();
        Headless.run(() -> hero.setPosition(x - 300, hero.getY()));
        float fastest = 0;
        for (int i = 0; i < 8; i++) {
            Headless.advance(0.1f);
            fastest = Math.max(fastest, -crawler.getVelocityX());
        }
        assertEquals(500f, fastest, 1f);
        assertTrue(crawler.getX() + " from " + x, crawler.getX() < x - 150);
    }

    /**
     * After Kun's talk the island's monkeys come at the hero; each monkey he strikes costs the bar
     * 0.025, and below half of it the round's choice comes.
     */
    @Test
    public void theMonkeyTugsMonkeysComeAndARoundComes() {
        LevelFixture f = new LevelFixture("island_1");
        Hero hero = f.level.player;
        Npc kun = f.level.findActorById(6);
        Headless.run(() -> f.level.handleTargetDetected(kun));
        for (int i = 0; i < 30 && !Find.ofType(f.level, DialogBox.class).isEmpty(); i++) {
            Headless.tap(Find.ofType(f.level, DialogBox.class).get(0));
            Headless.advance(0.5f);
        }
        List<MonkeyEnemy2> monkeys = f.all(MonkeyEnemy2.class);
        float[] start = new float[monkeys.size()];
        for (int m = 0; m < start.length; m++) {
            start[m] = monkeys.get(m).getX();
        }
        float moved = 0;
        for (int i = 0; i < 30; i++) {
            Headless.advance(0.1f);
            for (int m = 0; m < start.length; m++) {
                moved = Math.max(moved, Math.abs(monkeys.get(m).getX() - start[m]));
            }
        }
        assertTrue("moved " + moved, moved > 100);
        // The hero goes to the nearest monkey and strikes it until the bar is below half. He is
        // kept alive, so that the round, not his death, is what the test waits for.
        Headless.run(() -> {
            hero.equipWeapon(Weapon.forId(1));
            hero.setInfiniteHealth(true);
        });
        for (int i = 0; i < 200 && Find.ofType(f.level, IntroScene.class).isEmpty(); i++) {
            Headless.run(() -> {
                MonkeyEnemy2 next = null;
                for (MonkeyEnemy2 m : f.all(MonkeyEnemy2.class)) {
                    if (next == null || Math.abs(m.getX() - hero.getX()) < Math.abs(next.getX() - hero.getX())) {
                        next = m;
                    }
                }
                if (Math.abs(next.getX() - hero.getX()) > 60) {
                    hero.setX(next.getX() + (next.getX() > hero.getX() ? -50 : 50));
                }
                hero.setScaleX(next.getX() > hero.getX() ? 1 : -1);
                f.level.keyDown(Input.Keys.X);
                f.level.keyUp(Input.Keys.X);
            });
            Headless.advance(0.25f);
        }
        Headless.run(() -> hero.setInfiniteHealth(false));
        assertEquals(1, Find.ofType(f.level, IntroScene.class).size());
    }
}
