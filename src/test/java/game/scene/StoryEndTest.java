package game.scene;

import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;

import game.enemy.Npc;
import game.level.LevelFixture;

import org.junit.After;
import org.junit.Test;

import testsupport.Headless;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;

/**
 * The story's end: the villager's farewell leads on, the sail raft leaves the dock, and off the
 * dock's left end the credits follow.
 */
public class StoryEndTest {

    @After
    public void close() {
        LevelFixture.close();
    }

    @Test
    public void theVillagersFarewellLeadsOnToTheClearedVillage() {
        LevelFixture f = new LevelFixture("vill_0_end");
        BetrayalLevel level = (BetrayalLevel) f.level;
        Npc villager = Headless.call(() -> level.findSceneByFile("v1_p3"));
        // The first answer of the farewell talk starts the ending.
        Headless.run(() -> level.handleCollected(villager, 0));
        Headless.advance(17f);
        assertTrue(f.results.contains(BetrayalLevel.INTRO_ID));
    }

    @Test
    public void theSailRaftCarriesBothHeroesOffTheDock() {
        // No key is held: the heroes ride with their controls off.
        Gdx.input = new MockInput();
        LevelFixture f = new LevelFixture("vill_0_dock");
        // The heroes land on the raft, its sail starts, and the raft takes them off the left end.
        Headless.advance(10f);
        assertTrue(f.results.contains(TransitionScene.NEXT_SCREEN_ID));
    }

    @Test
    public void walkingLeftOffTheDockEndsTheStory() {
        LevelFixture f = new LevelFixture("vill_0_dock2");
        Gdx.input = new MockInput() {
            @Override
            public boolean isKeyPressed(int key) {
                return key == Input.Keys.LEFT;
            }
        };
        Headless.advance(6f);
        assertTrue(f.results.contains(FadeStartScreen.FADE_ID));
    }
}
