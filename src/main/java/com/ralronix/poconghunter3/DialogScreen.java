/*
 * Runs a click-through conversation between two characters read from a CSV table, one row per
 * click. initScreen builds the cover-fitted background and the two characters with alternate head
 * images, loads the dialog for the current language and installs a full-screen click catcher. Each
 * accepted click shows the next row, and after the last row the next click sends nextScreen. A row
 * whose command column holds 1 starts a scripted scene that zooms the camera, drops a fire effect
 * onto the background anchor and explodes it, with clicks blocked until it ends. The private
 * TweenManager and a cooldown, both advanced in afterRender, supply all the timing.
 */
package com.ralronix.poconghunter3;

import app.events.CsvReader;
import app.events.Compression;
import app.events.IdGenerator;
import app.game4.AssetFiles;
import app.game4.Fonts;
import app.game4.GameHolder;
import app.game4.GameSettings;
import app.game4.SoundManager;
import app.screen.BaseScreen;
import app.screen.ImageFactory;
import app.screen.ParticleEffectActor;
import app.screen.TweenManager;
import app.screen.UiUtils;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import game.level.ColorPanel;
import game.level.ParticleCache;

import java.io.IOException;

public class DialogScreen extends BaseScreen {

	public final static int nextScreen = IdGenerator.nextId();
	/**
	 * Index of the next row to show. It equals rowCount once every row has been shown, which the
	 * click handler treats as the end.
	 */
	private int lineIndex = 0;
	private TweenManager timer = new TweenManager();
	/**
	 * Screen position of point (480, 90) of the unscaled background image. placeBackground sets
	 * it, and the scripted effects use it as their target.
	 */
	private Vector2 anchor = new Vector2();
	private Image rightHeadOne;
	private Image rightHeadTwo;
	private Image leftHeadOne;
	private Image leftHeadTwo;
	/**
	 * Holds the current line's text label, which showLine replaces on every row.
	 */
	private Label nameLabel;
	private Image portrait;
	/**
	 * False while the scripted scene runs and after the final click; clicks are ignored while it
	 * is false.
	 */
	private boolean inputEnabled = true;
	/**
	 * Seconds left before another click is accepted. It is set to 2 for each line and counted down
	 * in afterRender.
	 */
	private float cooldown;
	/**
	 * Invisible actor whose x value is copied to camera.zoom every frame, so zoom changes can be
	 * animated with ordinary move actions.
	 */
	private Actor cameraActor;
	private CsvReader dialog;

	public DialogScreen() {
		skipBlending = true;
	}

	/**
	 * Scales the background to cover the screen while keeping its aspect ratio, then centers it
	 * horizontally. An image with a wider ratio than the screen is matched to the screen height,
	 * otherwise to the width. Example: 1600x900 on 800x480 gives a ratio of 1.78 > 1.67, so scale
	 * = 480/900 = 0.533, width = 853, x = -26.7 and anchor.x = 480*0.533 - 26.7 = 229.3.
	 */
	private void placeBackground(Image background) {
		float sw = getScreenWidth();
		float sh = getScreenHeight();
		float scale;
		if ((background.getWidth() / background.getHeight()) > sw / sh) {
			scale = sh / background.getHeight();
		} else {
			scale = sw / background.getWidth();
		}
		background.setWidth(background.getWidth() * scale);
		background.setHeight(background.getHeight() * scale);
		background.setX((getScreenWidth() - background.getWidth()) / 2);
		mainStage.addActor(background);
		anchor.x = 480 * scale + background.getX();
		anchor.y = 90 * scale + background.getY();
	}

	private void goToNextScreen() {
		sendResult(nextScreen);
	}

	/**
	 * Places the left body with its right edge 115 units left of center and both head images at
	 * fixed offsets from the body. The heads are added before the body, so the body draws over
	 * them, and head one is shown first.
	 */
	private void setupLeftCharacter() {
		Actor imgLeftBody2 = ImageFactory.image("images/c_left.png");
		imgLeftBody2.setX(getScreenWidth() / 2f - 115, Align.right);
		leftHeadOne = ImageFactory.image("images/c_left_h1.png");
		leftHeadOne.setX(imgLeftBody2.getX() + 60);
		leftHeadOne.setY(148);
		addToMainStage(leftHeadOne);
		leftHeadTwo = ImageFactory.image("images/c_left_h2.png");
		leftHeadTwo.setX(imgLeftBody2.getX() + 60);
		leftHeadTwo.setY(163);
		addToMainStage(leftHeadTwo);
		addToMainStage(imgLeftBody2);
		setLeftSpeaker(0);
	}

	/**
	 * Mirror of the left setup: the body's left edge is 115 units right of center, and the heads
	 * sit 50 units in at y 137 and 145.
	 */
	private void setupRightCharacter() {
		Actor imgRightBody2 = ImageFactory.image("images/c_right.png");
		imgRightBody2.setX(getScreenWidth() / 2f + 115, Align.left);
		rightHeadOne = ImageFactory.image("images/c_right_h1.png");
		rightHeadOne.setX(imgRightBody2.getX() + 50);
		rightHeadOne.setY(137);
		addToMainStage(rightHeadOne);
		rightHeadTwo = ImageFactory.image("images/c_right_h2.png");
		rightHeadTwo.setX(imgRightBody2.getX() + 50);
		rightHeadTwo.setY(145);
		addToMainStage(rightHeadTwo);
		addToMainStage(imgRightBody2);
		setRightSpeaker(0);
	}

	private static void removeOverlay(ColorPanel overlay) {
		overlay.remove();
	}

	private void selectLeftSpeaker() {
		setLeftSpeaker(0);
	}

	private void selectRightSpeaker() {
		setRightSpeaker(0);
	}

	private static void removeParticle(ParticleEffectActor fireSpawn) {
		fireSpawn.remove();
	}

	/**
	 * The fire effect starts 300 units above the anchor, falls onto it over 3 seconds and is
	 * removed when it arrives; this step also starts the colo track without looping.
	 */
	private void spawnFireParticle() {
		ParticleEffectActor fireSpawn = ParticleCache.getInstance().createEffectActor("particle/fire9.p");
		mainStage.addActor(fireSpawn);
		fireSpawn.setX(anchor.x);
		fireSpawn.setY(anchor.y + 300);
		fireSpawn.addAction(Actions.moveTo(anchor.x, anchor.y, 3, Interpolation.linear));
		timer.addOneShot(3.0f, () -> removeParticle(fireSpawn));
		GameHolder.game.playMusic("colo.ogg", false);
	}

	private void spawnExplosion() {
		Actor explosion = ParticleCache.getInstance().createEffectActor("particle/exp1.p");
		mainStage.addActor(explosion);
		explosion.setX(anchor.x);
		explosion.setY(anchor.y);
	}

	/**
	 * Moving the camera actor back to x 1 restores the zoom to 1 over 2 seconds.
	 */
	private void moveActorAway() {
		cameraActor.addAction(Actions.moveTo(1, 0, 2, Interpolation.sine));
	}

	/**
	 * Ends the scripted scene by re-enabling clicks, 7.1 s after the scene began. This explosion's
	 * effect is scaled by 1.5 and uses the same anchor as the earlier one.
	 */
	private void spawnBigExplosion() {
		inputEnabled = true;
		ParticleEffectActor maineffect = ParticleCache.getInstance().createEffectActor("particle/exp1B.p");
		maineffect.getEffect().scaleEffect(1.5f);
		mainStage.addActor(maineffect);
		maineffect.setX(anchor.x);
		maineffect.setY(anchor.y);
	}

	private static void playIntroMusic() {
		GameHolder.game.playMusic("intro.ogg", true);
	}

	/**
	 * Mouth 0 shows head one and 1 shows head two; any other value leaves both heads hidden.
	 */
	private void setLeftSpeaker(int mouth) {
		leftHeadOne.setVisible(false);
		leftHeadTwo.setVisible(false);
		if (mouth == 0) {
			leftHeadOne.setVisible(true);
		} else if (mouth == 1) {
			leftHeadTwo.setVisible(true);
		}
	}

	private void setRightSpeaker(int mouth) {
		rightHeadOne.setVisible(false);
		rightHeadTwo.setVisible(false);
		if (mouth == 0) {
			rightHeadOne.setVisible(true);
		} else if (mouth == 1) {
			rightHeadTwo.setVisible(true);
		}
	}

	/**
	 * Shows one row. It clears the previous text and portrait, picks the text and side from
	 * columns 1 and 2, and flips that speaker's head to its alternate image for 1 second. It then
	 * adds an optional portrait from column 3, runs the column 4 command and plays the click
	 * sound.
	 */
	private void showLine(int index) {
		if (nameLabel != null) {
			nameLabel.remove();
			nameLabel = null;
		}
		if (portrait != null) {
			portrait.remove();
			portrait = null;
		}
		// column 1 holds the left speaker's text, column 2 the right speaker's
		String leftText = dialog.cell(index, 1);
		String rightText = dialog.cell(index, 2);
		// side 1 means the left character; side 0, the default, means the right one.
		int side = 0;
		// Text only in column 2 goes to the right side, and text only in column 1 goes to the left
		// side. When both columns are filled or both are empty, the shown text is empty and the
		// right side is used.
		if (leftText.isEmpty() && !rightText.isEmpty()) {
			leftText = rightText;
		} else if (!leftText.isEmpty() && rightText.isEmpty()) {
			side = 1;
		} else {
			leftText = "";
		}
		String icon = dialog.cell(index, 3);
		// Text wraps at 350 units, with its top at y 470, centered 200 units left or right of
		// center depending on side.
		nameLabel = UiUtils.createWrappedLabel(leftText, Fonts.smallFont, Fonts.accentColor, 350);
		nameLabel.setY(470, Align.top);
		if (side != 0) {
			nameLabel.setX(getScreenWidth() / 2f - 200, Align.center);
			setLeftSpeaker(1);
			// The head returns to its first image after 1 second; any click before that is already
			// blocked by the 2-second cooldown.
			timer.addOneShot(1.0f, () -> selectLeftSpeaker());
		} else {
			nameLabel.setX(getScreenWidth() / 2f + 200, Align.center);
			setRightSpeaker(1);
			timer.addOneShot(1.0f, () -> selectRightSpeaker());
		}
		addToMainStage(nameLabel);
		// The portrait is loaded from images/ plus the column 3 file name. It sits on the
		// screen-center side of the text, 55 units from center, with its top 10 units below the
		// label's bottom.
		if (!icon.isEmpty()) {
			portrait = ImageFactory.image("images/" + icon);
			addToMainStage(portrait);
			if (side != 0) {
				portrait.setX(getScreenWidth() / 2f - 55, Align.right);
			} else {
				portrait.setX(getScreenWidth() / 2f + 55, Align.left);
			}
			if (nameLabel != null) {
				portrait.setY(nameLabel.getY() - 10f, Align.top);
			}
		}
		// a command value of 1 in column 4 starts the story scene
		String command = dialog.cell(index, 4);
		if (!command.isEmpty()) {
			// Any parsed value other than 1 is ignored.
			int value = UiUtils.parseIntOrZero(command);
			if (value == 1) {
				startStoryScene();
			}
		}
		SoundManager.getInstance().play("click");
	}

	/**
	 * Blocks clicks, zooms in to 0.7 over 2 seconds through the camera actor and raises the
	 * ballads track volume. At 2, 5, 7, 7.1 and 12 s it drops the fire, explodes it, zooms back
	 * out, fires the big explosion that unblocks clicks, and starts the looping intro track.
	 */
	private void startStoryScene() {
		inputEnabled = false;
		cameraActor.addAction(Actions.moveTo(0.7f, 0, 2, Interpolation.sine));
		GameHolder.game.setSoundVolume("ballads.ogg", 2);
		timer.addOneShot(2.0f, () -> spawnFireParticle());
		timer.addOneShot(5f, () -> spawnExplosion());
		timer.addOneShot(7f, () -> moveActorAway());
		timer.addOneShot(7.1f, () -> spawnBigExplosion());
		timer.addOneShot(12f, () -> playIntroMusic());
	}

	@Override
	protected void afterRender(float dt) {
		super.afterRender(dt);
		// Scheduled effects and the head resets run only through this update.
		timer.update(dt);
		// the camera actor's x position drives the zoom level
		camera.zoom = cameraActor.getX();
		// The cooldown can end slightly below zero; the click handler only tests cooldown > 0, so
		// a negative remainder just means clicks are allowed.
		if (cooldown > 0)
			cooldown -= dt;
	}

	@Override
	public void dispose() {
		super.dispose();
	}

	@Override
	protected void initScreen() {
		// The background must come first because it sets anchor, and the characters must exist
		// before showLine or the speaker setters touch their heads.
		placeBackground(ImageFactory.image("bgs/bgtalk.jpg"));
		setupLeftCharacter();
		setupRightCharacter();
		// Language index 1 picks hero_chat; every other index picks hero_chat_en.
		String lang = "hero_chat_en";
		if (GameSettings.languageTable.getLanguageIndex() == 1) {
			lang = "hero_chat";
		}
		FileHandle file = AssetFiles.resolveFile("dialog/" + lang + ".csv");
		// Without the .csv file, the extensionless file is read and passed through
		// Compression.decodeBase64Inflate before parsing. An IOException there becomes a
		// RuntimeException and aborts screen setup.
		if (!file.exists()) {
			file = AssetFiles.resolveFile("dialog/" + lang);
			try {
				dialog = new CsvReader(Compression.decodeBase64Inflate(file.readString()));
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		} else {
			dialog = new CsvReader(file.readString());
		}
		if (GameSettings.musicEnabled)
			lineIndex = 0;
		// An empty actor covering the screen on the overlay stage receives clicks anywhere on the
		// screen.
		Actor inputCatcher = new Actor();
		inputCatcher.setSize(getScreenWidth(), getScreenHeight());
		addToOverlayStage(inputCatcher);
		inputCatcher.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (!inputEnabled || cooldown > 0)
					return;
				// With N rows, the first click shows row 0 and click N+1 leaves, so 3 rows need 4
				// clicks. inputEnabled is cleared here so that later clicks cannot send the result
				// twice.
				if (lineIndex == dialog.rowCount()) {
					inputEnabled = false;
					goToNextScreen();
					return;
				}
				showLine(lineIndex);
				lineIndex++;
				cooldown = 2.0f;
			}
		});
		// Starts at x 1 so the zoom begins at 1. afterRender reads this actor every frame, so it
		// must exist before rendering begins.
		cameraActor = new Actor();
		cameraActor.setX(1);
		addToMainStage(cameraActor);
		// The black cover fades out over 2 seconds and is removed just after, at 2.1 s.
		ColorPanel overlay = new ColorPanel(getScreenWidth(), getScreenHeight(), Color.BLACK);
		addToOverlayStage(overlay);
		overlay.addAction(Actions.fadeOut(2f));
		timer.addOneShot(2.1f, () -> removeOverlay(overlay));
		GameHolder.game.isMusicPlaying("intro.ogg");
		GameHolder.game.isMusicPlaying("colo.ogg");
		// ballads loops under the conversation. startStoryScene later raises its volume and then
		// starts the intro track.
		GameHolder.game.playMusic("ballads.ogg", true);
	}
}
