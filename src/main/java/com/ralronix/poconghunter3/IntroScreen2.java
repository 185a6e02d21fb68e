/*
 * The title screen. It lays out the background, the title images, a play button, a settings button
 * and, by the full-version flag and the bonus count, either a notification button or an envelope
 * button. It starts looping intro music and flashes an effect strip at fixed music positions each
 * time playback crosses them. User choices go to the owner through sendResult with the event codes
 * declared below. The settings, reward and notification dialogs hide the overlay stage while open
 * and show it again when they close.
 */
package com.ralronix.poconghunter3;

import app.screen.BaseScreen;
import app.screen.ImageFactory;
import app.screen.TweenManager;
import app.screen.UiUtils;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import app.game4.ButtonFactory;
import app.game4.Atlases;
import app.game4.Fonts;
import app.game4.GameHolder;
import app.game4.GameSettings;
import app.game4.SettingsScreen;

import app.events.IdGenerator;
import app.events.NotifyingGroup;

import game.hud.Dialog;
import game.level.ColorPanel;
import p8.MenuSettings;

public class IntroScreen2 extends BaseScreen {
	/**
	 * Event codes handed to sendResult so the owner can tell which action happened.
	 */
	public static final int PLAY_EVENT = IdGenerator.nextId();
	public static final int REWARD_CLOSED_EVENT = IdGenerator.nextId();
	public static final int BACK_PRESSED_EVENT = IdGenerator.nextId();
	public static final int NOTIFICATION_ALLOWED_EVENT = IdGenerator.nextId();
	/**
	 * Non-null exactly while the settings panel is open; openSettings, keyDown and the two
	 * setSettings methods test it.
	 */
	private IntroSettingsPanel settingsDialog;
	private ImageButton playButton;
	/**
	 * Music position read this frame; with previousIntroTime it lets crossedTime detect a marker
	 * being passed between two frames.
	 */
	private float introTime;
	private Image introEffect;
	private SoundManager.PlaybackHandle introMusic;
	protected final TweenManager tweenManager = new TweenManager();
	/**
	 * Position from the previous frame; the initializer sets -1, and initScreen later replaces it
	 * with a value just below the starting position.
	 */
	private float previousIntroTime;

{previousIntroTime = -1;}
	/**
	 * Shows a SettingsScreen on the overlay stage, which stays visible here, and removes the panel
	 * when it reports event 1.
	 */
	private void showConfirmDialog(){
		final SettingsScreen panel = new SettingsScreen(getScreenWidth(), getScreenHeight());
		addToOverlayStage(panel);
		panel.setListener(new NotifyingGroup.Listener() {
			@Override
			public void onValueChanged(int event, int value) {
				if (event == 1) panel.remove();
			}
		});
	}

	private void openSettings(){
		// Guards against stacking a second panel if the settings button is hit again.
		if (settingsDialog != null) return;
		// Hiding the overlay stops its buttons from taking clicks while the panel covers them.
		overlayStage.getRoot().setVisible(false);
		settingsDialog = new IntroSettingsPanel(getScreenWidth(), getScreenHeight());
		addToMainStage(settingsDialog);
		// Captures the audio-backend preference before the user can edit it, so closing can tell
		// whether it changed.
		final boolean miniaudio = GamePrefs.getInstance().isMiniaudio();
		settingsDialog.setListener(new NotifyingGroup.Listener() {
			@Override
			public void onValueChanged(int event, int value) {
				if (event == IntroSettingsPanel.CLOSE_EVENT) {
					overlayStage.getRoot().setVisible(true);
					removeActor(settingsDialog);
					settingsDialog = null;
					// Preferences are written out before the owner hears REWARD_CLOSED_EVENT.
					GamePrefs.getInstance().flush();
					sendResult(REWARD_CLOSED_EVENT);
					// Only a changed backend choice sends event 18 to GameController.iab.
					if (miniaudio != GamePrefs.getInstance().isMiniaudio()) {
						GameController.iab.onEvent(18, null);
					}
				} else if (event == IntroSettingsPanel.CUSTOMIZE_EVENT) {
					// This path closes the panel without flushing preferences or sending a result,
					// then opens the SettingsScreen.
					overlayStage.getRoot().setVisible(true);
					removeActor(settingsDialog);
					settingsDialog = null;
					showConfirmDialog();
				}
			}
		});
	}

	/**
	 * Clearing actions first makes an overlapping trigger restart the fade from full opacity; the
	 * strip then fades to zero over one second.
	 */
	private void flashIntroEffect(){
		introEffect.clearActions();
		introEffect.getColor().a = 1;
		introEffect.addAction(Actions.fadeOut(1));
	}


	/**
	 * Dims the screen with a 70% cover and shows a text-only dialog, English for language index 0
	 * and Indonesian otherwise.
	 */
	private void showRewardDialog(){
		overlayStage.getRoot().setVisible(false);
		float dialogWidth = 500;
		float dialogHeight = 400;
		final ColorPanel cover = new ColorPanel(getScreenWidth(), getScreenHeight(), 0.7F);
		addToMainStage(cover);
		String dialogMessage;
		String title;
		if (GameSettings.languageTable.getLanguageIndex() == 0) {
			dialogMessage = "You get rewards, deposited at Headman's house";
			title = "Notification";
		} else {
			dialogMessage = "Kamu mendapat hadiah, dititipkan di rumah pak RT";
			title = "Notifikasi";
		}
		final Dialog dialog = new Dialog(title, dialogWidth, dialogHeight, false);
		addToMainStage(dialog);
		dialog.setX(getScreenWidth()/2f, Align.center);
		dialog.setY(getScreenHeight()/2f, Align.center);
		dialog.addCloseButton();
		float labelWrapWidth = 393;
		Actor msgLabel = UiUtils.createWrappedLabel(dialogMessage, Fonts.bodyFont, Fonts.lightColor, labelWrapWidth);
		dialog.addActor(msgLabel);
		msgLabel.setX(dialog.getWidth()/2, Align.center);
		// The label's top sits 90 units below the dialog's top, under the title area.
		msgLabel.setY(dialog.getHeight() - 90, Align.top);
		dialog.setListener(new NotifyingGroup.Listener() {
			@Override
			public void onValueChanged(int event, int value) {
				// Only the close result tears down both the dialog and the cover and brings the
				// overlay back.
				if (event == Dialog.RESULT_CLOSE) {
					dialog.remove();
					cover.remove();
					overlayStage.getRoot().setVisible(true);
				}
			}
		});
	}

	/**
	 * Asks for notification permission and shows a mock notification inside the dialog as an
	 * example.
	 */
	private void showNotificationPermissionDialog(){
		overlayStage.getRoot().setVisible(false);
		float screenW = getScreenWidth();
		float screenH = getScreenHeight();
		final ColorPanel cover = new ColorPanel(screenW, screenH, 0.7F);
		addToMainStage(cover);
		String dialogMessage;
		String title;
		if (GameSettings.languageTable.getLanguageIndex() == 0) {
			dialogMessage = "Allow Lantern Studio send you an item through notifications?\n\nExample:";
			title = "Notification";
		} else {
			dialogMessage = "Ijinkan Lantern Studio mengirim item melalui notifikasi?\n\nContoh:";
			title = "Notifikasi";
		}
		final Dialog dialog = new Dialog(title, 500, 400, false);
		addToMainStage(dialog);
		dialog.setX(getScreenWidth()/2f, Align.center);
		dialog.setY(getScreenHeight()/2f, Align.center);
		// This width is for the preview strip, not the dialog, which was built 500 wide.
		float dialogWidth = 400;
		float labelWrapWidth = 393;
		Actor msgLabel = UiUtils.createWrappedLabel(dialogMessage, Fonts.buttonFont, Fonts.lightColor, labelWrapWidth);
		dialog.addActor(msgLabel);
		msgLabel.setX(dialog.getWidth()/2, Align.center);
		msgLabel.setY(dialog.getHeight() - 90, Align.top);
		// Preview of how an item notification looks
		Group g = new Group();
		g.setTransform(false);
		NinePatch nPatch = new NinePatch(Atlases.guiAtlas.findRegion("round_rect6"), 5, 5, 5, 5);
		Image bg = new Image(nPatch);
		// The preview background is 62 units tall at 60% opacity; the group takes its size next.
		bg.setSize(dialogWidth, 62);
		bg.getColor().a = 0.6F;
		g.addActor(bg);
		g.setSize(bg.getWidth(), bg.getHeight());
		Actor appIcon = ImageFactory.atlasImage(Atlases.guiAtlas, "food_icon");
		g.addActor(appIcon);
		appIcon.setX(7);
		// The icon sits 7 units in from the left edge and 7 below the top.
		appIcon.setY(g.getHeight() - 7, Align.top);
		Actor titleLabel = UiUtils.createLabel("Lantern Studio", Fonts.buttonFont, Fonts.lightColor);
		g.addActor(titleLabel);
		titleLabel.setX(appIcon.getRight() + 12);
		titleLabel.setY(g.getHeight() - 8, Align.top);
		Actor statusLabel;
		if (GameSettings.languageTable.getLanguageIndex() == 0) {
			// Color(int) takes a packed RGBA8888 value.
			statusLabel = UiUtils.createLabel("You get an Item", Fonts.largeFont, new Color(640034483));
		} else {
			statusLabel = UiUtils.createLabel("Selamat, kamu mendapat item", Fonts.largeFont, new Color(640034483));
		}
		g.addActor(statusLabel);
		statusLabel.setX(titleLabel.getX());
		statusLabel.setY(titleLabel.getY() - 10, Align.top);
		Actor timeLabel = UiUtils.createLabel("07:30", Fonts.largeFont, new Color(640034435));
		g.addActor(timeLabel);
		timeLabel.setX(g.getWidth() - 10, Align.right);
		timeLabel.setY(titleLabel.getY());
		dialog.addActor(g);
		g.setX(dialog.getWidth()/2, Align.center);
		// The preview's top is placed 20 units below the bottom of the message label.
		g.setY(msgLabel.getY() - 20, Align.top);

		if (GameSettings.languageTable.getLanguageIndex() == 0) {
			dialog.addTwoButtons("No", "Yes");
		} else {
			dialog.addTwoButtons("Tidak", "Ya");
		}
		dialog.setListener(new NotifyingGroup.Listener() {
			@Override
			public void onValueChanged(int event, int value) {
				// Every result closes the dialog; only confirm also sends
				// NOTIFICATION_ALLOWED_EVENT.
				if (event == Dialog.RESULT_CANCEL) {
				} else if (event == Dialog.RESULT_CONFIRM) {
					sendResult(NOTIFICATION_ALLOWED_EVENT);
				}
				dialog.remove();
				cover.remove();
				overlayStage.getRoot().setVisible(true);
			}
		});
	}

	@Override
	protected void afterRender(float delta) {
		super.afterRender(delta);
		tweenManager.update(delta);
		SoundManager.PlaybackHandle music = introMusic;
		// Without music there are no flashes and previousIntroTime is left as it was.
		if (music == null) return;
		introTime = music.getPosition();
		// The else-if chain flashes at most once per frame. From 3.38 to 3.41 only
		// crossedTime(3.4) holds; after a loop from 27.3 to 0.05 only crossedTime(0) holds, since
		// 0.05 is below every later marker.
		if(crossedTime(0)){
			flashIntroEffect();
		}else if(crossedTime(3.4f)){
			flashIntroEffect();
		}else if(crossedTime(6.8f)){
			flashIntroEffect();
		}else if(crossedTime(10.2f)){
			flashIntroEffect();
		}else if(crossedTime(26.0f)){
			flashIntroEffect();
		}else if(crossedTime(26.5f)){
			flashIntroEffect();
		}else if(crossedTime(27.0f)){
			flashIntroEffect();
		}
		// Stored for the crossing test on the next frame.
		previousIntroTime = introTime;
	}

	// True when the music has just passed the given time, or has looped back past it
	protected boolean crossedTime(float time){
		// The second clause catches a wrap: going from 27.3 to 0.05 leaves previous above current,
		// so the marker at 0 still fires after a loop.
		if (introTime >= time && (previousIntroTime < time || previousIntroTime > introTime)) return true;
		return false;
	}

	/**
	 * Forwarded only while the settings panel is open; otherwise the value is dropped.
	 */
	public void setSettingsSoundEnabled(boolean enabled) {
		if (settingsDialog != null) settingsDialog.refreshAccountTab(enabled);
	}

	public void setSettingsSkin(MenuSettings menuSettings) {
		if (settingsDialog != null) settingsDialog.onReceiveSaveData(menuSettings);
	}

	@Override
	protected void initScreen(){
		fitActor(ImageFactory.image("bgs/intro.jpg"), true, true);
		/**Title*/
		Actor companyLogo = ImageFactory.image("images/title.png");
		addToOverlayStage(companyLogo);
		centerHorizontally(companyLogo);
		// The logo sits 30 units below the top edge and the title 20 units below the logo.
		companyLogo.setY(getScreenHeight() - companyLogo.getHeight() - 30);
		Actor title = ImageFactory.image("images/title2.png");
		addToOverlayStage(title);
		centerHorizontally(title);
		title.setY(companyLogo.getY() - title.getHeight() - 20);
		/**Buttons*/
		playButton = ButtonFactory.createImageButton("play_btn");
		addToOverlayStage(playButton);
		centerHorizontally(playButton);
		playButton.setY(30);
		playButton.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Disabled on the first click so repeated taps cannot send PLAY_EVENT again.
				playButton.setTouchable(Touchable.disabled);
				app.game4.SoundManager.getInstance().play("click");
				sendResult(PLAY_EVENT);
			}
		});
		
		Actor settingsBtn = ButtonFactory.createImageButton("settings_btn");
		addToOverlayStage(settingsBtn);
		settingsBtn.setX(getScreenWidth() - settingsBtn.getWidth() - 20);
		settingsBtn.setY(getScreenHeight() - settingsBtn.getHeight() - 20);
		settingsBtn.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				app.game4.SoundManager.getInstance().play("click");
				openSettings();
			}
		});
		// Notification button
		if (!GameSettings.fullVersion) {
			// Builds without the full version get the notification button; full builds show the
			// envelope only when the bonus count is above zero, and otherwise neither.
			Actor notivButton = ButtonFactory.createImageButton("notif_off");
			addToOverlayStage(notivButton);
			notivButton.setX(20);
			// Top-aligned with the settings button on the opposite side.
			notivButton.setY(settingsBtn.getTop() - notivButton.getHeight());
			notivButton.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					app.game4.SoundManager.getInstance().play("click");
					showNotificationPermissionDialog();
				}
			});
		} else if (GamePrefs.getInstance().getTotalBonusCount() > 0){
			// Opens the reward dialog, which points the player to where bonuses were left.
			Actor envelopeButton = ButtonFactory.createImageButton("envelope");
			addToOverlayStage(envelopeButton);
			envelopeButton.setX(20);
			envelopeButton.setY(settingsBtn.getTop() - envelopeButton.getHeight());
			envelopeButton.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					app.game4.SoundManager.getInstance().play("click");
					showRewardDialog();
				}
			});
		}

		NinePatch effBg = new NinePatch(Atlases.guiAtlas.findRegion("intro_effect"), 2,2,2,2);
		introEffect = new Image(effBg);
		// Stretched to screen width while keeping the nine-patch height, then pinned to the top
		// edge.
		introEffect.setWidth(getScreenWidth());
		addToMainStage(introEffect);
		introEffect.setPosition(0,getScreenHeight()-introEffect.getHeight());
		// Invisible until the first flash sets its alpha to 1.
		introEffect.getColor().a = 0;
		// The returned handle is kept because afterRender reads the playback position from it
		// every frame.
		introMusic = GameHolder.game.playMusic("intro.ogg", true);
		introTime = introMusic.getPosition();
		// Starting 0.1 behind makes the first check fire: at position 0, previous is -0.1, so
		// crossedTime(0) is true and the strip flashes straight away.
		previousIntroTime = introTime - 0.1f;
	}

	@Override
	public boolean keyDown(int keyCode) {
		// Back or Escape reaches the owner only while settings are closed; super.keyDown still
		// receives every key.
		if ((keyCode == Keys.BACK || keyCode == Keys.ESCAPE) && settingsDialog == null){
			sendResult(BACK_PRESSED_EVENT);
		}
		return super.keyDown(keyCode);
	}

}
