/*
 * Five headless tests drive scene hooks in vill_ug, level_5-7b and level_boss5 through
 * LevelFixture, Headless.run and Headless.advance. Walking is simulated by putting RIGHT_HELD into
 * Gdx.input and putting back a plain MockInput before the assertions. The stone door tests find
 * the door as the actor of exact class GameActor at x 992. They check that the door blocks the
 * hero, walking or jumping, until wrong keypad codes have hidden the stone. The other tests wait
 * in bounded loops for the quicksand's start event, for a stone to leave its world, and for the
 * bat boss's stamina ratio to drop below 0.6.
 */
package game.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.collision.GameActor;
import app.game4.Inventory;
import app.ids.Weapon;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.ralronix.poconghunter3.GamePrefs;

import game.enemy.BatBoss;
import game.enemy.Hero;
import game.level.LevelFixture;
import game.level.PasswordDialog;
import game.level.PasswordGate;

import org.junit.After;
import org.junit.Test;

import testsupport.Find;
import testsupport.Headless;

/** The scenes' own hooks as their places call them: blasts, quicksand and the bat boss's impacts. */
public class SceneHooksTest {

    /**
     * While this input is in Gdx.input, only the right arrow reads as pressed, so the hero keeps
     * walking right until the input is replaced.
     */
    private static final Input RIGHT_HELD = new MockInput() {
        @Override
        public boolean isKeyPressed(int key) {
            return key == Input.Keys.RIGHT;
        }
    };

    @After
    public void close() {
        // Puts back a plain input, so a held key cannot carry over into the next test.
        Gdx.input = new MockInput();
        LevelFixture.close();
    }

    @Test
    public void wrongCodesSwingTheLaserUntilTheStoneDoorCracksOpenAndTheStoryMovesOn() {
        Headless.run(() -> {
            // Both values are set before the level is made, so the level loads with them.
            GamePrefs.getInstance().setPpggrrsst(5);
            GamePrefs.getInstance().setPggllvvliidi(0);
        });
        LevelFixture f = new LevelFixture("vill_ug");
        PasswordGate gate = f.level.findEnemyById(3);
        Actor stone = Find.all(f.level).stream().filter(a -> "stone".equals(a.getName())).findFirst().get();
        // The exact class test leaves out every subclass of GameActor, Door among them. Only the
        // plain actor at x 992 is taken as the stone door.
        GameActor door = f.all(GameActor.class).stream().filter(a -> a.getClass() == GameActor.class && a.getX() == 992).findFirst().get();
        // The uncracked door holds the hero walking at it.
        Hero hero = f.level.player;
        Headless.run(() -> hero.setPosition(door.getX() - 150, hero.getY()));
        Gdx.input = RIGHT_HELD;
        Headless.advance(2f);
        // The plain input stops the walk before the position is checked. The +1 below allows for
        // rounding at the contact edge.
        Gdx.input = new MockInput();
        assertTrue(hero.getX() + " at the door", hero.getRight() <= door.getLeft() + 1);
        // No Door stands at the stone: its button would end the level.
        assertTrue(f.all(game.level.Door.class).stream().noneMatch(d -> d.getX() == door.getX()));
        // Each wrong code the keypad refuses swings the laser at the stone door.
        for (int i = 0; i < 12 && stone.isVisible(); i++) {
            // Each round walks to the gate, taps its visible button, enters 0000 and GO, and then
            // waits. The loop ends as soon as the stone is hidden, or after 12 rounds.
            f.heroTo(gate);
            // Only a visible ImageButton is tapped. If none is visible, get() throws and the test
            // fails.
            Headless.tap(Find.ofType(gate, ImageButton.class).stream().filter(Actor::isVisible).findFirst().get());
            Headless.advance(0.2f);
            PasswordDialog keypad = Find.ofType(f.level, PasswordDialog.class).get(0);
            for (String key : new String[] {"0", "0", "0", "0", "GO"}) {
                Headless.tap(Find.text(keypad, key));
            }
            // Three seconds let the swing play out before the loop checks the stone again.
            Headless.advance(3f);
        }
        assertFalse(stone.isVisible());
        // The cracked door lets him through.
        Headless.run(() -> hero.setPosition(door.getX() - 150, hero.getY()));
        Gdx.input = RIGHT_HELD;
        Headless.advance(2f);
        Gdx.input = new MockInput();
        // The hero's left edge must be beyond the door's right edge, so he is wholly past it, not
        // just pressed into it.
        assertTrue(hero.getX() + " past the door", hero.getLeft() > door.getRight());
        assertTrue(f.level.findEnemyById(1).isActive());
        // The combined story value read after the door opens must be "5-1", set against the values
        // given before the level loaded.
        assertEquals("5-1", Headless.call(() -> GamePrefs.getInstance().getCombinedPggValue()));
    }

    @Test
    public void aHeroJumpingAtTheUncrackedStoneDoorIsHeld() {
        LevelFixture f = new LevelFixture("vill_ug");
        GameActor door = f.all(GameActor.class).stream().filter(a -> a.getClass() == GameActor.class && a.getX() == 992).findFirst().get();
        Hero hero = f.level.player;
        Headless.run(() -> hero.setPosition(door.getX() - 100, hero.getY()));
        Gdx.input = RIGHT_HELD;
        // Five jumps, one each second, with the right arrow held throughout. A jump must not carry
        // the hero over the uncracked door.
        for (int i = 0; i < 5; i++) {
            Headless.run(() -> f.level.keyDown(Input.Keys.UP));
            Headless.advance(1f);
        }
        assertTrue(hero.getX() + " at the door", hero.getRight() <= door.getLeft() + 1);
    }

    @Test
    public void onItsFirstPlayLevel57bEndsAfterItsQuicksandTakesTheHero() {
        // Cleared before the level loads, for the first-play case this test covers.
        Headless.run(() -> GamePrefs.getInstance().setLvlvFlag(false));
        LevelFixture f = new LevelFixture("level_5-7b");
        GameActor run = f.all(GameActor.class).stream()
                .filter(a -> a.getClass() == GameActor.class && a.getX() == 232).findFirst().get();
        // The run trigger walks him right, into the sand.
        f.heroTo(run);
        // Polls every half second, for at most 15 seconds, until the start event shows up in the
        // fixture's results.
        for (int i = 0; i < 30 && !f.results.contains(IntroLevel.startEventId); i++) {
            Headless.advance(0.5f);
        }
        assertTrue(f.results.contains(IntroLevel.startEventId));
    }

    @Test
    public void theBatBossLandingFromItsDropBelowSixtyPercentBreaksBoss5sStones() {
        LevelFixture f = new LevelFixture("level_boss5", 5, 11);
        BatBoss boss = f.find(BatBoss.class);
        GameActor stone = f.byId(112);
        // Stamina is set to 25 before the hero comes near, which is the low-stamina case the test
        // name describes.
        Headless.run(() -> boss.setStamina(25));
        // The hero comes: the boss drops from where it hung and lands.
        f.heroTo(boss);
        // A stone whose getWorld() is null has left its world, which counts as broken. Polled
        // every 0.1 s for at most 3 s.
        for (int i = 0; i < 30 && stone.getWorld() != null; i++) {
            Headless.advance(0.1f);
        }
        assertNull(stone.getWorld());
    }

    @Test
    public void afterItsDropTheBatBossFliesAndTheHerosStickWearsItDown() {
        Headless.run(() -> {
            Inventory.getInstance().addWeapon(Weapon.forId(1));
            // Selects the last weapon slot, where the weapon just added is expected to be.
            Inventory.getInstance().setSelectedWeapon(Inventory.getInstance().getWeapons().size - 1);
        });
        LevelFixture f = new LevelFixture("level_boss5", 5, 11);
        BatBoss boss = f.find(BatBoss.class);
        Hero hero = f.level.getPlayer();
        f.heroTo(boss);
        // At most 40 quarter-second rounds, 10 seconds in all. The loop ends once the ratio falls
        // below 0.6.
        for (int i = 0; i < 40 && boss.getStaminaRatio() >= 0.6f; i++) {
            // The hero keeps by the boss and strikes it.
            Headless.run(() -> {
                // Each round sets the hero 60 units left of the boss, stops him, and sets scale x
                // to 1 rather than a mirrored -1, so the strike is aimed at the boss.
                hero.setPosition(boss.getX() - 60, hero.getY());
                hero.setVelocity(0, 0);
                hero.setScaleX(1);
                // Pressing and releasing X in the same run gives one attack for each round.
                f.level.keyDown(Input.Keys.X);
                f.level.keyUp(Input.Keys.X);
            });
            Headless.advance(0.25f);
        }
        assertTrue(boss.getStaminaRatio() + "", boss.getStaminaRatio() < 0.6f);
    }
}
