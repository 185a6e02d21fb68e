/*
 * Builds a full-screen end-of-round overlay: a tinted background panel, a centred dialog window
 * with a title and two buttons, and a coffin image that bobs up and down forever. Button clicks
 * are reported through notifyIndex: 1 for the right button and 2 for the left one, which also
 * switches the music to the stage track. The type argument only picks the title text, while
 * GameConfig.musicEnabled raises the window and adds a third image button. Constructing the dialog
 * starts the kalah track.
 */
package game.ui;

import app.events.NotifyingGroup;
import app.game2.GameConfig;
import app.game2.GameFonts;
import app.game2.RectPanel;
import app.game3.DialogWindow;
import app.game3.MusicManager;
import app.screen.ImageFactory;
import app.screen.UiUtils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

public class EndDialog extends NotifyingGroup {
    private final RectPanel background;

    public EndDialog(float width, float height, int type){
        setTransform(false);
        setSize(width, height);
        // The panel is given the full width and height passed in, so it covers the whole overlay
        // behind the window.
        background = new RectPanel(width, height, new Color(217));
        addActor(background);
        DialogWindow dg = new DialogWindow("", 400, 350);
        dg.setCloseVisible(false);
        addActor(dg);
        dg.setX(getWidth() / 2 - dg.getWidth() / 2);
        dg.setY(getHeight() / 2 - dg.getHeight() / 2);
        // With music enabled, the window is raised 40 pixels, and the same flag adds the extra
        // button placed below its bottom row.
        if(GameConfig.musicEnabled) dg.setY(getHeight() / 2 - dg.getHeight() / 2 + 40);
        dg.setColor(new Color(0xFF8FBEC1));

        Label lbl = UiUtils.createLabel(GameConfig.ads.getText(6), GameFonts.fontTitle, GameFonts.textColor);
        // Type 1 swaps in a different title. pack is needed after setText so the width used for
        // centring matches the new text.
        if(type == 1) {
            lbl.setText(GameConfig.ads.getText(9));
            lbl.pack();
        }
        dg.addActor(lbl);
        lbl.setX(dg.getWidth() / 2 - lbl.getWidth() / 2);
        lbl.setY(dg.getHeight() - lbl.getHeight() - 20);

        Actor b1 = ButtonFactory.createButton(GameConfig.ads.getText(7));
        dg.addActor(b1);
        // Right-aligned with a 20-pixel margin; b2 mirrors it on the left and copies its y, so
        // both sit on one row.
        b1.setX(dg.getWidth() - b1.getWidth() - 20);
        b1.setY(20);
        b1.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                notifyIndex(1);
            }
        });
        Actor b2 = ButtonFactory.createButton(GameConfig.ads.getText(8));
        dg.addActor(b2);
        b2.setX(20);
        b2.setY(b1.getY());
        b2.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                notifyIndex(2);
                // Releases the current track, then loads the stage track.
                MusicManager.getInstance().release();
                MusicManager.getInstance().loadTrack("stage");
            }
        });
        if(GameConfig.musicEnabled) {
            ImageButton b3 = new ImageButton(
                    ImageFactory.image("ra/images/skip_btn.png").getDrawable(),
                    ImageFactory.image("ra/images/skip_btn_down.png").getDrawable());
            dg.addActor(b3);
            b3.setX(dg.getWidth() / 2, Align.center);
            // b1 sits at y 20, so 85 below it gives y -65, which hangs this button below the
            // window's lower edge.
            b3.setY(b1.getY() - 85);
            b3.addListener(new ClickListener(){
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    throw null;
                }
            });
        }
        Image coffin = ImageFactory.image("ra/images/coffin.png");
        addActor(coffin);
        coffin.setX(getWidth() / 2 - coffin.getWidth() / 2);
        coffin.setY(getHeight() - coffin.getHeight() - 160);
        Interpolation ip = Interpolation.sine;
        // A repeat count of -1 repeats forever. Each cycle moves up 20 over one second and back
        // down over one second with sine easing, so the coffin returns to its start every two
        // seconds.
        coffin.addAction(Actions.repeat(-1,
                Actions.sequence(
                        Actions.moveBy(0, 20, 1, ip),
                        Actions.moveBy(0, -20, 1, ip)
                )
        ));
        MusicManager.getInstance().loadTrack("kalah");
    }
}
