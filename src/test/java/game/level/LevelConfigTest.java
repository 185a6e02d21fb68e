package game.level;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.game4.Atlases;
import app.game4.GameHolder;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.ralronix.poconghunter3.BoneRelic;
import com.ralronix.poconghunter3.SoundManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import testsupport.Find;
import testsupport.Headless;

/**
 * A level's config (tiled/NAME.xml) as the level reads it: level01 has a backdrop, a parallax
 * map, fog and music with a music zone; level02 has rain and thunder.
 */
public class LevelConfigTest {

    private SoundManager music;

    @After
    public void stopTheLevel() {
        LevelFixture.close();
        if (music != null) {
            Headless.run(() -> GameHolder.game = music);
        }
    }

    @Test
    public void theBackdropAndTheParallaxMapLieBehindTheLevelAndTheParallaxFollowsTheCamera() {
        LevelFixture f = new LevelFixture("level01", 1, 1);
        TiledMapView parallax = Find.ofType(f.level, TiledMapView.class).get(0);
        // The backdrop first, then the parallax map, on the stage drawn before the level's.
        Stage back = parallax.getStage();
        assertTrue(back.getActors().get(0) instanceof Image);
        assertSame(parallax, back.getActors().get(1));
        assertFalse(back.getActors().contains(f.level.player, true) || f.level.player.getStage() == back);
        float x = parallax.getX();
        Headless.run(() -> f.level.player.setPosition(1400, f.level.player.getY()));
        Headless.advance(1f);
        // The camera went 1 right for each of the map, the parallax 0.5 left (its scale).
        assertTrue(parallax.getX() + " from " + x, parallax.getX() < x - 100);
    }

    @Test
    public void theFogDriftsThroughTheView() {
        LevelFixture f = new LevelFixture("level01", 1, 1);
        List<FogCloud> fog = f.overlay(FogCloud.class);
        assertEquals(4, fog.size());
        float x = fog.get(0).getX();
        Headless.advance(0.2f);
        assertTrue(fog.get(0).getX() < x);
    }

    @Test
    public void theMusicFollowsTheHerosZone() {
        List<String> played = new ArrayList<>();
        LevelFixture f = new LevelFixture("level01", 1, 1);
        Headless.run(() -> {
            music = GameHolder.game;
            GameHolder.game = new BoneRelic("musics") {
                @Override
                public PlaybackHandle playMusicWithVolume(String name, boolean repeat, float fadeTimeSecs) {
                    played.add(name);
                    return super.playMusicWithVolume(name, repeat, fadeTimeSecs);
                }
            };
            // Back from another screen, the level's music starts again.
            f.level.hide();
        });
        Headless.advance(0.1f);
        Headless.run(() -> f.level.player.setPosition(800, f.level.player.getY()));
        Headless.advance(0.1f);
        Headless.run(() -> f.level.player.setPosition(200, f.level.player.getY()));
        Headless.advance(0.1f);
        assertEquals(List.of("ballads.ogg", "tension2.ogg", "ballads.ogg"), played);
    }

    @Test
    public void rainSplashesOnTheGround() {
        LevelFixture f = new LevelFixture("level02", 1, 2);
        WaterSplash splash = null;
        // Each of the points in view splashes by chance, 10 times a second.
        for (int i = 0; i < 50 && splash == null; i++) {
            Headless.advance(0.1f);
            splash = f.find(WaterSplash.class);
        }
        assertTrue(splash != null);
        // The ground's top is at 64.
        assertTrue(splash.getY() + "", splash.getY() <= 64 && splash.getY() > 0);
    }

    @Test
    public void thunderFlashesTheScreenWithinItsDelay() {
        LevelFixture f = new LevelFixture("level02", 1, 2);
        int panels = f.overlay(ColorPanel.class).size();
        // The config's thunder comes 8 to 16 s apart.
        for (int i = 0; i < 40 && f.overlay(ColorPanel.class).size() == panels; i++) {
            Headless.advance(0.5f);
        }
        assertEquals(panels + 1, f.overlay(ColorPanel.class).size());
    }

    @Test
    public void aShadowLiesUnderTheHero() {
        LevelFixture f = new LevelFixture("level01", 1, 1);
        Headless.advance(0.5f);
        Image shadow = null;
        for (Image image : Find.ofType(f.level, Image.class)) {
            if (image.getDrawable() instanceof TextureRegionDrawable
                    && ((TextureRegionDrawable) image.getDrawable()).getRegion() == Atlases.levelAtlas.findRegion("shadow")
                    && image.isVisible()) {
                shadow = image;
            }
        }
        assertTrue(shadow != null);
        // Its top sits on the ground under the hero's feet, centred on him.
        assertEquals(f.level.player.getX(), shadow.getX() + shadow.getWidth() / 2, 1);
        assertEquals(66, shadow.getY() + shadow.getHeight(), 1);
        assertFalse(f.level.player.isFalling());
    }
}
