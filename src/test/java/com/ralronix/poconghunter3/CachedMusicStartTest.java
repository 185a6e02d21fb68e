/*
 * Builds an asset cache holding intro.ogg in a temp directory and points the game at it. It then
 * hosts GameController headless as a returning player and checks that the main menu opens with its
 * intro music loaded. Audio is replaced by a mock that throws on a missing file, so the music is
 * made only if the track's path leads to a real file.
 */
package com.ralronix.poconghunter3;

import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.backends.headless.mock.audio.MockAudio;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.Test;

import app.game4.GameSettings;
import testsupport.Headless;

/** A returning player's start when the server's music is in the asset cache. */
public class CachedMusicStartTest {
    @Test
    public void theMenuOpensWithTheCachedIntroMusic() throws Exception {
        File cache = Files.createTempDirectory("cache").toFile();
        File musics = new File(cache, "cache_assets/musics");
        musics.mkdirs();
        // Copied from the game's own assets into cache_assets/musics under the temp root.
        Files.copy(new File("src/main/assets/musics/intro.ogg").toPath(), new File(musics, "intro.ogg").toPath());
        // The game receives the temp cache's root through pendingMessage.
        GameSettings.pendingMessage = cache.getAbsolutePath();
        // the cache is in place already: no server is asked here
        GameSettings.autoSave = false;
        NativeBridge.init(new NativeBridge.Callback() {
            @Override
            public void onShow(String screen) {
            }

            @Override
            public void onOpen(String event) {
            }
        });
        GameController game = new GameController((code, o) -> { });
        Headless.run(() -> {
            // as a device's audio does, a track is opened from its file
            Gdx.audio = new MockAudio() {
                @Override
                public Music newMusic(FileHandle file) {
                    if (!file.exists()) throw new GdxRuntimeException("no file " + file);
                    return super.newMusic(file);
                }
            };
            // Language and progress prefs are written and flushed before hosting, so the game's
            // start reads them as a returning player's.
            GamePrefs.getInstance().setLanguage(0);
            GamePrefs.getInstance().setPpggrrsst(2);
            GamePrefs.getInstance().flush();
        });
        Headless.host(game);
        // Allows up to 2000 frames for the menu to appear.
        for (int i = 0; i < 2000 && !(game.getScreen() instanceof IntroScreen2); i++) {
            Headless.frames(1);
        }
        assertTrue("showing " + game.getScreen(), game.getScreen() instanceof IntroScreen2);
        // introMusic is private; a non-null value means newMusic was given a file that exists.
        Field music = IntroScreen2.class.getDeclaredField("introMusic");
        music.setAccessible(true);
        assertTrue(music.get(game.getScreen()) != null);
    }
}
