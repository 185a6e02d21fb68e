package game.enemy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.collision.GameActor;

import java.lang.reflect.Method;

import game.level.LevelFixture;
import game.level.LevelScreen;

import org.junit.After;
import org.junit.Test;

import testsupport.Headless;

/** Speeds and knock-backs the enemies' own calls set, in a level as the game shows it. */
public class EnemyMotionTest {

    @After
    public void close() {
        LevelFixture.close();
    }

    /** The enemy's top speed while a MoveController drives it right for a second. */
    private static float drivenSpeed(java.util.function.Supplier<BaseEnemy> make, boolean withTarget) {
        LevelScreen level = new LevelFixture("vill_7_1").level;
        BaseEnemy enemy = Headless.call(make::get);
        Headless.run(() -> {
            enemy.setPosition(700, 200);
            level.addToWorld(enemy);
        });
        Headless.advance(1f);
        Headless.run(() -> {
            MoveController mc = new MoveController(null);
            mc.moveRelative(2000);
            enemy.addScheduledAction(mc);
            if (!withTarget) {
                // With no hero in the level, the enemies find no target.
                level.getPlayer().remove();
            }
        });
        float top = 0;
        for (int i = 0; i < 20; i++) {
            // The target the enemy is after, or none.
            Headless.run(() -> enemy.target = withTarget ? level.getPlayer() : null);
            Headless.advance(0.05f);
            top = Math.max(top, Math.abs(enemy.getVelocityX()));
        }
        LevelFixture.close();
        return top;
    }

    private static BaseEnemy.SpawnData spawn(int... tags) {
        BaseEnemy.SpawnData data = new BaseEnemy.SpawnData();
        data.tags = tags;
        return data;
    }

    @Test
    public void kuntiWalksAt500AndRunsAt700() {
        // Built with its motion held (time scale 0), the kunti moves once its windup has ended.
        assertEquals(500, drivenSpeed(() -> movingKunti(), false), 1);
        assertEquals(700, drivenSpeed(() -> movingKunti(), true), 1);
    }

    private static KuntiEnemy movingKunti() {
        KuntiEnemy kunti = new KuntiEnemy(spawn());
        kunti.setTimeScale(1);
        return kunti;
    }

    @Test
    public void swordEnemyWalksAt100AndRunsAt200() {
        assertEquals(100, drivenSpeed(() -> new SwordEnemy(spawn()), false), 1);
        assertEquals(200, drivenSpeed(() -> new SwordEnemy(spawn()), true), 1);
    }

    @Test
    public void bossRunsAtItsMoveSpeedBelowItsRunSpeed() {
        assertEquals(200, drivenSpeed(() -> new EnemyBoss(spawn()), true), 1);
    }

    @Test
    public void aHitCrowIsKnockedBackAgainstItsOwnSpeed() {
        LevelScreen level = new LevelFixture("vill_7_1").level;
        CrowEnemy crow = Headless.call(() -> new CrowEnemy(level.getPlayer(), 500));
        Headless.run(() -> {
            crow.setPosition(800, 300);
            level.addToWorld(crow);
        });
        Headless.advance(0.2f);
        // Right of x = 0 the crow's own speed is -200 and the knock-back +400, its velocity.
        float[] velocity = Headless.call(() -> {
            crow.onHit();
            return new float[]{crow.getVelocityX(), crow.getVelocityY()};
        });
        assertEquals(400, velocity[0], 0.01f);
        assertEquals(200, velocity[1], 0.01f);
        assertTrue(crow.isDead());
    }

    @Test
    public void aFleeingNinjaFadesAtAWall() throws Exception {
        LevelFixture fixture = new LevelFixture("vill_7_1");
        LevelScreen level = fixture.level;
        NinjaEnemy ninja = Headless.call(() -> new NinjaEnemy(spawn()));
        Headless.run(() -> {
            ninja.setPosition(400, level.getPlayer().getY());
            level.addToWorld(ninja);
        });
        Headless.advance(0.5f);
        // The ninja flees.
        Method runAway = NinjaEnemy.class.getDeclaredMethod("startRunAway", int.class);
        runAway.setAccessible(true);
        Headless.run(() -> {
            try {
                runAway.invoke(ninja, -1);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
        assertEquals(1, fixture.all(NinjaEnemy.class).size());
        // Running at 400, it meets one of the level's walls (x 16 and 1584) within 4 s.
        Headless.advance(8f);
        assertTrue(fixture.all(NinjaEnemy.class).isEmpty());
    }

    @Test(timeout = 30000)
    public void aMummyLeavingItsRollInTheAirStandsUp() throws Exception {
        LevelFixture fixture = new LevelFixture("vill_7_1");
        LevelScreen level = fixture.level;
        MummyEnemy mummy = Headless.call(() -> new MummyEnemy(spawn()));
        Headless.run(() -> {
            mummy.setPosition(700, level.getPlayer().getY() + 200);
            level.addToWorld(mummy);
        });
        // Its body comes back from the roll where it is, above open ground: it is set down at once.
        Method exitRoll = MummyEnemy.class.getDeclaredMethod("exitRollMode");
        exitRoll.setAccessible(true);
        Headless.run(() -> {
            try {
                exitRoll.invoke(mummy);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
        Headless.advance(1f);
        assertEquals(1, fixture.all(MummyEnemy.class).size());
    }
}
