/*
 * Sets up an exit level where every RevivableEnemy is brought back to life while the camera
 * shakes. loadLevel relies on super.loadLevel having filled actors and the scheduler before it
 * runs. For each RevivableEnemy it may mirror the sprite, queues resetSprite and brings the actor
 * to the front. It then queues a series of short camera shakes.
 */
package game.scene;

import com.badlogic.gdx.math.MathUtils;

import game.enemy.RevivableEnemy;
import game.level.LevelScreen;

import app.collision.GameActor;

public class ExitScene extends LevelScreen {
    /**
     * Only called for actors that already passed the RevivableEnemy instanceof check. Full alpha
     * is restored and pending actions are cleared before startRevive, so the revive starts fully
     * visible and free of leftover fades or moves.
     */
    private static void resetSprite(GameActor actor) {
        ((RevivableEnemy) actor).beginStalk();
        actor.getColor().a = 1.0f;
        actor.clearActions();
        ((RevivableEnemy) actor).startRevive();
    }

    private void shakeAtHalfSecond() {
        shakeCamera(0.25f);
    }

    private void shakeAtSixAndHalfSeconds() {
        shakeCamera(0.25f);
    }

    private void shakeAtSevenSeconds() {
        shakeCamera(0.25f);
    }

    private void shakeAtOneSecond() {
        shakeCamera(0.25f);
    }

    private void shakeAtOneAndHalfSeconds() {
        shakeCamera(0.25f);
    }

    private void shakeAtTwoSeconds() {
        shakeCamera(0.25f);
    }

    private void shakeAtTwoAndHalfSeconds() {
        shakeCamera(0.25f);
    }

    private void shakeAtThreeSeconds() {
        shakeCamera(0.25f);
    }

    private void shakeAtFiveSeconds() {
        shakeCamera(0.25f);
    }

    private void shakeAtFiveAndHalfSeconds() {
        shakeCamera(0.25f);
    }

    private void shakeAtSixSeconds() {
        shakeCamera(0.25f);
    }

    /**
     * Left empty so the action menu never opens in this scene.
     */
    @Override
    protected void openActionMenu(boolean isOpen) {
    }

    @Override
    protected void loadLevel() {
        super.loadLevel();
        overlayStage.getRoot().setVisible(false);
        for (GameActor actor : actors)
            if (actor instanceof RevivableEnemy) {
                // Gives each enemy a 50% chance of facing the other way.
                if (MathUtils.randomBoolean())
                    actor.setScaleX(-1.0f);
                // A delay of 0 runs the reset on the scheduler's first update instead of inside
                // loadLevel.
                scheduler.addOneShot(0f, () -> {
                    resetSprite(actor);
                });
                actor.toFront();
            }
        // A series of camera shakes spread over the first seven seconds
        shakeCamera(0.5f);
        // Shakes run every 0.5 s from 0 to 3.0 s, pause until 5.0 s, then resume every 0.5 s until
        // 7.0 s. Every scheduled shake is 0.25 s long; only the first, immediate one lasts 0.5 s.
        scheduler.addOneShot(0.5f, this::shakeAtHalfSecond);
        scheduler.addOneShot(1.0f, this::shakeAtOneSecond);
        scheduler.addOneShot(1.5f, this::shakeAtOneAndHalfSeconds);
        scheduler.addOneShot(2.0f, this::shakeAtTwoSeconds);
        scheduler.addOneShot(2.5f, this::shakeAtTwoAndHalfSeconds);
        scheduler.addOneShot(3.0f, this::shakeAtThreeSeconds);
        scheduler.addOneShot(5.0f, this::shakeAtFiveSeconds);
        scheduler.addOneShot(5.5f, this::shakeAtFiveAndHalfSeconds);
        scheduler.addOneShot(6.0f, this::shakeAtSixSeconds);
        scheduler.addOneShot(6.5f, this::shakeAtSixAndHalfSeconds);
        scheduler.addOneShot(7.0f, this::shakeAtSevenSeconds);
    }

    public ExitScene(String name, LevelScreen.Config config) {
        super(name, config);
    }
}
