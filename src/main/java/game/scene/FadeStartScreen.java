/*
 * Opens a level with the player on a raft behind a black screen, and ends it with a fade back to
 * black. loadLevel keeps the first SailRaft and lays an opaque black panel on the overlay. show
 * schedules beginRescue, which on first entry builds the world and seats the player and a sleeping
 * FireballHero on the raft, then fades the panel out and starts the game. act2 then waits for the
 * player to pass the camera's left edge, fades a new black panel in and sends FADE_ID as the
 * result.
 */
package game.scene;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import app.collision.GameActor;
import app.events.IdGenerator;

import game.enemy.FireballHero;
import game.level.ColorPanel;
import game.level.LevelScreen;
import game.level.SailRaft;

import java.util.Iterator;

public class FadeStartScreen extends LevelScreen {
    public static final int FADE_ID = IdGenerator.nextId();
    private SailRaft playerActor;
    private ColorPanel blackFade;
    private boolean triggered;
    private FireballHero companion;

    public FadeStartScreen(String name, LevelScreen.Config config) {
	super(name, config);
    }

    @Override
    protected void loadLevel() {
	super.loadLevel();

	// Only the first SailRaft is kept, and beginRescue reads playerActor, so the level needs one.
	for (Iterator it = actors.iterator(); it.hasNext();) {
	    GameActor ga = (GameActor) it.next();

	    if (ga instanceof SailRaft) {
		playerActor = (SailRaft) ga;
		break;
	    }
	}

	addControl(leftJoystick);
	addControl(focusActor);

	hideOverlay();

	blackFade = new ColorPanel(getScreenWidth(), getScreenHeight(), Color.BLACK);
	addToOverlayStage(blackFade);
    }

    @Override
    public void show() {
	super.show();

	Runnable r = new Runnable() {
	    public void run() {
		FadeStartScreen.this.beginRescue();
	    }
	};

	scheduler.addOneShot(0.0f, r);
    }

    @Override
    protected void act2(float delta) {
	super.act2(delta);

	// Fires once. The fade starts at 1.0 s and runs for 1 s, and the switch comes at 2.0 s, once
	// the fade is complete.
	if (triggered == false && player != null) {
	    // Setting triggered keeps the two callbacks from being scheduled again on later frames.
	    if (player.getX() < cameraController.getLeft()) {
		triggered = true;

		Runnable r = new Runnable() {
		    @Override
		    public void run() {
			FadeStartScreen.this.fadeInBlack();
		    }
		};
		scheduler.addOneShot(1.0f, r);

		r = new Runnable() {
		    @Override
		    public void run() {
			FadeStartScreen.this.switchToNext();
		    }
		};
		scheduler.addOneShot(2.0f, r);
	    }
	}
    }

    private void fadeInBlack() {
	ColorPanel c = new ColorPanel(getScreenWidth(), getScreenHeight(), Color.BLACK);
	// Alpha starts at 0, so fadeIn takes the panel up to opaque over 1 s.
	c.getColor().a = 0.0f;
	c.addAction(Actions.fadeIn(1.0f));
	addToOverlayStage(c);
    }

    private void switchToNext() {
	sendResult(FADE_ID);
    }

    private void beginRescue() {
	cameraController.centerOn(playerActor);
	// Clearing the follow target after centering leaves the camera fixed on the raft.
	cameraController.follow(null);

	if (player == null) {
	    createWorld();

	    // The player sits 20 units left of the raft's x, with its centre half a height plus 1
	    // above the raft top: a top of 100 and a height of 40 give y 121.
	    player.setX(playerActor.getX() - 20.0f);
	    player.setY(playerActor.getTop()
		    + player.getHeight() / 2.0f + 1.0f);

	    player.setControlLock(9990.0f);
	    player.setDamping(0.0f);
	    player.resetToIdle();
	    player.setVelocity(0.0f, 0.0f);
	    addToWorld(player);

	    companion = new FireballHero();
	    companion.setGrabEnabled(false);
	    companion.setX(player.getX() + 50.0f);
	    companion.setY(player.getBottom() + companion.getHeight() / 2.0f);
	    companion.setDamping(0.0f);
	    companion.startSleep();
	    companion.setVelocity(0.0f, 0.0f);
	    addToWorld(companion);
	}

	blackFade.addAction(Actions.fadeOut(1.2f));

	startGame();
    }
}
