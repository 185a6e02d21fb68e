package game.level;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import game.enemy.Hero;
import game.enemy.MonkeyEnemy2;
import game.enemy.Npc;
import game.hud.DialogBox;

import org.junit.After;
import org.junit.Test;

import testsupport.Find;
import testsupport.Headless;

/** The monkey tug of island_1: the monkeys the hero strikes drain the bar until the round comes. */
public class MonkeyTugTest {

    @After
    public void stopTheLevel() {
        LevelFixture.close();
    }

    /**
     * After Kun's talk his monkey goes for the hero and kicks him as they touch; it still takes
     * the hero's blows (it froze in its hurt pose for good), and every blow costs the bar until,
     * below half of it, the round's choice comes.
     */
    @Test
    public void theMonkeysBlowsAndTheHerosBringTheRoundsChoice() {
        LevelFixture f = new LevelFixture("island_1");
        Hero hero = f.level.player;
        Npc kun = f.level.findActorById(6);
        Headless.run(() -> f.level.handleTargetDetected(kun));
        for (int i = 0; i < 30 && !Find.ofType(f.level, DialogBox.class).isEmpty(); i++) {
            Headless.tap(Find.ofType(f.level, DialogBox.class).get(0));
            Headless.advance(0.5f);
        }
        Headless.advance(1.5f);
        MonkeyEnemy2 monkey = f.all(MonkeyEnemy2.class).get(f.all(MonkeyEnemy2.class).size() - 1);
        for (int i = 0; i < 40 && !monkey.isOnGround(); i++) {
            Headless.advance(0.1f);
        }
        // The monkey strikes the touching hero (as the level has it strike on contact); a moment
        // later the hero's blow (as his weapon gives it) lands.
        Headless.run(() -> monkey.attackTarget(hero));
        Headless.advance(1f);
        assertEquals(1, (int) Headless.call(() -> monkey.hitFrom(hero, 1)));
        for (int i = 0; i < 80 && Find.ofType(f.level, IntroScene.class).isEmpty(); i++) {
            Headless.advance(0.6f);
            // The monkeys' kicks are not what the round counts: the hero's hp is filled before each blow.
            Headless.run(() -> {
                hero.setStamina(hero.getMaxStamina());
                monkey.hitFrom(hero, 1);
            });
        }
        assertEquals(1, Find.ofType(f.level, IntroScene.class).size());
    }

    /**
     * A retry at the checkpoint, as GameController makes it after a death in the tug: the gates
     * close on the hero and the monkeys again, a monkey the hero's leap knocks at a gate while it
     * is still calm stays in the ring, and the monkeys' blows bring the round's choice.
     */
    @Test
    public void aRetryAtTheCheckpointGivesARoundThatCanBeWon() {
        LevelFixture f = new LevelFixture("island_1");
        Hero hero = f.level.player;
        f.heroTo(f.find(Checkpoint.class));
        Npc kun = f.level.findActorById(6);
        Headless.run(() -> f.level.handleTargetDetected(kun));
        for (int i = 0; i < 30 && !Find.ofType(f.level, DialogBox.class).isEmpty(); i++) {
            Headless.tap(Find.ofType(f.level, DialogBox.class).get(0));
            Headless.advance(0.5f);
        }
        Headless.advance(1.5f);
        Headless.run(() -> hero.setStamina(0f));
        Headless.advance(1f);
        f.retry();
        Headless.advance(0.5f);
        AnimatedGate gate = f.all(AnimatedGate.class).get(1);
        MonkeyEnemy2 monkey = f.all(MonkeyEnemy2.class).get(0);
        Headless.run(() -> {
            monkey.setPosition(gate.getLeft() - 30, monkey.getY());
            hero.setPosition(gate.getLeft() - 80, hero.getY());
            monkey.hitFrom(hero, 1);
        });
        Headless.advance(1f);
        assertTrue(monkey.getX() + " beside the gate at " + gate.getX(), monkey.getRight() <= gate.getLeft() + 1);

        for (int i = 0; i < 80 && Find.ofType(f.level, IntroScene.class).isEmpty(); i++) {
            Headless.advance(0.6f);
            Headless.run(() -> {
                hero.setStamina(hero.getMaxStamina());
                monkey.hitFrom(hero, 1);
            });
        }
        assertEquals(1, Find.ofType(f.level, IntroScene.class).size());
    }

    /**
     * The hero who comes in through the bridge's door takes the island's checkpoint there, before
     * Kun's talk starts the tug: a death in the tug retries on the island, whose resetLevel with
     * its own id brings the trigger and the fight back, not at the bridge's checkpoint.
     */
    @Test
    public void theHeroInFromTheBridgeTakesTheIslandsCheckpoint() {
        LevelFixture f = new LevelFixture("island_1");
        Headless.run(() -> f.level.moveHeroToObject(30, "bridge"));
        Headless.advance(0.3f);
        assertTrue(f.all(Checkpoint.class).contains(LevelScreen.getPlayerInstance()));
    }
}
