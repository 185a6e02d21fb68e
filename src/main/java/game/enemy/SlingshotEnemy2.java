/*
 * Adds a slingshot attack to a weapon-seeking enemy. While a target exists, update polls canShoot,
 * which checks facing and aim angle and then enters the slingshot state. That state removes the
 * RandomWanderBehavior effect, stops movement, and returns to idle when its animation ends. The
 * shot itself goes out as an event carrying the aim vector when the animation reports its
 * slingshot event.
 */
package game.enemy;

import app.ai.RandomWanderBehavior;

import app.collision.GameActor;

import app.events.IdGenerator;

import app.screen.BaseScreen;

import app.spine.SpineActor;

import com.badlogic.gdx.math.Vector2;

public class SlingshotEnemy2 extends WeaponSeekerEnemy {
    private final AnimState alertState = new AnimState("alert");

    public static final int
            SHOOT_EVENT_ID = IdGenerator.nextId();

    private float shootTimer;

    private final AnimState slingshotState = new AnimState("Slingshot");

    private final Vector2 aimVector = new Vector2();

    public SlingshotEnemy2(String name) {
        super(name);

        active = false;

        idleState.addTransition(slingshotState);

        alertState.addTransition(slingshotState);

        slingshotState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int oldState) {

                animation.setAnimationWithListener("slingshot", false, 1, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        setState(idleState, true);
                    }
                });

                removeEffect(RandomWanderBehavior.class);

                setMoveDirection(0);

                idleTimer = 1;
            }
        });

    }

    /**
     * Requires the target to be on the side the enemy faces and no more than 30 degrees above
     * horizontal in that direction; aims below horizontal always pass. For example, (100, 50) is
     * about 26.6 degrees up and passes, while (100, 70) is about 35 degrees and fails. On success
     * it also starts the slingshot state, and it returns whether that change happened.
     */
    private boolean canShoot(){
        float dx = target.getX() - getX();
        float dy = target.getY() - getY();

        aimVector.x = dx;
        aimVector.y = dy;

        if (dx > 0 && getScaleX() < 0){
            return false;
        }

        if (dx < 0 && getScaleX() > 0){
            return false;
        }

        if (aimVector.x > 0){
            float angleDelta = aimVector.angleDeg(Vector2.X);

            if (angleDelta > 180){
                angleDelta -= 360;
            }

            if (angleDelta > 30){
                return false;
            }
        } else {
            // Mirrors the angle for leftward aims, so an angle of 150 degrees becomes 30 above
            // horizontal.
            float angleDelta = 180 - aimVector.angleDeg(Vector2.X);

            if (angleDelta > 180){
                angleDelta -= 360;
            }

            if (angleDelta > 30){
                return false;
            }
        }

        if (setStateNoForce(slingshotState)){
            return true;
        }

        return false;
    }

    @Override
    public void update(float delta) {
        super.update(delta);

        if (target != null){
            shootTimer -= delta;

            if (shootTimer < 0){
                // Polls every 0.5 while a target exists; once a shot has started, the next check
                // waits 2.
                shootTimer = 0.5f;

                if (canShoot()){
                    shootTimer = 2;
                }
            }
        }
    }

    @Override
    protected void onAnimationEvent(String eventName) {
        super.onAnimationEvent(eventName);

        // The shot aims at the target's top. With no target it uses a fixed (±2, 0.2) in the
        // facing direction.
        if (eventName.equals("slingshot")){
            if (target != null){
                aimVector.x = target.getX() - getX();
                aimVector.y = target.getTop() - getY();
            } else {
                if (getScaleX() > 0){
                    aimVector.x = 2;
                } else {
                    aimVector.x = -2;
                }

                aimVector.y = 0.2f;
            }

            fireEvent(SHOOT_EVENT_ID, new BaseScreen.ScreenData(aimVector));
        }
    }

    @Override
    protected void faceTarget(GameActor target) {
        // Faces the target by setting the move direction rather than by flipping scale.
        if (target.getX() - getX() > 0){
            setMoveDirection(1);
        } else {
            setMoveDirection(-1);
        }
    }

    public void startSlingshot(){
        setState(slingshotState, true);
    }

}
