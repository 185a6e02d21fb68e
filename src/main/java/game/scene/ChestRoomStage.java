/*
 * Runs a level screen where the player arranges placeable scene elements inside a rectangle read
 * from the map, and stores pickups and weapons in rack elements. The layout is written into a
 * preferences string by saveItems and rebuilt by loadSavedItems during loadLevel. show lines up
 * views of owned but unplaced pieces from the chest_start point, and tapping one schedules a drag
 * placement that records the piece once it is dropped. Edit mode, toggled by the Edit and Finish
 * buttons, locks input and lets placed elements be dragged with gravity suspended, then saves when
 * it ends. Collisions between a rack and a loose pickup or weapon move it into the rack and
 * persist layout and inventory together.
 */
package game.scene;

import app.screen.ImageFactory;
import app.screen.BaseScreen;

import app.collision.GameActor;

import game.item.Bubble;
import game.objects.GameObject;
import game.item.Pickup;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.ralronix.poconghunter3.GamePrefs;

import game.level.ColorPanel;
import game.level.LevelScreen;
import level.StoredPieceView;

import app.decor.PictureFrame;
import app.decor.WeaponRack;
import app.decor.ItemRack;
import app.decor.SceneElement;
import app.decor.PictureFrameDialog;
import app.decor.DraggableItem;

import app.game3.DialogWindow;

import java.util.Iterator;

import game.hud.ItemGridDialog;
import game.hud.InventoryDialog;

import app.game4.GameSettings;
import app.game4.SoundManager;
import app.game4.Inventory;
import app.game4.ButtonFactory;
import app.game4.Atlases;

import app.events.IdGenerator;
import app.events.NotifyingGroup;

public class ChestRoomStage extends LevelScreen {

    /**
     * Event id sent through sendResultData when a frame with no picture is edited; it is drawn
     * from IdGenerator once, when the class is initialised.
     */
    public static final int dropEventId = IdGenerator.nextId();
    /**
     * Bottom-left corner of the map's chest_start rectangle; show lays stored piece views out
     * rightward from here, and both stay 0 if the map has no such object.
     */
    private float chestStartX, chestStartY;
    /**
     * True from enterEditMode until exitEditMode or a finished placement; act2 only brings the
     * Edit button back while this is false.
     */
    private boolean editing;
    /**
     * Countdown in seconds that limits act2's scan for scene elements to one pass every 0.3 s;
     * starting at 0, the first scan runs on the first frame.
     */
    private float editHintTimer;
    private Button editButton, finishButton;
    private Actor editOverlay;
    private ColorPanel dimOverlay;
    private ItemGridDialog itemPicker;
    private ItemGridDialog weaponPicker;
    /**
     * Views created by the last show call; show releases and clears them first, so showing the
     * screen again does not stack a second row of views.
     */
    private Array<StoredPieceView> storedItemViews = new Array<>();
    /**
     * Bounds every placed element is clamped into, copied from the map's place_area rectangle; it
     * stays an empty rectangle at the origin if the map has none.
     */
    private Rectangle placeArea = new Rectangle();

    public ChestRoomStage(String levelFile, Config config) {
        super(levelFile, config);
    }

    /**
     * Positions are set through the actor's centre, hence the half-size offsets. Horizontally a
     * 1-unit gap is kept, vertically none. Example: area x=100, width=400, an actor 50 wide whose
     * left is 90 gets setX(100+25+1=126), so its left becomes 101. For an actor wider than the
     * area both horizontal checks fire and the right-edge one runs last, so the right edge wins;
     * the same holds for top over bottom.
     */
    private void clampToPlaceArea(GameActor actor) {
        if (actor.getLeft() < placeArea.x) {
            actor.setX(placeArea.x + actor.getWidth() / 2 + 1f);
        }
        if (actor.getRight() > placeArea.x + placeArea.width) {
            actor.setX(placeArea.x + placeArea.width - actor.getWidth() / 2 - 1f);
        }
        if (actor.getBottom() < placeArea.y) {
            actor.setY(placeArea.y + actor.getHeight() / 2);
        }
        if (actor.getTop() > placeArea.y + placeArea.height) {
            actor.setY(placeArea.y + placeArea.height - actor.getHeight() / 2);
        }
    }

    /**
     * Pans the camera horizontally only, so the actor stays at least 100 units from each view
     * edge. Example: view right at 800 and actor right at 750 give viewRight 50, so the camera
     * moves 50 units right.
     */
    private void scrollToKeepVisible(GameActor actor, float delta) {
        final float margin = 100f;
        float viewRight = cameraController.getRight() - actor.getRight();
        if (viewRight < margin) {
            cameraController.translate(margin - viewRight, 0);
        }
        float viewLeft = cameraController.getLeft();
        float distLeft = actor.getLeft() - viewLeft;
        if (distLeft < margin) {
            cameraController.translate(-(margin - distLeft), 0);
        }
    }

    /**
     * Compares the number of scene elements on stage with the saved placement list. Only a
     * shortfall on stage is repaired, by creating the missing elements and saving the layout; when
     * the stage holds more elements than the list, nothing changes.
     */
    private void reconcileItems() {
        Array<SceneElement> items = new Array<>();
        for (GameActor actor : actorList) {
            if (actor instanceof SceneElement) {
                items.add((SceneElement) actor);
            }
        }
        int[] savedPlc = GamePrefs.getInstance().getPlcList();
        // Only the counts are compared, so equal counts with different types also return here.
        if (items.size == savedPlc.length) return; // both in sync, nothing to do

        if (items.size < savedPlc.length) {
            syncItemsWith(items, savedPlc);
            saveItems();
        }
    }

    /**
     * Returns the first element whose getType equals id, or null when none matches.
     */
    private SceneElement findItemById(Array<SceneElement> items, int id) {
        for (SceneElement item : items) {
            if (item.getType() == id) return item;
        }
        return null;
    }

    /**
     * Reads "name=value" parts and returns the first matching value as a float, or 0 when the
     * field is absent. Example: ["type=3","x=10.5"] with "x" gives 10.5. A value that is not a
     * number makes Float.parseFloat throw NumberFormatException.
     */
    private float parseFloatField(String[] parts, String fieldName) {
        for (String part : parts) {
            String[] kv = part.split("=");
            if (kv.length > 1 && kv[0].equals(fieldName)) {
                return Float.parseFloat(kv[1]);
            }
        }
        return 0;
    }

    /**
     * Feeds the selected flag set on each tick event in onActorAdded, which openActionMenu later
     * reads. All comparisons are strict, so a player exactly on an edge is not near.
     */
    private boolean isPlayerNear(GameActor actor) {
        // check if player center is inside the chest AABB, extended downward by 100 units
        return player.getX() > actor.getLeft() && player.getX() < actor.getRight()
                && player.getBottom() < actor.getTop()
                && player.getTop() > (actor.getBottom() - 100);
    }

    /**
     * Called both after a selection and when the dim overlay is tapped; removes the dimming and
     * the dialog, then resumes the screen.
     */
    private void closeItemPicker() {
        SoundManager.getInstance().play("click");
        dimOverlay.remove();
        dimOverlay = null;
        itemPicker.remove();
        resume();
    }

    /**
     * Dereferences both dimOverlay and weaponPicker and then nulls them, so it must run at most
     * once per openWeaponPicker.
     */
    private void closeWeaponPicker() {
        weaponPicker.remove();
        dimOverlay.remove();
        dimOverlay = null;
        weaponPicker = null;
        SoundManager.getInstance().play("click");
        resume();
    }

    /**
     * Pins the player with a very large mass and zero velocity while the piece is dragged; the
     * placement's completion listener sets the mass back to 0.1.
     */
    private void resetPlayerThenPlace(int pieceType) {
        player.setMass(1e9f);
        player.setVelocity(0, 0);
        startPlacement(pieceType);
    }

    /**
     * Records are split on "&" and fields on ","; the "type" field chooses the subclass and the
     * whole record goes to parseConfig, matching the toString output that saveItems writes. A
     * record without a type field gives type 0. An empty stored string loads nothing.
     */
    private void loadSavedItems() {
        String data = GamePrefs.getInstance().getString("hhh_dcrrioi111", "");
        if (data.isEmpty()) {
            return;
        }
        String[] items = data.split("&");
        for (String val : items) {
            String[] cf = val.split(",");
            int type = (int) parseFloatField(cf, "type");
            SceneElement element = SceneElement.createByType(type);
            element.parseConfig(val);
            // Each loaded element is clamped, so a layout saved under a different place_area still
            // lands inside the current one.
            clampToPlaceArea(element);
            addToWorld(element);
        }
    }

    /**
     * Starts the placement 0.1 s later through the scheduler, not inside the view's event
     * callback.
     */
    private void schedulePlacement(final int pieceType) {
        final ChestRoomStage stage = this;
        scheduler.addOneShot(0.1f, new Runnable() {
            @Override
            public void run() {
                stage.resetPlayerThenPlace(pieceType);
            }
        });
    }

    /**
     * Listener values: 1 applies the dialog's scale, offsets and rotation, then saves and flushes;
     * 2 closes without changes; 3 clears the picture name, then saves and flushes. Each of these
     * removes the dialog and resumes the screen, and any other value is ignored.
     */
    private void openFrameEditor(final PictureFrame frame, FileHandle file, float innerW, float innerH) {
        openActionMenu(false);
        final PictureFrameDialog dialog = new PictureFrameDialog(getScreenWidth(), getScreenHeight(), frame, innerW, innerH);
        addToOverlayStage(dialog);
        dialog.setListener(new NotifyingGroup.Listener() {
            @Override
            public void onValueChanged(int value, int type) {
                if (value == 1) {
                    frame.setPictureScale(dialog.getNormalizedScale());
                    frame.setOffsetX(dialog.getNormalizedX());
                    frame.setOffsetY(dialog.getNormalizedY());
                    frame.setPictureRotation(dialog.getRotation());
                    frame.refresh();
                    dialog.remove();
                    saveItems();
                    GamePrefs.getInstance().flush();
                    resume();
                } else if (value == 2) {
                    dialog.remove();
                    resume();
                } else if (value == 3) {
                    frame.setFileName("");
                    frame.refresh();
                    dialog.remove();
                    saveItems();
                    GamePrefs.getInstance().flush();
                    resume();
                }
            }
        });
    }

    /**
     * Works on a copy so each element on stage accounts for at most one saved id. Example: saved
     * ids [3,3] with one type-3 element on stage; the first 3 consumes it and the second creates a
     * new element. Types for which createByType returns null are skipped.
     */
    private void syncItemsWith(Array<SceneElement> items, int[] savePieceId) {
        Array<SceneElement> mitems = new Array<>();
        mitems.addAll(items);
        for (int pieceType : savePieceId) {
            // an element already on stage covers one saved id; create the missing ones
            SceneElement element = findItemById(mitems, pieceType);
            if (element != null) {
                mitems.removeValue(element, true);
            } else {
                element = SceneElement.createByType(pieceType);
                if (element != null) {
                    clampToPlaceArea(element);
                    addToWorld(element);
                }
            }
        }
    }

    /**
     * Joins the toString of every scene element, in actorList order, with "&" between records. An
     * empty layout stores an empty string, which loadSavedItems treats as nothing to load. This
     * only puts the value; callers flush GamePrefs themselves to persist it.
     */
    private void saveItems() {
        StringBuilder builder = new StringBuilder();
        for (GameActor actor : actorList) {
            if (actor instanceof SceneElement) {

                if (!builder.toString().isEmpty()) {
                    builder.append("&");
                }
                builder.append(actor.toString());
            }
        }
        String data = builder.toString();
        GamePrefs.getInstance().putString("hhh_dcrrioi111", data);
    }

    /**
     * Wraps a new element in a DraggableItem limited to placeArea and stops the camera following
     * the player. Only value 1 from the drag finishes the placement: the id goes into the
     * placement list, the element joins the world, and layout and prefs are saved and flushed.
     */
    private void startPlacement(final int savePieceId) {
        hideOverlay();
        final SceneElement element = SceneElement.createByType(savePieceId);
        final DraggableItem drag = new DraggableItem(this, cameraController, element, placeArea);
        addToMainStage(drag);
        cameraController.follow(null);
        drag.setListener(new NotifyingGroup.Listener() {
            @Override
            public void onValueChanged(int value, int type) {
                if (value == 1) {
                    drag.remove();
                    player.setMass(0.1f);
                    cameraController.follow(player);
                    showHud();
                    GamePrefs.getInstance().addPlcValue(savePieceId);
                    addToWorld(element);
                    saveItems();
                    GamePrefs.getInstance().flush();
                    // Removing and re-adding the player makes it the last child of the main stage,
                    // so it is drawn above the newly added element.
                    player.remove();
                    addToMainStage(player);
                    editing = false;
                }
            }
        });
    }

    /**
     * Grid cells are added in the rack's item order, so a selected index maps straight into items.
     * With a full inventory only a "Full" toast shows; otherwise the pickup is removed from the
     * rack by id, moved to the player's position and passed to handleCollision. The picker closes
     * in both cases, and tapping the dim overlay also closes it.
     */
    private void openItemPicker(final ItemRack rack) {
        openActionMenu(false);
        dimOverlay = new ColorPanel(getScreenWidth(), getScreenHeight(), 0.3f);
        dimOverlay.setColor(Color.BLACK);
        addToOverlayStage(dimOverlay);
        final Array<Pickup> items = rack.getItems();
        // Language index 1 selects the Indonesian title; any other index uses English.
        String title = GameSettings.languageTable.getLanguageIndex() == 1 ? "Pilih Item" : "Select an Item";
        itemPicker = new ItemGridDialog(title, 400, 500, 4, 3, 1.0f);
        addToOverlayStage(itemPicker);
        itemPicker.setX(getScreenWidth() / 2, Align.center);
        itemPicker.setY(getScreenHeight() / 2, Align.center);
        for (Pickup item : items) {
            Image itemImg = ImageFactory.atlasImage(Atlases.levelAtlas, item.getRegionName());
            itemPicker.addItem(itemImg);
        }
        itemPicker.setListener(new NotifyingGroup.Listener() {
            @Override
            public void onValueChanged(int value, int index) {
                if (value == ItemGridDialog.RESULT_ITEM_SELECTED) {
                    if (Inventory.getInstance().isItemsFull()) {
                        toast.showMessage("Full");
                    } else {
                        Pickup src = items.get(index);
                        Pickup removed = rack.removeItem(src.getId());
                        removed.setX(player.getX());
                        removed.setY(player.getY());
                        handleCollision(removed);
                    }
                    closeItemPicker();
                }
            }
        });
        dimOverlay.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                closeItemPicker();
            }
        });
    }

    /**
     * Same layout as the item picker, but weapon images are drawn rotated 180 degrees at 0.7 scale
     * and CLOSE_ACTION also closes the dialog. A selection removes the weapon by grid index and
     * sets its centre so its bottom sits 1 unit above the player's bottom; for example, with the
     * player's bottom at 200 and a weapon 40 high, y becomes 200+20+1=221.
     */
    private void openWeaponPicker(final WeaponRack rack) {
        openActionMenu(false);
        dimOverlay = new ColorPanel(getScreenWidth(), getScreenHeight(), 0.3f);
        dimOverlay.setColor(Color.BLACK);
        addToOverlayStage(dimOverlay);
        String title = GameSettings.languageTable.getLanguageIndex() == 1 ? "Pilih Senjata" : "Select a Weapon";
        weaponPicker = new ItemGridDialog(title, 560, 300, 1, 5, .4f);
        addToOverlayStage(weaponPicker);
        weaponPicker.setX(getScreenWidth() / 2, Align.center);
        weaponPicker.setY(getScreenHeight() / 2, Align.center);
        for (Bubble weapon : rack.getItems()) {
            Actor image = new Image(weapon.getImage().getDrawable());
            image.setRotation(180);
            image.setScale(0.7f);
            weaponPicker.addItem(image);
        }
        weaponPicker.setListener(new NotifyingGroup.Listener() {
            @Override
            public void onValueChanged(int value, int index) {
                if (value == DialogWindow.CLOSE_ACTION) {
                    closeWeaponPicker();
                } else if (value == ItemGridDialog.RESULT_ITEM_SELECTED) {
                    Bubble weapon = rack.removeItem(index);
                    weapon.setX(player.getX());
                    weapon.setY(player.getBottom() + weapon.getHeight() / 2 + 1);
                    addToWorld(weapon);
                    handleCollision(weapon);
                    closeWeaponPicker();
                }
            }
        });
        dimOverlay.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                closeWeaponPicker();
            }
        });
    }

    /**
     * Hides the Edit button, gives the player a mass of 3000 and switches every picture frame into
     * edit mode. An invisible map-sized actor on the overlay stage catches touches. The Finish
     * button is removed and re-added so it sits above that actor and still receives taps.
     */
    private void enterEditMode() {
        inputLocked = true;
        editing = true;
        editButton.setVisible(false);
        player.setMass(3000);
        hideOverlay();
        for (GameActor actor : actorList) {
            if (actor instanceof PictureFrame) {
                ((PictureFrame) actor).setEditMode(true);
            }
        }
        editOverlay = new Actor();
        editOverlay.setSize(getMapWidth(), getMapHeight());
        addToOverlayStage(editOverlay);
        finishButton.remove();
        addToOverlayStage(finishButton);
        finishButton.setVisible(true);
        editOverlay.addListener(new ClickListener() {
            // Element being dragged and its gravity scale from before the drag; both are kept per
            // listener and cleared on touchUp.
            private GameActor dragged;
            private float startX;

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // The first scene element under the touch, in actorList order, is picked, with the
                // touch converted to world coordinates.
                float wx = toWorldX(x);
                float wy = toWorldY(y);
                for (GameActor actor : actorList) {
                    if (actor instanceof SceneElement && actor.containsPoint(wx, wy)) {
                        dragged = actor;
                        // The gravity scale is zeroed while dragging and put back on touchUp.
                        startX = actor.getGravityScale();
                        actor.setGravityScale(0);
                        cameraController.follow(null);
                        break;
                    }
                }
                // An element is only moved when maxZ is above 0, the z index of the highest scene
                // element.
                if (dragged != null) {
                    // bring the dragged element above the other elements
                    int maxZ = 0;
                    for (GameActor actor : actorList) {
                        if (actor instanceof SceneElement && actor.getZIndex() > maxZ) {
                            maxZ = actor.getZIndex();
                        }
                    }
                    if (maxZ > 0) {
                        dragged.setZIndex(maxZ);
                    }
                }
                // Returning true even on a miss keeps drag and up events coming to this listener.
                return true;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                if (dragged != null) {
                    float wx = toWorldX(x);
                    float wy = toWorldY(y);
                    // The element's position follows the pointer and is clamped to placeArea
                    // before the camera pans.
                    dragged.setPosition(wx, wy);
                    clampToPlaceArea(dragged);
                    // scroll if too close to the edge
                    scrollToKeepVisible(dragged, 0.016f);
                }
                super.touchDragged(event, x, y, pointer);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Gravity is restored and the element clamped once more on release.
                if (dragged != null) {
                    dragged.setGravityScale(startX);
                    clampToPlaceArea(dragged);
                    dragged = null;
                }
            }
        });
    }

    /**
     * Undoes enterEditMode and saves and flushes the new layout. It dereferences editOverlay, so
     * it needs a prior enterEditMode; the Finish button is only visible in between.
     */
    private void exitEditMode() {
        inputLocked = false;
        editButton.setVisible(true);
        finishButton.setVisible(false);
        editOverlay.remove();
        editOverlay = null;
        player.setMass(0.1f);
        showHud();
        cameraController.follow(player);
        saveItems();
        GamePrefs.getInstance().flush();
        for (GameActor actor : actorList) {
            if (actor instanceof PictureFrame) {
                ((PictureFrame) actor).setEditMode(false);
            }
        }
    }

    /**
     * Pickups with id 21 are refused with the pass card message. Any other pickup leaves the world
     * for the rack, and layout and inventory are saved and flushed together. A rack without space
     * only shows "Full".
     */
    private void storeItemInChest(ItemRack rack, Pickup pickup) {
        if (rack.hasSpace()) {
            if (pickup.getId() == 21) {
                String msg = GameSettings.languageTable.getLanguageIndex() == 1
                        ? "Kartu pass tidak bisa disimpan, terlalu berharga"
                        : "Pass card cannot be stored here, too precious";
                toast.showMessage(msg);
            } else {
                removeFromWorld(pickup);
                rack.addItem(pickup);
                saveItems();
                Inventory.getInstance().saveAll();
                GamePrefs.getInstance().flush();
            }
        } else {
            toast.showMessage("Full");
        }
    }

    /**
     * Same storage path as storeItemInChest without the id exclusion.
     */
    private void storeWeaponInChest(WeaponRack rack, Bubble bubble) {
        if (rack.hasSpace()) {
            removeFromWorld(bubble);
            rack.addItem(bubble);
            saveItems();
            Inventory.getInstance().saveAll();
            GamePrefs.getInstance().flush();
        } else {
            toast.showMessage("Full");
        }
    }

    /**
     * Every scene element added to the world gets a listener. Tick events update the selected flag
     * from isPlayerNear, and take events open the picker for the matching rack type.
     */
    @Override
    protected void onActorAdded(GameActor actor) {
        super.onActorAdded(actor);
        if (actor instanceof SceneElement) {
            final SceneElement element = (SceneElement) actor;
            element.setActorListener(new GameActor.ActorListener() {
                @Override
                public void onEvent(GameActor actor, int eventId, BaseScreen.ScreenData data) {
                    if (eventId == SceneElement.TICK_EVENT) {
                        if (player != null) {
                            if (isPlayerNear(actor)) {
                                element.setSelected(true);
                            } else {
                                element.setSelected(false);
                            }
                        }
                    } else if (eventId == ItemRack.ACTION_TAKE) {
                        ItemRack rack = (ItemRack) actor;
                        openItemPicker(rack);
                    } else if (eventId == WeaponRack.ACTION_TAKE) {
                        WeaponRack rack = (WeaponRack) actor;
                        openWeaponPicker(rack);
                    } else if (eventId == PictureFrame.EDIT_EVENT) {
                        // A frame with no picture name sends dropEventId; otherwise the file is
                        // looked up under ".frame_pic/" in local storage.
                        PictureFrame frame = (PictureFrame) element;
                        if (frame.getFileName().isEmpty()) {
                            // no picture yet: ask for one
                            sendResultData(dropEventId, new BaseScreen.ScreenData(frame));
                        } else {
                            // open the editor for the existing picture
                            FileHandle file = Gdx.files.local(".frame_pic/" + frame.getFileName());
                            // The picture is loaded into a Texture and disposed at once to prove
                            // it still decodes; a missing file or a GdxRuntimeException clears the
                            // name and opens no editor. The cleared name is not saved here.
                            if (file.exists()) {
                                try {
                                    // make sure the picture can still be loaded
                                    new Texture(file).dispose();
                                    openFrameEditor(frame, file, frame.getInnerWidth(), frame.getInnerHeight());
                                } catch (GdxRuntimeException e) {
                                    frame.setFileName("");
                                }
                            } else {
                                frame.setFileName("");
                            }
                        }
                    } else if (eventId == PictureFrame.CHANGE_EVENT) {
                        // The layout is saved and flushed before the editor opens, and the editor
                        // opens only when the named file exists.
                        PictureFrame frame = (PictureFrame) element;
                        saveItems();
                        GamePrefs.getInstance().flush();
                        FileHandle file = Gdx.files.local(".frame_pic/" + frame.getFileName());
                        if (file.exists()) {
                            openFrameEditor(frame, file, frame.getInnerWidth(), frame.getInnerHeight());
                        }
                    }
                }
            });
        }
    }

    /**
     * While not editing and the Edit button is hidden, actors are scanned every 0.3 s, and the
     * button reappears as soon as any scene element exists; the first one found ends the scan.
     */
    @Override
    protected void act2(float delta) {
        super.act2(delta);
        if (!editing && editButton != null && !editButton.isVisible()) {
            if ((editHintTimer -= delta) < 0) {
                editHintTimer = 0.3f;
                Iterator<GameActor> it = actorList.iterator();
                while (it.hasNext()) {
                    GameActor actor = it.next();
                    if (actor instanceof SceneElement) {
                        editButton.setVisible(true);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Both argument orders are checked, and the item and weapon checks are independent of each
     * other.
     */
    @Override
    protected void onCollision(GameActor actor1, GameActor actor2) {
        super.onCollision(actor1, actor2);
        if (actor1 instanceof ItemRack && actor2 instanceof Pickup) {
            storeItemInChest((ItemRack) actor1, (Pickup) actor2);
        } else if (actor2 instanceof ItemRack && actor1 instanceof Pickup) {
            storeItemInChest((ItemRack) actor2, (Pickup) actor1);
        }
        if (actor1 instanceof WeaponRack && actor2 instanceof Bubble) {
            storeWeaponInChest((WeaponRack) actor1, (Bubble) actor2);
        } else if (actor2 instanceof WeaponRack && actor1 instanceof Bubble) {
            storeWeaponInChest((WeaponRack) actor2, (Bubble) actor1);
        }
    }

    /**
     * Layout and inventory are persisted only when the base class reports that the pickup was
     * collected.
     */
    @Override
    protected boolean collectPickup(GameObject val) {
        boolean outcome = super.collectPickup(val);
        if (outcome) {
            saveItems();
            Inventory.getInstance().saveAll();
            GamePrefs.getInstance().flush();
        }
        return outcome;
    }

    @Override
    protected void loadLevel() {
        // loadSavedItems clamps against placeArea, which createEntityFromObject fills from the
        // map, so it must run after the map has been loaded.
        super.loadLevel();
        loadSavedItems();

        editButton = ButtonFactory.createTintedRoundButton("Edit", new Color(0xBCCBF3FF));
        editButton.setY(getScreenHeight() - 6f, Align.top);
        editButton.setX(getScreenWidth() - 70f, Align.right);
        addToOverlayStage(editButton);
        editButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                enterEditMode();
            }
        });
        // Edit starts hidden; act2 shows it once a scene element exists. Finish shares Edit's
        // position and stays hidden until edit mode.
        editButton.setVisible(false);
        finishButton = ButtonFactory.createTintedRoundButton("Finish", new Color(0xECAC94FF));
        finishButton.setPosition(editButton.getX(), editButton.getY());
        addToOverlayStage(finishButton);
        finishButton.setVisible(false);
        finishButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                exitEditMode();
            }
        });
    }

    /**
     * Only rectangle objects named chest_start or place_area are read here; other objects are left
     * to the base class.
     */
    @Override
    protected void createEntityFromObject(MapObject object) {
        super.createEntityFromObject(object);
        String fid = object.getName();
        if (object instanceof RectangleMapObject) {
            RectangleMapObject ro = (RectangleMapObject) object;
            Rectangle rect = ro.getRectangle();
            if (fid.equals("chest_start")) {
                chestStartX = rect.x;
                chestStartY = rect.y;
            } else if (fid.equals("place_area")) {
                placeArea.set(rect);
            }
        }
    }

    /**
     * When the drop action is shown, the first selected rack in actorList order relabels the
     * inventory dialog: an item rack changes the primary label and a weapon rack the alternate
     * one. The break stops at that rack, so only one label changes.
     */
    @Override
    protected void openActionMenu(boolean showDrop) {
        super.openActionMenu(showDrop);
        if (showDrop) {
            for (GameActor actor : actorList) {
                if (actor instanceof ItemRack && ((SceneElement) actor).isSelected()) {
                    for (Actor act : actionMenu.getStage().getActors()) {
                        if (act instanceof InventoryDialog) {
                            String title = GameSettings.languageTable.getLanguageIndex() == 1 ? "Simpan" : "Store";
                            ((InventoryDialog) act).setPrimaryLabel(title);
                        }
                    }
                    break;
                }
                if (actor instanceof WeaponRack && ((SceneElement) actor).isSelected()) {
                    for (Actor act : actionMenu.getStage().getActors()) {
                        if (act instanceof InventoryDialog) {
                            String title = GameSettings.languageTable.getLanguageIndex() == 1 ? "Simpan" : "Store";
                            ((InventoryDialog) act).setAltLabel(title);
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Pickups with id 7 can never be used on this screen; all others defer to the base class.
     */
    @Override
    protected boolean canUseItem(Pickup pickup) {
        if (pickup.getId() == 7) {
            return false;
        }
        return super.canUseItem(pickup);
    }

    /**
     * Builds the set of pieces to show as owned ids minus placed ids, counting duplicates:
     * removeValue drops one matching entry per placed id, compared by equals. Example: owned
     * [2,2,5] and placed [2] leave [2,5].
     */
    @Override
    public void show() {
        super.show();
        // manage stored items in chest
        for (StoredPieceView view : storedItemViews) {
            view.release();
        }
        storedItemViews.clear();
        int[] ownedPieces = GamePrefs.getInstance().getDcrList();
        int[] savePieces = GamePrefs.getInstance().getPlcList();
        int scomp = 0;
        Array<Integer> cache = new Array<>();
        for (int dcr : ownedPieces) {
            cache.add(dcr);
        }
        for (int con : savePieces) {
            cache.removeValue(con, false);
        }
        float lastX = chestStartX;
        for (final int id : cache) {
            final StoredPieceView view = new StoredPieceView(id);
            // Views sit side by side with 20-unit gaps, placed through their centres. Example:
            // chestStartX 100 and a view 40 wide give centre 120 and right edge 140, so the next
            // view starts at 160.
            view.setX(lastX + view.getWidth() / 2);
            lastX = view.getRight() + 20;
            view.setY(chestStartY + view.getHeight() / 2);
            addToWorld(view);
            storedItemViews.add(view);
            view.setActorListener(new GameActor.ActorListener() {
                @Override
                public void onEvent(GameActor actor, int event, BaseScreen.ScreenData data) {
                    if (event == StoredPieceView.ACTION_PLACE) {
                        // The piece leaves the chest: its view goes, and is not tapped again.
                        view.release();
                        // reset player and place piece
                        schedulePlacement(id);
                    }
                }
            });
            // Counts views made in this pass; zero means every owned piece is already placed, and
            // only then is the stage checked against the saved list.
            scomp++;
        }
        if (scomp == 0) {
            // every owned piece is placed: make sure they all exist on stage
            reconcileItems();
        }
        // re-attach player
        if (player != null) {
            // Re-adding the player makes it the last child of the main stage, drawn above the new
            // views.
            player.remove();
            addToMainStage(player);
        }
    }

}
