package game.level;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import game.enemy.BaseEnemy;
import game.enemy.Hero;
import game.enemy.MonkeyEnemy2;
import game.enemy.Npc;
import game.hud.DialogBox;

import java.util.List;

import org.junit.After;
import org.junit.Test;

import testsupport.Find;
import testsupport.Headless;

/** Enemies walk by direction (their walk control) and stop by it. */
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
        // Up to 3 s for it to turn and crawl (on a loaded machine it once had not set off in 0.8 s).
        for (int i = 0; i < 30 && (fastest < 499 || crawler.getX() >= x - 150); i++) {
            Headless.advance(0.1f);
            fastest = Math.max(fastest, -crawler.getVelocityX());
        }
        assertEquals(500f, fastest, 1f);
        assertTrue(crawler.getX() + " from " + x, crawler.getX() < x - 150);
    }

    /** After Kun's talk the island's monkeys walk (they stood for ever at 1 px/s). */
    @Test
    public void theMonkeyTugsMonkeysComeAfterKunsTalk() {
        LevelFixture f = new LevelFixture("island_1");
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
    }
}
