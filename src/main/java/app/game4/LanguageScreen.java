/*
 * Shows a language picker with two flag buttons, English left of center and Indonesia right, each
 * with a caption above it. Clicking a flag plays a click sound, stores that language id in
 * GamePrefs and reports NEXT_SCREEN through sendResult. The caption and body fonts are generated
 * here only when Fonts.captionFont has not been set yet.
 */
package app.game4;

import app.screen.BaseScreen;
import app.screen.ImageFactory;
import app.screen.TweenManager;
import app.screen.UiUtils;
import app.events.IdGenerator;
import app.widgets.FlagButton;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.ralronix.poconghunter3.GamePrefs;

public class LanguageScreen extends BaseScreen {
   /**
    * Result code taken from IdGenerator when the class loads.
    */
   public static final int NEXT_SCREEN = IdGenerator.nextId();
   private TweenManager ticker = new TweenManager();

   /**
    * Generates both fonts from one TTF with mipmaps, at sizes 36 and 28; the generator is disposed
    * once both fonts are made.
    */
   private void loadFonts() {
      FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.files.internal("fonts/" + "Folks-Bold.ttf"));
      FreeTypeFontGenerator.FreeTypeFontParameter params = new FreeTypeFontGenerator.FreeTypeFontParameter();
      params.genMipMaps = true;
      params.minFilter = Texture.TextureFilter.MipMapLinearNearest;
      params.magFilter = Texture.TextureFilter.Linear;
      params.size = 36;
      Fonts.captionFont = generator.generateFont(params);
      params.size = 28;
      Fonts.bodyFont = generator.generateFont(params);
      generator.dispose();
   }

   /**
    * Language ids come from the two flag listeners: 0 for English and 1 for Indonesia.
    */
   private void selectLanguage(int langId) {
      SoundManager.getInstance().play("click");
      GamePrefs.getInstance().setLanguage(langId);
      this.sendResult(NEXT_SCREEN);
   }

   @Override
   protected void afterRender(float delta) {
      super.afterRender(delta);
      // Advances this screen's own tween manager each frame after the base render.
      this.ticker.update(delta);
   }

   @Override
   protected void initScreen() {
      if (Fonts.captionFont == null) {
         this.loadFonts();
      }

      Actor lb = UiUtils.createLabel("Select Language", Fonts.captionFont, Color.WHITE);
      this.addToMainStage(lb);
      this.centerHorizontally(lb);
      lb.setY(this.getScreenHeight() - lb.getHeight() - 70);
      FlagButton flagInd = new FlagButton(ImageFactory.image("images/flag_id.png"));
      this.addToMainStage(flagInd);
      // Both flags share one y, 75 units below the vertical center. Each sits 60 units from the
      // center line: Indonesia's left edge to the right of it, and English's right edge to the
      // left of it.
      flagInd.setY(this.getScreenHeight() / 2.0F - 75);
      flagInd.setX(this.getScreenWidth() / 2.0F + 60);
      flagInd.addListener(new ClickListener() {
         @Override
         public void clicked(InputEvent event, float x, float y) {
            LanguageScreen.this.selectLanguage(1);
            // Disabling the clicked flag stops a second click on it from sending the result again.
            flagInd.setTouchable(Touchable.disabled);
         }
      });
      lb = UiUtils.createLabel("Indonesia", Fonts.bodyFont, Color.WHITE);
      this.addToMainStage(lb);
      // Centers the caption over its flag, 6 units above the flag's top.
      lb.setX(flagInd.getX() + flagInd.getWidth() / 2 - lb.getWidth() / 2);
      lb.setY(flagInd.getTop() + 6);
      FlagButton flagEN = new FlagButton(ImageFactory.image("images/flag_en.png"));
      this.addToMainStage(flagEN);
      flagEN.setY(this.getScreenHeight() / 2.0F - 75);
      flagEN.setX(this.getScreenWidth() / 2.0F - 60 - flagEN.getWidth());
      flagEN.addListener(new ClickListener() {
         @Override
         public void clicked(InputEvent event, float x, float y) {
            LanguageScreen.this.selectLanguage(0);
            flagEN.setTouchable(Touchable.disabled);
         }
      });
      lb = UiUtils.createLabel("English", Fonts.bodyFont, Color.WHITE);
      this.addToMainStage(lb);
      lb.setX(flagEN.getX() + flagEN.getWidth() / 2 - lb.getWidth() / 2);
      lb.setY(flagEN.getTop() + 6);
   }
}
