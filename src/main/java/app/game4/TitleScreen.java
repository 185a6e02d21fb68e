/*
 * A title screen that first shows a loading image while the shared asset manager loads two
 * atlases, sounds and four bitmap fonts across frames, then builds the menu. initScreen either
 * builds the menu at once, when the level atlas is already loaded, or queues the loads and sets
 * loading. After that, afterRender polls the manager each frame, stores the finished assets in the
 * GameAtlases and GameFonts holders, and calls buildMenu a single time. Buttons report the
 * player's choice through sendResult: 1 from the corner button, and 2 or 3 from Play, depending on
 * whether the comic images exist. dispose clears those static holders before unloading the same
 * paths it queued.
 */
package app.game4;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import com.ralronix.poconghunter3.NativeBridge;
import com.ralronix.poconghunter3.GamePrefs;

import app.widgets.FlagButton;

import app.events.LocalizedStrings;
import app.game2.GameAtlases;
import app.game2.GameConfig;
import app.game2.GameFonts;
import app.game2.SessionStore;
import app.game3.MusicManager;
import app.game3.SoundManager;
import app.screen.BaseScreen;
import app.screen.ImageFactory;
import app.screen.UiUtils;

public class TitleScreen extends BaseScreen {

    private Image loadingImage;
    /**
     * Holds the button made by createBackButton; it stays hidden until the menu is shown.
     */
    private Button playButton;
    private AssetManager assetManager;
    /**
     * True only while queued assets are still loading; afterRender polls the manager only while it
     * is set.
     */
    private boolean loading;
    /**
     * Created only when the banner is built; owned by this screen and released in dispose.
     */
    private Texture roundRectTexture;

    /**
     * Checks opening1.png through opening8.png under ra/comic/ and returns false at the first
     * missing file, so it returns true only when all eight exist.
     */
    private boolean hasComicImages() {
        String[] fileNames = new String[]{
                "opening1.png", "opening2.png", "opening3.png", "opening4.png",
                "opening5.png", "opening6.png", "opening7.png", "opening8.png"
        };
        for (String name : fileNames) {
            if (!AssetFiles.resolveFile("ra/comic/" + name).exists()) {
                return false;
            }
        }
        return true;
    }

    private void buildMenu() {
        // Applies the stored audio preference before the menu appears: when audio is off, sounds
        // are disabled and music is muted.
        SoundManager.getInstance().setEnabled(GamePrefs.getInstance().isAudioOn());
        MusicManager.getInstance().getPlayer().setMuted(!GamePrefs.getInstance().isAudioOn());

        Actor bg = ImageFactory.image("bgs/bg_cloudy.png");
        fitActor(bg, true, false);

        playButton.setVisible(true);
        loadingImage.setVisible(false);

        Actor titleLabel = UiUtils.createLabel("Mini game", Fonts.bodyFont, Fonts.accentColor);
        addToOverlayStage(titleLabel);
        // With an alignment, scene2d places that edge or the centre at the given value: the label
        // is centred horizontally and its top sits 32 below the screen top.
        titleLabel.setX(getScreenWidth() / 2f, Align.center);
        titleLabel.setY(getScreenHeight() - 32f, Align.top);

        Actor gameTitle = ImageFactory.image("ra/images/title.png");
        addToOverlayStage(gameTitle);
        gameTitle.setX(getScreenWidth() / 2f, Align.center);
        gameTitle.setY(getScreenHeight() - 115f, Align.top);

        Actor subtitleLabel = UiUtils.createLabel("Kolaborasi dengan Sample Studio", Fonts.buttonFont, Fonts.accentColor);
        addToOverlayStage(subtitleLabel);
        subtitleLabel.setX(getScreenWidth() / 2f, Align.center);
        // Called without an alignment, setY sets the bottom edge; the title's getY is already its
        // bottom after the top-aligned placement, so the subtitle sits 50 below the title image.
        subtitleLabel.setY(gameTitle.getY() - 50f);

        Actor startButton = ButtonFactory.createSecondaryButton("Play");
        startButton.setX(getScreenWidth() / 2f, Align.center);
        startButton.setY(30f);
        addToOverlayStage(startButton);

        // Plays a click, then reports 3 when all comic images exist and 2 otherwise, and
        // increments the stored session count on both paths.
        startButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float inputX, float inputY) {
                app.game4.SoundManager.getInstance().play("click");
                SessionStore.getInstance().getSessions();
                if (TitleScreen.this.hasComicImages()) {
                    TitleScreen.this.sendResult(3);
                    SessionStore.getInstance().incrementSessions();
                } else {
                    SessionStore.getInstance().incrementSessions();
                    TitleScreen.this.sendResult(2);
                }
            }
        });

        if (GameSettings.showFullBanner) {
            Group bannerGroup = new Group();
            bannerGroup.setSize(174f, 105f);

            roundRectTexture = new Texture(Gdx.files.internal("ra/images/round_rect.png"));
            // The 16-pixel borders keep the rounded corners unscaled while the middle stretches to
            // the 174 by 105 group.
            NinePatch patch = new NinePatch(roundRectTexture, 16, 16, 16, 16);
            Actor background = new Image(patch);
            background.setSize(bannerGroup.getWidth(), bannerGroup.getHeight());
            bannerGroup.addActor(background);

            Actor fullLabel = UiUtils.createLabel("Versi Full", Fonts.buttonFont, new Color(-1377897217));
            bannerGroup.addActor(fullLabel);
            fullLabel.setX(bannerGroup.getWidth() / 2f, Align.center);
            fullLabel.setY(bannerGroup.getHeight() - 12f, Align.top);

            Actor badge = ImageFactory.image("ra/images/badge.png");
            bannerGroup.addActor(badge);
            badge.setY(8f);
            badge.setX(bannerGroup.getWidth() / 2f, Align.center);

            // The banner group is wrapped in a FlagButton pinned 7 units in from the top-right
            // corner.
            Actor flagButton = new FlagButton(bannerGroup);
            addToOverlayStage(flagButton);
            flagButton.setX(getScreenWidth() - 7f, Align.right);
            flagButton.setY(getScreenHeight() - 7f, Align.top);

            flagButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float inputX, float inputY) {
                    // Notifies the native bridge first, then opens a store page in the browser
                    // through Gdx.net.
                    NativeBridge.getInstance().openLink("open_link_RA");
                    Gdx.net.openURI("https://play.google.com/store/apps/details?id=com.example.rumahangker&utm_source=ph3");
                }
            });
        }
    }

    @Override
    protected void afterRender(float delta) {
        super.afterRender(delta);
        // The short-circuit calls update only while loading; update returns true once every queued
        // asset is ready, and clearing the flag makes the block below run a single time.
        if (loading && assetManager.update()) {
            loading = false;

            // Stored in static holders so other code can reach the loaded atlases and fonts
            // without the manager.
            GameAtlases.mainAtlas = (TextureAtlas) assetManager.get("ra/atlas/level.atlas");
            GameAtlases.uiAtlas = (TextureAtlas) assetManager.get("ra/atlas/gui.atlas");

            GameFonts.fontMedium = (BitmapFont) assetManager.get("ra/bitmap_fonts/font1.fnt", BitmapFont.class);
            GameFonts.fontTitle = (BitmapFont) assetManager.get("ra/bitmap_fonts/font2.fnt", BitmapFont.class);
            GameFonts.fontLarge = (BitmapFont) assetManager.get("ra/bitmap_fonts/font3.fnt", BitmapFont.class);
            GameFonts.fontSmall = (BitmapFont) assetManager.get("ra/bitmap_fonts/font4.fnt", BitmapFont.class);
            buildMenu();
        }
    }

    @Override
    public void dispose() {
        // The static references are cleared before the matching paths are unloaded, so no holder
        // keeps pointing at unloaded assets; sounds are disposed in the same branch.
        if (assetManager != null) {
            GameAtlases.uiAtlas = null;
            GameAtlases.mainAtlas = null;
            assetManager.unload("ra/atlas/level.atlas");
            assetManager.unload("ra/atlas/gui.atlas");

            GameFonts.fontSmall = null;
            GameFonts.fontLarge = null;
            GameFonts.fontTitle = null;
            GameFonts.fontMedium = null;
            assetManager.unload("ra/bitmap_fonts/font1.fnt");
            assetManager.unload("ra/bitmap_fonts/font2.fnt");
            assetManager.unload("ra/bitmap_fonts/font3.fnt");
            assetManager.unload("ra/bitmap_fonts/font4.fnt");
            SoundManager.dispose();
        }

        // Non-null only if buildMenu built the banner.
        if (roundRectTexture != null) {
            roundRectTexture.dispose();
            roundRectTexture = null;
        }
        super.dispose();
    }

    @Override
    protected void initScreen() {
        loadingImage = ImageFactory.image("images/loading.png");
        addToMainStage(loadingImage);
        // The loading image sits 40 in from the right edge and 20 up from the bottom.
        loadingImage.setX(getScreenWidth() - loadingImage.getWidth() - 40f);
        loadingImage.setY(20f);

        playButton = ButtonFactory.createBackButton();
        addToOverlayStage(playButton);
        playButton.setX(20f);
        playButton.setY(getScreenHeight() - playButton.getHeight() - 20f);

        playButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float inputX, float inputY) {
                app.game4.SoundManager.getInstance().play("click");
                // The corner button reports result 1.
                TitleScreen.this.sendResult(1);
            }
        });

        // Hidden until buildMenu or the branch with no manager shows it.
        playButton.setVisible(false);

        SessionStore.getInstance();

        // Parses the language table from a CSV file and selects column index 1.
        GameConfig.ads = new LocalizedStrings(Gdx.files.internal("ra/lang.csv").readString());
        GameConfig.ads.setLanguageIndex(1);

        assetManager = ImageFactory.getInstance().getInternalManager();

        // Only level.atlas is checked; if it is loaded, the menu is built at once without
        // reloading anything.
        if (assetManager != null) {
            if (assetManager.isLoaded("ra/atlas/level.atlas")) {
                loading = false;
                buildMenu();
            } else {
                // Queues every asset that afterRender later reads, then sets loading so polling
                // starts on the next frame.
                assetManager.load("ra/atlas/level.atlas", TextureAtlas.class);
                assetManager.load("ra/atlas/gui.atlas", TextureAtlas.class);

                SoundManager.init(assetManager);
                assetManager.load("ra/bitmap_fonts/font1.fnt", BitmapFont.class);
                assetManager.load("ra/bitmap_fonts/font2.fnt", BitmapFont.class);
                assetManager.load("ra/bitmap_fonts/font3.fnt", BitmapFont.class);
                assetManager.load("ra/bitmap_fonts/font4.fnt", BitmapFont.class);

                MusicManager.reset();
                loading = true;
            }
        } else {
            // With no manager, nothing is loaded and buildMenu never runs; only the corner button
            // is shown.
            playButton.setVisible(true);
            loadingImage.setVisible(false);
        }
    }
}
