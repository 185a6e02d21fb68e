/*
 * Builds scene2d buttons from regions of Atlases.guiAtlas and from image files. It follows a
 * naming rule for region variants: "_d" for pressed, "_down" for the pressed image of plain image
 * buttons, and "_disable" for the disabled look. Labelled variants add a label as a child and
 * centre it on the button's current size. Colours come from packed RGBA8888 ints through libGDX's
 * Color(int) constructor.
 */
package app.game4;

import app.screen.ImageFactory;
import app.screen.UiUtils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton.ImageButtonStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton.TextButtonStyle;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

public abstract class ButtonFactory {
	
	/**
	 * The button's size comes from the "up" image, because the button sizes itself to its
	 * preferred size and the width argument is not applied here. The pressed image is the region
	 * name plus "_d", and every labelled button shares the "button_disabled" image.
	 */
	private static Button createLabeledButton(String text, String atlasRegion, float width) {
		ImageButtonStyle style = new ImageButtonStyle();
		style.imageUp = new TextureRegionDrawable(Atlases.guiAtlas.findRegion(atlasRegion));
		style.imageDown = new TextureRegionDrawable(Atlases.guiAtlas.findRegion(atlasRegion + "_d"));
		style.imageDisabled = new TextureRegionDrawable(Atlases.guiAtlas.findRegion("button_disabled"));
		ImageButton imageButton = new ImageButton(style);
		Actor label = UiUtils.createLabel(text, Fonts.bodyFont, new Color(824910079));
		imageButton.addActor(label);
		// Centres the label. For example, a 160 wide button with a 60 wide label puts the label at
		// x 50.
		label.setX(imageButton.getWidth() / 2.0F - label.getWidth() / 2.0F);
		label.setY(imageButton.getHeight() / 2.0F - label.getHeight() / 2.0F);
		return imageButton;
	}

	public static ImageButton createBackButton() {
		 // Up and pressed images are loaded from two separate image files rather than from the
		 // atlas.
		 return new ImageButton(ImageFactory.image("images/back_btn.png").getDrawable(), ImageFactory.image("images/back_btn_down.png").getDrawable());
	}

	public static Button createPrimaryButton(String text) {
		return createLabeledButton(text, "button1", 160.0F);
	}

	public static Button createSecondaryButton(String text) {
		return createLabeledButton(text, "button3", 160.0F);
	}

	public static ImageButton createImageButton(String atlasImage) {
		boolean updated = true;
		TextureRegionDrawable upDrawable = new TextureRegionDrawable(Atlases.guiAtlas.findRegion(atlasImage));
		TextureRegionDrawable downDrawable = null;
		// findRegion returns null for a missing region, so the "_down" variant is optional and
		// only used when it exists.
		if (Atlases.guiAtlas.findRegion(atlasImage + "_down") != null) {
			downDrawable = new TextureRegionDrawable(Atlases.guiAtlas.findRegion(atlasImage + "_down"));
			updated = false;
		}

		ImageButton imageButton = new ImageButton(upDrawable, downDrawable);
		// without a pressed image, the button shifts down when pressed
		if (updated) {
			imageButton.getStyle().pressedOffsetY = -2.0F;
		}

		return imageButton;
	}

	public static Button createTextButton(String text) {
		TextButtonStyle style = new TextButtonStyle();
		// Eight-pixel nine-patch borders keep the rounded corners unstretched while the middle
		// scales to fit the text.
		style.up = new NinePatchDrawable(new NinePatch(Atlases.guiAtlas.findRegion("round_rect2"), 8, 8, 8, 8));
		style.down = new NinePatchDrawable(new NinePatch(Atlases.guiAtlas.findRegion("round_rect2_d"), 8, 8, 8, 8));
		style.font = Fonts.buttonFont;
		style.fontColor = new Color(2010306815);
		return new TextButton(text, style);
	}

	public static Button createRoundButton(String text) {
		return createTintedRoundButton(text, Color.WHITE);
	}

	public static Button createTintedRoundButton(String text, Color tint) {
		ImageButtonStyle style = new ImageButtonStyle();
		style.up = new NinePatchDrawable(new NinePatch(Atlases.guiAtlas.findRegion("round_rect3"), 16, 16, 16, 16));
		style.down = new NinePatchDrawable(
				new NinePatch(Atlases.guiAtlas.findRegion("round_rect3_d"), 16, 16, 16, 16));
		style.disabled = new NinePatchDrawable(
				new NinePatch(Atlases.guiAtlas.findRegion("round_rect3_disable"), 16, 16, 16, 16));
		ImageButton imageButton = new ImageButton(style);
		// The size is fixed at 120 by 40 before the label is centred. The label sits 3 below
		// centre, so a 20 high label gets y = (40-20)/2-3 = 7.
		imageButton.setSize(120.0f, 40.0f);
		// The tint colours the whole button through the actor colour; createRoundButton passes
		// white, which leaves the images unchanged.
		imageButton.setColor(tint);
		Actor label = UiUtils.createLabel(text, Fonts.buttonFont, new Color(189613567));
		imageButton.addActor(label);
		label.setX(imageButton.getWidth() / 2.0f - label.getWidth() / 2.0f);
		label.setY((imageButton.getHeight() / 2.0f - label.getHeight() / 2.0f) - 3.0f);
		return imageButton;
	}

	public static Button createTertiaryButton(String text) {
		return createLabeledButton(text, "button2", 160.0F);
	}

	public static Button createSizedButton(String text, float width) {
		// The base button is built at its image's own width and then widened. With a natural width
		// of 160 and a requested 200, the label moves 20 right and the width becomes 200.
		Button button = createLabeledButton(text, "button2", width);
		// The label, added last, is re-centred on the requested width.
		button.getChildren().peek().moveBy((width - button.getWidth()) / 2.0F, 0);
		button.setWidth(width);
		return button;
	}

	/**
	 * The caller supplies the label, and the same corner size is used on all four nine-patch
	 * sides; this style has no disabled drawable.
	 */
	public static Button createLabelButton(Label label, String atlasRegion, int cornerSize, float width, float height) {
		ImageButtonStyle style = new ImageButtonStyle();
		style.up = new NinePatchDrawable(
				new NinePatch(Atlases.guiAtlas.findRegion(atlasRegion), cornerSize, cornerSize, cornerSize, cornerSize));
		style.down = new NinePatchDrawable(new NinePatch(Atlases.guiAtlas.findRegion(atlasRegion + "_d"), cornerSize,
				cornerSize, cornerSize, cornerSize));
		ImageButton imageButton = new ImageButton(style);
		imageButton.setSize(width, height);
		imageButton.addActor(label);
		label.setX(imageButton.getWidth() / 2.0f - label.getWidth() / 2.0f);
		label.setY((imageButton.getHeight() / 2.0f - label.getHeight() / 2.0f) - 3.0f);
		return imageButton;
	}

	public static Button createVideoButton(String text) {
		Button button = createSecondaryButton(text);
		Actor actor = ImageFactory.atlasImage(Atlases.guiAtlas, "video");
		button.addActor(actor);
		// The video icon sits at a fixed offset partly outside the button's left edge. It is made
		// untouchable so it never takes touch events itself.
		actor.setX(-26.0f);
		actor.setY(29.0f);
		actor.setTouchable(Touchable.disabled);
		return button;
	}
}
