/*
 * Plays a scripted dialog as a speech balloon above a character, one script row per click. It
 * reports ACTION_CLOSE through notifyIndex once every row has been shown. The constructor picks
 * the script file and reads it, then builds the balloon, tail and wrapped label. It calls advance
 * once so the first row shows at once. Each advance places the balloon again from the owner's
 * current position, using the screen's coordinate conversion.
 */
package game.hud;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import app.events.CsvReader;
import app.events.Compression;
import app.events.IdGenerator;
import app.events.NotifyingGroup;
import app.game4.AssetFiles;
import app.game4.Atlases;
import app.game4.Fonts;
import app.game4.GameSettings;
import app.game4.SoundManager;
import app.screen.BaseScreen;
import app.screen.ImageFactory;
import app.screen.UiUtils;
import game.enemy.CharacterActor;

public class DialogBox2 extends NotifyingGroup {
  public static final int ACTION_CLOSE = IdGenerator.nextId();

  /**
   * Index of the next script row to show; it equals rowCount once the last row has been displayed.
   */
  private int lineIndex;

  private Label textLabel;
  private CharacterActor owner;

  private BaseScreen viewport;
  private CsvReader script;
  private Image balloon;
  private Image tail;

  public DialogBox2(BaseScreen viewport, CharacterActor owner, String scriptName, float width, float height) {
    this.owner = owner;
    this.viewport = viewport;

    setSize(width, height);

    String path = "dialog/" + scriptName + ".csv";
    // The legacy name is the same script name without the ".csv" extension, read only when the csv
    // file does not exist.
    String legacyPath = "dialog/" + scriptName;

    FileHandle csvFile = AssetFiles.resolveFile(path);
    // Other languages use the "_en" script when a csv for it exists; the legacy fallback always switches to "_en".
    if (GameSettings.languageTable.getLanguageIndex() != 1) {
      String engFilename = scriptName + "_en";
      String engCsv = "dialog/" + engFilename + ".csv";
      legacyPath = "dialog/" + engFilename;
      FileHandle engResolved = AssetFiles.resolveFile(engCsv);
      if (engResolved.exists()) {
        csvFile = engResolved;
      }
    }

    // Content is first decoded as Base64 deflate data. If that throws, a csv file is used as plain
    // text, while a legacy file leaves the script empty.
    String scriptText = "";
    if (csvFile.exists()) {
      try {
        scriptText = Compression.decodeBase64Inflate(csvFile.readString());
      } catch (Exception e) {
        scriptText = csvFile.readString();
      }
    } else {
      FileHandle legacyFile = AssetFiles.resolveFile(legacyPath);
      if (legacyFile.exists()) {
        try {
          scriptText = Compression.decodeBase64Inflate(legacyFile.readString());
        } catch (Exception e) {
          scriptText = "";
        }
      }
    }
    script = new CsvReader(scriptText);

    balloon = new Image(new NinePatch(Atlases.guiAtlas.findRegion("dialog_baloon"), 14, 14, 18, 18));
    balloon.setSize(300, 60);
    addActor(balloon);

    tail = ImageFactory.atlasImage(Atlases.guiAtlas, "dialog_baloon_c");
    addActor(tail);

    textLabel = UiUtils.createWrappedLabel("", Fonts.buttonFont, Color.BLACK, 270);
    addActor(textLabel);

    // Runs before the click listener is added, so the first row is shown during construction; if
    // rowCount is 0 here, ACTION_CLOSE is sent from within the constructor.
    advance();

    addListener(new ClickListener() {
      public void clicked(InputEvent event, float x, float y) {
        advance();
      }
    });
  }

  private void showText(String text) {
    float screenX = viewport.toScreenX(owner.getX());
    // The balloon is centred on the owner's x, with its bottom 20 px above the owner's top in
    // screen space (10 here plus 10 below).
    float screenY = viewport.toScreenY(owner.getTop() + 10);
    balloon.setPosition(screenX - balloon.getWidth() / 2, screenY + 10);

    tail.setX(balloon.getX() + balloon.getWidth() / 2 - tail.getWidth() / 2);
    tail.setY(balloon.getY(Align.bottom) - tail.getHeight() + 3.5f);

    textLabel.setText(text);
    // The label takes its wrapped preferred height first, so the balloon height below is computed
    // from the real text height.
    textLabel.setHeight(textLabel.getPrefHeight());
    textLabel.setX(balloon.getX() + 20);

    // Height is the label height plus 40 px padding, never under 60; e.g. a 45 px label gives 85.
    // The balloon's y is unchanged, so it grows upward and the tail stays attached.
    float balloonHeight = textLabel.getPrefHeight() + 40 > 60 ? textLabel.getPrefHeight() + 40 : 60;
    balloon.setHeight(balloonHeight);

    textLabel.setY(balloon.getY(Align.top)  - textLabel.getHeight() - 20);
  }

  private void advance() {
    // Further clicks after the last row keep sending ACTION_CLOSE, because lineIndex no longer
    // grows.
    if (lineIndex == script.rowCount()) {
      notifyIndex(ACTION_CLOSE);
    } else {
      showText(script.cell(lineIndex, 0));
      SoundManager.getInstance().play("click");
      lineIndex ++;
    }
  }
}
