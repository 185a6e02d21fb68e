package game.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.ai.LaunchBehavior;
import app.collision.GameActor;
import app.game4.RopeChain;
import app.ids.Weapon;
import app.spine.SpineActor;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;

import game.enemy.BaseEnemy;
import game.enemy.BatBoss;
import game.enemy.GenderuwoBoss;
import game.enemy.Hero;
import game.enemy.PiniBoss;
import game.enemy.PuniEnemy;
import game.enemy.RopeEnemy;
import game.level.AnimatedGate;
import game.level.Checkpoint;
import game.level.HealthBar2;
import game.level.LevelFixture;
import game.level.LevelScreen;
import game.level.Stone;

import org.junit.After;
import org.junit.Test;

import testsupport.Headless;

/** The bosses' fights as a player meets them: their stones and their retries. */
public class FightsTest {

    @After
    public void stopTheLevel() {
        Gdx.input = new MockInput();
        LevelFixture.close();
    }

    /** The hero dies and, 3 s later, the level is retried as GameController answers it. */
    private static void dieAndRetry(LevelFixture f) {
        Headless.run(() -> f.level.player.setStamina(0));
        Headless.advance(3f);
        f.retry();
    }

    /** The hero walks into boss 5's arena, past the trigger of its switch door. */
    private static void intoBossFivesArena(LevelFixture f) {
        Headless.run(() -> f.level.player.setPosition(8082, f.level.player.getY()));
        Headless.advance(2f);
    }

    @Test
    public void bossFiveIsRetriedAfterItsStonesBroke() {
        LevelFixture f = new LevelFixture("level_boss5", 5, 11);
        Hero hero = f.level.player;
        f.heroTo(f.byId(90));
        Headless.run(() -> {
            for (int id = 112; id <= 115; id++) {
                ((Stone) f.byId(id)).breakStone();
            }
        });
        Headless.advance(0.5f);
        assertNull(f.byId(112));
        // Retry, as GameController answers it: the hero respawns and the level is reset.
        dieAndRetry(f);
        Headless.advance(0.5f);
        assertNotNull(f.byId(112));
        assertNotNull(f.byId(115));
    }

    @Test
    public void bossFivesBeatenBatComesBackForTheRetryAndBreaksTheStonesAgain() {
        LevelFixture f = new LevelFixture("level_boss5", 5, 11);
        Hero hero = f.level.player;
        BatBoss bat = f.find(BatBoss.class);
        AnimatedGate gate = f.find(AnimatedGate.class);
        f.heroTo(f.byId(90));
        intoBossFivesArena(f);
        // The bat is beaten; then its minions kill the hero.
        Headless.run(() -> bat.drainStamina(bat.getStamina()));
        Headless.advance(3f);
        dieAndRetry(f);
        Headless.advance(1.5f);
        // The hero comes back: the arena shuts on the bat, alive again.
        intoBossFivesArena(f);
        assertTrue(gate.getHeight() > 100);
        // The hero's stick reaches it again...
        Headless.run(() -> hero.equipWeapon(Weapon.forId(1)));
        for (int i = 0; i < 40 && bat.getStamina() == bat.getMaxStamina(); i++) {
            Headless.run(() -> {
                hero.setPosition(bat.getX() - 60, hero.getY());
                hero.setScaleX(1);
                f.level.keyDown(Input.Keys.X);
                f.level.keyUp(Input.Keys.X);
            });
            Headless.advance(0.25f);
        }
        assertTrue(bat.getStamina() < bat.getMaxStamina());
        // ...and beaten again, it falls: the stones break and the arena opens.
        Headless.run(() -> bat.drainStamina(bat.getStamina()));
        Headless.advance(3f);
        assertNull(f.byId(112));
        assertEquals(0f, gate.getHeight(), 0.1f);
    }

    @Test
    public void bossFivesBatBeatenAsItLandsBreaksTheStones() {
        LevelFixture f = new LevelFixture("level_boss5", 5, 11);
        Hero hero = f.level.player;
        BatBoss bat = f.find(BatBoss.class);
        f.heroTo(f.byId(90));
        intoBossFivesArena(f);
        // The bat comes down whole under the keris, struck at all the way: falling, it takes no
        // hit, so the first strike meets it as it lands...
        Headless.run(() -> {
            bat.setPosition(8300, 450);
            bat.beginStalk();
            hero.equipWeapon(Weapon.forId(10));
        });
        for (int i = 0; i < 100 && !bat.isDead(); i++) {
            Headless.run(() -> {
                hero.setPosition(bat.getLeft() - 30, hero.getY());
                hero.setScaleX(1);
                f.level.keyDown(Input.Keys.X);
                f.level.keyUp(Input.Keys.X);
            });
            Headless.advance(0.01f);
        }
        // ...and beats it: it lands again, beaten, and the stones break.
        Headless.advance(1f);
        assertTrue(bat.isDead());
        assertNull(f.byId(112));
    }

    @Test
    public void bossFivesBatDashingUpFromTheGroundKeepsToItWhateverItsLastDashLeft() {
        LevelFixture f = new LevelFixture("level_boss5", 5, 11);
        BatBoss bat = f.find(BatBoss.class);
        LaunchBehavior dash = new LaunchBehavior();
        // The bat waits on the ground for the hero. A dash along the ground, checked at once...
        Headless.run(() -> {
            bat.addEffect(dash);
            dash.launch(1, 0);
        });
        Headless.advance(0.01f);
        // ...then one aimed steeply up from there, as at a hero it nearly meets: it keeps to the
        // ground, and does not fly up out of the fight.
        Headless.run(() -> dash.launch(-12, 22.5f));
        Headless.advance(0.5f);
        assertTrue(bat.getY() < 150);
    }

    @Test
    public void bossFivesBatSinkingOntoTheStonesFarAboveItsHomeFliesOn() {
        LevelFixture f = new LevelFixture("level_boss5", 5, 11);
        BatBoss bat = f.find(BatBoss.class);
        Stone top = f.byId(115);
        f.heroTo(f.byId(90));
        intoBossFivesArena(f);
        // Far above where it was put into play, the patrolling bat sinks onto the stones...
        Headless.run(() -> {
            bat.resetTarget();
            bat.setPosition(top.getX(), top.getTop() - 40);
            bat.setVelocityY(-100);
        });
        // ...stops falling there and flies on.
        Headless.advance(1f);
        assertTrue(bat.getY() > top.getTop() - 45);
    }

    @Test
    public void bossFiveRetriedMidFightBringsTheBatBackWholeWithItsBar() {
        LevelFixture f = new LevelFixture("level_boss5", 5, 11);
        Hero hero = f.level.player;
        BatBoss bat = f.find(BatBoss.class);
        f.heroTo(f.byId(90));
        Headless.run(() -> {
            hero.setPosition(8082, hero.getY());
            bat.drainStamina(30);
        });
        Headless.advance(2f);
        dieAndRetry(f);
        Headless.advance(0.5f);
        assertEquals(bat.getMaxStamina(), bat.getStamina(), 0.01f);
        // The hero comes back into the arena: the bat takes him on with its bar at the top.
        for (int i = 0; i < 80 && f.overlay(HealthBar2.class).isEmpty(); i++) {
            Headless.run(() -> hero.setPosition(bat.getX() - 100, hero.getY()));
            Headless.advance(0.25f);
        }
        assertEquals(bat, f.overlay(HealthBar2.class).get(0).getOwner());
    }

    @Test
    public void bossSixsLungeAtTheRetriedHeroHoldsHimNoMore() {
        LevelFixture f = new LevelFixture("level_boss6", 6, 11);
        f.heroTo(f.byId(90));
        dieAndRetry(f);
        // Back at the checkpoint, 130 from the Hontu: his attack2 lunges at once, and no grab of it
        // outlasts its throw.
        Headless.advance(3f);
        assertTrue(f.level.player.isCollidable());
        assertFalse(f.level.player.isStunned());
    }

    @Test
    public void level09sRopeEnemyCastsItsRope() {
        LevelFixture f = new LevelFixture("level09", 1, 9);
        RopeEnemy enemy = f.find(RopeEnemy.class);
        Hero hero = f.level.player;
        // The hero stands still 200 in front of him, within his rope's reach and out of his punch's.
        for (int i = 0; i < 40 && f.find(RopeChain.class) == null; i++) {
            Headless.run(() -> hero.setPosition(enemy.getX() + (enemy.getScaleX() > 0 ? 200 : -200), hero.getY()));
            Headless.advance(0.25f);
        }
        RopeChain rope = f.find(RopeChain.class);
        assertTrue(rope != null);
        // The rope grows, holds, draws back into his hand and goes: the level plays on.
        Headless.run(() -> hero.setPosition(enemy.getX() + 800, hero.getY()));
        Headless.advance(2f);
        assertTrue(!f.all(RopeChain.class).contains(rope));
    }

    @Test
    public void bossSevensPuniAndPiniComeAndARetryBringsThemBackAsTheHeroLeftThem() {
        LevelFixture f = new LevelFixture("level_boss7", 7, 11);
        Hero hero = f.level.player;
        f.heroTo(f.byId(90));
        // The hero comes to the sensor: the puni and the pini drop in.
        Headless.run(() -> hero.setPosition(300, hero.getY()));
        Headless.advance(2f);
        PuniEnemy puni = f.find(PuniEnemy.class);
        PiniBoss pini = f.find(PiniBoss.class);
        assertNotNull(pini);
        // The hero's strikes land once each sister can take a hit.
        for (int i = 0; i < 20 && (puni.getStamina() == puni.getMaxStamina() || pini.getStamina() == pini.getMaxStamina()); i++) {
            Headless.run(() -> {
                if (puni.getStamina() == puni.getMaxStamina()) puni.attack(hero, 100, 0, 0);
                if (pini.getStamina() == pini.getMaxStamina()) pini.attack(hero, 20, 0, 0);
            });
            Headless.advance(0.25f);
        }
        float puniLeft = puni.getStamina();
        float piniLeft = pini.getStamina();
        assertTrue(puniLeft < puni.getMaxStamina() && piniLeft < pini.getMaxStamina());
        // Retry, as GameController answers it: the sisters wait hidden, with the stamina they had.
        dieAndRetry(f);
        Headless.advance(5f);
        PuniEnemy puni2 = f.find(PuniEnemy.class);
        PiniBoss pini2 = f.find(PiniBoss.class);
        assertEquals(puniLeft, puni2.getStamina(), 0.01f);
        assertEquals(piniLeft, pini2.getStamina(), 0.01f);
        assertTrue(!puni2.isIdleState() && !pini2.isIdleState());
        // Back at the sensor they drop into the arena again, between its walls and above its ground.
        Headless.run(() -> hero.setPosition(300, hero.getY()));
        for (int i = 0; i < 10; i++) {
            Headless.run(() -> hero.setStamina(hero.getMaxStamina()));
            Headless.advance(0.5f);
            for (GameActor sister : new GameActor[] {puni2, pini2}) {
                assertTrue(sister.getX() + "," + sister.getY(), sister.getLeft() >= 16 && sister.getRight() <= 600 && sister.getBottom() >= 64);
            }
        }
    }

    @Test
    public void bossSevensSistersWhoLeftStayGoneAfterARetryAtTheCheckpointPastTheGate() {
        LevelFixture f = new LevelFixture("level_boss7", 7, 11);
        Hero hero = f.level.player;
        AnimatedGate gate = f.all(AnimatedGate.class).stream().filter(g -> g.getIndex() == 100).findFirst().get();
        Headless.run(() -> hero.setPosition(300, hero.getY()));
        Headless.advance(2f);
        // At half their stamina both leave; the gate opens and the hero takes the checkpoint past it.
        Headless.run(() -> {
            f.find(PuniEnemy.class).setStamina(150);
            f.find(PiniBoss.class).setStamina(35);
        });
        Headless.advance(6f);
        f.heroTo(f.byId(90));
        dieAndRetry(f);
        // Back past the sensor, nothing drops in and the gate stays open.
        Headless.run(() -> hero.setPosition(300, hero.getY()));
        Headless.advance(2f);
        assertTrue(f.all(PuniEnemy.class).isEmpty() && f.all(PiniBoss.class).isEmpty());
        assertEquals(0f, gate.getHeight(), 0.1f);
    }

    @Test
    public void bossFivesSwitchDoorShutsTheArenaUntilTheBatIsBeaten() {
        LevelFixture f = new LevelFixture("level_boss5", 5, 11);
        Hero hero = f.level.player;
        BatBoss bat = f.find(BatBoss.class);
        AnimatedGate gate = f.find(AnimatedGate.class);
        f.heroTo(f.byId(90));
        assertEquals(0f, gate.getHeight(), 0.1f);
        // The hero walks into the arena's trigger: its switch door shuts the gate on the bat.
        intoBossFivesArena(f);
        assertTrue(gate.getHeight() > 100);
        Headless.run(() -> bat.setStamina(0));
        Headless.advance(3f);
        assertEquals(0f, gate.getHeight(), 0.1f);
    }

    @Test
    public void bossFivesArenaShutsAgainWhenTheRetriedHeroComesBack() {
        LevelFixture f = new LevelFixture("level_boss5", 5, 11);
        Hero hero = f.level.player;
        AnimatedGate gate = f.find(AnimatedGate.class);
        f.heroTo(f.byId(90));
        intoBossFivesArena(f);
        // Retry, as GameController answers it: the gate stands open at the checkpoint.
        dieAndRetry(f);
        Headless.advance(0.5f);
        assertEquals(0f, gate.getHeight(), 0.1f);
        intoBossFivesArena(f);
        assertTrue(gate.getHeight() > 100);
    }

    @Test
    public void bossSevensDeadHeroFlungPastTheGateTakesNoCheckpoint() {
        LevelFixture f = new LevelFixture("level_boss7", 7, 11);
        Checkpoint checkpoint = f.byId(90);
        Headless.run(() -> f.level.player.setStamina(0));
        f.heroTo(checkpoint);
        assertTrue(!checkpoint.isLit() && LevelScreen.getPlayerInstance() != checkpoint);
    }

    @Test
    public void bossSevensGateOpensOnceThePuniIsPushedOut() {
        LevelFixture f = new LevelFixture("level_boss7", 7, 11);
        Hero hero = f.level.player;
        AnimatedGate gate = f.all(AnimatedGate.class).stream().filter(g -> g.getIndex() == 100).findFirst().get();
        Headless.run(() -> hero.setPosition(300, hero.getY()));
        Headless.advance(2f);
        assertTrue(gate.getHeight() > 100);
        // At half her stamina the puni leaves; 3 s on her switch door (group: her trigger id) opens the gate,
        // as high as the map, in 0.7 s.
        Headless.run(() -> f.find(PuniEnemy.class).setStamina(100));
        Headless.advance(6f);
        assertEquals(0f, gate.getHeight(), 0.1f);
    }

    @Test
    public void bossSevensPuniKeepsMovingAfterHerDash() {
        LevelFixture f = new LevelFixture("level_boss7", 7, 11);
        Hero hero = f.level.player;
        Headless.run(() -> hero.setPosition(300, hero.getY()));
        Headless.advance(2f);
        PuniEnemy puni = f.find(PuniEnemy.class);
        // Her first dash is over; its damping (a share per second) lets her patrol and chase on her own, not
        // only in her dashes.
        int moving = 0;
        for (int i = 0; i < 40; i++) {
            float x = puni.getX();
            Headless.run(() -> hero.setStamina(hero.getMaxStamina()));
            Headless.advance(0.1f);
            if (Math.abs(puni.getX() - x) > 1) moving++;
        }
        assertTrue(moving + " of 40 steps", moving > 30);
    }

    @Test
    public void bossSevensPiniFliesOnAfterHerTouchHitTheHero() {
        LevelFixture f = new LevelFixture("level_boss7", 7, 11);
        Hero hero = f.level.player;
        PiniBoss pini = f.find(PiniBoss.class);
        SpineActor skeleton = (SpineActor) pini.getChildren().select(c -> c instanceof SpineActor).iterator().next();
        Headless.run(() -> hero.setPosition(300, hero.getY()));
        Headless.advance(1.5f);
        for (int i = 0; i < 40 && !"fly".equals(skeleton.getCurrentAnimationName()); i++) {
            Headless.run(() -> hero.setStamina(hero.getMaxStamina()));
            Headless.advance(0.1f);
        }
        // Flying on her patrol, her body strikes the hero as they touch (BaseEnemy.attackTarget): she swings as
        // in her basic attack and flies on, not standing idle as a walker does (and hanging in the air in jump).
        Headless.run(() -> pini.attackTarget(hero));
        Headless.advance(0.1f);
        assertEquals("attack1", skeleton.getCurrentAnimationName());
        Headless.advance(1f);
        assertEquals("fly", skeleton.getCurrentAnimationName());
    }

    @Test
    public void bossSevensSensorDropsTheSistersOnTheHeroWhoRunsAndJumpsOverIt() {
        LevelFixture f = new LevelFixture("level_boss7", 7, 11);
        AnimatedGate gate = f.all(AnimatedGate.class).stream().filter(g -> g.getIndex() == 100).findFirst().get();
        // From the start he holds Right and jumps every 0.6 s: he is in the air over the sensor.
        Gdx.input = new MockInput() {
            @Override
            public boolean isKeyPressed(int key) {
                return key == Input.Keys.RIGHT;
            }
        };
        for (int i = 0; i < 30; i++) {
            int step = i;
            Headless.run(() -> {
                if (step % 6 == 3) f.level.keyDown(Input.Keys.UP);
            });
            Headless.advance(0.1f);
        }
        assertTrue(gate.getHeight() > 100 && f.level.player.getRight() <= gate.getLeft() + 1);
    }

    @Test
    public void belowHalfTheBatRisesAndBringsItsEnemiesDownIntoReach() {
        LevelFixture f = new LevelFixture("level_boss5", 5, 11);
        Hero hero = f.level.player;
        BatBoss bat = f.find(BatBoss.class);
        f.heroTo(f.byId(90));
        Headless.run(() -> {
            hero.setPosition(8300, hero.getY());
            bat.setStamina(20);
        });
        // The hero stays in the arena, unhurt; the bat rises out of the view with an enemy...
        float[] top = {0};
        for (int i = 0; i < 120 && top[0] < 500; i++) {
            Headless.run(() -> {
                hero.setStamina(5);
                hero.setPosition(8600, hero.getY());
            });
            Headless.advance(0.5f);
            top[0] = Math.max(top[0], bat.getY());
        }
        assertTrue(top[0] >= 500);
        // ...and flies it back down, within the hero's reach.
        for (int i = 0; i < 60 && bat.getY() > 300; i++) {
            Headless.run(() -> hero.setStamina(5));
            Headless.advance(0.5f);
        }
        assertTrue(bat.getY() + "", bat.getY() <= 300);
    }

    /** The hero runs right at the actor from 150 left of it for 4 s, jumping every 0.8 s. */
    private static void runAndJumpAt(LevelFixture f, GameActor bar) {
        Hero hero = f.level.player;
        Headless.run(() -> hero.setPosition(bar.getX() - 150, hero.getY()));
        for (int i = 0; i < 40; i++) {
            int step = i;
            Headless.run(() -> {
                hero.setVelocityX(250);
                if (step % 8 == 0) {
                    f.level.keyDown(Input.Keys.UP);
                }
            });
            Headless.advance(0.1f);
        }
    }

    @Test
    public void bossFivesStonesHoldTheHeroWhoRunsAndJumpsAtThem() {
        LevelFixture f = new LevelFixture("level_boss5", 5, 11);
        Hero hero = f.level.player;
        Stone stone = f.byId(112);
        f.heroTo(f.byId(90));
        runAndJumpAt(f, stone);
        assertTrue(hero.getRight() <= stone.getLeft() + 1);
        assertEquals(4, f.all(Stone.class).size());
    }

    @Test
    public void bossNinesGenderuwoLeapsAndChargesAboutButStaysToBeFoughtWithThePocongBoss() {
        LevelFixture f = new LevelFixture("level_boss9", 1, 10);
        BaseEnemy genderuwo = f.level.findEnemyById(50);
        Headless.run(() -> f.level.player.setPosition(genderuwo.getX() - 250, f.level.player.getY()));
        Headless.advance(20f);
        assertNotNull(genderuwo.getWorld());
        assertEquals(200, genderuwo.getStamina(), 0);
        assertNotNull(f.level.findEnemyById(51).getWorld());
    }

    @Test
    public void bossNinesShutGateHoldsTheHeroWhoRunsAndJumpsAtIt() {
        LevelFixture f = new LevelFixture("level_boss9", 1, 10);
        AnimatedGate gate = f.find(AnimatedGate.class);
        runAndJumpAt(f, gate);
        assertTrue(f.level.player.getRight() + " at the gate", f.level.player.getRight() <= gate.getLeft() + 1);
    }

    @Test
    public void bossNinesGenderuwoCatchesTheSwordShieldAndHelmetHeSummonsFromTheScreensEdge() {
        LevelFixture f = new LevelFixture("level_boss9", 1, 10);
        GenderuwoBoss genderuwo = (GenderuwoBoss) f.level.findEnemyById(50);
        Headless.run(() -> f.level.player.setPosition(genderuwo.getX() - 250, f.level.player.getY()));
        Headless.advance(2f);
        // Below half his stamina he summons them in turn, each from the screen's edge that he faces:
        // with the hero at 300 that is the map's left wall, 700 from him.
        Headless.run(() -> {
            f.level.player.setPosition(300, f.level.player.getY());
            genderuwo.drainStamina(110);
        });
        for (int i = 0; i < 25 && !genderuwo.isHeadSwapped(); i++) {
            Headless.advance(1f);
        }
        assertNotNull(genderuwo.getEquippedWeapon());
        assertNotNull(genderuwo.getShield());
        assertTrue(genderuwo.isHeadSwapped());
        assertTrue(genderuwo.isCollidable());
    }

    @Test
    public void bossNinesGenderuwoLeapsOffTheStartOfHisLongJumpUnhit() {
        LevelFixture f = new LevelFixture("level_boss9", 1, 10);
        BaseEnemy genderuwo = f.level.findEnemyById(50);
        SpineActor skeleton = (SpineActor) genderuwo.getChildren().select(c -> c instanceof SpineActor).iterator().next();
        Headless.run(() -> f.level.player.setPosition(genderuwo.getX() - 250, f.level.player.getY()));
        Headless.advance(2f);
        // Below 70 % he starts long jumps; no hit of the hero's is needed to end the start.
        Headless.run(() -> genderuwo.drainStamina(70));
        Headless.advance(1f);
        assertEquals("jump", skeleton.getCurrentAnimationName());
    }

    @Test
    public void bossNinesShutGateHoldsTheBossesToo() {
        LevelFixture f = new LevelFixture("level_boss9", 1, 10);
        AnimatedGate gate = f.find(AnimatedGate.class);
        BaseEnemy genderuwo = f.level.findEnemyById(50);
        BaseEnemy pocong = f.level.findEnemyById(51);
        // The hero comes near enough for the PocongBoss to show himself, then goes back left.
        Headless.run(() -> f.level.player.setPosition(1000, f.level.player.getY()));
        Headless.advance(1f);
        Headless.run(() -> {
            f.level.player.setPosition(300, f.level.player.getY());
            gate.open();
        });
        Headless.advance(3f);
        // The gate shuts on the PocongBoss standing in it...
        Headless.run(() -> {
            pocong.setPosition(gate.getX() - 6, pocong.getY());
            gate.close();
        });
        Headless.advance(3f);
        assertTrue(pocong.getRight() + " at the gate", pocong.getRight() <= gate.getLeft() + 1);
        assertEquals(gate.getBottom(), pocong.getBottom(), 1f);
        // ...and the Genderuwo runs at it without a body, as his long jump leaves him.
        Headless.run(() -> {
            genderuwo.setPosition(gate.getLeft() - 100, genderuwo.getY());
            genderuwo.setCollidable(false);
        });
        for (int i = 0; i < 40; i++) {
            Headless.run(() -> genderuwo.setVelocityX(500));
            Headless.advance(0.05f);
        }
        assertTrue(genderuwo.getRight() + " at the gate", genderuwo.getRight() <= gate.getLeft() + 1);
    }

    @Test
    public void bossEightsCrocodileIsStruckOnItsHeadAndEnragedLeapsOffAndDropsBackOnTheHero() {
        LevelFixture f = new LevelFixture("level_boss8", 8, 11);
        Hero hero = f.level.player;
        BaseEnemy croc = f.level.findEnemyById(50);
        float ground = croc.getBottom();
        Headless.run(() -> hero.equipWeapon(Weapon.forId(10)));
        // Its body takes no blow: the keris swung from a jump reaches its head, its hitbox.
        for (int i = 0; i < 10 && croc.getStamina() == croc.getMaxStamina(); i++) {
            Headless.run(() -> {
                hero.setPosition(croc.getX() + croc.getScaleX() * 140, hero.getY());
                hero.setScaleX(-croc.getScaleX());
                f.level.keyDown(Input.Keys.UP);
            });
            Headless.advance(0.2f);
            Headless.run(() -> f.level.keyDown(Input.Keys.X));
            Headless.advance(1f);
        }
        assertTrue(croc.getStaminaRatio() < 0.6f);
        // Enraged, it leaps off the screen, out of play, from the hero who keeps near it, short of
        // the exit...
        for (int i = 0; i < 160 && croc.isCollidable(); i++) {
            Headless.run(() -> hero.setPosition(croc.getX() + (croc.getX() < 1000 ? 200 : -200), hero.getY()));
            Headless.advance(0.25f);
        }
        assertFalse(croc.isCollidable());
        // ...and drops back in on him, onto the ground.
        for (int i = 0; i < 80 && !(croc.isVisible() && croc.isCollidable()); i++) {
            Headless.advance(0.25f);
        }
        assertEquals(hero.getX(), croc.getX(), 1);
        Headless.advance(2f);
        assertEquals(ground, croc.getBottom(), 1);
    }
}
