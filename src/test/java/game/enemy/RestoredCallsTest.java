package game.enemy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import game.level.LevelFixture;
import game.level.LevelScreen;

import org.junit.After;
import org.junit.Test;

import testsupport.Headless;

/** Members that the game's calls name, where it calls them, in a level as the game shows it. */
public class RestoredCallsTest {

    @After
    public void close() {
        LevelFixture.close();
    }

    @Test
    public void aFlierFromLevelFiveHoldsItsFlyingHeightAndDriftsAtItsOwnTopSpeed() {
        LevelScreen level = new LevelFixture("vill_7_1").level;
        BaseEnemy.SpawnData data = new BaseEnemy.SpawnData();
        data.level = 5;
        FlyingEnemy flier = Headless.call(() -> new FlyingEnemy(data));
        float ground = Headless.call(() -> level.getPlayer().getBottom());
        Headless.run(() -> {
            // With no hero in the level, it finds no target and drifts the way it faces.
            level.getPlayer().remove();
            flier.setPosition(300, 300);
            level.addToWorld(flier);
            flier.setScaleX(1);
            flier.beginStalk();
        });
        float top = 0;
        for (int i = 0; i < 100; i++) {
            Headless.advance(0.05f);
            top = Math.max(top, Math.abs(flier.getVelocityX()));
        }
        // It came down to its flying height, 64 above the ground, and stays there.
        float height = Headless.call(() -> flier.getBottom()) - ground;
        assertTrue("flies at " + height, height > 44 && height < 84);
        // From level 5 the flier drifts at 200, no longer held at the wander's 100.
        assertEquals(200, top, 2);
    }

    @Test
    public void aSeekerHeldAgainstAWallTurnsRoundOnlyOnce() {
        LevelScreen level = new LevelFixture("vill_7_1").level;
        WeaponSeekerEnemy seeker = Headless.call(() -> new WeaponSeekerEnemy("npc2_hero"));
        Headless.run(() -> {
            level.getPlayer().remove();
            seeker.setPosition(1500, level.getPlayer().getY() + 20);
            level.addToWorld(seeker);
        });
        Headless.advance(0.5f);
        int turns = Headless.call(() -> {
            int turned = 0;
            float facing = 1;
            seeker.setX(1500);
            seeker.setScaleX(1);
            for (int i = 0; i < 30; i++) {
                // Something keeps pushing it into the level's right wall, frame by frame.
                seeker.setVelocityX(300);
                level.render(0.02f);
                if (seeker.getScaleX() != facing) {
                    turned++;
                    facing = seeker.getScaleX();
                }
            }
            return turned;
        });
        // The first frame against the wall turns it round; while the wall holds it, it does not
        // turn again.
        assertEquals(1, turns);
        assertEquals(-1, Headless.call(() -> seeker.getScaleX()), 0);
    }

    @Test
    public void aRollingGelundungTurnsAtTheFaceOfAWall() {
        LevelScreen level = new LevelFixture("vill_7_1").level;
        GelundungEnemy gelundung = Headless.call(() -> new GelundungEnemy(new BaseEnemy.SpawnData()));
        Headless.run(() -> {
            level.getPlayer().remove();
            gelundung.setPosition(300, 200);
            level.addToWorld(gelundung);
            gelundung.beginStalk();
        });
        // It shows itself and starts rolling.
        Headless.advance(2f);
        float facing = Headless.call(() -> {
            // Rolling right and down, it meets the face of the level's right wall in the air.
            gelundung.setPosition(1540, 300);
            gelundung.setScaleX(1);
            for (int i = 0; i < 10; i++) {
                level.render(0.02f);
            }
            return gelundung.getScaleX();
        });
        assertEquals(-1, facing, 0);
    }
}
