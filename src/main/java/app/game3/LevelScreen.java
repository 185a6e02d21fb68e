/*
 * Runs one top-down chase level on libGDX. initScreen reads a per-level XML for the time limit,
 * music and ambient sounds, then loads the matching TMX map into tile layers, wall bodies and
 * spawned actors. It then builds a tile grid for enemy path finding and the HUD, and starts play.
 * Each running frame, afterRender turns key and joystick input into a player target, steers
 * chasers around wall corners, counts down the timer and keeps draw order, while collisions
 * reported through bounce drive pickups, doors, keys and capture. The int levelState ties the flow
 * together: 1 running, 4 paused, 2 finished at the exit, 3 ended by capture or time; finishing,
 * ending and opening the bag act only in state 1.
 */
package app.game3;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.maps.MapLayer;
import com.badlogic.gdx.maps.MapObject;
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
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;

import app.collision.ActorStage;
import app.collision.BaseActor;
import app.collision.GameActor;
import app.events.LocalizedStrings;
import app.events.IdGenerator;
import app.events.NotifyingGroup;
import app.game2.GameAtlases;
import app.game2.GameConfig;
import app.game2.GameFonts;
import app.game2.RectPanel;
import app.game2.SessionStore;
import app.game2.TiledMapLoader;
import app.game4.GameSettings;
import app.items.BouncingItemWidget;
import app.items.DonatItem;
import app.items.ItemWidget;
import app.items.RadioItem;
import app.items.SempakItem;
import app.items.ShopItem;
import app.maps.MapUtils;
import tiled.TileLayerActor;
import app.pickups.Coin;
import app.pickups.Glue;
import app.pickups.Hazard;
import app.pickups.KeyPickup;
import app.pickups.Star;
import app.pickups.TimeBonus;
import app.screen.ImageFactory;
import app.screen.BaseScreen;
import app.screen.TweenManager;
import app.screen.UiUtils;
import game.chase.ChaserEnemy;
import game.chase.KuntiEnemy;
import game.chase.PlayerActor;
import game.chase.SteeringActor;
import game.ui.ButtonFactory;
import game.ui.CoinCounter;
import game.ui.EndDialog;
import game.ui.Joystick;
import game.ui.KeyIndicators;
import game.ui.LevelBadge;
import game.ui.ProgressDots;
import game.ui.StageDialog;
import game.ui.TimerLabel;

/**
 * Abstract base for level screens built on ActorStage; a subclass passes the level name, and
 * setStageNumber and setDifficulty should be called before initScreen runs, since loading reads
 * both to pick the map folder, the help dialog and enemy speeds.
 */
public abstract class LevelScreen extends ActorStage {
    // === actions ===
    public static final int ACTION_PAUSE = IdGenerator.nextId();
    /**
     * Each action id comes from IdGenerator.nextId() when the class loads and is handed to
     * sendResult: RETRY and QUIT from the end dialog, QUIT also from the pause menu's give-up
     * button, NEXT from the results dialog, LEVEL_END as soon as triggerLevelEnd starts, and PAUSE
     * when key code 46 is released.
     */
    public static final int ACTION_RETRY = IdGenerator.nextId();
    public static final int ACTION_QUIT = IdGenerator.nextId();
    public static final int ACTION_NEXT = IdGenerator.nextId();
    public static final int ACTION_LEVEL_END = IdGenerator.nextId();

    // === HUD ===
    protected LevelBadge levelMeter;
    /**
     * Its digits() value is what finishLevel stores in SessionStore and what the results dialog
     * shows.
     */
    protected CoinCounter hudBag;
    /**
     * Created only when the level config gives a positive time; it stays null otherwise, and
     * afterRender skips the countdown when it is null.
     */
    private TimerLabel timerHud;
    /**
     * Holds one dot per Star present when the HUD is built; once it is full the exit door appears.
     */
    private ProgressDots bagHud;

    // === animation / timing ===
    private TweenManager tweens;
    private RandomSoundScheduler soundScheduler;
    private MusicPlaylist musicPlayer;
    /**
     * Countdown in seconds as a float; timeLeft is its ceiling, so 9.2 seconds left shows as 10,
     * and lastTimeSecond is the last value pushed to the label, so the label and the ticking sound
     * change only once per whole second.
     */
    private float timeRemaining;
    private int timeLeft;
    private int lastTimeSecond;
    /**
     * Seconds left before the radio alert ends; each radio hit resets it to 0.4, and afterRender
     * moves the playlist to its next track when it drops below zero.
     */
    private float alertTimer;

    // === level config ===
    protected SoundConfig levelData;
    /**
     * Stays -1 until setStageNumber is called; it feeds the level badge, the first-stage help
     * dialog and the chaser speed overrides for late levels.
     */
    private int levelIndex = -1;
    /**
     * 1 loads map and config from ra/tiled_easy and uses the easy chaser speeds; 2, the default,
     * uses ra/tiled and the hard speeds.
     */
    private int difficulty = 2;
    private String levelName;

    // === map geometry ===
    private TiledMap tiledMap;
    private int tileWidth;
    private int tileHeight;
    private int mapWidthTiles;
    private int mapHeightTiles;
    private int mapWidthPx;
    private int mapHeightPx;

    // === game objects ===
    private PlayerActor player;
    /**
     * Hidden at start by initScreen and revealed by showExitDoor2 once every star is collected;
     * touching it finishes the level.
     */
    private ExitButton exitDoor;
    /**
     * Built from the first tile layer named dark and added to the separate scene2d stage; when
     * present, steering and passive actors register with it as lights.
     */
    private LightMapRenderer darkLayer;
    /**
     * Path-finding grid indexed [row][column], with -1 for blocked cells and 1 for walkable ones;
     * door events rewrite single cells of it.
     */
    private PathFinder collisionGrid;
    private KeyIndicators keyIndicators;
    /**
     * Removed and re-added to the overlay when the bag opens so it draws above the bag screen.
     */
    protected ActorRow bottomRow;
    private ActorRow topRow;

    // === game entities ===
    private final ActorList entities;
    /**
     * Rebuilt in onVisibleUpdated from every visible DecoratedActor, not only chasers, and kept in
     * descending priority order by resolveOverlaps on each running frame.
     */
    private final Array<DecoratedActor> enemies = new Array<>();

    // === game state ===
    protected int levelState;
    /**
     * Guards the alert overlay: showStartDialog clears it and a one-second one-shot sets it again,
     * so a burst of alerts shows only one overlay.
     */
    private boolean introReady = true;
    /**
     * Lets the item-door push hint run once per level; handleCollision clears it the first time.
     */
    private boolean hintEnabled = true;

    /**
     * Holds the last path found while GameConfig.soundEnabled is set; each new path disposes the
     * old one, and drawMainStage draws it.
     */
    private PathDebugRenderer pathVisualizer;
    private Joystick joystick;
    /**
     * True only while the walk button is pressed; it makes joystick movement sneak even at full
     * knob distance.
     */
    private boolean walkHeld;

    // === scene2d stage ===
    private Stage stage;
    /**
     * Direction flags set in keyDown and cleared in keyUp; two key codes map to each flag, and
     * updateInput turns them into a target vector.
     */
    private boolean upPressed;
    private boolean downPressed;
    private boolean leftPressed;
    private boolean rightPressed;
    /**
     * Non-null only while the bag is open, which also keeps openInventory from opening a second
     * one.
     */
    private BagScreen bagScreen;
    private EndDialog endDialog;
    private StageDialog resultsDialog;

    // === progress ===
    private final Array<GameActor> safeBoxes = new Array<>();
    /**
     * Each type 2 zone the player has touched, stored once.
     */
    private final Array<GameActor> enteredSafeZones = new Array<>();
    /**
     * Chasers that have sent EVENT_ALERT and not yet EVENT_LOSE, each stored once.
     */
    private Array<ChaserEnemy> activeEnemies = new Array<>();

    // === misc ===
    private int loadedLayers = 0;
    /**
     * Z index of the last actor at the moment the first rectangle object is spawned, -1 until
     * then; initScreen moves the exit door to it.
     */
    private int baseZIndex = -1;
    /**
     * Music track names split in order from the config's comma-separated music value, passed to
     * MusicPlaylist.
     */
    private Array<String> soundList = new Array<>();

    /**
     * Only stores the name and sets defaults; all loading waits for initScreen. The 256 by 256
     * BaseActor default size is set statically, so it applies to every actor created afterwards.
     */
    public LevelScreen(String levelName) {
        this.levelName = levelName;
        entities = new ActorList();
        debugDraw = false;
        BaseActor.setDefaultSize(256, 256);
    }

    // ===== lifecycle =======================================================

    private void showEnterText() {
        // The intro text is optional: only levels with a file ra/enter_dialog/<levelName>.txt show
        // it, with a full-screen black panel behind the dialog.
        String path = "ra/enter_dialog/" + levelName + ".txt";
        FileHandle handle = Gdx.files.internal(path);
        if (handle.exists()) {
            RectPanel background = new RectPanel(getScreenWidth(), getScreenHeight(), Color.BLACK);
            addToOverlayStage(background);
            DialogWindow dialog = new TextDialog(handle.readString());
            // Pauses without the pause menu; if the help dialog has already paused the game,
            // pauseGame returns at once and this dialog is simply added over it.
            pauseGame(false);
            addToOverlayStage(dialog);
            setMainTouchEnabled(false);
            dialog.setX(getScreenWidth() / 2.0F, 1);
            dialog.setY(getScreenHeight() / 2.0F, 1);
            dialog.setListener(new NotifyingGroup.Listener() {
                @Override
                public void onValueChanged(int action, int value) {
                    // Closing removes both the panel and the dialog before giving touch back to
                    // the main stage and resuming play.
                    if (action == DialogWindow.CLOSE_ACTION) {
                        background.remove();
                        dialog.remove();
                        LevelScreen.this.setMainTouchEnabled(true);
                        LevelScreen.this.resumeGame();
                    }
                }
            });
        }
    }

    /**
     * Must run after loadMap and loadLevelConfig, because it counts keys and stars among the
     * spawned actors and reads timeLeft to decide on a timer. Both rows sit 20 pixels below the
     * top edge, topRow 6 pixels in from the left and bottomRow at 6 pixels in from the right.
     */
    protected void buildHud() {
        addToOverlayStage(topRow = new ActorRow(true));
        topRow.setY(getScreenHeight() - 20.0F);
        topRow.setX(6.0F);
        addToOverlayStage(bottomRow = new ActorRow(false));
        bottomRow.setY(getScreenHeight() - 20.0F);
        bottomRow.setX(getScreenWidth() - 6.0F);
        Array<Integer> keyIds = new Array<>();

        // Type 4 actors are cast to KeyPickup; their key ids, in actor order, become the indicator
        // slots.
        for (Object item : actors) {
            GameActor actor = (GameActor) item;
            if (actor.getType() == 4) {
                keyIds.add(((KeyPickup) actor).getKey());
            }
        }

        // Copies the boxed Array<Integer> into the int[] that KeyIndicators takes.
        int count = keyIds.size;
        int[] ids = new int[count];

        for (int i = 0; i < count; i++) {
            ids[i] = keyIds.get(i);
        }

        keyIndicators = new KeyIndicators(ids);
        topRow.add(keyIndicators);
        // With no keys the indicators are still added to topRow, just hidden.
        if (keyIds.size == 0) {
            keyIndicators.setVisible(false);
        }

        levelMeter = new LevelBadge(levelIndex);
        topRow.insertActor(levelMeter, false);
        hudBag = new CoinCounter();
        bottomRow.add(hudBag);
        // A level without a time limit, time 0 in its config, gets no timer label.
        if (timeLeft > 0) {
            timerHud = new TimerLabel();
            bottomRow.insertActor(timerHud, false);
            timerHud.setTime(timeLeft);
        }

        int starCount = 0;

        // Stars are counted by instanceof rather than by type; the count sizes the progress dots,
        // which are centered horizontally 33 pixels below the top.
        for (Object item : actors) {
            if (item instanceof Star) {
                starCount++;
            }
        }

        addToOverlayStage(bagHud = new ProgressDots(starCount));
        bagHud.setX(getScreenWidth() / 2.0F - bagHud.getWidth() / 2.0F);
        bagHud.setY(getScreenHeight() - 33.0F);
        // Uses the bag region normally and bag2 while pressed, and sits 10 pixels from the right
        // edge and 44 below the top.
        ImageButton bagButton = new ImageButton(
            new TextureRegionDrawable(GameAtlases.uiAtlas.findRegion("bag")),
            new TextureRegionDrawable(GameAtlases.uiAtlas.findRegion("bag2"))
        );
        addToOverlayStage(bagButton);
        bagButton.setX(getScreenWidth() - bagButton.getWidth() - 10.0F);
        bagButton.setY(getScreenHeight() - bagButton.getHeight() - 44.0F);
        bagButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                SoundManager.getInstance().playSound("tombol");
                LevelScreen.this.openInventory();
            }
        });
        // Touch area on the left part of the screen that drives the joystick
        Group touchArea = new Group();
        // Covers the left half of the screen and the lower three quarters from the bottom edge, so
        // on an 800 by 480 screen it is 400 by 360, leaving the top strip to the HUD buttons.
        touchArea.setSize(getScreenWidth() / 2.0F, getScreenHeight() * 3.0F / 4.0F);
        addToOverlayStage(touchArea);
        // A capture listener sees touches before the group's children do, so a touch anywhere in
        // the area moves the joystick there, even one landing on the joystick itself.
        touchArea.addCaptureListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Cancels a running fade-out and makes the joystick fully opaque again before
                // placing it under the finger.
                LevelScreen.this.joystick.clearActions();
                LevelScreen.this.joystick.getColor().a = 1.0F;
                LevelScreen.this.joystick.setPosition(x, y);
                LevelScreen.this.joystick.resetKnob();
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                LevelScreen.this.joystick.moveTo(x, y);
                super.touchDragged(event, x, y, pointer);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                LevelScreen.this.joystick.recenter();
                LevelScreen.this.joystick.addAction(Actions.fadeOut(0.3F));
                super.touchUp(event, x, y, pointer, button);
            }
        });
        touchArea.addActor(joystick = new Joystick());
        // Starting spot before the first touch.
        joystick.setPosition(110.0F, 90.0F);
        ImageButton zoomButton = new ImageButton(
            new TextureRegionDrawable(GameAtlases.uiAtlas.findRegion("zoom_btn")),
            new TextureRegionDrawable(GameAtlases.uiAtlas.findRegion("zoom_btn_down"))
        );
        addToOverlayStage(zoomButton);
        zoomButton.setX(getScreenWidth() - 50.0F, 16);
        zoomButton.setY(50.0F);
        // Pressing calls physics.startPan with 1.4 and releasing calls it with 1.0, both with 0.3
        // and sine interpolation, so the changed view lasts only while the button is held.
        zoomButton.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                LevelScreen.this.physics.startPan(1.4F, 0.3F, Interpolation.sine, true);
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                LevelScreen.this.physics.startPan(1.0F, 0.3F, Interpolation.sine, true);
                super.touchUp(event, x, y, pointer, button);
            }
        });
        ImageButton walkButton = new ImageButton(
            new TextureRegionDrawable(GameAtlases.uiAtlas.findRegion("walk_btn")),
            new TextureRegionDrawable(GameAtlases.uiAtlas.findRegion("walk_btn_down"))
        );
        // updateInput reads walkHeld every frame, so its effect lasts exactly from press to
        // release.
        walkButton.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                LevelScreen.this.walkHeld = true;
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                LevelScreen.this.walkHeld = false;
                super.touchUp(event, x, y, pointer, button);
            }
        });
        addToOverlayStage(walkButton);
        walkButton.setX(zoomButton.getX() - 50.0F, 16);
        walkButton.setY(zoomButton.getY());
        // The help images are loaded from files rather than from the UI atlas.
        ImageButton helpButton = new ImageButton(
            ImageFactory.image("ra/images/help_btn.png").getDrawable(),
            ImageFactory.image("ra/images/help_btn_down.png").getDrawable()
        );
        helpButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                SoundManager.getInstance().playSound("tombol");
                LevelScreen.this.showHelpDialog();
            }
        });
        addToOverlayStage(helpButton);
        helpButton.setX(5.0F);
        helpButton.setY(getScreenHeight() - helpButton.getHeight() - 40.0F);
    }

    /**
     * Action 1 of the EndDialog retries and action 2 quits; both hand the choice to sendResult,
     * and main-stage touch stays disabled behind it.
     */
    private void showEndDialog(int reason) {
        addToOverlayStage(endDialog = new EndDialog(getScreenWidth(), getScreenHeight(), reason));
        setMainTouchEnabled(false);
        endDialog.setListener(new NotifyingGroup.Listener() {
            @Override
            public void onValueChanged(int action, int value) {
                if (action == 1) {
                    LevelScreen.this.sendResult(LevelScreen.ACTION_RETRY);
                } else if (action == 2) {
                    LevelScreen.this.sendResult(LevelScreen.ACTION_QUIT);
                }
            }
        });
    }

    /**
     * Built after the one-second delay in finishLevel and shows the coin counter's digits; only
     * action 1, sent as ACTION_NEXT, is handled.
     */
    private void showResultsDialog() {
        addToOverlayStage(resultsDialog = new StageDialog(getScreenWidth(), getScreenHeight(), hudBag.digits()));
        setMainTouchEnabled(false);
        resultsDialog.setListener(new NotifyingGroup.Listener() {
            @Override
            public void onValueChanged(int action, int value) {
                if (action == 1) {
                    LevelScreen.this.sendResult(LevelScreen.ACTION_NEXT);
                }
            }
        });
    }

    /**
     * Same pattern as showEnterText but with no file check: black panel, paused game and disabled
     * main touch, all undone when the dialog reports CLOSE_ACTION. initScreen calls it for stage 1
     * on difficulty 2.
     */
    private void showHelpDialog() {
        RectPanel background = new RectPanel(getScreenWidth(), getScreenHeight(), Color.BLACK);
        addToOverlayStage(background);
        pauseGame(false);
        InstructionsDialog dialog = new InstructionsDialog();
        addToOverlayStage(dialog);
        setMainTouchEnabled(false);
        dialog.setX(getScreenWidth() / 2.0F, 1);
        dialog.setY(getScreenHeight() / 2.0F, 1);
        dialog.setListener(new NotifyingGroup.Listener() {
            @Override
            public void onValueChanged(int action, int value) {
                if (action == DialogWindow.CLOSE_ACTION) {
                    background.remove();
                    dialog.remove();
                    LevelScreen.this.setMainTouchEnabled(true);
                    LevelScreen.this.resumeGame();
                }
            }
        });
    }

    /**
     * Does nothing when already paused (state 4), so stacked dialogs pause only once. Zeroing the
     * player's target and velocity keeps it from sliding, while actingPaused freezes the actors.
     */
    private void pauseGame(boolean showMenu) {
        if (levelState == 4) {
            return;
        }

        actingPaused = true;
        levelState = 4;
        player.setTarget(0.0F, 0.0F);
        player.setVelocity(0.0F, 0.0F);
        // Only keyDown asks for the menu; the bag and the info dialogs pause without it.
        if (showMenu) {
            setMainTouchEnabled(false);
            // A 422 by 277 window with an empty title; the Paused label is placed 60 pixels below
            // its top.
            DialogWindow dialog = new DialogWindow("", 422.0F, 277.0F);
            addToOverlayStage(dialog);
            dialog.setX(getScreenWidth() / 2.0F, 1);
            dialog.setY(getScreenHeight() / 2.0F, 1);
            Actor title = UiUtils.createLabel("Paused", GameFonts.fontTitle, Color.BLACK);
            dialog.addActor(title);
            title.setX(dialog.getWidth() / 2.0F, 1);
            title.setY(dialog.getHeight() - 60.0F);
            dialog.setListener(new NotifyingGroup.Listener() {
                @Override
                public void onValueChanged(int action, int value) {
                    // Closing the window and pressing Lanjut run the same three steps: enable main
                    // touch, remove the dialog, resume.
                    if (action == DialogWindow.CLOSE_ACTION) {
                        LevelScreen.this.setMainTouchEnabled(true);
                        dialog.remove();
                        LevelScreen.this.resumeGame();
                    }
                }
            });
            // The two buttons sit 90 pixels left and right of the dialog's middle, 33 pixels above
            // its bottom; Nyerah ends the level through ACTION_QUIT without resuming.
            Actor giveUpButton = ButtonFactory.createButton("Nyerah");
            dialog.addActor(giveUpButton);
            giveUpButton.setY(33.0F);
            giveUpButton.setX(dialog.getWidth() / 2.0F - 90.0F, 1);
            giveUpButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    LevelScreen.this.sendResult(LevelScreen.ACTION_QUIT);
                }
            });
            Actor continueButton = ButtonFactory.createButton("Lanjut");
            dialog.addActor(continueButton);
            continueButton.setY(33.0F);
            continueButton.setX(dialog.getWidth() / 2.0F + 90.0F, 1);
            continueButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    LevelScreen.this.setMainTouchEnabled(true);
                    dialog.remove();
                    LevelScreen.this.resumeGame();
                }
            });
        }
    }

    // ===== spawn helpers ====================================================

    private void spawnGameObject(MapObject object) {
        // Only rectangle objects spawn anything; the object name picks what is built, and each
        // actor is centered on its rectangle, so a 32 by 32 rectangle at (64, 96) places it at
        // (80, 112).
        if (object instanceof RectangleMapObject) {
            Rectangle rectangle = ((RectangleMapObject) object).getRectangle();
            String name = object.getName();
            if (name.equals("player")) {
                (player = new PlayerActor())
                    .setPosition(rectangle.x + rectangle.width / 2.0F, rectangle.y + rectangle.height / 2.0F);
                addActor(player);
                // Player events go to onPlayerEffect, which drops a Hazard under the player on
                // EVENT_RECOVER.
                player.setActorListener((actor, event, data) -> onSpawnAction(actor, event, data));
            } else if (name.equals("exit")) {
                (exitDoor = new ExitButton())
                    .setPosition(rectangle.x + rectangle.width / 2.0F, rectangle.y + rectangle.height / 2.0F);
                addActor(exitDoor);
            } else if (name.equals("kunti")) {
                KuntiEnemy enemy = new KuntiEnemy();
                enemy.setPosition(rectangle.x + rectangle.width / 2.0F, rectangle.y + rectangle.height / 2.0F);
                addEnemy(enemy, object);
            } else if (name.equals("kuntipatrol")) {
                KuntiEnemy enemy = new KuntiEnemy();
                enemy.setPosition(rectangle.x + rectangle.width / 2.0F, rectangle.y + rectangle.height / 2.0F);
                // Stores the spawn point as the look direction; placeRandomly treats a non-zero
                // look direction as the anchor that wander targets are picked around.
                enemy.setLookDirection(enemy.getX(), enemy.getY());
                addEnemy(enemy, object);
            } else if (name.equals("kuntibobo")) {
                KuntiEnemy enemy = new KuntiEnemy();
                enemy.setPosition(rectangle.x + rectangle.width / 2.0F, rectangle.y + rectangle.height / 2.0F);
                // Saves a rest point; placeRandomly sends such an enemy back to that cell whenever
                // it goes idle, unless it also has a look direction.
                enemy.saveRestPoint();
                addEnemy(enemy, object);
            } else if (name.equals("cannon")) {
                Turret turret = new Turret();
                turret.setPosition(rectangle.x + rectangle.width / 2.0F, rectangle.y + rectangle.height / 2.0F);
                addActor(turret);
                // Both turret kinds route their events to handleTurret; cannon2 builds a
                // RocketTurret, which handleTurret arms with rockets instead of bullets.
                turret.setActorListener((actor, event, data) -> onCannonTick(actor, event, data));
            } else if (name.equals("cannon2")) {
                RocketTurret turret = new RocketTurret();
                turret.setPosition(rectangle.x + rectangle.width / 2.0F, rectangle.y + rectangle.height / 2.0F);
                addActor(turret);
                turret.setActorListener((actor, event, data) -> onCannon2Tick(actor, event, data));
            } else if (name.equals("glue")) {
                // createObstacle only knows glue and returns null for anything else, hence the
                // check before adding.
                SizedPanel obstacle = createObstacle("glue");
                if (obstacle != null) {
                    obstacle.setPosition(rectangle.x + rectangle.width / 2.0F, rectangle.y + rectangle.height / 2.0F);
                    addActor(obstacle);
                }
            } else {
                boolean horizontal = false;
                if (name.equals("safe")) {
                    // These zones are non-solid type 2 bodies the size of the whole rectangle; the
                    // player is slowed inside them, and buildCollisionGrid blocks their cells for
                    // path finding.
                    GameActor safeBox = new GameActor();
                    safeBox.setType(2);
                    safeBox.setSolid(false);
                    safeBox.setBodySize(rectangle.width, rectangle.height);
                    safeBox.setPosition(rectangle.x + rectangle.width / 2.0F, rectangle.y + rectangle.height / 2.0F);
                    addActor(safeBox);
                    safeBoxes.add(safeBox);
                } else if (!name.equals("door") && !name.equals("door1") && !name.equals("door2")
                    && !name.equals("door3") && !name.equals("door_enter")) {
                    // key1 to key3 give key ids 1 to 3, the same ids passed as lock ids to door1
                    // to door3.
                    if (name.equals("key1") || name.equals("key2") || name.equals("key3")) {
                        int keyId = 1;
                        if (name.equals("key1")) {
                            keyId = 1;
                        } else if (name.equals("key2")) {
                            keyId = 2;
                        } else if (name.equals("key3")) {
                            keyId = 3;
                        }

                        KeyPickup key = new KeyPickup(keyId);
                        key.setPosition(rectangle.x + rectangle.width / 2.0F, rectangle.y + rectangle.height / 2.0F);
                        addActor(key);
                    } else if (name.equals("coin")) {
                        Coin coin = new Coin();
                        coin.setPosition(rectangle.x + rectangle.width / 2.0F, rectangle.y + rectangle.height / 2.0F);
                        addActor(coin);
                    } else if (name.equals("time")) {
                        // A time object without a value property gives a bonus of 0 seconds.
                        int seconds = MapUtils.getInt(object.getProperties(), "value", 0);
                        TimeBonus timeBonus = new TimeBonus(seconds);
                        timeBonus.setPosition(rectangle.x + rectangle.width / 2.0F, rectangle.y + rectangle.height / 2.0F);
                        addActor(timeBonus);
                    } else if (name.equals("star")) {
                        Star star = Star.create(1);
                        star.setPosition(rectangle.x + rectangle.width / 2.0F, rectangle.y + rectangle.height / 2.0F);
                        addActor(star);
                    } else if (name.equals("donat")) {
                        // A donat spot places a ShopItem.create(2) widget; pickTarget has chasers
                        // go for the nearest reachable DonatItem.
                        ItemWidget widget = new ItemWidget(ShopItem.create(2));
                        widget.setPosition(rectangle.x + rectangle.width / 2.0F, rectangle.y + rectangle.height / 2.0F);
                        addActor(widget);
                    } else if (name.equals("sound")) {
                        // Sound triggers keep the rectangle's size and take their file name from
                        // the file property.
                        SoundTriggerActor soundTrigger = new SoundTriggerActor(rectangle.width, rectangle.height,
                            object.getProperties().get("file", String.class));
                        soundTrigger.setPosition(rectangle.x + rectangle.width / 2.0F, rectangle.y + rectangle.height / 2.0F);
                        addActor(soundTrigger);
                    } else if (name.equals("lamp")) {
                        // Lamps are PassiveActors, which initScreen registers as lights with the
                        // dark layer.
                        PassiveActor lamp = new PassiveActor();
                        lamp.setPosition(rectangle.x + rectangle.width / 2.0F, rectangle.y + rectangle.height / 2.0F);
                        addActor(lamp);
                    }
                } else {
                    // A door is horizontal when its rectangle is wider than tall; only then is
                    // that width passed on, otherwise 0.
                    float width = 0.0F;
                    if (rectangle.width > rectangle.height) {
                        horizontal = true;
                        width = rectangle.width;
                    }

                    Door door;
                    if (name.equals("door")) {
                        door = new Door(horizontal, width);
                    } else if (name.equals("door1")) {
                        door = new LockedDoor(horizontal, width, new GameActor(), 1);
                    } else if (name.equals("door2")) {
                        door = new LockedDoor(horizontal, width, new GameActor(), 2);
                    } else if (name.equals("door3")) {
                        door = new LockedDoor(horizontal, width, new GameActor(), 3);
                    } else if (name.equals("door_enter")) {
                        door = new ItemDoor(horizontal, width, new GameActor());
                    } else {
                        door = null;
                    }

                    door.buildPanels();
                    // Unlike other objects, a door is centered horizontally on the rectangle but
                    // raised half its own height from the rectangle's bottom, so its bottom edge
                    // meets the rectangle's.
                    door.setPosition(rectangle.x + rectangle.width / 2.0F, rectangle.y + door.getHeight() / 2.0F);
                    addActor(door);
                    door.setActorListener((actor, event, data) -> onDoorAction(actor, event, data));
                    // Locked and item doors get a separate static blocker body over the door, 4
                    // pixels shorter for a horizontal door and 4 pixels narrower for a vertical
                    // one; a horizontal door 96 by 32 gets a 96 by 28 blocker.
                    if (door instanceof LockedDoor) {
                        GameActor blocker = ((LockedDoor) door).getKey();
                        if (horizontal) {
                            blocker.setBodySize(door.getWidth(), door.getHeight() - 4.0F);
                        } else {
                            blocker.setBodySize(door.getWidth() - 4.0F, door.getHeight());
                        }

                        blocker.setPosition(door.getX(), door.getY());
                        addStaticBody(blocker);
                    }

                    if (door instanceof ItemDoor) {
                        GameActor blocker = ((ItemDoor) door).getItem();
                        if (horizontal) {
                            blocker.setBodySize(door.getWidth(), door.getHeight() - 4.0F);
                        } else {
                            blocker.setBodySize(door.getWidth() - 4.0F, door.getHeight());
                        }

                        blocker.setPosition(door.getX(), door.getY());
                        addStaticBody(blocker);
                    }
                }
            }

            // Recorded once, on the first rectangle object spawned, whatever that object is.
            if (baseZIndex == -1) {
                baseZIndex = ((GameActor) actors.get(actors.size - 1)).getZIndex();
            }
        }
    }

    private SizedPanel createObstacle(String name) {
        return name.equals("glue") ? new Glue() : null;
    }

    /**
     * Every static body, walls and door blockers alike, is drawn red in debug view.
     */
    @Override
    public void addStaticBody(GameActor actor) {
        actor.setDebugColor(Color.RED);
        super.addStaticBody(actor);
    }

    /**
     * Wall rectangles become static bodies of the same size centered on the rectangle;
     * buildCollisionGrid later blocks every cell whose center hits one.
     */
    private void addWall(MapObject object) {
        if (object instanceof RectangleMapObject) {
            Rectangle rectangle = ((RectangleMapObject) object).getRectangle();
            GameActor wall = new GameActor();
            wall.setBodySize(rectangle.width, rectangle.height);
            wall.setPosition(rectangle.x + rectangle.width / 2.0F, rectangle.y + rectangle.height / 2.0F);
            addStaticBody(wall);
        }
    }

    /**
     * The map object is not used; the listener passes the enemy itself as the source to
     * handleEnemyAction.
     */
    private void addEnemy(ChaserEnemy enemy, MapObject object) {
        enemy.setActorListener((actor, event, data) -> handleEnemyAction(enemy, actor, event, data));
        addActor(enemy);
    }

    // ===== events / listeners ===============================================

    private void onSpawnAction(GameActor actor, int event, BaseScreen.ScreenData data) {
        onPlayerEffect(event);
    }

    /**
     * Both turret listeners cast to Turret, so a RocketTurret is handled through the same method.
     */
    private void onCannonTick(GameActor actor, int event, BaseScreen.ScreenData data) {
        handleTurret((Turret) actor, event, data.getIntValue());
    }

    private void onCannon2Tick(GameActor actor, int event, BaseScreen.ScreenData data) {
        handleTurret((Turret) actor, event, data.getIntValue());
    }

    private void onDoorAction(GameActor actor, int event, BaseScreen.ScreenData data) {
        onDoorEvent((Door) actor, event);
    }

    /**
     * Maps the door's position to one grid cell, so x 100 and y 200 with 32-pixel tiles give
     * column 3 and row 6, and opens or blocks that cell for path finding. The grid is read,
     * changed and set back so the path finder receives it; item-door events instead add or destroy
     * the item blocker body.
     */
    private void onDoorEvent(Door door, int event) {
        int column = (int) (door.getX() / tileWidth);
        int row = (int) (door.getY() / tileHeight);
        if (event == Door.OPEN_EVENT) {
            int[][] grid = collisionGrid.getGrid();
            grid[row][column] = 1;
            collisionGrid.setGrid(grid);
        } else if (event == Door.CLOSE_EVENT) {
            int[][] grid = collisionGrid.getGrid();
            grid[row][column] = -1;
            collisionGrid.setGrid(grid);
        } else if (event == ItemDoor.ITEM_OPEN_EVENT) {
            addStaticBody(((ItemDoor) door).getItem());
        } else if (event == ItemDoor.ITEM_CLOSE_EVENT) {
            ((ItemDoor) door).getItem().destroy();
        }
    }

    /**
     * Dispatches chaser events: idle picks a new wander cell, look aims at the player, walk asks
     * for a path to the current target, turn looks for a donat to chase, alert and lose keep
     * activeEnemies, sniff shows a floating z and hit shows an impact flash.
     */
    private void handleEnemyAction(ChaserEnemy source, GameActor actor, int event, BaseScreen.ScreenData data) {
        ChaserEnemy enemy = (ChaserEnemy) actor;
        if (event == ChaserEnemy.EVENT_IDLE) {
            placeRandomly(enemy);
        } else if (event == ChaserEnemy.EVENT_LOOK) {
            setTargetPlayer(enemy);
        } else if (event == ChaserEnemy.EVENT_WALK) {
            Actor target = enemy.getCurrentTarget();
            if (target != null) {
                // The path is asked for the target's current position; the answer arrives through
                // the listener set in buildCollisionGrid.
                collisionGrid.requestPath(enemy, target.getX(), target.getY());
            }
        } else if (event == ChaserEnemy.EVENT_TURN) {
            pickTarget(enemy);
        } else if (event == ChaserEnemy.EVENT_ALERT) {
            // contains with identity comparison keeps each chaser in the list once.
            if (!activeEnemies.contains(source, true)) {
                activeEnemies.add(source);
            }

            // Each alert tries the alert overlay; showStartDialog lets at most one through per
            // second.
            showStartDialog();
        } else if (event == ChaserEnemy.EVENT_LOSE) {
            activeEnemies.removeValue(source, true);
            int count = activeEnemies.size;
        } else if (event == ChaserEnemy.EVENT_SNIFF) {
            // Only on-screen chasers snore and show the z, which drifts 50 pixels up with a random
            // sideways shift of -20 to 20 over 1.5 seconds, fades out over one second and is
            // removed after two.
            if (actor.isOnScreen()) {
                SoundManager.getInstance().playSound("ngorok");
                Image image = ImageFactory.atlasImage(GameAtlases.mainAtlas, "z");
                image.setX(actor.getX());
                image.setY(actor.getY() + 20.0F);
                addToMainStage(image);
                image.addAction(Actions.moveBy(MathUtils.random(-20, 20), 50.0F, 1.5F));
                image.addAction(Actions.fadeOut(1.0F));
                tweens.addOneShot(2.0F, () -> removeSmokeEffect(image));
            }
        } else if (event == ChaserEnemy.EVENT_HIT) {
            // The flash goes to an edge on the side of motion and to the center on an axis with no
            // motion; for y, the actor moving up picks its top and moving down its bottom.
            float hitX;
            if (source.getVelocity().x < 0.0F) {
                hitX = actor.getLeft();
            } else if (actor.getVelocity().x > 0.0F) {
                hitX = actor.getRight();
            } else {
                hitX = actor.getX();
            }

            float hitY;
            if (actor.getVelocity().y > 0.0F) {
                hitY = actor.getTop();
            } else if (actor.getVelocity().y < 0.0F) {
                hitY = actor.getBottom();
            } else {
                hitY = actor.getY();
            }

            showHitEffect(hitX, hitY);
        }
    }

    /**
     * Named targets for tween one-shots; each just detaches its image.
     */
    private static void removeSmokeEffect(Image image) {
        image.remove();
    }

    private static void removeHitEffect(Image image) {
        image.remove();
    }

    private void onStaticSpawn(Hazard hazard) {
    }

    /**
     * Only EVENT_TRIGGER from a hazard goes any further.
     */
    private void onStaticSpawn2(GameActor actor, int event, BaseScreen.ScreenData data) {
        if (event == Hazard.EVENT_TRIGGER) {
            onHazardTriggered((Hazard) actor);
        }
    }

    private void onHazardTriggered(Hazard hazard) {
    }

    /**
     * Runs one second after finishLevel, so the exit sound and animation play before the results
     * appear.
     */
    private void onExitDelayDone() {
        showResultsDialog();
    }

    // ===== level flow ========================================================

    private void setBlocked() {
        // Freezes actors without changing levelState; triggerLevelEnd schedules it one second
        // after an ending so the death plays out first.
        actingPaused = true;
    }

    /**
     * Does nothing if already running; otherwise returns to state 1 from any state and unfreezes
     * actors.
     */
    private void resumeGame() {
        if (levelState == 1) {
            return;
        }

        levelState = 1;
        actingPaused = false;
    }

    /**
     * Tween target for the 1.3-second end-dialog delay.
     */
    private void showEndDialogDelayed(int reason) {
        showEndDialog(reason);
    }

    private void unlockHint() {
        introReady = true;
    }

    /**
     * Ends the push-through hint: clears the target and restores the player's speed scale.
     */
    private void resetCamera() {
        player.setTarget(0.0F, 0.0F);
        player.setSpeedScale(1.0F);
    }

    /**
     * Acts only in state 1 and is reached by touching the exit or the debug key; switching to
     * state 2 blocks any later finish or ending. The coin digits are saved at once and the results
     * dialog follows one second later through the tween manager.
     */
    private void finishLevel() {
        if (levelState != 1) {
            return;
        }

        levelState = 2;
        SessionStore.getInstance().setLevelPlayed(hudBag.digits());
        tweens.addOneShot(1.0F, () -> onExitDelayDone());
        musicPlayer.stop();
    }

    /**
     * Also acts only in state 1. Reason 1 comes from the timer reaching zero and leaves the player
     * alive; other reasons, such as 0 from capture or a type 6 hit, kill the player.
     * ACTION_LEVEL_END goes out immediately, actors freeze after 1 second, and the end dialog with
     * the reason appears after 1.3.
     */
    protected void triggerLevelEnd(int reason) {
        if (levelState != 1) {
            return;
        }

        levelState = 3;
        if (reason != 1) {
            player.die();
        }

        tweens.addOneShot(1.0F, () -> setBlocked());
        tweens.addOneShot(1.3F, () -> showEndDialogDelayed(reason));
        musicPlayer.stop();
        sendResult(ACTION_LEVEL_END);
    }

    /**
     * On EVENT_RECOVER a Hazard is dropped where the player stands at the player's z index, and
     * its events go through onStaticSpawn2; other events have no effect.
     */
    private void onPlayerEffect(int event) {
        if (event == PlayerActor.EVENT_RECOVER) {
            Hazard hazard = new Hazard();
            hazard.setPosition(player.getX(), player.getY());
            addActor(hazard);
            hazard.setZIndex(player.getZIndex());
            onStaticSpawn(hazard);
            hazard.setActorListener((actor, hazardEvent, data) -> onStaticSpawn2(actor, hazardEvent, data));
        } else {
            int recoverEvent = PlayerActor.EVENT_RECOVER;
        }
    }

    /**
     * Switches the playlist to the radio track; alertNearbyEnemies calls this only when no alert
     * is already running.
     */
    private void playRadio() {
        musicPlayer.switchTrack("radio", true);
        musicPlayer.setPaused(true);
    }

    /**
     * Chooses a walkable destination cell and asks the path finder for a route to its center. A
     * non-zero look direction is an anchor and gets a point 1/5 to 1/2 of the wander radius away
     * from it; a rest point sends the enemy straight back to that cell; otherwise the point is 1/5
     * to the full radius from the enemy. With radius 300 that is 60 to 150 or 60 to 300 pixels.
     */
    private void placeRandomly(ChaserEnemy enemy) {
        if (collisionGrid == null) {
            return;
        }

        Vector2 offset = new Vector2();
        float radius = enemy.getWanderRadius();
        float minRadius = radius / 5.0F;
        int column;
        int row;
        if (!enemy.getLookDirection().isZero()) {
            float maxRadius = enemy.getWanderRadius() / 2.0F;

            // Retries random angles and distances until the cell's cost is not -1, so the chosen
            // cell is never a blocked one.
            do {
                offset.set(MathUtils.random(minRadius, maxRadius), 0.0F);
                offset.rotateDeg(MathUtils.random(0, 360));
                column = (int) ((offset.x + enemy.getLookDirection().x) / tileWidth);
                row = (int) ((offset.y + enemy.getLookDirection().y) / tileHeight);
            } while (collisionGrid.getCost(column, row) == -1);
        } else if (!enemy.getRestPoint().isZero()) {
            Vector2 restPoint = enemy.getRestPoint();
            column = (int) (restPoint.x / tileWidth);
            row = (int) (restPoint.y / tileHeight);
        } else {
            int attempts = 0;

            do {
                // Prefer continuing roughly in the current direction for the first tries
                if (enemy.getVelocity().len2() > 25.0F && attempts < 10) {
                    offset.set(enemy.getVelocity());
                    offset.setLength(MathUtils.random(minRadius, radius));
                    offset.rotateDeg(MathUtils.random(-90, 90));
                } else {
                    offset.set(MathUtils.random(minRadius, radius), 0.0F);
                    offset.rotateDeg(MathUtils.random(0, 360));
                }

                column = (int) ((offset.x + enemy.getX()) / tileWidth);
                row = (int) ((offset.y + enemy.getY()) / tileHeight);
                attempts++;
            } while (collisionGrid.getCost(column, row) == -1);
        }

        // Targets the cell center, so column 4 and row 2 with 32-pixel tiles give (144, 80).
        collisionGrid.requestPath(
            enemy,
            column * tileWidth + tileWidth / 2.0F,
            row * tileHeight + tileHeight / 2.0F
        );
    }

    /**
     * Called when a thrown radio lands. The radio track starts only if the previous alert has run
     * out, and each call resets the 0.4-second timer. Every visible chaser whose squared distance
     * from the point is under 200704, within 448 pixels, starts dancing; one 300 pixels right and
     * 300 up has 180000 and dances.
     */
    private void alertNearbyEnemies(float x, float y) {
        if (alertTimer <= 0.0F) {
            playRadio();
        }

        alertTimer = 0.4F;

        for (Object item : visibleActors) {
            Actor actor = (GameActor) item;
            if (actor instanceof ChaserEnemy) {
                float dx = actor.getX() - x;
                float dy = actor.getY() - y;
                if (dx * dx + dy * dy < 200704.0F) {
                    ((ChaserEnemy) actor).startDance();
                }
            }
        }
    }

    /**
     * Among visible ItemWidgets holding a DonatItem that canReach accepts with 10 and 320, keeps
     * the one with the smallest squared distance and makes it the chase target; with none found
     * the enemy's target is left unchanged.
     */
    private void pickTarget(ChaserEnemy enemy) {
        ItemWidget target = null;
        float nearest = 0.0F;

        for (Object item : visibleActors) {
            GameActor actor = (GameActor) item;
            if (actor instanceof ItemWidget && ((ItemWidget) actor).getItem() instanceof DonatItem) {
                float dx = actor.getX() - enemy.getX();
                float dy = actor.getY() - enemy.getY();
                if (canReach(enemy, actor, 10, 320.0F)) {
                    float distance;
                    if (target == null) {
                        target = (ItemWidget) actor;
                        distance = dx * dx + dy * dy;
                    } else {
                        distance = dx * dx + dy * dy;
                        // A candidate at equal distance does not replace the current one, so ties
                        // keep the first found.
                        if (!(distance < nearest)) {
                            continue;
                        }

                        target = (ItemWidget) actor;
                    }

                    nearest = distance;
                }
            }
        }

        if (target != null) {
            enemy.setChaseTarget(target);
        }
    }

    private void setTargetPlayer(ChaserEnemy enemy) {
        enemy.updateTarget(player);
    }

    /**
     * Acts only when the steering actor touches exactly one wall. If it heads toward that wall
     * from beside it while its center lies beyond the wall's top or bottom (or left or right for
     * vertical motion), the desired direction becomes a diagonal that keeps the motion and slides
     * around the corner; moving left from the right of a wall and above its top gives (-1, 1).
     */
    private void bounceOffWall(SteeringActor steering) {
        Array contacts = steering.getBuffer();
        Vector2 desired = steering.getDesiredVelocity();
        if (contacts.size == 1) {
            GameActor wall = (GameActor) contacts.get(0);
            if (desired.x < 0.0F && steering.getX() > wall.getRight()) {
                if (wall.getTop() < steering.getY()) {
                    steering.setDesiredDirection(-1.0F, 1.0F);
                } else if (wall.getBottom() > steering.getY()) {
                    steering.setDesiredDirection(-1.0F, -1.0F);
                }
            } else if (desired.x > 0.0F && steering.getX() < wall.getLeft()) {
                if (wall.getTop() < steering.getY()) {
                    steering.setDesiredDirection(1.0F, 1.0F);
                } else if (wall.getBottom() > steering.getY()) {
                    steering.setDesiredDirection(1.0F, -1.0F);
                }
            } else if (desired.y > 0.0F && steering.getY() < wall.getBottom()) {
                if (wall.getRight() < steering.getX()) {
                    steering.setDesiredDirection(1.0F, 1.0F);
                } else if (wall.getLeft() > steering.getX()) {
                    steering.setDesiredDirection(-1.0F, 1.0F);
                }
            } else if (desired.y < 0.0F && steering.getY() > wall.getTop()) {
                if (wall.getRight() < steering.getX()) {
                    steering.setDesiredDirection(1.0F, -1.0F);
                } else if (wall.getLeft() > steering.getX()) {
                    steering.setDesiredDirection(-1.0F, -1.0F);
                }
            }
        }
    }

    /**
     * Opens only in state 1 with no bag already open; the game is paused without the menu so the
     * bag's close or equip can resume it.
     */
    private void openInventory() {
        if (levelState != 1) {
            return;
        }

        if (bagScreen != null) {
            return;
        }

        pauseGame(false);
        addToOverlayStage(bagScreen = new BagScreen(getScreenWidth(), getScreenHeight(), true));
        // Removing and re-adding puts bottomRow last among the overlay's actors, so it draws over
        // the bag screen just added.
        removeFromScene(bottomRow);
        addToOverlayStage(bottomRow);
        bagScreen.setListener(new NotifyingGroup.Listener() {
            @Override
            public void onValueChanged(int action, int value) {
                if (action == BagScreen.ACTION_CLOSE) {
                    LevelScreen.this.removeFromScene(LevelScreen.this.bagScreen);
                    LevelScreen.this.bagScreen = null;
                    LevelScreen.this.resumeGame();
                } else if (action == BagScreen.ACTION_EQUIP) {
                    // The selected item is read before the bag is removed and its field nulled.
                    ShopItem item = LevelScreen.this.bagScreen.getSelectedItem();
                    LevelScreen.this.removeFromScene(LevelScreen.this.bagScreen);
                    LevelScreen.this.bagScreen = null;
                    LevelScreen.this.resumeGame();
                    // A radio is dropped 25 pixels below the player as a bouncing widget whose
                    // EVENT_HIT calls alertNearbyEnemies at its spot; other items are dropped
                    // right at the player, where chasers can run into them in
                    // handleEnemyCollision.
                    if (item instanceof RadioItem) {
                        ItemWidget widget = new BouncingItemWidget(item);
                        widget.setPosition(LevelScreen.this.player.getX(), LevelScreen.this.player.getY() - 25.0F);
                        LevelScreen.this.addActor(widget);
                        widget.setActorListener(new GameActor.ActorListener() {
                            @Override
                            public void onEvent(GameActor source, int event, BaseScreen.ScreenData data) {
                                if (event == BouncingItemWidget.EVENT_HIT) {
                                    LevelScreen.this.alertNearbyEnemies(source.getX(), widget.getY());
                                }
                            }
                        });
                    } else {
                        ItemWidget widget = new ItemWidget(item);
                        widget.setPosition(LevelScreen.this.player.getX(), LevelScreen.this.player.getY());
                        LevelScreen.this.addActor(widget);
                    }
                }
            }
        });
    }

    /**
     * Shows the AlertOverlay and locks out further ones for one second through introReady.
     */
    private void showStartDialog() {
        if (!introReady) {
            return;
        }

        introReady = false;
        addToOverlayStage(new AlertOverlay(getScreenWidth(), getScreenHeight()));
        tweens.addOneShot(1.0F, () -> unlockHint());
    }

    /**
     * Needs loadMap first, since it probes wall bodies and reads actors. A cell is blocked when
     * its center hits any body; column 2 and row 1 with 32-pixel tiles probe (80, 48). Type 2
     * zones then block each cell whose center lies inside them, and type 3 doors block the cell
     * under their position, so paths start with doors closed until OPEN_EVENT.
     */
    private void buildCollisionGrid() {
        // -1 marks a blocked cell, 1 a walkable one
        int[][] grid = new int[mapHeightTiles][mapWidthTiles];

        for (int column = 0; column < mapWidthTiles; column++) {
            for (int row = 0; row < mapHeightTiles; row++) {
                int centerX = column * tileWidth + tileWidth / 2;
                int centerY = row * tileHeight + tileHeight / 2;
                grid[row][column] = hitsAny(centerX, centerY, false) ? -1 : 1;
            }
        }

        for (Object item : actors) {
            GameActor actor = (GameActor) item;
            if (actor.getType() == 2) {
                int startColumn = (int) (actor.getLeft() / tileWidth);
                // ceil widens the range to include the cells at the zone's right and top edges;
                // containsPoint then decides each one.
                int endColumn = (int) Math.ceil(actor.getRight() / tileWidth);
                int startRow = (int) (actor.getBottom() / tileHeight);
                int endRow = (int) Math.ceil(actor.getTop() / tileHeight);

                for (int column = startColumn; column <= endColumn; column++) {
                    for (int row = startRow; row <= endRow; row++) {
                        if (actor.containsPoint(
                            column * tileWidth + tileWidth / 2,
                            row * tileHeight + tileHeight / 2
                        )) {
                            grid[row][column] = -1;
                        }
                    }
                }
                continue;
            }

            if (actor.getType() == 3) {
                int column = (int) (actor.getX() / tileWidth);
                grid[(int) (actor.getY() / tileHeight)][column] = -1;
            }
        }

        // Each found path goes to the requesting actor when it is a SteeringActor; while
        // GameConfig.soundEnabled is set, a non-null path also replaces the debug path drawing.
        collisionGrid = new PathFinder(grid, tileWidth, tileHeight, new PathFinder.PathListener() {
            @Override
            public void onPathFound(GameActor actor, float[] path) {
                if (actor instanceof SteeringActor) {
                    ((SteeringActor) actor).setPath(path);
                }

                if (GameConfig.soundEnabled && path != null) {
                    if (LevelScreen.this.pathVisualizer != null) {
                        LevelScreen.this.pathVisualizer.dispose();
                    }

                    LevelScreen.this.pathVisualizer = new PathDebugRenderer(path);
                }
            }
        });
    }

    /**
     * Difficulty 1 reads the TMX from ra/tiled_easy instead of ra/tiled. The map size in pixels is
     * tiles times tile size, so 40 by 30 tiles of 32 pixels give 1280 by 960, which becomes the
     * physics bounds. Layers are handled in the map's own order.
     */
    private void loadMap() {
        Gdx.app.log("Level", "load tmx");
        String path = "ra/tiled/" + levelName + ".tmx";
        if (difficulty == 1) {
            path = "ra/tiled_easy/" + levelName + ".tmx";
        }

        tiledMap = TiledMapLoader.load2(path);
        MapProperties properties = tiledMap.getProperties();
        mapWidthTiles = MapUtils.getInt(properties, "width");
        mapHeightTiles = MapUtils.getInt(properties, "height");
        tileWidth = MapUtils.getInt(properties, "tilewidth");
        tileHeight = MapUtils.getInt(properties, "tileheight");
        mapWidthPx = mapWidthTiles * tileWidth;
        mapHeightPx = mapHeightTiles * tileHeight;
        physics.setBounds(new Rectangle(0.0F, 0.0F, mapWidthPx, mapHeightPx));
        tiledMap.getLayers();

        for (MapLayer layer : tiledMap.getLayers()) {
            if (layer instanceof TiledMapTileLayer) {
                TileLayerActor layerActor;
                // Only the first tile layer named dark becomes the LightMapRenderer, added to the
                // separate stage rather than the main one; later dark layers are skipped.
                if (layer.getName().equals("dark")) {
                    if (darkLayer == null) {
                        darkLayer = new LightMapRenderer(batch, tiledMap, (TiledMapTileLayer) layer, camera);
                        stage.addActor(darkLayer);
                        layerActor = darkLayer;
                    } else {
                        layerActor = null;
                    }
                } else {
                    layerActor = new TileLayerActor(batch, tiledMap, (TiledMapTileLayer) layer, camera);
                    addToMainStage(layerActor);
                }

                if (layerActor != null) {
                    // Each layer's light level comes from its light property, 1 when absent.
                    layerActor.setLightLevel(MapUtils.getFloat(layer.getProperties(), "light", 1.0F));
                }
            } else if (layer.getObjects().getCount() > 0) {
                // Object layers named wall give static bodies and those named object give actors;
                // any other object layer is ignored.
                if (layer.getName().equals("wall")) {
                    for (MapObject object : layer.getObjects()) {
                        addWall(object);
                    }
                } else if (layer.getName().equals("object")) {
                    for (MapObject object : layer.getObjects()) {
                        spawnGameObject(object);
                    }
                }
            }

            loadedLayers++;
        }
    }

    /**
     * Builds the player's target from the keys, then lets the joystick override it. Opposite keys
     * cancel: left sets -1 and right adds 1, giving 0 when both are held, and the same for up and
     * down.
     */
    private void updateInput() {
        float moveX = 0.0F;
        float moveY = 0.0F;
        if (leftPressed) {
            moveX = -1.0F;
        }

        if (rightPressed) {
            moveX++;
        }

        if (upPressed) {
            moveY = 1.0F;
        }

        if (downPressed) {
            moveY--;
        }

        // Holding key code 62 sneaks and releasing it restores speed, unless the joystick branch
        // below decides again.
        if (Gdx.input.isKeyPressed(62)) {
            player.startSneak();
        } else {
            player.resetSpeed();
        }

        if (joystick != null) {
            float knobX = joystick.getKnobX();
            float knobY = joystick.getKnobY();
            if (knobX != 0.0F || knobY != 0.0F) {
                // A knob offset of at least 45 pixels (squared 2025) walks at normal speed unless
                // the walk button is held; a smaller offset or a held walk button sneaks. The raw
                // knob offset, not a unit vector, becomes the target.
                if (!(knobX * knobX + knobY * knobY < 2025.0F) && !walkHeld) {
                    player.resetSpeed();
                } else {
                    player.startSneak();
                }

                moveX = knobX;
                moveY = knobY;
            }
        }

        player.setTarget(moveX, moveY);
    }

    /**
     * Handles whatever a type 1 actor touches, as routed by bounce, acting on the player directly.
     * The exit check stands apart from the type chain, so an exit touch runs before the type
     * rules.
     */
    private void handleCollision(GameActor actor) {
        int type = actor.getType();
        if (actor == exitDoor) {
            SoundManager.getInstance().playSound("exit2");
            player.startExit();
            finishLevel();
        }

        // Type 2 zones slow the player to 0.2 and are recorded once.
        if (type == 2) {
            player.setSlowFactor(0.2F);
            if (!enteredSafeZones.contains(actor, true)) {
                enteredSafeZones.add(actor);
            }
        } else if (type == 3) {
            Door door = (Door) actor;
            if (door instanceof LockedDoor) {
                LockedDoor lockedDoor = (LockedDoor) door;
                int lockId = lockedDoor.getLockId();
                // The door opens only if a key with its lock id was collected into entities; its
                // blocker is passed to addDetached and the lock removed.
                if (entities.findEntityById(lockId) != null) {
                    addDetached(lockedDoor.getKey());
                    lockedDoor.removeLock();
                }
            }

            // The first time the player touches an open, unused item door, it is pushed upward at
            // half speed for 0.5 seconds, after which resetCamera clears the push.
            if (hintEnabled && door instanceof ItemDoor && door.isOpen() && !((ItemDoor) door).isUsed()) {
                hintEnabled = false;
                player.resetSpeed();
                player.setTarget(0.0F, 1.0F);
                player.setSpeedScale(0.5F);
                tweens.addOneShot(0.5F, () -> resetCamera());
            }

            door.closeDoor();
        } else if (type == 4) {
            // A collected key lights its indicator and moves from the scene into entities, where
            // locked doors look it up.
            keyIndicators.addKey(((KeyPickup) actor).getKey());
            entities.addActor(actor);
            removeActor(actor);
            SoundManager.getInstance().playSound("kunci");
        } else if (actor instanceof ChaserEnemy) {
            ChaserEnemy enemy = (ChaserEnemy) actor;
            // A dancing chaser is harmless; otherwise the player is caught.
            if (enemy.isNotDancing()) {
                player.setSpeed(0.0F);
                // The player is knocked 50 pixels over 0.3 seconds toward the side the chaser
                // faces, read from the sign of its x scale.
                if (actor.getScaleX() > 0.0F) {
                    player.setTarget(1.0F, 0.0F);
                    player.addAction(Actions.moveBy(50.0F, 0.0F, 0.3F));
                } else {
                    player.setTarget(-1.0F, 0.0F);
                    player.addAction(Actions.moveBy(-50.0F, 0.0F, 0.3F));
                }

                SoundManager.getInstance().playSound("ketangkap");
                // The scare shows as he is caught, until just before the end dialog.
                addToOverlayStage(new JumpScare(getScreenWidth(), getScreenHeight()));
                enemy.startAttack();
                // The flash goes halfway between the two, so player x 100 and chaser x 140 give x
                // 120.
                showHitEffect(
                    player.getX() + (actor.getX() - player.getX()) / 2.0F,
                    player.getY() + (actor.getY() - player.getY()) / 2.0F
                );
                player.die();
                triggerLevelEnd(0);
                SoundManager.getInstance().playSound("hit");
            }
        } else if (type == 6) {
            // A type 6 actor ends the level like capture, but without knockback or scare.
            showHitEffect(actor.getX(), actor.getY());
            SoundManager.getInstance().playSound("hit");
            triggerLevelEnd(0);
        } else if (actor instanceof SizedPanel) {
            // Any other SizedPanel is a pickup: applyPickup applies it and it is removed.
            applyPickup((SizedPanel) actor);
            removeActor(actor);
        }
    }

    /**
     * Applies one pickup's effect; the caller removes the pickup afterwards.
     */
    protected void applyPickup(SizedPanel pickup) {
        if (pickup instanceof Glue) {
            player.addScore(3);
        } else if (pickup instanceof Coin) {
            hudBag.intValue();
            SoundManager.getInstance().playSound("koin");
        } else if (pickup instanceof TimeBonus) {
            SoundManager.getInstance().playSound("jam");
            int seconds = ((TimeBonus) pickup).seconds;
            // Adds the bonus to the float countdown and truncates for display, so 12.4 seconds
            // plus 15 gives 27.4 and shows 27 until afterRender recomputes with ceil.
            timeLeft = (int) (timeRemaining += (float) seconds);
            timerHud.setTime(timeLeft);
        } else if (pickup instanceof Star) {
            SoundManager.getInstance().playSound("item");
            bagHud.addItem((Star) pickup);
            // Collecting the last star reveals the exit.
            if (bagHud.isFull()) {
                showExitDoor2();
            }
        }
    }

    /**
     * The exit sound plays on every call, even with no exit or one already shown; only the first
     * reveal adds the arrow, 20 pixels above the door's top, bobbing up 20 pixels and back
     * forever.
     */
    protected void showExitDoor2() {
        SoundManager.getInstance().playSound("exit");
        if (exitDoor == null) {
            return;
        }

        if (exitDoor.isVisible()) {
            return;
        }

        exitDoor.setVisible(true);
        Image arrow = ImageFactory.atlasImage(GameAtlases.uiAtlas, "exit");
        arrow.setX(exitDoor.getX() - arrow.getWidth() / 2.0F);
        arrow.setY(exitDoor.getTop() + 20.0F);
        addToMainStage(arrow);
        arrow.addAction(
            Actions.repeat(
                -1,
                Actions.sequence(
                    Actions.moveBy(0.0F, 20.0F, 0.3F, Interpolation.exp5Out),
                    Actions.moveBy(0.0F, -20.0F, 0.3F, Interpolation.exp5In)
                )
            )
        );
    }

    @Override
    protected void bounce(GameActor first, GameActor second) {
        int firstType = first.getType();
        int secondType = second.getType();
        if (firstType == 1) {
            handleCollision(second);
        } else if (secondType == 1) {
            handleCollision(first);
        }

        if (firstType == 5) {
            handleEnemyCollision((ChaserEnemy) first, second);
        } else if (secondType == 5) {
            handleEnemyCollision((ChaserEnemy) second, first);
        }

        super.bounce(first, second);
    }

    /**
     * A hazard traps the chaser for 5.1 and starts its own 5.0 timer only when trap accepts. Items
     * on the floor are removed on contact; a donat makes the chaser eat and a SempakItem makes it
     * attack.
     */
    private void handleEnemyCollision(ChaserEnemy enemy, GameActor other) {
        if (other instanceof Hazard) {
            if (enemy.trap(5.1F)) {
                ((Hazard) other).startTimer(5.0F);
            }
        } else if (other instanceof ItemWidget) {
            removeActor(other);
            ShopItem item = ((ItemWidget) other).getItem();
            if (item instanceof DonatItem) {
                enemy.startEat();
            } else if (item instanceof SempakItem) {
                enemy.startAttack();
            }
        }
    }

    /**
     * FIRE_EVENT keeps the player as target only when it is not hidden, within range (squared
     * distance under range squared), accepted by canReach and by acquireTarget; otherwise the
     * target is cleared. AIMED_EVENT fires along the barrel angle from 20 pixels out, so angle 90
     * starts the shot 20 pixels above the turret with velocity (0, 200).
     */
    private void handleTurret(Turret turret, int event, int value) {
        int scanEvent = Turret.FIRE_EVENT;
        Projectile projectile = null;
        if (event == scanEvent) {
            if (!player.isHidden()) {
                PlayerActor target = player;
                Vector2 offset = new Vector2();
                offset.x = target.getX() - turret.getX();
                offset.y = target.getY() - turret.getY();
                float range = turret.getRange();
                if (offset.len2() < range * range && canReach(turret, target, 10, range) && turret.acquireTarget(target)) {
                    return;
                }
            }

            turret.acquireTarget(null);
        } else if (event == Turret.AIMED_EVENT) {
            float angle = turret.getBarrelRotation();
            Vector2 velocity = new Vector2(200.0F, 0.0F);
            if (turret instanceof RocketTurret) {
                GameActor target = turret.getTarget();
                // A rocket turret fires only with a target, which the rocket is built with, and
                // shoots at 150 instead of 200; setAngleDeg keeps that length.
                if (target != null) {
                    projectile = new Rocket(target);
                    SoundManager.getInstance().playSound("rocket");
                    velocity.x = 150.0F;
                }
            } else {
                projectile = new Bullet();
                SoundManager.getInstance().playSound("cannon");
            }

            velocity.setAngleDeg(angle);
            if (projectile != null) {
                Vector2 muzzle = new Vector2(20.0F, 0.0F);
                muzzle.setAngleDeg(angle);
                muzzle.x += turret.getX();
                muzzle.y += turret.getY();
                projectile.setPosition(muzzle.x, muzzle.y);
                addActor(projectile);
                projectile.setVelocity(velocity.x, velocity.y);
                projectile.setActorListener(new GameActor.ActorListener() {
                    @Override
                    public void onEvent(GameActor source, int projectileEvent, BaseScreen.ScreenData data) {
                        // When a shot expires, its last position gets a hit flash and sound.
                        if (projectileEvent == Projectile.EVENT_EXPIRE) {
                            LevelScreen.this.showHitEffect(source.getX(), source.getY());
                            SoundManager.getInstance().playSound("hit");
                        }
                    }
                });
            }
        }
    }

    /**
     * Centers the hit image on the point and removes it after 0.1 seconds.
     */
    private void showHitEffect(float x, float y) {
        Image image = ImageFactory.atlasImage(GameAtlases.mainAtlas, "hit");
        addToMainStage(image);
        image.setPosition(x - image.getWidth() / 2.0F, y - image.getHeight() / 2.0F);
        tweens.addOneShot(0.1F, () -> removeHitEffect(image));
    }

    @Override
    protected void afterRender(float delta) {
        if (delta > 0.05F) {
            delta = 0.05F;
        }

        int state = levelState;
        if (state == 1) {
            super.afterRender(delta);
            updateInput();

            for (Object item : visibleActors) {
                if (item instanceof SteeringActor) {
                    bounceOffWall((SteeringActor) item);
                }
            }

            if (timerHud != null) {
                // ceil keeps whole seconds: 10.02 minus 0.03 is 9.99, still 10, so the label and
                // the last-ten-seconds ticking change only when a new whole second begins;
                // reaching 0 ends the level with reason 1.
                timeLeft = (int) Math.ceil(timeRemaining -= delta);
                if (lastTimeSecond != timeLeft) {
                    lastTimeSecond = timeLeft;
                    if (timeLeft <= 10) {
                        SoundManager.getInstance().playSound("ticking");
                    }

                    timerHud.setTime(timeLeft);
                    if (timeLeft == 0) {
                        triggerLevelEnd(1);
                    }
                }
            }

            resolveOverlaps();
            // The subtraction runs only while the timer is positive, so the next track starts
            // once, on the frame it first falls below zero.
            if (alertTimer > 0.0F && (alertTimer -= delta) < 0.0F) {
                stopMusic(true);
            }

            if (player != null) {
                musicPlayer.update(delta, player, visibleActors);
            }

            collisionGrid.update();
        } else if (state == 3) {
            player.update(delta);
        } else if (state == 4) {
            // While paused, each chaser runs only what goes on through a pause.
            for (DecoratedActor actor : enemies) {
                if (actor instanceof ChaserEnemy) {
                    ((ChaserEnemy) actor).updatePaused(delta);
                }
            }
        }

        soundScheduler.update(delta);
        tweens.update(delta);
    }

    /**
     * Repeats adjacent-swap passes until enemies is in descending priority; if any pass ran, each
     * attached shadow is moved to one z index below its actor.
     */
    private void resolveOverlaps() {
        int passes = 0;

        while (!isSortedByPriority(enemies)) {
            sortEnemiesByZ(enemies);
            passes++;
        }

        if (passes > 0) {
            for (DecoratedActor actor : enemies) {
                Actor shadow = actor.getAttachedImage();
                if (shadow != null && actor.getZIndex() - 1 >= 0) {
                    shadow.setZIndex(actor.getZIndex() - 1);
                }
            }
        }
    }

    /**
     * True for empty and one-element lists; false at the first pair where the later actor has
     * higher priority.
     */
    private boolean isSortedByPriority(Array<DecoratedActor> list) {
        for (int i = 0; i < list.size - 1; i++) {
            DecoratedActor current = list.get(i);
            DecoratedActor next = list.get(i + 1);
            if (current.getPriority() < next.getPriority()) {
                return false;
            }
        }

        return true;
    }

    /**
     * One bubble pass: swaps neighbours that are out of priority order, then, when both have
     * positive z indices and the first is higher, swaps their z indices so the earlier actor draws
     * first; z 7 then 5 become 5 then 7.
     */
    private void sortEnemiesByZ(Array<DecoratedActor> list) {
        for (int i = 0; i < list.size - 1; i++) {
            DecoratedActor current = list.get(i);
            DecoratedActor next = list.get(i + 1);
            if (current.getPriority() < next.getPriority()) {
                list.set(i, next);
                list.set(i + 1, current);
            }

            Actor first = list.get(i);
            Actor second = list.get(i + 1);
            int firstZ = first.getZIndex();
            int secondZ = second.getZIndex();
            if (firstZ > 0 && secondZ > 0 && firstZ > secondZ) {
                second.setZIndex(firstZ);
                first.setZIndex(secondZ);
            }
        }
    }

    public void setStageNumber(int stageNumber) {
        levelIndex = stageNumber;
    }

    public void setDifficulty(int difficulty) {
        this.difficulty = difficulty;
    }

    public int getStageNumber() {
        return levelIndex;
    }

    public int getDifficulty() {
        return difficulty;
    }

    /**
     * Must run after soundScheduler exists, as initScreen arranges. Difficulty 1 reads the XML
     * from ra/tiled_easy. The root's time attribute, 0 when absent, seeds the countdown. Each
     * sound entry is name,a,b,c; the three numbers are parsed as floats and scheduled only if
     * ra/sounds/<name> exists.
     */
    protected void loadLevelConfig() {
        String path = "ra/tiled/" + levelName + ".xml";
        if (difficulty == 1) {
            path = "ra/tiled_easy/" + levelName + ".xml";
        }

        levelData = new SoundConfig(path);
        timeRemaining = levelData.getRoot().getInt("time", 0);
        timeLeft = (int) timeRemaining;

        for (Object entry : levelData.sounds) {
            String[] parts = ((String) entry).split(",");
            String soundName = parts[0];
            float first = Float.parseFloat(parts[1]);
            float second = Float.parseFloat(parts[2]);
            float third = Float.parseFloat(parts[3]);
            if (Gdx.files.internal("ra/sounds/" + soundName).exists()) {
                soundScheduler.schedule(soundName, first, second, third);
            }
        }
    }

    @Override
    public void dispose() {
        // Unpauses the music without moving to the next track, then frees the map this screen
        // loaded.
        super.dispose();
        stopMusic(false);
        tiledMap.dispose();
    }

    /**
     * Unpauses the playlist; with playNext it also moves to the next track, which is how the radio
     * alert ends.
     */
    private void stopMusic(boolean playNext) {
        musicPlayer.setPaused(false);
        if (playNext) {
            musicPlayer.playNextTrack();
        }
    }

    /**
     * Order matters: the scheduler before the config that schedules sounds, the config before the
     * music list, the map before the grid and actor setup, and the HUD last since it counts keys
     * and stars. Steering actors move to the main stage and are lit; chasers get speeds by
     * difficulty, fixed at 150 and 300 on hard from level 30 and 150 and 250 on easy from level
     * 50.
     */
    @Override
    protected void initScreen() {
        super.initScreen();
        stage = new Stage(mainViewport, batch);
        tweens = new TweenManager();
        soundScheduler = new RandomSoundScheduler();
        loadLevelConfig();

        for (String track : levelData.music.split(",")) {
            soundList.add(track);
        }

        musicPlayer = new MusicPlaylist(soundList);
        loadMap();
        buildCollisionGrid();

        for (Object item : actors) {
            GameActor actor = (GameActor) item;
            if (actor instanceof SteeringActor) {
                removeFromScene(actor);
                addToMainStage(actor);
                if (darkLayer != null) {
                    darkLayer.addLight(actor);
                }

                if (actor instanceof ChaserEnemy) {
                    if (getDifficulty() == 2) {
                        ChaserEnemy enemy = (ChaserEnemy) actor;
                        enemy.setSpeeds(GameConfig.walkSpeedHard, GameConfig.chaseSpeedHard);
                        if (levelIndex >= 30) {
                            enemy.setSpeeds(150.0F, 300.0F);
                        }
                        continue;
                    }

                    if (getDifficulty() == 1) {
                        ChaserEnemy enemy = (ChaserEnemy) actor;
                        enemy.setSpeeds(GameConfig.walkSpeedEasy, GameConfig.chaseSpeedEasy);
                        if (levelIndex >= 50) {
                            enemy.setSpeeds(150.0F, 250.0F);
                        }
                    }
                }
                continue;
            }

            if (actor instanceof PassiveActor) {
                if (darkLayer != null) {
                    darkLayer.addLight(actor);
                }
            }
        }

        // The exit starts hidden at baseZIndex until every star is collected.
        if (exitDoor != null) {
            exitDoor.setZIndex(baseZIndex);
            exitDoor.setVisible(false);
        }

        // The spatial index covers the whole map in pixels; the camera starts on the player and
        // follows it.
        initSpatialIndex(mapWidthPx, mapHeightPx, 3);
        physics.setZoom(1.0F);
        if (player != null) {
            physics.centerOn(player);
            physics.follow(player);
        }

        buildHud();
        // Play starts here, before the optional dialogs, which pause it again through pauseGame.
        levelState = 1;
        if (difficulty == 2 && getStageNumber() == 1) {
            showHelpDialog();
        }

        showEnterText();
        LocalizedStrings ads = GameConfig.ads;
    }

    @Override
    public boolean keyDown(int keycode) {
        // Each direction flag has two key codes, so 29 and 21 both set leftPressed; codes 4 and
        // 111 open the pause menu, and 131 finishes the level only with GameSettings.debugEnabled.
        // The base handler still receives every key.
        if (keycode == 29) {
            leftPressed = true;
        }

        if (keycode == 47) {
            downPressed = true;
        }

        if (keycode == 32) {
            rightPressed = true;
        }

        if (keycode == 51) {
            upPressed = true;
        }

        if (keycode == 21) {
            leftPressed = true;
        }

        if (keycode == 20) {
            downPressed = true;
        }

        if (keycode == 22) {
            rightPressed = true;
        }

        if (keycode == 19) {
            upPressed = true;
        }

        if (keycode == 4 || keycode == 111) {
            pauseGame(true);
        }

        if (GameSettings.debugEnabled && keycode == 131) {
            finishLevel();
        }

        return super.keyDown(keycode);
    }

    @Override
    public boolean keyUp(int keycode) {
        // Clears the same flags keyDown sets; releasing key code 46 also sends ACTION_PAUSE.
        if (keycode == 29) {
            leftPressed = false;
        }

        if (keycode == 47) {
            downPressed = false;
        }

        if (keycode == 32) {
            rightPressed = false;
        }

        if (keycode == 51) {
            upPressed = false;
        }

        if (keycode == 21) {
            leftPressed = false;
        }

        if (keycode == 20) {
            downPressed = false;
        }

        if (keycode == 22) {
            rightPressed = false;
        }

        if (keycode == 19) {
            upPressed = false;
        }

        if (keycode == 46) {
            sendResult(ACTION_PAUSE);
        }

        return super.keyUp(keycode);
    }

    @Override
    protected void onVisibleUpdated() {
        enemies.clear();

        for (Object item : visibleActors) {
            if (item instanceof DecoratedActor) {
                enemies.add((DecoratedActor) item);
            }
        }
    }

    @Override
    protected void drawMainStage() {
        super.drawMainStage();
        stage.draw();
        if (pathVisualizer != null) {
            pathVisualizer.drawPath(getCamera().combined);
        }
    }

    @Override
    protected void onActorAdded(GameActor actor) {
        super.onActorAdded(actor);
        // The map is seen from above, so nothing on it falls.
        actor.setGravityEnabled(false);
        boolean steering = actor instanceof SteeringActor;
        String shadowName = "shadow";
        if (steering) {
            Image shadow = ImageFactory.atlasImage(GameAtlases.mainAtlas, "shadow");
            addToMainStage(shadow);
            shadow.setZIndex(actor.getZIndex() - 1);
            ((DecoratedActor) actor).attachImage(shadow);
            if (darkLayer != null) {
                darkLayer.addLight(actor);
            }
        } else if (actor instanceof DecoratedActor) {
            String name = actor instanceof KeyPickup ? "shadow2" : shadowName;
            Image shadow = ImageFactory.atlasImage(GameAtlases.mainAtlas, name);
            addToMainStage(shadow);
            shadow.setZIndex(actor.getZIndex() - 1);
            ((DecoratedActor) actor).attachImage(shadow);
        }
    }

    @Override
    protected void onActorRemoved(GameActor actor) {
        super.onActorRemoved(actor);
        if (actor instanceof DecoratedActor) {
            Image shadow = ((DecoratedActor) actor).getAttachedImage();
            if (shadow != null) {
                removeFromScene(shadow);
            }
        }

        boolean steering = actor instanceof SteeringActor;
        if (darkLayer != null) {
            darkLayer.removeLight(actor);
        }
    }
}
