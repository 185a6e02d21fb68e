package game.level;

import app.collision.GameActor;
import app.screen.BaseScreen;

import app.collision.BaseActor;
import app.game4.GameHolder;
import app.spine.SpineMeshActor;

import com.ralronix.poconghunter3.BoneRelic;
import com.ralronix.poconghunter3.GameController;
import com.ralronix.poconghunter3.GamePrefs;

import com.badlogic.gdx.scenes.scene2d.Actor;

import app.game4.GameSettings;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import testsupport.Find;
import testsupport.Headless;
import testsupport.MenuFixture;

/**
 * A level made by ActorFactory and shown as GameController shows it (its stage number and level
 * number in the Config), with the results it reports recorded.
 */
public final class LevelFixture {
    public final List<Integer> results = new ArrayList<>();
    public final List<BaseScreen.ScreenData> data = new ArrayList<>();
    public final LevelScreen level;

    public LevelFixture(String map) {
        this(map, 0, 0);
    }

    public LevelFixture(String map, int stage, int levelNumber) {
        if (GameController.iab == null) {
            // The platform's part: saving the preferences reports to it.
            GameController.iab = (event, value) -> { };
            // What GameController readies before its first level.
            MenuFixture.start();
            Headless.run(() -> {
                LevelStats.init(GamePrefs.getInstance());
                SpineMeshActor.init();
                BaseActor.setDefaultSize(512, 512);
                GameHolder.game = new BoneRelic("musics");
                app.game4.SoundManager.getInstance().loadChild("sounds_2", com.badlogic.gdx.Gdx.files.internal("soundmap_2.csv"));
            });
        }
        LevelScreen.Config config = new LevelScreen.Config();
        config.maxLives = stage;
        config.startCoins = levelNumber;
        // GameController hands every level its asset manager.
        config.assetManager = new com.badlogic.gdx.assets.AssetManager();
        level = MenuFixture.show(() -> ActorFactory.getInstance().create(map, config), (event, d) -> {
            results.add(event);
            data.add(d);
        });
        Headless.advance(0.1f);
    }

    /** The level stops: nothing of it plays on into the next test. */
    /** The test maps are read as cached maps, the way downloaded maps are. */
    public static void serveTestMaps(String... maps) throws IOException {
        File cache = Files.createTempDirectory("levels").toFile();
        File tiled = new File(cache, "cache_assets/tiled");
        tiled.mkdirs();
        for (String map : maps) {
            Files.copy(LevelFixture.class.getResourceAsStream("/tiled/" + map + ".tmx"),
                    new File(tiled, map + ".tmx").toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        GameSettings.pendingMessage = cache.getAbsolutePath();
    }

    public static void close() {
        Headless.run(() -> MenuFixture.start().setScreen(null));
    }

    /** The first actor of the level of the type. */
    public <T> T find(Class<T> type) {
        for (GameActor actor : level.actorList) {
            if (type.isInstance(actor)) {
                return type.cast(actor);
            }
        }
        return null;
    }

    /** Every actor of the level of the type. */
    public <T> List<T> all(Class<T> type) {
        List<T> found = new ArrayList<>();
        for (GameActor actor : level.actorList) {
            if (type.isInstance(actor)) {
                found.add(type.cast(actor));
            }
        }
        return found;
    }

    public GameActor named(String name) {
        for (GameActor actor : level.actorList) {
            if (name.equals(actor.getName())) {
                return actor;
            }
        }
        return null;
    }

    public <T extends GameActor> T byId(int id) {
        return level.findActorById(id);
    }

    /** The hero goes to the actor and the level plays on for a moment. */
    public void heroTo(GameActor target) {
        Headless.run(() -> {
            level.player.setPosition(target.getX(), target.getY());
            level.player.setVelocity(0, 0);
        });
        Headless.advance(0.3f);
    }

    public GameActor exit() {
        return level.extraActor;
    }

    /** Finishes the level at its exit and says Yey to the reward. */
    public void finishAtExit() {
        heroTo(level.extraActor);
        Headless.advance(3.5f);
        Actor yey = Find.text(level, "Yey!");
        Headless.tap(yey);
    }

    /** Retry, as GameController answers it: the hero respawns and the level is reset. */
    public void retry() {
        Headless.run(() -> {
            game.enemy.Hero hero = level.player;
            level.detachPlayer();
            level.attachPlayer(hero);
            level.respawnHero(LevelScreen.getPlayerInstance());
            level.resetLevel(level.getMapName());
        });
    }

    /** The data of the last result with the id, or null. */
    public BaseScreen.ScreenData last(int event) {
        int i = results.lastIndexOf(event);
        return i < 0 ? null : data.get(i);
    }

    public <T> List<T> overlay(Class<T> type) {
        return Find.ofType(level, type);
    }
}
