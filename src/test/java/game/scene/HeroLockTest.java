package game.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.game4.Inventory;
import app.ids.Weapon;
import game.enemy.Hero;
import game.level.LevelFixture;

import org.junit.After;
import org.junit.Test;

import testsupport.Headless;

/** The hero's two locks: a scene's control lock and the action lock of his own moves. */
public class HeroLockTest {

    @After
    public void stopTheLevel() {
        LevelFixture.close();
    }

    /**
     * "qris" with weapon 10 owned: at the run trigger the scene locks the controls and walks the
     * hero on into the quicksand, which ends the level (the control lock had frozen him at the
     * trigger).
     * A held hero has the action lock: his own moves and jumps are refused.
     */
    @Test
    public void aSceneWalksTheHeroUnderTheControlLockAndTheActionLockHoldsHisOwnMoves() {
        Headless.run(() -> Inventory.getInstance().addWeapon(Weapon.forId(10)));
        LevelFixture f = new LevelFixture("level_5-7b");
        Hero hero = f.level.player;
        float x = Headless.call(() -> {
            hero.setHeld(true);
            hero.moveInput(1);
            assertFalse(hero.jump());
            return hero.getX();
        });
        Headless.advance(1f);
        assertEquals(x, hero.getX(), 1f);

        Headless.run(() -> {
            hero.setHeld(false);
            hero.setPosition(232, hero.getY());
        });
        for (int i = 0; i < 60 && !f.results.contains(IntroLevel.startEventId); i++) {
            Headless.advance(0.5f);
        }
        assertTrue("hero at " + hero.getX(), f.results.contains(IntroLevel.startEventId));
    }
}
