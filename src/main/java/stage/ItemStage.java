/*
 * Item level where the player starts unarmed with a large stamina pool and picks up weapons from
 * bubbles. Weapon selection is set to -1 on load and back to 0 when the level completes or posts
 * its result. Using weapon 11 leaves the player holding weapon 12.
 */
package stage;

import app.ids.Weapon;

import app.game4.Fonts;
import app.game4.GameSettings;
import app.game4.Inventory;
import app.game4.SoundManager;

import app.screen.UiUtils;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import game.enemy.CharacterActor;

import game.hud.Dialog;

import game.item.Bubble;
import game.objects.GameObject;

public class ItemStage extends BaseStage {

    public ItemStage(String prefix, Config config) {
        super(prefix, config);
    }

    @Override
    protected void onPlayerCreated() {
        super.onPlayerCreated();
        player.setMaxStamina(1000);
    }

    @Override
    protected boolean collectPickup(GameObject pickup) {
        // A bubble is handled entirely here: its weapon is equipped and the pickup consumed. True
        // is returned without the base handler running.
        if(pickup instanceof Bubble) {
            Weapon w = ((Bubble) pickup).getWeapon();
            player.equipWeapon(w);
            pickup.consume();
            SoundManager.getInstance().play("hero_pick_item");
            return true;
        }
        return super.collectPickup(pickup);
    }

    @Override
    protected void loadLevel() {
        super.loadLevel();
        // After the base load, the player holds no weapon and the inventory selection is -1 until
        // a bubble or a level result changes it.
        player.equipWeapon(null);
        Inventory.getInstance().setSelectedWeapon(-1);

        Dialog dialog = new Dialog(GameSettings.languageTable.getText(71), 500, 350, false);
        dialog.addConfirmButton(GameSettings.languageTable.getText(13));
        Label label1 = UiUtils.createLabel(GameSettings.languageTable.getText(73), Fonts.bodyFont, Fonts.lightColor);
        label1.setX(dialog.getWidth()/2, Align.center);
        label1.setY(dialog.getHeight() - 80, Align.top);
        dialog.addActor(label1);
        showDialog(dialog);
    }

    @Override
    protected void scatterDrops(Weapon weapon) {
        // The owner is read before the base call and checked afterwards, so the swap only applies
        // to a weapon the player held on entry.
        CharacterActor owner = weapon.getOwner();
        super.scatterDrops(weapon);
        // the player's weapon 11 is swapped for weapon 12 after use
        if(owner == player) {
            if(weapon.getId() == 11) {
                Weapon w = Weapon.forId(12);
                player.equipWeapon(w);
            }
        }
    }

    @Override
    protected void openActionMenu(boolean resume) {
        super.openActionMenu(resume);
        // actionMenu can be null after the base call, so dimming is guarded.
        if(actionMenu != null) {
            actionMenu.setDimmed(true);
        }
    }

    @Override
    protected void postLevelResult(int score) {
        super.postLevelResult(score);
        // Selection returns to 0 on both the result and the completion path, undoing the -1 set at
        // load.
        Inventory.getInstance().setSelectedWeapon(0);
    }

    @Override
    protected void completeLevel() {
        super.completeLevel();
        Inventory.getInstance().setSelectedWeapon(0);
    }
}
