/*
 * Runs a raft level in which the player must keep up with a moving raft. loadLevel finds the gate
 * with index 1000, the Raft and the CatchArea, and map rectangles named check and vill6_finish
 * become static checkpoint and finish zones. When the gate's open event arrives while it is
 * settled, the camera holds on it, actors past it are cleared, and following resumes after 1.5 s.
 * At each checkpoint the level fails if the raft is left of the camera's left edge. The finish
 * zone updates saved prefs and posts the result after 1 s.
 */
package game.scene;

import app.screen.BaseScreen;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Array;

import app.collision.GameActor;
import app.game4.GameSettings;
import app.game4.Inventory;
import com.ralronix.poconghunter3.GamePrefs;
import game.item.Pickup;

import game.enemy.BaseEnemy;
import game.enemy.CharacterActor;
import game.enemy.Npc;
import game.level.AnimatedGate;
import game.level.CatchArea;
import game.level.DelayedActionGroup;
import game.level.LevelScreen;
import game.level.Raft;
import game.level.TimedTrigger;

import java.util.Iterator;

public class RaftScreen extends LevelScreen {
    private Npc npcActor;
    private AnimatedGate raftPlayer;
    private Raft raft;
    private CatchArea river;
    private GameActor finishTrigger;
    private Array checkpoints = new Array();

    public RaftScreen(String name, LevelScreen.Config config) {
	super(name, config);
	setCameraEnabled(true);
    }

    @Override
    protected void loadLevel() {
	super.loadLevel();

	// The first AnimatedGate with index 1000 in actorList becomes raftPlayer; loadLevel closes it
	// below, so the map needs it.
	Iterator it = actorList.iterator();

	while (it.hasNext()) {
	    GameActor ga = (GameActor) it.next();

	    if (!(ga instanceof AnimatedGate)) {
		continue;
	    }

	    AnimatedGate g = (AnimatedGate) ga;

	    if (g.getIndex() == 1000) {
		raftPlayer = g;
		break;
	    }
	}

	it = actors.iterator();
	while (it.hasNext()) {
	    GameActor ga = (GameActor) it.next();

	    // If several match, the last Raft and the last CatchArea are kept.
	    if (ga instanceof Raft) {
		raft = (Raft) ga;
	    }
	    // The raft floats on the catch area, which a hero falling into the river bursts.
	    if (ga instanceof CatchArea) {
		river = (CatchArea) ga;
	    }
	}

	// Without a raft the level stops loading; resetLevel and checkRaftDistance both read it.
	if (raft == null) {
	    throw new Error("Raft not exist");
	}

	npcActor = findSceneByFile("npc5");
	raftPlayer.snapClosed();
	player.setScaleX(-1.0f);
    }

    @Override
    public void resetLevel(String checkpointLevel) {
	super.resetLevel(checkpointLevel);
	// The retry brings the raft back to the near bank, afloat on its river again.
	if (river.getParent() == null) {
	    // A null parent means the river was removed, so it is re-added only in that case and never
	    // twice.
	    addToWorld(river);
	}
	raft.reset();
    }

    @Override
    protected void createEntityFromObject(MapObject obj) {
	super.createEntityFromObject(obj);

	String name = obj.getName();

	if (obj instanceof RectangleMapObject) {
	    RectangleMapObject o = (RectangleMapObject) obj;
	    Rectangle r = o.getRectangle();

	    if (name.equals("check")) {
		GameActor ga = new GameActor();
		ga.setBodySize(r.width, r.height);
		ga.setX(r.x + (r.width / 2));
		ga.setY(r.y + (r.height / 2));
		ga.setDynamic(false);
		ga.setGravityScale(0.0f);

		addToWorld(ga);
		checkpoints.add(ga);
	    } else if (name.equals("vill6_finish")) {
		GameActor ta = new GameActor();
		ta.setBodySize(r.width, r.height);
		ta.setX(r.x + (r.width / 2));
		ta.setY(r.y + (r.height / 2));
		ta.setDynamic(false);
		ta.setGravityScale(0.0f);
		addToWorld(ta);

		finishTrigger = ta;
	    }
	}
    }

    @Override
    protected void handleEvent(AnimatedGate g, int event, BaseScreen.ScreenData data) {
	super.handleEvent(g, event, data);

	if (g == raftPlayer && event == AnimatedGate.ANIM_OPEN
		&& g.isSettled()) {
	    // Release camera
	    cameraController.follow(null);
	    cameraController.centerOn(raftPlayer);

	    Runnable r = new Runnable() {
		public void run() {
		    followCamera();
		}
	    };

	    scheduler.addOneShot(1.5f, r);

	    // Enemies, timed triggers and delayed action groups past the gate's x are removed; other
	    // actors stay.
	    removeBehindRaft();
	}
    }

    @Override
    protected boolean handleCollision(GameActor a) {
	boolean f = super.handleCollision(a);

	if (checkpoints.contains(a, true)) {
	    // The distance is checked only while the player lives, so touching a checkpoint while dead
	    // cannot fail the level.
	    if (!player.isDead()) {
		checkRaftDistance();
	    }
	} else if (a == finishTrigger) {
	    // Disabling the zone keeps the finish from running twice.
	    finishTrigger.setEnabled(false);
	    openActionMenu(false);
	    finishRaftLevel();
	}

	return f;
    }

    private void finishRaftLevel() {
	// When the first pref value is 7 and the second is 0, the second is set to 1, then the
	// inventory is saved and the prefs flushed, in that order.
	if (GamePrefs.getInstance().getPpggrrsstValue() == 7 && GamePrefs.getInstance().getPggllvvValue() == 0) {
	    GamePrefs.getInstance().setPggllvvliidi(1);
	    Inventory.getInstance().saveAll();
	    
	    GamePrefs.getInstance().flush();
	}

	Runnable r = new Runnable() {
	    public void run() {
		returnToMenu();
	    }
	};

	scheduler.addOneShot(1.0f, r);
    }

    private void removeBehindRaft() {
	float x = raftPlayer.getX();

	for (Iterator it = actors.iterator(); it.hasNext();) {
	    GameActor ga = (GameActor) it.next();

	    if (ga.getX() > x) {
		if (ga instanceof TimedTrigger) {
		    removeFromWorld(ga);
		} else if (ga instanceof BaseEnemy) {
		    removeFromWorld(ga);
		} else if (ga instanceof DelayedActionGroup) {
		    removeFromWorld(ga);
		}
	    }
	}
    }

    private void followCamera() {
	cameraController.follow(player);
    }

    private void checkRaftDistance() {
	// Lost once the raft's x is less than the camera's left edge; language index 1 picks the first
	// message.
	if ((raft.getX() - cameraController.getLeft()) < 0.0f) {
	    // Lost
	    String msg = GameSettings.languageTable.getLanguageIndex() == 1 ? "Ketinggalan rakit" : "Lost the raft";
	    toast.showMessage(msg);
	    updateDrownMessage();
	    failLevel();
	}
    }

    @Override
    protected boolean canUseItem(Pickup p) {
	// Pickups of type 7 are refused here; all others follow the parent's rule.
	if (p.getType() == 7) {
	    return false;
	}

	return super.canUseItem(p);
    }

    @Override
    protected void onNoticeDismissed(Npc n, int index) {
	// Choice 1 on the vill_6_p1 notice runs a timeline whose order follows the delays, not the
	// source: resume at 0.5 s, camera pan at 1.0 s, follow the player at 4.0 s, resume at 4.3 s,
	// and touch restored with the dialog advanced at 5.0 s.
	if (n.getDialogText().equals("vill_6_p1") && index == 1) {
	    // The root's touchable setting is saved before it is disabled, so restoreInput can put it
	    // back.
	    final Touchable tch = overlayStage.getRoot().getTouchable();
	    overlayStage.getRoot().setTouchable(Touchable.disabled);

	    Runnable r = new Runnable() {
		public void run() {
		    showFinalPan();
		}
	    };

	    scheduler.addOneShot(1.0f, r);

	    r = new Runnable() {
		public void run() {
		    startCountdown();
		}
	    };
	    scheduler.addOneShot(0.5f, r);

	    r = new Runnable() {
		public void run() {
		    resumeCamera();
		}
	    };
	    scheduler.addOneShot(4.0f, r);

	    r = new Runnable() {
		public void run() {
		    retryLevel();
		}
	    };

	    scheduler.addOneShot(4.3f, r);

	    r = new Runnable() {
		public void run() {
		    restoreInput(tch);
		}
	    };

	    scheduler.addOneShot(5.0f, r);

	}
    }

    private void retryLevel() {
	resume();
    }

    private void startCountdown() {
	resume();
    }

    private void restoreInput(Touchable tch) {
	inputLocked = true;
	gameState = 3;
	dialogBox.setVisible(true);
	overlayStage.getRoot().setTouchable(tch);
	dialogBox.advance();
    }

    private void resumeCamera() {
	cameraController.follow(player);
	inputLocked = true;
	gameState = 3;
    }

    private void showFinalPan() {
	dialogBox.setVisible(false);

	cameraController.follow(null);
	// Pans to the fixed point 11072, 3000 over 1 s with sine easing, once the follow target has
	// been dropped.
	cameraController.moveTo(11072.0f, 3000.0f, 1.0f, Interpolation.sine);
    }

    private void returnToMenu() {
	postLevelResult(0);
    }

    @Override
    protected void loadDialogScene(Npc npc, CharacterActor ca) {
	// While the gate is not settled, npc5's text is switched to vill_6_p1_b before the dialog
	// loads.
	if (npc == npcActor && !raftPlayer.isSettled()) {
	    npcActor.setDialogText("vill_6_p1_b");
	}

	super.loadDialogScene(npc, ca);
    }
}
