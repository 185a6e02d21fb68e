/*
 * Runs under Robolectric against a local GameServer, with the game.server system property pointing
 * at it. Through GamePrefs it exports a save holding 1234, resets the value to 0, logs into the
 * cloud store and uploads the export under CODE1. The recovery dialog then gets its codes from a
 * MockInput whose text prompt answers at once with typedCode. An unknown code gives
 * RESULT_NO_DATA, the padded real code brings 1234 back, and a server answering 500 reports
 * nothing and keeps the value. The outer finally stops the server and clears the property.
 */
package game.hud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.facebook.FbCloudStore;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.ralronix.poconghunter3.GameController;
import com.ralronix.poconghunter3.GamePrefs;
import com.ralronix.poconghunter3.NativeBridge;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import server.GameServer;
import testsupport.Find;
import testsupport.Headless;
import testsupport.MenuFixture;

@RunWith(RobolectricTestRunner.class)
public class FacebookRecoveryDialogTest {
    /**
     * Read by the mock text input each time the dialog asks for a code; it is set just before each
     * tap.
     */
    private String typedCode;

    @Test
    public void cloudSaveComesBackThroughItsRecoveryCode() throws Exception {
        // Port 0 lets the system choose a free port; url() then gives the address the client
        // calls.
        GameServer server = new GameServer(0, Paths.get(".")).start();
        System.setProperty("game.server", server.url());
        try {
            List<Integer> platformEvents = new CopyOnWriteArrayList<>();
            // Records every code the game sends through GameController.iab, so the recovery's
            // platform events can be checked later.
            GameController.iab = (code, o) -> platformEvents.add(code);
            // Callbacks with empty bodies: messages and opened links do nothing here.
            NativeBridge.init(new NativeBridge.Callback() {
                public void onShow(String message) {
                }

                public void onOpen(String url) {
                }
            });
            MenuFixture.start();
            GamePrefs prefs = GamePrefs.getInstance();
            // 1234 goes into the export and is then reset to 0, so a successful recovery shows as
            // the value coming back.
            Headless.run(() -> prefs.setTttnccooo(1234));
            String save = Headless.call(prefs::exportEncoded);
            Headless.run(() -> prefs.setTttnccooo(0));

            // poll with a 5 s timeout returns null if no answer comes, so the assertion fails
            // instead of the test hanging.
            BlockingQueue<String> answers = new ArrayBlockingQueue<>(4);
            FbCloudStore cloud = new FbCloudStore();
            cloud.login("42", "token", "player", "", answers::add);
            assertEquals("login_ok", answers.poll(5, TimeUnit.SECONDS));
            Thread.sleep(100);
            cloud.uploadData("CODE1", save, answers::add);
            assertEquals("save_ok", answers.poll(5, TimeUnit.SECONDS));

            BlockingQueue<Integer> results = new ArrayBlockingQueue<>(4);
            // Holds the thread each result arrives on, compared later with the render thread.
            List<Thread> threads = new CopyOnWriteArrayList<>();
            Stage stage = Headless.call(() -> new Stage(new ScreenViewport()));
            FacebookRecoveryDialog dialog = Headless.call(() -> {
                // Gdx.input is replaced on the render thread so getTextInput answers at once with
                // typedCode instead of opening a prompt.
                Gdx.input = new MockInput() {
                    @Override
                    public void getTextInput(TextInputListener listener, String title, String text, String hint) {
                        listener.input(typedCode);
                    }
                };
                FacebookRecoveryDialog shown = new FacebookRecoveryDialog();
                stage.addActor(shown);
                shown.setListener((result, unused) -> {
                    results.add(result);
                    threads.add(Thread.currentThread());
                });
                return shown;
            });

            typedCode = "NOCODE";
            Headless.tap(Headless.call(() -> Find.text(dialog, "Enter Code")));
            assertEquals(FacebookRecoveryDialog.RESULT_NO_DATA, (int) results.poll(5, TimeUnit.SECONDS));
            // A code with no data must leave the value at 0.
            assertEquals(0, prefs.getTttnccooValue());

            // Spaces around the code still recover CODE1's save, so the dialog trims what is
            // typed.
            typedCode = " CODE1 ";
            Headless.tap(Headless.call(() -> Find.text(dialog, "Enter Code")));
            assertEquals(FacebookRecoveryDialog.RESULT_RECOVERED, (int) results.poll(5, TimeUnit.SECONDS));
            assertEquals(1234, prefs.getTttnccooValue());
            assertTrue(platformEvents.contains(8));
            // Headless.call runs on the render thread, so this checks the listener ran there too.
            assertSame(Headless.call(Thread::currentThread), threads.get(0));

            // A server that fails (500, no body) recovers nothing and wipes nothing.
            HttpServer failing = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
            // Every path answers status 500; a length of -1 tells HttpServer to send no body.
            failing.createContext("/", exchange -> {
                exchange.sendResponseHeaders(500, -1);
                exchange.close();
            });
            failing.start();
            // Later requests in this test go to the failing server.
            System.setProperty("game.server", "http://localhost:" + failing.getAddress().getPort());
            try {
                Headless.tap(Headless.call(() -> Find.text(dialog, "Enter Code")));
                // Two seconds with no result: the failure reaches the listener with nothing.
                assertNull(results.poll(2, TimeUnit.SECONDS));
                // The 1234 recovered earlier is kept.
                assertEquals(1234, prefs.getTttnccooValue());
            } finally {
                failing.stop(0);
            }
        } finally {
            server.stop();
            System.clearProperty("game.server");
        }
    }
}
