package game.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralronix.poconghunter3.GamePrefs;

import game.enemy.BaseEnemy;
import game.enemy.Hero;
import game.enemy.Npc;
import game.level.LevelFixture;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import testsupport.Headless;

/**
 * Place 0-1 runs to its end: the wave enemies can be seen, and every one that is killed leaves
 * the level (the wave boss, EnemyBoss, among them), so the waves end and the boss comes back
 * with the reward.
 */
public class ColiseumWavesEndTest {

    @After
    public void close() {
        LevelFixture.close();
    }

    /**
     * Each enemy is killed as it comes, and the hero stays by the first dead one until it is gone
     * (the stage updates only actors near the view); after the last, the boss intro sets the
     * reward's dialog,
     * and talking to him gives the reward (St10Pt 2).
     */
    @Test
    public void killingEveryEnemyEndsTheWaves() {
        LevelFixture f = new LevelFixture("vill_0_col");
        Npc villager = Headless.call(() -> f.level.findSceneByFile("v1_p3"));
        Headless.run(() -> ((BossWaveLevel) f.level).handleCollected(villager, -1));
        Hero hero = f.level.getPlayer();
        for (int i = 0; i < 1600 && !"v1_p3B_col".equals(villager.getDialogText()); i++) {
            Headless.run(() -> {
                BaseEnemy first = null;
                for (BaseEnemy enemy : f.all(BaseEnemy.class)) {
                    if (enemy.getTop() >= 0 && !enemy.isDead()) {
                        enemy.attack(hero, 999, 0, 0);
                    }
                    if (enemy.getTop() >= 0 && first == null) {
                        first = enemy;
                    }
                }
                if (first != null) {
                    hero.setPosition(first.getX(), hero.getY());
                }
            });
            Headless.advance(0.25f);
        }
        assertEquals("v1_p3B_col", villager.getDialogText());
        // The talk with the returned boss gives the reward.
        Headless.run(() -> ((BossWaveLevel) f.level).handleCollected(villager, -1));
        Headless.advance(1f);
        assertEquals(2, GamePrefs.getInstance().getSt10Pt());
    }

    /** Enemies placed out of view skip their spawn animation: they show at once, not stay unseen. */
    @Test
    public void enemiesPlacedOutOfViewAreSeen() {
        LevelFixture f = new LevelFixture("vill_0_col");
        Npc villager = Headless.call(() -> f.level.findSceneByFile("v1_p3"));
        Headless.run(() -> ((BossWaveLevel) f.level).handleCollected(villager, -1));
        for (int i = 0; i < 60 && f.all(BaseEnemy.class).size() < 6; i++) {
            Headless.advance(0.5f);
        }
        Headless.advance(1f);
        List<BaseEnemy> unseen = Headless.call(() -> {
            List<BaseEnemy> found = new ArrayList<>();
            for (BaseEnemy enemy : f.all(BaseEnemy.class)) {
                if (enemy.isIdleState() && enemy.getColor().a == 0) {
                    found.add(enemy);
                }
            }
            return found;
        });
        assertTrue(f.all(BaseEnemy.class).size() >= 6 && unseen.isEmpty());
    }
}
