/*
 * Runs a crocodile bite trap. A biteable actor that lands well inside the trap arms a countdown,
 * and the trap stops being collidable until it is re-armed. When the countdown ends, the trap
 * bites only if the actor is still fully inside; otherwise it re-arms at once. An attack puts a
 * clipped jaw window on the main stage over the prey, animates the croc sprite, and fires a close
 * event and then a bite event. A scheduler drives the timed steps. After four seconds reset
 * re-arms the trap, and it also cancels a bite that has not fired yet.
 */
package app.game;

import app.collision.GameActor;

import app.events.ClipGroup;
import app.events.IdGenerator;

import app.game4.GameSettings;
import app.game4.SoundManager;

import app.screen.BaseScreen;
import app.screen.TweenManager;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import game.enemy.CharacterActor;
import game.level.CrocodileActor;

/**
 * Mouth full of teeth.
 */

public class CrocTrap extends GameActor {

    /**
     * Both event ids are drawn from IdGenerator when the class loads. The close event carries the
     * jaw's center x as soon as an attack starts, and the bite event carries the same x 0.1
     * seconds later.
     */
    public static final int CROC_BITE_EVENT_ID = IdGenerator.nextId();
    public static final int CROC_CLOSE_EVENT_ID = IdGenerator.nextId();
    /**
     * Seconds left before the bite decision. It counts down only while above zero, so 0 means no
     * contact is pending.
     */
    private float attackCountdown = 0;
    private GameActor prey;
    /**
     * Delay in seconds between a qualifying contact and the bite check. The default is 1.
     */
    private float speedScale = 1f;
    private CrocodileActor crocSprite;
    /**
     * Clipped 300x300 group that holds the croc sprite. It is built in refresh, so refresh must
     * run before an attack can start.
     */
    private ClipGroup jawWindow;
    private TweenManager scheduler = new TweenManager();

    public CrocTrap(float width, float height) {
        setSize(width, height);
        setDynamic(false);
        setGravityScale(0);
        reset();
    }

    private void startAttack() {

        if (prey == null) {
            return;
        }
        // select prey and attack
        getWorld().addToMainStage(jawWindow);
        // get in same X
        jawWindow.setX(prey.getX() - jawWindow.getWidth() / 2);
        // The window is clamped to the trap's edges. For example, with the trap spanning 100..500,
        // a 300-wide window and prey at x 150, the window x would be 0, so it is moved to 100.
        if (jawWindow.getX() < getLeft()) {
            jawWindow.setX(getLeft());
        } else if (jawWindow.getRight() > getRight()) {
            jawWindow.setX(getRight() - jawWindow.getWidth());
        }

        jawWindow.setY(getBottom() + 3);
        crocSprite.eat();
        // The sprite starts 200 below the window's origin and rises 180 in 0.3 seconds. One second
        // after the attack, sinkCroc drops it 300 over 3 seconds.
        crocSprite.setY(-200);
        crocSprite.addAction(Actions.moveBy(0, 180, 0.3f, Interpolation.exp5Out));
        final CrocTrap croc = this;
        // chomp chomp
        scheduler.addOneShot(1f, () -> croc.sinkCroc());
        fireEvent(CROC_CLOSE_EVENT_ID, new BaseScreen.ScreenData((int) (jawWindow.getX() + jawWindow.getWidth() / 2)));
        // task id 10022 lets reset() cancel a pending bite
        scheduler.addTween(0.1f, 10022, () -> croc.completeBite());
        SoundManager.getInstance().play("croc");
        // The trap stays non-collidable until this reset fires after 4 seconds, so no second prey
        // is taken during an attack.
        scheduler.addOneShot(4f, () -> croc.cooldownElapsed());
    }

    /**
     * Whether the current target (prey) is still within our jaws.
     */
    private boolean hasPrey() {

        if (prey == null) {
            return false;
        }
        // Prey counts as inside only if both of its edges lie within the trap's edges. An edge
        // that exactly matches the trap's edge still counts.
        if (prey.getRight() > getRight()) {
            return false;
        }
        return !(prey.getLeft() < getLeft());
    }

    private void sinkCroc() {
        crocSprite.addAction(Actions.moveBy(0, -300, 3f));
    }

    private void completeBite() {
        // report the bite at the center of the jaw window
        fireEvent(CROC_BITE_EVENT_ID, new BaseScreen.ScreenData((int) (jawWindow.getX() + jawWindow.getWidth() / 2)));

        prey = null;
    }

    private void cooldownElapsed() {
        reset();
    }

    @Override
    public void update(float time) {
        super.update(time);
        scheduler.update(time);
        // The countdown runs only after onContact has set it. With the default speedScale of 1,
        // the prey has one second to leave.
        if (attackCountdown > 0) {
            // time for the prey to get away
            attackCountdown -= time;
            if (attackCountdown <= 0) {

                if (hasPrey()) {
                    startAttack();
                } else {
                    // prey escaped, re-arm
                    setCollidable(true);
                    prey = null;
                }

            }

        }
    }

    public boolean canBite(GameActor actor) {
        if (actor instanceof CharacterActor) {
            return true;
        }
        return false;
    }

    public void capJawZIndex(int z) {
        // This only ever lowers the jaw window's z index; it never raises it.
        if (z < jawWindow.getZIndex()) {
            jawWindow.setZIndex(z);
        }
    }

    public void setSpeedScale(float scale) {
        this.speedScale = scale;
    }

    @Override
    public void refresh() {
        super.refresh();
        crocSprite = new CrocodileActor();
        jawWindow = new ClipGroup(getWorld().getCamera(), 300, 300);
        jawWindow.addActor(crocSprite);
        crocSprite.setX(jawWindow.getWidth() / 2);
        boolean debugMode = GameSettings.debugEnabled;
    }

    @Override
    public void onContact(GameActor otherActor) {
        super.onContact(otherActor);
        // Shut off (not collidable) from a contact until its bite is over: the stage reports a contact
        // in each frame of it.
        if (isCollidable() && canBite(otherActor)) {
            float xDiffL = otherActor.getLeft() - getLeft();
            float xDiffR = getRight() - otherActor.getRight();
            // There must be more than 50 units of trap on each side of the actor, and the actor's
            // bottom must be above the trap's bottom. For example, a trap spanning 100..500
            // accepts an actor spanning 151..449.
            if (xDiffL > 50 && xDiffR > 50 && otherActor.getBottom() > getBottom()) {
                prey = otherActor;
                attackCountdown = speedScale;
                // temporarily shut off for incoming
                setCollidable(false);
            }
        }
    }

    public void reset() {
        setCollidable(true);
        // These null checks cover the call from the constructor, which runs before refresh has
        // built the sprite and the window.
        if (crocSprite != null) {
            crocSprite.clearActions();
        }
        if (jawWindow != null) {
            jawWindow.remove();
        }
        prey = null;
        scheduler.requestCancel(10022);
    }
}
