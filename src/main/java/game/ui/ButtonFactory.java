/*
 * Builds the game's standard scene2d buttons: a nine-patch text button stretched to a minimum
 * width, an image button with an optional centred caption, and a video button with a left-aligned
 * caption. Every caption is a Label added as a child actor and positioned from the button's size
 * right after creation, so later size changes do not re-centre it.
 */
package game.ui;

import app.game2.GameAtlases;
import app.game2.GameConfig;
import app.game2.GameFonts;
import app.screen.UiUtils;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

public abstract class ButtonFactory {
    public static Button createButton(String text){
        // Uses a fixed default width of 140 for dialog buttons.
        return createSizedButton(text, 140);
    }

    public static Button createSizedButton(String text, float width){
        ImageButton.ImageButtonStyle btnStyle = new ImageButton.ImageButtonStyle();
        // The 15-pixel insets on each side keep the corners of the btn1 regions unscaled while the
        // middle stretches. The same insets are used for the pressed and disabled states so all
        // three line up.
        NinePatchDrawable upPd = new NinePatchDrawable(new NinePatch(GameAtlases.uiAtlas.findRegion("btn1"), 15, 15, 15, 15 ));
        NinePatchDrawable downPd = new NinePatchDrawable(new NinePatch(GameAtlases.uiAtlas.findRegion("btn1_down"), 15, 15, 15, 15 ));
        NinePatchDrawable disablePd = new NinePatchDrawable(new NinePatch(GameAtlases.uiAtlas.findRegion("btn1_disable"), 15, 15, 15, 15 ));
        // All three states get the same min width, so the button keeps one width whether it is up,
        // pressed or disabled.
        upPd.setMinWidth(width);
        downPd.setMinWidth(width);
        disablePd.setMinWidth(width);
        btnStyle.imageUp = upPd;
        btnStyle.imageDown = downPd;
        btnStyle.imageDisabled = disablePd;
        ImageButton btn = new ImageButton(btnStyle);
        Label label = UiUtils.createLabel(text, GameFonts.fontLarge, GameFonts.textColor);
        btn.addActor(label);
        label.setX(btn.getWidth() / 2 - label.getWidth() / 2);
        // Centred from the sizes at this moment, with a 3-pixel upward nudge; with width 140 and a
        // 60-wide label, x is 70 - 30 = 40.
        label.setY(btn.getHeight() / 2 - label.getHeight() / 2 + 3);
        return btn;
    }

    public static Button createImageButton(String text, TextureRegion upRegion, TextureRegion downRegion){
        ImageButton btn = new ImageButton(
                new TextureRegionDrawable(upRegion),
                new TextureRegionDrawable(downRegion));
        // An empty caption adds no label at all, and text must not be null because isEmpty is
        // called on it.
        if(!text.isEmpty()) {
            Label label = UiUtils.createLabel(text, GameFonts.fontLarge, GameFonts.textColor);
            btn.addActor(label);
            label.setX(btn.getWidth() / 2 - label.getWidth() / 2);
            label.setY(btn.getHeight() / 2 - label.getHeight() / 2);
        }
        return btn;
    }

    public static Button createVideoButton(){
        // Passes an empty caption so createImageButton adds no centred label, and the video label
        // is added below instead.
        Button b = createImageButton("", GameAtlases.uiAtlas.findRegion("video_btn"), GameAtlases.uiAtlas.findRegion("video_btn_down"));
        Label l = UiUtils.createLabel(GameConfig.ads.getText(13), GameFonts.fontLarge, GameFonts.textColor);
        b.addActor(l);
        // Uses a fixed left inset of 13 rather than centring, so the caption stays left-aligned on
        // the video image.
        l.setX(13);
        l.setY(b.getHeight() / 2 - l.getHeight() / 2);
        return b;
    }
}
