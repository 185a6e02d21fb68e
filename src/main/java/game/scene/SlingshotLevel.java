/*
 * Runs a slingshot room whose three AnimatedGates, indexed 1 to 3, are closed at load. Switch id 1
 * opens the left gate, a reset opens the center and right ones after 2 seconds, and opening a
 * chest in state 1 starts a tutorial. That tutorial shows a chat effect and then a dialog about
 * fruit ammunition. Whether equipment 8 is owned decides several branches: it skips the camera pan
 * to the chest after a reset, unlocks the chest on creation, and removes game.enemy.Pickup actors
 * at load.
 */
package game.scene;

import app.collision.GameActor;
import app.events.NotifyingGroup;
import app.game4.Atlases;
import app.game4.Fonts;
import app.game4.GameSettings;
import app.game4.Inventory;
import app.game4.ToggleSwitch;
import app.screen.BaseScreen;
import app.screen.ImageFactory;
import app.screen.UiUtils;

import game.effect.ChatEffect;

import game.item.Pickup;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;

import app.maps.MapUtils;

import game.hud.Dialog;
import game.level.AnimatedGate;
import game.level.Chest;
import game.level.LevelScreen;
import game.level.DelayedActionGroup;

import game.enemy.MoleEnemy;

public class SlingshotLevel extends LevelScreen {

    private AnimatedGate leftSlingshot;
    private AnimatedGate centerSlingshot;
    private AnimatedGate rightSlingshot;
    private boolean hasSlingshotUnlocked;
    private Chest chest;
    

    public SlingshotLevel(String map, Config config) {
        super(map, config);
    }


    /**
     * Disables every MoleEnemy and then schedules the camera on the chest at 1.6 s and back on the
     * player at 3 s when equipment 8 is missing. Gates 2 and 3 are opened at 2 s in every case.
     */
    @Override
    protected void onAfterReset(DelayedActionGroup data) {
        super.onAfterReset(data);
        
        for(GameActor a : actors){
            if(a instanceof MoleEnemy){
                ((MoleEnemy) a).setEnabled(false);
            }
        }
        
        if(!hasSlingshotUnlocked){
            scheduler.addOneShot(1.6f, () -> hideChest());
        }
        scheduler.addOneShot(2f, () -> hideSlingshots());
        
        if(!hasSlingshotUnlocked){
            scheduler.addOneShot(3f, () -> hideHero());
        }
    }
    
    /**
     * Timeline: at 1 s the stun is cleared and the chat effect with arguments 8 and 0 goes through
     * onEquipmentUnlocked; at 1.6 s the bullet dialog opens.
     */
    private void startTutorialSequence(){
        player.stun(2);
        scheduler.addOneShot(1, () -> {showFirstHint();});
        scheduler.addOneShot(1.6f, () -> {showSecondHint();});
    }
    
    private void showFirstHint(){
        player.stun(0);
        onEquipmentUnlocked(ChatEffect.create(8, 0));
    }
    
    private void showSecondHint(){
        showBulletTutorialDialog();
    }
    
    private void hideChest(){
        cameraController.follow(chest);
    }
    
    private void hideSlingshots(){
        centerSlingshot.open();
        rightSlingshot.open();
    }
    
    private void hideHero(){
        cameraController.follow(player);
    }
    
    private void showBulletTutorialDialog() {
        
        String title;
        String desc;
        // Language index 1 selects the alternate-language text; every other index uses English.
        if (GameSettings.languageTable.getLanguageIndex() == 1) {
            title = "Peluru";
            desc = "Ketapel ini menggunalkan buah beracun sebagai peluru";
        }else{
            title = "Bullet";
            desc = "This slingshot uses poisonous fruit as the bullets";
        }
        
        // The flashlight is on and the action menu closed while the dialog shows; the confirm
        // listener below turns the flashlight off and calls resume().
        setFlashlight(true);
        openActionMenu(false);
        
        Dialog dialog = new Dialog(title);
        addToOverlayStage(dialog);
        
        dialog.setX(getScreenWidth() / 2 - dialog.getWidth() / 2);
        dialog.setY(getScreenHeight() / 2 - dialog.getHeight() / 2);
        dialog.addConfirmButton("OK");
        
        Actor fruitImg = ImageFactory.atlasImage(Atlases.guiAtlas, "fruit_icon_big");
        dialog.addActor(fruitImg);
        // The icon is centered and placed 70 units below the dialog's top. The label is wrapped to
        // 428 wide, centered with align 1 (libGDX Align.center), and sits 40 units under the icon.
        fruitImg.setX(dialog.getWidth() / 2 - fruitImg.getWidth() / 2);
        fruitImg.setY(dialog.getHeight() - fruitImg.getHeight() - 70);
        
        Actor label = UiUtils.createWrappedLabel(desc, Fonts.bodyFont, Fonts.lightColor, 428);
        dialog.addActor(label);
        label.setX(dialog.getWidth() / 2, 1);
        label.setY(fruitImg.getY() - label.getHeight() - 40);

        dialog.setListener(new NotifyingGroup.Listener() {
            @Override
            public void onValueChanged(int id, int value) {
                // Other result ids leave the dialog open.
                if (id == Dialog.RESULT_CONFIRM) {
                    setFlashlight(false);
                    resume();
                    dialog.remove();
                }
            }
        });
    }

    @Override
    protected void loadLevel() {
        boolean tutorial = GameSettings.debugEnabled;
        
        Inventory inv = Inventory.getInstance();
        // Read before super.loadLevel(); createEntityFromObject, onAfterReset and the loop below
        // all branch on it.
        hasSlingshotUnlocked = inv.hasEquipment(8);
        
        super.loadLevel();
        
        // Gates come from actorList, while switches, chests and pickups come from actors below; a
        // gate whose index is not 1, 2 or 3 is left untouched.
        for (GameActor a : actorList) {
            if (a instanceof AnimatedGate) {
                AnimatedGate gate = (AnimatedGate)a;
                
                if(gate.getIndex() == 1){
                    leftSlingshot = gate;
                    gate.close();
                }else if(gate.getIndex() == 2){
                    centerSlingshot = gate;
                    gate.close();
                }else if(gate.getIndex() == 3){
                    rightSlingshot = gate;
                    gate.close();
                }
            }
        }
        
        for (GameActor a : actors) {
            if(a instanceof ToggleSwitch){
                ToggleSwitch toggle = (ToggleSwitch)a;
                toggle.setActorListener(
                    (GameActor source,
                    int eventId,
                    BaseScreen.ScreenData data) -> onSlingshotHit(toggle, source, eventId, data));
            }else if(a instanceof Chest){
                // This local chest shadows the field, and only chests in state 1 get the open
                // listener that starts the tutorial.
                Chest chest = (Chest)a;
                if(chest.getState() == 1){
                    chest.setActorListener(new GameActor.ActorListener() {
                        @Override
                        public void onEvent(GameActor target, int eventId, BaseScreen.ScreenData data){
                            if(eventId == Chest.OPEN_EVENT_ID){
                                startTutorialSequence();
                            }
                        }
                    });
                }
            }else if(a instanceof game.enemy.Pickup){
                // These are game.enemy.Pickup actors, not the imported game.item.Pickup, and they
                // are removed once equipment 8 is owned.
                if(hasSlingshotUnlocked){
                    removeFromWorld(a);
                }
            }
        }
    }
    
    private void onSlingshotHit(ToggleSwitch sw, GameActor source, int eventId, BaseScreen.ScreenData data){
        // Only switch id 1 with event SWITCH_ID opens a gate; other switches get the listener but
        // trigger nothing here.
        if(sw.getSwitchId() == 1){ //index 1
            if (eventId == ToggleSwitch.SWITCH_ID) {
                leftSlingshot.open();
            }
        }
    }

    @Override
    protected void createEntityFromObject(MapObject mapObject) {
        super.createEntityFromObject(mapObject);
        String name = mapObject.getName();
        if (name != null && mapObject instanceof RectangleMapObject) {
            RectangleMapObject rectangleObject = (RectangleMapObject) mapObject;
            Rectangle rect = rectangleObject.getRectangle();
            if (name.equals("chest")) {
                // The chest id comes from the map's "id" property, 0 when absent; x is the
                // rectangle's center, and y puts the chest's bottom on the rectangle's bottom
                // edge.
                chest = new Chest(MapUtils.getInt(mapObject.getProperties(), "id", 0));
                chest.setX(rect.x + rect.width / 2);
                chest.setY(rect.y + chest.getHeight() / 2);
                addToWorld(chest); 
                if (chest.getState() == 1 && hasSlingshotUnlocked) {
                    chest.unlock();
                }
            }
        }
    }

    @Override
    protected boolean canUseItem(Pickup pickup) {
        // Pickups of type 7 are refused; any other type follows the parent rule.
        if (pickup.getType() == 7) {
            return false;
        }
        return super.canUseItem(pickup);
    }

}
