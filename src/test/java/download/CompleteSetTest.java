/*
 * Checks that a failed download leaves the cached asset set unchanged. The old map and tiles are
 * written into the cache, and the server's index lists both files under signature sig-2, but only
 * the new map is served at first. Log messages and DownloadListener callbacks go to one queue, so
 * each poll returns whichever comes first. The first start must log an HTTP 404 and keep the old
 * map. After the tile image is served, a second start on the same downloader must complete with
 * sig-2, hold both new files and leave no "cache_assets.part" behind.
 */
package download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationLogger;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import server.GameServer;

/** The game reads the cache while the server's new set comes in: it sees the old set or the whole new one. */
public class CompleteSetTest {
    /**
     * Parent folders are created first so nested paths such as tiled/ can be written; an existing
     * file is overwritten.
     */
    private static void write(Path file, String text) throws Exception {
        Files.createDirectories(file.getParent());
        Files.write(file, text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Decodes as UTF-8, matching write.
     */
    private static String read(Path file) throws Exception {
        return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
    }

    @Test
    public void aSetWithAFileMissingLeavesTheCacheAsItWas() throws Exception {
        Path assets = Files.createTempDirectory("assets");
        Path cache = Files.createTempDirectory("cache");
        write(cache.resolve("cache_assets/tiled/i_0.tmx"), "old map");
        write(cache.resolve("cache_assets/tiled/tiles.png"), "old tiles");
        // Index layout: the signature on the first line, then one asset path per line, relative to
        // the assets root.
        write(assets.resolve("index.txt"), "sig-2\ntiled/i_0.tmx\ntiled/tiles.png\n");
        write(assets.resolve("tiled/i_0.tmx"), "new map");
        GameServer server = new GameServer(0, assets).start();
        // Capacity 4; add throws IllegalStateException if more messages arrive unpolled.
        BlockingQueue<String> heard = new ArrayBlockingQueue<>(4);
        // The headless application exists so the downloader's log calls reach the logger set just
        // below.
        HeadlessApplication app = new HeadlessApplication(new ApplicationAdapter() {});
        app.setApplicationLogger(new HeadlessApplicationLogger() {
            @Override
            public void log(String tag, String message) {
                heard.add(message);
            }
        });
        try {
            // Arguments are the base URL of the served assets, the cache root and the folder
            // inside it that holds the set.
            ServerAssetDownloader downloader = new ServerAssetDownloader(server.url() + "/pocong3/assets/", cache.toString(), "cache_assets/");
            // sig-1 differs from the index's sig-2, so the served set counts as new.
            downloader.setSignature("sig-1");
            downloader.setListener(new ServerAssetDownloader.DownloadListener() {
                public void onCompleted(String signature) {
                    heard.add("completed " + signature);
                }

                public void onCached() {
                    heard.add("cached");
                }
            });

            // the tile image is not served yet: the fetch fails after the map came in
            downloader.start();
            // The trailing " for ..." part is stripped, e.g. "download failed : HTTP 404 for X"
            // becomes "download failed : HTTP 404", so only the status is compared.
            assertEquals("download failed : HTTP 404", heard.poll(10, TimeUnit.SECONDS).replaceAll(" for .*", ""));
            // The new map had been fetched before the failure, yet the cache still holds the old
            // one.
            assertEquals("old map", read(cache.resolve("cache_assets/tiled/i_0.tmx")));

            write(assets.resolve("tiled/tiles.png"), "new tiles");
            downloader.start();
            assertEquals("completed sig-2", heard.poll(10, TimeUnit.SECONDS));
            assertEquals("new map", read(cache.resolve("cache_assets/tiled/i_0.tmx")));
            assertEquals("new tiles", read(cache.resolve("cache_assets/tiled/tiles.png")));
            // A leftover "cache_assets.part" would show an unfinished set was left on disk.
            assertFalse(Files.exists(cache.resolve("cache_assets.part")));
        } finally {
            app.exit();
            server.stop();
        }
    }
}
