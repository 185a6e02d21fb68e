package game.scene;

import static org.junit.Assert.assertEquals;

import app.game4.GameSettings;
import app.game4.Inventory;
import app.market.ItemListDialog;
import app.market.MerchantActor;
import app.screen.BaseScreen;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;

import app.collision.GameActor;
import game.effect.ChatEffect;
import game.enemy.FixerNpc;
import game.enemy.Hero;
import game.hud.DialogBox;
import game.level.Door;
import game.level.LevelFixture;
import game.level.LevelScreen;

import org.junit.After;
import org.junit.Test;

import testsupport.Find;
import testsupport.Headless;

/** The tents: entered by a village's door_tent and left back to it; the merchant sells, Dodo repairs the shield. */
public class TentTest {

    @After
    public void stopTheLevel() {
        LevelFixture.close();
    }

    /**
     * vill_3's door_tent leads into tent_merchant with its goods; the merchant shows them as the
     * hero comes near, one is bought with coins, one that costs more than he has is refused, and
     * the tent's door leads back to the door_tent.
     */
    @Test
    public void theMerchantsTentIsEnteredShowsItsGoodsSellsAndIsLeft() {
        LevelFixture village = new LevelFixture("vill_3");
        Door tentDoor = (Door) village.named("door_tent");
        Headless.run(tentDoor::closeDoor);
        BaseScreen.ScreenData in = village.last(LevelScreen.EVENT_POPUP);
        LevelFixture tent = new LevelFixture(in.getStringValue());
        Headless.run(() -> {
            Array<GameActor> carried = village.level.detachPlayer();
            tent.level.attachPlayer((Hero) carried.first());
            tent.level.moveHeroToObject(in.getIntValue(), "vill_3");
            tent.level.restoreState("vill_3", in);
            Inventory.getInstance().addGold(30 - Inventory.getInstance().getGold());
        });
        MerchantActor merchant = tent.find(MerchantActor.class);
        assertEquals(3, merchant.getItems().size);
        tent.heroTo(merchant);
        ItemListDialog list = tent.overlay(ItemListDialog.class).get(0);

        // Item 8 costs 20: bought.
        Headless.tap(Find.text(list, "20"));
        Headless.tap(Find.text(list, GameSettings.languageTable.getText(40)));
        assertEquals(10, Inventory.getInstance().getGold());
        assertEquals(2, merchant.getItems().size);
        // Item 1 costs 45: its Buy is refused.
        Headless.tap(Find.text(list, "45"));
        Headless.tap(Find.text(list, GameSettings.languageTable.getText(40)));
        assertEquals(10, Inventory.getInstance().getGold());
        assertEquals(2, merchant.getItems().size);

        Door back = tent.byId(in.getIntValue());
        Headless.run(back::closeDoor);
        BaseScreen.ScreenData out = tent.last(LevelScreen.EVENT_POPUP);
        assertEquals("vill_3", out.getStringValue());
        assertEquals(tentDoor.getId(), out.getIntValue());
    }

    /** The merchant's list holds play, as the bag does: the hero lifted behind it stays in the air. */
    @Test
    public void theMerchantsListHoldsPlay() {
        LevelFixture tent = new LevelFixture("tent_merchant");
        tent.heroTo(tent.find(MerchantActor.class));
        assertEquals(1, tent.overlay(ItemListDialog.class).size());
        Hero hero = tent.level.player;
        float y = Headless.call(() -> {
            hero.setY(hero.getY() + 150);
            return hero.getY();
        });
        Headless.advance(1.5f);
        assertEquals(y, hero.getY(), 0.01f);
    }

    /** Dodo offers to repair a worn shield for gems; Yes takes them and the shield is as new. */
    @Test
    public void dodoRepairsAWornShieldForGems() {
        Headless.run(() -> {
            Inventory.getInstance().removeEquipmentById(7);
            Inventory.getInstance().addEquipment(ChatEffect.create(7, 0.5f));
            Inventory.getInstance().addGem(200 - Inventory.getInstance().getGem());
        });
        LevelFixture tent = new LevelFixture("tent_fixer");
        FixerNpc dodo = tent.find(FixerNpc.class);
        tent.heroTo(dodo);
        Headless.run(() -> tent.level.handleTargetDetected(dodo));
        for (int i = 0; i < 10 && Find.ofType(tent.level, DialogBox.class).size() > 0; i++) {
            DialogBox box = Find.ofType(tent.level, DialogBox.class).get(0);
            Actor yes = Headless.call(() -> Find.all(box).stream().filter(a -> "0".equals(a.getName())).findFirst().orElse(box));
            Headless.tap(yes);
            Headless.advance(0.5f);
        }
        assertEquals(100, Inventory.getInstance().getGem());
        assertEquals(1f, Inventory.getInstance().getEquipment(7).getDurability(), 0.001f);
        Headless.run(() -> Inventory.getInstance().removeEquipmentById(7));
    }
}
