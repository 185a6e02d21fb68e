/*
 * Runs FbCloudStore against a local GameServer, whose URL reaches it through the game.server
 * system property, inside a headless libGDX app. Each store call answers through a callback that
 * adds to a bounded queue, and the test polls that queue with a timeout. The order is fixed: a
 * read before login, then login, upload and two reads that must both return the uploaded text.
 */
package app.facebook;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import java.nio.file.Paths;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import server.GameServer;

@RunWith(RobolectricTestRunner.class)
public class FbCloudStoreTest {
    private GameServer server;
    private HeadlessApplication app;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server take any free port; url() then gives the address actually bound.
        server = new GameServer(0, Paths.get(".")).start();
        System.setProperty("game.server", server.url());
        app = new HeadlessApplication(new ApplicationAdapter() {});
    }

    @After
    public void stopServer() {
        app.exit();
        server.stop();
        // The property is cleared so that later tests do not connect to the stopped server.
        System.clearProperty("game.server");
    }

    @Test
    public void uploadedSaveComesBack() throws Exception {
        BlockingQueue<String> answers = new ArrayBlockingQueue<>(4);
        FbCloudStore store = new FbCloudStore();
        store.readData(answers::add);
        // Before login a read gives no answer within 300 ms, so poll returns null.
        assertEquals(null, answers.poll(300, TimeUnit.MILLISECONDS));

        store.login("42", "token", "name", "", answers::add);
        assertEquals("login_ok", answers.poll(5, TimeUnit.SECONDS));
        Thread.sleep(100);
        store.uploadData("CODE1", "saved-progress", answers::add);
        assertEquals("save_ok", answers.poll(5, TimeUnit.SECONDS));
        store.readData(answers::add);
        assertEquals("saved-progress", answers.poll(5, TimeUnit.SECONDS));
        // A second read returns the same text, so reading leaves the save in place.
        store.readData(answers::add);
        assertEquals("saved-progress", answers.poll(5, TimeUnit.SECONDS));
    }
}
