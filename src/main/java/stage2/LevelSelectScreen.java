/*
 * Shows a level-select screen where sheep wander over a black backdrop, one sheep per stage index.
 * initScreen builds the sheep hidden and untouchable, then enables selection after two seconds.
 * While selection is enabled, afterRender fades every sheep out every 3 to 5 seconds and fades in
 * random ones, which become clickable. Clicking a sheep stops the cycle, fades a white overlay in
 * over two seconds, then sends its stage index as result 1 just after the fade ends.
 */
package stage2;

import app.collision.ActorStage;
import app.collision.GameActor;
import app.screen.BaseScreen;
import app.screen.TweenManager;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.ralronix.poconghunter3.GamePrefs;

import game.level.ColorPanel;

public class LevelSelectScreen extends ActorStage {
    private TweenManager timer = new TweenManager();
    private Array<WanderingSheep> sheep = new Array<>();
    private float spawnTimer;
    /**
     * Gates the fade-in cycle. It stays false during the opening two seconds and again once a
     * sheep has been clicked.
     */
    private boolean selectionEnabled = false;

    private void fadeOutAllSheep() {
        for(WanderingSheep sheep : sheep) {
            sheep.setTouchable(Touchable.disabled);
            sheep.addAction(Actions.fadeOut(1));
        }
    }

    private void enableSelection() {
        selectionEnabled = true;
    }

    private void openStage(int index) {
        sendResultData(1,
                new BaseScreen.ScreenData(index));
    }

    private void fadeInRandomSheep() {
        // Every sheep is faded out and disabled first, so only the sheep picked below stay
        // clickable in this round.
        fadeOutAllSheep();

        // Without sheep, MathUtils.random(0, -1) would have no valid range, so an empty list does
        // nothing more.
        if(this.sheep.size == 0) {
            return;
        }

        // The two picks are independent, so both can land on the same
        // sheep and show only one.
        int index = MathUtils.random(0, sheep.size - 1);
        WanderingSheep sheep = this.sheep.get(index);
        sheep.setTouchable(Touchable.enabled);
        // Drops the fade-out queued by fadeOutAllSheep a moment ago, which would otherwise run
        // alongside the fade-in.
        sheep.clearActions();
        sheep.addAction(Actions.fadeIn(1));

        index = MathUtils.random(0, this.sheep.size - 1);
        sheep = this.sheep.get(index);
        sheep.setTouchable(Touchable.enabled);
        sheep.clearActions();
        sheep.addAction(Actions.fadeIn(1));
    }

    private void onSheepClicked(WanderingSheep sheep) {
        // Stops new rounds from starting, so the chosen sheep is not faded out while the overlay
        // covers the screen.
        selectionEnabled = false;

        Actor fader = new ColorPanel(getScreenWidth(), getScreenHeight(), Color.WHITE);
        // Starts the overlay fully transparent so the two-second fadeIn runs from clear to solid
        // white.
        fader.getColor().a = 0;
        addToOverlayStage(fader);
        fader.addAction(Actions.fadeIn(2));

        int index = sheep.getStageIndex();
        // Fires 0.1 s after the two-second fade completes, so the screen is fully white before the
        // result is sent.
        timer.addOneShot(2 + .1f, () -> openStage(index));
    }

    @Override
    protected void afterRender(float dt) {
        super.afterRender(dt);

        // The timer is updated whether or not selection is enabled, so the one-shots from
        // initScreen and onSheepClicked still fire.
        timer.update(dt);

        if(selectionEnabled) {
            // spawnTimer starts at 0. On the first frame after enabling, with dt = 0.016, it drops
            // to -0.016, so the first sheep appear at once.
            spawnTimer -= dt;
            if(spawnTimer < 0) {
                spawnTimer = MathUtils.random(3f, 5f);

                fadeInRandomSheep();
            }
        }
    }

    @Override
    protected void initScreen() {
        super.initScreen();

        addToMainStage(new ColorPanel(getScreenWidth(), getScreenHeight(), Color.BLACK));

        // Controls how many sheep are created in the loop below.
        int totalStages = GamePrefs.getInstance().getPpggrrsstValue();

        // The loop starts at 1, so a value of 5 creates sheep 1 to 4, and a value of 1 or less
        // creates none.
        for(int i = 1; i < totalStages; i++) {
            WanderingSheep sheep = new WanderingSheep(i);
            addActor(sheep);
            sheep.setPosition(
                    MathUtils.random(0, getScreenWidth()),
                    MathUtils.random(0, getScreenHeight()));

            this.sheep.add(sheep);

            sheep.setActorListener(new GameActor.ActorListener() {
                @Override
                public void onEvent(GameActor source, int event, BaseScreen.ScreenData data) {
                    // event 1: the sheep wants a new wander target
                    if(event == 1) {
                        float x = MathUtils.random(0, getScreenWidth());
                        float y = MathUtils.random(0, getScreenHeight());
                        ((WanderingSheep)source).setTarget(x, y);
                    }
                }
            });

            sheep.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Captures this iteration's sheep, so each listener opens its own stage.
                    onSheepClicked(sheep);
                }
            });
        }

        // Each sheep is already invisible from its constructor. It also starts untouchable and
        // only becomes clickable once a fade-in round picks it.
        for(WanderingSheep sheep : sheep) {
            sheep.setTouchable(Touchable.disabled);
        }

        timer.addOneShot(2, () -> enableSelection());
    }
}
