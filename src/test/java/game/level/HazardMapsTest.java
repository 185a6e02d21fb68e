package game.level;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.game.QuicksandGround;
import app.game4.Inventory;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;

import game.effect.ChatEffect;
import game.enemy.Hero;

import org.junit.After;
import org.junit.Test;

import testsupport.Headless;

/**
 * The levels that hold the hero's hazards: stage 8's first level a pool (the dive gear comes with
 * stage 8), stage 9's first level a quicksand pit (its sand is drawn on stage 9's tiles), and the
 * underground village's cave a dark layer, vill_6's river that only the raft crosses.
 */
public class HazardMapsTest {

    private static final Input RIGHT_HELD = new MockInput() {
        @Override
        public boolean isKeyPressed(int key) {
            return key == Input.Keys.RIGHT;
        }
    };

    @After
    public void stopTheLevel() {
        Gdx.input = new MockInput();
        LevelFixture.close();
        Headless.run(() -> Inventory.getInstance().removeEquipmentById(9));
    }

    @Test
    public void withDiveGearTheHeroWalksIntoLevel71sPoolAndDives() {
        Headless.run(() -> Inventory.getInstance().addEquipment(ChatEffect.create(9, 1f)));
        LevelFixture f = new LevelFixture("level71", 8, 1);
        Hero hero = f.level.player;
        Gdx.input = RIGHT_HELD;
        for (int i = 0; i < 40 && !hero.isDiving(); i++) {
            Headless.advance(0.1f);
        }
        assertTrue(hero.isDiving());
    }

    @Test
    public void level81sQuicksandHoldsTheHeroAndOnlyHisJumpLiftsHim() {
        LevelFixture f = new LevelFixture("level81", 9, 1);
        Hero hero = f.level.player;
        QuicksandGround sand = f.find(QuicksandGround.class);
        Headless.run(() -> {
            hero.setPosition(sand.getX(), sand.getTop() + hero.getHeight() / 2 + 10);
            hero.setVelocity(0, 0);
        });
        Headless.advance(0.2f);
        assertTrue(hero.getBottom() < sand.getTop());
        // Held by the sand, he can't walk out of it...
        float x = hero.getX();
        Gdx.input = RIGHT_HELD;
        Headless.advance(0.2f);
        Gdx.input = new MockInput();
        assertEquals(x, hero.getX(), 1f);
        // ...only a jump lifts him, the faster the less he has sunk.
        float speed = Headless.call(() -> {
            hero.jump();
            return hero.getVelocityY();
        });
        assertTrue(speed > 0f);
        assertTrue(speed <= 400f);
        // The dust his fall threw up comes down into the sand; the level plays on (it would hang
        // here, the sand throwing up dust for every speck it takes in).
        Headless.advance(2f);
    }

    @Test
    public void vill6sRaftTakesTheHeroAcrossTheRiverToTheFinish() {
        LevelFixture f = new LevelFixture("vill_6");
        Hero hero = f.level.player;
        Raft raft = f.find(Raft.class);
        rideAcross(hero, raft);
        assertTrue(raft.getX() > 1200);
        assertTrue(hero.getBottom() > raft.getTop());
        assertNull(f.last(LevelScreen.TYPE_PORTAL));
        // Off the raft, the finish on the far bank ends the level.
        Gdx.input = RIGHT_HELD;
        Headless.advance(3f);
        assertNotNull(f.last(LevelScreen.TYPE_PORTAL));
    }

    /** The hero walks right onto vill_6's raft and keeps up with it across the river. */
    private static void rideAcross(Hero hero, Raft raft) {
        // He walks right from the start onto the raft, which sets off; the level goes on.
        Gdx.input = RIGHT_HELD;
        for (int i = 0; i < 40 && hero.getX() < raft.getX(); i++) {
            Headless.advance(0.1f);
        }
        // He keeps up with it as it crosses (it slides under him), up to the far bank.
        for (int i = 0; i < 140; i++) {
            Gdx.input = hero.getX() < raft.getX() ? RIGHT_HELD : new MockInput();
            Headless.advance(0.1f);
        }
    }

    @Test
    public void vill6sRaftIsBackAtTheNearBankForTheRetryAfterTheHeroDrowned() {
        LevelFixture f = new LevelFixture("vill_6");
        Hero hero = f.level.player;
        Raft raft = f.find(Raft.class);
        float x = raft.getX();
        // He steps onto the raft, stays behind as it sets off and drowns in the river.
        Gdx.input = RIGHT_HELD;
        for (int i = 0; i < 40 && hero.getX() < raft.getX(); i++) {
            Headless.advance(0.1f);
        }
        Gdx.input = new MockInput();
        Headless.advance(4f);
        Headless.run(() -> hero.setStamina(0));
        Headless.advance(3f);
        f.retry();
        Headless.advance(1f);
        // The raft floats at the near bank again and takes him across to the finish.
        assertEquals(x, raft.getX(), 1f);
        rideAcross(hero, raft);
        Gdx.input = RIGHT_HELD;
        Headless.advance(3f);
        assertNotNull(f.last(LevelScreen.TYPE_PORTAL));
    }

    @Test
    public void vill6sHeroWhoLostTheRaftStopsAndTheFinishDoesNotEndTheLevel() {
        LevelFixture f = new LevelFixture("vill_6", 7, 0);
        Hero hero = f.level.player;
        // Far ahead of the raft he runs off the walkway's end; the check there loses the raft, and Right is held on.
        Headless.run(() -> hero.setPosition(1100, 304 + hero.getHeight() / 2));
        Gdx.input = RIGHT_HELD;
        Headless.advance(5f);
        assertEquals(2, f.level.gameState);
        assertTrue(hero.getX() < 1300);
        assertNull(f.last(LevelScreen.TYPE_PORTAL));
    }

    @Test
    public void theUndergroundCaveIsDark() {
        LevelFixture f = new LevelFixture("vill_ug_cave1");
        Headless.advance(0.2f);
        assertTrue(f.level.player.isInDark());
        assertFalse(f.level.player.isLanternLit());
    }
}
