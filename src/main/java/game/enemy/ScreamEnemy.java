/*
 * An immobile enemy that screams on a timer, punches a nearby target after each hit it takes, and
 * accepts hits only from a board slot holding a Hero. The constructor loads a Spine skeleton and
 * wires enter and exit listeners onto the shared states. Attacks are entered from idle and return
 * to idle when their animation completes. Each frame, updateBehavior counts down to the next
 * scream attempt and moves two separate arm hitboxes along the arm bones; those hitboxes are
 * active only during a punch. Spine events named "crow_left" and "crow_right" are forwarded as
 * CROW_LEFT and CROW_RIGHT events that carry the current target.
 */
package game.enemy;

import game.enemy.AnimState.EnterListener;
import game.enemy.AnimState.ExitListener;
import app.collision.GameActor;
import app.events.IdGenerator;
import app.game4.AssetFiles;
import app.game4.Atlases;
import app.game4.BoardSlot;
import com.esotericsoftware.spine.Bone;
import app.screen.BaseScreen;
import app.screen.ImageFactory;
import app.spine.SpineActor;
import app.spine.SpineMeshActor;
import app.maps.MapUtils;

import com.badlogic.gdx.maps.MapProperties;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;

public class ScreamEnemy extends BaseEnemy {
    protected float attackDelay;
    /**
     * Event ids are taken from IdGenerator when the class loads, so receivers must compare against
     * these fields rather than fixed numbers.
     */
    public static final int CROW_LEFT = IdGenerator.nextId();
    public static final int CROW_RIGHT = IdGenerator.nextId();
    /**
     * Both attack states are registered below as transitions out of idleState, and their enter
     * listeners pick a left or right variant from the state tag.
     */
    private final AnimState punchAttack = new AnimState("punch");
    private final AnimState screamAttack = new AnimState("scream");
    /**
     * Holds four GameActors (head, body, arm, lower arm) built in the constructor and exposed only
     * through getBodyParts; this class never adds them to a stage.
     */
    private Array bodyParts;
    /**
     * The arm hitboxes are created in onAdded and added to the level screen rather than to this
     * actor. They are destroyed and set to null when stamina runs out, which is why later code
     * checks them for null.
     */
    private Hitbox leftArmHitbox;
    private Hitbox rightArmHitbox;
    /**
     * Records the side of the last hit: positive when the attacker was to the left. A positive
     * value makes the dying state play "died_to_right".
     */
    private float targetDirection;
    /**
     * Seconds left before the next scream attempt. It starts at 1, resets to 1 after a refused
     * attempt and to 3 after a scream.
     */
    private float actionTimer;
    private Bone leftArmBone;
    private Bone rightArmBone;
    /**
     * Read from the map property "crow_acc" (default 0) and sent with crow events after an int
     * cast, so 2.7 arrives as 2.
     */
    private float crowAcceleration;

    public ScreamEnemy(SpawnData data) {
        super(data);
        bodyParts = new Array();
        targetDirection = -1;
        actionTimer = 1;
        // With transform off, updateBehavior takes the bone world coordinates as the hitbox
        // position directly, without adding this actor's position.
        this.setTransform(false);

        maxSpeed = maxSpeed;
        attackDelay = .1f;
        attackCooldown = .2f;
        this.setMaxStamina(6);
        this.setBodySize(40, 150, 45);
        // The skeleton must exist before the bone lookups below and before any state listener
        // plays an animation.
        this.animation = new SpineMeshActor(Atlases.levelAtlas, AssetFiles.resolveFile("anim/enemy13.skel"));
        this.animation.setY(7);
        this.addActor(animation);
        this.leftArmBone = animation.findBone("bone6");
        this.rightArmBone = animation.findBone("bone8");

        this.idleState.addTransition(punchAttack);
        this.idleState.addTransition(screamAttack);

        this.animation.setEventListener(new SpineActor.NameCallback() {
            @Override
            public void onEvent(String name) {
                // Crow events are dropped while there is no target. Each matching event gets a
                // fresh ScreenData holding the truncated crowAcceleration and the target.
                if (target != null) {
                    BaseScreen.ScreenData obj = new BaseScreen.ScreenData((int) crowAcceleration);
                    obj.setObjectValue(target);
                    if (name.equals("crow_left")) {
                        fireEvent(CROW_LEFT, obj);
                    } else if (name.equals("crow_right")) {
                        fireEvent(CROW_RIGHT, obj);
                    }
                }
            }
        });

        this.attackedState.setEnterListener(new EnterListener() {
            @Override
            public void onEnter(int tag) {
                // Tag 1 selects the left-side hit animation. attackWithType sets type 1 when the
                // hitting slot's item lies left of this enemy.
                String animName = tag == 1 ? "attacked_form_left" : "attacked";
                animation.setAnimationWithListener(animName, false, 1, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        // The enemy returns to idle first, then tryPunch can answer a target that
                        // is still close, so every completed hit reaction may chain into a punch.
                        setState(idleState, true);
                        tryPunch();
                    }
                });
            }
        });

        this.punchAttack.setEnterListener(new EnterListener() {
            @Override
            public void onEnter(int state) {
                // Side 0 (target to the right) arms the right hitbox and side 1 arms the left one.
                // The exit listener turns both off, whichever was set.
                if (state == 0) {
                    rightArmHitbox.setActive(true);
                } else {
                    leftArmHitbox.setActive(true);
                }
                String animName = state == 1 ? "attack_to_left" : "attack";
                animation.setAnimationWithListener(animName, false, 1, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        setState(idleState, true);
                    }
                });
            }
        });
        this.punchAttack.setExitListener(new ExitListener() {
            @Override
            public void onExit() {
                rightArmHitbox.setActive(false);
                leftArmHitbox.setActive(false);
            }
        });

        this.dyingState.setEnterListener(new EnterListener() {
            @Override
            public void onEnter(int state) {
                playSound("enemy13_die");
                // A positive targetDirection means the hit came from the left, so the mirrored
                // death animation is chosen.
                String animName = targetDirection > 0 ? "died_to_right" : "died";
                animation.setAnimation(animName, false, 1);
            }
        });

        this.screamAttack.setEnterListener(new EnterListener() {
            @Override
            public void onEnter(int state) {
                String animName = state == 1 ? "scream_to_left" : "scream";
                playSound("enemy13_attack");
                animation.setAnimationWithListener(animName, false, 1, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        setState(idleState, true);
                    }
                });
            }
        });

        {
            // Each body part is a GameActor with its own body size, and its image is shifted by
            // half its width and height so it is centred on the actor's origin.
            GameActor hitbox = new GameActor();
            hitbox.setBodySize(24, 24);
            Actor image = ImageFactory.atlasImage(Atlases.levelAtlas, "enemy13/head");
            hitbox.addActor(image);
            image.setX(-image.getWidth()/2);
            image.setY(-image.getHeight()/2);
            bodyParts.add(hitbox);
        }

        {
            GameActor hitbox = new GameActor();
            hitbox.setBodySize(24, 36);
            Actor image = ImageFactory.atlasImage(Atlases.levelAtlas, "enemy13/body");
            hitbox.addActor(image);
            image.setX(-image.getWidth()/2);
            image.setY(-image.getHeight()/2);
            bodyParts.add(hitbox);
        }

        {
            GameActor hitbox = new GameActor();
            hitbox.setBodySize(24, 24);
            Actor image = ImageFactory.atlasImage(Atlases.levelAtlas, "enemy13/arm");
            hitbox.addActor(image);
            image.setX(-image.getWidth()/2);
            image.setY(-image.getHeight()/2);
            bodyParts.add(hitbox);
        }

        {
            GameActor hitbox = new GameActor();
            hitbox.setBodySize(24, 24);
            Actor image = ImageFactory.atlasImage(Atlases.levelAtlas, "enemy13/arm_lower");
            hitbox.addActor(image);
            image.setX(-image.getWidth()/2);
            image.setY(-image.getHeight()/2);
            bodyParts.add(hitbox);
        }

        MapProperties props = data.mapObject.getProperties();
        // Missing property falls back to 0.
        crowAcceleration = MapUtils.getFloat(props, "crow_acc", 0);
    }

    /**
     * Punches only when a target exists, can receive a hit, and this enemy is alive. The target's
     * centre must be 0 to 80 units above this centre, where deltaY > -1 lets a value such as -0.5
     * pass, and under 150 units away horizontally. For example, a target 100 units to the left
     * gives deltaX -100, so side is 1 and the left arm with "attack_to_left" is used.
     */
    private void tryPunch() {
        if (target == null) {
            return;
        }
        if (!target.canReceiveHit()) {
            return;
        }
        if (isDead()) {
            return;
        }
        float deltaY = target.getCenterY() - this.getCenterY();
        if (deltaY < 80 && deltaY > -1) {
            float deltaX = target.getX() - this.getX();
            if (Math.abs(deltaX) < 150) {
                int side = deltaX < 0 ? 1 : 0;
                this.changeState(punchAttack, false, side);
            }
        }
    }

    /**
     * Has no range check, so any hittable target can be screamed at. The side is 1 when the target
     * is left of this enemy, and the result reports whether changeState accepted the scream.
     */
    private boolean tryScream() {
        if (target == null) {
            return false;
        }
        if (!target.canReceiveHit()) {
            return false;
        }
        int side = target.getX() < this.getX() ? 1 : 0;
        if (this.changeState(screamAttack, false, side)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean tryCounterAttack(GameActor attacker, float side, float force) {
        // This enemy never counter-attacks.
        return false;
    }

    @Override
    protected void onStaminaDepleted() {
        // After the base handling, both arm hitboxes are destroyed and cleared so updateBehavior
        // stops moving them.
        super.onStaminaDepleted();
        if (leftArmHitbox != null) {
            leftArmHitbox.destroy();
            leftArmHitbox = null;
        }
        if (rightArmHitbox != null) {
            rightArmHitbox.destroy();
            rightArmHitbox = null;
        }
    }

    @Override
    public void onAdded() {
        super.onAdded();
        beginStalk();
        // Hitboxes are only created when absent, so a second onAdded does not add duplicates to
        // the level screen.
        if (this.leftArmHitbox == null) {
            this.leftArmHitbox = new Hitbox(this);
            this.getLevelScreen().addActor(leftArmHitbox);
        }
        if (this.rightArmHitbox == null) {
            this.rightArmHitbox = new Hitbox(this);
            this.getLevelScreen().addActor(rightArmHitbox);
        }
    }

    @Override
    protected void updateBehavior(float deltaTime) {
        super.updateBehavior(deltaTime);

        // With no scream accepted, attempts repeat every second. After a scream, the next attempt
        // waits 3 seconds.
        actionTimer -= deltaTime;
        if (actionTimer < 0) {
            actionTimer = 1;
            if (tryScream()) {
                actionTimer = 3;
            }
        }

        // keep the arm hitboxes 20 units along each arm bone
        if (this.rightArmHitbox != null) {
            Bone bone = this.rightArmBone;
            // Rotating (20, 0) by the bone's world rotation gives a point 20 units along the bone.
            // At 90 degrees that is (0, 20), putting the hitbox 20 units above the bone. When
            // scaleX is negative, the x offset is mirrored.
            float angle = bone.getWorldRotationX();
            scratchVector.set(20, 0);
            scratchVector.rotateDeg(angle);
            float x, y;
            if (this.isTransform()) {
                if (this.getScaleX() < 0) {
                    x = this.getX() - bone.getWorldX();
                    scratchVector.x = -scratchVector.x;
                } else {
                    x = this.getX() + bone.getWorldX();
                }
                y = this.getY() + bone.getWorldY() + scratchVector.y;
            } else {
                x = bone.getWorldX();
                if (this.getScaleX() < 0) {
                    scratchVector.x = -scratchVector.x;
                }
                y = bone.getWorldY() + scratchVector.y;
            }
            rightArmHitbox.setX(x + scratchVector.x);
            rightArmHitbox.setY(y);
        }

        if (this.leftArmHitbox != null) {
            // Same placement as the right arm. scratchVector is shared, so it is reset before each
            // use.
            Bone bone = this.leftArmBone;
            float angle = bone.getWorldRotationX();
            scratchVector.set(20, 0);
            scratchVector.rotateDeg(angle);
            float x, y;
            if (this.isTransform()) {
                if (this.getScaleX() < 0) {
                    x = this.getX() - bone.getWorldX();
                    scratchVector.x = -scratchVector.x;
                } else {
                    x = this.getX() + bone.getWorldX();
                }
                y = this.getY() + bone.getWorldY() + scratchVector.y;
            } else {
                x = bone.getWorldX();
                if (this.getScaleX() < 0) {
                    scratchVector.x = -scratchVector.x;
                }
                y = bone.getWorldY() + scratchVector.y;
            }
            leftArmHitbox.setX(x + scratchVector.x);
            leftArmHitbox.setY(y);
        }
    }

    @Override
    protected boolean isFacingAway() {
        // Always reports that it is not facing away.
        return false;
    }

    @Override
    protected void scaleChanged() {
        // scaleX is forced back to 1 on every scale change, so sides are shown by the "_to_left"
        // animations instead of by flipping.
        this.setScaleX(1);
        super.scaleChanged();
    }

    @Override
    public int attackTarget(GameActor entity) {
        // Hero entities get 0 from this enemy's attack, and other entities use the base result.
        if (entity instanceof Hero) {
            return 0;
        }
        return super.attackTarget(entity);
    }

    @Override
    public boolean canTakeHit(GameActor attacker) {
        // Only a BoardSlot whose item is a Hero may hit this enemy. A slot with no item fails the
        // instanceof test.
        return attacker instanceof BoardSlot && ((BoardSlot) attacker).getItem() instanceof Hero;
    }

    @Override
    public int attackWithType(GameActor attacker, float potential, float direction, float x, int type) {
        // By default this is the x difference, positive when the attacker is to the left.
        targetDirection = this.getX() - attacker.getX();
        // a hit from a board slot takes its side from the slot's item
        if (attacker instanceof BoardSlot) {
            // For board slots, the item's position decides the side. An item on the left sets
            // targetDirection 1 and forces type 1 for the left-side reaction, and otherwise the
            // direction is -1 and type is unchanged.
            if (((BoardSlot) attacker).getItem().getX() < this.getX()) {
                targetDirection = 1;
                type = 1;
            } else {
                targetDirection = -1;
            }
        }
        int damage = super.attackWithType(attacker, potential, direction, x, type);
        // Velocity is cleared so the hit never pushes this enemy.
        this.setVelocity(0, 0);
        if (attacker instanceof Hero) {
            this.target = ((Hero) attacker);
        }
        // Dying is forced as soon as the damage leaves this enemy dead.
        if (this.isDead()) {
            this.setState(dyingState, true);
        }
        return damage;
    }

    @Override
    public int getKind() {
        // Kind number reported for this enemy.
        return 13;
    }

    public Array getBodyParts() {
        return bodyParts;
    }

    public float getTargetDirection() {
        return targetDirection;
    }
}
