package game.enemy;

import static org.junit.Assert.assertTrue;

import game.level.LevelFixture;

import org.junit.After;
import org.junit.Test;

import testsupport.Headless;

/** The smart pocong (enemy1_smart) jumps a hole ahead of him, not the ground he stands on. */
public class EdgeAwareTest {

    @After
    public void stopTheLevel() {
        LevelFixture.close();
    }

    /**
     * On level02's flat ground, facing right, a move to the left is a plain move to the left: the
     * sensor ahead finds ground, which is no gap to jump.
     */
    @Test
    public void onFlatGroundAMoveIsAPlainMove() {
        LevelFixture f = new LevelFixture("level02", 1, 2);
        EdgeAwareEnemy pocong = f.find(EdgeAwareEnemy.class);
        float vx = Headless.call(() -> {
            pocong.setScaleX(1);
            pocong.startMove(-1, 0);
            return pocong.getVelocityX();
        });
        assertTrue(String.valueOf(vx), vx < 0);
    }
}
