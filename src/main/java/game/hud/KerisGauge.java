/*
 * Displays a weapon's charge as a FillBar over a frame image by polling the charge in every act.
 * The wasFull flag makes notifyIndex(1) fire once when the charge reaches exactly 1, and
 * notifyIndex(2) fire once when it drops below 1 again. reset clears only the weapon's charge; the
 * bar follows on the next act.
 */
package game.hud;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;

import app.events.NotifyingGroup;
import app.game4.Atlases;
import app.ids.KerisWeapon;
import app.screen.ImageFactory;

public class KerisGauge extends NotifyingGroup {
    private boolean wasFull;
    private KerisWeapon source;
    private FillBar bar;

    public KerisGauge(KerisWeapon source) {
        setTransform(false);
        this.source = source;

        Actor frame = ImageFactory.atlasImage(Atlases.guiAtlas, "keris_ui");
        addActor(frame);
        setSize(frame.getWidth(), frame.getHeight());

        Image track = new Image(new NinePatch(Atlases.guiAtlas.findRegion("pb_track1"), 2, 2, 2, 2));
        Image fill = new Image(new NinePatch(Atlases.guiAtlas.findRegion("pb_bar1"), 1, 1, 1, 1));
        bar = new FillBar(48, 1, track, fill);
        addActor(bar);
        bar.setFraction(0);
        bar.setY(getY() - 2.8f);
        bar.setX(getWidth(), Align.right);
    }

    public void act(float delta) {
        super.act(delta);

        float charge = source.getCharge();
        bar.setFraction(charge);

        if (!wasFull && charge == 1) {
            wasFull = true;
            notifyIndex(1);
        }

        if (wasFull && charge < 1) {
            wasFull = false;
            notifyIndex(2);
        }
    }

    public void reset() {
        source.resetCharge();
    }
}
