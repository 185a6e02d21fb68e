/*
 * Plays a timed end-credits sequence in which every step is a one-shot callback on a private
 * TweenManager that afterRender advances each frame. On show, a black overlay lifts to reveal the
 * title image and the end music starts. If all nine member photos exist, a scrolling photo column
 * runs before the credit blocks; otherwise the blocks start directly. scheduleCredits fades text
 * blocks in and out at fixed delays, and the last step fades the screen to black and sends
 * nextScreen as the result. Each block or actor schedules its own fade-out and removal, so nothing
 * else cleans them up.
 */
package com.ralronix.poconghunter3;

import app.events.IdGenerator;
import app.game4.AssetFiles;
import app.game4.Fonts;
import app.game4.GameHolder;
import app.game4.GameSettings;
import app.screen.BaseScreen;
import app.screen.ImageFactory;
import app.screen.TweenManager;
import app.screen.UiUtils;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

import game.level.ColorPanel;

public class CreditsScreen extends BaseScreen {
	
	/**
	 * Result id passed to sendResult when the sequence ends, taken once from IdGenerator when the
	 * class loads.
	 */
	public static final int nextScreen = IdGenerator.nextId();
	/**
	 * Holds every delayed step of the sequence and advances only through the update call in
	 * afterRender.
	 */
	private TweenManager scheduler = new TweenManager();

	/**
	 * Second thanks page: a title-only block across the top and two name columns 200 units either
	 * side of center. All three are held 8 seconds and removed at 9.1 s, inside the 10-second slot
	 * that scheduleCredits gives the page.
	 */
	private void showThanksPage2() {
		// An empty name list still splits into one empty string, so this title-only block gets one
		// empty label and a height of 1*20+60 = 80.
		showCreditBlock("Thank's to Fan Crew (2/2)","",getScreenWidth()/2f,getScreenHeight()-50f, 8);
		showCreditBlock("","Player 41<>" + 
			"Player 42<>" + 
			"Player 43<>" + 
			"Player 44<>" + 
			"Player 45<>" + 
			"Player 46<>" + 
			"Player 47<>" + 
			"Player 48<>" + 
			"Player 49<>" + 
			"Player 50<>" + 
			"Player 51<>" + 
			"Player 52<>"  +
			"Player 53", getScreenWidth()/2f-200f,getScreenHeight()-90f, 8f);
		showCreditBlock("","Player 54<>" + 
			"Player 55<>" + 
			"Player 56<>" + 
			"Player 57<>" + 
			"Player 15<>" + 
			"Player 58<>" + 
			"Player 59<>" +
			"Player 60<>" +
			"Player 61<>" + 
			"Player 62<>" + 
			"Player 63<>" + 
			"Player 64", getScreenWidth()/2f+200f,getScreenHeight()-90f, 8f);
	}

	/**
	 * Language index 1 selects the first text. The 999-second fade-out delay outlasts the rest of
	 * the sequence, because startFadeOut runs 7 s later and the result is sent 6 s after that, so
	 * the message stays until the screen changes.
	 */
	private void showEndMessage() {
		fadeInActor(UiUtils.createLabel(GameSettings.languageTable.getLanguageIndex() == 1 ? "Terima Kasih telah bermain Pocong Hunter 3" : "Thank you for playing Pocong Hunter 3", Fonts.bodyFont, new Color(0xF6CA12FF)),getScreenWidth()/2f, getScreenHeight() / 2f + 20f,999f);
	}

	private void startFadeOut() {
		fadeOutToNextScreen();
	}

	/**
	 * The single-name blocks share one center and get a fadeOutDelay of 5 from scheduleCredits.
	 * They fade in over 1 s, start fading out at 5 s and are removed at 6.1 s, which leaves 0.9 s
	 * before the next block at 7 s.
	 */
	private void showProducer(float fadeOutDelay) {
		showCreditBlock("Producer","Sam Porter", getScreenWidth() / 2f, getScreenHeight() / 2f + 30f, fadeOutDelay );
	}

	private void showGameplayDesigner(float fadeOutDelay) {
		showCreditBlock("Gameplay Designer","Dana Rivers",getScreenWidth() / 2f, getScreenHeight() / 2f + 30f, fadeOutDelay );		
	}

	private void showGraphics(float fadeOutDelay) {
		showCreditBlock("Graphics","Leo Marsh", getScreenWidth() / 2f, getScreenHeight() / 2f + 30f, fadeOutDelay);
	}

	/**
	 * Adds the actor fully transparent and centered on the given point, fades it in over 1 second,
	 * starts a 1-second fade-out at fadeOutDelay and removes it 0.1 s after that fade ends.
	 */
	private void fadeInActor(Actor actor,float centerX,float centerY,float fadeOutDelay ) {
		addToMainStage(actor);
		actor.setX(centerX,Align.center);
		actor.setY(centerY,Align.center);
		// Alpha must be zeroed before fadeIn, which animates from the current alpha up to 1;
		// without this step the actor would appear at once.
		actor.getColor().a = 0f;
		actor.addAction(Actions.fadeIn(1f));
		scheduler.addOneShot(fadeOutDelay, () -> fadeOutActor(actor));
		scheduler.addOneShot(fadeOutDelay + 1.1f, () -> removeActor3(actor));
	}

	/**
	 * Builds a vertical stack of a title label and one label per "<>"-separated name, then
	 * positions it so its top edge sits at centerY and its middle at centerX. The stack gets the
	 * same fade-in, fade-out and removal timing as fadeInActor.
	 */
	private void showCreditBlock(String title, String nameList, float centerX, float centerY, float fadeOutDelay) {
		Group group = new Group();
		group.setTransform(false);
		String[] names = nameList.split("<>");
		// Height is derived from the name count: 3 names give 3*20+60 = 120. It only fixes where
		// the title sits, because the names are stacked downward from the title.
		group.setHeight(names.length * 20 + 60);
		Actor titleLabel = UiUtils.createLabel(title, Fonts.bodyFont, new Color(0xF66517FF));
		group.addActor(titleLabel);
		titleLabel.setY(group.getHeight() - titleLabel.getHeight());
		float lastY = titleLabel.getY();
		Array<Label> labels = new Array<>();
		float maxWidth = 0f;
		for (String name : names) {
			Label label = UiUtils.createLabel(name,Fonts.buttonFont, new Color(0xF6CA12FF));
			labels.add(label);
			// Each name steps down 1.5 label heights from the previous reference and then sits one
			// more height lower. With a label height of 20, the first name's bottom is 30+20 = 50
			// below the title's bottom.
			lastY -= label.getHeight() * 1.5f;
			label.setY(lastY - label.getHeight());
			if (label.getWidth() > maxWidth) maxWidth = label.getWidth();
		}
		// Width comes from the widest name only, and both the names and the title are centered on
		// that width.
		group.setWidth(maxWidth);
		titleLabel.setX(group.getWidth() / 2f,Align.center);
		for (Label label : labels) {
			label.setX(group.getWidth() / 2f,Align.center);
			group.addActor(label);
		}
		addToMainStage(group);
		group.setX(centerX,Align.center);
		// Align.top places the group's top edge at centerY, so every block hangs down from the y
		// it is given.
		group.setY(centerY,Align.top);
		group.getColor().a = 0f;
		group.addAction(Actions.fadeIn(1f));
		scheduler.addOneShot(fadeOutDelay, () -> fadeOutGroup(group));
		scheduler.addOneShot(fadeOutDelay + 1.1f, () -> removeGroup(group));
	}

	/**
	 * Stacks the nine member photos in a column that starts below the screen's bottom edge,
	 * scrolls the column up and schedules its slow fade-out. Returns how long the whole photo part
	 * takes.
	 */
	private float showMemberPhotos() {
		Group photoGroup = new Group();
		float maxY = 0f;
		float currentY = 0f;
		for (int i = 1; i <= 9; i++) {
			Actor photo = ImageFactory.image("mem/"+i+".png");
			photoGroup.addActor(photo);
			photo.setOrigin(Align.center);
			// Each photo is offset -60..60 units from the column center and tilted -10..10 degrees
			// at random; MathUtils.random with int bounds includes both ends.
			photo.setX(MathUtils.random(-60,60),Align.center);
			photo.setRotation(MathUtils.random(-10,10));
			photo.setY(currentY,Align.top);
			// Gaps are 300 to 360 units. After the loop, maxY is the last photo's depth: its top
			// offset (eight gaps, about 2640 at 330 each) plus its own height.
			currentY -= (float)(300 + MathUtils.random(60));
			maxY = -photo.getY();
		}
		photoGroup.setX(getScreenWidth() / 2f);
		photoGroup.setY(0f);
		addToMainStage(photoGroup);
		// scroll the whole photo column up at 80 units per second
		float scrollDuration = maxY / 80f;
		// Moving the column up by maxY+100 lifts the last photo's bottom from -maxY to 100. For a
		// maxY of 3000, the scroll takes 3000/80 = 37.5 seconds.
		photoGroup.addAction(Actions.moveBy(0f,maxY+100f,scrollDuration));
		// The 2-second fade starts 3 seconds after the scroll ends. The returned 5 +
		// scrollDuration is therefore the moment that fade finishes, 42.5 s in the example above.
		scheduler.addOneShot(3f + scrollDuration, () -> fadeOutGroupSlowly(photoGroup));
		return 5 + scrollDuration;
	}

	/**
	 * The title is held 5 seconds. Shown at 4.1 s into show, it is removed at 4.1+6.1 = 10.2 s,
	 * just before the 11.1 s content step.
	 */
	private void showTitle() {
		fadeInActor(ImageFactory.image("images/title.png"), getScreenWidth() / 2f, getScreenHeight() / 2f, 5f);
	}

	/**
	 * Fixed credits timeline with delays in seconds. Single blocks get 7-second slots and the
	 * three multi-column pages get 10-second slots, followed by the end message and the final
	 * fade.
	 */
	private void scheduleCredits() {
		
		scheduler.addOneShot(0f, () -> showProducer(5f));
		scheduler.addOneShot(7f, () -> showGameplayDesigner(5f));
		scheduler.addOneShot(14f, () -> showGraphics(5f));
		scheduler.addOneShot(21f, () -> showPublicRelations(5f));
		scheduler.addOneShot(28f, () -> showProgrammers(5f));
		scheduler.addOneShot(35f, () -> showMusicCredits(5f));
		scheduler.addOneShot(42f, () -> showVoiceCredits(5f));
		// From here the blocks are held 8 seconds instead of 5, which is why these slots are 10
		// seconds apart.
		scheduler.addOneShot(49f, () -> showTesters());
		scheduler.addOneShot(59f, () -> showThanksPage1());
		scheduler.addOneShot(69f, () -> showThanksPage2());
		scheduler.addOneShot(79f, () -> showEndMessage());
		scheduler.addOneShot(86f, () -> startFadeOut());
	}

	/**
	 * Puts a transparent black panel on the overlay stage, fades it in over 1 s starting at 3 s,
	 * and sends the result at 6 s, once the screen is fully black.
	 */
	private void fadeOutToNextScreen() {
		ColorPanel panel = new ColorPanel(getScreenWidth(), getScreenHeight(), Color.BLACK);
		panel.getColor().a = 0f;
		addToOverlayStage(panel);
		scheduler.addOneShot(3f, () -> fadeInOverlay(panel));
		scheduler.addOneShot(6f, () -> goToNextScreen());
	}

	/**
	 * Returns false at the first of mem/1.png through mem/9.png that does not resolve to an
	 * existing file. show uses the result to choose between the photo path and the direct credits
	 * path.
	 */
	private boolean allMemberImagesExist() {
		for (int i = 1; i <= 9; i++) {
			FileHandle file = AssetFiles.resolveFile("mem/" + i + ".png");
			if (!file.exists()) return false;
		}
		return true;
	}

	private static void fadeInOverlay(ColorPanel panel) {
		panel.addAction(Actions.fadeIn(1f));
	}

	private void goToNextScreen() {
		sendResult(nextScreen);
	}

	private static void fadeOutOverlay(ColorPanel panel) {
		panel.addAction(Actions.fadeOut(1f));
	}

	/**
	 * Runs 0.1 s after the overlay's 1-second fade-out ends (3.0 + 1), so the title starts fading
	 * in on an unobstructed screen.
	 */
	private void removeOverlayAndShowTitle(ColorPanel panel) {
		panel.remove();
		showTitle();
	}

	/**
	 * Looping variant, used when the member photos exist; playEndOnce plays the same track with
	 * the loop flag off.
	 */
	private static void playEndLoop() {
		GameHolder.game.playMusicFading("end.ogg", true, 1f, 0.8f);
	}

	private void startCredits() {
		scheduleCredits();
	}

	/**
	 * Credits start 2 seconds after the photo part's returned duration, and that duration already
	 * includes the column's 2-second fade-out.
	 */
	private void showMembersThenCredits() {
		float memberDuration = showMemberPhotos();
		scheduler.addOneShot(memberDuration + 2f, () -> startCredits());
	}

	private static void playEndOnce() {
		GameHolder.game.playMusicFading("end.ogg", false, 1f, 0.8f);
	}

	private void startCreditsAfterIntro() {
		scheduleCredits();
	}

	private static void fadeOutActor(Actor actor) {
		actor.addAction(Actions.fadeOut(1f));
	}

	private static void removeActor3(Actor actor) {
		actor.remove();
	}

	private static void fadeOutGroup(Group group) {
		group.addAction(Actions.fadeOut(1f));
	}

	private static void removeGroup(Group group) {
		group.remove();
	}

	/**
	 * Twice as long as the other fades and used only for the photo column.
	 */
	private static void fadeOutGroupSlowly(Group group) {
		group.addAction(Actions.fadeOut(2f));
	}

	private void showPublicRelations(float fadeOutDelay) {
		showCreditBlock("Public Relations","Kim Fletcher",getScreenWidth() / 2f, getScreenHeight() / 2f + 30f, fadeOutDelay);
	}

	private void showProgrammers(float fadeOutDelay) {
		showCreditBlock("Programmers","Sam Porter<>Nina Brook<>Theo Lane", getScreenWidth() / 2f, getScreenHeight() / 2f + 30f, fadeOutDelay);
	}

	private void showMusicCredits(float fadeOutDelay) {
		showCreditBlock("Musics & Sound FX","Dana Rivers",getScreenWidth() / 2f, getScreenHeight() / 2f + 30f, fadeOutDelay);
	}

	private void showVoiceCredits(float fadeOutDelay) {
		showCreditBlock("Main Characters Voice","Omar Hale<>Rita Vance", getScreenWidth() / 2f, getScreenHeight() / 2f + 30f, fadeOutDelay);
	}

	/**
	 * Testers page: a title block 100 units below the top and two name columns 50 units further
	 * down, 200 units either side of center.
	 */
	private void showTesters() {
		showCreditBlock("Testers","",getScreenWidth()/2f,getScreenHeight()-100f, 8f);
		showCreditBlock("","Player 01<>Player 02<>Player 03<>Player 04<>Player 05<>Player 06<>Player 07<>Player 08", getScreenWidth()/2f-200f,getScreenHeight()-150f, 8f);
		showCreditBlock("","Player 09<>Player 10<>Player 11<>Player 12<>Player 13<>Player 14<>Player 15", getScreenWidth()/2f+200f,getScreenHeight()-150f, 8f);
	}

	/**
	 * First thanks page, laid out like the second: the title 50 units below the top and two
	 * columns starting 90 units below the top.
	 */
	private void showThanksPage1() {
		showCreditBlock("Thank's to Fan Crew (1/2)","",getScreenWidth()/2f,getScreenHeight()-50f, 8);
		showCreditBlock("","Player 16<>" + 
			"Player 17<>" + 
			"Player 18<>" + 
			"Player 19<>" + 
			"Player 20<>" + 
			"Player 21<>" + 
			"Player 22<>" + 
			"Player 23<>" + 
			"Player 24<>" + 
			"Player 25<>" + 
			"Player 26<>"  +
			"Player 27", getScreenWidth()/2f-200f,getScreenHeight()-90f, 8f);
		showCreditBlock("","Player 28<>" + 
			"Player 29<>" + 
			"Player 30<>" + 
			"Player 31<>" + 
			"Player 32<>" + 
			"Player 33<>" + 
			"Player 34<>" + 
			"Player 35<>" +
			"Player 36<>" + 
			"Player 37<>" +
			"Player 38<>" + 
			"Player 39<>" + 
			"Player 40", getScreenWidth()/2f+200f,getScreenHeight()-90f, 8f);
	}
	
	@Override
	protected void afterRender(float dt) {
		super.afterRender(dt);
		// Advancing the scheduler here drives every timed step; without this call the screen would
		// stay under the black overlay forever.
		scheduler.update(dt);
	}

	@Override
	public void hide() {
		super.hide();
		// Sends code 4 to GameController.iab, the counterpart of the code 3 sent in show, then
		// calls stopSound for the end track.
		GameController.iab.onEvent(4,this);
		GameHolder.game.stopSound("end.ogg");
	}

	@Override
	protected void initScreen() {
		fitActor(ImageFactory.image("bgs/intro.jpg"),true,false);
	}

	@Override
	public void show() {
		super.show();
		GameController.iab.onEvent(3,this);
		// The screen starts fully black on the overlay stage, so the background and title are
		// revealed by the fade that begins at 3 s.
		ColorPanel panel = new ColorPanel(getScreenWidth(),getScreenHeight(),Color.BLACK);
		addToOverlayStage(panel);

		scheduler.addOneShot(3.0f, () -> fadeOutOverlay(panel));
		scheduler.addOneShot(4.1f, () -> removeOverlayAndShowTitle(panel));

		// Both branches start the music at 2.8 s and the content at 11.1 s; they differ only in
		// the loop flag and in whether the photo column runs first.
		if (allMemberImagesExist()) {
			scheduler.addOneShot(2.8f, () -> playEndLoop());
			scheduler.addOneShot(11.1f, () -> showMembersThenCredits());
		} else {
			scheduler.addOneShot(2.8f, () -> playEndOnce());
			scheduler.addOneShot(11.1f, () -> startCreditsAfterIntro());
		}
	}
}
