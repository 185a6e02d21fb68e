/*
 * A 160 by 160 group that flashes a half-transparent bolt image at random intervals. act counts
 * down a delay drawn from 2 to 4 s. When the delay passes zero, act draws a new delay and strikes.
 * Each strike picks a random x offset, random horizontal mirroring and one of three patterns. Each
 * pattern is a series of one-shots on flashScheduler that show or hide the bolt.
 */
package game.level;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;

import app.screen.ImageFactory;
import app.screen.TweenManager;

public class ThunderCloud extends Group {

    private TweenManager flashScheduler = new TweenManager();

    private Image bolt;

    private float nextStrikeIn;

    public ThunderCloud() {
        setSize(80 * 2f, 80 * 2f);
        setTransform(false);

        bolt =  ImageFactory.image("images/thunder1.png");
        bolt.setSize(50 * 2f, 50 * 2f);
        bolt.setOrigin(Align.center);
        // Puts the bolt's top edge at 170, which is 10 units above the cloud's top.
        bolt.setY(getHeight() + 10, Align.top);

        addActor(bolt);

        bolt.getColor().a = 0.5f;
        bolt.setVisible(false);

        nextStrikeIn = MathUtils.random(2f, 4f);
    }

    private void hideBolt() {
        bolt.setVisible(false);
    }

    private void showBolt() {
        bolt.setVisible(true);
    }

    private void hideBoltLate() {
        bolt.setVisible(false);
    }

    private void hideQuick() {
        bolt.setVisible(false);
    }

    private void hideFlash() {
        bolt.setVisible(false);
    }

    private void showFlash() {
        bolt.setVisible(true);
    }

    private void hideFlashLate() {
        bolt.setVisible(false);
    }

    private void showFlashLate() {
        bolt.setVisible(true);
    }

    private void hideFinal() {
        bolt.setVisible(false);
    }

    private void strike() {
        // Shifts the bolt by a whole number from -30 to 0 inclusive.
        bolt.setX(MathUtils.random(-30, 0));

        int patternIndex;

        // The origin was centred in the constructor, so mirroring flips the bolt in place.
        if (MathUtils.randomBoolean()) {
            bolt.setScaleX(-1);
        } else {
            bolt.setScaleX(1);
        }

        patternIndex = MathUtils.random(0, 2);

        final ThunderCloud self = this;

        // Pattern 0 shows the bolt from 0 to 0.1 s and from 0.3 to 0.5 s. Pattern 1 is a single
        // 0.1 s flash. Pattern 2 flashes three times: 0 to 0.1 s, 0.3 to 0.4 s and 0.6 to 0.9 s.
        if (patternIndex == 0) {
            bolt.setVisible(true);

            flashScheduler.addOneShot(0.1f, () -> self.hideBolt());
            flashScheduler.addOneShot(0.3f, () -> self.showBolt());
            flashScheduler.addOneShot(0.5f, () -> self.hideBoltLate());
            return;
        }

        if (patternIndex == 1) {
            bolt.setVisible(true);

            flashScheduler.addOneShot(0.1f, () -> self.hideQuick());
            return;
        }


        if (patternIndex == 2) {
            bolt.setVisible(true);

            flashScheduler.addOneShot(0.1f, () -> self.hideFlash());
            flashScheduler.addOneShot(0.3f, () -> self.showFlash());
            flashScheduler.addOneShot(0.4f, () -> self.hideFlashLate());
            flashScheduler.addOneShot(0.6f, () -> self.showFlashLate());
            flashScheduler.addOneShot(0.9f, () -> self.hideFinal());
            return;

        }
    }


    @Override
    public void act(float delta) {
        super.act(delta);
        flashScheduler.update(delta);

        nextStrikeIn -= delta;

        if (nextStrikeIn < 0) {
            nextStrikeIn = MathUtils.random(2f, 4f);

            strike();
        }
    }
}
