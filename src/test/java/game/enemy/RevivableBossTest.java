/*
 * Drives a CrocodileBoss frame by frame on the render thread on a bare ActorStage, with one long
 * static ground body in place of a level. The boss first settles, then stalks moving right, then
 * is told to revive. While reviving it must be in reviveState with almost no horizontal speed.
 * Once that state ends it must be in idleState at full alpha.
 */
package game.enemy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import app.collision.ActorStage;
import app.collision.GameActor;
import app.screen.BaseGame;
import app.spine.SpineMeshActor;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import org.junit.Test;

import testsupport.Headless;
import testsupport.MenuFixture;

public class RevivableBossTest {

    /** As the exit scene does: the boss is revealed, then revives, and stands up into idle. */
    @Test
    public void revealedBossRevivesStandingStillAndThenIdles() {
        MenuFixture.start();
        BaseGame.worldWidth = 800;
        BaseGame.worldHeight = 480;
        // The anonymous subclass calls initStages from its instance initializer, so the stage
        // comes back ready with its own SpriteBatch.
        ActorStage world = Headless.call(() -> new ActorStage() {
            {
                initStages(new SpriteBatch());
            }
        });
        CrocodileBoss boss = Headless.call(() -> {
            SpineMeshActor.init();
            return new CrocodileBoss(new BaseEnemy.SpawnData());
        });
        Headless.run(() -> {
            GameActor ground = new GameActor();
            ground.setBodySize(2000, 40);
            ground.setPosition(400, 20);
            world.addStaticBody(ground);
            boss.setPosition(400, 200);
            world.addActor(boss);
            // 60 frames of 0.016 s, about one second, let the boss drop from y 200 onto the ground
            // at y 20 before it starts stalking.
            for (int i = 0; i < 60; i++) world.render(0.016f);
            boss.beginStalk();
            boss.setMoveDirection(1);
            for (int i = 0; i < 10; i++) world.render(0.016f);
            boss.startRevive();
            for (int i = 0; i < 10; i++) world.render(0.016f);
        });
        assertSame(boss.reviveState, boss.state);
        // Within 1 of zero even though setMoveDirection(1) was given: the revive holds the boss in
        // place.
        assertEquals(0, boss.getVelocityX(), 1f);
        Headless.run(() -> {
            // The 100-frame cap ends the loop if the revive never finishes; the idle assertion
            // then fails instead of the test hanging.
            for (int i = 0; i < 100 && boss.state == boss.reviveState; i++) world.render(0.016f);
        });
        assertSame(boss.idleState, boss.state);
        assertEquals(1, boss.getColor().a, 0.01f);
    }
}
