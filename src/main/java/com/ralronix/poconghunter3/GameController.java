/*
 * Runs the game's screen flow: most show methods build a screen, make it current and install a
 * result listener whose action codes dispose that screen and call the next show method, so control
 * moves between loading screen, menus, world map, stage lists, shops and levels. create() queues
 * the base atlases, sets up music, sounds and an optional asset download, then shows the loading
 * screen, whose two results run onAssetsLoaded2 and initEverything2 and then route to the first
 * screen. Loaded levels sit in levelStack and are looked up by map name, so a level entered again
 * is reused; currentLevel marks the one on screen, and clearLevels empties the stack. Progress is
 * read and written through the GamePrefs, Inventory and LevelStats singletons, and numbered events
 * go to the host through the static iab listener. render() finishes the background load of cached
 * atlases and, once appState is 2, advances sounds, music and the one-shot scheduler.
 */
package com.ralronix.poconghunter3;

import app.screen.BaseGame;
import app.screen.BaseScreen;
import app.screen.BaseScreen.ResultListener;
import app.screen.BaseScreen.ScreenData;
import app.screen.ImageFactory;
import app.screen.ImageFactory.PathResolver;
import app.screen.TweenManager;

import app.collision.BaseActor;
import app.collision.GameActor;

import app.spine.SpineActor;
import app.spine.SpineMeshActor;

import app.decor.PickListener;

import app.events.Compression;
import app.events.LocalizedStrings;

import app.ids.Weapon;

import app.levels.LevelListScene;

import app.game2.SessionStore;

import app.game3.TitledScreen;

import app.game4.Atlases;
import app.game4.AssetFiles;
import app.game4.ComicScreen;
import app.game4.DiaryCache;
import app.game4.Fonts;
import app.game4.GameHolder;
import app.game4.GameSettings;
import app.game4.Inventory;
import app.game4.LanguageScreen;
import app.game4.LaserBeam;
import app.game4.LevelStatics;
import app.game4.MainMenuScreen;
import app.game4.MapAssetManager;
import app.game4.ModLoader;
import app.game4.PlayerState;
import app.game4.SoundManager;
import app.game4.TitleScreen;

import app.market.CoinShopScreen;
import app.market.ItemShopScreen;
import app.market.MarketScreen;
import app.market.ShopScreen;

import app.game.LavaSmoke;

import app.scenery.PooledActor;
import app.scenery.PooledBubble;
import app.scenery.WaterDrop;

import game.enemy.HontuBase;
import game.enemy.FireballHero;
import game.enemy.Hero;

import game.level.ActorFactory;
import game.level.Checkpoint;
import game.level.DustEmitter;
import game.level.DustParticle;
import game.level.GlueBullet;
import game.level.HitEffect;
import game.level.Knife;
import game.level.LevelScreen;
import game.level.LevelStats;
import game.level.MudSplash;
import game.level.ObjectRegistry;
import game.level.ParticleCache;
import game.level.SoilBullet;
import game.level.WaterSplash;

import game.level2.Bird;
import game.level2.FogLevel;
import game.level2.NpcLevel;
import game.level2.WalkLevel;
import game.level2.WindLevel;

import game.scene.BetrayalLevel;
import game.scene.ExitScene;
import game.scene.FadeOutLevel;
import game.scene.FadeStartScreen;
import game.scene.FocusLevel;
import game.scene.GuardianLevel;
import game.scene.HeroTwoLevel;
import game.scene.IntroLevel;
import game.scene.IntroScene;
import game.scene.PausableLevel;
import game.scene.PromoLevel;
import game.scene.ChestRoomStage;
import game.scene.TransitionScene;

import game.map.GameMapScreen;
import game.map.LevelMapStage;
import game.map.MazeLevel;
import game.map.SlingshotLevel;
import game.map.VolcanoLevel;

import stage.BaseStage;

import stage2.LevelSelectScreen;

import cosmetics.BatHat;
import cosmetics.BatSkin;
import cosmetics.Glasses;
import cosmetics.Hat;
import cosmetics.Skin;

import render.RenderCache;

import game.effect.ChatEffect;

import download.ServerAssetDownloader;
import download.ServerAssetDownloader.DownloadListener;

import p8.MenuSettings;

import com.ralronix.poconghunter3.MusicPlayerPlatform.PurchaseCallback;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.resolvers.AbsoluteFileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.net.HttpRequestBuilder;
import com.badlogic.gdx.pay.Offer;
import com.badlogic.gdx.pay.OfferType;
import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.utils.Array;

import java.io.IOException;

public class GameController extends BaseGame {

    /**
     * The level on screen, set by enterLevel and cleared by clearCurrentLevel. Many listener
     * branches call startLevel and then keep using this field, relying on startLevel to have
     * pointed it at the new level, so any value needed from the old level must be read before that
     * call.
     */
    private LevelScreen currentLevel;

    private PurchaseManager purchaseManager;
    /**
     * Set by showLoadingScreen. initEverything2 calls start() on it, so it must still be set when
     * the loading screen reports action 2; it is nulled once the screen reports action 1.
     */
    private IntroScreen loadingScreen;
    /**
     * Reused shop menu: showShopMenu creates it only when it is null, and its close action nulls
     * it. While it is non-null, a costume_batman purchase is handed to it; otherwise the purchase
     * handler grants the costume directly.
     */
    private ShopScreen shopMenu;
    /**
     * Coin shop, non-null only between showShop and disposeShop. The purchase and close handlers
     * test it to decide whether to rebuild the shop after prefs change.
     */
    private MarketScreen shopScreen;
    private IntroScreen2 mainMenu;
    /**
     * Static so that the static setPendingCallback can reach it. The constructor sets it and
     * dispose nulls it, so constructing a second instance replaces the listener for every caller.
     */
    public static PlatformListener iab;
    private TitleScreen titleScreen;
    private LevelMapStage stageScreen;
    private GameMapScreen mapScreen;
    private LevelListScene stageIntroScreen;
    /**
     * One-shot timers for delayed actions. render advances it by the frame delta only while
     * appState is 2, so nothing queued here fires before initEverything2 has run.
     */
    private TweenManager scheduler = new TweenManager();
    /**
     * Manager for internal assets. create queues the two base atlases in it, and levels,
     * ImageFactory and the sound manager are handed this same instance.
     */
    private AssetManager assets;
    /**
     * Separate manager with an absolute-path resolver, used for atlases downloaded under the
     * GameSettings.pendingMessage folder; loadCachedAtlas2 replaces it on each call.
     */
    private AssetManager cacheAssets;
    /**
     * Set by loadCachedAtlas2. While it is true, render polls cacheAssets.update(); when that
     * returns true, render clears the flag and rebuilds atlases and fonts from the cached files.
     */
    private boolean cacheLoading;
    /**
     * Guards dispose against running a second time.
     */
    private boolean disposed;
    public ServerAssetDownloader serverDownloader;
    /**
     * Lifecycle marker: 1 after construction, 2 once initEverything2 has run, 3 in exitGame.
     * render tests only for 2.
     */
    private int appState;

    private boolean audioRegistered = false;
    /**
     * Stored by setPendingCallback; the next handleBack call runs it once and then clears it.
     */
    private static Callback audioCallback;
    private int resumeLevelIndex = -1;
    /**
     * Loaded level screens. Every path that adds one (enterLevel, addLevelIfMissing, addSubLevels)
     * first checks the map name, so names in the stack are unique. The first entry is the level
     * that ACTION_RETURN, and DEFAULT_MAP_ID without a checkpoint, rebuild.
     */
    private final Array<LevelScreen> levelStack = new Array<>();

    /**
     * Callback into the host that takes an event number and an optional payload. This class sends
     * events 1, 2, 3, 4, 11, 13, 14, 15, 16, 17 and 19. Only 17 (a PickListener) and 19 (the
     * integer 0) carry data; the rest pass null.
     */
    public interface PlatformListener {
        void onEvent(int eventType, Object data);
    }

    /**
     * Single-method callback that handleBack runs once, after setPendingCallback has stored it.
     */
    public interface Callback {
        void onComplete();
    }

    /**
     * Stores the listener in the static iab before anything else runs, since create() and the
     * screen listeners send events through it. appState starts at 1, so render does no ticking
     * until initialization finishes.
     */
    public GameController(PlatformListener listener) {
        super(960.0F, 540.0F);
        iab = listener;

        boolean debugEnabled = GameSettings.debugEnabled;
        appState = 1;
    }

    /**
     * Opens the confirm dialog and then shows dialog_v1_p1_qriz on the given level.
     * handleLevelEvent installs this as the level's ready callback, so it runs after the level has
     * been entered.
     */
    private static void showQrizDialog(PromoLevel map) {
        map.openConfirmDialog();
        map.showDialog("dialog_v1_p1_qriz");
    }

    /**
     * reviveBoss2 to reviveBoss8 each start the revive_boss level carrying their own number.
     * scheduleBossRevives queues them on the scheduler, so they run from a timer rather than
     * inside a listener.
     */
    private void reviveBoss2() {
        final String boss = "revive_boss_2";
        startLevel(boss);
    }

    private void reviveBoss3() {
        final String boss = "revive_boss_3";
        startLevel(boss);
    }

    private void reviveBoss4() {
        final String boss = "revive_boss_4";
        startLevel(boss);
    }

    /**
     * Calls restartLevel on every IntroLevel still in levelStack and leaves other levels alone. It
     * is the last step that scheduleBossRevives queues, at 30 seconds.
     */
    private void updateHouseLevels() {
        for (int i = 0; i < levelStack.size; ++i) {
            LevelScreen level = (LevelScreen) levelStack.get(i);
            if (level instanceof IntroLevel) {
                IntroLevel house = (IntroLevel) level;
                house.restartLevel();
            }

        }

    }

    private void reviveBoss6() {
        final String boss = "revive_boss_6";
        startLevel(boss);
    }

    /**
     * First result of the loading screen (action 2), run before initEverything2. It builds the
     * language table from lang.csv when that file exists, otherwise from the lang file passed
     * through Compression.decodeBase64Inflate. It then selects the language saved in GamePrefs,
     * resolves atlases and fonts from the base manager, starts the cached-atlas load, applies one
     * save correction and reports event 14.
     */
    private void onAssetsLoaded2() {
        Gdx.app.log("PocongHunter3", "onAssetsLoaded()");

        FileHandle resource = AssetFiles.resolveFile("lang.csv");
        String tableData;
        if (resource.exists()) {
            tableData = resource.readString();
        } else {
            tableData = "";
            try {
                tableData = Compression.decodeBase64Inflate(AssetFiles.resolveFile("lang").readString());
            } catch (IOException e) {
                // an unreadable table leaves the strings empty
            }
        }

        GameSettings.languageTable = new LocalizedStrings(tableData);
        GameSettings.languageTable.setLanguageIndex(GamePrefs.getInstance().getLang());
        loadAtlases(assets);
        loadCachedAtlas2();
        // When GamePrefs.getSt10Pt() is 2 and weapon 10 is held, weapon 10 is taken out and the
        // bag saved. handleLevelEvent's restart and fade branches, which set that value to 3 and
        // 4, are where weapon 10 is added.
        if (GamePrefs.getInstance().getSt10Pt() == 2 && Inventory.getInstance().hasWeapon(10)) {
            Inventory.getInstance().removeWeaponById(10);
            Inventory.getInstance().saveAll();
        }

        iab.onEvent(14, null);
    }

    private void reviveBoss8() {
        final String boss = "revive_boss_8";
        startLevel(boss);
    }

    private void reviveBoss5() {
        final String boss = "revive_boss_5";
        startLevel(boss);
    }

    /**
     * Points Atlases.levelAtlas and Atlases.guiAtlas at whichever of the four known atlas keys
     * this manager holds. The cached keys are checked last, so a cached atlas replaces the base
     * one when both are present. assetManager.get fails for an atlas that is queued but not yet
     * loaded, so this must run after the manager has finished; render waits for update() to return
     * true before passing cacheAssets.
     */
    private void loadAtlases(AssetManager assetManager) {
        if (assetManager.contains("atlas/level.atlas")) {
            Atlases.levelAtlas = assetManager.get("atlas/level.atlas", TextureAtlas.class);
        }

        if (assetManager.contains("atlas/ui.atlas")) {
            Atlases.guiAtlas = assetManager.get("atlas/ui.atlas", TextureAtlas.class);
        }

        if (assetManager.contains(GameSettings.pendingMessage + "/cache_assets/atlas/level.atlas")) {
            Atlases.levelAtlas = assetManager.get(
                GameSettings.pendingMessage + "/cache_assets/atlas/level.atlas",
                TextureAtlas.class
            );
        }

        if (assetManager.contains(GameSettings.pendingMessage + "/cache_assets/atlas/ui.atlas")) {
            Atlases.guiAtlas = assetManager.get(
                GameSettings.pendingMessage + "/cache_assets/atlas/ui.atlas",
                TextureAtlas.class
            );
        }

        // Fonts are built only when a gui atlas was found, pairing each .fnt file with the
        // same-named region of that atlas. A second call, made after the cached atlas loads,
        // rebuilds all seven fonts from the new atlas.
        if (Atlases.guiAtlas != null) {
            Fonts.largeFont    = new BitmapFont(
                Gdx.files.internal("bitmap_fonts/fontA16.fnt"),
                Atlases.guiAtlas.findRegion("fontA16")
            );
            Fonts.mediumFont   = new BitmapFont(
                Gdx.files.internal("bitmap_fonts/fontA16_o.fnt"),
                Atlases.guiAtlas.findRegion("fontA16_o")
            );
            Fonts.buttonFont   = new BitmapFont(
                Gdx.files.internal("bitmap_fonts/fontA20.fnt"),
                Atlases.guiAtlas.findRegion("fontA20")
            );
            Fonts.smallFont    = new BitmapFont(
                Gdx.files.internal("bitmap_fonts/fontA20_o.fnt"),
                Atlases.guiAtlas.findRegion("fontA20_o")
            );
            Fonts.bodyFont     = new BitmapFont(
                Gdx.files.internal("bitmap_fonts/fontA28.fnt"),
                Atlases.guiAtlas.findRegion("fontA28")
            );
            Fonts.captionFont  = new BitmapFont(
                Gdx.files.internal("bitmap_fonts/fontA36.fnt"),
                Atlases.guiAtlas.findRegion("fontA36")
            );
            Fonts.headingFont  = new BitmapFont(
                Gdx.files.internal("bitmap_fonts/fontA36_o.fnt"),
                Atlases.guiAtlas.findRegion("fontA36_o")
            );
            // Markup is switched on for bodyFont alone, so libGDX color tags in its text are
            // parsed while the other fonts draw them as plain text.
            Fonts.bodyFont.getData().markupEnabled = true;
        }
    }

    private void skipToMap() {
        boolean debugEnabled = GameSettings.debugEnabled;
        showWorldMap();

    }

    /**
     * Entry for a fresh start when GameSettings.tutorialShown is set. It gives weapon 1 if the bag
     * has no weapons, selects the first weapon slot, adds equipment 1 when there is no flag
     * equipment, and removes equipment 7 before adding a fresh one. It then saves and starts the
     * level whose map name is GameSettings.languageCode.
     */
    private void startNewGame() {
        if (Inventory.getInstance().getWeapons().size == 0) {
            Inventory.getInstance().addWeapon(Weapon.forId(1));
        }

        Inventory.getInstance().setSelectedWeapon(0);
        if (Inventory.getInstance().getFlagEquipment() == null)
            Inventory.getInstance().addEquipment(ChatEffect.create(1, 1.0F));

        Inventory.getInstance().removeEquipmentById(7);
        Inventory.getInstance().addEquipment(ChatEffect.create(7, 1.0F));

        Inventory.getInstance().saveAll();

        startLevel(GameSettings.languageCode);
    }

    /**
     * Acts only while GameSettings.rewardedAdReady is true: it stores the callback for handleBack
     * and sends event 2. Otherwise the callback is dropped and no event is sent, so the caller
     * never gets its completion call.
     */
    public static void setPendingCallback(Callback callback) {
        if (GameSettings.rewardedAdReady) {
            audioCallback = callback;
            iab.onEvent(2, null);
        }

    }

    /**
     * Registers three offers with the purchase manager: costume_batman and big_bag as entitlements
     * and coin_pack1 as a consumable. It then installs a MusicPlayerPlatform observer. Both
     * callbacks repost their work with Gdx.app.postRunnable, so screens, prefs and inventory are
     * touched on the render thread whatever thread the store answers on.
     */
    private void setupPurchaseListener() {
        Gdx.app.log("PocongHunter3", "IAB setupIABListener()");
        PurchaseManagerConfig config = new PurchaseManagerConfig();
        config.addOffer(
            (new Offer()).setType(OfferType.ENTITLEMENT).setIdentifier("costume_batman")
        );
        config.addOffer(
            (new Offer()).setType(OfferType.CONSUMABLE).setIdentifier("coin_pack1")
        );
        config.addOffer(
            (new Offer()).setType(OfferType.ENTITLEMENT).setIdentifier("big_bag")
        );
        purchaseManager.install(
            new MusicPlayerPlatform(
                new PurchaseCallback() {
                    @Override
                    public void onInstalled() {
                        Gdx.app.postRunnable(
                            new Runnable() {
                                @Override
                                public void run() {
                                    Gdx.app.log("PocongHunter3", "IAB installed");
                                    // Once the store reports it is installed, earlier purchases
                                    // are restored.
                                    purchaseManager.purchaseRestore();
                                }
                            }
                        );
                    }
                    @Override
                    public void onPurchased(final String identifier) {
                        Gdx.app.postRunnable(
                            new Runnable() {
                                @Override
                                public void run() {
                                    // With the shop menu open, the menu handles the costume
                                    // itself. Otherwise BatSkin and BatHat are added and saved,
                                    // prefs are flushed when musicEnabled is false, and
                                    // Inventory.reset drops the cached bag so the next getInstance
                                    // reads it back. The purchaser flag is set in both cases.
                                    if (identifier.equals("costume_batman")) {
                                        if (shopMenu != null) {
                                            shopMenu.onPurchaseComplete(identifier);
                                        } else {
                                            Inventory.getInstance().addCharm(new BatSkin());
                                            Inventory.getInstance().addRelic(new BatHat());
                                            Inventory.getInstance().saveAll();
                                            if (!GameSettings.musicEnabled) {
                                                GamePrefs.getInstance().flush();
                                            }

                                            Inventory.reset();
                                        }

                                        GamePrefs.getInstance().setPurchaser(true);
                                    } else if (identifier.equals("coin_pack1")) {
                                        // The bag is saved and dropped before addTttppValue gets
                                        // 1000, so a later getInstance reloads it from storage. An
                                        // open coin shop is disposed and rebuilt so that it is
                                        // drawn from the updated prefs.
                                        Inventory.getInstance().saveAll();
                                        Inventory.reset();
                                        GamePrefs.getInstance().addTttppValue(1000);

                                        if (!GameSettings.musicEnabled) {
                                            GamePrefs.getInstance().flush();
                                        }

                                        if (shopScreen != null) {
                                            disposeShop();
                                            showShop();
                                        }

                                        GamePrefs.getInstance().setPurchaser(true);
                                    } else if (identifier.equals("big_bag")) {
                                        // Sets both ObggCounts to 4 and flushes unconditionally,
                                        // unlike the other two offers, which flush only when
                                        // musicEnabled is false. The coin shop's CLOSE_CODE
                                        // applies the same effect.
                                        GamePrefs.getInstance().setObggCounts(4, 4);
                                        GamePrefs.getInstance().flush();
                                        if (shopScreen != null) {
                                            disposeShop();
                                            showShop();
                                        }

                                        GamePrefs.getInstance().setPurchaser(true);
                                    }

                                }
                            }
                        );
                    }
                }
            ), config, true
        );
    }

    /**
     * Reached from the shop menu's action 100. The shop menu is not disposed here, so shopMenu
     * stays set and a costume purchase made later is still routed to it.
     */
    private void startBatLevel() {
        startLevel("bat_try");
    }

    private void reviveBoss7() {
        final String boss = "revive_boss_7";
        startLevel(boss);
    }

    /**
     * Starts revive_boss_1 at once and queues revive levels 2 to 8 at 7, 12, 15, 18, 21, 24 and 27
     * seconds, then the IntroLevel restart at 30. The delays count scheduler time, which render
     * advances only while appState is 2. Each timer switches the screen, and because nothing here
     * clears the stack, each revive level is added to levelStack alongside the levels already
     * there.
     */
    private void scheduleBossRevives() {
        startLevel("revive_boss_1");
        scheduler.addOneShot(7.0F, () -> reviveBoss2());
        scheduler.addOneShot(12.0F, () -> reviveBoss3());
        scheduler.addOneShot(15.0F, () -> reviveBoss4());
        scheduler.addOneShot(18.0F, () -> reviveBoss5());
        scheduler.addOneShot(21.0F, () -> reviveBoss6());
        scheduler.addOneShot(24.0F, () -> reviveBoss7());
        scheduler.addOneShot(27.0F, () -> reviveBoss8());
        scheduler.addOneShot(30.0F, () -> updateHouseLevels());
    }

    /**
     * Shown after a FadeOutLevel result. Its next action sets St10Pt to 1, flushes prefs and opens
     * the world map.
     */
    private void showIntroScreen() {
        BaseScreen intro = new DialogScreen();
        setScreen(intro);
        intro.setResultListener(
            new ResultListener() {
                @Override
                public void onResult(int action, ScreenData data) {
                    if (action == DialogScreen.nextScreen) {
                        GamePrefs.getInstance().setSt10Pt(1);
                        GamePrefs.getInstance().flush();
                        showWorldMap();
                    }

                }
            }
        );
    }

    /**
     * Builds the map name from the zone number plus a trailing zero: zone 3 gives santai30, and
     * zone 12 gives santai120.
     */
    private void startSantaiLevel(int id) {
        String levelName = "santai" + id + "0";
        startLevel(levelName);
    }

    /**
     * Credits screen shown after the FADE_ID ending; its next action returns to the main menu.
     */
    private void showLogoScreen() {
        BaseScreen screen = new CreditsScreen();
        setScreen(screen);
        screen.setResultListener(
            new ResultListener() {
                @Override
                public void onResult(int action, ScreenData data) {
                    if (action == CreditsScreen.nextScreen) {
                        showMainMenu();
                    }

                }
            }
        );
    }

    /**
     * A new IntroScreen2 is built on each call and kept in mainMenu, so setMusicEnabled,
     * setMenuSettings, resetMenu and restoreSaveData can reach it. Every branch that leaves the
     * menu calls disposeMenu first. REWARD_CLOSED_EVENT rebuilds the menu and then resets
     * DiaryCache, while NOTIFICATION_ALLOWED_EVENT only reports event 15 and keeps the menu.
     */
    private void showMainMenu() {
        mainMenu = new IntroScreen2();
        setScreen(mainMenu);
        mainMenu.setResultListener(
            new ResultListener() {
                @Override
                public void onResult(int action, ScreenData data) {
                    if (action == IntroScreen2.PLAY_EVENT) {
                        disposeMenu();
                        showWorldMap();
                    } else if (action == IntroScreen2.REWARD_CLOSED_EVENT) {
                        disposeMenu();
                        showMainMenu();
                        DiaryCache.reset();
                    } else if (action == IntroScreen2.NOTIFICATION_ALLOWED_EVENT) {
                        iab.onEvent(15, null);
                    } else if (action == IntroScreen2.BACK_PRESSED_EVENT) {
                        disposeMenu();
                        exitGame();
                    }

                }
            }
        );
        NativeBridge.getInstance().showToast("intro");
    }

    /**
     * Language screen. On continue, a save with CpmFlag set goes to the main menu. One without it
     * goes to the comic screen and from there into the i_0 intro chain, which sets CpmFlag when
     * NpcLevel finishes.
     */
    private void showCheckpoint() {
        BaseScreen screen = new LanguageScreen();
        setScreen(screen);
        screen.setResultListener(
            new ResultListener() {
                @Override
                public void onResult(int action, ScreenData data) {
                    if (action == LanguageScreen.NEXT_SCREEN) {
                        if (GamePrefs.getInstance().isCpmFlag()) {
                            showMainMenu();
                        } else {
                            showCreditsScreen();
                        }
                    }

                }
            }
        );
    }

    /**
     * Passes zero for both config values, which enterLevel reads as keeping the Config defaults.
     * enterLevel also receives logging true, which becomes config.enableFlags.
     */
    private void startLevel(String levelName) {
        startLevelAt(levelName, 0, 0);
    }

    private void startLevelAt(String levelName, int param1, int param2) {
        enterLevel(levelName, param1, param2, true);
    }

    /**
     * Switches to the named level, creating it only when no level in levelStack has that map name.
     * A reused level is shown as it is: the two numbers and logging are ignored, and Inventory and
     * PlayerState are not reset. A new level starts from a fresh Inventory and PlayerState, with
     * the static totalCoins set to 10. Its config takes stage as maxLives and level as startCoins,
     * each only when nonzero; for example, startLevelAt("level24", 3, 4) builds maxLives 3 and
     * startCoins 4.
     */
    private void enterLevel(String mapName, int stage, int level, boolean logging) {
        // The start banner is printed only for the first level of a stack, not for levels added
        // beside it.
        if (levelStack.size == 0) {
            if (GameSettings.tutorialShown) {
                System.out.println("++++++++++++++++++++++++++++++++++++++++");
                System.out.println("++++ Level Start, TMX = " + mapName + " ++++");
                System.out.println("++++++++++++++++++++++++++++++++++++++++");
            }
            Gdx.app.log("PocongHunter3", " +++++++++++++++++++++ Level Start, TMX = " + mapName + " +++++++++++++++ ");
        }

        // reuse a level that is already loaded
        LevelScreen levelScreen =null;
        for (LevelScreen screen: levelStack) {
            if (screen.getMapName().equals(mapName)) {
                levelScreen = screen;
                break;
            }
        }

        if (levelScreen == null) {
            Inventory.reset();
            PlayerState.reset();
            LevelScreen.totalCoins = 10;
            LevelScreen.Config config = new LevelScreen.Config();
            config.soundEnabled = true;
            config.enableFlags = logging;
            config.assetManager = assets;
            if (level != 0) {
                config.startCoins = level;
            }

            if (stage != 0) {
                config.maxLives = stage;
            }

            levelScreen = ActorFactory.getInstance().create(mapName, config);
            levelStack.add(levelScreen);
            // Each newly created level is reported through NativeBridge.openLink with a start_
            // prefix; reused levels are not reported.
            NativeBridge.getInstance().openLink("start_" + mapName);
        }

        // Music volume is set to 0 for every level except an ExitScene.
        if (!(levelScreen instanceof ExitScene)) {
            GameHolder.game.setMusicVolume(0.0F);
        }

        // The listener below refers to the field currentLevel rather than to levelScreen, so each
        // branch acts on whatever level is current when the event arrives.
        currentLevel = levelScreen;

        setScreen(levelScreen);
        NativeBridge.getInstance().showToast("level_" + currentLevel.getMapName());
        currentLevel.setResultListener(
            new ResultListener() {
                // Used through a zero-delay scheduler one-shot in the TYPE_SWITCH branch, so the
                // moved actor is switched back on at the next scheduler update instead of during
                // the switch itself.
                private static void activateActor(GameActor actor) {
                    actor.setActive(true);
                }

                // Ready callbacks for the FocusLevel branches. Both cast currentLevel when they
                // run, which is after startLevel has moved it to vill_0_house_1 and the PromoLevel
                // check has passed.
                private void showAfterSleepDialog() {
                    ((PromoLevel)currentLevel).showDialog("dialog_after_sleep");
                }

                private void showAfterSleepDialogLater() {
                    ((PromoLevel)currentLevel).showDialog("dialog_after_sleep");
                }

                @Override
                public void onResult(int event, ScreenData data) {
                    int targetData;
                    String levelName;
                    // Rebuild from the root. The first level's name and the current level's start
                    // index and start X are read before clearCurrentLevel nulls currentLevel.
                    // Every level is then disposed, and the root is created again with those two
                    // numbers as maxLives and startCoins. Example: in a level with start index 3
                    // and start X 4, level24 at the root is rebuilt with maxLives 3 and startCoins
                    // 4.
                    if (event == LevelScreen.ACTION_RETURN) {
                        levelName = (levelStack.first()).getMapName();
                        int startIndex = currentLevel.getStartIndex();
                        int startX = currentLevel.getStartX();
                        clearCurrentLevel();
                        startLevelAt(levelName, startIndex, startX);
                    } else if (event == LevelScreen.ACTION_RESTART) {
                        // Sub-level loading runs only while the stack holds just this one level.
                        // addSubLevels shows each level it creates, so when any were added, the
                        // screen is set back to currentLevel. Every level then receives the whole
                        // stack through setOtherPlayers.
                        if (levelStack.size == 1) {
                            targetData = addSubLevels(currentLevel);
                            if (targetData > 0) {
                                setScreen(currentLevel);
                            }

                            currentLevel.scheduleDelayedRefresh();

                            for (LevelScreen level: levelStack) {
                                level.setOtherPlayers(levelStack);
                            }

                            System.gc();
                        }
                    } else if (event == LevelScreen.EVENT_POPUP) {
                        // Moves the player group into another level. data's string is the target
                        // map name and its int the target object id. The source name is kept
                        // before startLevel changes currentLevel. addLevelIfMissing builds the
                        // target first with the source's start values, so startLevel finds it and
                        // skips the Inventory and PlayerState reset.
                        levelName = data.getStringValue();
                        targetData = data.getIntValue();
                        String fromLevel = currentLevel.getMapName();
                        currentLevel.stealEnemies(levelName);
                        Array<GameActor> enemies = currentLevel.detachPlayer();
                        addLevelIfMissing(levelName, currentLevel.getStartIndex(), currentLevel.getStartX());
                        startLevel(levelName);
                        // The first Hero in the detached group is attached as the player and taken
                        // out of the group. moveHeroToObject runs before the rest are placed, so
                        // they are stacked on the hero's new spot.
                        Hero hero = null;

                        for (GameActor actor: enemies) {
                            if (actor instanceof Hero) {
                                hero = (Hero)actor;
                                currentLevel.attachPlayer(hero);
                                enemies.removeValue(hero, true);
                                break;
                            }
                        }

                        currentLevel.moveHeroToObject(targetData, fromLevel);

                        for (GameActor thisEnemy : enemies) {
                            currentLevel.addActor(thisEnemy);
                            if (hero != null) {
                                thisEnemy.setX(hero.getX());
                                // Each remaining actor gets the hero's x, and a y equal to the
                                // hero's top plus half the actor's height plus 1: hero top 200 and
                                // actor height 40 give y 221. If the group has no Hero, the actors
                                // are added without being moved.
                                thisEnemy.setY(hero.getTop() + thisEnemy.getHeight() / 2.0F + 1.0F);
                                thisEnemy.setZIndex(hero.getZIndex());
                            }
                        }

                        currentLevel.restoreState(fromLevel, data);
                        System.gc();
                    } else if (event == LevelScreen.TYPE_SWITCH) {
                        // Moves one actor through a switch. data's object is the actor, its string
                        // the target map name and its int the platform id, and its extras must
                        // hold a dir string. Any dir other than up sets leftSwitch: up gives
                        // false, down gives true. The target comes from findLevel, so it has to be
                        // in levelStack already.
                        levelName = currentLevel.getMapName();
                        GameActor switchActor = (GameActor)data.getObjectValue();
                        String targetLevelName = data.getStringValue();
                        targetData = data.getIntValue();
                        LevelScreen targetLevelScreen = findLevel(targetLevelName);
                        boolean leftSwitch = !((String)data.getStringExtras().get("dir")).equals("up");
                        // The actor's active state is recorded before it is switched off for the
                        // move. Only an actor that was active is turned back on, through a
                        // zero-delay one-shot.
                        boolean hidden = switchActor.isActive();
                        switchActor.setActive(false);
                        Array<GameActor> enemies;
                        // A Hero leaves together with the group that detachPlayer returns. Any
                        // other actor is removed from the current level alone, and the screen
                        // stays where it is.
                        if (switchActor instanceof Hero) {
                            enemies = currentLevel.detachPlayer();
                        } else {
                            currentLevel.removeActor(switchActor);
                            enemies = null;
                        }

                        targetLevelScreen.placeNearPlatform(targetData, switchActor, leftSwitch);
                        if (hidden) {
                            scheduler.addOneShot(0.0F, () -> activateActor(switchActor));
                        }

                        // Only a moving hero changes the screen. restoreState receives the old
                        // level's name, and the rest of the group is placed at the hero's position
                        // and z-index.
                        if (switchActor instanceof Hero) {
                            startLevel(targetLevelName);
                            currentLevel.restoreState(levelName, data);
                            if (enemies != null) {
                                enemies.removeValue(switchActor, true);

                                for (GameActor leftPlayer : enemies) {
                                    currentLevel.addActor(leftPlayer);
                                    leftPlayer.setPosition(switchActor.getX(), switchActor.getY());
                                    leftPlayer.setZIndex(switchActor.getZIndex());
                                }
                            }
                        }

                    } else if (event == LevelScreen.DEFAULT_MAP_ID) {
                        // Return to a checkpoint. Stats are saved, and the current coinTotal is
                        // kept before any level switch. With a checkpoint, the player group moves
                        // to the checkpoint's level, the hero respawns there, the others are
                        // stopped and stacked on the hero, and each level in the stack gets
                        // resetLevel with that name. Without one, the root is rebuilt as for
                        // ACTION_RETURN.
                        LevelStats.instance().save();
                        Checkpoint player = LevelScreen.getPlayerInstance();
                        int coinCount = currentLevel.getConfig().coinTotal;
                        if (player != null) {
                            levelName = player.getCheckpointName();
                            Array<GameActor> subStage = currentLevel.detachPlayer();
                            startLevel(levelName);
                            Hero hero = null;

                            for (GameActor foundHero : subStage) {
                                if (foundHero instanceof Hero) {
                                    hero = (Hero)foundHero;
                                    currentLevel.attachPlayer(hero);
                                    subStage.removeValue(hero, true);
                                    break;
                                }
                            }

                            currentLevel.respawnHero(player);

                            for (GameActor holder : subStage) {
                                currentLevel.addActor(holder);
                                if (hero != null) {
                                    holder.setVelocity(0.0F, 0.0F);
                                    holder.setX(hero.getX());
                                    holder.setY(hero.getTop() + holder.getHeight() / 2.0F + 1.0F);
                                    holder.setZIndex(hero.getZIndex());
                                    if (holder instanceof FireballHero) {
                                        FireballHero carrier = (FireballHero)holder;
                                        carrier.endGrab();
                                    }
                                }
                            }

                            for (LevelScreen levelScreen : levelStack) {
                                levelScreen.resetLevel(levelName);
                            }

                            System.gc();
                        } else {
                            levelName = (levelStack.first()).getMapName();
                            int startIndex = currentLevel.getStartIndex();
                            int startX = currentLevel.getStartX();
                            clearCurrentLevel();
                            startLevelAt(levelName, startIndex, startX);
                        }

                        // A saved coinTotal of 0 leaves the new level's own value; any other value
                        // is copied over, so 7 makes the new currentLevel's coinTotal 7.
                        if (coinCount != 0) {
                            currentLevel.getConfig().coinTotal = coinCount;
                        }

                        // An int value of 1 in the result data sends event 11; the same test
                        // follows the other level exits below.
                        if (data.getIntValue() == 1) {
                            iab.onEvent(11, null);
                        }

                    } else if (event == LevelScreen.EVENT_RESTART) {
                        // Level restart request. A PausableLevel goes to the shop menu and a
                        // FocusLevel to vill_0_house_1. Any other level saves stats and, when
                        // tutorialShown is false, is disposed; the player then goes to the world
                        // map for start index 0, or to that stage's level list otherwise. With
                        // tutorialShown true, only the stats save happens.
                        if (currentLevel instanceof PausableLevel) {
                            clearCurrentLevel();
                            showShopMenu();
                        } else if (currentLevel instanceof FocusLevel) {
                            clearLevels();
                            startLevel("vill_0_house_1");
                            if (currentLevel instanceof PromoLevel) {
                                currentLevel.setReadyCallback(() -> showAfterSleepDialog());
                            }
                        } else {
                            LevelStats.instance().save();
                            if (!GameSettings.tutorialShown) {
                                targetData = currentLevel.getStartIndex();
                                clearCurrentLevel();
                                if (targetData == 0) {
                                    showWorldMap();
                                } else {
                                    GamePrefs.getInstance().flush();
                                    showStageLevels(targetData);
                                    if (data.getIntValue() == 1) {
                                        iab.onEvent(11, null);
                                    }
                                }

                                System.gc();
                            }

                        }
                    } else if (event != LevelScreen.ACTION_MENU) {
                        // ACTION_MENU matches none of these branches, so it is ignored.
                        // TYPE_PORTAL is a level exit handled by level type in this order:
                        // tutorialShown quits the app, then PausableLevel, FocusLevel,
                        // HeroTwoLevel, BaseStage and finally ordinary levels.
                        if (event == LevelScreen.TYPE_PORTAL) {
                            if (GameSettings.tutorialShown) {
                                Gdx.app.exit();
                            } else if (currentLevel instanceof PausableLevel) {
                                clearCurrentLevel();
                                showShopMenu();
                            } else if (currentLevel instanceof FocusLevel) {
                                clearCurrentLevel();
                                startLevel("vill_0_house_1");
                                if (currentLevel instanceof PromoLevel) {
                                    currentLevel.setReadyCallback(() -> showAfterSleepDialogLater());
                                }

                            } else if (currentLevel instanceof HeroTwoLevel) {
                                GamePrefs.getInstance().setSt10Pt(4);
                                GamePrefs.getInstance().flush();
                                clearCurrentLevel();
                                showWorldMap();
                            } else if (currentLevel instanceof BaseStage) {
                                // Bonus stages store progress per stage. If the level's coinTotal
                                // equals the stored bonus progress for its stage, the stored value
                                // goes up by one: stored 2 with coinTotal 2 becomes 3, while
                                // coinTotal 1 leaves it at 2.
                                targetData = currentLevel.getStartIndex();
                                int bonusProgress = currentLevel.getConfig().coinTotal;
                                if (bonusProgress == GamePrefs.getInstance().getStageBonusProgress(targetData)) {
                                    GamePrefs.getInstance().setStageBonusProgress(targetData, bonusProgress + 1);
                                }

                                GamePrefs.getInstance().flush();
                                clearCurrentLevel();
                                showStageLevels(targetData);
                                if (data.getIntValue() == 1) {
                                    iab.onEvent(11, null);
                                }
                            } else if (!GameSettings.tutorialShown) {
                                // Ordinary level exit. Stage and level index come from the start
                                // index and start X. The maze_1 and maze_2 maps set their Maxeezee
                                // flags, and then the level is disposed.
                                LevelStats.instance().save();
                                int stage = currentLevel.getStartIndex();
                                int levelIndex = currentLevel.getStartX();
                                if (currentLevel.getMapName().equals("maze_1")) {
                                    GamePrefs.getInstance().setMaxeezeeFlag(1, true);
                                } else if (currentLevel.getMapName().equals("maze_2")) {
                                    GamePrefs.getInstance().setMaxeezeeFlag(2, true);
                                }

                                clearCurrentLevel();
                                boolean flag = false;
                                // Progress moves only when the finished level matches the stored
                                // Ppggrrsst and Pggllvv pair. The index then goes up by one, and
                                // once it passes getFixedLimit the stage advances with index 0.
                                // Stage 2 level 9 with limit 9 becomes stage 3 level 0 and sets
                                // flag; with limit 10, the index is stored as 10. Replaying an
                                // earlier level changes nothing.
                                if (stage == GamePrefs.getInstance().getPpggrrsstValue()
                                    && levelIndex == GamePrefs.getInstance().getPggllvvValue()) {
                                    ++levelIndex;
                                    if (levelIndex > GamePrefs.getInstance().getFixedLimit(stage)) {
                                        GamePrefs.getInstance().setPpggrrsst(stage + 1);
                                        GamePrefs.getInstance().setPggllvvliidi(0);
                                        flag = true;
                                    } else {
                                        GamePrefs.getInstance().setPggllvvliidi(levelIndex);
                                    }
                                }

                                GamePrefs.getInstance().flush();
                                // Stage 0, or a stage change, returns to the world map; otherwise
                                // the player goes back to that stage's level list.
                                if (stage == 0) {
                                    showWorldMap();
                                } else if (flag) {
                                    showWorldMap();
                                } else {
                                    showStageLevels(stage);
                                }

                                if (data.getIntValue() == 1) {
                                    iab.onEvent(11, null);
                                }

                                System.gc();
                            }
                        } else if (event == ChestRoomStage.dropEventId) {
                            // A chest-room drop is passed to the host as event 17, with the
                            // PickListener as data.
                            PickListener drop = (PickListener)data.getObjectValue();
                            iab.onEvent(17, drop);
                        } else if (event == FadeOutLevel.FADE_OUT_EVENT_ID) {
                            // A fade-out level clears the stack and shows the intro dialog screen.
                            clearCurrentLevel();
                            showIntroScreen();
                        } else {
                            // Every other event number goes to handleLevelEvent, which ignores
                            // numbers it does not match.
                            handleLevelEvent(event);
                        }

                    }
                }
            }
        );
    }

    /**
     * Stage selection, with music released and the stage track loaded and progress read from
     * SessionStore. Event 2 leaves for the title screen. Event 1 opens the chosen stage, named
     * level_ plus a two-digit number: 7 gives level_07, and 12 gives level_12.
     */
    private void showStageSelect() {
        app.game3.MusicManager.getInstance().release();
        app.game3.MusicManager.getInstance().loadTrack("stage");
        stageIntroScreen = new LevelListScene("stage1", 2, SessionStore.getInstance().getProgress());
        setScreen(stageIntroScreen);
        stageIntroScreen.setResultListener(
            new ResultListener() {
                @Override
                public void onResult(int eventId, ScreenData data) {
                    if (eventId == 2) {
                        stageIntroScreen.dispose();
                        stageIntroScreen = null;
                        app.game3.MusicManager.getInstance().release();
                        showTitleScreen();
                    } else if (eventId == 1) {
                        int stage = data.getIntValue();
                        String namePrefix = stage < 10 ? "0" : "";
                        String stageName = "level_" + namePrefix + stage;
                        stageIntroScreen.dispose();
                        stageIntroScreen = null;
                        showStage(stageName, stage);
                    }

                }
            }
        );
    }

    /**
     * Plays one stage in a TitledScreen at difficulty 2, reading the stage number back from the
     * screen when a result arrives. Next raises SessionStore progress only when this stage equals
     * the stored progress: finishing stage 4 at progress 4 stores 5, while replaying stage 2 keeps
     * 4. Quit, next and retry each dispose the screen and report event 11.
     */
    private void showStage(String stageName, int level) {
        app.game3.MusicManager.getInstance().release();
        app.game3.LevelScreen levelScreen = new TitledScreen(stageName);
        levelScreen.setStageNumber(level);
        levelScreen.setDifficulty(2);
        setScreen(levelScreen);
        levelScreen.setResultListener(
            new ResultListener() {
                @Override
                public void onResult(int eventId, ScreenData data) {
                    int i = levelScreen.getStageNumber();
                    if (eventId == app.game3.LevelScreen.ACTION_QUIT) {
                        levelScreen.dispose();
                        showStageSelect();
                        iab.onEvent(11, null);
                    } else if (eventId == app.game3.LevelScreen.ACTION_NEXT) {
                        levelScreen.dispose();
                        if (SessionStore.getInstance().getProgress() == i) {
                            SessionStore.getInstance().setProgress(i + 1);
                        }

                        SessionStore.getInstance().flush();
                        showStageSelect();
                        iab.onEvent(11, null);
                    } else if (eventId == app.game3.LevelScreen.ACTION_RETRY) {
                        levelScreen.dispose();
                        showStage(stageName, i);
                        iab.onEvent(11, null);
                    }

                }
            }
        );
    }

    /**
     * Level-specific events. The first chain walks through i_0b, i_0d, i_1, i_2 and i_3.
     * NpcLevel's event sets CpmFlag, clears the levels and reloads through the loading screen with
     * operation 2, which ends on the main menu. The other branches move through the vill_0 story
     * levels, the world map, zone select and the ending. Branches without clearLevels leave
     * earlier levels in levelStack, so returning to them by name reuses them.
     */
    private void handleLevelEvent(int eventId) {
        if (eventId == FogLevel.NEXT_LEVEL) {
            startLevel("i_0b");
            ((WindLevel)currentLevel).setStage(1);
        } else if (eventId == WindLevel.NEXT_LEVEL) {
            WindLevel level = (WindLevel)currentLevel;
            if (level.getStage() == 1) {
                startLevel("i_0d");
            } else if (level.getStage() == 2) {
            } else if (level.getStage() == 3) {
                startLevel("i_1");
            }
        } else if (eventId == game.level2.IntroLevel.NEXT_LEVEL) {
            startLevel("i_2");
        } else if (eventId == WalkLevel.NEXT_LEVEL) {
            startLevel("i_3");
        } else if (eventId == NpcLevel.NEXT_LEVEL) {
            GamePrefs.getInstance().setCpmFlag(true);
            clearLevels();
            showLoadingScreen(2);
        } else if (eventId == IntroLevel.startEventId) {
            clearLevels();
            startLevel("vill_0_house_1");
            PromoLevel promoLevel = (PromoLevel)currentLevel;
            promoLevel.setReadyCallback(() -> showQrizDialog(promoLevel));
        } else if (eventId == IntroLevel.restartEventId) {
            // mapver1 is written as 1 only after the map has been rebuilt. showWorldMap read it
            // while building, so the map on screen keeps the old version and the next map built
            // uses 1.
            clearCurrentLevel();
            showWorldMap();
            mapScreen.playIntro();
            GamePrefs.getInstance().putInt("mapver1", 1L);
            GamePrefs.getInstance().setSt10Pt(3);
            if (!Inventory.getInstance().hasWeapon(10)) {
                Inventory.getInstance().addWeapon(Weapon.forId(10), true);
            }

            GamePrefs.getInstance().flush();
        } else if (eventId == IntroLevel.finishEventId) {
            // Runs the timed boss revive sequence.
            scheduleBossRevives();
        } else if (eventId == PromoLevel.NEXT_LEVEL_CODE) {
            clearLevels();
            showZoneSelect();
        } else if (eventId == GuardianLevel.nextLevelId) {
            clearLevels();
            startLevel("vill_0_end");
        } else if (eventId == BetrayalLevel.INTRO_ID) {
            startLevel("vill_0_clear");
        } else if (eventId == TransitionScene.NEXT_SCREEN_ID) {
            startLevel("vill_0_dock2");
        } else if (eventId == IntroScene.endEventId) {
            clearLevels();
            startLevel("vill_0_dock");
        } else if (eventId == FadeStartScreen.FADE_ID) {
            // The ending is reported through openLink, St10Pt is set to 4 and weapon 10 is added;
            // then all levels are cleared and the credits screen is shown before the main menu.
            NativeBridge.getInstance().openLink("THE END");
            GamePrefs.getInstance().setSt10Pt(4);
            Inventory.getInstance().saveAll();
            Inventory.getInstance().addWeapon(Weapon.forId(10), true);
            GamePrefs.getInstance().flush();
            clearLevels();
            showLogoScreen();
        }

    }

    /**
     * Rebuilds the world map, disposing any map still open, and reloads the inventory. Event 1
     * goes to the main menu and event 3 rebuilds the map. Event 2 carries a destination: a
     * positive int opens that stage's level list; otherwise the string id is matched to a map name
     * or screen. An unknown id leaves the map open, as does coming_soon when its file is missing.
     */
    private void showWorldMap() {
        if (mapScreen != null) {
            disposeMap();
        }

        Inventory.reset();
        // mapver1 is stored as a long and narrowed to int here; it defaults to 0, and the
        // IntroLevel restart event sets it to 1.
        int mapVersion = (int)GamePrefs.getInstance().getInt("mapver1", 0L);
        mapScreen = new GameMapScreen(mapVersion);
        setScreen(mapScreen);
        mapScreen.setResultListener(
            new ResultListener() {
                @Override
                public void onResult(int eventId, ScreenData data) {
                    if (eventId == 1) {
                        disposeMap();
                        showMainMenu();
                    } else if (eventId == 3) {
                        disposeMap();
                        showWorldMap();
                    } else if (eventId == 2) {
                        String itemId = data.getStringValue();
                        int worldType = data.getIntValue();
                        if (worldType > 0) {
                            disposeMap();
                            showStageLevels(worldType);
                        } else if (itemId.equals("0")) {
                            disposeMap();
                            // Map 0 opens vill_0_house_1 when isHrrnshFlag is false and vill_0
                            // when it is true.
                            if (!GamePrefs.getInstance().isHrrnshFlag()) {
                                startLevel("vill_0_house_1");
                            } else {
                                startLevel("vill_0");
                            }
                        } else if (itemId.equals("0-1")) {
                            disposeMap();
                            startLevel("vill_0_col");
                        } else if (itemId.equals("0-2")) {
                            disposeMap();
                            startLevel("vill_0_after_col");
                        } else if (itemId.equals("0-3")) {
                            disposeMap();
                            startLevel("vill_0_end");
                        } else if (itemId.equals("1")) {
                            disposeMap();
                            startLevel("vill_1");
                        } else if (itemId.equals("1-1")) {
                            disposeMap();
                            startLevel("island_1");
                        } else if (itemId.equals("shop_1")) {
                            disposeMap();
                            showShop();
                        } else if (itemId.equals("shop_2")) {
                            disposeMap();
                            showExtraScreen();
                        } else if (itemId.equals("shop_3")) {
                            disposeMap();
                            showShopMenu();
                        } else if (itemId.equals("2")) {
                            disposeMap();
                            startLevel("vill_2");
                        } else if (itemId.equals("minigame_1")) {
                            disposeMap();
                            showMinigameMenu();
                        } else if (itemId.equals("3")) {
                            disposeMap();
                            // Map 3 opens vill_3 when the stored Pggllvv value is 0 and
                            // vill_3_short for any other value.
                            if (GamePrefs.getInstance().getPggllvvValue() == 0) {
                                startLevel("vill_3");
                            } else {
                                startLevel("vill_3_short");
                            }
                        } else if (itemId.equals("4")) {
                            disposeMap();
                            startLevel("vill_ug");
                        } else if (itemId.equals("qris")) {
                            disposeMap();
                            startLevel("level_5-7b");
                        } else if (itemId.equals("5")) {
                            disposeMap();
                            startLevel("vill_5");
                        } else if (itemId.equals("6")) {
                            disposeMap();
                            startLevel("vill_6");
                        } else if (itemId.equals("7")) {
                            disposeMap();
                            startLevel("vill_7_1");
                        } else if (itemId.equals("8")) {
                            disposeMap();
                            startLevel("vill_8");
                        } else if (itemId.equals("10")) {
                            disposeMap();
                            startLevel("vill_9");
                        } else if (itemId.equals("11")) {
                            disposeMap();
                            startLevel("end1");
                        } else if (itemId.equals("12")) {
                            disposeMap();
                            startLevel("level_boss10");
                        } else if (itemId.equals("coming_soon")) {
                            // coming_soon opens cs_main_7 only when its tmx file resolves and the
                            // language index is 1; otherwise the map shows its coming-soon notice
                            // and stays open.
                            if (AssetFiles.resolveFile("tiled/cs_main_7.tmx").exists()
                                && GameSettings.languageTable.getLanguageIndex() == 1) {
                                disposeMap();
                                startLevel("cs_main_7");
                            } else {
                                mapScreen.showComingSoon();
                            }
                        }
                    }

                }
            }
        );
        // The intro track plays looping, and paused music resumes, whenever the map is shown.
        // disposeMap and disposeStage lower its volume, and the stage list's start events stop it.
        GameHolder.game.playMusic("intro.ogg", true);
        NativeBridge.getInstance().showToast("map");
        if (GameHolder.game != null) {
            GameHolder.game.resumeAll();
        }

    }

    /**
     * Fills in items that saved progress has earned. Each threshold reads as past stage s, level
     * l: a stage above s, or stage s with a level above l. Stick and lantern (weapon 1 and
     * equipment 1) need past (1, 0), equipment 8 past (6, 3), and equipment 9 past (8, 0). So
     * stage 6 level 3 gets no equipment 8, while stage 6 level 4 and stage 7 level 0 do. Only
     * missing items are added, and the bag is saved either way.
     */
    private void grantProgressItems() {
        int stage = GamePrefs.getInstance().getPpggrrsstValue();
        int level = GamePrefs.getInstance().getPggllvvValue();
        boolean grantStick = false;
        boolean grantLantern = false;
        boolean grantSlingshot = false;
        boolean grantEquipment9 = false;
        if (stage >= 1 && (stage != 1 || level > 0)) {
            grantStick = true;
            grantLantern = true;
        }

        if (stage >= 6 && (stage != 6 || level > 3)) {
            grantSlingshot = true;
        }

        if (stage >= 8 && (stage != 8 || level > 0)) {
            grantEquipment9 = true;
        }

        if (!Inventory.getInstance().hasWeapon(1) && grantStick) {
            Inventory.getInstance().addWeapon(Weapon.forId(1));
        }

        if (!Inventory.getInstance().hasEquipment(1) && grantLantern) {
            Inventory.getInstance().addEquipment(ChatEffect.create(1, 0.0F));
        }

        if (!Inventory.getInstance().hasEquipment(8) && grantSlingshot) {
            Inventory.getInstance().addEquipment(ChatEffect.create(8, 0.0F));
        }

        if (!Inventory.getInstance().hasEquipment(9) && grantEquipment9) {
            Inventory.getInstance().addEquipment(ChatEffect.create(9, 1.0F));
        }

        Inventory.getInstance().saveAll();
    }

    /**
     * Mini-game menu. Action 1 returns to the world map. Action 2 opens the title screen when its
     * int is 1, and sends event 19 while keeping the menu when its int is 2.
     */
    private void showMinigameMenu() {
        BaseScreen screen = new MainMenuScreen();
        setScreen(screen);
        screen.setResultListener(
            new ResultListener() {
                @Override
                public void onResult(int action, ScreenData data) {
                    if (action == 1) {
                        screen.dispose();
                        showWorldMap();
                    } else if (action == 2) {
                        int param = data.getIntValue();
                        if (param == 1) {
                            screen.dispose();
                            showTitleScreen();
                        } else if (param == 2) {
                            iab.onEvent(19, 0);
                        }
                    }

                }
            }
        );
    }

    /**
     * Builds the level through createLevel and appends it without switching screens or resetting
     * Inventory and PlayerState. A name that is already loaded is left untouched.
     */
    private void addLevelIfMissing(String levelName, int stage, int level) {
        for (LevelScreen check : levelStack) {
            if (check.getMapName().equals(levelName)) {
                return;
            }
        }

        LevelScreen levelScreen = createLevel(levelName, stage, level);
        levelStack.add(levelScreen);
    }

    /**
     * Comic screen whose action 1 moves on to stage selection.
     */
    private void showOptionsScreen() {
        app.game2.ComicScreen comicScreen = new app.game2.ComicScreen();
        setScreen(comicScreen);
        comicScreen.setResultListener(
            new ResultListener() {
                @Override
                public void onResult(int action, ScreenData data) {
                    if (action == 1) {
                        comicScreen.dispose();
                        showStageSelect();
                    }

                }
            }
        );
    }

    /**
     * Disposes and drops every loaded level, resets the inventory and LevelScreen's static
     * instance, clamps the saved Hrrvccpp index and frees HontuBase's shared texture. The disposed
     * levels must not be used afterwards; clearCurrentLevel also nulls currentLevel.
     */
    private void clearLevels() {
        for (LevelScreen level : levelStack) {
            level.dispose();
        }
        levelStack.clear();

        Inventory.reset();
        LevelScreen.clearInstance();

        // A positive saved index at or beyond the weapon count is set back to 0: with 3 weapons, 3
        // becomes 0 and 2 stays. The count comes from a bag read fresh after the reset above, and
        // the second reset drops that instance again.
        int weaponIndex = GamePrefs.getInstance().getHrrvccpp();
        int weaponCount = Inventory.getInstance().getWeapons().size;
        if (weaponIndex > 0 && weaponIndex >= weaponCount) {
            GamePrefs.getInstance().setHrrvccpp(0);
        }

        Inventory.reset();
        // The static texture is disposed and its field nulled, so a later call's null check skips
        // it.
        Texture temp = HontuBase.atlasTexture;
        if (temp != null) {
            temp.dispose();
            HontuBase.atlasTexture = null;
        }

    }

    /**
     * Title screen. Layer 1 flushes prefs and opens the mini-game menu, layer 2 opens stage
     * selection, and layer 3 opens the options comic.
     */
    private void showTitleScreen() {
        titleScreen = new TitleScreen();
        setScreen(titleScreen);
        titleScreen.setResultListener(
            new ResultListener() {
                @Override
                public void onResult(int layer, ScreenData data) {
                    if (layer == 1) {
                        titleScreen.dispose();
                        titleScreen = null;
                        GamePrefs.getInstance().flush();
                        showMinigameMenu();
                    } else if (layer == 2) {
                        titleScreen = null;
                        showStageSelect();
                    } else if (layer == 3) {
                        titleScreen = null;
                        showOptionsScreen();
                    }

                }
            }
        );
    }

    /**
     * Static pools and singletons outlive this object within the same process, so they are nulled
     * both at initialization and at dispose. The references are only dropped, not disposed.
     */
    private void clearStaticCaches() {
        Bird.pool = null;
        GlueBullet.pool = null;
        SoilBullet.pool = null;
        WaterSplash.splashPool = null;
        Knife.pool = null;
        HitEffect.pool = null;
        DustParticle.pool = null;
        DustEmitter.pool = null;
        RenderCache.cache = null;
        LevelStatics.instance = null;
        MudSplash.pool = null;
        ObjectRegistry.instance = null;
        LavaSmoke.pool = null;
        WaterDrop.pool = null;
        PooledBubble.pool = null;
        LaserBeam.fireEffectTemplate = null;
        PooledActor.pool = null;
    }

    /**
     * Coin shop built around the purchase manager, so setPurchaseManager must have run first. Back
     * flushes prefs and returns to the map. CLOSE_CODE plays the cash sound and applies the same
     * effect as a big_bag purchase: both ObggCounts set to 4, prefs flushed, the shop rebuilt and
     * the purchaser flag set.
     */
    private void showShop() {
        shopScreen = new CoinShopScreen(purchaseManager);
        setScreen(shopScreen);
        shopScreen.setResultListener(
            new ResultListener() {
                @Override
                public void onResult(int param, ScreenData a3) {
                    if (param == MarketScreen.BACK_ACTION) {
                        disposeShop();
                        GamePrefs.getInstance().flush();
                        showWorldMap();
                    } else if (param == CoinShopScreen.CLOSE_CODE) {
                        SoundManager.getInstance().play("cash");
                        GamePrefs.getInstance().setObggCounts(4, 4);
                        GamePrefs.getInstance().flush();
                        if (shopScreen != null) {
                            disposeShop();
                            showShop();
                        }

                        GamePrefs.getInstance().setPurchaser(true);
                        GamePrefs.getInstance().flush();
                    }

                }
            }
        );
        NativeBridge.getInstance().showToast("shop_1");
    }

    /**
     * Level builder for the sub-level paths. Unlike enterLevel, it writes both numbers even when
     * they are zero and leaves soundEnabled and enableFlags at the Config defaults.
     */
    private LevelScreen createLevel(String levelName, int param1, int param2) {
        LevelScreen.Config config = new LevelScreen.Config();
        config.assetManager = assets;
        config.maxLives = param1;
        config.startCoins = param2;
        return ActorFactory.getInstance().create(levelName, config);
    }

    /**
     * Item shop; closing it saves equipment, flushes prefs and returns to the world map.
     */
    private void showExtraScreen() {
        ItemShopScreen extraScreen = new ItemShopScreen();
        setScreen(extraScreen);
        extraScreen.setResultListener(
            new ResultListener() {
                @Override
                public void onResult(int action, ScreenData data) {
                    if (action == 1) {
                        extraScreen.dispose();
                        Inventory.getInstance().saveEquipments();
                        GamePrefs.getInstance().flush();
                        showWorldMap();
                    }

                }
            }
        );
    }

    /**
     * Loads every sub-level the screen names, depth first, and returns how many were added, nested
     * ones included. Empty names and names already loaded are skipped, which also stops a loop
     * where a sub-level names its parent. Each new level gets the parent's start values and is
     * shown as it is created. Example: the root names A and B, and A names C, so the stack becomes
     * root, A, C, B and 3 is returned.
     */
    private int addSubLevels(LevelScreen screen) {
        int count = 0;
        String[] levels = screen.getObjectNames();

        for (String level : levels) {
            if (!level.isEmpty() && !hasLevel(level)) {
                LevelScreen newLevel = createLevel(level, screen.getStartIndex(), screen.getStartX());
                levelStack.add(newLevel);
                setScreen(newLevel);
                ++count;
                count += addSubLevels(newLevel);
            }
        }

        return count;
    }

    /**
     * Shop menu, reused while shopMenu is set. Action 1 disposes it, saves equipment and flushes
     * prefs before returning to the map; action 100 starts the bat level and keeps the menu.
     */
    private void showShopMenu() {
        if (shopMenu == null) {
            shopMenu = new ShopScreen(purchaseManager);
        }

        setScreen(shopMenu);
        shopMenu.setResultListener(
            new ResultListener() {
                @Override
                public void onResult(int action, ScreenData data) {
                    if (action == 1) {
                        shopMenu.dispose();
                        shopMenu = null;
                        Inventory.getInstance().saveEquipments();
                        GamePrefs.getInstance().flush();
                        showWorldMap();
                    } else if (action == 100) {
                        startBatLevel();
                    }

                }
            }
        );
    }

    /**
     * appState 3 stops render from ticking sounds, music and the scheduler before libGDX shuts the
     * app down.
     */
    private void exitGame() {
        Gdx.app.log("PocongHunter3", "exit");
        appState = 3;
        Gdx.app.exit();
    }

    /**
     * Zone picker; action 1 starts the santai level for the chosen zone.
     */
    private void showZoneSelect() {
        BaseScreen screen = new LevelSelectScreen();
        setScreen(screen);
        screen.setResultListener(
            new ResultListener() {
                @Override
                public void onResult(int action, ScreenData data) {
                    if (action == 1) {
                        int level = data.getIntValue();
                        startSantaiLevel(level);
                    }

                }
            }
        );
    }

    /**
     * Clears GameSettings.buildLabel and sends a GET to the server named by the game.server system
     * property. The trimmed response body becomes the label, while failure or cancellation leaves
     * it cleared. libGDX may call this listener off the render thread.
     */
    private void fetchServerTime() {
        GameSettings.buildLabel = "";
        Net.HttpRequest request = new HttpRequestBuilder().newRequest().method("GET")
            .url(System.getProperty("game.server", "https://studio.example") + "/datetime.php")
            .build();
        Gdx.net.sendHttpRequest(
            request, new Net.HttpResponseListener() {
                @Override
                public void handleHttpResponse(Net.HttpResponse result) {
                    String strResult = result.getResultAsString();
                    GameSettings.buildLabel = strResult.trim();
                }

                @Override
                public void failed(Throwable t) {
                }

                @Override
                public void cancelled() {
                }
            }
        );
    }

    /**
     * Loading screen for an operation: 1 for a fresh start, 2 for the reload after the intro
     * chain, and 0 otherwise. Action 2 must come before action 1. Action 2 runs onAssetsLoaded2
     * and then initEverything2, which calls start() on loadingScreen; action 1 disposes and nulls
     * it before routing.
     */
    private void showLoadingScreen(final int operation) {
        loadingScreen = new IntroScreen(assets, operation);
        setScreen(loadingScreen);
        loadingScreen.setResultListener(
            new ResultListener() {
                @Override
                public void onResult(int action, ScreenData data) {
                    if (action == 2) {
                        onAssetsLoaded2();
                        initEverything2();
                    } else if (action == 1) {
                        loadingScreen.dispose();
                        loadingScreen = null;
                        // Operation 1 starts a new game when tutorialShown is set, jumps to the
                        // map when musicEnabled is set, and shows the language screen otherwise.
                        // Operation 2 opens the menu and reports event 4. Any other operation
                        // repairs lost items before showing the menu.
                        if (operation == 1) {
                            if (GameSettings.tutorialShown) {
                                startNewGame();
                            } else if (GameSettings.musicEnabled) {
                                skipToMap();
                            } else {
                                showCheckpoint();
                            }
                        } else if (operation == 2) {
                            showMainMenu();
                            iab.onEvent(4, null);
                            GamePrefs.getInstance().flush();
                        } else {
                            checkLostItems();
                            showMainMenu();
                        }

                    }
                }
            }
        );
    }

    /**
     * Returns the loaded level with that map name, or null when none is loaded.
     */
    private LevelScreen findLevel(String levelName) {
        for (LevelScreen screen: levelStack) {
            if (screen.getMapName().equals(levelName)) {
                return screen;
            }
        }

        return null;
    }

    /**
     * Level list for one stage. Stages 5, 6 and 7 get VolcanoLevel, SlingshotLevel and MazeLevel,
     * and the rest get LevelMapStage, all with the variant stage plus the number. Each start event
     * disposes the list and stops intro.ogg before entering a level. Events 2 to 4 pass the stage
     * as maxLives, while event 5 passes the first value of its int array.
     */
    private void showStageLevels(final int stage) {
        String variant = "stage" + stage;
        if (stage == 5) {
            stageScreen = new VolcanoLevel(stage, variant);
        } else if (stage == 6) {
            stageScreen = new SlingshotLevel(stage, variant);
        } else if (stage == 7) {
            stageScreen = new MazeLevel(stage, variant);
        } else {
            stageScreen = new LevelMapStage(stage, variant);
        }

        setScreen(stageScreen);
        stageScreen.setResultListener(
            new ResultListener() {
                int selectedLevel;

                @Override
                public void onResult(int event, ScreenData data) {
                    if (event == 1) {
                        disposeStage();
                        showWorldMap();
                    } else if (event == 2) {
                        selectedLevel = data.getIntValue();
                        // level files are numbered across stages, ten per stage
                        int levelNumber = selectedLevel + (stage - 1) * 10;
                        // Stage 3 with selected level 4 gives 24 and the map level24; stage 1 with
                        // level 5 gives level05.
                        String levelPrefix = levelNumber < 10 ? "0" : "";
                        String levelName = "level" + levelPrefix + levelNumber;
                        disposeStage();
                        GameHolder.game.stopSound("intro.ogg");
                        startLevelAt(levelName, stage, selectedLevel);
                        // A from_cp string marks the new level's state done after the level is
                        // entered.
                        if (data.getStringValue().equals("from_cp")) {
                            currentLevel.markStateDone();
                        }
                    } else if (event == 3) {
                        // Boss levels are named level_boss plus the stage number and start with
                        // startCoins 11.
                        String levelName = "level_boss" + stage;
                        disposeStage();
                        GameHolder.game.stopSound("intro.ogg");
                        startLevelAt(levelName, stage, 11);
                    } else if (event == 4) {
                        String levelName = data.getStringValue();
                        disposeStage();
                        GameHolder.game.stopSound("intro.ogg");
                        startLevelAt(levelName, stage, 0);
                    } else if (event == 5) {
                        disposeStage();
                        GameHolder.game.stopSound("intro.ogg");
                        // Event 5 carries an int pair plus a map name. The first value becomes
                        // maxLives, and the second is set as coinTotal after entry, overriding the
                        // new config's value.
                        int level = (data.getIntArray())[0];
                        int coins = (data.getIntArray())[1];
                        String levelName = data.getStringValue();
                        startLevelAt(levelName, level, 0);
                        currentLevel.getConfig().coinTotal = coins;
                    }

                }
            }
        );
        GameHolder.game.playMusic("intro.ogg", true);
        NativeBridge.getInstance().showToast("stage_" + stage);
    }

    /**
     * Requires mainMenu to be set; the callers either check it first or are the menu's own
     * listener.
     */
    private void disposeMenu() {
        mainMenu.dispose();
        mainMenu = null;
    }

    /**
     * Comic screen shown when CpmFlag is false; continue starts the intro chain.
     */
    private void showCreditsScreen() {
        BaseScreen screen = new ComicScreen();
        setScreen(screen);
        screen.setResultListener(
            new ResultListener() {
                @Override
                public void onResult(int action, ScreenData data) {
                    if (action == ComicScreen.CONTINUE_ID) {
                        startIntroLevel();
                    }

                }
            }
        );
    }

    /**
     * Clears the levels and forgets the current one. The listener branches read any values they
     * need from currentLevel before calling this.
     */
    private void clearCurrentLevel() {
        clearLevels();
        currentLevel = null;
    }

    /**
     * Starts the i_0 intro level and reports event 3.
     */
    private void startIntroLevel() {
        startLevel("i_0");
        iab.onEvent(3, null);
    }

    /**
     * Does nothing when no map is open. After disposing the map it lowers intro.ogg to 0.5;
     * disposeStage lowers it to 0.1.
     */
    private void disposeMap() {
        if (mapScreen == null) {
            return;
        }

        mapScreen.dispose();
        mapScreen = null;
        GameHolder.game.setSoundVolume("intro.ogg", 0.5F);
    }

    private void disposeShop() {
        shopScreen.dispose();
        shopScreen = null;
    }

    private void disposeStage() {
        if (stageScreen == null) {
            return;
        }

        stageScreen.dispose();
        stageScreen = null;
        GameHolder.game.setSoundVolume("intro.ogg", 0.1F);
    }

    /**
     * Second result of the loading screen, run right after onAssetsLoaded2. Static caches are
     * cleared before the shared managers and factories are set up. ImageFactory gets a path
     * resolver plus the downloaded-asset folder as a second source, and loadingScreen.start()
     * continues the loading screen. Setting appState to 2 then lets render tick, and finally the
     * inventory is brought in line with saved progress and event 16 is sent.
     */
    private void initEverything2() {
        Gdx.app.log("PocongHunter3", "initEverything()");
        clearStaticCaches();
        BaseActor.setDefaultSize(512, 512);
        boolean debugEnabled = GameSettings.debugEnabled;
        LevelStats.init(GamePrefs.getInstance());
        MapAssetManager.resetInstance();
        SpineMeshActor.init();
        ImageFactory.init(
            assets, new PathResolver() {
                @Override
                public String resolve2(String path) {
                    // Language 0 adds an _en suffix to image paths, so title becomes title_en;
                    // other languages keep the path unchanged.
                    return GamePrefs.getInstance().getLang() == 0 ? path + "_en" : path;
                }
            }
        );
        ImageFactory.addSource(new AssetManager(new AbsoluteFileHandleResolver()),
            GameSettings.pendingMessage + "/cache_assets/");
        loadingScreen.start();
        appState = 2;
        // With vibrationEnabled set and the Ppggrrsst value at least 1, weapon 1 (then selected),
        // equipment 1 and equipment 8 are added when absent, with a save after each.
        if (GameSettings.vibrationEnabled && GamePrefs.getInstance().getPpggrrsstValue() >= 1) {
            if (Inventory.getInstance().countWeapons(1) == 0) {
                Inventory.getInstance().addWeapon(Weapon.forId(1));
                Inventory.getInstance().setSelectedWeapon(0);
                Inventory.getInstance().saveAll();
            }

            if (Inventory.getInstance().getEquipment(1) == null) {
                Inventory.getInstance().addEquipment(ChatEffect.create(1, 1.0F));
                Inventory.getInstance().saveAll();
            }

            if (Inventory.getInstance().getEquipment(8) == null) {
                Inventory.getInstance().addEquipment(ChatEffect.create(8, 1.0F));
                Inventory.getInstance().saveAll();
            }
        }

        grantProgressItems();
        Gdx.app.log("PocongHunter3", "init completed");
        iab.onEvent(16, null);
        System.gc();
    }

    /**
     * Repairs a returning save. From a Ppggrrsst value of 1 upward, a missing weapon 1 or flag
     * equipment is given back; past stage 6 level 3, a missing equipment 8 is given back. Each
     * repair is reported through openLink with a LOST message.
     */
    private void checkLostItems() {
        if (GamePrefs.getInstance().getPpggrrsstValue() > 0) {
            if (!Inventory.getInstance().hasWeapon(1)) {
                Inventory.getInstance().addWeapon(Weapon.forId(1));
                Inventory.getInstance().setSelectedWeapon(0);
                NativeBridge.getInstance().openLink("LOST stick");
            }

            if (Inventory.getInstance().getFlagEquipment() == null) {
                Inventory.getInstance().addEquipment(ChatEffect.create(1, 1.0F));
                NativeBridge.getInstance().openLink("LOST lantern");
            }
        }

        if (GamePrefs.getInstance().getPpggrrsstValue() >= 6
            && (GamePrefs.getInstance().getPpggrrsstValue() != 6
            || GamePrefs.getInstance().getPggllvvValue() > 3)) { // slingshot
            if (!Inventory.getInstance().hasEquipment(8)) { // grant slingshot
                Inventory.getInstance().addEquipment(ChatEffect.create(8, 1.0F));
                NativeBridge.getInstance().openLink("LOST slingshot");
            }
        }

    }

    /**
     * True when any loaded level has that map name.
     */
    private boolean hasLevel(String levelName) {
        for (LevelScreen level : levelStack) {
            if (level.getMapName().equals(levelName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Starts loading the downloaded atlases with a fresh absolute-path manager, queuing only files
     * that exist. cacheLoading is set even when nothing was queued. In that case render finds
     * update() done on its first check and calls loadAtlases with the empty manager, which keeps
     * the current atlases and only rebuilds the fonts.
     */
    public void loadCachedAtlas2() {
        Gdx.app.log("PocongHunter3", "loadCachedAtlas()");
        cacheAssets = new AssetManager(new AbsoluteFileHandleResolver());
        if (Gdx.files.absolute(GameSettings.pendingMessage + "/cache_assets/atlas/level.atlas").exists()) {
            cacheAssets.load(GameSettings.pendingMessage + "/cache_assets/atlas/level.atlas", TextureAtlas.class);
        }

        if (Gdx.files.absolute(GameSettings.pendingMessage + "/cache_assets/atlas/ui.atlas").exists()) {
            cacheAssets.load(GameSettings.pendingMessage + "/cache_assets/atlas/ui.atlas", TextureAtlas.class);
        }

        cacheLoading = true;
    }

    /**
     * Forwarded to the main menu only while one is shown; otherwise the call is ignored.
     */
    public void setMusicEnabled(boolean enabled) {
        if (mainMenu != null) {
            mainMenu.setSettingsSoundEnabled(enabled);
        }

    }

    /**
     * Rebuilds the main menu only when one is shown.
     */
    public void resetMenu() {
        if (mainMenu != null) {
            disposeMenu();
            showMainMenu();
        }

    }

    public void setMenuSettings(MenuSettings menuSettings) {
        if (mainMenu != null) {
            mainMenu.setSettingsSkin(menuSettings);
        }

    }

    /**
     * Imports an encoded save into GamePrefs, re-initializes LevelStats from it and flushes,
     * logging the prefs before and after the flush. An open main menu is rebuilt so that it
     * reflects the imported data.
     */
    public void restoreSaveData(String saveData) {
        GamePrefs.getInstance().importEncoded(saveData);
        // The bag is read again from the imported data, so the flush keeps it.
        Inventory.reset();
        Gdx.app.log("PocongHunter3", "data content 1 : ");
        Gdx.app.log("PocongHunter3", (GamePrefs.getInstance().exportFormatted()));
        LevelStats.init(GamePrefs.getInstance());
        GamePrefs.getInstance().flush();
        Gdx.app.log("PocongHunter3", "data content 2 : ");
        Gdx.app.log("PocongHunter3", (GamePrefs.getInstance().exportFormatted()));
        Gdx.app.log("PocongHunter3", "onRestoreSaveData");
        if (mainMenu != null) {
            disposeMenu();
            showMainMenu();
        }

    }

    /**
     * A stored pending callback runs once first. Inside a level, the level's overlay is updated;
     * on the world map, the reward time is saved and the map rebuilt. Other screens get no further
     * handling.
     */
    public void handleBack() {
        if (audioCallback != null) {
            audioCallback.onComplete();
            audioCallback = null;
        }

        if (currentLevel != null) {
            currentLevel.updateOverlay();
        } else if (mapScreen != null) {
            mapScreen.saveRewardTime();
            disposeMap();
            showWorldMap();
        }

    }

    /**
     * Must be called before any shop is shown, because the shops receive the manager when they are
     * built. It also installs the purchase listener at once.
     */
    public void setPurchaseManager(PurchaseManager purchaseManager) {
        this.purchaseManager = purchaseManager;
        setupPurchaseListener();
    }

    /**
     * Startup, in order: event 13, back-key capture, the two base atlases queued, prefs loaded,
     * server time requested, setup for vibrationEnabled and tutorialShown, music player chosen and
     * sounds configured. The loading screen is shown last, and the asset download is started after
     * it when enabled.
     */
    @Override
    public void create() {
        super.create();
        iab.onEvent(13, null);
        // Key code 4 is libGDX's Keys.BACK, so the back key reaches the game instead of the
        // system.
        Gdx.input.setCatchKey(4, true);
        assets = new AssetManager();
        assets.load("atlas/level.atlas", TextureAtlas.class);
        assets.load("atlas/ui.atlas", TextureAtlas.class);
        GamePrefs.getInstance();
        fetchServerTime();
        if (GameSettings.vibrationEnabled) {
            if (GamePrefs.getInstance().getLang() == -1) {
                GamePrefs.getInstance().setLanguage(1);
            }

            new ModLoader();
        }

        // tutorialShown forces language 1 and grants equipment 8 and 9, skins 1 to 8, the eight
        // listed hats and glasses 1.
        if (GameSettings.tutorialShown) {
            GamePrefs.getInstance().setLanguage(1);
            Inventory.getInstance().addEquipment(ChatEffect.create(8, 1.0F));
            Inventory.getInstance().addEquipment(ChatEffect.create(9, 1.0F));
            Inventory.getInstance().addCharm(Skin.forId(1));
            Inventory.getInstance().addCharm(Skin.forId(2));
            Inventory.getInstance().addCharm(Skin.forId(3));
            Inventory.getInstance().addCharm(Skin.forId(4));
            Inventory.getInstance().addCharm(Skin.forId(5));
            Inventory.getInstance().addCharm(Skin.forId(6));
            Inventory.getInstance().addCharm(Skin.forId(7));
            Inventory.getInstance().addCharm(Skin.forId(8));
            Inventory.getInstance().addRelic(Hat.forId(Hat.capingHatId));
            Inventory.getInstance().addRelic(Hat.forId(Hat.scoutHatId));
            Inventory.getInstance().addRelic(Hat.forId(Hat.kancilHatId));
            Inventory.getInstance().addRelic(Hat.forId(Hat.redHatId));
            Inventory.getInstance().addRelic(Hat.forId(Hat.metalHatId));
            Inventory.getInstance().addRelic(Hat.forId(Hat.batHatId));
            Inventory.getInstance().addRelic(Hat.forId(Hat.gembelHatId));
            Inventory.getInstance().addRelic(Hat.forId(Hat.minerHatId));
            Inventory.getInstance().addTrinket(Glasses.forId(1));
        }

        Gdx.app.log("PocongHunter3", "data content : ");
        Gdx.app.log("PocongHunter3", (GamePrefs.getInstance().exportFormatted()));
        // GameHolder.game is static and may still hold a player from an earlier run, so it is
        // disposed before a new one is made.
        if (GameHolder.game != null) {
            GameHolder.game.dispose();
        }

        // The miniaudio player is used only when GameSettings.paused is set and the save enables
        // miniaudio; the sound manager is then started in mode 1 to match.
        if (GameSettings.paused && GamePrefs.getInstance().isMiniaudio()) {
            GameHolder.game = new MiniaudioMusicPlayer("musics");
            Gdx.app.log("PocongHunter3", "Using miniaudio");
        } else {
            GameHolder.game = new BoneRelic("musics");
            Gdx.app.log("PocongHunter3", "Using default music");
        }

        GameHolder.game.addSearchPath("musics_2");
        GameHolder.game.setMuted(GamePrefs.getInstance().isMmttuid());
        // Any saved Ppggrrsst value above 0 sets CpmFlag, so a save with progress skips the intro
        // chain.
        if (GamePrefs.getInstance().getPpggrrsstValue() > 0) {
            GamePrefs.getInstance().setCpmFlag(true);
        }

        // Operation 1 is chosen when musicEnabled or tutorialShown is set or CpmFlag is missing;
        // otherwise operation 0, which repairs lost items on the way to the menu. Example: a save
        // without CpmFlag and neither setting gets 1 and then the language screen.
        boolean startNewGame = !GamePrefs.getInstance().isCpmFlag();
        boolean startFresh = GameSettings.musicEnabled || GameSettings.tutorialShown || startNewGame;
        iab.onEvent(1, null);
        boolean useMiniaudio = GameHolder.game instanceof MiniaudioMusicPlayer;
        SoundManager.initialize(assets, "sounds", useMiniaudio ? 1 : 0);
        SoundManager.getInstance().setPaused(GamePrefs.getInstance().isMmttuid());
        SoundManager.getInstance().loadConfig(Gdx.files.internal("soundmap.csv"));
        SoundManager.getInstance().loadChild("sounds_2", Gdx.files.internal("soundmap_2.csv"));
        showLoadingScreen(startFresh ? 1 : 0);
        // The download starts only with autoSave set and a non-empty pendingMessage folder, and
        // the stored server_sig is passed in. A completed download stores the new signature. Both
        // callbacks restart the cached-atlas load, so render swaps in the new atlases.
        if (GameSettings.autoSave && !GameSettings.pendingMessage.isEmpty()) {
            serverDownloader = new ServerAssetDownloader(
                System.getProperty("game.server", "https://studio.example") + "/pocong3/assets/",
                GameSettings.pendingMessage,
                "cache_assets/"
            );
            serverDownloader.setSignature(GamePrefs.getInstance().getString("server_sig", ""));
            serverDownloader.setListener(
                new DownloadListener() {
                    @Override
                    public void onCompleted(String name) {
                        Gdx.app.log("PocongHunter3", "on download completed, sig : " + name);
                        GamePrefs.getInstance().putString("server_sig", name);
                        loadCachedAtlas2();
                    }

                    @Override
                    public void onCached() {
                        Gdx.app.log("PocongHunter3", "on server assets cached");
                        loadCachedAtlas2();
                    }
                }
            );
            serverDownloader.start();
        }

    }

    @Override
    public void dispose() {
        // Later calls return at once. The first call releases the purchase manager, drops iab and
        // clears static caches. It then disposes the factories, managers, fonts, spine cache and
        // music player, nulling each field it frees.
        if (disposed) {
            return;
        }

        disposed = true;
        Gdx.app.log("PocongHunter3", "Dispose");
        super.dispose();
        if (purchaseManager != null) {
            purchaseManager.dispose();
        }

        iab = null;
        clearStaticCaches();
        ImageFactory.disposeInstance();
        SoundManager.releaseInstance();
        MapAssetManager.disposeInstance();
        BaseActor.releaseSharedBuffers();
        if (assets != null) {
            assets.dispose();
            assets = null;
        }

        if (cacheAssets != null) {
            cacheAssets.dispose();
            cacheAssets = null;
        }

        ParticleCache.release();
        Fonts.disposeFonts();
        SpineActor.clearCache();
        if (GameHolder.game != null) {
            GameHolder.game.dispose();
            GameHolder.game = null;
        }

    }

    /**
     * Stops the music player's playback while the app is paused; resume restarts it.
     */
    @Override
    public void pause() {
        super.pause();
        if (GameHolder.game != null) {
            GameHolder.game.stopAll();
        }

    }

    @Override
    public void render() {
        super.render();
        // Polls the cached-atlas load once per frame; because the && short-circuits, update() is
        // not called once the flag is cleared.
        if (cacheLoading && cacheAssets.update()) {
            cacheLoading = false;
            loadAtlases(cacheAssets);
        }

        // Sounds, music and the scheduler are advanced by the frame delta only while appState is
        // 2.
        if (appState == 2) {
            float dt = Gdx.graphics.getDeltaTime();
            SoundManager.getInstance().setVolume(dt);
            GameHolder.game.setVolume2(dt);
            scheduler.update(dt);
        }

    }

    @Override
    public void resume() {
        super.resume();
        if (GameHolder.game != null) {
            GameHolder.game.resumeAll();
        }

    }

}
