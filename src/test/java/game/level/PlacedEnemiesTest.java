package game.level;

import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.IntArray;

import game.enemy.Hero;
import game.enemy.MoleEnemy;
import game.enemy.TrolleyActor;

import org.junit.After;
import org.junit.Test;

import testsupport.Headless;

/** Enemies that only the stage levels place act there as their classes say. */
public class PlacedEnemiesTest {

    @After
    public void stopTheLevel() {
        LevelFixture.close();
    }

    /**
     * The slingshot level's mole is put into play as every actor is (the stage starts it; the dive
     * gear, which reads a skeleton, is not put on then) and pops out of the ground at the hero who
     * stands 300 beside it, after the laugh its idle timer plays (it has no skeleton to laugh
     * with), showing its shot as it comes up. Held up by neither gravity nor falling, it rises on to
     * the frame where its shot is fired (STUNNED_STATE) with the hero where the shot reaches.
     */
    @Test
    public void theSlingshotLevelsMolePopsAtTheHero() {
        LevelFixture f = new LevelFixture("slingshot");
        Hero hero = f.level.player;
        MoleEnemy mole = f.find(MoleEnemy.class);
        IntArray events = new IntArray();
        Headless.run(() -> mole.setActorListener((actor, eventId, data) -> events.add(eventId)));
        Headless.advance(0.3f);
        Headless.run(mole::playAlert);
        boolean popped = false;
        for (int i = 0; i < 50 && !(popped && events.contains(MoleEnemy.STUNNED_STATE)); i++) {
            Headless.run(() -> hero.setPosition(mole.getX() + 300, mole.getCenterY()));
            Headless.advance(0.1f);
            popped |= Headless.call(() -> {
                for (Actor child : mole.getChildren()) {
                    if (child instanceof Image && child.isVisible()) {
                        return true;
                    }
                }
                return false;
            });
        }
        assertTrue(popped);
        assertTrue(events.contains(MoleEnemy.STUNNED_STATE));
    }

    /**
     * Level05's trolley pusher, revealed with no target as the duck levels, the chase level and the
     * action groups reveal their enemies (beginStalk), shows himself (the state its class calls
     * intro is BaseEnemy's show) and runs off pushing his trolley.
     */
    @Test
    public void aTrolleyPusherRevealedRunsOff() {
        LevelFixture f = new LevelFixture("level05", 1, 5);
        TrolleyActor trolley = f.find(TrolleyActor.class);
        float start = trolley.getX();
        Headless.run(trolley::beginStalk);
        for (int i = 0; i < 30 && Math.abs(trolley.getX() - start) < 100; i++) {
            Headless.advance(0.1f);
        }
        assertTrue(Math.abs(trolley.getX() - start) >= 100);
    }
}
