/*
 * Tests the hero against the actor world's hazards and props. These are test_pool's water and
 * quicksand, test_cave's dark map, vill_6's raft bodies, the slingshot, a sleeping villager woken
 * by the whip, room pieces placed from the chest, a weapon worn to zero durability and a swing
 * blocked while carrying. Equipment and prefs go in through Headless.run before the fixture is
 * built, because the level reads them as it starts. After each test the fixture is closed and
 * equipment ids 1, 8 and 9 are removed from the inventory, so they do not carry into the next
 * test.
 */
package game.level;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.collision.GameActor;
import app.decor.DraggableItem;
import app.decor.SceneElement;
import app.game.QuicksandGround;
import app.game4.Inventory;
import app.ids.Weapon;

import com.badlogic.gdx.Input;
import app.items.FlagEquipment;

import com.ralronix.poconghunter3.GamePrefs;

import game.effect.ChatEffect;
import game.enemy.BaseEnemy;
import game.enemy.CharacterActor;
import game.enemy.Hero;
import game.enemy.Npc;
import game.enemy.Pickup;
import game.enemy.SleepingEnemy;
import game.hud.DialogBox;
import game.hud.GameOverDialog;


import level.StoredPieceView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.Find;
import testsupport.Headless;

/**
 * The hero in the actor world as the levels join them: water and sand on test_pool, a dark map
 * (test_cave, with a "dark" layer), the raft's static bodies and the slingshot.
 */
public class HeroWorldTest {

    @BeforeClass
    public static void maps() throws Exception {
        LevelFixture.serveTestMaps("test_pool", "test_cave", "test_level");
    }

    @After
    public void stopTheLevel() {
        LevelFixture.close();
        // Ids 1, 8 and 9 are the equipment added by the lantern, slingshot and dive-gear tests.
        Headless.run(() -> {
            Inventory.getInstance().removeEquipmentById(1);
            Inventory.getInstance().removeEquipmentById(8);
            Inventory.getInstance().removeEquipmentById(9);
        });
    }

    /**
     * Clearing the velocity as well as the position makes the hero fall from rest. Where he ends
     * up then depends only on what lies below him.
     */
    private static void dropHeroAt(LevelFixture f, float x, float y) {
        Headless.run(() -> {
            f.level.player.setPosition(x, y);
            f.level.player.setVelocity(0, 0);
        });
    }

    /** RaftScreen's plain body made from the map rectangle whose centre is at x. */
    private static GameActor raftBody(LevelFixture f, float x) {
        // Only actors whose class is exactly GameActor count, so subclasses such as the hero,
        // enemies and water are skipped. The first one at exactly x is returned, or null when none
        // is.
        for (GameActor actor : f.level.actorList) {
            if (actor.getClass() == GameActor.class && actor.getX() == x) {
                return actor;
            }
        }
        return null;
    }

    @Test
    public void withDiveGearTheHeroDivesAndDrownsWhenHeStaysUnder() {
        Headless.run(() -> Inventory.getInstance().addEquipment(ChatEffect.create(9, 1f)));
        LevelFixture f = new LevelFixture("test_pool");
        Hero hero = f.level.player;
        WaterBody water = f.find(WaterBody.class);
        // Dropped at the water body's own position, the hero starts inside the pool.
        dropHeroAt(f, water.getX(), water.getY());
        Headless.advance(0.5f);
        assertTrue(hero.isDiving());
        assertTrue(hero.getTop() < water.getTop());
        assertTrue(hero.canMove());
        // Out of breath he goes under and can no longer move; a little later he has drowned.
        for (int i = 0; i < 60 && hero.canMove(); i++) {
            Headless.advance(0.25f);
        }
        assertFalse(hero.canMove());
        assertFalse(hero.isDead());
        for (int i = 0; i < 60 && !hero.isDead(); i++) {
            Headless.advance(0.5f);
        }
        assertTrue(hero.isDead());
        // Exactly one game-over dialog must follow the drowning.
        assertEquals(1, f.overlay(GameOverDialog.class).size());
    }

    @Test
    public void quicksandHoldsTheHeroAndSlowsHisJump() {
        LevelFixture f = new LevelFixture("test_pool");
        Hero hero = f.level.player;
        QuicksandGround sand = f.find(QuicksandGround.class);
        // Dropped 60 above the sand's top, he has 0.6 s to land and sink in.
        dropHeroAt(f, sand.getX(), sand.getTop() + 60);
        Headless.advance(0.6f);
        // He sinks slowly and cannot jump out at his full jump speed.
        assertTrue(hero.getBottom() < sand.getTop());
        // Falling slower than 50 downward shows the sand holding him. After the jump his upward
        // speed must be at most 400.
        assertTrue(hero.getVelocityY() > -50f);
        Headless.run(hero::jump);
        assertTrue(hero.getVelocityY() <= 400f);
    }

    @Test
    public void onADarkMapTheAutomaticLanternLightsUp() {
        Headless.run(() -> {
            // The lantern is switched on before it goes into the inventory. Within 1 s of play on
            // the dark map, the hero must be in the dark and the lantern lit.
            FlagEquipment lantern = (FlagEquipment) ChatEffect.create(1, 1f);
            lantern.setActive(true);
            Inventory.getInstance().addEquipment(lantern);
        });
        LevelFixture f = new LevelFixture("test_cave");
        Headless.advance(1f);
        assertTrue(f.level.player.isInDark());
        assertTrue(f.level.player.isLanternLit());
    }

    @Test
    public void theRaftIsLostAtACheckWhenItFellBehind() {
        LevelFixture f = new LevelFixture("vill_6");
        // The check is the plain body at x 704. The raft, moved to -500, is behind the hero when
        // he reaches the check.
        GameActor check = raftBody(f, 704);
        Raft raft = f.find(Raft.class);
        Headless.run(() -> raft.setX(-500));
        float x = check.getX();
        f.heroTo(check);
        Headless.advance(0.5f);
        // The check body must not have moved, and losing the raft must bring exactly one game-over
        // dialog.
        assertEquals(x, check.getX(), 0.01f);
        assertEquals(1, f.overlay(GameOverDialog.class).size());
    }

    @Test
    public void theRaftIsFinishedAtItsEnd() {
        LevelFixture f = new LevelFixture("vill_6");
        // Bringing the hero to the plain body at x 1408 must record a portal result within 1.5 s.
        f.heroTo(raftBody(f, 1408));
        Headless.advance(1.5f);
        assertNotNull(f.last(LevelScreen.TYPE_PORTAL));
    }

    @Test
    public void theSlingshotIsAimedByATouchAndFiredWhenLetGo() {
        Headless.run(() -> Inventory.getInstance().addEquipment(ChatEffect.create(8, 1f)));
        LevelFixture f = new LevelFixture("slingshot");
        Hero hero = f.level.player;
        // The window the touches come from: 960 x 540, as on the desktop start.
        Headless.run(() -> hero.getStage().getViewport().setScreenBounds(0, 0, 960, 540));
        // A touch at (900, 200) starts slinging. Dragging to (900, 100) and letting go ends it and
        // leaves a fruit bullet whose x grows within 0.1 s.
        Headless.run(() -> f.level.touchDown(900, 200, 0, 0));
        assertTrue(hero.isSlinging());
        Headless.run(() -> f.level.touchDragged(900, 100, 0));
        Headless.run(() -> f.level.touchUp(900, 100, 0, 0));
        assertFalse(hero.isSlinging());
        FruitBullet fruit = f.find(FruitBullet.class);
        assertNotNull(fruit);
        float x = fruit.getX();
        Headless.advance(0.1f);
        assertTrue(fruit.getX() > x);
    }

    @Test
    public void theSleepingHeroWokenByAHitTalksInTheVillageHouse() {
        Headless.run(() -> {
            // Both prefs are set before the fixture is built, so the house starts with them.
            GamePrefs.getInstance().setPpggrrsst(1);
            GamePrefs.getInstance().setPggllvvliidi(3);
        });
        LevelFixture f = new LevelFixture("vill_0_house_3");
        Hero hero = f.level.player;
        Npc sleeper = f.level.findSceneByFile("v1_p3");
        assertTrue(sleeper instanceof SleepingEnemy);
        // Before the hit no dialog box is open. The hero then stands 50 to the sleeper's left,
        // facing him, with the stick in hand.
        assertEquals(0, f.overlay(DialogBox.class).size());
        Headless.run(() -> {
            hero.equipWeapon(Weapon.forId(1));
            hero.setPosition(sleeper.getX() - 50, sleeper.getY());
            hero.setScaleX(1);
        });
        Headless.run(() -> hero.attackWithWhip(null));
        Headless.advance(1f);
        // One second after the whip, the sleeper's dialog text must be v1_p3_e and exactly one
        // dialog box must be open.
        assertEquals("v1_p3_e", sleeper.getDialogText());
        assertEquals(1, f.overlay(DialogBox.class).size());
    }

    @Test
    public void aRoomPieceIsPlacedAndEditedWithoutTheHeroFalling() {
        Headless.run(() -> GamePrefs.getInstance().addDcrValue(1));
        LevelFixture f = new LevelFixture("vill_0_house_hero");
        Hero hero = f.level.player;
        Headless.advance(0.5f);
        float y = hero.getY();
        placeTheFirstPiece(f);
        // After placing, after Edit and after Finish, his y must stay within 1 of where he stood,
        // and no game-over dialog may appear.
        assertEquals(y, hero.getY(), 1f);

        Headless.tap(Find.text(f.level, "Edit"));
        Headless.advance(0.5f);
        assertEquals(y, hero.getY(), 1f);
        Headless.tap(Find.text(f.level, "Finish"));
        Headless.advance(0.5f);
        assertEquals(y, hero.getY(), 1f);
        assertEquals(0, f.overlay(GameOverDialog.class).size());
    }

    /** A placed piece's small view leaves the chest, and coming back in shows only the unplaced ones. */
    @Test
    public void aPlacedPieceLeavesTheChest() {
        Headless.run(() -> {
            GamePrefs.getInstance().addDcrValue(1);
            GamePrefs.getInstance().addDcrValue(2);
        });
        LevelFixture f = new LevelFixture("vill_0_house_hero");
        Headless.advance(0.5f);
        int views = Find.ofType(f.level, StoredPieceView.class).size();
        placeTheFirstPiece(f);
        // Placing one piece must leave one fewer small view in the chest.
        assertEquals(views - 1, Find.ofType(f.level, StoredPieceView.class).size());
        Headless.run(() -> {
            // The screen is hidden and shown again, and the count must still be one fewer, so the
            // placed piece does not come back.
            f.level.hide();
            f.level.show();
        });
        assertEquals(views - 1, Find.ofType(f.level, StoredPieceView.class).size());
    }

    /** The first small view in the chest tapped, and its piece tapped where it is dragged: it is placed. */
    private static void placeTheFirstPiece(LevelFixture f) {
        // The first chest view is tapped, then the first SceneElement inside the first
        // DraggableItem. 0.5 s after each tap lets the screen catch up before the next lookup.
        Headless.tap(Find.ofType(f.level, StoredPieceView.class).get(0));
        Headless.advance(0.5f);
        DraggableItem drag = Find.ofType(f.level, DraggableItem.class).get(0);
        Headless.tap(Find.ofType(drag, SceneElement.class).get(0));
        Headless.advance(0.5f);
    }

    @Test
    public void aWornOutWeaponIsUsedUpAndLeavesTheHerosHand() {
        LevelFixture f = new LevelFixture("hit_1");
        // The stage's intro holds play until its OK.
        Headless.tap(Find.text(f.level, app.game4.GameSettings.languageTable.getText(13)));
        Hero hero = f.level.player;
        Weapon stick = Weapon.forId(1);
        Headless.run(() -> hero.equipWeapon(stick));
        Headless.advance(0.2f);
        // The stick must first be held, so the later null comes from the durability change and not
        // from a failed equip.
        assertEquals(stick, hero.getEquippedWeapon());
        // With durability 0, within 0.2 s his hand must be empty and the stick must have no owner.
        Headless.run(() -> stick.setDurability(0));
        Headless.advance(0.2f);
        assertEquals(null, hero.getEquippedWeapon());
        assertEquals(null, stick.getOwner());
    }

    @Test
    public void theHeroCannotHitWhileCarryingAndHitsOnceHisHandsAreFree() {
        LevelFixture f = new LevelFixture("test_level");
        Hero hero = f.level.player;
        BaseEnemy enemy = f.level.findEnemyById(5);
        float stamina = enemy.getStamina();
        Headless.run(() -> {
            hero.equipWeapon(Weapon.forId(1));
            // The fixture's first Pickup is the carried item. He stands 40 to the enemy's left,
            // facing it.
            hero.setCarried(f.find(Pickup.class));
            hero.setPosition(enemy.getX() - 40, enemy.getY());
            hero.setScaleX(1);
            // The swing's hitbox is armed while his hands are full.
            hero.getEquippedWeapon().getHitbox().lock();
        });
        Headless.advance(0.3f);
        // A delta of 0 means not even the smallest loss of stamina is allowed while he carries.
        assertEquals(stamina, enemy.getStamina(), 0f);
        Headless.run(() -> {
            hero.setCarried(null);
            hero.setPosition(enemy.getX() - 40, enemy.getY());
        });
        Headless.advance(0.3f);
        // With his hands free, X swings the stick, and 0.3 s later the enemy must have lost
        // stamina.
        Headless.run(() -> f.level.keyDown(Input.Keys.X));
        Headless.advance(0.3f);
        assertTrue(enemy.getStamina() < stamina);
    }
}
