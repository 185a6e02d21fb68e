package game.enemy;

import static org.junit.Assert.assertEquals;

import game.level.LevelFixture;

import org.junit.After;
import org.junit.Test;

import testsupport.Headless;

/** The hero's head keeps its turn, in a level as the game shows it. */
public class HeroHeadTurnTest {

    @After
    public void close() {
        LevelFixture.close();
    }

    /** The head's rotation in the last world transform, after a frame of the level. */
    private static float headTurn(Hero hero) {
        Headless.advance(0.05f);
        return Headless.call(() -> {
            hero.animation.getSkeleton().updateWorldTransform();
            return hero.headBone.getARotation();
        });
    }

    @Test
    public void theHerosHeadKeepsItsTurnOverTheAnimationUntilHeTurnsRound() {
        Hero hero = (Hero) new LevelFixture("vill_7_1").level.getPlayer();
        // One block on the render thread, so no real-time frame comes between the steps; he settles first.
        Headless.run(() -> {
            Headless.advance(1);
            // The animation poses the head at 5; the hero looks up at 20.
            hero.headBone.setRotation(5);
            hero.headBone.setRotationOverride(20);
            assertEquals(20, headTurn(hero), 0.01f);
            assertEquals(20, headTurn(hero), 0.01f);
            // Turning round straightens the head: the animation's pose shows again.
            hero.setScaleX(-hero.getScaleX());
            assertEquals(5, headTurn(hero), 0.01f);
        });
    }
}
