package game.enemy;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import game.level.LevelFixture;

import org.junit.After;
import org.junit.Test;

import testsupport.Headless;

/** The laugh of playAlert for an enemy whose class gives the laugh state no listener. */
public class EnemyLaughTest {

    @After
    public void stopTheLevel() {
        LevelFixture.close();
    }

    /** The tug's monkey laughs from idle and stands idle again, no longer laughing for good. */
    @Test
    public void theMonkeysLaughEnds() {
        LevelFixture f = new LevelFixture("island_1");
        MonkeyEnemy2 monkey = f.all(MonkeyEnemy2.class).get(0);
        assertTrue(Headless.call(() -> monkey.setState(monkey.idleState, true) && monkey.setStateNoForce(monkey.laughState)));
        boolean laughing = true;
        for (int i = 0; i < 40 && laughing; i++) {
            Headless.advance(0.1f);
            laughing = Headless.call(() -> monkey.state == monkey.laughState);
        }
        assertFalse(laughing);
    }
}
