/*
 * An NPC that plays sound effects on its Spine events and moves through named animation states. A
 * fall can be started from outside, and it chains into a rise and then back to idle; each step
 * waits for the previous clip to finish, through completion listeners. When lattoActive is set,
 * going out of range switches to a looping latto animation, and coming back into range returns it
 * to idle. Sounds play only while the NPC is on screen.
 */
package game.enemy;

import app.game4.SoundManager;
import app.spine.SpineActor;

public class LattoEnemy extends Npc {
    protected float range;
    private final AnimState fallState = new AnimState("fall");

    private final AnimState riseState = new AnimState("rise");

    private final AnimState lattoState = new AnimState("latto");

    /**
     * When false, range changes leave the state alone; it defaults to false and only
     * setLattoActive changes it.
     */
    private boolean lattoActive;

    /** Constructs an NPC with a given name.
     * @param name the NPC name */
    public LattoEnemy(String name) {
        super(name);

        range = 80;

        // Registers the idle-to-latto transition that onOutOfRange requests with its non-forced
        // state change.
        idleState.addTransition(lattoState);

        animation.setEventListener(new SpineActor.NameCallback() {
            @Override
            public void onEvent(String name) {
                // Spine events named tak and tok each play their own clip through the parent sound
                // manager, and are skipped while the NPC is off screen.
                if (name.equals("tak")) {
                    if (isOnScreen()) {
                        SoundManager.getInstance().getParent().play("abs_tak.ogg");
                    }
                } else if (name.equals("tok")) {
                    if (isOnScreen()) {
                        SoundManager.getInstance().getParent().play("abs_tok.ogg");
                    }
                }
            }
        });

        fallState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int fromStateId) {
                // Plays fall once, and its completion forces riseState, so rise never starts
                // before the fall clip has ended.
                animation.setAnimationWithListener("fall", false, 1,
                        new SpineActor.CompleteListener() {
                            @Override
                            public void onComplete() {
                                setState(riseState, true);
                            }
                        });

                // The hit sound is delayed 0.2 seconds after the fall begins, timed by the
                // scheduler rather than by an animation event.
                scheduler.addOneShot(0.2f, ()-> SoundManager.getInstance().play("hit"));
            }
        });

        riseState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int fromStateId) {
                // Shows the images/bump attachment on the bump slot before the rise clip plays.
                animation.getSkeleton()
                        .setAttachment("bump", "images/bump");

                animation.setAnimationWithListener("rise", false, 1,
                        new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        setState(idleState, true);
                    }
                });
            }
        });

        lattoState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int fromStateId) {
                // Loops with no completion listener, so this state only ends when onInRange or
                // another forced change replaces it.
                animation.setAnimation("latto-latto", true, 1);
            }
        });
    }

    @Override
    protected void onOutOfRange() {
        super.onOutOfRange();

        if (lattoActive) {
            setStateNoForce(lattoState);
        }
    }

    @Override
    protected void onInRange() {
        super.onInRange();

        if (lattoActive) {
            // Only the looping latto state is cancelled, so a fall or rise in progress is left to
            // finish.
            if (state == lattoState) {
                setState(idleState, true);
            }
        }
    }

    public void startFall() {
        // Uses the forced setState, like the chained fall and rise steps, so a fall can begin even
        // during the looping latto state.
        setState(fallState, true);
    }

    public void setLattoActive(boolean lattoActive) {
        this.lattoActive = lattoActive;
    }
}
