/*
 * Serves a one-file asset set (atlas/ui.atlas) under signature sig-2 from fresh temporary folders
 * for each test. download builds a new ServerAssetDownloader with a given known signature and
 * returns the first listener event, or null after 10 seconds. The test first downloads knowing
 * sig-1, which must complete with sig-2 and write the file into the cache. It then downloads again
 * knowing sig-2, which must report the set as cached.
 */
package download;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.backends.headless.HeadlessApplication;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import server.GameServer;

public class ServerAssetDownloaderTest {
    private GameServer server;
    private HeadlessApplication app;
    private Path assets;
    private Path cache;

    @Before
    public void startServer() throws Exception {
        // New temporary folders for each test, so the cache starts empty.
        assets = Files.createTempDirectory("assets");
        cache = Files.createTempDirectory("cache");
        Files.createDirectories(assets.resolve("atlas"));
        Files.write(assets.resolve("atlas/ui.atlas"), "ui page".getBytes(StandardCharsets.UTF_8));
        // First line is the server's signature, then the one file in the set.
        Files.write(assets.resolve("index.txt"), "sig-2\natlas/ui.atlas\n".getBytes(StandardCharsets.UTF_8));
        server = new GameServer(0, assets).start();
        app = new HeadlessApplication(new ApplicationAdapter() {});
    }

    /**
     * The application and server are shut down after every test, even one that fails.
     */
    @After
    public void stopServer() {
        app.exit();
        server.stop();
    }

    /**
     * Returns null if neither callback arrives within 10 seconds, which makes the caller's
     * assertEquals fail.
     */
    private String download(String knownSignature) throws InterruptedException {
        BlockingQueue<String> heard = new ArrayBlockingQueue<>(2);
        ServerAssetDownloader downloader = new ServerAssetDownloader(server.url() + "/pocong3/assets/", cache.toString(), "cache_assets/");
        downloader.setSignature(knownSignature);
        downloader.setListener(new ServerAssetDownloader.DownloadListener() {
            @Override
            public void onCompleted(String signature) {
                heard.add("completed " + signature);
            }

            @Override
            public void onCached() {
                heard.add("cached");
            }
        });
        downloader.start();
        // Blocks up to 10 seconds for the first callback.
        return heard.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void fetchesNewAssetsIntoTheCacheThenKeepsThem() throws Exception {
        assertEquals("completed sig-2", download("sig-1"));
        assertEquals("ui page", new String(Files.readAllBytes(cache.resolve("cache_assets/atlas/ui.atlas")), StandardCharsets.UTF_8));

        // Same cache folder, now with the server's own signature, so nothing is fetched.
        assertEquals("cached", download("sig-2"));
    }
}
