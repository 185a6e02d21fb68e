/*
 * Runs a non-player character that can sleep, wave a hand or laugh, each driven by a Spine
 * animation. The one-shot hand and laugh animations return to idle when they finish. Outside code
 * calls setSleeping and playHand. While asleep, it wakes to idle with a line of dialog and a sound
 * when hit by a BoardSlot holding a Hero, if getPggllvvValue exceeds 2 and isHeroSleeping is
 * false. Snore events from the animation play a sound.
 */
package game.enemy;

import com.ralronix.poconghunter3.GamePrefs;

import app.collision.GameActor;
import app.game4.SoundManager;
import app.game4.BoardSlot;
import app.spine.SpineActor;

import app.events.IdGenerator;

public class SleepingEnemy extends Npc {

    public static final int SOUND_SLEEP = IdGenerator.nextId();

    private final AnimState handState = new AnimState("hand");
    private final AnimState sleepState = new AnimState("sleep");
    private final AnimState laughState = new AnimState("laugh");

    public SleepingEnemy(String animationName) {
        super(animationName);
        this.setMaxSpeed(30f);
        // Only idle is linked to laugh; onAnimEvent requests laugh without forcing it.
        this.idleState.addTransition(this.laughState);
        this.animation.setEventListener(new SpineActor.NameCallback() {
            @Override
            public void onEvent(String eventName) {
                if (eventName.equals("snore")) {
                    SoundManager.getInstance().getParent().play("snoring1.ogg");
                }
            }
        });
        this.handState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int dir) {
                SleepingEnemy.this.animation.setAnimationWithListener("hand", false, 1f, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        SleepingEnemy.this.setState(SleepingEnemy.this.idleState, true);
                    }
                });
            }
        });
        this.sleepState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int dir) {
                SleepingEnemy.this.animation.setAnimation("sleep", true, 1f);
            }
        });
        this.laughState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int dir) {
                SleepingEnemy.this.animation.setAnimationWithListener("laugh", false, 1f, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        SleepingEnemy.this.setState(SleepingEnemy.this.idleState, true);
                    }
                });
            }
        });
    }

    @Override
    public void onAnimEvent(int evt) {
        super.onAnimEvent(evt);
        // Event 1 asks for laugh; setStateNoForce leaves the state unchanged when the current
        // state does not allow it.
        if (evt == 1) {
            this.setStateNoForce(this.laughState);
        }
    }

    @Override
    public int attackWithType(GameActor attacker, float x, float y, float hitX, int hitY) {
        if (this.state == this.sleepState
            && GamePrefs.getInstance().getPggllvvValue() > 2
            && !GamePrefs.getInstance().isHeroSleeping()
            && attacker instanceof BoardSlot
            && ((BoardSlot)attacker).getItem() instanceof Hero) {
            // Wakes the sleeper: dialog shows for 3 seconds, the state is forced to idle and the
            // sleep sound event is posted. The hit is still passed on to the base class
            // afterwards.
            this.speakTimer = 3f;
            this.setDialogText("v1_p3_e");
            this.setState(this.idleState, true);
            this.postEvent(SOUND_SLEEP);
        }

        return super.attackWithType(attacker, x, y, hitX, hitY);
    }

    public void setSleeping(boolean sleeping) {
        if (sleeping) {
            // Clears attackCooldown before forcing sleep; waking simply forces idle.
            this.attackCooldown = 0f;
            this.setState(this.sleepState, true);
        } else {
            this.setState(this.idleState, true);
        }
    }

    public void playHand() {
        this.setState(this.handState, true);
    }
}
