package game.level;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.ralronix.poconghunter3.GamePrefs;

import app.decor.ItemRack;
import app.decor.PictureFrame;
import app.decor.PictureFrameDialog;
import app.decor.WeaponRack;
import app.game.GlueBlob;
import app.game.GluePart;
import app.game.GlueShooter;
import app.game.LavaPool;
import app.game.PickupTrigger;
import app.game.PoisonGas;
import app.game.Springboard;
import app.game4.Inventory;
import app.scenery.Frog;
import app.shields.KnifeShield;
import app.scenery.FrogZone;
import app.widgets.FlagButton;
import app.ids.Weapon;
import game.enemy.BaseEnemy;
import game.enemy.CrawlerEnemy;
import game.enemy.Hero;
import game.hud.DialogBox;
import game.hud.InventoryDialog;
import game.hud.ItemGridDialog;
import game.hud.PagedOrderPanel;
import game.item.Bubble;
import game.item.Pickup;
import game.objects.Tree;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.Find;
import testsupport.Headless;

/** What a user taps in a level, and what its traps do, reach the level's hooks. */
public class LevelObjectsTest {

    @BeforeClass
    public static void maps() throws Exception {
        LevelFixture.serveTestMaps("test_level");
    }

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
    }

    /** vill_5: a tapped tree (onHudEvent) sets off the hero's talk to himself (self_2). */
    @Test
    public void aTappedTreeStartsTheHerosTalkToHimself() {
        LevelFixture f = new LevelFixture("vill_5");
        Headless.tap(f.find(Tree.class));
        for (int i = 0; i < 30 && f.overlay(DialogBox.class).isEmpty(); i++) {
            Headless.advance(0.1f);
        }
        assertFalse(f.overlay(DialogBox.class).isEmpty());
    }

    /** The furniture shop: its sign's talk button shows the sign and opens the shop's item menu. */
    @Test
    public void aSignsTalkButtonOpensTheFurnitureShopsMenu() {
        LevelFixture f = new LevelFixture("tent_decor");
        TalkBubble sign = f.find(TalkBubble.class);
        f.heroTo(sign);
        Actor button = sign.getChildren().first();
        assertTrue(button.isVisible());
        Headless.tap(button);
        Headless.advance(0.1f);
        assertNotNull(Find.text(f.level, "Furniture"));
        assertFalse(f.overlay(PagedOrderPanel.class).isEmpty());
    }

    /** The furniture shop: a picked order takes the item menu away, and after the clerk's answer Talk opens it again. */
    @Test
    public void anOrderTakesTheShopsMenuAwayAndTalkOpensItAgain() {
        LevelFixture f = new LevelFixture("tent_decor");
        TalkBubble sign = f.find(TalkBubble.class);
        f.heroTo(sign);
        Headless.tap(sign.getChildren().first());
        Headless.advance(0.1f);
        Headless.tap(Find.text(f.overlay(PagedOrderPanel.class).get(0), "Pesan"));
        Headless.advance(0.1f);
        assertTrue(f.overlay(PagedOrderPanel.class).isEmpty());
        // The clerk's prompt is answered No, or read to its end when the coins are too few.
        for (int i = 0; i < 10 && !f.overlay(DialogBox.class).isEmpty(); i++) {
            DialogBox box = f.overlay(DialogBox.class).get(0);
            Headless.tap(Headless.call(() -> Find.all(box).stream().filter(a -> "1".equals(a.getName())).findFirst().orElse(box)));
            Headless.advance(0.5f);
        }
        assertTrue(f.overlay(DialogBox.class).isEmpty());
        Headless.tap(sign.getChildren().first());
        Headless.advance(0.1f);
        assertFalse(f.overlay(PagedOrderPanel.class).isEmpty());
    }

    /** The hero's house: he walks into the placed Wood rack, which stays put, and at it stores an item from the bag and takes it back. */
    @Test
    public void theHerosRackStaysPutAndStoresAndGivesBackAnItem() {
        Headless.run(() -> GamePrefs.getInstance().putString("hhh_dcrrioi111", "type=1,x=300,y=167"));
        LevelFixture f = new LevelFixture("vill_0_house_hero");
        ItemRack rack = f.find(ItemRack.class);
        Gdx.input = RIGHT_HELD;
        Headless.advance(0.7f);
        Gdx.input = new MockInput();
        Headless.advance(0.3f);
        assertEquals(300, rack.getX(), 0.01f);
        Pickup fish = Pickup.create(1, null);
        Headless.run(() -> {
            Inventory.getInstance().addItem(fish);
            f.level.dropItemAtHero(fish);
        });
        Headless.advance(0.2f);
        assertTrue(rack.getItems().contains(fish, true));
        takeTheFirstBack(f, rack);
        assertTrue(Inventory.getInstance().getItems().contains(fish, true));
        Headless.run(() -> {
            Inventory.getInstance().removeItem(fish);
            GamePrefs.getInstance().putString("hhh_dcrrioi111", "");
        });
    }

    /** The hero's house: at the weapon rack the bag's Store puts a weapon down into it, and Take gives it back. */
    @Test
    public void theHerosWeaponRackStoresAndGivesBackAWeapon() {
        Headless.run(() -> GamePrefs.getInstance().putString("hhh_dcrrioi111", "type=11,x=300,y=167"));
        LevelFixture f = new LevelFixture("vill_0_house_hero");
        WeaponRack rack = f.find(WeaponRack.class);
        Weapon hoe = Headless.call(() -> Weapon.forId(4));
        Headless.run(() -> Inventory.getInstance().addWeapon(hoe));
        Gdx.input = RIGHT_HELD;
        Headless.advance(0.7f);
        Gdx.input = new MockInput();
        Headless.advance(0.5f);
        Headless.run(() -> f.level.openActionMenu(true));
        InventoryDialog bag = f.overlay(InventoryDialog.class).get(0);
        Headless.tap(Headless.call(() -> Find.ofType(bag, FlagButton.class).get(Inventory.getInstance().getWeapons().indexOf(hoe, true))));
        Headless.tap(Find.text(bag, "Simpan"));
        Headless.advance(0.2f);
        assertSame(hoe, rack.getItems().first().getWeapon());
        takeTheFirstBack(f, rack);
        assertTrue(Inventory.getInstance().getWeapons().contains(hoe, true));
        Headless.run(() -> {
            Inventory.getInstance().removeWeapon(hoe);
            GamePrefs.getInstance().putString("hhh_dcrrioi111", "");
        });
    }

    /** The hero's house: a weapon taken from a rack of two leaves the other in the first place. */
    @Test
    public void aWeaponTakenFromTheRackMovesTheOtherUp() {
        Headless.run(() -> GamePrefs.getInstance().putString("hhh_dcrrioi111", "type=11,x=300,y=167,items=4@1.0%5@1.0"));
        LevelFixture f = new LevelFixture("vill_0_house_hero");
        WeaponRack rack = f.find(WeaponRack.class);
        Gdx.input = RIGHT_HELD;
        Headless.advance(0.7f);
        Gdx.input = new MockInput();
        Headless.advance(0.5f);
        Bubble second = rack.getItems().get(1);
        float firstX = rack.getItems().first().getX();
        takeTheFirstBack(f, rack);
        assertEquals(1, rack.getItems().size);
        assertEquals(firstX, second.getX(), 0.01f);
        Headless.run(() -> {
            Inventory.getInstance().removeWeaponById(4);
            GamePrefs.getInstance().putString("hhh_dcrrioi111", "");
        });
    }

    /** The hero's house: a frame's Edit shows its picture zoomed and turned as saved, and OK keeps both. */
    @Test
    public void aFramesEditorOpensItsPictureAsSavedAndOkKeepsIt() {
        FileHandle picture = Headless.call(() -> Gdx.files.local(".frame_pic/test_picture.png"));
        Headless.run(() -> {
            picture.writeBytes(Gdx.files.internal("images/frame_portrait.png").readBytes(), false);
            GamePrefs.getInstance().putString("hhh_dcrrioi111", "type=3,x=300,y=167,file=test_picture.png,scale=1.5,rotation=30,offsetX=0,offsetY=0");
        });
        try {
            LevelFixture f = new LevelFixture("vill_0_house_hero");
            PictureFrame frame = f.find(PictureFrame.class);
            Headless.advance(0.5f);
            Headless.tap(Headless.call(() -> Find.ofType(f.level, Label.class).stream()
                    .filter(l -> "Edit".equals(l.getText().toString()) && !l.isDescendantOf(frame)).findFirst().get().getParent()));
            Headless.tap(Headless.call(() -> Find.text(frame, "Edit")));
            PictureFrameDialog editor = f.overlay(PictureFrameDialog.class).get(0);
            assertEquals(1.5f, editor.getNormalizedScale(), 0.01f);
            assertEquals(30f, editor.getRotation(), 0.01f);
            Headless.tap(Headless.call(() -> Find.text(editor, "OK")));
            assertEquals(1.5f, frame.getPictureScale(), 0.01f);
            assertEquals(30f, frame.getPictureRotation(), 0.01f);
            assertEquals(1f, frame.getScaleX(), 0.01f);
        } finally {
            Headless.run(() -> {
                picture.parent().deleteDirectory();
                GamePrefs.getInstance().putString("hhh_dcrrioi111", "");
            });
        }
    }

    /** The rack's Take, and the first thing in its list picked: it goes back into the bag. */
    private static void takeTheFirstBack(LevelFixture f, Actor rack) {
        Headless.tap(Find.text(rack, "Ambil"));
        Headless.advance(0.1f);
        ItemGridDialog picker = f.overlay(ItemGridDialog.class).get(0);
        Headless.tap(Headless.call(() -> Find.all(picker).stream().filter(a -> "0".equals(a.getName())).findFirst().get()));
        Headless.advance(0.1f);
    }

    /** vill_0: the hero walks under sign 38; it shows its talk button and stays where it stands. */
    @Test
    public void aSignTheHeroWalksUnderStaysPut() {
        // Sign 38 shows from stage 7.
        int stage = Headless.call(() -> GamePrefs.getInstance().getPpggrrsstValue());
        Headless.run(() -> GamePrefs.getInstance().setPpggrrsst(7));
        LevelFixture f = new LevelFixture("vill_0");
        TalkBubble sign = f.byId(38);
        float x = sign.getX();
        Headless.run(() -> f.level.player.setPosition(x - 100, f.level.player.getY()));
        boolean shown = false;
        Gdx.input = RIGHT_HELD;
        for (int i = 0; i < 10; i++) {
            Headless.advance(0.1f);
            shown |= sign.getChildren().first().isVisible();
        }
        Gdx.input = new MockInput();
        Headless.run(() -> GamePrefs.getInstance().setPpggrrsst(stage));
        assertTrue(shown);
        assertEquals(x, sign.getX(), 0.01f);
    }

    /** A pickup trigger the hero touches puts the item it names (the parcel, 13) into his bag. */
    @Test
    public void aPickupTriggerPutsItsItemInTheBag() {
        LevelFixture f = new LevelFixture("test_level");
        Headless.run(() -> {
            PickupTrigger trigger = new PickupTrigger(13);
            trigger.setBodySize(40, 40);
            trigger.setPosition(f.level.player.getX(), f.level.player.getY());
            f.level.addToWorld(trigger);
        });
        for (int i = 0; i < 20 && !Inventory.getInstance().hasItem(13); i++) {
            Headless.advance(0.1f);
        }
        assertTrue(Inventory.getInstance().hasItem(13));
        Headless.run(() -> Inventory.getInstance().removeItemById(13));
    }

    /** A shot that attacks can hit ends with its hit when the hero's stick strikes it. */
    @Test
    public void theHerosStrikeEndsAShotItReaches() {
        LevelFixture f = new LevelFixture("test_level");
        Hero hero = f.level.player;
        List<Integer> shotEvents = new ArrayList<>();
        MudBullet mud = Headless.call(() -> {
            hero.equipWeapon(Weapon.forId(1));
            hero.setScaleX(1);
            MudBullet m = new MudBullet();
            m.setGravityScale(0);
            m.setPosition(hero.getX() + 40, hero.getY());
            f.level.addToWorld(m);
            return m;
        });
        f.level.addHandler((actor, event, data) -> {
            if (actor == mud) shotEvents.add(event);
        });
        Headless.advance(0.3f);
        Headless.run(() -> f.level.keyDown(Input.Keys.X));
        for (int i = 0; i < 10 && shotEvents.isEmpty(); i++) {
            Headless.advance(0.1f);
        }
        assertTrue(shotEvents.contains(Projectile.hitType));
    }

    /** Level 49: the stone trap waits until the hero steps into the trap zone of its index. */
    @Test
    public void theTrapZoneStartsItsStoneTrap() {
        LevelFixture f = new LevelFixture("level49", 5, 9);
        StoneTrap trap = f.find(StoneTrap.class);
        Headless.advance(1f);
        assertNull(f.find(StoneTrap.StoneBlock.class));
        f.heroTo(f.find(TrapZone.class));
        for (int i = 0; i < 20 && f.find(StoneTrap.StoneBlock.class) == null; i++) {
            Headless.advance(0.1f);
        }
        StoneTrap.StoneBlock stone = f.find(StoneTrap.StoneBlock.class);
        assertNotNull(stone);
        Headless.advance(0.5f);
        assertTrue(stone.getY() < trap.getY());
    }

    /** maze_1: its trigger sets the gate controller off; its gates stand shut until both its waves are beaten. */
    @Test
    public void theMazesGateControllerShutsItsGatesUntilItsWavesAreBeaten() {
        LevelFixture f = new LevelFixture("maze_1", 7, 6);
        List<AnimatedGate> gates = f.all(AnimatedGate.class);
        gates.removeIf(g -> g.getIndex() != 2);
        f.heroTo(f.byId(90));
        // The hero walks into the controller's trigger: its gates shut on its first wave.
        f.heroTo(f.byId(16));
        for (int wave = 0; wave < 2; wave++) {
            Headless.advance(1.5f);
            assertTrue(gates.size() == 2 && gates.stream().allMatch(g -> g.getHeight() > 100));
            final int beaten = wave;
            Headless.run(() -> f.all(BaseEnemy.class).stream()
                    .filter(e -> e.getSpawnData().gateId == beaten).forEach(e -> e.setStamina(0)));
        }
        Headless.advance(3f);
        assertTrue(gates.stream().allMatch(g -> g.getHeight() == 0));
    }

    /** Level 75: a frog by the frog zone's left edge jumps right, by its right edge left. */
    @Test
    public void theFrogZoneTurnsItsFrogsFromItsEdges() {
        LevelFixture f = new LevelFixture("level75", 8, 5);
        FrogZone zone = f.find(FrogZone.class);
        Frog frog = f.find(Frog.class);
        // The level's other frog is taken out: landing on this one it would lift it with no jump.
        Headless.run(() -> f.all(Frog.class).stream().filter(other -> other != frog).forEach(f.level::removeActor));
        assertTrue(jumpsAt(frog, zone.getLeft() + 40) > 0);
        assertTrue(jumpsAt(frog, zone.getRight() - 40) < 0);
    }

    /** The frog stands at x until it jumps up; the side of its jump. */
    private static float jumpsAt(Frog frog, float x) {
        // Put there twice: a jump in the first step came before the zone saw the frog there.
        for (int i = 0; i < 2; i++) {
            Headless.run(() -> {
                frog.setPosition(x, frog.getY());
                frog.setVelocity(0, 0);
            });
            Headless.advance(0.05f);
        }
        // It jumps every 2 to 5 s, and a jump due while it falls waits for the next.
        for (int i = 0; i < 150 && frog.getVelocityY() < 100; i++) {
            Headless.advance(0.1f);
        }
        return Math.signum(frog.getVelocityX());
    }

    /** Level 54: the glue shooter leaves short-lived glue where it stands. */
    @Test
    public void theGlueShooterLeavesGlueThatGoes() {
        LevelFixture f = new LevelFixture("level54", 6, 4);
        GlueShooter shooter = f.find(GlueShooter.class);
        Headless.advance(0.3f);
        GluePart glue = f.find(GluePart.class);
        assertNotNull(glue);
        assertEquals(shooter.getX(), glue.getX(), 1f);
        Headless.advance(0.5f);
        assertFalse(f.level.actorList.contains(glue, true));
    }

    /** Level 54: the hero who steps on the glue blob is stuck in it. */
    @Test
    public void theGlueBlobGluesTheHero() {
        LevelFixture f = new LevelFixture("level54", 6, 4);
        f.heroTo(f.find(GlueBlob.class));
        assertTrue(f.level.player.isGlued());
    }

    /**
     * Level 54: the glue lets go after its 5 s (9 s of 0.05 s frames, each capped at 0.03 s), and
     * the hero holding Right walks off the blob. The skeleton, whose hit would free him, is gone.
     */
    @Test
    public void theGlueLetsGoAfterItsTime() {
        LevelFixture f = new LevelFixture("level54", 6, 4);
        GlueBlob blob = f.find(GlueBlob.class);
        Headless.run(() -> f.level.removeActor(f.find(CrawlerEnemy.class)));
        f.heroTo(blob);
        Gdx.input = RIGHT_HELD;
        Headless.advance(9f);
        assertFalse(f.level.player.isGlued());
        assertTrue(f.level.player.getLeft() > blob.getRight());
    }

    /** Level 41: the hero who falls into the lava pit is burnt. */
    @Test
    public void theLavaBurnsTheHero() {
        LevelFixture f = new LevelFixture("level41", 5, 1);
        f.heroTo(f.find(LavaPool.class));
        for (int i = 0; i < 20 && !f.level.player.isDead(); i++) {
            Headless.advance(0.1f);
        }
        assertTrue(f.level.player.isDead());
    }

    /** Level 41: a hero whose shield has just warded off a blow is burnt by the lava all the same. */
    @Test
    public void theLavaBurnsAHeroWhoWards() {
        LevelFixture f = new LevelFixture("level41", 5, 1);
        LavaPool lava = f.find(LavaPool.class);
        Hero hero = f.level.player;
        Headless.advance(1f);
        Headless.run(() -> {
            hero.setShield(new KnifeShield("shield_wood", 1));
            GluePart blow = new GluePart();
            blow.setPosition(hero.getX() + 10, hero.getY());
            assertTrue(hero.tryParry(blow, 1, 0, 0));
            hero.takeHeavyHit(lava);
        });
        assertTrue(hero.isDead());
    }

    /** Level 41: a gas emitter on for 1 s and off for 3 s waits its 3 s off before it puffs, and puffs for 1 s. */
    @Test
    public void aGasEmitterKeepsItsOnAndOffTimes() {
        LevelFixture f = new LevelFixture("level41", 5, 1);
        PoisonGas gas = Headless.call(() -> {
            PoisonGas made = new PoisonGas(1f, 3f, 64);
            made.setPosition(f.level.player.getX() + 100, f.level.player.getY());
            f.level.addToWorld(made);
            return made;
        });
        int off = 0;
        while (!gas.isActive() && off < 400) {
            Headless.advance(0.05f);
            off++;
        }
        int on = 0;
        while (gas.isActive() && on < 400) {
            Headless.advance(0.05f);
            on++;
        }
        assertTrue(on > 0 && off > 2 * on);
    }

    /** Level 42: the springboard throws the hero who stands on it back and up. */
    @Test
    public void theSpringboardThrowsTheHeroStandingOnIt() {
        LevelFixture f = new LevelFixture("level42", 5, 2);
        Hero hero = f.level.player;
        Springboard spring = f.find(Springboard.class);
        Headless.run(() -> {
            hero.setPosition(spring.getX(), spring.getTop() + hero.getHeight() / 2);
            hero.setVelocity(0, 0);
        });
        float highest = 0;
        for (int i = 0; i < 30; i++) {
            Headless.advance(0.1f);
            highest = Math.max(highest, hero.getBottom());
        }
        assertTrue(highest > spring.getTop() + 200);
        assertTrue(hero.getX() < spring.getLeft() - 300);
    }
}
