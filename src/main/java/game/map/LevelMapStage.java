/*
 * Builds a scrollable world map screen from a Tiled map in libGDX. The constructor reads saved
 * progress and picks a background colour for the world. initScreen then calls loadMap, which turns
 * tile layers into actors and turns objects on the "object" layer into level, boss and bonus
 * buttons; those buttons record their centres in nodePositions, which initScreen later uses to
 * place lights on the dark overlay. Dragging the touch area sets scrollVelocity, and afterRender
 * moves the camera by that velocity, clamps it to the map and lets it decay. Button and dialog
 * choices leave the screen through sendResult or sendResultData, with a result code and the chosen
 * level data.
 */
package game.map;

import app.screen.BaseScreen;
import app.screen.ImageFactory;
import app.screen.TweenManager;
import app.screen.UiUtils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.maps.MapLayer;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.MapProperties;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.ralronix.poconghunter3.GamePrefs;

import lighting.DarkOverlayLayer;

import app.maps.MapUtils;
import tiled.TileLayerActor;

import game.hud.Dialog;
import game.hud.InventoryDialog;

import game.level.ColorPanel;

import app.events.NotifyingGroup;

import app.game4.Atlases;
import app.game4.ButtonFactory;
import app.game4.Fonts;
import app.game4.GameSettings;
import app.game4.Inventory;
import app.game4.MapAssetManager;
import app.game4.SoundManager;

import java.util.Iterator;

public class LevelMapStage extends BaseScreen {

    /**
     * World shown by this map. It is compared with the saved world to decide which buttons are
     * unlocked, and it is passed on when a bonus level starts.
     */
    final int worldNumber;
    private final String mapName;
    /**
     * Runs delayed one-shot callbacks, such as the stage-name fade-in. afterRender advances it
     * each frame.
     */
    protected final TweenManager scheduler;
    /**
     * ImageButtons made by addLevelButton, the boss button included. Each button's name is its
     * level number as text, so it can be found again by number.
     */
    protected final Array levelButtons;
    /**
     * Centre points of every level, boss and bonus button, in the order they were added.
     * initScreen puts one light on each.
     */
    private final Array nodePositions = new Array();
    /**
     * Actors for every tile layer except "dark". hideLayer searches them by name.
     */
    private final Array tileLayers;
    /**
     * Built only if the map has a tile layer named "dark"; otherwise it stays null and no lights
     * are added.
     */
    protected DarkOverlayLayer darkOverlay;
    /**
     * Saved world and level from preferences. They decide which buttons are unlocked and which
     * button is current.
     */
    protected int savedWorld;
    protected int savedLevel;
    /**
     * Map width in world units, tile count times tile width. afterRender uses it to clamp the
     * camera.
     */
    protected float mapWidth;
    /**
     * Pulsing halo behind the current level button, and the button it belongs to. Both stay null
     * when no button is current.
     */
    private Group highlightGroup;
    private Actor highlightTarget;
    /**
     * Delta of the latest frame. The drag listener divides by it to turn finger movement into a
     * scroll speed.
     */
    private float frameDelta;
    /**
     * Counts down to the next highlight pulse. It starts at zero, so the first pulse comes on the
     * first frame.
     */
    private float hintTimer;
    private TiledMap tiledMap;
    /**
     * Camera scroll speed in world units per second. It is negative when the finger moves right,
     * so the map follows the finger.
     */
    private float scrollVelocity;
    /**
     * Index in nodePositions of the current level, or -1 if there is none. The light at this index
     * is drawn larger.
     */
    private int currentNodeIndex = -1;
    /**
     * Whether bonus buttons and the "road_bonus" layer are shown.
     */
    private boolean bonusUnlocked;

    public LevelMapStage(final int world, final String mapName) {
        this.levelButtons = new Array();
        this.scheduler = new TweenManager();
        this.tileLayers = new Array();
        this.worldNumber = world;
        this.mapName = mapName;
        this.savedLevel = GamePrefs.getInstance().getPggllvvValue();
        this.savedWorld = GamePrefs.getInstance().getPpggrrsstValue();
        // Bonus content appears only once the saved world is above 4, and not on the map of that
        // saved world itself. For example, with saved world 6, world 3 shows bonuses but world 6
        // does not; with saved world 3, no world shows them.
        if (this.savedWorld > 4) {
            this.bonusUnlocked = true;
        }
        if (this.savedWorld == world) {
            this.bonusUnlocked = false;
        }
        Gdx.app.log("Stage", "progress = " + this.savedWorld + " - " + this.savedLevel);
        // Worlds outside 1 to 9 keep this starting colour.
        final Color color = new Color(255);
        if (world == 1) {
            color.set(423318015);
        } else if (world == 2) {
            color.set(423318015);
        } else if (world == 3) {
            color.set(101918975);
        } else if (world == 4) {
            color.set(423318015);
        } else if (world == 5) {
            color.set(739710207);
        } else if (world == 6) {
            color.set(588457471);
        } else if (world == 7) {
            color.set(202709503);
        } else if (world == 8) {
            color.set(202709503);
        } else if (world == 9) {
            color.set(118238463);
        }
        this.clearColor.set(color);
        this.overlayBlocksInput = true;
    }

    /**
     * Fades the stage-name label from the zero alpha set in initScreen up to full over half a
     * second.
     */
    private static void fadeInLabel(final Label label) {
        label.addAction(Actions.fadeIn(0.5f));
    }

    /**
     * Each pulse first resets the halo to scale 1 and full alpha. It then grows the halo to twice
     * its size while fading it out over 0.9 s, and bobs the target button 3 units up and back
     * down. afterRender calls this every 1.3 s, so each pulse ends before the next reset.
     */
    private void pulseHighlight() {
        if (this.highlightGroup == null) {
            return;
        }
        this.highlightGroup.setScale(1.0f);
        this.highlightGroup.getColor().a = 1.0f;
        this.highlightGroup.addAction(Actions.scaleTo(2.0f, 2.0f, 0.9f));
        this.highlightGroup.addAction(Actions.fadeOut(0.9f));
        this.highlightTarget.addAction(Actions.sequence(Actions.moveBy(0.0f, 3.0f, 0.1f), Actions.moveBy(0.0f, -3.0f, 0.1f)));
    }

    /**
     * Creates one numbered level button centred in the map rectangle and returns it. Example: in
     * world 2 with saved world 2 and saved level 4, levels 1 to 3 are unlocked, 4 is unlocked and
     * highlighted as current, and 5 and up are disabled. If the saved world is above this world,
     * every level is unlocked and none is current; if it is below, all are disabled.
     */
    private ImageButton addLevelButton(final int n, final Rectangle rectangle) {
        // b: this is the level to play next, b2: the level is unlocked
        boolean b = false;
        boolean b2 = false;
        if (this.savedWorld > this.worldNumber) {
            b2 = true;
            b = false;
        } else if (this.savedWorld == this.worldNumber) {
            if (n <= this.savedLevel) {
                b2 = true;
                if (n == this.savedLevel) {
                    b = true;
                } else {
                    b = false;
                }
            } else {
                b = false;
                b2 = false;
            }
        }
        // A current level gets the highlighted icons for its up and down states. The disabled icon
        // is the same for every button.
        Image image;
        if (b) {
            image = ImageFactory.atlasImage(Atlases.guiAtlas, "level_icon_hi");
        } else {
            image = ImageFactory.atlasImage(Atlases.guiAtlas, "level_icon");
        }
        Image actor;
        if (b) {
            actor = ImageFactory.atlasImage(Atlases.guiAtlas, "level_icon_hi_down");
        } else {
            actor = ImageFactory.atlasImage(Atlases.guiAtlas, "level_icon_down");
        }
        final Image atlasImage = ImageFactory.atlasImage(Atlases.guiAtlas, "level_icon_disable");
        final ImageButton.ImageButtonStyle imageButtonStyle = new ImageButton.ImageButtonStyle();
        imageButtonStyle.up = image.getDrawable();
        imageButtonStyle.down = actor.getDrawable();
        imageButtonStyle.disabled = atlasImage.getDrawable();
        final ImageButton imageButton = new ImageButton(imageButtonStyle);
        this.levelButtons.add(imageButton);
        final Label label = UiUtils.createLabel(String.valueOf(n), Fonts.bodyFont, new Color(1010309631));
        imageButton.addActor(label);
        // The number is drawn at half alpha, centred on the button and raised 5 units.
        label.getColor().a = 0.5f;
        label.setX(imageButton.getWidth() / 2.0f - label.getWidth() / 2.0f);
        label.setY(imageButton.getHeight() / 2.0f - label.getHeight() / 2.0f + 5.0f);
        // The name carries the level number, so the click listener and updateLevelButton can read
        // it back with parseInt.
        imageButton.setName(String.valueOf(n));
        this.addToMainStage(imageButton);
        // The button is positioned before highlightButton runs, because the halo and camera are
        // placed from the button's position.
        imageButton.setX(rectangle.x + rectangle.width / 2.0f - imageButton.getWidth() / 2.0f);
        imageButton.setY(rectangle.y + rectangle.height / 2.0f - imageButton.getHeight() / 2.0f);
        if (b) {
            this.highlightButton(imageButton);
        }
        imageButton.addListener(new ClickListener() {
            @Override
            public void clicked(final InputEvent inputEvent, final float n, final float n2) {
                final int integer = Integer.parseInt(imageButton.getName());
                LevelMapStage.this.selectLevel(integer);
            }
        });
        // currentNodeIndex is taken after the add, so it points at this button's own centre.
        this.nodePositions.add(new Vector2(rectangle.x + rectangle.width / 2.0f, rectangle.y + rectangle.height / 2.0f));
        if (b) {
            this.currentNodeIndex = this.nodePositions.size - 1;
        }
        // A locked button is both disabled, which shows the disabled icon, and made untouchable,
        // so it gets no clicks.
        if (!b2) {
            imageButton.setDisabled(true);
            imageButton.setTouchable(Touchable.disabled);
        }
        return imageButton;
    }

    /**
     * Builds the boss button as level 11 through addLevelButton, so it unlocks and highlights
     * under the same rules. For example, it is current when the saved level in this world is 11.
     * It then swaps the number label for a boss icon chosen by whether the button can be touched.
     */
    private void addBossButton(final Rectangle rectangle) {
        final ImageButton imageButton = this.addLevelButton(11, rectangle);

        String s;
        for (Actor actor : imageButton.getChildren()) {
            if (actor instanceof Label) {
                actor.remove();
            }
        }
        // The unlocked state is read from touchability, which addLevelButton turned off for locked
        // levels.
        if (imageButton.isTouchable()) {
            s = "level_icon_boss1";
        } else {
            s = "level_icon_boss0";
        }
        final Actor atlasImage = ImageFactory.atlasImage(Atlases.guiAtlas, s);
        imageButton.addActor(atlasImage);
        atlasImage.setX(imageButton.getWidth() / 2.0f, 1);
        atlasImage.setY(13.0f);
        Image atlasImage2 = null;
        // The eye image exists only on an unlocked boss button. It stays hidden except while the
        // button is held.
        if (imageButton.isTouchable()) {
            atlasImage2 = ImageFactory.atlasImage(Atlases.guiAtlas, "level_icon_boss_eye");
            imageButton.addActor(atlasImage2);
            atlasImage2.setX(atlasImage.getX() + 13.0f);
            atlasImage2.setY(atlasImage.getY() + 6.0f);
            atlasImage2.setVisible(false);
        }
        // Clearing listeners drops the selectLevel listener added by addLevelButton. The button's
        // own ClickListener is put back to keep its pressed state, and clicking the boss sends
        // result 3 instead of a level number.
        imageButton.clearListeners();
        imageButton.addListener(imageButton.getClickListener());
        final Image actor = atlasImage2;
        imageButton.addListener(new ClickListener() {
            @Override
            public void clicked(final InputEvent inputEvent, final float n, final float n2) {
                SoundManager.getInstance().play("click");
                LevelMapStage.this.sendResult(3);
            }

            @Override
            public boolean touchDown(final InputEvent inputEvent, final float n, final float n2, final int n3, final int n4) {
                if (actor != null) {
                    actor.setVisible(true);
                }
                return super.touchDown(inputEvent, n, n2, n3, n4);
            }

            @Override
            public void touchUp(final InputEvent inputEvent, final float n, final float n2, final int n3, final int n4) {
                if (actor != null) {
                    actor.setVisible(false);
                }
                super.touchUp(inputEvent, n, n2, n3, n4);
            }
        });
    }

    /**
     * Adds a bonus button. n picks the icon (1 duck, 2 mini, 3 sword, 4 coin, 5 clock) and its
     * vertical offset above the button's centre, n2 is the bonus id, s is the bonus map name, and
     * b says whether it is unlocked. Locked buttons use the "_d" icon variant and get no listener.
     */
    private void addBonusButton(final Rectangle rectangle, final int n, final int n2, final String s, final boolean b) {
        final ImageButton.ImageButtonStyle imageButtonStyle = new ImageButton.ImageButtonStyle();
        imageButtonStyle.up = new TextureRegionDrawable(Atlases.guiAtlas.findRegion("level_bonus_icon"));
        imageButtonStyle.down = new TextureRegionDrawable(Atlases.guiAtlas.findRegion("level_bonus_icon_down"));
        imageButtonStyle.disabled = new TextureRegionDrawable(Atlases.guiAtlas.findRegion("level_icon_disable"));
        final ImageButton imageButton = new ImageButton(imageButtonStyle);
        this.addToMainStage(imageButton);
        imageButton.setDisabled(!b);
        imageButton.setX(rectangle.x + rectangle.width / 2.0f, 1);
        imageButton.setY(rectangle.y + rectangle.height / 2.0f, 1);
        String string = null;
        float n3 = 0.0f;
        if (n == 1) {
            string = "b_duck";
            n3 = 12.0f;
        } else if (n == 2) {
            string = "b_mini";
            n3 = 16.0f;
        } else if (n == 3) {
            string = "b_sword";
            n3 = 30.0f;
        } else if (n == 4) {
            string = "b_coin";
            n3 = 13.0f;
        } else if (n == 5) {
            string = "b_clock";
            n3 = 16.0f;
        }
        Image atlasImage = null;
        if (string != null) {
            if (!b) {
                string += "_d";
            }
            atlasImage = ImageFactory.atlasImage(Atlases.guiAtlas, string);
            imageButton.addActor(atlasImage);
            atlasImage.setX(imageButton.getWidth() / 2.0f, 1);
            atlasImage.setY(imageButton.getHeight() / 2.0f + n3, 1);
        }
        // The listener moves the icon up 4 units on touch down and back on touch up, so the icon
        // follows the pressed button. processMapObject passes only types 1 to 5, so the icon
        // exists here.
        if (!imageButton.isDisabled()) {
            final Image actor = atlasImage;
            imageButton.addListener(new ClickListener() {
                @Override
                public boolean touchDown(final InputEvent inputEvent, final float n, final float n2, final int n3, final int n4) {
                    actor.setY(actor.getY() + 4.0f);
                    return super.touchDown(inputEvent, n, n2, n3, n4);
                }

                @Override
                public void clicked(final InputEvent inputEvent, final float x, final float y) {
                    super.clicked(inputEvent, x, y);
                    LevelMapStage.this.startBonusLevel(LevelMapStage.this.worldNumber, n2, s);
                }

                @Override
                public void touchUp(final InputEvent inputEvent, final float n, final float n2, final int n3, final int n4) {
                    actor.setY(actor.getY() - 4.0f);
                    super.touchUp(inputEvent, n, n2, n3, n4);
                }
            });
        }
        // Bonus centres also get lights, but currentNodeIndex never points at them.
        this.nodePositions.add(new Vector2(rectangle.x + rectangle.width / 2.0f, rectangle.y + rectangle.height / 2.0f));
    }

    /**
     * Sends result 5 with [world, bonus id] as the int array and the bonus map name as the string.
     */
    private void startBonusLevel(final int n, final int n2, final String s) {
        final BaseScreen.ScreenData screenData = new BaseScreen.ScreenData();
        screenData.setIntArray(new int[]{n, n2});
        screenData.setStringValue(s);
        this.sendResultData(5, screenData);
    }

    /**
     * Adds a two-row counter to the top right of the overlay. The top row has the coin icon and
     * the value from getTttnccooValue; the bottom row has the blue coin icon and the value from
     * getTttppbValue. Each number is right-aligned 10 units inside its background, whose right
     * edge sets the label's x.
     */
    private void addCoinHud() {
        final Group group = new Group();
        group.setSize(105.0f, 72.0f);
        this.addToOverlayStage(group);
        group.setX(this.getScreenWidth() - group.getWidth() - 20.0f);
        group.setY(this.getScreenHeight() - group.getHeight() - 80.0f);
        final Actor atlasImage = ImageFactory.atlasImage(Atlases.guiAtlas, "coin_count_bg");
        group.addActor(atlasImage);
        atlasImage.setY(40.0f);
        final Actor atlasImage2 = ImageFactory.atlasImage(Atlases.guiAtlas, "coin_icon");
        group.addActor(atlasImage2);
        atlasImage2.setY(atlasImage.getY() + 3.5f);
        atlasImage2.setX(4.0f);
        final Actor label = UiUtils.createLabel(String.valueOf(GamePrefs.getInstance().getTttnccooValue()), Fonts.buttonFont, Fonts.lightColor);
        group.addActor(label);
        label.setY(atlasImage2.getY());
        label.setX(atlasImage.getRight() - label.getWidth() - 10.0f);
        final Actor atlasImage3 = ImageFactory.atlasImage(Atlases.guiAtlas, "coin_count_bg");
        group.addActor(atlasImage3);
        atlasImage3.setY(0.0f);
        final Actor atlasImage4 = ImageFactory.atlasImage(Atlases.guiAtlas, "coin_icon_blue");
        group.addActor(atlasImage4);
        atlasImage4.setY(atlasImage3.getY() + 3.5f);
        atlasImage4.setX(4.0f);
        final Actor label2 = UiUtils.createLabel(String.valueOf(GamePrefs.getInstance().getTttppbValue()), Fonts.buttonFont, Fonts.lightColor);
        group.addActor(label2);
        label2.setY(atlasImage4.getY());
        label2.setX(atlasImage3.getRight() - label2.getWidth() - 10.0f);
    }

    /**
     * Hides every tile-layer actor whose name matches; names with no match change nothing.
     */
    private void hideLayer(final String s) {
        final Iterator iterator = this.tileLayers.iterator();
        while (iterator.hasNext()) {
            final TileLayerActor tileLayerActor = (TileLayerActor) iterator.next();
            if (tileLayerActor.getName().equals(s)) {
                tileLayerActor.setVisible(false);
            }
        }
    }

    /**
     * Clamps the level to 1 to 10, so 0 becomes 1 and 11 becomes 10. It offers the checkpoint
     * dialog only for the saved level of the saved world when hasHhorrechValue reports one for it.
     * Every other case sends result 2 with the level at once.
     */
    private void selectLevel(int n) {
        n = Math.min(Math.max(n, 1), 10);
        SoundManager.getInstance().play("click");
        if (n == GamePrefs.getInstance().getPggllvvValue() && this.worldNumber == GamePrefs.getInstance().getPpggrrsstValue() && GamePrefs.getInstance().hasHhorrechValue(this.worldNumber, n)) {
            this.showCheckpointDialog(n);
        } else {
            this.sendResultData(2, new BaseScreen.ScreenData(n));
        }
    }

    /**
     * Touch on the map is turned off while the inventory is open. It is saved and touch comes back
     * only on ACTION_CLOSE; other actions leave the dialog open.
     */
    private void showBagDialog() {
        this.setMainTouchEnabled(false);
        final InventoryDialog inventoryDialog = new InventoryDialog(this.getScreenWidth(), this.getScreenHeight(), false);
        inventoryDialog.setLocked(true);
        this.addToOverlayStage(inventoryDialog);
        inventoryDialog.setListener(new NotifyingGroup.Listener() {
            @Override
            public void onValueChanged(final int n, final int n2) {
                if (n == InventoryDialog.ACTION_CLOSE) {
                    Inventory.getInstance().saveAll();
                    inventoryDialog.remove();
                    LevelMapStage.this.setMainTouchEnabled(true);
                }
            }
        });
    }

    /**
     * Puts a 0.6 panel behind a yes/no dialog and blocks map touch while it shows. Language index
     * 1 uses the Indonesian text.
     */
    private void showCheckpointDialog(final int level) {
        this.setMainTouchEnabled(false);
        final ColorPanel loadingScreen = new ColorPanel(this.getScreenWidth(), this.getScreenHeight(), 0.6f);
        this.addToOverlayStage(loadingScreen);
        final Dialog dialog = new Dialog("Checkpoint", 500.0f, 350.0f, false);
        this.addToOverlayStage(dialog);
        dialog.setX(this.getScreenWidth() / 2.0f - dialog.getWidth() / 2.0f);
        dialog.setY(this.getScreenHeight() / 2.0f - dialog.getHeight() / 2.0f);
        final String s;
        if (GameSettings.languageTable.getLanguageIndex() == 1) {
            dialog.addTwoButtons("Tidak", "Ya");
            s = "Lanjutkan dari checkpoint?";
        } else {
            dialog.addTwoButtons("No", "Yes");
            s = "Continue from checkpoint?";
        }
        final Actor label = UiUtils.createLabel(s, Fonts.bodyFont, Fonts.lightColor);
        dialog.addActor(label);
        label.setX(dialog.getWidth() / 2.0f - label.getWidth() / 2.0f);
        label.setY(dialog.getHeight() - 100.0f);
        final Actor atlasImage = ImageFactory.atlasImage(Atlases.guiAtlas, "check_point");
        dialog.addActor(atlasImage);
        atlasImage.setX(dialog.getWidth() / 2.0f - atlasImage.getWidth() / 2.0f);
        atlasImage.setY(label.getY() - atlasImage.getHeight() - 40.0f);
        // Any result closes the dialog and restores touch. Cancel starts the level normally,
        // confirm starts it tagged "from_cp", and any other result only closes.
        dialog.setListener(new NotifyingGroup.Listener() {
            @Override
            public void onValueChanged(final int n, final int n2) {
                loadingScreen.remove();
                dialog.remove();
                LevelMapStage.this.setMainTouchEnabled(true);
                if (n == Dialog.RESULT_CANCEL) {
                    LevelMapStage.this.sendResultData(2, new BaseScreen.ScreenData(level));
                } else if (n == Dialog.RESULT_CONFIRM) {
                    final BaseScreen.ScreenData screenData = new BaseScreen.ScreenData(level);
                    screenData.setStringValue("from_cp");
                    LevelMapStage.this.sendResultData(2, screenData);
                }
            }
        });
    }

    /**
     * Runs each frame after drawing: advances the scheduler and stores the delta for the drag
     * listener. It moves the camera by scrollVelocity, clamps it inside the map, damps the
     * velocity by 0.9 per frame, and fires a highlight pulse every 1.3 s.
     */
    @Override
    protected void afterRender(final float n) {
        super.afterRender(n);
        this.scheduler.update(n);
        this.frameDelta = n;
        // Apply the drag velocity and keep the camera inside the map
        final float x = this.camera.position.x + this.scrollVelocity * n;
        this.camera.position.x = x;
        final float viewportWidth = this.camera.viewportWidth;
        final float zoom = this.camera.zoom;
        // The camera's half-width is viewportWidth / 2 * zoom. For example, with a viewport of
        // 800, zoom 1 and a map width of 3200, x = 300 is clamped to 400 and x = 3000 to 2800. If
        // the map is narrower than the view, the left edge check wins.
        if (x - viewportWidth / 2.0f * zoom < 0.0f) {
            this.camera.position.x = viewportWidth / 2.0f * zoom;
        }
        else if (x + viewportWidth / 2.0f * zoom > this.mapWidth) {
            this.camera.position.x = this.mapWidth - viewportWidth / 2.0f * zoom;
        }
        this.scrollVelocity *= 0.9f;
        this.hintTimer -= n;
        if (this.hintTimer < 0.0f) {
            this.hintTimer = 1.3f;
            this.pulseHighlight();
        }
    }

    /**
     * Replaces any earlier halo with a new group centred on the button, at the button's z-index.
     * It also centres the camera horizontally on the button so the current level is in view when
     * the screen opens.
     */
    protected void highlightButton(final Button highlightTarget) {
        if (this.highlightGroup != null) {
            this.highlightGroup.remove();
        }
        final Actor image = ImageFactory.image("images/map_btn_hilite.png");

        this.highlightTarget = highlightTarget;
        this.highlightGroup = new Group();
        this.highlightGroup.setX(highlightTarget.getX() + highlightTarget.getWidth() / 2.0f);
        this.highlightGroup.setY(highlightTarget.getY() + highlightTarget.getHeight() / 2.0f);
        this.addToMainStage(this.highlightGroup);
        this.highlightGroup.setZIndex(highlightTarget.getZIndex());
        this.highlightGroup.addActor(image);
        image.setX(-image.getWidth() / 2.0f);
        image.setY(-image.getHeight() / 2.0f);
        this.camera.position.x = highlightTarget.getX() + highlightTarget.getWidth() / 2.0f;
        this.camera.update();
    }

    /**
     * Handles only rectangle objects. "level" objects with id below 11 become level buttons, id 11
     * becomes the boss, and larger ids are ignored. Objects whose name starts with "level_b"
     * become bonus buttons only when bonusUnlocked; an unknown suffix falls back to type 1.
     */
    protected void processMapObject(final MapObject mapObject) {
        if (mapObject instanceof RectangleMapObject) {
            final Rectangle rectangle = ((RectangleMapObject) mapObject).getRectangle();
            if (mapObject.getName().equals("level")) {
                final int intProperty = MapUtils.getInt(mapObject.getProperties(), "id");
                if (intProperty < 11) {
                    this.addLevelButton(intProperty, rectangle);
                } else if (intProperty == 11) {
                    this.addBossButton(rectangle);
                }
            } else if (mapObject.getName().indexOf("level_b") == 0 && this.bonusUnlocked) {
                int n;
                if (mapObject.getName().equals("level_b_duck")) {
                    n = 1;
                } else if (mapObject.getName().equals("level_b_mini")) {
                    n = 2;
                } else if (mapObject.getName().equals("level_b_hit")) {
                    n = 3;
                } else if (mapObject.getName().equals("level_b_coin")) {
                    n = 4;
                } else if (mapObject.getName().equals("level_b_time")) {
                    n = 5;
                } else {
                    n = 1;
                }
                // A bonus is unlocked when its id is at or below this world's bonus progress. For
                // example, with progress 2, ids 1 and 2 are enabled and 3 is not.
                final int value = mapObject.getProperties().get("id", Integer.class);
                final int stageBonusProgress = GamePrefs.getInstance().getStageBonusProgress(this.worldNumber);
                this.addBonusButton(rectangle, n, value, mapObject.getProperties().get("tmx", String.class), value <= stageBonusProgress);
            }
        }
    }

    /**
     * Finds the level button named n, keeping the last match if there are several. Passing false
     * disables it and blocks touch; passing true leaves it as it is.
     */
    protected void updateLevelButton(final int n, final boolean b) {
        Button button = null;
        final Iterator iterator = this.levelButtons.iterator();
        while (iterator.hasNext()) {
            final Button button2 = (Button) iterator.next();
            if (Integer.parseInt(button2.getName()) == n) {
                button = button2;
            }
        }
        if (button != null && !b) {
            button.setDisabled(true);
            button.setTouchable(Touchable.disabled);
        }
    }

    /**
     * Height in world units, for example 20 rows of 32 gives 640.
     */
    protected float getMapHeight() {
        final MapProperties properties = this.tiledMap.getProperties();
        return MapUtils.getInt(properties, "height") * MapUtils.getInt(properties, "tileheight");
    }

    /**
     * Loads "tiled2/<mapName>.tmx", the same path dispose unloads. The first pass finds the "dark"
     * tile layer and builds the overlay from it. The second pass adds the other tile layers as
     * actors in map order and turns objects on the "object" layer into buttons, so buttons land
     * above the tile layers added before them.
     */
    private void loadMap() {
        this.tiledMap = MapAssetManager.getInstance().loadMap("tiled2/" + this.mapName + ".tmx");
        final MapProperties properties = this.tiledMap.getProperties();
        final int intProperty = MapUtils.getInt(properties, "width");
        MapUtils.getInt(properties, "height");
        final int intProperty2 = MapUtils.getInt(properties, "tilewidth");
        MapUtils.getInt(properties, "tileheight");
        // For example, 100 tiles wide at 32 per tile gives a map width of 3200.
        this.mapWidth = (float) (intProperty * intProperty2);
        for (final MapLayer mapLayer : this.tiledMap.getLayers()) {
            if (mapLayer instanceof TiledMapTileLayer) {
                if (!mapLayer.getName().equals("dark")) {
                    continue;
                }
                (this.darkOverlay = new DarkOverlayLayer(this.batch, this.tiledMap, (TiledMapTileLayer) mapLayer, this.camera)).setTouchable(Touchable.disabled);
            }
        }
        for (final MapLayer mapLayer2 : this.tiledMap.getLayers()) {
            final String name = mapLayer2.getName();
            if (mapLayer2 instanceof TiledMapTileLayer) {
                TileLayerActor tileLayerActor;
                if (mapLayer2.getName().equals("dark")) {
                    tileLayerActor = null;
                } else {
                    tileLayerActor = new TileLayerActor(this.batch, this.tiledMap, (TiledMapTileLayer) mapLayer2, this.camera);
                }
                if (tileLayerActor != null) {
                    this.tileLayers.add(tileLayerActor);
                    this.addToMainStage(tileLayerActor);
                }
            }
            if (!name.equals("object")) {
                continue;
            }
            final Iterator<MapObject> iterator2 = mapLayer2.getObjects().iterator();
            while (iterator2.hasNext()) {
                this.processMapObject(iterator2.next());
            }
        }
        // The overlay is added after all tiles and buttons, so it is drawn above them.
        this.addToMainStage(this.darkOverlay);
    }

    /**
     * Unloads the map by the path loadMap used, skipping this if the asset manager instance is
     * gone.
     */
    @Override
    public void dispose() {
        if (MapAssetManager.getInstance() != null) {
            MapAssetManager.getInstance().unloadMap("tiled2/" + this.mapName + ".tmx");
        }
        super.dispose();
    }

    /**
     * Leaving this screen releases its map and resources through dispose.
     */
    @Override
    public void hide() {
        this.dispose();
    }

    /**
     * loadMap must run first, because it fills nodePositions and sets currentNodeIndex for the
     * light loop. It also sets darkOverlay; lights are skipped when the map has no "dark" layer.
     */
    @Override
    protected void initScreen() {
        this.loadMap();
        if (!this.bonusUnlocked) {
            this.hideLayer("road_bonus");
        }
        final Iterator iterator2 = this.nodePositions.iterator();
        int n = 0;
        while (iterator2.hasNext()) {
            final Vector2 vector2 = (Vector2) iterator2.next();
            if (this.darkOverlay != null) {
                final Image image = ImageFactory.image("images/map_light.png");
                if (n == this.currentNodeIndex) {
                    image.setScale(1.5f);
                }
                this.darkOverlay.addLight(image, vector2.x, vector2.y);
            }
            ++n;
        }
        final Actor backButton = ButtonFactory.createBackButton();
        this.addToOverlayStage(backButton);
        backButton.setX(20.0f);
        backButton.setY(this.getScreenHeight() - backButton.getHeight() - 20.0f);
        backButton.addListener(new ClickListener() {
            @Override
            public void clicked(final InputEvent inputEvent, final float n, final float n2) {
                SoundManager.getInstance().play("click");
                LevelMapStage.this.sendResult(1);
            }
        });
        // An invisible actor catches drags over the screen except the top 100 units, which keeps
        // the top strip free of the drag catcher. Touching down stops any scroll still running.
        // Each drag step sets the speed to -dx / frameDelta, for example a 10-unit move in a 0.016
        // s frame gives -625 units per second. A zero delta leaves the speed unchanged.
        final Actor touch_area = new Actor();
        touch_area.setSize(this.getScreenWidth(), this.getScreenHeight() - 100.0f);
        this.addToOverlayStage(touch_area);
        touch_area.addListener(new ClickListener() {
            private float lastX;

            @Override
            public boolean touchDown(final InputEvent inputEvent, final float n, final float n2, final int n3, final int n4) {
                this.lastX = n;
                LevelMapStage.this.scrollVelocity = 0.0f;
                return super.touchDown(inputEvent, n, n2, n3, n4);
            }

            @Override
            public void touchDragged(final InputEvent inputEvent, final float n, final float n2, final int n3) {
                final float n4 = n - this.lastX;
                if (frameDelta > 0.0f) {
                    LevelMapStage.this.scrollVelocity = -n4 / frameDelta;
                }
                this.lastX = n;
                super.touchDragged(inputEvent, n, n2, n3);
            }
        });
        final Actor imageButton = ButtonFactory.createImageButton("bag_btn");
        this.addToOverlayStage(imageButton);
        imageButton.setX(this.getScreenWidth() - imageButton.getWidth() - 20.0f);
        imageButton.setY(this.getScreenHeight() - imageButton.getHeight() - 20.0f);
        imageButton.addListener(new ClickListener() {
            @Override
            public void clicked(final InputEvent inputEvent, final float n, final float n2) {
                LevelMapStage.this.showBagDialog();
            }
        });
        // The coin counter is hidden only when the saved world is 1 and the saved level is 1 or
        // lower. Every other saved world, including values below 1, shows it.
        final int savedWorld = GamePrefs.getInstance().getPpggrrsstValue();
        if (savedWorld > 1) {
            this.addCoinHud();
        } else if (savedWorld == 1) {
            if (GamePrefs.getInstance().getPggllvvValue() > 1) {
                this.addCoinHud();
            }
        } else {
            this.addCoinHud();
        }
        // The title starts invisible and fades in one second after the screen starts, through the
        // scheduler.
        final Label label = UiUtils.createLabel(GamePrefs.getInstance().getStageName(this.worldNumber), Fonts.headingFont, new Color(-2540545));
        this.addToOverlayStage(label);
        label.setX(this.getScreenWidth() / 2.0f, 1);
        label.setY(this.getScreenHeight() - label.getHeight() - 28.0f);
        label.getColor().a = 0.0f;
        this.scheduler.addOneShot(1.0f, () -> fadeInLabel(label));
    }

    /**
     * Either of the two key codes plays the click and sends result 1, the same result as the back
     * button. The key is still passed to the base class.
     */
    @Override
    public boolean keyDown(final int n) {
        if (n == 4 || n == 111) {
            SoundManager.getInstance().play("click");
            this.sendResult(1);
        }
        return super.keyDown(n);
    }
}
