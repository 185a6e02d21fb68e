/*
 * Runs a puzzle around a chair with id 432, a gate with index 1200 and two unbreakable stones with
 * ids 442 and 443. Damage to the player arms the puzzle: it sets triggered, closes the gate, and
 * schedules the gate to reopen after 13 s and the chair to drop after 15 s if the puzzle is still
 * armed. Entering the "chair_reset" zone while armed disarms it, closes the gate and starts
 * resetTimer, which act2 counts down before reopening the gate. Defeating a RevivableEnemy
 * restarts that countdown. resetLevel collects the stones again and puts the chair back at its
 * start height.
 */
package game.scene;

import app.collision.GameActor;
import app.screen.BaseScreen;
import app.scenery.Chair;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;

import game.enemy.BaseEnemy;
import game.enemy.RevivableEnemy;
import game.level.AnimatedGate;
import game.level.Stone;

import java.util.Iterator;

public class ChairPuzzleLevel extends TensionScreen {
    private AnimatedGate gate;
    private GameActor resetZone;
    private Chair chairActor;
    /**
     * Read in loadLevel; resetChairPosition puts the chair back at this height.
     */
    private float chairStartY;
    /**
     * Set by the first damage; cleared by the reset zone and by resetChairPosition.
     */
    private boolean triggered;
    private Array hitTargets = new Array();
    private float resetDelay = 10f;
    /**
     * A positive value counts down in act2; zero or below means no countdown is running.
     */
    private float resetTimer = 0f;

    public ChairPuzzleLevel(String mapFile, Config config) {
        super(mapFile, config);
    }

    private void closeGate() {
        // close only runs when the gate is not settled, and open only when it is, so repeated
        // calls do nothing extra.
        if (gate != null && !gate.isSettled()) {
            gate.close();
        }
    }

    private void resetChair() {
        // Drops the chair: breaks each stone in hitTargets, gives the chair gravity and
        // deactivates it.
        for (Iterator it = hitTargets.iterator(); it.hasNext();) {
            ((Stone) it.next()).breakStone();
        }
        chairActor.setGravityScale(1f);
        chairActor.setActive(false);
    }

    private void onResetTimer() {
        openGate();
    }

    private void resetIfTriggered() {
        if (triggered) {
            resetChair();
        }
    }

    private void openGate() {
        if (gate != null && gate.isSettled()) {
            gate.open();
        }
    }

    private void resetChairPosition() {
        // Stops the chair, restores its start height, and keeps it still with zero gravity before
        // closing the gate and disarming.
        chairActor.setVelocity(0f, 0f);
        chairActor.setY(chairStartY);
        chairActor.setActive(true);
        chairActor.setGravityScale(0f);
        closeGate();
        triggered = false;
    }

    @Override
    public void resetLevel(String mapFile) {
        super.resetLevel(mapFile);
        // Clears the list first, so it holds only the stones of the reloaded actors before they
        // are made unbreakable again.
        hitTargets.clear();
        for (Iterator it = actors.iterator(); it.hasNext();) {
            GameActor actor = (GameActor) it.next();
            if (actor instanceof Stone && (actor.getId() == 442 || actor.getId() == 443)) {
                hitTargets.add((Stone) actor);
                ((Stone) actor).setBreakable(false);
            }
        }
        resetChairPosition();
    }

    @Override
    protected void act2(float delta) {
        super.act2(delta);
        // Reopen the gate once the countdown runs out
        if (resetTimer > 0f &&
                (resetTimer = resetTimer - delta) <= 0f) {
            openGate();
        }
    }

    @Override
    protected void onCollision(GameActor a, GameActor b) {
        super.onCollision(a, b);
        // Checks the pair in both orders, since either actor may come first.
        if ((a == player && b == resetZone ||
                b == player && a == resetZone) && triggered) {
            triggered = false;
            closeGate();
            resetTimer = resetDelay;
        }
    }

    @Override
    protected void loadLevel() {
        super.loadLevel();
        // The cast fails if actor 432 is not a Chair.
        chairActor = (Chair) findActorById(432);
        chairStartY = chairActor.getY();
        for (Iterator it = actors.iterator(); it.hasNext();) {
            GameActor actor = (GameActor) it.next();
            if (actor instanceof AnimatedGate) {
                if (((AnimatedGate) actor).getIndex() == 1200) {
                    gate = (AnimatedGate) actor;
                    // The gate starts closed at once, without animation.
                    gate.snapClosed();
                }
            } else if (actor instanceof Stone && (actor.getId() == 442 || actor.getId() == 443)) {
                hitTargets.add((Stone) actor);
                ((Stone) actor).setBreakable(false);
            }
        }
    }

    @Override
    protected void createEntityFromObject(MapObject obj) {
        super.createEntityFromObject(obj);
        String name = obj.getName();
        if (obj instanceof RectangleMapObject) {
            Rectangle rect = ((RectangleMapObject) obj).getRectangle();
            if (name.equals("chair_reset")) {
                resetZone = new GameActor();
                // Uses setSize, not setBodySize like other zones, and is centred on the rectangle.
                resetZone.setSize(rect.width, rect.height);
                resetZone.setX(rect.x + rect.width / 2f);
                resetZone.setY(rect.y + rect.height / 2f);
                resetZone.setGravityScale(0f);
                resetZone.setSolid(false);
                addToWorld(resetZone);
            }
        }
    }

    @Override
    protected void applyDamageToPlayer(GameActor enemy, int damage) {
        // Passes 1 whatever damage the enemy would deal.
        super.applyDamageToPlayer(enemy, 1);
        if (!triggered) {
            triggered = true;
            closeGate();
            // Both timers count from the first hit: the gate reopens after 13 s, and the chair
            // drops after 15 s if the puzzle is still armed.
            scheduler.addOneShot(3f + 10f, () -> onResetTimer());
            scheduler.addOneShot(3f + 10f + 2f, () -> resetIfTriggered());
        }
    }

    @Override
    protected void handleAction(BaseEnemy e, int action, BaseScreen.ScreenData screenData) {
        super.handleAction(e, action, screenData);
        if (e instanceof RevivableEnemy && action == RevivableEnemy.DEFEAT_EVENT) {
            // Restarts the countdown, so the gate reopens 10 s after the defeat.
            resetTimer = resetDelay;
        }
    }
}
