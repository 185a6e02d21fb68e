/*
 * A Suster variant with a sringe skeleton that, when it would enter its move state, first tries an
 * attack. Firing STATE_ATTACK lets listeners register candidates through addTarget; the nearest is
 * faced, its direction stored, and the one-shot sringe clip plays before idle returns. Spine
 * events named move, dash and shoot start the inherited charge and dash or fire STATE_SHOOT with a
 * sound, and a half-second pause follows each started attack.
 */
package game.enemy;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;

import app.events.IdGenerator;
import app.game4.AssetFiles;
import app.game4.Atlases;
import app.game4.SoundManager;
import app.spine.SpineActor;

public class SringeEnemy extends SusterEnemy {
    protected float terminalVelocity;

    public static final int STATE_ATTACK = IdGenerator.nextId();
    public static final int STATE_SHOOT = IdGenerator.nextId();
    private float cooldownTimer;
    private float pauseTimer;
    private final AnimState sringeState = new AnimState("sringe");

    public SringeEnemy(BaseEnemy.SpawnData context) {
        super(context);
        terminalVelocity = 100000f;
        // The parent's actor is detached before the field is replaced, so only the new skeleton
        // stays a child.
        animation.remove();
        animation = new SpineActor(Atlases.levelAtlas, AssetFiles
                .resolveFile("anim/suster_sringe.skel"));
        animation.setY(-17);
        addActor(animation);
        idleState.addTransition(sringeState);
        animation.setEventListener(new SpineActor.NameCallback() {

            @Override
            public void onEvent(String name) {
                if (name.equals("move")) {
                    chargeAtTarget();
                } else if (name.equals("dash")) {
                    startDash();
                } else if (name.equals("shoot")) {
                    fireEvent(STATE_SHOOT);
                    SoundManager.getInstance().play("sringe");
                }
            }
        });
        sringeState.setEnterListener(new AnimState.EnterListener() {

            @Override
            public void onEnter(int last) {
                animation.setAnimationWithListener("sringe", false, 1, new SpineActor.CompleteListener() {

                    @Override
                    public void onComplete() {
                        // The clip plays once; its completion hands back to idle.
                        setState(idleState, true);
                    }
                });
            }
        });
    }

    private Vector2 targetDirection = new Vector2();

    /**
     * Blocked while the pause runs. Squared distances are compared and the first candidate seeds
     * the search, so distances 25 and 9 choose the second; ties keep the earlier one.
     */
    private boolean tryAttackNearest() {
        if (pauseTimer > 0) {
            return false;
        }

        // listeners of STATE_ATTACK fill the target list through addTarget
        targets.clear();
        fireEvent(STATE_ATTACK);

        if (targets.size == 0) {
            return false;
        }

        Actor toAttack = null;
        float nearestDst = 0;
        for (BaseEnemy enemy : targets) {
            scratchVector.set(enemy.getX() - getX(), enemy.getY() - getY());
            float len = scratchVector.len2();
            if (toAttack == null) {
                nearestDst = len;
                toAttack = enemy;
            } else {
                if (len < nearestDst) {
                    nearestDst = len;
                    toAttack = enemy;
                }
            }
        }

        if (toAttack != null) {
            targetDirection.set(toAttack.getX() - getX(), toAttack.getY() - getY());
            // A target further left flips the sprite; equal x faces right.
            if (toAttack.getX() < getX()) {
                setScaleX(-1);
            } else {
                setScaleX(1);
            }
            // True only when the state change is accepted; otherwise enterMoveState falls back to
            // normal movement.
            if (setStateNoForce(sringeState)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void enterMoveState() {
        if (tryAttackNearest()) {
            pauseTimer = 0.5f;
        } else {
            super.enterMoveState();
        }
    }

    private final Array<BaseEnemy> targets = new Array<>();

    public void addTarget(BaseEnemy target) {
        targets.add(target);
    }

    /**
     * Returns the live vector, overwritten on each attack attempt that finds a target.
     */
    public Vector2 getTargetDirection() {
        return targetDirection;
    }

    @Override
    protected void updateBehavior(float delta) {
        super.updateBehavior(delta);
        cooldownTimer -= delta;
        // The cooldown rearms to 0.2 s each time it goes negative.
        if (cooldownTimer < 0) {
            cooldownTimer = 0.2f;
        }
        if (pauseTimer > 0) {
            pauseTimer -= delta;
        }
    }

}
