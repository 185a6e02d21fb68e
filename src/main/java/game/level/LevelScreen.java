package game.level;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.maps.MapLayer;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.MapProperties;
import com.badlogic.gdx.maps.objects.EllipseMapObject;
import com.badlogic.gdx.maps.objects.PolygonMapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;

import java.util.HashMap;
import java.util.Map;

import com.ralronix.poconghunter3.GamePrefs;

import app.collision.ActorStage;
import app.collision.CameraController;
import app.collision.GameActor;
import app.events.IdGenerator;
import app.events.NotifyingGroup;
import app.game4.AssetFiles;
import app.game4.ButtonFactory;
import app.game4.GameSettings;
import app.game4.Inventory;
import app.game4.MapAssetManager;
import app.game4.SoundManager;
import app.ids.Weapon;
import app.items.FlagEquipment;
import app.maps.MapUtils;
import app.screen.TweenManager;
import game.enemy.BaseEnemy;
import game.enemy.BatEnemy;
import game.enemy.CrowEnemy;
import game.enemy.EnemyBoss;
import game.enemy.KuntiEnemy;
import game.enemy.NinjaEnemy;
import game.enemy.RopeEnemy;
import game.enemy.SlingshotEnemy;
import game.enemy.ThrowerEnemy;
import game.enemy.Tuyul;
import game.enemy.TuyulEnemy;
import game.enemy.WeaponSeekerEnemy;
import game.enemy.ScreamEnemy;
import game.enemy.CharacterActor;
import game.enemy.Hero;
import game.enemy.Npc;
import game.effect.ChatEffect;
import game.enemy.Pickup;
import game.objects.GameObject;
import game.hud.CoinRewardDialog;
import game.hud.DialogBox;
import game.hud.DialogPanel;
import game.hud.InventoryDialog;
import game.hud.DirectionPad;
import game.hud.GameOverDialog;
import game.hud.JoystickPad;
import game.hud.LanternButton;
import game.hud.LifeBar;
import tiled.TileLayerActor;

/**
 * A platform level: the map tiled/NAME.tmx with its tile layers drawn, the actors built from its
 * objects, the hero at its start object, the HUD and the level's flow (pickups, checkpoints,
 * doors to other maps, death and the finish). Scenes extend it and override its hooks.
 * Results go to the ResultListener: ACTION_RESTART once loaded, EVENT_POPUP through a door,
 * TYPE_SWITCH through a switch, DEFAULT_MAP_ID after death, EVENT_RESTART to quit and
 * TYPE_PORTAL when finished.
 */
public class LevelScreen extends ActorStage {

    public static final int ACTION_RETURN = IdGenerator.nextId();
    public static final int ACTION_RESTART = IdGenerator.nextId();
    public static final int ACTION_MENU = IdGenerator.nextId();
    public static final int EVENT_POPUP = IdGenerator.nextId();
    public static final int EVENT_RESTART = IdGenerator.nextId();
    public static final int TYPE_SWITCH = IdGenerator.nextId();
    public static final int TYPE_PORTAL = IdGenerator.nextId();
    public static final int DEFAULT_MAP_ID = IdGenerator.nextId();

    /** Coins of the running level chain; GameController resets it to 10 on a new chain. */
    public static int totalCoins;
    /** The last checkpoint the hero touched, in whichever map of the chain. */
    private static Checkpoint playerInstance;

    /** What GameController passes to a new level. */
    public static class Config {
        public boolean soundEnabled;
        public boolean enableFlags;
        public AssetManager assetManager;
        /** The level number within its stage. */
        public int startCoins;
        /** The stage number. */
        public int maxLives;
        public int coinTotal;
    }

    protected final String mapName;
    protected final Config config;
    public Hero player;
    public final TweenManager scheduler = new TweenManager();
    protected CameraController cameraController;
    protected TiledMap tiledMap;
    protected final EnemyFactory enemyFactory = new EnemyFactory();
    /** Every actor built from the map or added with addToWorld, in order. */
    protected final Array<GameActor> actorList = new Array<>();
    protected final Array<BaseEnemy> enemyList = new Array<>();
    protected final Rectangle levelBounds = new Rectangle();
    protected float mapWidth;
    protected float mapHeight;
    protected Group hud;
    /** The exit of the map: reaching it finishes the level. */
    protected GameActor extraActor;
    protected boolean inputLocked;

    private final Map<Integer, MapObject> objectsById = new HashMap<>();
    /** The map objects enemies were built from, to build them again. */
    protected final Array<MapObject> mapObjects = new Array<>();
    /** The gates of the map (gate objects). */
    protected final Array<GameActor> gateList = new Array<>();
    /** The zones of the map that bound its bosses (zone objects). */
    protected final Array<ZoneRect> constraintList = new Array<>();
    /** The stones of the map (stone objects). */
    protected final Array<GameActor> blockerList = new Array<>();
    /** The level's message line. */
    protected NotificationPanel toast;
    /** The open bag or action menu. */
    protected InventoryDialog actionMenu;
    /** The open "Quit?" menu: play stays held behind it. */
    private game.hud.Dialog quitMenu;
    /** What killed the hero, for the game-over dialog. */
    protected final DeathMessage deathMessage = new DeathMessage();
    /** The reward dialog of the finished level. */
    protected CoinRewardDialog scoreBoard;
    /** 0 while loading, 1 in play, 2 once failed or finished; scenes use others for cutscenes. */
    protected int gameState;
    /** The map's music (its "music" property), or null. */
    protected Music levelMusic;
    /** The level's config, tiled/NAME.xml: backdrop, parallax, music, ambience, rain, fog and thunder. */
    protected LevelConfig levelConfig;
    /** The config's music and the map's music zones (music objects). */
    protected TouchZones touchZones;
    private TiledMapView parallaxView;
    private app.game4.CloudLayer cloudLayer;
    private ShadowRenderer shadowRenderer;
    private float thunderTimer;
    private float[] soundTimers;
    /** The speed of the world, 1 normally. */
    protected float timeScale = 1f;
    /** The map's enemy spawner, if it has one. */
    protected Spawner enemySpawner;
    private ColorPanel fadeOverlay;
    private PasswordDialog passwordDialog;
    private boolean cameraEnabled = true;
    /** The coins collected in this level. */
    private int levelCoins;
    /** The HUD's action button. */
    protected Actor focusActor;
    private final Array<String> linkedMaps = new Array<>();
    private final GameActor.ActorListener actorListener = (actor, eventId, data) -> onActorEvent(actor, eventId, data);
    private final Array<GameActor.ActorListener> handlers = new Array<>();
    protected DialogBox dialogBox;
    private Array<LevelScreen> otherLevels;
    private Runnable readyCallback;
    private boolean loaded;
    /** A map with a "dark" layer is dark: its characters stand in the dark. */
    private boolean dark;
    private boolean finished;
    private float startX;
    private float startY;
    private float shakeTime;
    private float shakePower;
    private DirectionPad directionPad;
    protected JoystickPad leftJoystick;
    private game.hud.LabelledIcon coinCounter;
    private LifeBar lifeBar;
    private LanternButton lanternButton;
    private game.hud.ActorStack wornPieces;
    private final Map<ChatEffect, game.hud.ItemRowWidget> wornRows = new HashMap<>();
    private game.hud.KerisGauge kerisGauge;
    private Weapon gaugeWeapon;
    private game.hud.NameLabels nameLabels;
    private final Map<Npc, game.hud.ModelButtonGroup> talkButtons = new HashMap<>();
    protected Actor menuOverlay;
    /** The seconds played in this level, shown when the hero dies. */
    private float playTime;
    /** The level the hero came from and the door's data he came in with (restoreState). */
    private String entryLevel;
    private app.screen.BaseScreen.ScreenData entryData;

    public LevelScreen(String mapName, Config config) {
        this.mapName = mapName;
        this.config = config;
    }

    public static Checkpoint getPlayerInstance() {
        return playerInstance;
    }

    public static void clearInstance() {
        playerInstance = null;
    }

    public String getMapName() {
        return mapName;
    }

    public Config getConfig() {
        return config;
    }

    /** The stage number the level was started with. */
    public int getStartIndex() {
        return config.maxLives;
    }

    /** The level number within the stage. */
    public int getStartX() {
        return config.startCoins;
    }

    public Hero getPlayer() {
        return player;
    }

    /** The names of the maps this map's doors and switches lead to. */
    public String[] getObjectNames() {
        String[] names = new String[linkedMaps.size];
        for (int i = 0; i < linkedMaps.size; i++) {
            names[i] = linkedMaps.get(i);
        }
        return names;
    }

    public void setOtherPlayers(Array<LevelScreen> levels) {
        otherLevels = levels;
    }

    public void setReadyCallback(Runnable callback) {
        readyCallback = callback;
        if (loaded && callback != null) {
            scheduler.addOneShot(0f, callback);
        }
    }

    /** The level was started "from the checkpoint": the hero goes to the map's first checkpoint. */
    public void markStateDone() {
        for (GameActor actor : actorList) {
            if (actor instanceof Checkpoint) {
                Checkpoint checkpoint = (Checkpoint) actor;
                checkpoint.light();
                playerInstance = checkpoint;
                respawnHero(checkpoint);
                return;
            }
        }
    }

    @Override
    protected void initScreen() {
        super.initScreen();
        cameraController = physics;
        cameraController.setLocked(!cameraEnabled);
        buildHud();
        loadLevel();
        loaded = true;
        gameState = 1;
        if (readyCallback != null) {
            scheduler.addOneShot(0f, readyCallback);
        }
        // Reported on the first frame, once GameController listens: it links the sub-maps.
        scheduler.addOneShot(0f, () -> sendResult(ACTION_RESTART));
    }

    // ------------------------------------------------------------------ loading

    /** Loads the map, builds its layers and objects and places the hero. Scenes extend it. */
    protected void loadLevel() {
        tiledMap = MapAssetManager.getInstance().loadMap("tiled/" + mapName + ".tmx");
        MapProperties props = tiledMap.getProperties();
        mapWidth = MapUtils.getInt(props, "width") * MapUtils.getInt(props, "tilewidth");
        mapHeight = MapUtils.getInt(props, "height") * MapUtils.getInt(props, "tileheight");
        levelBounds.set(0, 0, mapWidth, mapHeight);
        cameraController.setBounds(levelBounds);
        initSpatialIndex(mapWidth, mapHeight, 10);
        dark = tiledMap.getLayers().get("dark") != null;

        for (MapLayer layer : tiledMap.getLayers()) {
            if (layer instanceof TiledMapTileLayer) {
                TileLayerActor tiles = new TileLayerActor(batch, tiledMap, (TiledMapTileLayer) layer, camera);
                tiles.setLightLevel(MapUtils.getFloat(layer.getProperties(), "light", 1f));
                tiles.setVisible(layer.isVisible());
                addToMainStage(tiles);
            } else if ("collision".equals(layer.getName())) {
                for (MapObject object : layer.getObjects()) {
                    addStaticBody(createBody(object));
                }
            } else {
                for (MapObject object : layer.getObjects()) {
                    objectsById.put(MapUtils.getInt(object.getProperties(), "id", -1), object);
                    createEntityFromObject(object);
                }
            }
        }
        joinZones();

        if (player == null) {
            attachPlayer(createWorld());
            onPlayerCreated();
        }
        player.setPosition(startX, startY);
        cameraController.setPosition(startX, startY);
        String music = MapUtils.getString(props, "music", "");
        if (!music.isEmpty() && AssetFiles.resolveFile("music/" + music).exists()) {
            levelMusic = Gdx.audio.newMusic(AssetFiles.resolveFile("music/" + music));
            levelMusic.setLooping(true);
            if (config.soundEnabled) {
                levelMusic.play();
            }
        }
        loadLevelConfig();
    }

    /**
     * Reads the level's config: the backdrop and the parallax map behind the tile layers, fog
     * clouds, rain splashes on the platform tops, thunder and ambient sounds at random, the music
     * with the map's music zones (music objects: track in "music", "once" to play it once until a
     * retry); then the shadows under the level's actors.
     */
    protected void loadLevelConfig() {
        levelConfig = new LevelConfig("tiled/" + mapName + ".xml");
        if (!levelConfig.background.isEmpty()) {
            fitActor(app.screen.ImageFactory.image("bgs/" + levelConfig.background), true, false);
        }
        if (!levelConfig.parallaxLayer.isEmpty()) {
            parallaxView = new TiledMapView(levelConfig.parallaxLayer, levelConfig.parallaxScale, levelConfig.parallaxLight);
            backgroundStage.addActor(parallaxView);
            // The backdrop shows through the parallax map's empty parts.
            skipBlending = true;
        }
        if (levelConfig.fogAmount > 0) {
            cloudLayer = new app.game4.CloudLayer(levelBounds, levelConfig.fogAmount, getScreenWidth(), getScreenHeight());
            for (Object fog : cloudLayer.getSprites()) {
                addToMainStage((Actor) fog);
            }
        }
        if (levelConfig.rainAmount > 0) {
            TargetFinder rain = new TargetFinder(mapWidth / 2, mapHeight / 2, mapWidth / 2, this, camera, levelConfig.rainAmount);
            addToWorld(rain);
            rain.collectPoints(new Array());
        }
        thunderTimer = MathUtils.random(levelConfig.thunderMinDelay, levelConfig.thunderMaxDelay);
        soundTimers = new float[levelConfig.sounds.size];
        for (int i = 0; i < soundTimers.length; i++) {
            String[] sound = ((String) levelConfig.sounds.get(i)).split(",");
            soundTimers[i] = MathUtils.random(Float.parseFloat(sound[1]), Float.parseFloat(sound[2]));
        }
        touchZones = new TouchZones(levelConfig.music);
        for (MapLayer layer : tiledMap.getLayers()) {
            for (MapObject object : layer.getObjects()) {
                if ("music".equals(object.getName())) {
                    touchZones.addZone(MapUtils.getString(object.getProperties(), "music", ""), getObjectBounds(object),
                            MapUtils.getBoolean(object.getProperties(), "once", false));
                }
            }
        }
        shadowRenderer = new ShadowRenderer(this, mainStage);
        shadowRenderer.setActors(actorList);
    }

    /**
     * Every frame: the parallax map moves with the camera at its scale, the fog drifts, thunder
     * and ambient sounds come at random, the music follows the hero's zone and the shadows their
     * actors.
     */
    private void updateLevelConfig(float delta) {
        if (parallaxView != null) {
            parallaxView.setPosition(-(camera.position.x - getScreenWidth() / 2) * levelConfig.parallaxScale,
                    -(camera.position.y - getScreenHeight() / 2) * levelConfig.parallaxScale);
        }
        if (cloudLayer != null) {
            cloudLayer.update(delta, camera);
        }
        if (levelConfig.thunderEnabled) {
            thunderTimer -= delta;
            if (thunderTimer < 0) {
                playThunderStorm();
                thunderTimer = MathUtils.random(levelConfig.thunderMinDelay, levelConfig.thunderMaxDelay);
            }
        }
        for (int i = 0; i < soundTimers.length; i++) {
            soundTimers[i] -= delta;
            if (soundTimers[i] < 0) {
                String[] sound = ((String) levelConfig.sounds.get(i)).split(",");
                SoundManager.getInstance().playWithVolume(sound[0], Float.parseFloat(sound[3]));
                soundTimers[i] = MathUtils.random(Float.parseFloat(sound[1]), Float.parseFloat(sound[2]));
            }
        }
        if (player != null) {
            touchZones.update(player.getX(), player.getY());
        }
        shadowRenderer.updatePositions(cameraController);
    }

    /** The hero of the level was created. */
    protected void onPlayerCreated() {
    }

    /**
     * A trap zone starts the stone traps of its index; a frog zone steers the frogs that stand in
     * it; a switch door and a gate controller shut and open the gates of their own index.
     */
    private void joinZones() {
        for (GameActor zone : actorList) {
            for (int i = 0; i < actorList.size; i++) {
                GameActor other = actorList.get(i);
                if (zone instanceof TrapZone && other instanceof StoneTrap && objectsById.containsKey(other.getId())
                        && MapUtils.getInt(objectsById.get(other.getId()).getProperties(), "index", 0) == ((TrapZone) zone).getZoneId()) {
                    ((TrapZone) zone).addTrap((StoneTrap) other);
                } else if (zone instanceof app.scenery.FrogZone && other instanceof app.scenery.Frog
                        && other.getX() > zone.getLeft() && other.getX() < zone.getRight()) {
                    ((app.scenery.FrogZone) zone).addFrog((app.scenery.Frog) other);
                } else if (zone instanceof SwitchDoor && other instanceof AnimatedGate
                        && ((AnimatedGate) other).getIndex() == ((SwitchDoor) zone).getPriority()) {
                    ((SwitchDoor) zone).addSwitch((AnimatedGate) other);
                } else if (zone instanceof GateController && other instanceof AnimatedGate
                        && ((AnimatedGate) other).getIndex() == ((GateController) zone).getPriority()) {
                    ((GateController) zone).addSwitch((AnimatedGate) other);
                }
            }
            if (zone instanceof TrapZone) {
                // A stone trap starts as the world takes it in (GameActor.start): its zone puts it
                // back until the hero steps in.
                ((TrapZone) zone).reset();
            }
        }
    }

    /** A solid static body with the bounds of the map object. */
    protected GameActor createBody(MapObject object) {
        Rectangle r = getObjectBounds(object);
        GameActor body = new GameActor();
        body.setBodySize(r.width, r.height);
        body.setPosition(r.x + r.width / 2, r.y + r.height / 2);
        body.setDynamic(false);
        body.setGravityScale(0);
        return body;
    }

    protected static Rectangle getObjectBounds(MapObject object) {
        if (object instanceof RectangleMapObject) {
            return ((RectangleMapObject) object).getRectangle();
        } else if (object instanceof PolygonMapObject) {
            return ((PolygonMapObject) object).getPolygon().getBoundingRectangle();
        } else if (object instanceof EllipseMapObject) {
            com.badlogic.gdx.math.Ellipse e = ((EllipseMapObject) object).getEllipse();
            return new Rectangle(e.x, e.y, e.width, e.height);
        }
        MapProperties p = object.getProperties();
        return new Rectangle(MapUtils.getFloat(p, "x"), MapUtils.getFloat(p, "y"),
                MapUtils.getFloat(p, "width"), MapUtils.getFloat(p, "height"));
    }

    /**
     * Builds the actor a map object names: start (the hero's feet), an EnemyFactory name,
     * checkpoint, door (map, index: the id of the object to arrive at), coin (value), exit,
     * trigger and switch (map, index, dir), spawner (enemy), npc (npc, dialog), lever (index),
     * water and rockfall (interval); the object's id becomes the actor's. Scenes override it for
     * their own objects and call super for the rest.
     */
    protected void createEntityFromObject(MapObject object) {
        String name = object.getName();
        if (name == null) {
            return;
        }
        MapProperties p = object.getProperties();
        Rectangle r = getObjectBounds(object);
        float x = r.x + r.width / 2;
        float y = r.y + r.height / 2;
        int id = MapUtils.getInt(p, "id", -1);

        if (name.equals("start") || name.equals("hero")) {
            startX = x;
            startY = r.y + 45;
        } else if (enemyFactory.isEnemyName(name)) {
            mapObjects.add(object);
            createEnemyFromObject(object);
        } else if (name.startsWith("checkpoint")) {
            Checkpoint checkpoint = new Checkpoint(mapName);
            checkpoint.setPosition(x, r.y + checkpoint.getHeight() / 2);
            checkpoint.setId(id);
            addToWorld(checkpoint);
        } else if (name.startsWith("door") && !name.equals("door_stone")) {
            // door_stone is no door but the stone VillageUndergroundScreen cracks open.
            String target = MapUtils.getString(p, "map", "");
            Door door = new Door(x, r.y + r.height / 2, target, MapUtils.getInt(p, "index", 0));
            if (p.containsKey("text")) {
                // A door with a text is a CodeBox: a merchant's door_tent carries his goods (TentDoorScene).
                door = (Door) createProp("code_box", p, r, x, y);
                door.setPosition(x, r.y + r.height / 2);
            }
            door.setName(name);
            door.setId(id);
            door.setBodySize(r.width, r.height);
            addToWorld(door);
            if (!target.isEmpty() && !linkedMaps.contains(target, false)) {
                linkedMaps.add(target);
            }
        } else if (name.equals("coin")) {
            Pickup coin = new Pickup(MapUtils.getInt(p, "value", 1), 20, 0);
            Actor coinImage = app.screen.ImageFactory.atlasImage(app.game4.Atlases.levelAtlas, "coin");
            coin.addActor(coinImage);
            coinImage.setPosition(-coinImage.getWidth() / 2, -coinImage.getHeight() / 2);
            coin.setPosition(x, y);
            coin.setId(id);
            addToWorld(coin);
        } else if (name.equals("exit") || name.equals("trigger") || name.equals("switch")) {
            TriggerZone zone = new TriggerZone(r.width, r.height, MapUtils.getInt(p, "index", id));
            zone.setName(name);
            zone.setId(id);
            zone.setPosition(x, y);
            zone.setGravityScale(0);
            addToWorld(zone);
            if (name.equals("exit")) {
                extraActor = zone;
            }
            String target = MapUtils.getString(p, "map", "");
            if (name.equals("switch") && !target.isEmpty() && !linkedMaps.contains(target, false)) {
                linkedMaps.add(target);
            }
        } else if (name.equals("spawner")) {
            Spawner spawner = new Spawner(MapUtils.getString(p, "enemy", ""), id);
            enemySpawner = spawner;
            spawner.setPosition(x, y);
            addToWorld(spawner);
        } else if (name.equals("npc")) {
            String npcId = MapUtils.getString(p, "npc", "npc");
            Npc npc = createNpc(npcId);
            npc.setDialogText(MapUtils.getString(p, "dialog", npc.getDialogText()));
            npc.setPosition(x, r.y + npc.getHeight() / 2);
            npc.setId(id);
            addToWorld(npc);
            onNpcCreated(npcId);
        } else if (name.equals("lever")) {
            Lever lever = new Lever(MapUtils.getInt(p, "index", 0));
            lever.setPosition(x, y);
            lever.setId(id);
            addToWorld(lever);
        } else if (name.equals("water")) {
            WaterBody water = new WaterBody(r.width, r.height);
            water.setPosition(x, y);
            addToWorld(water);
        } else if (name.equals("gate")) {
            GateFrame gate = new GateFrame(MapUtils.getInt(p, "index2", 0), MapUtils.getInt(p, "index", 0), r.height);
            gate.setPosition(x, y);
            gate.setId(id);
            addToWorld(gate);
            gateList.add(gate);
        } else if (name.equals("zone")) {
            constraintList.add(new ZoneRect(r, MapUtils.getString(p, "type", ""), id));
        } else if (name.equals("stone")) {
            Stone stone = new Stone();
            stone.setPosition(x, r.y + stone.getHeight() / 2);
            stone.setId(id);
            // It holds its place, stacked or not, until it breaks.
            stone.setMovable(false);
            stone.setGravityScale(0);
            addToWorld(stone);
            blockerList.add(stone);
        } else if (name.equals("rockfall")) {
            RockFall rocks = new RockFall(r.width, MapUtils.getFloat(p, "interval", 2f));
            rocks.setPosition(x, y);
            addToWorld(rocks);
        } else {
            com.badlogic.gdx.scenes.scene2d.Actor prop = createProp(name, p, r, x, y);
            if (prop instanceof GameActor) {
                GameActor actor = (GameActor) prop;
                actor.setPosition(x, y);
                actor.setId(id);
                // The group a scene finds it by (TensionScene's switch doors: a weight's trigger id).
                actor.setGroup(MapUtils.getInt(p, "group", 0));
                // A character's name is the speaker's name that dialogs show: its own, not the map's.
                if (!(actor instanceof CharacterActor)) actor.setName(name);
                addToWorld(actor);
            } else if (prop != null) {
                prop.setPosition(r.x, r.y);
                addToMainStage(prop);
            }
        }
    }

    /**
     * The props, traps and triggers a map object names, with their properties (w and h are the
     * object's size; index, dir, type, value, text and the others are its properties), or null
     * for a name that is none of them.
     */
    protected com.badlogic.gdx.scenes.scene2d.Actor createProp(String name, MapProperties p, Rectangle r, float x, float y) {
        float w = r.width;
        float h = r.height;
        int index = MapUtils.getInt(p, "index", 0);
        int dir = MapUtils.getInt(p, "dir", 1);
        int type = MapUtils.getInt(p, "type", 0);
        switch (name) {
            case "active_checkpoint": return new ActiveCheckpoint(mapName);
            case "auto_gate": return new AutoGate(MapUtils.getInt(p, "index2", 0), h, MapUtils.getBoolean(p, "auto", true));
            case "banana": return new Banana();
            case "brick": return new BrokenBrickB();
            case "bomb": return new Bomb();
            case "cannon": return new Cannon();
            case "catch_area": return new CatchArea(w, h);
            case "code_box": {
                // The constructor takes the map; the text is set after it.
                CodeBox box = new CodeBox(MapUtils.getString(p, "map", ""));
                box.setText(MapUtils.getString(p, "text", ""));
                box.setIndex(index);
                box.setBodySize(w, h);
                return box;
            }
            case "debris": return new DebrisPiece();
            case "patroller": return new DefaultPatroller(x, y);
            case "action_group": return new DelayedActionGroup(index, x, y);
            case "bumper": return new DirectionalBumper(w, h, dir);
            case "empty_box": return new EmptyBox();
            case "enemy_head": return new EnemyHead();
            case "fire_emitter": return new FireEmitter();
            case "flicker_light": return new FlickerSpotlight(w, h);
            case "gate_controller": return new GateController(index, x, y);
            case "grabber": return new Grabber(w, h);
            case "grid_cell": return new GridCell(w, h, MapUtils.getInt(p, "row", 0), MapUtils.getInt(p, "column", 0), type);
            case "hazard": return new Hazard();
            case "hidden": return new HiddenActor(w, h);
            case "hidden_box": return new HiddenBox(w, h);
            case "invisible": return new InvisibleBody(w, h);
            case "laughing_light": return new LaughingSpotlight(cameraController);
            case "password_gate": {
                PasswordGate gate = new PasswordGate(x, y, MapUtils.getString(p, "map", ""), index);
                gate.setBodySize(w, h);
                for (String code : MapUtils.getString(p, "password", "").split(",")) {
                    if (!code.isEmpty()) gate.addPassword(code);
                }
                return gate;
            }
            case "patrol_door": return new PatrolWalker(x, y, MapUtils.getString(p, "map", ""), index);
            case "pickup_spawner": return new PickupSpawner(MapUtils.getFloat(p, "interval", 5f));
            case "raft": return new Raft(dir);
            case "sail_raft": return new SailRaft(dir);
            case "sliding_wall": return new SlidingWall();
            case "sparkle": return new Sparkle();
            case "stone_trap": return new StoneTrap(MapUtils.getInt(p, "blocks", 1), MapUtils.getInt(p, "stones", 1));
            case "switch_door": return new SwitchDoor(index, x, y);
            case "talk_bubble": return new TalkBubble(w, h, MapUtils.getString(p, "dialog", ""), MapUtils.getString(p, "text", ""));
            case "text": return new TextActor(x, y, MapUtils.getString(p, "text", ""), MapUtils.getString(p, "type", ""));
            case "text_bubble": return new TextBubble(w, h, MapUtils.getString(p, "text", ""), MapUtils.getString(p, "sound", ""));
            case "thunder_cloud": return new ThunderCloud();
            case "timed_trigger": return new TimedTrigger(w, h);
            case "trap_zone": return new TrapZone(index, w, h);
            case "trigger_pickup": return new TriggerPickup(h);
            case "tunnel_pipe": return new TunnelPipe(dir);
            case "value": return new ValueActor(MapUtils.getInt(p, "value", 0));
            case "water_surface": return new WaterSurface(w);
            case "wind": return new WindZone(MapUtils.getFloat(p, "wind_x", 0), MapUtils.getFloat(p, "wind_y", 0), w, h);
            case "croc_trap": return new app.game.CrocTrap(w, h);
            case "slow_croc_trap": return new app.game.SlowCrocTrap(w, h);
            case "falling_object": return new app.game.FallingObject();
            case "fire_breather": return new app.game.FireBreather();
            case "glue_blob": return new app.game.GlueBlob(MapUtils.getInt(p, "strength", 1), w, h);
            case "glue_shooter": return new app.game.GlueShooter();
            case "growing_wall": return new app.game.GrowingWall();
            case "hand_attack": return new app.game.HandAttack(dir, w, MapUtils.getFloat(p, "wind_up", 1f));
            case "hand_trap": return new app.game.HandTrap(MapUtils.getInt(p, "variant", 0), w);
            case "itch": return new app.game.ItchParticle();
            case "lava": return new app.game.LavaPool(w);
            case "pendulum": return new app.game.Pendulum(h);
            case "pickup_trigger": return new app.game.PickupTrigger(MapUtils.getInt(p, "item", 0));
            case "poison_gas": return new app.game.PoisonGas(MapUtils.getFloat(p, "on", 2f), MapUtils.getFloat(p, "off", 2f), w);
            case "quicksand": return new app.game.QuicksandGround(this, w, h, config.assetManager);
            case "rolling_stone": return new app.game.RollingStone(type);
            case "solid_block": return new app.game.SolidBlock(w, h, MapUtils.getBoolean(p, "solid", true));
            case "spike_wall": return new app.game.SpikeWall(type);
            case "spikes": return new app.game.Spikes(w, h, MapUtils.getInt(p, "damage", 1));
            case "springboard": return new app.game.Springboard();
            case "falling_stone": return new app.game.StoneTrap(type, MapUtils.getFloat(p, "delay", 0f));
            case "timed_bomb": return new app.game.TimedBomb(MapUtils.getInt(p, "power", 1), w, h);
            case "bonfire": return new app.scenery.Bonfire();
            case "bubble_spawner": return new app.scenery.BubbleSpawner();
            case "chair": return new app.scenery.Chair();
            case "clam": return new app.scenery.Clam();
            case "firefly": return new app.scenery.Firefly();
            case "fish_spawner": return new app.scenery.FishSpawner(w, h);
            case "frog": return new app.scenery.Frog();
            case "frog_zone": return new app.scenery.FrogZone(w, h);
            case "pass_sign": return new app.scenery.PassSign();
            case "radio": return new app.scenery.Radio();
            case "sand_waterfall": return new app.scenery.SandWaterfall(w, h);
            case "chirper": return new app.scenery.TimedChirper();
            case "hive": return new app.game4.HiveActor(MapUtils.getInt(p, "bees", 3));
            case "switch_button": return new app.game4.SwitchButton(index);
            case "toggle_switch": return new app.game4.ToggleSwitch(index);
            case "dummy": return new app.game4.Dummy();
            case "duck": return new game.enemy.DuckEnemy();
            case "latto_npc": return new game.enemy.LattoEnemy(MapUtils.getString(p, "npc", "npc"));
            case "slingshot_npc": return new game.enemy.SlingshotEnemy2(MapUtils.getString(p, "npc", "npc"));
            case "item": return game.item.Pickup.create(MapUtils.getInt(p, "item", 0), p);
            case "fireball_hero": return new game.enemy.FireballHero();
            case "tree": return new game.objects.Tree();
            case "decoration": return new game.objects.Decoration();
            default: return null;
        }
    }

    /** Builds the enemy the map object names, standing on the object's bottom, and adds it. */
    protected BaseEnemy createEnemyFromObject(MapObject object) {
        MapProperties p = object.getProperties();
        Rectangle r = getObjectBounds(object);
        BaseEnemy.SpawnData spawn = new BaseEnemy.SpawnData();
        spawn.mapObject = object;
        spawn.type = MapUtils.getInt(p, "type", 0);
        spawn.level = MapUtils.getInt(p, "level", 0);
        spawn.variant = MapUtils.getInt(p, "variant", 0);
        spawn.group = MapUtils.getInt(p, "group", 0);
        spawn.scale = MapUtils.getFloat(p, "scale", 1f);
        spawn.flipped = MapUtils.getBoolean(p, "flip", false);
        spawn.passive = MapUtils.getBoolean(p, "passive", false);
        spawn.triggerId = MapUtils.getInt(p, "trigger", 0);
        spawn.facing = MapUtils.getInt(p, "facing", 0);
        spawn.randomX = MapUtils.getBoolean(p, "random_x", false);
        spawn.gateId = MapUtils.getInt(p, "gate", 0);
        // The enemy's abilities, "1,2" for tags 1 and 2 (RopeEnemy's rope is tag 1).
        String tags = MapUtils.getString(p, "tags", "").trim();
        spawn.tags = tags.isEmpty() ? new int[0] : java.util.Arrays.stream(tags.split(",")).mapToInt(t -> Integer.parseInt(t.trim())).toArray();
        BaseEnemy enemy = enemyFactory.createEnemy(object.getName(), spawn);
        if (enemy != null) {
            enemy.setId(MapUtils.getInt(p, "id", -1));
            enemy.setPosition(r.x + r.width / 2, r.y + enemy.getHeight() / 2);
            addToWorld(enemy);
        }
        return enemy;
    }

    /** The level's catch areas: the obstacles a chasing enemy keeps its feet out of. */
    public Array<CatchArea> getCatchAreas() {
        Array<CatchArea> areas = new Array<>();
        for (GameActor actor : actorList) {
            if (actor instanceof CatchArea) {
                areas.add((CatchArea) actor);
            }
        }
        return areas;
    }

    public Array<BaseEnemy> getEnemies() {
        return enemyList;
    }

    /** An NPC of the map was created and added. */
    protected void onNpcCreated(String npcId) {
    }

    protected Npc createNpc(String name) {
        return new Npc(name);
    }

    // ------------------------------------------------------------------ the world

    /** Adds the actor to the level: into the collision world, with the level as its listener. */
    public void addToWorld(GameActor actor) {
        addActor(actor);
    }

    @Override
    protected void onActorAdded(GameActor actor) {
        super.onActorAdded(actor);
        actor.setActorListener(actorListener);
        if (actor instanceof CharacterActor) {
            ((CharacterActor) actor).setInDark(dark);
        }
        if (actor instanceof BaseEnemy && !enemyList.contains((BaseEnemy) actor, true)) {
            enemyList.add((BaseEnemy) actor);
        }
        if (!actorList.contains(actor, true)) {
            actorList.add(actor);
            if (shadowRenderer != null) {
                shadowRenderer.setActors(actorList);
            }
            if (actor instanceof Npc) {
                actor.addListener(new ClickListenerAdapter(this, (Npc) actor));
            } else if (actor instanceof GameObject) {
                // A tapped object of the level (a reward, a tree, a decoration) goes to the scene, as a tapped NPC does.
                actor.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        scheduler.addOneShot(0, () -> onHudEvent((GameObject) actor));
                    }
                });
            }
        }
    }

    @Override
    protected void onActorRemoved(GameActor actor) {
        super.onActorRemoved(actor);
        actorList.removeValue(actor, true);
        if (actor instanceof BaseEnemy) {
            enemyList.removeValue((BaseEnemy) actor, true);
        } else if (actor instanceof Npc) {
            showNpcName((Npc) actor, Npc.LEAVE_EVENT);
        }
        if (shadowRenderer != null) {
            shadowRenderer.removeShadow(actor);
        }
    }

    /** Lets the listener see every event the level's actors fire. */
    public void addHandler(GameActor.ActorListener handler) {
        handlers.add(handler);
    }

    /** Takes the actor out of the level for good. */
    public void removeFromWorld(GameActor actor) {
        removeActor(actor);
    }

    /** Shows a hit flash at the point. */
    public void spawnActorAt(float x, float y) {
        HitEffect flash = HitEffect.obtain();
        flash.setPosition(x, y);
        addToMainStage(flash);
    }

    @SuppressWarnings("unchecked")
    public <T extends GameActor> T findActorById(int id) {
        for (GameActor actor : actorList) {
            if (actor.getId() == id) {
                return (T) actor;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public <T extends GameActor> T findEnemyById(int id) {
        for (BaseEnemy enemy : enemyList) {
            if (enemy.getId() == id) {
                return (T) enemy;
            }
        }
        return findActorById(id);
    }

    /** The first NPC whose skeleton or name is the given file name. */
    @SuppressWarnings("unchecked")
    public <T extends GameActor> T findSceneByFile(String file) {
        for (GameActor actor : actorList) {
            if (actor instanceof Npc && file.equals(((Npc) actor).getNpcId())) {
                return (T) actor;
            }
        }
        for (GameActor actor : actorList) {
            if (file.equals(actor.getName())) {
                return (T) actor;
            }
        }
        return null;
    }

    /** Whether a spawner of the level still has enemies to send. */
    public boolean hasSpawnsLeft() {
        for (GameActor actor : actorList) {
            if (actor instanceof Spawner && ((Spawner) actor).hasQueued()) {
                return true;
            }
        }
        return false;
    }

    /** The loose stones and blocks of the map (stone objects). */
    public Array<GameActor> getDebris() {
        return blockerList;
    }

    /**
     * Hands the actor's PathFollower its way to the point: straight there when no static body is
     * in between, else an empty path, which ends the follow.
     */
    public void addPathTarget(GameActor actor, float x, float y) {
        if (!(actor instanceof CharacterActor)) return;
        Object follower = ((CharacterActor) actor).findEffect(app.ai.PathFollower.class);
        if (!(follower instanceof app.ai.PathFollower)) return;
        Array<Float> path = new Array<>();
        float distance = Vector2.dst(actor.getX(), actor.getY(), x, y);
        if (sweepTo(actor.getX(), actor.getY(), x, y, 10, distance, -1)) {
            path.add(x);
            path.add(y);
        }
        ((app.ai.PathFollower) follower).setPath(path);
    }

    /** True while the enemy has to wait before it goes for the hero: a dialog or cutscene runs. */
    public boolean tryAcquireTarget(BaseEnemy enemy) {
        return inputLocked;
    }

    /** Shows or hides every actor and tile layer with the given name. */
    public void setNamedActorVisible(String name, boolean visible) {
        for (Actor actor : mainStage.getActors()) {
            if (name.equals(actor.getName())) {
                actor.setVisible(visible);
                if (actor instanceof GameActor) {
                    ((GameActor) actor).setEnabled(visible);
                }
            }
        }
    }

    /** Enables or disables the actor with the id. */
    public void setObjectEnabled(int id, boolean enabled) {
        GameActor actor = findActorById(id);
        if (actor != null) {
            setActorEnabled(actor, enabled);
        }
    }

    /** A disabled actor is hidden and takes no part in the world. */
    public void setActorEnabled(GameActor actor, boolean enabled) {
        actor.setEnabled(enabled);
        actor.setVisible(enabled);
    }

    // ------------------------------------------------------------------ play

    @Override
    protected void actStage(float delta) {
        if (!finished) {
            playTime += delta;
        }
        delta *= timeScale;
        super.actStage(delta);
        scheduler.update(delta);
        // Under the hero's control lock a scene drives him, not the player's input.
        if (player != null && !inputLocked && player.getParent() != null && !player.isRecovering()) {
            setHeroSpeedScale(readMoveInput());
        }
        // A worn-out weapon is used up.
        if (player != null && player.getEquippedWeapon() != null && !player.getEquippedWeapon().isAvailable()) {
            scatterDrops(player.getEquippedWeapon());
        }
        // The enemies look for the hero; the other characters pick theirs among the enemies.
        if (player != null && player.getParent() != null) {
            Array<GameActor> heroes = Array.with((GameActor) player);
            for (int i = 0; i < enemyList.size; i++) {
                enemyList.get(i).collectTargets(heroes);
                enemyList.get(i).scanForTarget(player);
                // The hero keeps an eye on the enemies near him.
                player.addNearbyEnemy(enemyList.get(i));
            }
            // The NPCs follow the hero's place against their interact range.
            for (int i = 0; i < actorList.size; i++) {
                if (actorList.get(i) instanceof Npc) {
                    ((Npc) actorList.get(i)).updateProximity(player.getX(), player.getY());
                }
            }
            for (int i = 0; i < actorList.size; i++) {
                GameActor actor = actorList.get(i);
                if (actor instanceof CharacterActor && !(actor instanceof BaseEnemy) && actor != player) {
                    ((CharacterActor) actor).findClosestTarget(enemyList);
                }
            }
        }
        // A beam blasts where it is cut short, as wide as it is thick; what it hurts is decided
        // where it hits characters.
        for (int i = 0; i < actorList.size; i++) {
            if (actorList.get(i) instanceof app.game4.LaserBeam) {
                app.game4.LaserBeam beam = (app.game4.LaserBeam) actorList.get(i);
                explodeAt(beam.getX() + beam.getHitX(), beam.getY() + beam.getHitY(), beam.getThicknessScale(), 0);
            }
        }
        if (shakeTime > 0) {
            shakeTime -= delta;
            camera.position.x += MathUtils.random(-shakePower, shakePower);
            camera.position.y += MathUtils.random(-shakePower, shakePower);
        }
        // A hero whose stamina a scene set to nothing (BetrayalLevel's invisible wall) is dead
        // without EVENT_DIE: he dies where he stands (no run goes on), and the game is over.
        if (player != null && player.isDead() && !finished) {
            player.die();
            failLevel();
        }
        updateLevelConfig(delta);
        act2(delta);
    }

    /** The hero's move input this frame, -1 (left) to 1 (right). */
    protected void setHeroSpeedScale(float scale) {
        player.moveInput(scale);
    }

    /** Called every frame after the world has acted. */
    protected void act2(float delta) {
        toast.update(delta);
        if (coinCounter != null) {
            coinCounter.setLabelText(String.valueOf(totalCoins));
        }
        if (lifeBar != null && player != null) {
            lifeBar.setHealthRatio(player.getStaminaRatio());
        }
        if (player != null && player.getEquippedWeapon() != gaugeWeapon) {
            showKerisGauge(player.getEquippedWeapon());
        }
        // The NPCs' names and talk buttons follow them on the screen.
        nameLabels.updatePositions();
        for (game.hud.ModelButtonGroup talk : talkButtons.values()) {
            talk.setPosition(toScreenX(talk.getModel().getX()), toScreenY(talk.getModel().getTop()) + 30);
        }
    }

    /** -1 for left, 1 for right, 0 for none: keys, then the pad chosen in the settings. */
    protected float readMoveInput() {
        float move = 0;
        if (Gdx.input.isKeyPressed(Input.Keys.LEFT) || Gdx.input.isKeyPressed(Input.Keys.A)) move -= 1;
        if (Gdx.input.isKeyPressed(Input.Keys.RIGHT) || Gdx.input.isKeyPressed(Input.Keys.D)) move += 1;
        if (move == 0) {
            if (GamePrefs.getInstance().getCtrl() == 1) {
                if (leftJoystick != null) move = MathUtils.clamp(leftJoystick.getKnobOffset().x / 40f, -1f, 1f);
            } else if (directionPad != null) {
                move = directionPad.getValue();
            }
        }
        return move;
    }

    @Override
    public boolean keyDown(int keycode) {
        if (player != null && !inputLocked) {
            if (keycode == Input.Keys.UP || keycode == Input.Keys.W || keycode == Input.Keys.SPACE) {
                player.jump();
                return true;
            } else if (keycode == Input.Keys.X || keycode == Input.Keys.J) {
                player.attackWithWhip(null);
                return true;
            } else if (keycode == Input.Keys.C || keycode == Input.Keys.K) {
                shoot();
                return true;
            }
        }
        if (keycode == Input.Keys.ESCAPE || keycode == Input.Keys.BACK) {
            showQuitMenu();
            return true;
        }
        return super.keyDown(keycode);
    }

    /**
     * The hero's shoot input: with the laser glasses on he fires the laser, with a keris charged
     * full he energizes it, else his weapon shoots (the knife shield's knife).
     */
    private void shoot() {
        if (player.hasLaserGlasses()) {
            player.fireLaser();
        } else if (player.getEquippedWeapon() instanceof app.ids.KerisWeapon && ((app.ids.KerisWeapon) player.getEquippedWeapon()).getCharge() == 1) {
            player.tryEnergize();
        } else {
            player.tryShootWeapon();
        }
    }

    /**
     * Touching the level while the hero holds the slingshot (equipment 8) aims it at the touch; a
     * touch on a HUD control is the control's alone, even where it lets the touch go on (Lamp), and
     * so is a touch on an NPC (a talk), an object of the level (onHudEvent) or a door's button, and
     * every touch while a dialog is open (even one a scene hides for a while, as vill_6's elder's).
     */
    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        boolean handled = super.touchDown(screenX, screenY, pointer, button);
        Vector2 onHud = overlayStage.screenToStageCoordinates(new Vector2(screenX, screenY));
        Vector2 inWorld = mainStage.screenToStageCoordinates(new Vector2(screenX, screenY));
        Actor tapped = mainStage.hit(inWorld.x, inWorld.y, true);
        while (tapped != null && !(tapped instanceof Npc || tapped instanceof GameObject || tapped instanceof Door)) {
            tapped = tapped.getParent();
        }
        if (!handled && tapped == null && dialogBox == null && overlayStage.hit(onHud.x, onHud.y, true) == null && player != null && !inputLocked
                && Inventory.getInstance().hasEquipment(8)) {
            player.setSlinging(true, aimAt(screenX, screenY));
        }
        return handled;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        if (player != null && player.isSlinging()) {
            player.setSlinging(true, aimAt(screenX, screenY));
        }
        return super.touchDragged(screenX, screenY, pointer);
    }

    /**
     * Letting go fires the slingshot: a fruit flies from the hero's hand, clear of his body (which
     * would push it and take its speed), along the aim. The fruit brakes its own sideways motion
     * (FruitBullet) and has no gravity: at 1500 it crosses the view before it slows.
     */
    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        if (player != null && player.isSlinging()) {
            Vector2 aim = aimAt(screenX, screenY);
            player.setSlinging(false, aim);
            player.startSlingshotAim();
            shootFruit(player, aim);
        }
        return super.touchUp(screenX, screenY, pointer, button);
    }

    /** The thrower's fruit flies from his hand along the aim (a unit vector); he is its target. */
    private void shootFruit(GameActor thrower, Vector2 aim) {
        launchShot(thrower, new FruitBullet(0), aim, 1500);
    }

    /** The thrower's shot flies from his hand along the aim (a unit vector) at the speed; he is its target. */
    private void launchShot(GameActor thrower, Projectile shot, Vector2 aim, float speed) {
        shot.setTarget(thrower);
        shot.setPosition(thrower.getX() + aim.x * 50, thrower.getY() + aim.y * 50);
        shot.setVelocity(aim.x * speed, aim.y * speed);
        addToWorld(shot);
    }

    /** The direction from the hero to the touched point of the level. */
    private Vector2 aimAt(int screenX, int screenY) {
        Vector2 point = mainStage.screenToStageCoordinates(new Vector2(screenX, screenY));
        return point.sub(player.getX(), player.getY()).nor();
    }

    private void buildHud() {
        hud = new Group();
        addToOverlayStage(hud);
        menuOverlay = hud;
        toast = new NotificationPanel(overlayStage);
        float w = getScreenWidth();
        float h = getScreenHeight();
        if (GamePrefs.getInstance().getCtrl() == 1) {
            leftJoystick = new JoystickPad();
            leftJoystick.setPosition(40, 40);
            hud.addActor(leftJoystick);
        } else {
            directionPad = new DirectionPad(1f);
            directionPad.setPosition(20, 20);
            hud.addActor(directionPad);
        }
        hud.addActor(hudButton("arrow_up", w - 150, 30, () -> player.jump()));
        hud.addActor(focusActor = hudButton("act_btn", w - 300, 30, () -> player.attackWithWhip(null)));
        hud.addActor(hudButton("arrow_btn", w - 300, 180, () -> shoot()));
        hud.addActor(hudButton("bag_btn", w - 120, h - 120, () -> openActionMenu(true)));
        coinCounter = new game.hud.LabelledIcon(app.screen.ImageFactory.atlasImage(app.game4.Atlases.guiAtlas, "coin_icon"));
        coinCounter.setPosition(20, h - 70);
        hud.addActor(coinCounter);
        lifeBar = new LifeBar();
        lifeBar.setPosition(20, h - 130);
        hud.addActor(lifeBar);
        if (Inventory.getInstance().getFlagEquipment() != null) {
            lanternButton = new LanternButton();
            lanternButton.setPosition(w - 250, h - 120);
            lanternButton.setListener((event, value) -> {
                if (player != null && (event == LanternButton.ACTION_ON || event == LanternButton.ACTION_OFF)) {
                    toggleHeroJetpack(event == LanternButton.ACTION_ON);
                }
            });
            hud.addActor(lanternButton);
        }
        // The pieces that wear (the shield) and the keris's charge stack up under the life bar.
        Group worn = new Group();
        worn.setSize(w, h - 140);
        worn.setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.childrenOnly);
        hud.addActor(worn);
        wornPieces = new game.hud.ActorStack(worn, true);
        refreshWornPieces();
        nameLabels = new game.hud.NameLabels(this);
    }

    /** Each piece of the bag that wears has a row with its wear while the hero wears it; the rows show its wear now. */
    private void refreshWornPieces() {
        for (Object piece : Inventory.getInstance().getEquipments()) {
            boolean worn = piece instanceof game.effect.Repairable && player != null
                    && player.getShield() == ((game.effect.Repairable) piece).getCostume();
            if (worn && !wornRows.containsKey(piece)) {
                game.hud.ItemRowWidget row = new game.hud.ItemRowWidget((ChatEffect) piece);
                wornRows.put((ChatEffect) piece, row);
                wornPieces.add(row);
            } else if (!worn && wornRows.containsKey(piece)) {
                wornPieces.removeItem(wornRows.remove(piece));
            }
        }
        for (game.hud.ItemRowWidget row : wornRows.values()) {
            row.refresh();
        }
    }

    /** The keris's gauge shows while the hero holds a keris, and goes with it. */
    private void showKerisGauge(Weapon held) {
        if (kerisGauge != null) {
            wornPieces.removeItem(kerisGauge);
            kerisGauge = null;
        }
        gaugeWeapon = held;
        if (held instanceof app.ids.KerisWeapon) {
            kerisGauge = new game.hud.KerisGauge((app.ids.KerisWeapon) held);
            wornPieces.add(kerisGauge);
        }
    }

    /** The hero came near the NPC: its name and a talk button show over it until he leaves. */
    private void showNpcName(Npc npc, int eventId) {
        if (eventId == Npc.APPROACH_EVENT) {
            nameLabels.addLabel(npc);
            if (npc.hasDialog() && !talkButtons.containsKey(npc)) {
                ImageButton button = ButtonFactory.createImageButton("talk_btn");
                game.hud.ModelButtonGroup talk = new game.hud.ModelButtonGroup(button, npc);
                button.addListener(new ClickListenerAdapter(this, talk.getModel()));
                talkButtons.put(npc, talk);
                addToOverlayStage(talk);
            }
        } else if (eventId == Npc.LEAVE_EVENT) {
            nameLabels.removeLabel(npc);
            game.hud.ModelButtonGroup talk = talkButtons.remove(npc);
            if (talk != null) {
                talk.remove();
            }
        }
    }

    private Actor hudButton(String region, float x, float y, Runnable action) {
        ImageButton button = ButtonFactory.createImageButton(region);
        button.setPosition(x, y);
        button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float cx, float cy) {
                if (player != null && !inputLocked) {
                    action.run();
                }
            }
        });
        return button;
    }

    public void hideOverlay() {
        hud.setVisible(false);
    }

    public void showHud() {
        hud.setVisible(true);
    }

    /** The screen fades to black over the given seconds. */
    public void showFadeIn(float seconds) {
        ColorPanel fade = new ColorPanel(getScreenWidth(), getScreenHeight());
        fade.setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.disabled);
        fade.getColor().a = 0;
        fade.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn(seconds));
        addToOverlayStage(fade);
    }

    /** A thunderstorm: the screen flashes white twice and thunder rumbles. */
    public void playThunderStorm() {
        ColorPanel flash = new ColorPanel(getScreenWidth(), getScreenHeight(), com.badlogic.gdx.graphics.Color.WHITE);
        flash.setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.disabled);
        flash.getColor().a = 0;
        flash.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(
                com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha(0.8f, 0.05f),
                com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut(0.2f),
                com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha(0.8f, 0.05f),
                com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut(0.5f),
                com.badlogic.gdx.scenes.scene2d.actions.Actions.removeActor()));
        addToOverlayStage(flash);
        SoundManager.getInstance().play("rumbling");
    }

    /** Shakes the camera for the given time. */
    public void shakeCamera(float time) {
        shakeTime = time;
        shakePower = 6f;
    }

    /**
     * Throws count dust particles from the point in the direction (dx, dy), spread a little, at
     * the z-index and scale given.
     */
    public void spawnParticles(int count, float x, float y, float dx, float dy, int zIndex, float scale) {
        for (int i = 0; i < count; i++) {
            DustParticle dust = DustParticle.obtain();
            dust.setPosition(x, y);
            dust.setScale(scale * MathUtils.random(0.6f, 1f));
            dust.setVelocity(dx * 200 + MathUtils.random(-60f, 60f), dy * 200 + MathUtils.random(-60f, 60f));
            addActor(dust);
            dust.setZIndex(zIndex);
        }
    }

    // ------------------------------------------------------------------ collisions and pickups

    /** The actors each actor overlaps in this frame and in the last one. */
    private ObjectMap<GameActor, Array<GameActor>> overlaps = new ObjectMap<>();
    private ObjectMap<GameActor, Array<GameActor>> lastOverlaps = new ObjectMap<>();

    @Override
    protected void bounce(GameActor a, GameActor b) {
        // The level takes the hero's touch first: a shot that hits him is spent (no longer
        // collidable) before it could push him, into a wall, say.
        if (a == player) {
            handleCollision(b);
        } else if (b == player) {
            handleCollision(a);
        }
        // An enemy that can't collide with the other lets it pass: they only overlap, and nothing
        // pushes them apart; a character's own contacts (the weapon that strikes it) still run.
        if (a instanceof BaseEnemy && !((BaseEnemy) a).canCollideWith(b, a.getX(), a.getY())
                || b instanceof BaseEnemy && !((BaseEnemy) b).canCollideWith(a, b.getX(), b.getY())) {
            a.onOverlap(b);
            b.onOverlap(a);
            if (a instanceof CharacterActor) a.onContact(b);
            if (b instanceof CharacterActor) b.onContact(a);
        } else {
            super.bounce(a, b);
        }
        addOverlap(a, b);
        addOverlap(b, a);
        onCollision(a, b);
        strikeShot(a, b);
        strikeShot(b, a);
    }

    /** A weapon's strike reaches a shot that attacks can hit (Projectile.isAttackEnabled): the shot ends with its hit. */
    private void strikeShot(GameActor weapon, GameActor shot) {
        if (weapon instanceof app.game4.BoardSlot && shot instanceof Projectile && ((Projectile) shot).isAttackEnabled()) {
            ((Projectile) shot).triggerHit();
        }
    }

    private void addOverlap(GameActor actor, GameActor other) {
        Array<GameActor> list = overlaps.get(actor);
        if (list == null) {
            overlaps.put(actor, list = new Array<>());
        }
        list.add(other);
    }

    /**
     * The world moves only in play: a menu that holds play (actingPaused) holds its movement too,
     * as app.game3's levels do.
     */
    @Override
    protected void afterRender(float delta) {
        if (actingPaused) {
            return;
        }
        super.afterRender(delta);
        reportOverlaps();
    }

    /** Tells each character what it overlaps this frame, and what it stopped touching. */
    private void reportOverlaps() {
        for (ObjectMap.Entry<GameActor, Array<GameActor>> entry : overlaps) {
            if (entry.key instanceof CharacterActor) {
                ((CharacterActor) entry.key).collectNearby(entry.value);
            }
            if (entry.key instanceof BaseEnemy) {
                BaseEnemy enemy = (BaseEnemy) entry.key;
                enemy.onOverlap(entry.value);
                enemy.onOverlapAll(entry.value);
            } else if (entry.key instanceof BatEnemy && entry.value.contains(player, true)) {
                ((BatEnemy) entry.key).onAlert(entry.value);
            }
        }
        for (ObjectMap.Entry<GameActor, Array<GameActor>> entry : lastOverlaps) {
            if (!(entry.key instanceof CharacterActor)) {
                continue;
            }
            Array<GameActor> now = overlaps.get(entry.key);
            Array<GameActor> ended = new Array<>();
            for (GameActor other : entry.value) {
                if (now == null || !now.contains(other, true)) {
                    ended.add(other);
                }
            }
            if (ended.size > 0) {
                ((CharacterActor) entry.key).onContactEnd(ended);
                if (entry.key instanceof BaseEnemy) {
                    ((BaseEnemy) entry.key).onLeaveTargets(ended);
                }
            }
        }
        ObjectMap<GameActor, Array<GameActor>> last = lastOverlaps;
        lastOverlaps = overlaps;
        overlaps = last;
        overlaps.clear();
    }

    /** Any two actors that touched this frame, in either order. */
    protected void onCollision(GameActor a, GameActor b) {
    }

    /** The hero touched the actor; true when the level took care of it. */
    protected boolean handleCollision(GameActor other) {
        // A stone holds the hero as a wall does until it breaks (BossLevel's bar the way to the exit).
        if (other instanceof Stone) player.pushOutOf(other);
        // A dead hero (flung on by the killing blow) takes no checkpoint.
        if (other instanceof Checkpoint && !player.isDead()) {
            Checkpoint checkpoint = (Checkpoint) other;
            if (!checkpoint.isLit()) {
                checkpoint.light();
                SoundManager.getInstance().play("lamp_on");
                // The stage map offers to continue this level from here.
                GamePrefs.getInstance().setHhorrechValue(getStartIndex(), getStartX());
            }
            playerInstance = checkpoint;
            return true;
        } else if (other instanceof game.objects.GameObject) {
            // Taken as a tapped object is: the scene may keep it at once (QuizLevel's reward).
            return onItemUse((game.objects.GameObject) other);
        } else if (other instanceof BaseEnemy) {
            // A shown, living enemy after the hero attacks him as they touch.
            BaseEnemy enemy = (BaseEnemy) other;
            if (enemy.isIdleState() && enemy.isCollidable() && enemy.getTarget() == player && player.canReceiveHit()) {
                enemy.attackTarget(player);
            }
        } else if (other instanceof game.enemy.Projectile && other.isCollidable() && player.canReceiveHit()) {
            // An enemy's weapon or hand, switched on by its owner's strike, hits the hero away
            // from the owner with its damage scale and ranges.
            game.enemy.Projectile hitbox = (game.enemy.Projectile) other;
            float pushX = player.getX() < hitbox.owner.getX() ? -hitbox.getRangeX() : hitbox.getRangeX();
            player.attack(hitbox, hitbox.getDamageScale(), pushX, hitbox.getRangeY());
        } else if (other instanceof Projectile && ((Projectile) other).getTarget() instanceof BaseEnemy
                && other.isCollidable() && player.canReceiveHit()) {
            // An enemy's shot (its thrower is its target) hits the hero away from where it comes.
            player.attack(other, 1, player.getX() < other.getX() ? -400 : 400, 400);
        } else if (other instanceof CrowEnemy && !((CrowEnemy) other).isDead() && player.canReceiveHit()) {
            // A seeking crow strikes the hero as it reaches him, then flies off.
            player.attack(other, 1, player.getX() < other.getX() ? -200 : 200, 200);
            ((CrowEnemy) other).boostAway();
        }
        return false;
    }

    /** A coin the hero touched: it is counted once and leaves the level. */
    protected void collectCoin(Pickup coin) {
        totalCoins += coin.getValue();
        levelCoins += coin.getValue();
        Inventory.getInstance().addGold(coin.getValue());
        SoundManager.getInstance().play("hero_pick_item");
        removeFromWorld(coin);
    }

    /** An object the hero picks up: an item or a weapon goes into the bag; true when taken. */
    protected boolean collectPickup(game.objects.GameObject object) {
        // Taken once, it isn't taken again while it stays in play in the level; handed back by a rack's Take (an item from
        // outside the level, a weapon's bubble that the rack made inactive), it is.
        if (object.isCollected() && object.getWorld() != null && object.isActive()) {
            return false;
        }
        boolean taken = true;
        if (object instanceof game.item.Pickup) {
            taken = Inventory.getInstance().addItem((game.item.Pickup) object);
            if (taken && object instanceof game.item.Decoy) {
                app.game4.PlayerState.current().addCount();
            }
        } else if (object instanceof game.item.Bubble) {
            taken = Inventory.getInstance().addWeapon(((game.item.Bubble) object).getWeapon());
        }
        if (taken && object instanceof app.pickup.LaserTarget) {
            // The laser glasses are put on as they are picked up.
            player.setLaserTarget((app.pickup.LaserTarget) object);
        }
        if (taken) {
            object.consume();
            SoundManager.getInstance().play("hero_pick_item");
            updateOverlay();
        }
        return taken;
    }

    /** Whether an item from the bag can be used here. */
    protected boolean canUseItem(game.item.Pickup item) {
        return true;
    }

    // ------------------------------------------------------------------ events

    private void onActorEvent(GameActor actor, int eventId, app.screen.BaseScreen.ScreenData data) {
        for (GameActor.ActorListener handler : handlers) {
            handler.onEvent(actor, eventId, data);
        }
        if (actor instanceof Pickup && eventId == Pickup.STATE_COLLECT) {
            if (actorList.contains(actor, true)) {
                collectCoin((Pickup) actor);
            }
        } else if (actor == player && (eventId == Hero.EVENT_DIE || eventId == Hero.EVENT_FALL)) {
            failLevel();
        } else if (actor == player && eventId == Hero.EVENT_HURT && player.getLastHitter() != null) {
            applyDamageToPlayer(player.getLastHitter(), 1);
        } else if (actor == player && eventId == Hero.EVENT_CELEBRATE) {
            onHeroLaugh();
        } else if (actor instanceof Spawner && eventId == Spawner.SPAWN_EVENT) {
            Spawner spawner = (Spawner) actor;
            BaseEnemy enemy = spawner.dequeue();
            if (enemy != null) {
                enemy.setPosition(spawner.getX(), spawner.getY());
                addToWorld(enemy);
                spawner.startCooldown(enemy);
            }
        } else if (actor instanceof PasswordGate && eventId == PasswordGate.LOCKED_ANIM) {
            openPasswordDialog((PasswordGate) actor);
        } else if (actor instanceof Door && eventId == Door.EXIT_EVENT) {
            handleDeath((Door) actor);
        } else if (actor instanceof TriggerZone && eventId == TriggerZone.KIND) {
            if ("exit".equals(actor.getName())) {
                completeLevel();
            } else if ("trigger".equals(actor.getName())) {
                // The hero sets off the reset groups of the zone's index with their enemies (a switch
                // door shuts its gates on them until they are beaten).
                Array<DelayedActionGroup> groups = new Array<>();
                for (GameActor group : actorList) {
                    if (group instanceof DelayedActionGroup && ((DelayedActionGroup) group).getPriority() == data.getIntValue()) groups.add((DelayedActionGroup) group);
                }
                updateLinks(groups);
                for (DelayedActionGroup group : groups) group.updateAll(player);
            } else if ("switch".equals(actor.getName())) {
                MapObject object = objectsById.get(actor.getId());
                app.screen.BaseScreen.ScreenData sw = new app.screen.BaseScreen.ScreenData(
                        MapUtils.getInt(object.getProperties(), "index", 0),
                        MapUtils.getString(object.getProperties(), "map", ""));
                sw.setObjectValue(player);
                Map<String, String> extras = new HashMap<>();
                extras.put("dir", MapUtils.getString(object.getProperties(), "dir", "left"));
                sw.setStringExtras(extras);
                sendResultData(TYPE_SWITCH, sw);
            }
        }
        onTrapEvent(actor, eventId, data);
        if (actor instanceof TargetFinder && eventId == TargetFinder.triggerType) {
            // The rain splashes on the platform top it picked.
            WaterSplash splash = WaterSplash.obtain();
            splash.setPosition(((TargetFinder) actor).getChosenPoint().x, ((TargetFinder) actor).getChosenPoint().y);
            splash.setAutoRemove(true);
            addToWorld(splash);
        }
        if (actor instanceof BaseEnemy && eventId == BaseEnemy.EVENT_DEATH) {
            dropItems((BaseEnemy) actor);
            // The hero is glad of the enemy's end.
            player.celebrate(actor);
        }
        if (actor instanceof ScreamEnemy && (eventId == ScreamEnemy.CROW_LEFT || eventId == ScreamEnemy.CROW_RIGHT)) {
            callCrow(eventId == ScreamEnemy.CROW_LEFT, (GameActor) data.getObjectValue(), data.getIntValue());
        }
        if (actor instanceof game.enemy.SlingshotEnemy2 && eventId == game.enemy.SlingshotEnemy2.SHOOT_EVENT_ID) {
            shootFruit(actor, new Vector2((Vector2) data.getObjectValue()).nor());
        }
        if (actor instanceof app.game.TimedBomb && eventId == app.game.TimedBomb.HIT_ANIMATION) {
            // The bomb the hero set off blasts with its power.
            int power = ((app.game.TimedBomb) actor).getPower();
            explodeAt(actor.getX(), actor.getY(), power, power);
        }
        if (eventId == CharacterActor.EVENT_FELL_OFF) {
            onImpact(actor);
        }
        if (actor instanceof BaseEnemy && eventId == BaseEnemy.EVENT_RESET) {
            // Its stamina ran out: the enemy is beaten.
            playEffects((BaseEnemy) actor);
        }
        // The hero's own shots: the knife shield's knife flies the way he faces; an energized
        // keris has spent its charge.
        if (actor == player && eventId == Hero.EVENT_THROW_KNIFE) {
            throwKnife(player, player.getScaleX(), 0);
        } else if (actor == player && eventId == Hero.EVENT_ENERGIZE) {
            ((app.ids.KerisWeapon) player.getEquippedWeapon()).resetCharge();
        } else if (actor == player && eventId == CharacterActor.EVENT_BLOCK) {
            // His shield took the blow and wore.
            updateOverlay();
        }
        onEnemyThrow(actor, eventId, data);
        if (actor instanceof BaseEnemy) {
            handleAction((BaseEnemy) actor, eventId, data);
            onEnemyUpdated((BaseEnemy) actor);
        }
        if (actor instanceof Npc) {
            showNpcName((Npc) actor, eventId);
            handleCollisionEvent((Npc) actor, eventId);
        }
        if (actor instanceof CharacterActor) {
            onTriggerEvent((CharacterActor) actor, eventId, data);
        } else if (actor instanceof AnimatedGate) {
            handleEvent((AnimatedGate) actor, eventId, data);
        }
        runActionEvent(eventId, data);
    }

    /** A knife leaves the thrower along the aim; it pushes no one, it hits what it reaches (CharacterActor.onContact). */
    private void throwKnife(GameActor thrower, float aimX, float aimY) {
        Knife knife = Knife.obtain();
        knife.setOwner(thrower);
        knife.setSensor(true);
        knife.setPosition(thrower.getX(), thrower.getY());
        knife.aimAt(aimX, aimY);
        addToWorld(knife);
    }

    /** What an enemy throws flies and can hit the hero (handleCollision); what it drops lies in the level. */
    private void onEnemyThrow(GameActor actor, int eventId, app.screen.BaseScreen.ScreenData data) {
        if (actor instanceof ThrowerEnemy && eventId == ThrowerEnemy.THROW_EVENT) {
            // The mud comes aimed and sped; it leaves from where its aim was taken (ThrowerEnemy.tryThrow).
            GameActor mud = (GameActor) data.getObjectValue();
            mud.setPosition(actor.getX() + (actor.getScaleX() > 0 ? 58 : -58), actor.getY() + 100);
            addToWorld(mud);
        } else if (actor instanceof NinjaEnemy && eventId == NinjaEnemy.THROW_SLOT) {
            // The ninja throws what he held the way he faces (he throws only when facing his target).
            launchShot(actor, (Projectile) data.getObjectValue(), new Vector2(Math.signum(actor.getScaleX()), 0), 1500);
        } else if (actor instanceof SlingshotEnemy && eventId == SlingshotEnemy.THROW_EVENT) {
            // The slingshot's fruit of the map's bullet type leaves its muzzle the way he faces (he turned to his target).
            FruitBullet fruit = new FruitBullet(data.getIntValue());
            Vector2 muzzle = ((SlingshotEnemy) actor).getMuzzlePosition();
            launchShot(actor, fruit, new Vector2(Math.signum(actor.getScaleX()), 0), 1500);
            fruit.setPosition(muzzle.x, muzzle.y);
        } else if (actor instanceof Tuyul && eventId == Tuyul.BULLET_STATE) {
            // The bullet comes as its velocity, aimed at the target's top (or along the facing).
            Vector2 velocity = (Vector2) data.getObjectValue();
            launchShot(actor, new BulletActor(), new Vector2(velocity).nor(), velocity.len());
        } else if (actor instanceof Tuyul && eventId == Tuyul.THROW_STATE) {
            // The little tuyul he carried is thrown into the level the way he faces, and rolls.
            TuyulEnemy tuyul = (TuyulEnemy) data.getObjectValue();
            tuyul.setPosition(actor.getX(), actor.getY());
            tuyul.setScaleX(actor.getScaleX());
            addToWorld(tuyul);
            tuyul.startRoll();
        } else if (actor instanceof KuntiEnemy && eventId == KuntiEnemy.STATE_THROW_ITEM) {
            // The kunti throws a knife at the target it sends (her red kin's throw is a knife too, KnifeBossEnemy).
            GameActor target = (GameActor) data.getObjectValue();
            throwKnife(actor, target.getX() - actor.getX(), target.getY() - actor.getY());
        } else if (actor instanceof TuyulEnemy && eventId == TuyulEnemy.DROP_ACTION) {
            // The stolen item falls from the tuyul's hands and lies where he is.
            GameActor item = (GameActor) data.getObjectValue();
            item.setPosition(actor.getX(), actor.getY());
            addToWorld(item);
        } else if (actor instanceof game.enemy.TrolleyActor && eventId == game.enemy.TrolleyActor.dropEventId) {
            // The beaten pusher lets go of his trolley (he hands it over only while the event runs): it lies where he fell.
            GameActor trolley = ((game.enemy.TrolleyActor) actor).getTrolleyBody();
            trolley.setPosition(actor.getX(), actor.getY());
            addToWorld(trolley);
        } else if (actor instanceof WeaponSeekerEnemy && eventId == WeaponSeekerEnemy.DROP_WEAPON_EVENT) {
            // The weapon he put down for a better one lies where he stands, in a bubble as weapons lie.
            game.item.Bubble bubble = new game.item.Bubble((Weapon) data.getObjectValue());
            bubble.setPosition(actor.getX(), actor.getY());
            addToWorld(bubble);
        } else if (actor instanceof RopeEnemy && eventId == RopeEnemy.ROPE_EVENT_ID) {
            // The rope is cast from his hand at the target, as far as the target is.
            int[] offset = data.getIntArray();
            app.game4.RopeChain rope = new app.game4.RopeChain((RopeEnemy) actor);
            rope.launch(offset[0], offset[1], Vector2.len(offset[0], offset[1]));
            addToWorld(rope);
            ((RopeEnemy) actor).attachRope(rope);
        } else if (actor instanceof EnemyBoss && (eventId == EnemyBoss.ATTACK_HAND_EVENT || eventId == EnemyBoss.KICK_EVENT)) {
            // The wewe's hand and kick strike the target she sends as her touch does (BaseEnemy.attackTarget:
            // strength 1, pushed 400 away from her and up).
            CharacterActor target = (CharacterActor) data.getObjectValue();
            target.attack(actor, 1, target.getX() < actor.getX() ? -400 : 400, 400);
        } else if (actor instanceof game.enemy.PalasikEnemy && (eventId == game.enemy.PalasikEnemy.ludah1Event
                || eventId == game.enemy.PalasikEnemy.ludah2Event || eventId == game.enemy.PalasikEnemy.ludah3Event)) {
            // The palasik spits water at the target it sends.
            GameActor target = (GameActor) data.getObjectValue();
            launchShot(actor, new WaterBullet(), new Vector2(target.getX() - actor.getX(), target.getY() - actor.getY()).nor(), 1500);
        }
    }

    /** The scream calls a crow from the side of the view it names; it flies at the target. */
    private void callCrow(boolean fromLeft, GameActor target, float acceleration) {
        CrowEnemy crow = new CrowEnemy(target, acceleration);
        float halfWidth = camera.viewportWidth * camera.zoom / 2;
        crow.setPosition(camera.position.x + (fromLeft ? -halfWidth : halfWidth), target.getY() + 100);
        crow.setScaleX(fromLeft ? 1 : -1);
        // A crow pushes no one: it strikes the hero it reaches (handleCollision) and flies on.
        crow.setSensor(true);
        addToWorld(crow);
        crow.setDefaultSpeed();
    }

    /** An event fired by a character of the level: the hero, an enemy or an NPC. */
    protected void onTriggerEvent(CharacterActor actor, int eventId, app.screen.BaseScreen.ScreenData data) {
    }

    /** An event fired by a gate of the level. */
    protected void handleEvent(AnimatedGate gate, int eventId, app.screen.BaseScreen.ScreenData data) {
    }

    /** Any event fired by an actor of the level, after the hooks above. */
    protected void runActionEvent(int eventId, app.screen.BaseScreen.ScreenData data) {
    }

    /** The enemy died: what it carried falls where it lies. */
    protected void dropItems(BaseEnemy enemy) {
        enemy.collectItems(enemy.getSpawnList());
        for (Object item : enemy.getSpawnList()) {
            GameActor drop = (GameActor) item;
            drop.setPosition(enemy.getX(), enemy.getY());
            addToWorld(drop);
        }
        enemy.clearSpawnQueue();
    }

    /** An event fired by an enemy of the level. */
    protected void handleAction(BaseEnemy enemy, int eventId, app.screen.BaseScreen.ScreenData data) {
    }

    /** The hero went through the door: to the map it names, or out of the level without one. */
    protected void handleDeath(Door door) {
        if (door.getMapName() == null || door.getMapName().isEmpty()) {
            completeLevel();
            return;
        }
        app.screen.BaseScreen.ScreenData data = new app.screen.BaseScreen.ScreenData(door.getIndex(), door.getMapName());
        Map<String, Object> extras = new HashMap<>();
        extras.put(door.getName(), door);
        data.setMapExtras(extras);
        data.setStringExtras(buildReportParams(door.getMapName()));
        sendResultData(EVENT_POPUP, data);
    }

    /** The messages a door passes to the level it leads to (read in its restoreState). */
    protected Map<String, String> buildReportParams(String targetLevel) {
        return new HashMap<>();
    }

    /** What a sign, a trap or a falling stone tells the level. */
    private void onTrapEvent(GameActor actor, int eventId, app.screen.BaseScreen.ScreenData data) {
        if (actor instanceof TalkBubble && eventId == TalkBubble.INTERACT_EVENT) {
            addMenuButton((TalkBubble) actor);
        } else if (actor instanceof app.game.CrocTrap && eventId == app.game.CrocTrap.CROC_BITE_EVENT_ID) {
            // The jaws close at the x they send: what can be bitten and stands there is hit.
            for (int i = 0; i < actorList.size; i++) {
                GameActor prey = actorList.get(i);
                if (((app.game.CrocTrap) actor).canBite(prey) && prey.getLeft() < data.getIntValue() && prey.getRight() > data.getIntValue()) {
                    ((CharacterActor) prey).attack(actor, 1, 0, 0);
                }
            }
        } else if (actor instanceof app.game.Spikes && eventId == app.game.Spikes.HIT_ANIMATION && player.canReceiveHit()) {
            player.attack(actor, ((app.game.Spikes) actor).getDamage(), 0, 0);
        } else if (actor instanceof app.game.GlueBlob && eventId == app.game.GlueBlob.HIT_ANIMATION && !player.isGlued()) {
            // The hero who steps on the blob is glued for 5 s, its glue at his feet.
            player.glueWithImage();
        } else if (actor instanceof app.game.PickupTrigger && eventId == app.game.PickupTrigger.PICKUP_EVENT_ID) {
            collectPickup(game.item.Pickup.create(data.getIntValue(), null));
        } else if (actor instanceof app.game.StoneTrap && eventId == app.game.StoneTrap.BREAK_EVENT_ID) {
            scatterPieces(actor, ((app.game.StoneTrap) actor).getEmbers());
        } else if (actor instanceof Stone && eventId == Stone.BREAK_EVENT) {
            scatterPieces(actor, ((Stone) actor).getDebris());
        } else if (actor instanceof app.game.RollingStone && eventId == app.game.RollingStone.STONE_FALL_STATE) {
            scatterPieces(actor, ((app.game.RollingStone) actor).getDebris());
        } else if (actor instanceof StoneTrap && eventId == StoneTrap.activateEvent) {
            // Each stone the trap restores drops from the trap's place.
            GameActor stone = ((StoneTrap) actor).getLastBlock();
            stone.setPosition(actor.getX(), actor.getY());
            addToWorld(stone);
        } else if (actor instanceof app.game.GlueShooter && eventId == app.game.GlueShooter.SHOOT_STATE) {
            // The shooter leaves a short-lived piece of glue where it stands: a trail as it hops.
            app.game.GluePart part = new app.game.GluePart();
            part.setPosition(actor.getX(), actor.getBottom());
            addToWorld(part);
        } else if (actor instanceof app.game.LavaPool && eventId == app.game.LavaPool.TICK_EVENT) {
            // At each tick the pool burns the characters that stand in it.
            for (int i = 0; i < actorList.size; i++) {
                GameActor other = actorList.get(i);
                if (other instanceof CharacterActor && other.getRight() > actor.getLeft() && other.getLeft() < actor.getRight()
                        && other.getBottom() < actor.getTop() && other.getTop() > actor.getBottom()) {
                    ((CharacterActor) other).takeHeavyHit((app.game.LavaPool) actor);
                }
            }
        }
    }

    /** The pieces a broken stone or a used-up weapon hands out fly apart from where it was. */
    private void scatterPieces(GameActor from, Array pieces) {
        for (Object item : pieces) {
            GameActor piece = (GameActor) item;
            piece.setPosition(from.getX(), from.getY());
            piece.setVelocity(MathUtils.random(-300, 300), MathUtils.random(300, 500));
            piece.setAngularVelocity(MathUtils.random(-800, 800));
            addToWorld(piece);
            scheduler.addOneShot(1f, piece::destroy);
        }
    }

    // ------------------------------------------------------------------ dialogs

    /** Opens the NPC's dialog script with the partner; its answer goes to restartFromCheckpoint. */
    protected void loadDialogScene(Npc speaker, CharacterActor partner) {
        // A blank dialog text marks a script the scene wrote into the buffer itself.
        if (!speaker.getDialogText().isEmpty()) {
            speaker.clearDialog();
            speaker.loadDialog(speaker.getDialogText());
        }
        dialogBox = new DialogBox(this, speaker, partner, speaker.getDialogBuffer(),
                speaker.getDialogIndex(), getScreenWidth(), getScreenHeight());
        ButtonEventHandler answers = new ButtonEventHandler(this, speaker);
        dialogBox.setListener((event, value) -> {
            if (event == DialogBox.EVENT_LINE_SHOWN) {
                onNoticeAccepted(speaker, value);
            } else if (event == DialogBox.EVENT_SPEAKER_SET) {
                onNoticeDismissed(speaker, value);
            } else {
                answers.onValueChanged(event, value);
            }
        });
        inputLocked = true;
        addToOverlayStage(dialogBox);
    }

    /** The dialog with the character ended with the answer: the dialog closes and play goes on. */
    protected void restartFromCheckpoint(CharacterActor speaker, int answer) {
        if (dialogBox != null) {
            dialogBox.remove();
            dialogBox = null;
        }
        inputLocked = false;
        if (speaker instanceof Npc) {
            onPickup((Npc) speaker);
            handleCollected((Npc) speaker, answer);
        }
    }

    /** The NPC was tapped: the hero talks to it when it has something to say. */
    public void handleTargetDetected(Npc npc) {
        if (player != null && npc.hasDialog()) {
            loadDialogScene(npc, player);
        }
    }

    /** The hero talks to an enemy that speaks before the fight. */
    protected void startEnemyDialog(Npc speaker, CharacterActor enemy) {
        loadDialogScene(speaker, enemy);
    }

    /** The dialog script reached a trigger with the id. */
    protected void onNoticeDismissed(Npc speaker, int triggerId) {
    }

    /** The dialog moved on to the line with the index (a scene's own script has no triggers). */
    protected void onNoticeAccepted(Npc speaker, int index) {
    }

    /** The dialog with the NPC ended with the answer (-1 at the end of the script). */
    protected void handleCollected(Npc speaker, int answer) {
    }

    /** Pauses play for a menu: with true the bag (the inventory) opens; resume() goes back. */
    protected void openActionMenu(boolean bag) {
        inputLocked = true;
        hud.setVisible(false);
        if (bag) {
            // The world stands still behind the bag (BaseScreen.actingPaused).
            actingPaused = true;
            InventoryDialog dialog = new InventoryDialog(getScreenWidth(), getScreenHeight(), false);
            actionMenu = dialog;
            dialog.setContext(this, player);
            dialog.setListener((event, value) -> {
                if (event == InventoryDialog.ACTION_CLOSE) {
                    closeBag(dialog);
                } else if (event == InventoryDialog.ACTION_USE_ITEM) {
                    // A hat, a skin (the hero's type) or glasses is worn at once and kept.
                    GamePrefs.getInstance().setSelectedHatId(value);
                    player.setHat(cosmetics.Hat.forId(value));
                } else if (event == InventoryDialog.ACTION_USE_WEAPON) {
                    GamePrefs.getInstance().setHeroType(value);
                    player.setHeroType(value);
                } else if (event == InventoryDialog.ACTION_USE_ACCESSORY) {
                    GamePrefs.getInstance().setSelectedGlassesId(value);
                    player.setGlasses(cosmetics.Glasses.forId(value));
                } else if (event == InventoryDialog.ACTION_EQUIP) {
                    player.equipWeapon(Inventory.getInstance().getSelectedWeapon());
                } else if (event == InventoryDialog.ACTION_ALT_PRIMARY) {
                    // Discard: the weapon leaves the bag and the hands, and lies at the hero's feet in its bubble.
                    Weapon weapon = (Weapon) Inventory.getInstance().getWeapons().get(value);
                    Inventory.getInstance().removeWeapon(weapon);
                    player.equipWeapon(Inventory.getInstance().getSelectedWeapon());
                    putDownAtHero(new game.item.Bubble(weapon));
                    closeBag(dialog);
                } else if (event == InventoryDialog.ACTION_PRIMARY) {
                    dropItemAtHero(Inventory.getInstance().getItems().get(value));
                    closeBag(dialog);
                } else if (event == InventoryDialog.ACTION_SECONDARY || event == InventoryDialog.ACTION_EAT) {
                    game.item.Pickup item = Inventory.getInstance().getItems().get(value);
                    if (canUseItem(item)) {
                        useItem(item);
                        Inventory.getInstance().removeItem(item);
                        closeBag(dialog);
                    }
                } else if (event == InventoryDialog.ACTION_TAKE || event == InventoryDialog.ACTION_USE) {
                    // Equipment is taken into the hero's hands (the shield is worn) or put away.
                    ChatEffect equipment = Inventory.getInstance().getEquipment(value);
                    if (value == 7) {
                        // The worn shield is kept by its seed (Hero.setShield resets it to 0 when it comes off).
                        GamePrefs.getInstance().setShield(((game.effect.Repairable) equipment).getCostume().getSeed());
                        player.setShield(event == InventoryDialog.ACTION_TAKE ? ((game.effect.Repairable) equipment).getCostume() : null);
                        updateOverlay();
                    } else if (event == InventoryDialog.ACTION_TAKE) {
                        player.addWeapon(equipment);
                    } else {
                        player.removeWeapon(equipment);
                    }
                    closeBag(dialog);
                }
            });
            addToOverlayStage(dialog);
        }
    }

    /** The bag closes: what was chosen in it is saved and play goes on. */
    private void closeBag(InventoryDialog dialog) {
        Inventory.getInstance().saveAll();
        GamePrefs.getInstance().flush();
        dialog.remove();
        actionMenu = null;
        resume();
    }

    /** The hero uses (eats, drinks) an item from the bag as its description says. */
    protected void useItem(game.item.Pickup item) {
        int id = item.getId();
        if (id == 3 || id == 4) {
            player.addPowerup(new app.powerups.TimedPowerup(id - 2, 30f));
        } else if (id == 9) {
            player.addPowerup(new app.powerups.Powerup(3));
        } else if (id == 8) {
            Inventory.getInstance().getFlagEquipment().setValue(1f);
        } else if (id == 7) {
            // The checkpoint lamp: play goes on from the checkpoint, as the stage map's offer does.
            markStateDone();
        } else {
            player.restoreStamina(1f);
        }
    }

    /** Play goes on after the menu or a dialog that paused it. */
    @Override
    public void resume() {
        super.resume();
        // With "Quit?" open play stays held until it is answered.
        actingPaused = quitMenu != null;
        inputLocked = quitMenu != null;
        hud.setVisible(true);
    }

    /** Asks whether to leave the level; the world stands still until the answer. */
    private void showQuitMenu() {
        boolean held = actingPaused;
        boolean locked = inputLocked;
        actingPaused = true;
        inputLocked = true;
        game.hud.Dialog dialog = new game.hud.Dialog("Quit?");
        quitMenu = dialog;
        dialog.addTwoButtons("No", "Yes");
        dialog.setListener(new NotifyingGroup.Listener() {
            @Override
            public void onValueChanged(int event, int value) {
                dialog.remove();
                quitMenu = null;
                // A bag or a panel that held the world before holds it still.
                actingPaused = held;
                inputLocked = locked;
                if (event == game.hud.Dialog.RESULT_CONFIRM) {
                    sendResult(EVENT_RESTART);
                }
            }
        });
        dialog.setPosition(getScreenWidth() / 2 - dialog.getWidth() / 2, getScreenHeight() / 2 - dialog.getHeight() / 2);
        addToOverlayStage(dialog);
    }

    // ------------------------------------------------------------------ flow

    /** The hero died: the game-over dialog offers a retry from the last checkpoint or the menu. */
    protected void failLevel() {
        if (finished) {
            return;
        }
        warnSandSuck();
        finished = true;
        inputLocked = true;
        // The locked input is read no more: the hero stops, whatever key is still held.
        player.moveInput(0);
        gameState = 2;
        GameOverDialog dialog = new GameOverDialog(totalCoins, getScreenWidth(), getScreenHeight(), null, playTime, deathMessage.deathMessage(player));
        dialog.setListener(new NotifyingGroup.Listener() {
            @Override
            public void onValueChanged(int event, int value) {
                if (event == GameOverDialog.RESULT_RESTART || event == GameOverDialog.RESULT_CHECKPOINT) {
                    dialog.remove();
                    sendResultData(DEFAULT_MAP_ID, new app.screen.BaseScreen.ScreenData(0));
                } else if (event == GameOverDialog.RESULT_MENU) {
                    dialog.remove();
                    sendResult(EVENT_RESTART);
                }
            }
        });
        addToOverlayStage(dialog);
    }

    /** The hero reached the exit. */
    protected void completeLevel() {
        if (finished) {
            return;
        }
        finished = true;
        gameState = 2;
        setDialogVisible(true);
    }

    /** Saves the coins and reports the finished level; 1 asks for an ad after it. */
    protected void postLevelResult(int result) {
        Inventory.getInstance().saveAll();
        GamePrefs.getInstance().flush();
        sendResultData(TYPE_PORTAL, new app.screen.BaseScreen.ScreenData(result));
    }

    /** Reports a level event (the next level of a chain). */
    protected void changeLevel(int eventId) {
        sendResult(eventId);
    }

    /** Takes the hero, and what it carries, out of this level. */
    public Array<GameActor> detachPlayer() {
        Array<GameActor> carried = new Array<>();
        if (player != null) {
            carried.add(player);
            if (player.getCarriedActor() != null) {
                carried.add(player.getCarriedActor());
                removeActor(player.getCarriedActor(), false);
            }
            removeActor(player, false);
            // He leaves at once: this level's next frame must not take him from the next level.
            flushRemovals();
            player = null;
        }
        return carried;
    }

    /** Makes the hero this level's player; the camera follows it. */
    public void attachPlayer(Hero hero) {
        if (player != null && player != hero) {
            removeActor(player);
        }
        player = hero;
        addToWorld(hero);
        cameraController.follow(hero);
        finished = false;
        inputLocked = false;
        // The HUD shows what he comes wearing (the shield's row).
        updateOverlay();
    }

    /** Puts the hero at the door or object with the id; a door it came through shows closed. */
    public void moveHeroToObject(int objectId, String fromLevel) {
        GameActor target = findActorById(objectId);
        if (target != null && player != null) {
            player.setPosition(target.getX(), target.getBottom() + player.getHeight() / 2);
            player.setVelocity(0, 0);
            cameraController.setPosition(player.getX(), player.getY());
        }
    }

    /** Puts the actor beside the object with the id, left or right of it, into this level. */
    public void placeNearPlatform(int objectId, GameActor actor, boolean left) {
        GameActor target = findActorById(objectId);
        if (target != null) {
            float side = left ? -1 : 1;
            actor.setPosition(target.getX() + side * (target.getWidth() / 2 + actor.getWidth() / 2 + 1),
                    target.getBottom() + actor.getHeight() / 2);
        }
        if (actor instanceof Hero) {
            attachPlayer((Hero) actor);
        } else {
            addToWorld(actor);
        }
    }

    /**
     * Runs on the level just entered, with the name of the level left and the door's data; both
     * are kept, so a retry here (respawnHero) enters the level with them again.
     */
    public void restoreState(String fromLevel, app.screen.BaseScreen.ScreenData data) {
        entryLevel = fromLevel;
        entryData = data;
    }

    /** Enemies that follow the hero into the named level. */
    public void stealEnemies(String levelName) {
    }

    /** After a death: the hero comes back at the checkpoint. */
    public void respawnHero(Checkpoint checkpoint) {
        if (player == null) {
            return;
        }
        GameActor cp = checkpoint;
        player.setPosition(cp.getX(), cp.getBottom() + player.getHeight() / 2);
        // The hero was attached again just before: the cooldown of his adding would refuse the
        // idle state of the respawn, so it ends first.
        player.setAttackCooldown(0);
        player.respawn();
        cameraController.setPosition(player.getX(), player.getY());
        finished = false;
        inputLocked = false;
        gameState = 1;
        clearNotice();
        // A one-shot music zone plays again on the retry.
        touchZones.resetZones();
        onReset(checkpoint);
        // The retry restarts the level as the hero came in: with the messages he brought.
        if (entryData != null) {
            restoreState(entryLevel, entryData);
        }
    }

    /** The hero came back at the checkpoint. */
    public void onReset(Checkpoint checkpoint) {
    }

    /** Every loaded level is reset after a death; the name is the checkpoint's level. */
    public void resetLevel(String checkpointLevel) {
        for (GameActor actor : actorList) {
            if (actor instanceof DelayedActionGroup) {
                DelayedActionGroup group = (DelayedActionGroup) actor;
                onBeforeReset(group);
                group.reset();
                onAfterReset(group);
            } else if (actor instanceof TriggerZone) {
                // Its switch doors opened again: the zone fires again when the hero comes back.
                ((TriggerZone) actor).reset();
            }
        }
        // Broken stones stand again: scenes find them by id after the reset (BossLevel.resetSwitches).
        for (MapObject object : objectsById.values()) {
            if ("stone".equals(object.getName()) && findActorById(MapUtils.getInt(object.getProperties(), "id", -1)) == null) {
                createEntityFromObject(object);
            }
        }
        scheduleCleanup();
    }

    protected void onBeforeReset(DelayedActionGroup group) {
    }

    protected void onAfterReset(DelayedActionGroup group) {
    }

    /** Sub-levels were linked: the level refreshes its view on the next frame. */
    public void scheduleDelayedRefresh() {
        scheduler.addOneShot(0f, this::resetCleanup);
    }

    public void updateOverlay() {
        if (lanternButton != null) {
            lanternButton.refresh();
        }
        refreshWornPieces();
    }

    // ------------------------------------------------------------------ scene helpers

    /** Creates the hero of the level, with the bag's weapon and worn shield; it becomes the player but is not yet in the world. */
    protected Hero createWorld() {
        player = new Hero();
        player.equipWeapon(Inventory.getInstance().getSelectedWeapon());
        player.setShield(Inventory.getInstance().getCostumeBySeed(GamePrefs.getInstance().getShield()));
        return player;
    }

    /** Play starts: the HUD shows, the camera follows the hero and the controls answer. */
    protected void startGame() {
        showHud();
        if (player != null) {
            cameraController.follow(player);
        }
        onLevelReady();
    }

    /** The level is ready for play again. */
    protected void onLevelReady() {
        gameState = 1;
        inputLocked = false;
    }

    /** Puts every reset group of the level back to its start. */
    protected void resetScene() {
        resetLevel(mapName);
    }

    /** Pauses play: the hero stops and the controls are locked. */
    protected void enterPauseState() {
        inputLocked = true;
        if (player != null) {
            player.setVelocityX(0);
        }
    }

    /** Stops the hero where it is before the level fails without its death. */
    protected void updateDrownMessage() {
        // Game Over names the scene's end that its message line just showed (the raft lost, the time up).
        deathMessage.setPendingMessage(toast.getLastMessage());
        inputLocked = true;
        if (player != null) {
            player.setVelocity(0, 0);
        }
    }

    /** Covers the level with black, or takes the cover away. */
    protected void setFadeOverlay(boolean on) {
        if (fadeOverlay == null) {
            fadeOverlay = new ColorPanel(getScreenWidth(), getScreenHeight(), com.badlogic.gdx.graphics.Color.BLACK);
            addToOverlayStage(fadeOverlay);
        }
        fadeOverlay.setVisible(on);
    }

    /** Adds a control to the HUD. */
    protected void addControl(Actor control) {
        if (control != null) {
            hud.addActor(control);
        }
    }

    /** The camera follows the actor. */
    protected void focusOn(Actor actor) {
        cameraController.follow(actor);
    }

    /** Lets the camera follow its target, or holds it where it is. */
    protected void setCameraEnabled(boolean enabled) {
        cameraEnabled = enabled;
        if (cameraController != null) {
            cameraController.setLocked(!enabled);
        }
    }

    /** Slows the world down for the given time; with loop the slow motion repeats. */
    protected void startSlowMotion(float time, boolean loop) {
        changeTimeScale(0.3f, loop);
        if (!loop) {
            scheduler.addOneShot(time * 0.3f, () -> changeTimeScale(1f, false));
        }
    }

    /** Sets the speed of the world: 1 is normal. */
    protected void changeTimeScale(float scale, boolean keep) {
        timeScale = scale;
    }

    /** Closes the open dialog and gives the controls back. */
    protected void closeDialog() {
        if (passwordDialog != null) {
            passwordDialog.remove();
            passwordDialog = null;
        }
        if (dialogBox != null) {
            dialogBox.remove();
            dialogBox = null;
        }
        inputLocked = false;
    }

    /** Clears the level's message line. */
    protected void clearNotice() {
        toast.clearAll();
    }

    /** The height of the map, in world units. */
    public float getMapHeight() {
        return mapHeight;
    }

    /** The width of the map, in world units. */
    public float getMapWidth() {
        return mapWidth;
    }

    /** Whether a is within dx horizontally and dy vertically of b. */
    protected boolean isWithinRange(GameActor a, GameActor b, int dy, int dx) {
        return Math.abs(a.getX() - b.getX()) <= dx && Math.abs(a.getY() - b.getY()) <= dy;
    }

    /** Whether one of the enemies was built from the map object with the id. */
    protected boolean hasActorOfType(Array<BaseEnemy> enemies, int id) {
        for (BaseEnemy enemy : enemies) {
            if (enemy.getId() == id) {
                return true;
            }
        }
        return false;
    }

    /** Links the enemies of each group to the reset group with the same number. */
    protected void updateLinks(Array<DelayedActionGroup> groups) {
        for (DelayedActionGroup group : groups) {
            for (BaseEnemy enemy : enemyList) {
                if (enemy.getSpawnData() != null && enemy.getSpawnData().group == group.getPriority()) {
                    group.addActor(enemy, 0);
                }
            }
        }
    }

    /** Shows the actor and lets it take part in the world. */
    protected void activateActor(GameActor actor) {
        setActorEnabled(actor, true);
    }

    /** Hides the actor and takes it out of play. */
    protected void deactivateActor(GameActor actor) {
        setActorEnabled(actor, false);
    }

    /** Takes the pickup out of the bag and puts it down at the hero's feet, into the level. */
    protected void dropItemAtHero(game.item.Pickup item) {
        Inventory.getInstance().removeItem(item);
        putDownAtHero(item);
    }

    /** Puts what the hero let go of (an item, a weapon's bubble) down at his feet, into the level. */
    private void putDownAtHero(GameObject item) {
        // He let it go: standing on it, he neither takes it up again (collectPickup) nor pushes it.
        item.consume();
        item.setInteractable(false);
        item.setPosition(player.getX(), player.getBottom() + 20);
        addToWorld(item);
    }

    /** The hero goes through to the map, arriving at the object with the index. */
    protected void postEvent(String map, int index) {
        app.screen.BaseScreen.ScreenData data = new app.screen.BaseScreen.ScreenData(index, map);
        // As through a door: the messages for the level it leads to go along.
        data.setStringExtras(buildReportParams(map));
        sendResultData(EVENT_POPUP, data);
    }

    /**
     * The hero talks to itself: the dialog script with the name, after a short pause; when it ends,
     * the scene's transition of that name (onNpcCreated) runs.
     */
    protected void startDelayedTransition(Hero hero, String script) {
        scheduler.addOneShot(0.5f, () -> openDialog(hero, hero, script));
    }

    /** The hero and the character talk: the dialog script with the name, after a short pause. */
    protected void startDelayedScene(Hero hero, CharacterActor other, String script) {
        scheduler.addOneShot(0.5f, () -> openDialog(other, hero, script));
    }

    private void openDialog(CharacterActor speaker, CharacterActor partner, String script) {
        // As an npc's dialog: any language but 1 takes the "_en" script where there is one.
        com.badlogic.gdx.files.FileHandle file = AssetFiles.resolveFile("dialog/" + script + "_en.csv");
        if (GameSettings.languageTable.getLanguageIndex() == 1 || !file.exists()) {
            file = AssetFiles.resolveFile("dialog/" + script + ".csv");
        }
        String lines = file.exists() ? file.readString().trim() : "";
        dialogBox = new DialogBox(this, speaker, partner, lines, 0, getScreenWidth(), getScreenHeight());
        dialogBox.setListener((event, value) -> {
            if (event != DialogBox.EVENT_LINE_SHOWN && event != DialogBox.EVENT_SPEAKER_SET) {
                restartFromCheckpoint(speaker, value);
                if (speaker == partner) {
                    onNpcCreated(script);
                }
            }
        });
        inputLocked = true;
        addToOverlayStage(dialogBox);
    }

    /** The hero gets the equipment: it goes into the bag and the HUD shows it. */
    protected void onEquipmentUnlocked(ChatEffect effect) {
        Inventory.getInstance().addEquipment(effect);
        toast.showMessage(effect.getTitle());
        updateOverlay();
    }

    /** The hero gets the weapon. */
    protected void onWeaponUnlocked(Weapon weapon) {
        Inventory.getInstance().addWeapon(weapon);
        toast.showMessage(weapon.getName());
        updateOverlay();
    }

    /** The hero's equipment with a charge (the lantern), or null. */
    protected FlagEquipment getPlayerStats() {
        return Inventory.getInstance().getFlagEquipment();
    }

    /** Lights or puts out the hero's lantern. */
    protected void setFlashlight(boolean on) {
        if (player != null) {
            player.setLanternLit(on, false);
        }
    }

    /** Switches the hero's lantern from the HUD; true when it is lit. */
    protected boolean toggleHeroJetpack(boolean enabled) {
        player.setLanternLit(enabled, true);
        return enabled;
    }

    /** The hero read a sign: its text (which a scene may change) shows on a post. */
    protected DialogPanel addMenuButton(TalkBubble bubble) {
        DialogPanel panel = new DialogPanel(0, getScreenWidth(), getScreenHeight(), bubble.getText(), "");
        // A tap beside the post (or a scene's dismiss) takes it away, and play goes on (resume).
        panel.setListener((event, value) -> {
            panel.remove();
            resume();
        });
        centerOnScreen(panel);
        addToOverlayStage(panel);
        return panel;
    }

    /** An object used from the bag; true when the level used it. */
    protected boolean onItemUse(GameObject object) {
        return collectPickup(object);
    }

    /** Shows the reward: its name, the button's text, its picture and its line. */
    protected void showRewardDialog(String title, String button, com.badlogic.gdx.scenes.scene2d.ui.Image image, String text) {
        game.hud.Dialog dialog = new game.hud.Dialog(title);
        dialog.addConfirmButton(button);
        dialog.addActor(image);
        image.setPosition(dialog.getWidth() / 2 - image.getWidth() / 2, dialog.getHeight() / 2 - image.getHeight() / 2);
        toast.showMessage(text);
        dialog.setListener((event, value) -> dialog.remove());
        centerOnScreen(dialog);
        addToOverlayStage(dialog);
    }

    /** A piece of equipment used from the bag. */
    protected void onItemUsed(ChatEffect effect) {
    }

    /** An object of the level was tapped: it is used as an object from the bag is. */
    protected void onHudEvent(GameObject object) {
        onItemUse(object);
    }

    /** The sound of a fight starting; with loop it keeps playing. */
    protected void playBattleStartSound(boolean loop) {
        SoundManager.getInstance().playSound("battle_start", 1f, loop, 1f);
    }

    /** The hero used up the weapon: it leaves his hand, and its pieces, if it breaks in any, fly apart. */
    protected void scatterDrops(Weapon weapon) {
        CharacterActor owner = weapon.getOwner();
        owner.equipWeapon(null);
        Array pieces = weapon.getSubWeapons();
        if (pieces != null) {
            scatterPieces(owner, pieces);
        }
    }

    /** The hero celebrates, laughing at the enemies. */
    protected void onHeroLaugh() {
    }

    /** The dialog with the NPC closed. */
    protected void onPickup(Npc npc) {
    }

    /** An event an NPC fired near the hero. */
    protected void handleCollisionEvent(Npc npc, int event) {
    }

    /** An enemy fired an event; boss scenes follow their bosses with it. */
    protected void onEnemyUpdated(BaseEnemy enemy) {
    }

    /** An enemy was beaten: it drops what it carries. */
    protected void playEffects(BaseEnemy enemy) {
        fanOutItems(enemy);
    }

    /** Throws the enemy's drops out around it. */
    protected void fanOutItems(BaseEnemy enemy) {
        spawnParticles(6, enemy.getX(), enemy.getY(), 0, 1, enemy.getZIndex(), 1f);
    }

    /** Something hit the hero hard: the camera shakes. */
    protected void onImpact(GameActor actor) {
        shakeCamera(0.3f);
    }

    /** The enemy hurt the hero (the hit is already dealt); scenes count the hits here. */
    protected void applyDamageToPlayer(GameActor enemy, int damage) {
    }

    /** Quicksand caught the actor: the hero who starts to sink in it is warned. */
    public void onSandCaught(GameActor sand, GameActor actor) {
        // Past its knock-out depth (90) the sand lets him go and takes him again as he falls on.
        if (actor == player && sand.getTop() - actor.getBottom() <= 90) {
            toast.showMessage(GameSettings.languageTable.getLanguageIndex() == 1 ? "Awas pasir hisap!" : "Quicksand!");
            warnSandSuck();
        }
    }

    /**
     * The hero sinks in quicksand, or he died (failLevel): scenes keep what a retry needs
     * (TensionScene the bosses' stamina that its resetLevel restores).
     */
    protected void warnSandSuck() {
    }

    /** A blast at the point: the camera shakes and dust flies. */
    protected void explodeAt(float x, float y, float radius, float damage) {
        shakeCamera(0.4f);
        spawnParticles(12, x, y, 0, 1, 100, 1.5f);
        if (player != null && Math.abs(player.getX() - x) < radius && Math.abs(player.getY() - y) < radius) {
            player.drainStamina(damage);
        }
    }

    /** The hero reached the gate: its keypad opens. */
    protected void openPasswordDialog(PasswordGate gate) {
        PasswordDialog dialog = new PasswordDialog(gate.getPasswords());
        passwordDialog = dialog;
        dialog.setListener((event, value) -> onDialogChoice(gate, event, dialog.getEntered()));
        centerOnScreen(dialog);
        inputLocked = true;
        addToOverlayStage(dialog);
    }

    /** The keypad of the gate answered: the right code unlocks it. */
    protected void onDialogChoice(PasswordGate gate, int event, String password) {
        if (event == PasswordDialog.UNLOCK_EVENT) {
            closeDialog();
            closeGateWithSound(gate);
        }
    }

    /** The gate closes with its sound. */
    protected void closeGateWithSound(PasswordGate gate) {
        gate.close();
    }

    /** Clean-up after the level was reset. */
    protected void scheduleCleanup() {
        scheduler.addOneShot(0f, this::resetCleanup);
    }

    /** Puts the world's actors in the order of their depth. */
    public void reorderActors() {
        mainStage.getRoot().getChildren().sort((a, b) -> Float.compare(depthOf(a), depthOf(b)));
    }

    private static float depthOf(Actor actor) {
        return actor instanceof GameActor ? ((GameActor) actor).getDepth() : 0;
    }

    /**
     * The reward dialog of the finished level; Yey posts the result, the video button with an ad.
     * The world stands still behind it.
     */
    protected void showConfirmMenu() {
        actingPaused = true;
        scoreBoard = new CoinRewardDialog(getScreenWidth(), getScreenHeight(), levelCoins, 0, false);
        scoreBoard.setListener((event, value) -> {
            scoreBoard.remove();
            postLevelResult(event == CoinRewardDialog.RESULT_YEY ? 1 : 0);
        });
        addToOverlayStage(scoreBoard);
    }

    /** The level's goal was reached; scenes take over the finish here. */
    protected void setDialogVisible(boolean visible) {
        showConfirmMenu();
    }

    /** The level is left for another screen: its music fades out, and starts again on return. */
    @Override
    public void hide() {
        super.hide();
        if (levelMusic != null) {
            levelMusic.pause();
        }
        touchZones.exitCurrent();
        touchZones.clear();
    }

    @Override
    public void show() {
        super.show();
        if (levelMusic != null && config.soundEnabled) {
            levelMusic.play();
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        if (levelMusic != null) {
            levelMusic.dispose();
        }
        if (touchZones != null) {
            touchZones.clearZones();
        }
        if (parallaxView != null) {
            parallaxView.dispose();
        }
        if (tiledMap != null) {
            MapAssetManager.getInstance().unloadMap("tiled/" + mapName + ".tmx");
            tiledMap = null;
        }
    }
}
