package testsupport;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

import app.events.LocalizedStrings;
import app.game4.Atlases;
import app.game4.Fonts;
import app.game4.GameSettings;
import app.game4.SoundManager;
import app.screen.BaseGame;
import app.screen.BaseScreen;
import app.screen.ImageFactory;

import java.util.function.Supplier;

/**
 * Hosts a game of the program's world size on the headless backend with what GameController sets
 * up before its first menu: the bundled atlases and bitmap fonts, the language table, the image
 * lookup and the sound map. The language is Indonesian (1), where images keep their plain names.
 */
public final class MenuFixture {
    private static BaseGame game;

    private MenuFixture() {
    }

    public static BaseGame start() {
        if (game != null) {
            return game;
        }
        Headless.start();
        BaseGame created = new BaseGame(960, 540) {
        };
        Headless.host(created);
        Headless.run(() -> {
            AssetManager assets = new AssetManager();
            assets.load("atlas/level.atlas", TextureAtlas.class);
            assets.load("atlas/ui.atlas", TextureAtlas.class);
            assets.finishLoading();
            Atlases.levelAtlas = assets.get("atlas/level.atlas", TextureAtlas.class);
            Atlases.guiAtlas = assets.get("atlas/ui.atlas", TextureAtlas.class);
            Fonts.largeFont = font("fontA16");
            Fonts.mediumFont = font("fontA16_o");
            Fonts.buttonFont = font("fontA20");
            Fonts.smallFont = font("fontA20_o");
            Fonts.bodyFont = font("fontA28");
            Fonts.captionFont = font("fontA36");
            Fonts.headingFont = font("fontA36_o");
            GameSettings.languageTable = new LocalizedStrings(Gdx.files.internal("lang.csv").readString());
            GameSettings.languageTable.setLanguageIndex(1);
            ImageFactory.init(assets, path -> path);
            SoundManager.initialize(assets, "sounds", 0);
            SoundManager.getInstance().loadConfig(Gdx.files.internal("soundmap.csv"));
        });
        game = created;
        return game;
    }

    /** Makes and shows a screen as GameController does: setScreen, then the result listener. */
    public static <T extends BaseScreen> T show(Supplier<T> screen, BaseScreen.ResultListener listener) {
        start();
        return Headless.call(() -> {
            T shown = screen.get();
            game.setScreen(shown);
            shown.setResultListener(listener);
            return shown;
        });
    }

    private static BitmapFont font(String name) {
        return new BitmapFont(Gdx.files.internal("bitmap_fonts/" + name + ".fnt"), Atlases.guiAtlas.findRegion(name));
    }
}
