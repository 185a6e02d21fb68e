package testsupport;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.HeadlessFileHandle;
import com.badlogic.gdx.backends.headless.HeadlessFiles;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * One headless libGDX application per test JVM, with the GL stand-in, internal files read from
 * src/main/assets and preferences kept in a fresh temporary folder. The game given to
 * {@link #host} is created and then rendered only when a test lets frames pass ({@link #frames},
 * {@link #advance}), so no real-time frame comes between its steps; tests run their steps on the
 * render thread with {@link #run}.
 */
public final class Headless {
    private static HeadlessApplication app;
    private static volatile ApplicationListener game;
    private static volatile Thread renderThread;

    private Headless() {
    }

    public static synchronized void start() {
        if (app != null) {
            return;
        }
        Gdx.gl = Gdx.gl20 = GlStandIn.create();
        HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
        config.updatesPerSecond = 120;
        try {
            Path prefs = java.nio.file.Files.createTempDirectory("gdx-prefs");
            prefs.toFile().deleteOnExit();
            config.preferencesDirectory = Paths.get(HeadlessFiles.externalPath).relativize(prefs) + File.separator;
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        CompletableFuture<Void> created = new CompletableFuture<>();
        app = new HeadlessApplication(new ApplicationAdapter() {
            @Override
            public void create() {
                renderThread = Thread.currentThread();
                Gdx.files = new AssetFiles(Gdx.files);
                created.complete(null);
            }

        }, config);
        created.join();
    }

    /** Runs the task on the render thread and returns its result. */
    public static <T> T call(Callable<T> task) {
        start();
        if (Thread.currentThread() == renderThread) {
            try {
                return task.call();
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        CompletableFuture<T> result = new CompletableFuture<>();
        Gdx.app.postRunnable(() -> {
            try {
                result.complete(task.call());
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        });
        try {
            return result.get(30, TimeUnit.SECONDS);
        } catch (java.util.concurrent.ExecutionException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) throw (RuntimeException) cause;
            if (cause instanceof Error) throw (Error) cause;
            throw new IllegalStateException(cause);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void run(Runnable task) {
        call(() -> {
            task.run();
            return null;
        });
    }

    /** Creates the game on the render thread (disposing the one hosted before). */
    public static void host(ApplicationListener next) {
        run(() -> {
            if (game != null) {
                game.dispose();
            }
            game = null;
            next.create();
            game = next;
        });
    }

    /** Lets n frames render. */
    public static void frames(int n) {
        for (int i = 0; i < n; i++) {
            run(() -> {
                if (game != null) {
                    game.render();
                }
            });
        }
    }

    /**
     * Lets the given game time pass for the hosted game's screen in steps of 1/20 s, as frames
     * would, without waiting for it in real time.
     */
    public static void advance(float seconds) {
        run(() -> {
            for (float t = 0; t < seconds; t += 0.05f) {
                ((Game) game).getScreen().render(0.05f);
            }
        });
    }

    /**
     * A tap on the middle of the actor: touch down and up, as a finger gives them. A game actor's
     * body lies around its origin.
     */
    public static void tap(Actor actor) {
        boolean centred = actor instanceof app.collision.GameActor;
        touch(actor, centred ? 0 : actor.getWidth() / 2, centred ? 0 : actor.getHeight() / 2);
    }

    /**
     * A touch down and up at the given point in the actor's own coordinates, given to whatever
     * the stage finds there (so a disabled or covered actor gets nothing), as a finger gives it.
     */
    public static void touch(Actor actor, float x, float y) {
        run(() -> {
            Vector2 at = actor.localToStageCoordinates(new Vector2(x, y));
            Actor target = actor.getStage().hit(at.x, at.y, true);
            if (target == null) {
                return;
            }
            for (InputEvent.Type type : new InputEvent.Type[]{InputEvent.Type.touchDown, InputEvent.Type.touchUp}) {
                // As Stage.touchUp does, the touch focus the touchDown gave is dropped before the
                // touchUp, so removing an actor meanwhile sends no second (cancel) touchUp.
                for (Actor a = target; type == InputEvent.Type.touchUp && a != null; a = a.getParent()) {
                    for (com.badlogic.gdx.scenes.scene2d.EventListener l : a.getListeners()) {
                        actor.getStage().removeTouchFocus(l, a, target, 0, 0);
                    }
                }
                InputEvent event = new InputEvent();
                event.setType(type);
                event.setStage(actor.getStage());
                event.setStageX(at.x);
                event.setStageY(at.y);
                event.setPointer(0);
                event.setButton(0);
                target.fire(event);
            }
        });
    }

    /**
     * An internal file under src/main/assets whose path stays relative to that folder, as on a
     * device (a loader keys its assets by these paths).
     */
    private static final class AssetHandle extends FileHandle {
        AssetHandle(File file) {
            super(file, Files.FileType.Internal);
        }

        @Override
        public File file() {
            return new File(AssetFiles.ROOT, file.getPath());
        }

        @Override
        public FileHandle child(String name) {
            return new AssetHandle(file.getPath().isEmpty() ? new File(name) : new File(file, name));
        }

        @Override
        public FileHandle sibling(String name) {
            return new AssetHandle(new File(file.getParent(), name));
        }

        @Override
        public FileHandle parent() {
            File parent = file.getParentFile();
            return new AssetHandle(parent == null ? new File("") : parent);
        }
    }

    /** Internal files come from src/main/assets, the folder the game reads on every platform. */
    private static final class AssetFiles implements Files {
        private static final File ROOT = new File("src/main/assets");
        private final Files files;

        AssetFiles(Files files) {
            this.files = files;
        }

        @Override
        public FileHandle getFileHandle(String path, FileType type) {
            return type == FileType.Internal ? internal(path) : files.getFileHandle(path, type);
        }

        @Override
        public FileHandle classpath(String path) {
            return files.classpath(path);
        }

        @Override
        public FileHandle internal(String path) {
            // A loader may hand back a path it got from one of these handles (a font's page, a
            // map's tileset): it already starts with the root.
            if (path.startsWith(ROOT.getPath() + "/")) path = path.substring(ROOT.getPath().length() + 1);
            return new AssetHandle(new File(path));
        }

        @Override
        public FileHandle external(String path) {
            return files.external(path);
        }

        @Override
        public FileHandle absolute(String path) {
            return files.absolute(path);
        }

        @Override
        public FileHandle local(String path) {
            return files.local(path);
        }

        @Override
        public String getExternalStoragePath() {
            return files.getExternalStoragePath();
        }

        @Override
        public boolean isExternalStorageAvailable() {
            return files.isExternalStorageAvailable();
        }

        @Override
        public String getLocalStoragePath() {
            return files.getLocalStoragePath();
        }

        @Override
        public boolean isLocalStorageAvailable() {
            return files.isLocalStorageAvailable();
        }
    }
}
