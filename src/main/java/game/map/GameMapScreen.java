/*
 * Builds and runs the world-map screen: it loads a Tiled map, turns its tile layers into stage
 * actors and its object layers into tap buttons, blinking highlight rectangles, labels, a floating
 * coin and a daily-reward button. It then decides which layers show and which buttons accept
 * touches from the stage, level and stage10Part values read from GamePrefs. initScreen runs setup
 * in a fixed order: load the map, hide other ver_ layers, reveal the before_stage marker, enable
 * buttons, then labels, highlights, coin panel, shop and qris layers and finally stage 10
 * progress. afterRender advances a TweenManager that fires the deferred one-shots (rumbles, dust,
 * hilite fade-outs, intro steps), blinks hilite images once a second and makes the camera follow
 * cameraTarget when one exists. Taps and dialogs report back through sendResult or sendResultData
 * with codes 1, 2 and 3.
 */
package game.map;

import app.screen.TweenManager;
import app.screen.BaseScreen;
import app.screen.ImageFactory;
import app.screen.ParticleActor;
import app.screen.UiUtils;

import app.game4.AssetFiles;
import app.game4.Atlases;
import app.game4.ButtonFactory;
import app.game4.Fonts;
import app.game4.GameHolder;
import app.game4.GameSettings;
import app.game4.Inventory;
import app.game4.MapAssetManager;
import app.game4.SoundManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.maps.MapLayer;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.MapObjects;
import com.badlogic.gdx.maps.MapProperties;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.ralronix.poconghunter3.GameController;
import com.ralronix.poconghunter3.GamePrefs;

import game.level.NotificationPanel;
import game.level.ParticleCache;
import game.level.ColorPanel;

import app.maps.MapUtils;
import tiled.TileLayerActor;
import lighting.DarkOverlayLayer;
import app.widgets.FrameButton;

import java.util.HashMap;
import java.util.Map;

import game.hud.DailyRewardDialog;
import game.hud.Dialog;
import game.hud.InventoryDialog;

import app.events.NotifyingGroup;

public class GameMapScreen extends BaseScreen {
    private static final int CREDITS_REWARD = 50;

    /**
     * Loaded by loadTiledMap through MapAssetManager; dispose releases it with unloadMap on the
     * same path, so both paths must stay equal.
     */
    private TiledMap map;
    /**
     * Objects of the map layer named "objects"; only read while loading.
     */
    private MapObjects objectLayer;
    /**
     * Every tile layer except the paper layers, in map order; showLayer and hideLayer search this
     * list by name and toggle every layer that matches.
     */
    private final Array<TileLayerActor> tileLayers;
    /**
     * Tile layers named paper or paper_sea, drawn as DarkOverlayLayer; they are kept out of
     * tileLayers so showLayer and hideLayer can never reach them.
     */
    private final Array<DarkOverlayLayer> paperLayers = new Array<>();

    /**
     * Tile layers whose name starts with "stage", keyed by the number after that prefix, e.g.
     * "stage3" is stored under 3.
     */
    private final Map<Integer, TileLayerActor> stageLayers = new HashMap<>();
    /**
     * Label objects keyed by their stage_id property; when two objects share a stage_id the later
     * one in the layer replaces the earlier.
     */
    private final Map<Integer, MapObject> stageLabels = new HashMap<>();
    /**
     * Every object of the hilites layer; highlightPlaceHilites matches them by sp_place and
     * highlightStage by stage_id.
     */
    private final Array<MapObject> hiliteObjects = new Array<>();
    /**
     * Layers named before_stageN, hidden at load time; addCurrentStageMarker reveals at most one
     * of them.
     */
    private final Array<TileLayerActor> beforeStageLayers = new Array<>();
    /**
     * Highlight images that afterRender blinks; the highlight methods add to it and nothing here
     * removes from it.
     */
    private final Array<Image> hiliteImages = new Array<>();
    /**
     * Holds only the buttons that start untouchable: locked stage buttons and special buttons that
     * carry an sp_id. Each is named by its sp_id, and updateStage10Progress may rename "0".
     */
    private final Array<FrameButton> buttonActors = new Array<>();

    /**
     * Deferred callbacks; it is only advanced in afterRender, so its delays count rendered time in
     * seconds.
     */
    private TweenManager actionScheduler = new TweenManager();
    /**
     * Non-null only after startIntroAnimation; while set, afterRender copies its position into the
     * camera every frame.
     */
    private Actor cameraTarget;
    /**
     * Created when the map has a layer named hilite_cont, so its draw order among main-stage
     * actors follows that layer's place in the map. The highlight methods add to it and expect it
     * to exist.
     */
    private Group hiliteLayer;

    /**
     * Created near the end of initScreen; afterRender skips it while it is null.
     */
    private NotificationPanel toast;
    private ColorPanel loadingOverlay;

    /**
     * Seconds until the next hilite blink; it starts at 0, so the first rendered frame triggers a
     * blink.
     */
    private float hiliteBlinkTimer;
    private int verIndex;
    private int stage;
    private int level;
    /**
     * Only read from prefs when stage is 10; otherwise it stays 0.
     */
    private int stage10Part;

    /**
     * Level threshold for the second shop. In stage 3 a level above 4 shows shop2 and enables
     * shop_2 instead of shop2_uc, and button "2" needs a level of 4 or less.
     */
    private int shopLevel = 4;
    /**
     * Level threshold for the third shop. In stage 4 a level below 4 shows shop3_uc and enables
     * "3"; otherwise it shows shop3 and enables shop_3.
     */
    private int shopLimit = 4;

    /**
     * Rectangles of objects named island; addIslandActors places an IslandActor at each
     * bottom-left corner during the intro.
     */
    private Array<Rectangle> islandRects = new Array<>();
    /**
     * Stays null unless the objects layer holds an object named dust; spawnDust picks random
     * points inside it.
     */
    private Rectangle dustArea;
    /**
     * Rebuilt from scratch by refreshCoinDisplay each time the counts change.
     */
    private Group coinPanel;

    /**
     * Reads stage and level from GamePrefs once, so the screen reflects the values at construction
     * time. A stage below 10 forces verIndex to 0, which means the argument only selects the ver_
     * layers when stage is 10 or higher.
     */
    public GameMapScreen(int verNum) {
        this.tileLayers = new Array<>();
        this.verIndex = verNum;
        this.stage = GamePrefs.getInstance().getPpggrrsstValue();
        this.level = GamePrefs.getInstance().getPggllvvValue();

        if (this.stage == 10) {
            this.stage10Part = GamePrefs.getInstance().getSt10Pt();
        }

        if (stage < 10) {
            verIndex = 0;
        }
    }

    /**
     * Fired 5 seconds into playIntro to hide the ver_0_island tile layer before the island actors
     * appear.
     */
    private void hideIslandLayer() {
        hideLayer("ver_0_island");
    }

    /**
     * Fired 6 seconds into playIntro, one second after the island layer is hidden.
     */
    private void addIslandsDeferred() {
        addIslandActors();
    }

    /**
     * Last intro step, at 10 seconds: prefs are flushed first so they are saved before result 3
     * hands control back.
     */
    private void leaveMap() {
        GamePrefs.getInstance().flush();
        sendResult(3);
    }

    /**
     * The ten rumble methods play the same sound; startIntroAnimation schedules them roughly one
     * per second, starting with playRumble5 at time 0 and wrapping round to playRumble4 at about 9
     * seconds.
     */
    private static void playRumble1() {
        SoundManager.getInstance().play("rumbling");
    }

    private static void playRumble2() {
        SoundManager.getInstance().play("rumbling");
    }

    private static void playRumble3() {
        SoundManager.getInstance().play("rumbling");
    }

    private static void playRumble4() {
        SoundManager.getInstance().play("rumbling");
    }

    private static void playRumble5() {
        SoundManager.getInstance().play("rumbling");
    }

    private static void playRumble6() {
        SoundManager.getInstance().play("rumbling");
    }

    private static void playRumble7() {
        SoundManager.getInstance().play("rumbling");
    }

    private static void playRumble8() {
        SoundManager.getInstance().play("rumbling");
    }

    private static void playRumble9() {
        SoundManager.getInstance().play("rumbling");
    }

    private static void playRumble10() {
        SoundManager.getInstance().play("rumbling");
    }

    /**
     * Scheduled 0.4 seconds after each blink's 0.3-second fade-in, so the fade-in ends before the
     * fade-out starts.
     */
    private void fadeOutHilites() {
        for (Image hilite : hiliteImages) {
            hilite.addAction(Actions.fadeOut(0.3f));
        }
    }

    /**
     * Walks the map layers once in map order. Each actor is added to the main stage as its layer
     * is met, so map order becomes draw order, and every lookup list and map used later is filled
     * here.
     */
    private void loadTiledMap() {
        this.map = MapAssetManager.getInstance().loadMap("tiled2/map.tmx");
        MapProperties mapProps = map.getProperties();
        int mapWidth = MapUtils.getInt(mapProps, "width");
        int mapHeight = MapUtils.getInt(mapProps, "height");
        int tileSize = MapUtils.getInt(mapProps, "tilewidth");
        int tileHeight = MapUtils.getInt(mapProps, "tileheight");
        // Centres the camera on the map in pixels, e.g. 40 by 30 tiles of 32 pixels gives 640,
        // 480; the division is done in int, so an odd pixel width rounds down.
        camera.position.x = (mapWidth * tileSize) / 2;
        camera.position.y = (mapHeight * tileHeight) / 2;
        camera.update();

        for (MapLayer layer : map.getLayers()) {
            String layerName = layer.getName();

            if (layer instanceof TiledMapTileLayer) {
                if (layerName.equals("paper") || layerName.equals("paper_sea")) {
                    DarkOverlayLayer overlay = new DarkOverlayLayer(batch, map, (TiledMapTileLayer) layer, camera);
                    paperLayers.add(overlay);
                    addToMainStage(overlay);
                } else {
                    TileLayerActor tileLayer = new TileLayerActor(batch, map, (TiledMapTileLayer) layer, camera);
                    addToMainStage(tileLayer);
                    // A layer without a light property is drawn at full light level 1.
                    tileLayer.setLightLevel(MapUtils.getFloat(layer.getProperties(), "light", 1f));
                    tileLayer.setName(layerName);

                    // Takes the text after "stage" as a number, e.g. "stage12" gives 12; a name
                    // starting with "stage" but not followed by digits makes Integer.parseInt
                    // throw NumberFormatException.
                    if (layerName.indexOf("stage") == 0) {
                        int stageNum = Integer.parseInt(layerName.substring(5, layerName.length()));
                        stageLayers.put(stageNum, tileLayer);
                    } else if (layerName.indexOf("before_stage") == 0) {
                        // before_stage layers start hidden; only the one for the current stage may
                        // be shown by addCurrentStageMarker.
                        tileLayer.setVisible(false);
                        beforeStageLayers.add(tileLayer);
                    } else if (layerName.indexOf("st10_part") == 0) {
                        // Stage 10 part layers start hidden until updateStage10Progress shows the
                        // ones that have been reached.
                        tileLayer.setVisible(false);
                    }

                    tileLayers.add(tileLayer);
                }
            } else if (layerName.equals("stage_labels")) {
                for (MapObject obj : layer.getObjects()) {
                    // Each label object needs a stage_id property; stage_id -1 marks fixed labels
                    // handled in initScreen.
                    int stageId = MapUtils.getInt(obj.getProperties(), "stage_id");
                    stageLabels.put(stageId, obj);
                }
            } else if (layerName.equals("buttons")) {
                for (MapObject obj : layer.getObjects()) {
                    if (obj instanceof RectangleMapObject) {
                        Rectangle rect = ((RectangleMapObject) obj).getRectangle();
                        // sp_id defaults to an empty string, so the isEmpty tests below never see
                        // null.
                        final String spId = obj.getProperties().get("sp_id", "", String.class);
                        final int stageNum = MapUtils.getInt(obj.getProperties(), "stage");

                        // An unlocked stage button becomes touchable at once and is not kept in
                        // buttonActors, so the later touchability and renaming logic never touches
                        // it.
                        if (stageNum > 0 && isStageUnlocked(stageNum)) {
                            Actor btnActor = new FrameButton(rect.width, rect.height, false);
                            btnActor.setX(rect.x);
                            btnActor.setY(rect.y);
                            addToMainStage(btnActor);
                            btnActor.addListener(new ClickListener() {
                                @Override
                                public void clicked(InputEvent event, float x, float y) {
                                    onStageClicked(spId, stageNum);
                                }
                            });
                        } else if (!spId.isEmpty()) {
                            FrameButton btnActor = new FrameButton(rect.width, rect.height, false);
                            btnActor.setX(rect.x);
                            btnActor.setY(rect.y);
                            addToMainStage(btnActor);
                            btnActor.setName(spId);
                            btnActor.addListener(new ClickListener() {
                                @Override
                                public void clicked(InputEvent event, float x, float y) {
                                    // Reads the name when the tap happens rather than capturing
                                    // spId, so a rename by updateStage10Progress, such as "0" to
                                    // "0-1", changes the id that is sent.
                                    onStageClicked(btnActor.getName(), stageNum);
                                }
                            });
                            buttonActors.add(btnActor);
                            btnActor.setTouchable(Touchable.disabled);
                        }
                    }
                }
            } else if (layerName.equals("hilites")) {
                for (MapObject obj : layer.getObjects()) {
                    hiliteObjects.add(obj);
                }
            } else if (layerName.equals("hilite_cont")) {
                // Only the first hilite_cont layer creates the group, and its input is turned off
                // so taps pass through to the buttons beneath.
                if (hiliteLayer == null) {
                    hiliteLayer = new Group();
                    addToMainStage(hiliteLayer);
                    hiliteLayer.setTouchable(Touchable.disabled);
                }
            } else if (layerName.equals("objects")) {
                this.objectLayer = layer.getObjects();
                for (MapObject obj : objectLayer) {
                    // Every object in this layer is cast to RectangleMapObject, so a non-rectangle
                    // object throws ClassCastException here.
                    Rectangle rect = ((RectangleMapObject) obj).getRectangle();
                    if (obj.getName().equals("floating_coin")) {
                        // The coin and the daily-reward button are centred on the middle of their
                        // rectangles.
                        addFloatingCoin(rect.x + rect.width / 2, rect.y + rect.height / 2);
                    } else if (obj.getName().equals("daily_rewards")) {
                        addDailyRewardButton(rect.x + rect.width / 2, rect.y + rect.height / 2);
                    } else if (obj.getName().equals("dust")) {
                        // Copies the rectangle so later changes to the map object cannot move the
                        // dust area.
                        dustArea = new Rectangle(rect);
                    } else if (obj.getName().equals("island")) {
                        islandRects.add(new Rectangle(rect));
                    }
                }
            }
        }
    }

    /**
     * Blocks map input while the inventory is open; closing saves the inventory before removing
     * the dialog and turning input back on.
     */
    private void openBagDialog() {
        setMainTouchEnabled(false);

        final InventoryDialog inventory = new InventoryDialog(getScreenWidth(), getScreenHeight(), false);
        inventory.setLocked(true);
        addToOverlayStage(inventory);
        inventory.setListener(new NotifyingGroup.Listener() {
            @Override
            public void onValueChanged(int action, int values) {
                if (action == InventoryDialog.ACTION_CLOSE) {
                    Inventory.getInstance().saveAll();
                    inventory.remove();
                    setMainTouchEnabled(true);
                }
            }
        });
    }

    /**
     * Centres the stage name from GamePrefs on the given point, using the label's own size after
     * creation.
     */
    private void showStageLabel(int stage, float x, float y) {
        Actor name = UiUtils.createLabel(GamePrefs.getInstance().getStageName(stage),
                Fonts.mediumFont, new Color(0xcab78aff));
        addToMainStage(name);
        name.setX(x - name.getWidth() / 2);
        name.setY(y - name.getHeight() / 2);
    }

    private void showLabel(String text, float x, float y) {
        Actor name = UiUtils.createLabel(text, Fonts.mediumFont, new Color(0xcab78aff));
        addToMainStage(name);
        name.setX(x - name.getWidth() / 2);
        name.setY(y - name.getHeight() / 2);
    }

    /**
     * The camera follows cameraTarget, so shaking it shakes the view: each cycle moves 5 pixels up
     * and back in 0.5 seconds, and 20 repeats last 10 seconds, matching the leaveMap step at 10
     * seconds in playIntro.
     */
    private void startIntroAnimation() {
        cameraTarget = new Actor();
        cameraTarget.setX(camera.position.x);
        cameraTarget.setY(camera.position.y);
        addToMainStage(cameraTarget);

        SequenceAction shake = Actions.sequence(
                Actions.moveBy(0, 5, 0.25f),
                Actions.moveBy(0, -5, 0.25f));
        cameraTarget.addAction(Actions.repeat(20, shake));

        actionScheduler.addOneShot(0, () -> playRumble5());
        // Each later rumble is jittered by up to 0.3 seconds either way, e.g. the second can land
        // anywhere from 0.7 to 1.3 seconds.
        actionScheduler.addOneShot(1 + MathUtils.random(-0.3f, 0.3f), () -> playRumble6());
        actionScheduler.addOneShot(2 + MathUtils.random(-0.3f, 0.3f), () -> playRumble7());
        actionScheduler.addOneShot(3 + MathUtils.random(-0.3f, 0.3f), () -> playRumble8());
        actionScheduler.addOneShot(4 + MathUtils.random(-0.3f, 0.3f), () -> playRumble9());
        actionScheduler.addOneShot(5 + MathUtils.random(-0.3f, 0.3f), () -> playRumble10());
        actionScheduler.addOneShot(6 + MathUtils.random(-0.3f, 0.3f), () -> playRumble1());
        actionScheduler.addOneShot(7 + MathUtils.random(-0.3f, 0.3f), () -> playRumble2());
        actionScheduler.addOneShot(8 + MathUtils.random(-0.3f, 0.3f), () -> playRumble3());
        actionScheduler.addOneShot(9 + MathUtils.random(-0.3f, 0.3f), () -> playRumble4());
    }

    /**
     * Adds one IslandActor per island rectangle; with no island objects in the map nothing is
     * added.
     */
    private void addIslandActors() {
        for (Rectangle rect : islandRects) {
            IslandActor island = new IslandActor();
            island.setX(rect.x);
            island.setY(rect.y);
            addToMainStage(island);
        }
    }

    /**
     * Dims the screen and shows the changer dialog centred on it. CASH_CHANGE rebuilds the coin
     * panel while the dialog stays open, and close removes both overlays and flushes prefs.
     */
    private void openChangerDialog() {
        setMainTouchEnabled(false);
        final ColorPanel dim = new ColorPanel(getScreenWidth(), getScreenHeight(), 0.6f);
        addToOverlayStage(dim);

        final CoinChangerDialog changer = new CoinChangerDialog();
        addToOverlayStage(changer);
        changer.setX(getScreenWidth() / 2, Align.center);
        changer.setY(getScreenHeight() / 2, Align.center);
        changer.setListener(new NotifyingGroup.Listener() {
            @Override
            public void onValueChanged(int action, int values) {
                if (action == Dialog.RESULT_CLOSE) {
                    setMainTouchEnabled(true);
                    dim.remove();
                    changer.remove();
                    GamePrefs.getInstance().flush();
                } else if (action == CoinChangerDialog.CASH_CHANGE) {
                    refreshCoinDisplay();
                }
            }
        });
    }

    /**
     * Dims the screen and centres the daily-reward dialog; close only removes the overlays, while
     * a claim runs the checks and grants below and then sends result 3.
     */
    private void openDailyRewardDialog() {
        setMainTouchEnabled(false);
        final ColorPanel dim = new ColorPanel(getScreenWidth(), getScreenHeight(), 0.6f);
        addToOverlayStage(dim);

        final DailyRewardDialog rewards = new DailyRewardDialog("Daily Rewards");
        rewards.setX(getScreenWidth() / 2 - rewards.getWidth() / 2);
        rewards.setY(getScreenHeight() / 2 - rewards.getHeight() / 2);
        addToOverlayStage(rewards);

        rewards.setListener(new NotifyingGroup.Listener() {
            @Override
            public void onValueChanged(int action, int values) {
                if (action == Dialog.RESULT_CLOSE) {
                    dim.remove();
                    setMainTouchEnabled(true);
                    rewards.remove();
                } else if (action == DailyRewardDialog.CLAIM_ID) {
                    String txt;
                    // Language index 1 picks the first message text; every other index picks the
                    // second.
                    if (GameSettings.languageTable.getLanguageIndex() == 1) {
                        txt = "Tas Penuh";
                    } else {
                        txt = "Bag full";
                    }
                    // An item claim needs free item room and a pack claim needs free weapon room;
                    // when full, the toast shows and the handler returns with the dialog still
                    // open and nothing recorded.
                    if (rewards.getClaimedItem() != null) {
                        if (Inventory.getInstance().isItemsFull()) {
                            toast.showMessage(txt);
                            return;
                        }
                    } else if (rewards.getClaimedPack() != null) {
                        if (Inventory.getInstance().isWeaponsFull()) {
                            toast.showMessage(txt);
                            return;
                        }
                    }

                    // Counts the claim and stores the first space-separated word of
                    // GameSettings.buildLabel, e.g. "abc 12" stores "abc".
                    GamePrefs.getInstance().incrementDalyCount();

                    String[] splittedBuild = GameSettings.buildLabel.split(" ");
                    String month = splittedBuild[0].trim();

                    GamePrefs.getInstance().setDlrwdValue(month);

                    // values 1, 2 and 3 grant 25, 50 and 100 gold and 4 grants 100 gems; any other
                    // value falls through to the claimed pack, then to the claimed item.
                    if (values == 1) {
                        Inventory.getInstance().addGold(25);
                        SoundManager.getInstance().play("cash");
                    } else if (values == 2) {
                        Inventory.getInstance().addGold(50);
                        SoundManager.getInstance().play("cash");
                    } else if (values == 3) {
                        Inventory.getInstance().addGold(100);
                        SoundManager.getInstance().play("cash");
                    } else if (values == 4) {
                        Inventory.getInstance().addGem(100);
                        SoundManager.getInstance().play("cash");
                    } else if (rewards.getClaimedPack() != null) {
                        Inventory.getInstance().addWeapon(rewards.getClaimedPack());
                        SoundManager.getInstance().play("hero_pick_item");
                    } else if (rewards.getClaimedItem() != null) {
                        Inventory.getInstance().addItem(rewards.getClaimedItem());
                        SoundManager.getInstance().play("hero_pick_item");
                    }
                    // Inventory and prefs are saved before the dialog is removed and result 3 is
                    // sent.
                    Inventory.getInstance().saveAll();
                    GamePrefs.getInstance().flush();

                    dim.remove();
                    setMainTouchEnabled(true);
                    rewards.remove();

                    sendResult(3);
                }
            }
        });
    }

    /**
     * Shows every tile layer with this exact name; a name that matches no layer does nothing.
     */
    private void showLayer(String name) {
        for (TileLayerActor layer : this.tileLayers) {
            if (layer.getName().equals(name)) {
                layer.setVisible(true);
            }
        }
    }

    /**
     * Shows the reward dialog with 50 as its amount. Action 1 just closes it, action 2 closes it
     * and passes event 2 to GameController.iab; the tap handler in addFloatingCoin is what turns
     * map input off.
     */
    private void showCreditsScreen() {
        final RewardDialog rewardDialog = new RewardDialog(getScreenWidth(), getScreenHeight(), 50);
        addToOverlayStage(rewardDialog);
        rewardDialog.setListener(new NotifyingGroup.Listener() {
            @Override
            public void onValueChanged(int action, int values) {
                if (action == 1) {
                    rewardDialog.remove();
                    setMainTouchEnabled(true);
                } else if (action == 2) {
                    rewardDialog.remove();
                    setMainTouchEnabled(true);
                    GameController.iab.onEvent(2, null);
                }
            }
        });
    }

    /**
     * Applies the stage 10 sub-part. Parts 0, 3 and 4 highlight places "10", "11" and "12"; parts
     * 1, 2 and 5 highlight "0" and rename the "0" button to "0-1", "0-2" or "0-3" so its taps send
     * a different id.
     */
    private void updateStage10Progress() {
        if (stage == 10) {
            if (stage10Part == 0) {
                showLayer("st10_part0");
                highlightPlaceHilites("10");
                // Part 0 is the only case that enables a button here; parts 3 and 4 are enabled in
                // updateButtonTouchables.
                enableButton("10");
            } else if (stage10Part == 1) {
                showLayer("st10_part1");
                highlightPlaceHilites("0");
                // The break stops after the first "0" button, so only one is renamed and one
                // explosion plays at its centre.
                for (Actor actor : buttonActors) {
                    if (actor.getName().equals("0")) {
                        actor.setName("0-1");
                        ParticleActor explosion = ParticleCache.getInstance().createParticleActor("particle/exp1B.p");
                        addToMainStage(explosion);
                        explosion.setX(actor.getX() + actor.getWidth() / 2);
                        explosion.setY(actor.getY() + actor.getHeight() / 2);
                        break;
                    }
                }
            } else if (stage10Part == 2) {
                showLayer("st10_part2");
                highlightPlaceHilites("0");
                for (Actor actor : buttonActors) {
                    if (actor.getName().equals("0")) {
                        actor.setName("0-2");
                    }
                }
            } else if (stage10Part == 3) {
                highlightPlaceHilites("11");
            } else if (stage10Part == 4) {
                highlightPlaceHilites("12");
            } else if (stage10Part == 5) {
                highlightPlaceHilites("0");
                for (Actor actor : buttonActors) {
                    if (actor.getName().equals("0")) {
                        actor.setName("0-3");
                    }
                }
            }

            // From part 3 on, the earlier part layers stay shown and qris2 is hidden, though the
            // weapon check below can show it again.
            if (stage10Part >= 3) {
                hideLayer("qris2");
                showLayer("st10_part2");
                showLayer("st10_part3");
            }
            if (stage10Part >= 4) {
                showLayer("st10_part4");
            }

            // Runs last, so whenever weapon 10 is missing qris2 is shown whatever the part logic
            // did above.
            if (!Inventory.getInstance().hasWeapon(10)) {
                showLayer("qris2");
            }
        }
    }

    private void spawnDustParticles() {
        // Schedules 45 dust spawns 0.2 seconds apart, from 0 to 8.8 seconds.
        for (int i = 0; i < 45; i++) {
            actionScheduler.addOneShot(i / 5f, () -> spawnDust());
        }
    }

    /**
     * Shows the coin only once the cooldown has passed, a rewarded ad is ready, and either
     * gameOver is set or the stage check passes. With no saved time the default "0" makes the
     * elapsed time huge, so the cooldown is passed.
     */
    private void addFloatingCoin(float x, float y) {
        long nowSec = new java.util.Date().getTime() / 1000;
        long prevRewardSec = Long.parseLong(GamePrefs.getInstance().getString("map_last_reward", "0"));
        // The cooldown is 300 seconds, or 0 when gameOver is set; e.g. a last reward at 1000 and
        // now at 1200 gives 200, which is below 300, so the method returns.
        float rewardInterval = GameSettings.gameOver ? 0 : 60 * 5;
        if (nowSec - prevRewardSec < rewardInterval) {
            return;
        }

        if (GameSettings.rewardedAdReady) {
            int stage = GamePrefs.getInstance().getPpggrrsstValue();
            int level = GamePrefs.getInstance().getPggllvvValue();
            // Passes from stage 2 on, except stage 2 at level 0 or below; e.g. stage 2 level 1
            // passes and stage 2 level 0 does not.
            boolean stageOk = (stage >= 2) && !(stage == 2 && level <= 0);
            if (GameSettings.gameOver || stageOk) {
                Actor coin = ImageFactory.image("images/coin_floating.png");
                addToMainStage(coin);
                coin.setX(x, Align.center);
                coin.setY(y, Align.center);
                float targetY = coin.getY();
                float targetY1 = coin.getY() + 3;
                float targetX = coin.getX();
                Interpolation layoutInterpolation = Interpolation.sine;
                // Bobs the image 3 pixels up and back, one second each way with sine easing, for
                // 1000 cycles.
                coin.addAction(Actions.repeat(1000,
                        Actions.sequence(Actions.moveTo(targetX, targetY1, 1, layoutInterpolation),
                                Actions.moveTo(coin.getX(), targetY, 1, layoutInterpolation))));

                Actor water = ImageFactory.image("images/water.png");
                addToMainStage(water);
                water.setX(x, Align.center);
                // The water image sits 22 pixels below the centre point.
                water.setY(y - 22);

                // A 60 by 60 FrameButton centred on the coin takes the taps.
                Actor btn = new FrameButton(60, 60, false);
                addToMainStage(btn);
                btn.setX(x, Align.center);
                btn.setY(y, Align.center);
                btn.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        showCreditsScreen();
                        setMainTouchEnabled(false);
                        SoundManager.getInstance().play("click");
                    }
                });
            }
        }
    }

    /**
     * Uses the same stage check and layout as the floating coin but has no cooldown or ad check;
     * instead it needs a non-empty GameSettings.buildLabel, whose first word a claim stores.
     */
    private void addDailyRewardButton(float x, float y) {
        int stage = GamePrefs.getInstance().getPpggrrsstValue();
        int level = GamePrefs.getInstance().getPggllvvValue();
        boolean stageOk = (stage >= 2) && !(stage == 2 && level <= 0);
        if (stageOk && !GameSettings.buildLabel.isEmpty()) {
            Actor coin = ImageFactory.image("images/daily_rewards_btn.png");
            addToMainStage(coin);
            coin.setX(x, Align.center);
            coin.setY(y, Align.center);
            float targetY = coin.getY();
            float targetY1 = coin.getY() + 3;
            float targetX = coin.getX();
            Interpolation layoutInterpolation = Interpolation.sine;
            coin.addAction(Actions.repeat(1000,
                    Actions.sequence(Actions.moveTo(targetX, targetY1, 1, layoutInterpolation),
                            Actions.moveTo(coin.getX(), targetY, 1, layoutInterpolation))));

            Actor water = ImageFactory.image("images/water.png");
            addToMainStage(water);
            water.setX(x, Align.center);
            water.setY(y - 22);

            Actor btn = new FrameButton(60, 60, false);
            addToMainStage(btn);
            btn.setX(x, Align.center);
            btn.setY(y, Align.center);
            btn.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    openDailyRewardDialog();
                    setMainTouchEnabled(false);
                    SoundManager.getInstance().play("click");
                }
            });
        }
    }

    /**
     * Hides every tile layer whose name starts with "ver_" but not with the kept prefix, e.g. with
     * verIndex 0 "ver_1_x" is hidden and "ver_0_x" is kept.
     */
    private void hideOldVersionLayers() {
        String keepPrefix = "ver_" + verIndex;
        for (MapLayer layer : map.getLayers()) {
            String name = layer.getName();
            if (layer instanceof TiledMapTileLayer) {
                if (name.indexOf("ver_") == 0 && name.indexOf(keepPrefix) != 0) {
                    hideLayer(name);
                }
            }
        }
    }

    /**
     * From stage 2 on at level 0, reveals before_stageN for the current stage if the map has that
     * layer.
     */
    private void addCurrentStageMarker() {
        if (stage > 1 && level == 0) {
            TileLayerActor layer = findBeforeStageLayer(stage);
            if (layer != null) {
                layer.setVisible(true);
            }
        }
    }

    /**
     * Only ever turns buttons on; every button here starts disabled, so a button no rule enables
     * stays untouchable. Each button is tested against every block below.
     */
    private void updateButtonTouchables() {
        for (FrameButton actor : buttonActors) {
            // Button "0" is enabled at any stage.
            if (actor.getName().equals("0")) {
                actor.setTouchable(Touchable.enabled);
            }

            if (stage >= 2) {
                if (actor.getName().equals("1")) {
                    // Button "1" only at stage 2 level 0, and "1-1" once isKunQuestDone is true.
                    if (stage == 2 && level == 0) {
                        actor.setTouchable(Touchable.enabled);
                    }
                } else if (actor.getName().equals("1-1")) {
                    if (GamePrefs.getInstance().isKunQuestDone()) {
                        actor.setTouchable(Touchable.enabled);
                    }
                } else if (actor.getName().equals("shop_1")) {
                    if (!(stage == 2 && level <= 0)) {
                        actor.setTouchable(Touchable.enabled);
                    }
                } else if (actor.getName().equals("2")) {
                    // Button "2" is enabled at stage 2 or 3 while the level is no higher than
                    // shopLevel.
                    if (stage <= 3 && level <= shopLevel) {
                        actor.setTouchable(Touchable.enabled);
                    }
                } else if (actor.getName().equals("minigame_1")) {
                    // minigame_1 at stage 2 needs a level above 0; from stage 3 on it is always
                    // enabled.
                    if (stage == 2) {
                        if (level > 0) {
                            actor.setTouchable(Touchable.enabled);
                        }
                    } else {
                        actor.setTouchable(Touchable.enabled);
                    }
                }
            }

            if (stage >= 3) {
                // At stage 3, changer needs a level above 0 and shop_2 a level above shopLevel;
                // from stage 4 on both are always enabled.
                if (stage == 3) {
                    if (level > 0) {
                        if (actor.getName().equals("changer")) {
                            actor.setTouchable(Touchable.enabled);
                        }
                    }
                    if (level > shopLevel) {
                        if (actor.getName().equals("shop_2")) {
                            actor.setTouchable(Touchable.enabled);
                        }
                    }
                } else {
                    if (actor.getName().equals("changer")) {
                        actor.setTouchable(Touchable.enabled);
                    }
                    if (actor.getName().equals("shop_2")) {
                        actor.setTouchable(Touchable.enabled);
                    }
                }
            }

            if (stage >= 4) {
                if (stage == 4) {
                    // At stage 4 below shopLimit only "3" is enabled, at or above it only shop_3;
                    // from stage 5 on shop_3 is always enabled.
                    if (level >= 0 && level < shopLimit) {
                        if (actor.getName().equals("3")) {
                            actor.setTouchable(Touchable.enabled);
                        }
                    } else {
                        if (actor.getName().equals("shop_3")) {
                            actor.setTouchable(Touchable.enabled);
                        }
                    }
                } else {
                    if (actor.getName().equals("shop_3")) {
                        actor.setTouchable(Touchable.enabled);
                    }
                }
            }

            // At stage 5, "4" is enabled at level 0; qris at level 8 needs isQrisUnlocked and
            // above 8 is always enabled.
            if (stage == 5) {
                if (level == 0) {
                    if (actor.getName().equals("4")) {
                        actor.setTouchable(Touchable.enabled);
                    }
                } else if (level == 8) {
                    if (actor.getName().equals("qris")) {
                        if (GamePrefs.getInstance().isQrisUnlocked()) {
                            actor.setTouchable(Touchable.enabled);
                        }
                    }
                } else if (level > 8) {
                    if (actor.getName().equals("qris")) {
                        actor.setTouchable(Touchable.enabled);
                    }
                }
            }

            if (stage > 5) {
                if (actor.getName().equals("qris")) {
                    actor.setTouchable(Touchable.enabled);
                }
            }

            // Buttons "5" to "8" are each enabled only at level 0 of stages 6 to 9 in turn.
            if (stage >= 6) {
                if (stage == 6) {
                    if (level == 0) {
                        if (actor.getName().equals("5")) {
                            actor.setTouchable(Touchable.enabled);
                        }
                    }
                }
            }

            if (stage >= 7) {
                if (stage == 7) {
                    if (level == 0) {
                        if (actor.getName().equals("6")) {
                            actor.setTouchable(Touchable.enabled);
                        }
                    }
                }
            }

            if (stage >= 8) {
                if (stage == 8) {
                    if (level == 0) {
                        if (actor.getName().equals("7")) {
                            actor.setTouchable(Touchable.enabled);
                        }
                    }
                }
            }

            if (stage >= 9) {
                if (stage == 9) {
                    if (level == 0) {
                        if (actor.getName().equals("8")) {
                            actor.setTouchable(Touchable.enabled);
                        }
                    }
                }
            }

            // Stage 10 enables "11" from part 3 and "12" from part 4.
            if (stage == 10) {
                if (stage10Part >= 3) {
                    if (actor.getName().equals("11")) {
                        actor.setTouchable(Touchable.enabled);
                    }
                }
                if (stage10Part >= 4) {
                    if (actor.getName().equals("12")) {
                        actor.setTouchable(Touchable.enabled);
                    }
                }
            }
        }
    }

    /**
     * Highlights the place of the current goal; stage 1 and any stage from 2 to 9 at a level above
     * 0 highlight nothing here.
     */
    private void highlightCurrentStage() {
        if (stage == 0) {
            highlightPlaceHilites("0");
        } else if (stage == 2 && level == 0) {
            if (GamePrefs.getInstance().isKunQuestDone()) {
                highlightPlaceHilites("1-1");
            } else {
                highlightPlaceHilites("1");
            }
        } else if (stage == 3 && level == 0) {
            highlightPlaceHilites("2");
        } else if (stage == 4 && level == 0) {
            highlightPlaceHilites("3");
        } else if (stage == 5 && level == 0) {
            highlightPlaceHilites("4");
            // At stage 5 the hilite group is lifted to z-index 100 so it draws above later actors.
            hiliteLayer.setZIndex(100);
        } else if (stage == 6 && level == 0) {
            highlightPlaceHilites("5");
        } else if (stage == 7 && level == 0) {
            highlightPlaceHilites("6");
        } else if (stage == 8 && level == 0) {
            highlightPlaceHilites("7");
        } else if (stage == 9 && level == 0) {
            highlightPlaceHilites("8");
        }
    }

    /**
     * For a stage button the current stage at level 0 sends nothing; any other stage sends result
     * 2 with a ScreenData for it. Buttons with no positive stage send result 2 with stage 0
     * whenever sp_id is not empty, and "changer" also opens the changer dialog.
     */
    private void onStageClicked(String spId, int stageNum) {
        Gdx.app.log("GameMap", "click : " + spId);
        SoundManager.getInstance().play("click");

        if (stageNum > 0) {
            if (stageNum == stage) {
                if (level > 0) {
                    sendResultData(2, new ScreenData(stageNum, spId));
                }
            } else {
                sendResultData(2, new ScreenData(stageNum, spId));
            }
        } else {
            if (!spId.isEmpty()) {
                sendResultData(2, new ScreenData(0, spId));
            }
            if (spId.equals("changer")) {
                openChangerDialog();
            }
        }
    }

    private void refreshCoinDisplay() {
        // Keeps the old panel's z-index so the new panel takes the same draw slot, e.g. under a
        // dialog that is open.
        int coinZindex = -1;
        if (coinPanel != null) {
            coinZindex = coinPanel.getZIndex();
            coinPanel.remove();
        }
        coinPanel = new Group();
        // The panel is 105 by 72 pixels, placed 20 pixels from the right edge and 80 pixels below
        // the top of the screen.
        coinPanel.setSize(7 * 15, 3 * 24);
        addToOverlayStage(coinPanel);
        if (coinZindex > -1) {
            coinPanel.setZIndex(coinZindex);
        }
        coinPanel.setX(getScreenWidth() - coinPanel.getWidth() - 20);
        coinPanel.setY(getScreenHeight() - coinPanel.getHeight() - 80);

        // Top row at y 40 shows the coin icon with getTttnccooValue; its text is right-aligned 10
        // pixels inside the box's right edge.
        Actor box = ImageFactory.atlasImage(Atlases.guiAtlas, "coin_count_bg");
        coinPanel.addActor(box);
        box.setY(40);

        Actor coin = ImageFactory.atlasImage(Atlases.guiAtlas, "coin_icon");
        coinPanel.addActor(coin);
        coin.setY(box.getY() + 3.5f);
        coin.setX(4);

        Actor txt = UiUtils.createLabel(String.valueOf(GamePrefs.getInstance().getTttnccooValue()),
                Fonts.buttonFont, Fonts.lightColor);
        coinPanel.addActor(txt);
        txt.setY(coin.getY());
        txt.setX(box.getRight() - txt.getWidth() - 10);

        // Bottom row at y 0 repeats the layout with the blue icon and getTttppbValue.
        box = ImageFactory.atlasImage(Atlases.guiAtlas, "coin_count_bg");
        coinPanel.addActor(box);
        box.setY(0);

        coin = ImageFactory.atlasImage(Atlases.guiAtlas, "coin_icon_blue");
        coinPanel.addActor(coin);
        coin.setY(box.getY() + 3.5f);
        coin.setX(4);

        txt = UiUtils.createLabel(String.valueOf(GamePrefs.getInstance().getTttppbValue()), Fonts.buttonFont, Fonts.lightColor);
        coinPanel.addActor(txt);
        txt.setY(coin.getY());
        txt.setX(box.getRight() - txt.getWidth() - 10);
    }

    /**
     * Enables every button in buttonActors with this name; renamed buttons no longer match their
     * old name.
     */
    private void enableButton(String spId) {
        for (FrameButton actor : buttonActors) {
            if (actor.getName().equals(spId)) {
                actor.setTouchable(Touchable.enabled);
            }
        }
    }

    /**
     * The argument is a stage number; substring(12) removes the 12-character "before_stage"
     * prefix, e.g. "before_stage4" gives 4. It returns null when no layer matches.
     */
    private TileLayerActor findBeforeStageLayer(int spId) {
        for (TileLayerActor layer : beforeStageLayers) {
            int num = Integer.parseInt(layer.getName().substring(12));
            if (num == spId) {
                return layer;
            }
        }
        return null;
    }

    /**
     * Hides every tile layer with this exact name; paper layers are never matched.
     */
    private void hideLayer(String name) {
        for (TileLayerActor layer : this.tileLayers) {
            if (layer.getName().equals(name)) {
                layer.setVisible(false);
            }
        }
    }

    /**
     * Adds one highlight per hilite object whose sp_place equals the place, sized and centred on
     * its rectangle; each starts fully transparent and becomes visible through the blink in
     * afterRender.
     */
    private void highlightPlaceHilites(String place) {
        for (MapObject obj : hiliteObjects) {
            Rectangle rect = ((RectangleMapObject) obj).getRectangle();
            String spPlace = obj.getProperties().get("sp_place", "", String.class);
            if (spPlace.isEmpty() || !spPlace.equals(place)) {
                continue;
            }

            Image hilite = ImageFactory.image("images/hilite.png");
            hilite.setWidth(rect.width);
            hilite.setHeight(rect.height);
            hilite.setX(rect.x + rect.width / 2 - hilite.getWidth() / 2);
            hilite.setY(rect.y + rect.height / 2 - hilite.getHeight() / 2);
            hiliteLayer.addActor(hilite);
            hiliteImages.add(hilite);
            hilite.getColor().a = 0;
        }
    }

    /**
     * Does nothing for a locked stage, so the current stage is only highlighted once its level is
     * above 0. Objects without a positive stage_id are skipped.
     */
    private void highlightStage(int stage) {
        if (!isStageUnlocked(stage)) return;

        for (MapObject obj : hiliteObjects) {
            Rectangle rect = ((RectangleMapObject) obj).getRectangle();
            int stageId = MapUtils.getInt(obj.getProperties(), "stage_id", 0);
            if (stageId <= 0) continue;
            if (stageId != stage) continue;

            Image hilite = ImageFactory.image("images/hilite.png");
            hilite.setWidth(rect.width);
            hilite.setHeight(rect.height);
            hilite.setX(rect.x + rect.width / 2 - hilite.getWidth() / 2);
            hilite.setY(rect.y + rect.height / 2 - hilite.getHeight() / 2);
            hiliteLayer.addActor(hilite);
            hiliteImages.add(hilite);
            hilite.getColor().a = 0;
            // only the first matching hilite is shown
            break;
        }
    }

    /**
     * Earlier stages are always unlocked and the current one only past level 0; e.g. at stage 3
     * level 0, stage 2 is unlocked and stage 3 is not, and at level 2 both are.
     */
    private boolean isStageUnlocked(int stageNum) {
        if (stageNum < this.stage) return true;
        return stageNum == this.stage && level > 0;
    }

    private void spawnDust() {
        // Needs dustArea; the position is a random point inside it.
        ParticleActor dust = ParticleCache.getInstance().createParticleActor("particle/dust4");
        dust.setPosition(MathUtils.random(dustArea.x, dustArea.x + dustArea.width),
                MathUtils.random(dustArea.y, dustArea.y + dustArea.height));
        // The first emitter's life runs from 600 to 600 plus a random 600 to 1400, so its high end
        // lands between 1200 and 2000.
        int randDur = MathUtils.random(600, 1400);
        dust.getEffect().getEmitters().get(0).getLife().setLow(600);
        dust.getEffect().getEmitters().get(0).getLife().setHigh(600 + randDur);
        dust.getEffect().scaleEffect(1.3f);
        addToMainStage(dust);
    }

    /**
     * The scheduler is updated before the blink check, so a fade-out scheduled in this frame waits
     * its full 0.4 seconds.
     */
    @Override
    protected void afterRender(float delta) {
        super.afterRender(delta);
        actionScheduler.update(delta);

        hiliteBlinkTimer -= delta;
        // Resets to 1 second, so the hilites fade in once a second and fade out 0.4 seconds later.
        if (hiliteBlinkTimer < 0) {
            hiliteBlinkTimer = 1;

            for (Image hilite : hiliteImages) {
                hilite.addAction(Actions.fadeIn(0.3f));
            }

            actionScheduler.addOneShot(0.4f, () -> fadeOutHilites());
        }

        if (toast != null) {
            toast.update(delta);
        }

        // Copies the target into the camera only while an intro target exists; otherwise the
        // camera keeps the position set by loadTiledMap.
        if (cameraTarget != null) {
            camera.position.x = cameraTarget.getX();
            camera.position.y = cameraTarget.getY();
            camera.update();
        }
    }

    /**
     * Stores the current time in seconds under map_last_reward, the key that addFloatingCoin's
     * cooldown reads, and adds 50 through addTttnccooValue before flushing.
     */
    public void saveRewardTime() {
        long nowSec = new java.util.Date().getTime() / 1000;
        GamePrefs.getInstance().putString("map_last_reward", String.valueOf(nowSec));
        GamePrefs.getInstance().addTttnccooValue(50);
        GamePrefs.getInstance().flush();
    }

    /**
     * Turns off input on both stages for the intro, then runs a 10-second timeline: shake and
     * rumbles from 0, dust to 8.8 seconds, island layer hidden at 5, island actors at 6 and
     * leaveMap at 10.
     */
    public void playIntro() {
        GameHolder.game.playMusic("intro.ogg", true);
        System.out.println("Play Animation");
        setMainTouchEnabled(false);
        overlayStage.getRoot().setTouchable(Touchable.disabled);

        hideLayer("qris2");
        startIntroAnimation();
        spawnDustParticles();

        actionScheduler.addOneShot(5, () -> hideIslandLayer());
        actionScheduler.addOneShot(6, () -> addIslandsDeferred());
        actionScheduler.addOneShot(10, () -> leaveMap());
    }

    /**
     * Reads the message from a language-specific text file and falls back to built-in text for the
     * language when the file is missing; OK removes the dim and dialog and turns map input back
     * on.
     */
    public void showComingSoon() {
        setMainTouchEnabled(false);
        final ColorPanel dim = new ColorPanel(getScreenWidth(), getScreenHeight(), new Color(0x88));
        addToOverlayStage(dim);

        final Dialog d = new Dialog("Coming Soon", 500, 400, true);
        FileHandle file;
        if (GameSettings.languageTable.getLanguageIndex() == 1) {
            file = AssetFiles.resolveFile("coming_soon_id.txt");
        } else {
            file = AssetFiles.resolveFile("coming_soon.txt");
        }
        Actor txt = UiUtils.createWrappedLabel(
                file.exists() ? file.readString() :
                        GameSettings.languageTable.getLanguageIndex() == 1 ? "Mohon bersabar, stage berikutnya sedang dalam pengerjaan"
                                : "Please be patient, the next stage is under development",
                Fonts.bodyFont, Color.BLACK, 228);
        d.addActor(txt);
        txt.setX(42);
        txt.setY(d.getHeight() - 83, Align.top);

        Actor quitImage = ImageFactory.image("images/quit.png");
        quitImage.setScale(0.6f);
        d.addActor(quitImage);
        quitImage.setX(d.getWidth() - 140);
        quitImage.setY(100);

        d.addConfirmButton("OK");
        addToOverlayStage(d);
        d.setX(getScreenWidth() / 2, Align.center);
        d.setY(getScreenHeight() / 2, Align.center);
        d.setListener(new NotifyingGroup.Listener() {
            @Override
            public void onValueChanged(int action, int values) {
                if (action == Dialog.RESULT_CONFIRM) {
                    dim.remove();
                    d.remove();
                    setMainTouchEnabled(true);
                }
            }
        });
    }

    @Override
    public void dispose() {
        Gdx.app.log("GameMap", "Dispose");
        // Unloads the same path that loadTiledMap loaded, before the base class disposes its own
        // resources.
        if (MapAssetManager.getInstance() != null) {
            MapAssetManager.getInstance().unloadMap("tiled2/map.tmx");
        }
        super.dispose();
    }

    /**
     * The setup order matters: layers and buttons must exist before visibility and touch rules
     * run, and toast must exist before updateStage10Progress.
     */
    @Override
    protected void initScreen() {
        loadingOverlay = new ColorPanel(getScreenWidth(), getScreenHeight(), new Color(0x155a6aff));
        fitActor(loadingOverlay, true, true);

        Gdx.app.log("GameMap", "stage = " + stage);
        Gdx.app.log("GameMap", "level = " + level);

        loadTiledMap();
        hideOldVersionLayers();
        addCurrentStageMarker();
        updateButtonTouchables();
        hideLayer("shop1_uc");

        Actor back = ButtonFactory.createBackButton();
        addToOverlayStage(back);
        back.setX(20);
        back.setY(getScreenHeight() - back.getHeight() - 20);
        back.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                SoundManager.getInstance().play("click");
                sendResult(1);
            }
        });

        Actor bag = ButtonFactory.createImageButton("bag_btn");
        addToOverlayStage(bag);
        bag.setX(getScreenWidth() - bag.getWidth() - 20);
        bag.setY(getScreenHeight() - bag.getHeight() - 20);
        bag.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                openBagDialog();
            }
        });

        for (Map.Entry<Integer, TileLayerActor> entry : stageLayers.entrySet()) {
            // Hides every stage layer first, then shows the unlocked ones and hides their d_stage
            // layers; e.g. stage 3 level 0 shows stage1 and stage2 and hides d_stage1 and
            // d_stage2.
            entry.getValue().setVisible(false);
        }

        for (Map.Entry<Integer, TileLayerActor> entry : stageLayers.entrySet()) {
            if (isStageUnlocked(entry.getKey())) {
                entry.getValue().setVisible(true);
                hideLayer("d_stage" + entry.getKey());
            }
        }

        for (Map.Entry<Integer, MapObject> entry : stageLabels.entrySet()) {
            // This local shadows the stage field; it holds the label's stage_id.
            int stage = entry.getKey();

            RectangleMapObject obj = (RectangleMapObject) entry.getValue();
            Vector2 pos = new Vector2();
            obj.getRectangle().getCenter(pos);

            // Labels with stage_id -1 and sp_id 0 get fixed text chosen by language; other labels
            // appear only for unlocked stages.
            if (stage == -1) {
                int spId = MapUtils.getInt(entry.getValue().getProperties(), "sp_id");
                if (spId == 0) {
                    if (GameSettings.languageTable.getLanguageIndex() == 1) {
                        showLabel("Desa Harumayit", pos.x, pos.y);
                    } else {
                        showLabel("Harumayit Village", pos.x, pos.y);
                    }
                }
            } else {
                if (isStageUnlocked(entry.getKey())) {
                    showStageLabel(entry.getKey(), pos.x, pos.y);
                }
            }
        }

        highlightStage(stage);

        // Same z-index lift as in highlightCurrentStage, applied here even when the level is above
        // 0.
        if (stage == 5) {
            hiliteLayer.setZIndex(100);
        }

        highlightCurrentStage();

        // The coin panel appears from stage 2 on, or at stage 1 once getPggllvvValue is above 1.
        if (stage > 1) {
            refreshCoinDisplay();
        } else if (stage == 1) {
            if (GamePrefs.getInstance().getPggllvvValue() > 1) {
                refreshCoinDisplay();
            }
        }

        // shop2 layers: at stage 3 a level from 1 to shopLevel shows shop2_uc and a higher level
        // shows shop2; level 0 shows neither, and from stage 4 on shop2 is shown.
        hideLayer("shop2_uc");
        hideLayer("shop2");
        if (stage == 3) {
            if (level > 0) {
                if (level <= shopLevel) {
                    showLayer("shop2_uc");
                } else {
                    showLayer("shop2");
                }
            }
        } else if (stage > 3) {
            showLayer("shop2");
        }

        // Hides all shop3 and qris layers first so the rules below decide which return.
        hideLayer("shop3_uc");
        hideLayer("shop3");
        hideLayer("qris1");
        hideLayer("qris2");
        // At stage 4 a level below shopLimit shows shop3_uc, otherwise shop3; from stage 5 on
        // shop3 is shown.
        if (stage == 4) {
            if (level < shopLimit) {
                showLayer("shop3_uc");
            } else {
                showLayer("shop3");
            }
        } else if (stage > 4) {
            showLayer("shop3");
        }

        // At stage 5, qris1 and qris2 show at level 8 only when isQrisUnlocked and always above
        // level 8, matching the qris button rules.
        if (stage == 5) {
            if (level != 0) {
                if (level == 8) {
                    if (GamePrefs.getInstance().isQrisUnlocked()) {
                        showLayer("qris1");
                        showLayer("qris2");
                    }
                } else if (level > 8) {
                    showLayer("qris1");
                    showLayer("qris2");
                }
            }
        }

        if (stage > 5) {
            showLayer("qris1");
            showLayer("qris2");
        }

        toast = new NotificationPanel(overlayStage);

        // Runs after the shared layer rules, so its qris2 and part layers override them at stage
        // 10.
        updateStage10Progress();
    }

    @Override
    public boolean keyDown(int keycode) {
        // Back and Escape play the click and send result 1 like the back button; the key is still
        // passed on to the base class.
        if (keycode == Input.Keys.BACK || keycode == Input.Keys.ESCAPE) {
            SoundManager.getInstance().play("click");
            sendResult(1);
        }
        return super.keyDown(keycode);
    }
}
