package app.collision;

import app.screen.BaseScreen.ScreenData;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;

/**
 * A body in an ActorStage world. Its position (getX, getY) is the centre of the body and its
 * children are laid out around that centre. The body is a box (shape 0), a polygon given as
 * offsets from the centre (1), a circle (2) or a standing body: a box whose lower part, up to its
 * depth above the bottom, narrows to half the width at the feet, so that it slides up steps and
 * slopes (3).
 * <p>
 * The stage moves the body by its velocity each frame (applyVelocity), resolves its contacts with
 * static bodies and other actors, and then calls update and updateActions. Outside a stage the
 * actor acts as a plain Group and still gets update.
 */
public class GameActor extends Group implements Disposable {

    /** Receives the events an actor fires. */
    public interface ActorListener {
        void onEvent(GameActor actor, int eventId, ScreenData data);
    }

    /** Actors drawn since the last reset; ActorStage and BaseGame reset it each frame. */
    public static int drawnCount;

    /** Downward acceleration in units per second squared. */
    private static final float DEFAULT_GRAVITY = 1500f;

    private ActorStage world;
    /** The map's "id" property (LevelScreen sets it); an actor that the map gives none answers no map id. */
    private int id = -1;
    private int type;
    private int group;

    private int shapeType = 0;
    private int contactSide = -1;
    private float timeScale = 1;
    private float radius;
    protected float depth;
    private float[] vertices = new float[8];
    private float surfaceOffset;
    private float hitboxScale;

    private final Vector2 velocity = new Vector2();
    private final Vector2 lastVelocity = new Vector2();
    protected float angularVelocity;
    private final Vector2 gravity = new Vector2(0, -DEFAULT_GRAVITY);
    protected float gravityScale = 1f;
    protected float mass = 1f;
    /** Share of the speed lost per 0.016 s while moving freely. */
    protected float drag = 0.01f;
    /** Share of the speed lost per second, as Fish's damping: 0 for none. */
    protected float damping;
    /** Share of the speed along a surface lost per 0.016 s while touching it. */
    protected float friction = 0.1f;
    protected float restitution = 0f;
    protected float minSpeed = 1f;
    /** Highest speed: 0 holds the body still, below 0 for no limit. */
    protected float maxSpeed = -1f;
    /** Highest falling speed, 0 for no limit. */
    protected float maxFallSpeed = 0f;
    /** The body's default speed, which setDefaultSpeed sets it moving at. */
    protected float speed;
    private final Vector2 acceleration = new Vector2();
    /** Sideways acceleration that brakes the body until it stops sideways; 0 once spent. */
    private float brake;
    private final Vector2 force = new Vector2();
    /** Extra room around the body within which it still counts as on screen. */
    protected float padding = 0f;

    private boolean collidable = true;
    private boolean actorCollisions = true;
    private boolean boardCollisions = true;
    private boolean solid = true;
    private boolean sensor = false;
    private boolean dynamic = true;
    private boolean movable = true;
    private boolean physicsEnabled = true;
    protected boolean useGravity = true;
    private boolean enabled = true;
    private boolean autoRemove = false;
    private float fadeDuration;
    private boolean fadingOut;

    private boolean falling = true;
    private GameActor ground;
    private boolean active = true;
    private boolean awake;
    private boolean onScreen = true;
    private boolean renderable = true;
    private boolean stageActing;
    private ActorListener listener;
    private final Color debugColor = new Color(Color.GREEN);

    public GameActor() {
        updateShape();
    }

    // ---- world and lifecycle

    public ActorStage getWorld() {
        return world;
    }

    public void setWorld(ActorStage world) {
        this.world = world;
    }

    /** Called by the stage when the actor joins it: runs onAdded, onSpawn and refresh. */
    public void start() {
        falling = true;
        ground = null;
        onAdded();
        onSpawn();
        refresh();
    }

    /** Hook: the actor was added to a stage. */
    public void onAdded() {
    }

    /** Hook: the actor is put into play, after onAdded. */
    public void onSpawn() {
    }

    /** Hook: rebuilds the actor's state from its place in the world; start runs it last. */
    public void refresh() {
    }

    /** Hook: the actor is being removed from its stage. */
    protected void onRemoved() {
    }

    /**
     * Takes the actor out of its stage (ChestRoomStage's old chest views, a boss's claws); the
     * stage also calls it once the actor has left its lists, when removing it again does nothing.
     */
    public void release() {
        if (world != null) world.removeActor(this);
        ground = null;
        getVelocity().setZero();
        lastVelocity.setZero();
    }

    /** Frees what the actor holds; the stage calls it when it removes or disposes the actor. */
    @Override
    public void dispose() {
    }

    /** Seconds over which destroy fades the actor out before it leaves its stage; 0 for at once. */
    public void setFadeDuration(float seconds) {
        fadeDuration = seconds;
    }

    /**
     * Removes the actor from its stage, or from its parent when it is in no stage. With a fade
     * duration set, an actor in a stage stops pushing others and fades out first.
     */
    public void destroy() {
        if (world != null && fadeDuration > 0) {
            if (fadingOut) return;
            fadingOut = true;
            setCollidable(false);
            addAction(Actions.sequence(Actions.fadeOut(fadeDuration), Actions.run(() -> {
                fadingOut = false;
                if (world != null) world.removeActor(this);
            })));
            return;
        }
        if (world != null) world.removeActor(this);
        else super.remove();
    }

    /** Takes a pooled actor out of play so that it can be used again. */
    public void recycle() {
        destroy();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getGroup() {
        return group;
    }

    public void setGroup(int group) {
        this.group = group;
    }

    // ---- per frame

    /** Hook: called each frame while the actor is near the camera. */
    public void update(float delta) {
    }

    /** Runs the actions of the actor and its children, through act and its overrides. */
    public void updateActions(float delta) {
        stageActing = true;
        act(delta);
        stageActing = false;
    }

    /**
     * A stage drives its actors itself, through updateActions; outside a stage the actor acts and
     * updates here, unless another actor holds it (as the ascetic holds the hero): then it is
     * only drawn and animated with its holder.
     */
    @Override
    public void act(float delta) {
        if (world != null && !stageActing) return;
        super.act(delta);
        if (world == null && !(getParent() instanceof GameActor)) update(delta);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (world != null && !onScreen || !renderable) return;
        drawnCount++;
        super.draw(batch, parentAlpha);
    }

    /** An actor that isn't renderable is not drawn, but (unlike a hidden one) still touches others. */
    public void setRenderable(boolean renderable) {
        this.renderable = renderable;
    }

    /** Whether the actor takes part in the game; the game switches it, the stage does not. */
    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /** Whether the actor is near the camera, where the stage moves and updates it. */
    public boolean isAwake() {
        return awake;
    }

    /** Called by the stage as the actor comes near the camera or leaves, at the given stage time. */
    public void setActive(boolean awake, float time) {
        if (this.awake == awake) return;
        this.awake = awake;
        if (awake) onActivate();
        else {
            onDeactivate();
            if (autoRemove) destroy();
        }
    }

    /** Hook: the actor came near the camera. */
    protected void onActivate() {
    }

    /** Hook: the actor left the camera's surroundings. */
    protected void onDeactivate() {
    }

    public boolean isDisabled() {
        return !enabled;
    }

    /** Whether this holds back even a disabled actor that runs into it; a closed gate does. */
    public boolean holdsDisabled() {
        return false;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isOnScreen() {
        return onScreen;
    }

    public void setOnScreen(boolean onScreen) {
        this.onScreen = onScreen;
    }

    public float getCullMargin() {
        return padding;
    }

    /** An auto-removed actor leaves the stage once it leaves the camera's surroundings. */
    public void setAutoRemove(boolean autoRemove) {
        this.autoRemove = autoRemove;
    }

    public void setDebugColor(Color color) {
        debugColor.set(color);
    }

    /** Hook: shows the given frame of the actor's sprite; actors with frames override it. */
    public void setFrame(int frame) {
    }

    // ---- events

    public void setActorListener(ActorListener listener) {
        this.listener = listener;
    }

    public void fireEvent(int eventId) {
        // As with screen results, a listener always gets a ScreenData, never null.
        fireEvent(eventId, new ScreenData());
    }

    public void fireEvent(int eventId, ScreenData data) {
        if (listener != null) listener.onEvent(this, eventId, data);
    }

    // ---- shape and edges

    /** A box of the given size. */
    public void setBodySize(float width, float height) {
        shapeType = 0;
        setSize(width, height);
        updateShape();
    }

    /** A standing body whose sides narrow over the given depth above its bottom. */
    public void setBodySize(float width, float height, float depth) {
        shapeType = 3;
        this.depth = depth;
        setSize(width, height);
        updateShape();
    }

    public float getDepth() {
        return depth;
    }

    /** A box of the given share of the size of the actor's children, kept as they change. */
    public void setHitboxScale(float scale) {
        hitboxScale = scale;
        childrenChanged();
    }

    @Override
    protected void childrenChanged() {
        super.childrenChanged();
        if (hitboxScale <= 0) return;
        float w = 0, h = 0;
        for (com.badlogic.gdx.scenes.scene2d.Actor child : getChildren()) {
            w = Math.max(w, child.getWidth());
            h = Math.max(h, child.getHeight());
        }
        setBodySize(w * hitboxScale, h * hitboxScale);
    }

    /** A circle of the given radius. */
    public void setRadius(float radius) {
        shapeType = 2;
        this.radius = radius;
        setSize(radius * 2, radius * 2);
        updateShape();
    }

    public int getShapeType() {
        return shapeType;
    }

    /** Where an actor last met this body: 0 a left or right face, 1 its top or bottom, 2 a corner. */
    public int getContactSide() {
        return contactSide;
    }

    public void setContactSide(int contactSide) {
        this.contactSide = contactSide;
    }

    public float getRadius() {
        return radius;
    }

    /** Corner offsets from the centre, counter-clockwise. */
    public float[] getVertices() {
        return vertices;
    }

    /** Height above the bottom where the sides of a standing body begin. */
    public float getSurfaceOffset() {
        return surfaceOffset;
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        updateShape();
    }

    protected void updateShape() {
        float w = getWidth() / 2, h = getHeight() / 2;
        if (shapeType == 3) {
            float cut = w / 2;
            surfaceOffset = Math.min(depth, h * 2);
            vertices = new float[] {-w + cut, -h, w - cut, -h, w, -h + surfaceOffset, w, h, -w, h, -w, -h + surfaceOffset};
        } else {
            surfaceOffset = 0;
            if (shapeType == 2) radius = w;
            vertices = new float[] {-w, -h, w, -h, w, h, -w, h};
        }
    }

    public boolean containsPoint(float x, float y) {
        switch (shapeType) {
            case 2:
                return Vector2.dst2(x, y, getX(), getY()) < radius * radius;
            case 0:
                return x >= getLeft() && x <= getRight() && y >= getBottom() && y <= getTop();
            default:
                return Intersector.isPointInPolygon(vertices, 0, vertices.length, x - getX(), y - getY());
        }
    }

    /**
     * The body lies around the actor's position, which is its local origin, while Actor.hit takes
     * the origin for the lower left corner: a touch anywhere on the body hits the actor.
     */
    @Override
    public Actor hit(float x, float y, boolean touchable) {
        Actor hit = super.hit(x, y, touchable);
        if (hit != this && hit != null || touchable && getTouchable() != Touchable.enabled || !isVisible()) return hit;
        return Math.abs(x) <= getWidth() / 2 && Math.abs(y) <= getHeight() / 2 ? this : null;
    }

    public float getHalfWidth() {
        return getWidth() / 2;
    }

    public float getLeft() {
        return getX() - getWidth() / 2;
    }

    public float getRight() {
        return getX() + getWidth() / 2;
    }

    public float getBottom() {
        return getY() - getHeight() / 2;
    }

    public float getTop() {
        return getY() + getHeight() / 2;
    }

    public float getCenterX() {
        return getX();
    }

    public float getCenterY() {
        return getY();
    }

    // ---- motion

    /** The velocity in units per second; the other velocity members go through it. */
    public Vector2 getVelocity() {
        return velocity;
    }

    public float getVelocityX() {
        return getVelocity().x;
    }

    public float getVelocityY() {
        return getVelocity().y;
    }

    public void setVelocity(float x, float y) {
        getVelocity().set(x, y);
    }

    public void setVelocity(Vector2 v) {
        setVelocity(v.x, v.y);
    }

    public void setVelocityX(float x) {
        getVelocity().x = x;
    }

    public void setVelocityY(float y) {
        getVelocity().y = y;
    }

    /** Velocity before the last move. */
    public Vector2 getLastVelocity() {
        return lastVelocity;
    }

    public float getLastVelocityX() {
        return lastVelocity.x;
    }

    public float getLastVelocityY() {
        return lastVelocity.y;
    }

    /** Turning speed in degrees per second. */
    public void setAngularVelocity(float degreesPerSecond) {
        angularVelocity = degreesPerSecond;
    }

    public void setMaxSpeed(float maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public float getMinSpeed() {
        return minSpeed;
    }

    /** Sets the body moving sideways at its default speed, the way it faces. */
    public void setDefaultSpeed() {
        setVelocityX(getScaleX() < 0 ? -speed : speed);
    }

    /** Horizontal direction of motion: 1 right, -1 left, 0 not moving sideways. */
    public int getDirection() {
        return (int) Math.signum(getVelocityX());
    }

    /** A steady horizontal acceleration in units per second squared. */
    public void setAccelX(float accelX) {
        acceleration.x = accelX;
    }

    /**
     * A sideways acceleration against the body's sideways motion: it slows the body until it stops
     * sideways, and is then spent.
     */
    public void setAcceleration(float accelX) {
        brake = accelX;
    }

    /** A steady push that keeps speeding the body up until the next call changes it. */
    public void applyForce(Vector2 push) {
        force.set(push);
    }

    public void applyForceX(float pushX) {
        force.x = pushX;
    }

    /** The other actor of the world nearest to this one, or null. */
    private GameActor findNearest() {
        GameActor nearest = null;
        if (world == null) return null;
        float best = Float.MAX_VALUE;
        for (GameActor other : world.getActors()) {
            if (other == this) continue;
            float d = Vector2.dst2(getX(), getY(), other.getX(), other.getY());
            if (d < best) {
                best = d;
                nearest = other;
            }
        }
        return nearest;
    }

    /** Distance to the nearest other actor of the world; with none, the largest float. */
    public float getTargetDistance() {
        GameActor nearest = findNearest();
        return nearest == null ? Float.MAX_VALUE : Vector2.dst(getX(), getY(), nearest.getX(), nearest.getY());
    }

    /** Sends the body away from the nearest other actor at the given speed. */
    public void pushAway(float speed) {
        GameActor nearest = findNearest();
        if (nearest == null) return;
        getVelocity().set(getX() - nearest.getX(), getY() - nearest.getY()).setLength(speed);
    }

    /**
     * Moves and turns the body by its velocities. A dynamic body first gains gravity (scaled by gravityScale;
     * every mass falls alike) unless gravity is off or it is weightless (mass 0); a body with physics off
     * does not move.
     */
    public void applyVelocity(float delta) {
        delta *= timeScale;
        lastVelocity.set(getVelocityX(), getVelocityY());
        if (!physicsEnabled) return;
        if (dynamic && useGravity && mass > 0) {
            setVelocityY(getVelocityY() + gravity.y * gravityScale * delta);
            setVelocityX(getVelocityX() + gravity.x * gravityScale * delta);
        }
        getVelocity().mulAdd(acceleration, delta).mulAdd(force, delta);
        if (brake != 0) {
            setVelocityX(getVelocityX() + brake * delta);
            if (getVelocityX() * brake >= 0) {
                setVelocityX(0);
                brake = 0;
            }
        }
        if (maxSpeed >= 0 && getVelocity().len2() > maxSpeed * maxSpeed) {
            getVelocity().setLength(maxSpeed);
        }
        if (maxFallSpeed > 0 && getVelocityY() < -maxFallSpeed) setVelocityY(-maxFallSpeed);
        moveBy(getVelocityX() * delta, getVelocityY() * delta);
        if (angularVelocity != 0) rotateBy(angularVelocity * delta);
    }

    public Vector2 getGravity() {
        return gravity;
    }

    public float getGravityScale() {
        return gravityScale;
    }

    /**
     * Scales the time of the actor's own motion: 0 holds it where it is (a projectile in the air,
     * a character while its animation plays on), 1 is normal.
     */
    public void setTimeScale(float timeScale) {
        this.timeScale = timeScale;
    }

    public void setGravityScale(float gravityScale) {
        this.gravityScale = gravityScale;
    }

    public void setGravityEnabled(boolean enabled) {
        useGravity = enabled;
    }

    public void setMass(float mass) {
        this.mass = mass;
    }

    /** Air drag: the per-frame slow-down of a freely moving body. */
    public float getFriction() {
        return drag;
    }

    public float getDrag() {
        return drag;
    }

    public void setDrag(float drag) {
        this.drag = drag;
    }

    public float getDamping() {
        return damping;
    }

    public void setDamping(float damping) {
        this.damping = damping;
    }

    /** Friction along the surfaces the body touches. */
    public float getSurfaceFriction() {
        return friction;
    }

    public void setFriction(float friction) {
        this.friction = friction;
    }

    public float getRestitution() {
        return restitution;
    }

    public void setRestitution(float restitution) {
        this.restitution = restitution;
    }

    // ---- collision flags

    /** A body that is not collidable gets no contacts with other actors, only overlaps. */
    public void setCollidable(boolean collidable) {
        this.collidable = collidable;
    }

    public boolean isCollidable() {
        return collidable;
    }

    public void setActorCollisions(boolean value) {
        actorCollisions = value;
    }

    public void setBoardCollisions(boolean value) {
        boardCollisions = value;
    }

    public boolean isSolid() {
        return solid;
    }

    /** A body that is not solid passes through static bodies and other actors. */
    public void setSolid(boolean solid) {
        this.solid = solid;
    }

    public boolean isSensor() {
        return sensor;
    }

    /** A sensor reports contacts with other actors but does not push them. */
    public void setSensor(boolean sensor) {
        this.sensor = sensor;
    }

    /** A dynamic body falls under gravity and is pushed by other actors; others move only by their velocity. */
    public void setDynamic(boolean dynamic) {
        this.dynamic = dynamic;
    }

    public void setStatic(boolean isStatic) {
        setDynamic(!isStatic);
    }

    /** A static (not dynamic) body keeps its place: other actors never push it. */
    public boolean isMovable() {
        return movable && dynamic;
    }

    /** A movable actor is pushed apart from the other actors it touches. */
    public void setMovable(boolean movable) {
        this.movable = movable;
    }

    public void setPhysicsEnabled(boolean enabled) {
        physicsEnabled = enabled;
    }

    /** True if the stage checks this actor for overlaps with the other actors. */
    public boolean collidesWithActors() {
        return actorCollisions;
    }

    /** True if the stage stops this actor at static bodies; one that isn't dynamic moves only by its velocity. */
    public boolean collidesWithStatics() {
        return boardCollisions && solid && physicsEnabled && dynamic;
    }

    // ---- contacts

    public boolean isFalling() {
        return falling;
    }

    public void setFalling(boolean falling) {
        this.falling = falling;
    }

    public GameActor getGround() {
        return ground;
    }

    public void setGround(GameActor ground) {
        this.ground = ground;
    }

    /** Hook: the stage is about to resolve this actor against the static bodies again. */
    public void resetContacts() {
        lastStaticContacts.clear();
        lastStaticContacts.addAll(staticContacts);
        staticContacts.clear();
    }

    /** Hook: called by the stage for both actors whenever two actors overlap, collidable or not. */
    public void onOverlap(GameActor other) {
    }

    /** Called by the stage for both actors when two actors overlap: they push apart (pushOutOf). */
    public void onContact(GameActor other) {
        pushOutOf(other);
    }

    /**
     * Solid movable collidable actors are pushed apart along the axis of least overlap (each by
     * half when both can move) and lose the part of their velocity that drives them into each
     * other; the second call then finds them apart.
     */
    public void pushOutOf(GameActor other) {
        pushOutOf(other, false);
    }

    /**
     * As pushOutOf; held (a character at a shut gate), the actor is pushed even while it is not
     * collidable, and only sideways, so a gate that grows under it sets it aside, not on its top.
     */
    public void pushOutOf(GameActor other, boolean held) {
        if (!collidable && !held || !other.isCollidable() || !isMovable() || !solid || !other.isSolid() || sensor || other.isSensor()) return;
        float ox = Math.min(getRight(), other.getRight()) - Math.max(getLeft(), other.getLeft());
        float oy = Math.min(getTop(), other.getTop()) - Math.max(getBottom(), other.getBottom());
        if (ox <= 0 || oy <= 0) return;
        float share = other.isMovable() ? 0.5f : 1f;
        if (ox < oy || held) {
            float dir = getX() < other.getX() ? -1 : 1;
            moveBy(dir * ox * share, 0);
            if (getVelocityX() * dir < 0) setVelocityX(0);
            if (share < 1) {
                other.moveBy(-dir * ox * share, 0);
                if (other.getVelocityX() * dir > 0) other.setVelocityX(0);
            }
        } else {
            float dir = getY() < other.getY() ? -1 : 1;
            moveBy(0, dir * oy * share);
            if (getVelocityY() * dir < 0) setVelocityY(0);
            if (share < 1) {
                other.moveBy(0, -dir * oy * share);
                if (other.getVelocityY() * dir > 0) other.setVelocityY(0);
            }
        }
    }

    /** Static bodies touched in this frame and in the one before it. */
    private final Array staticContacts = new Array(), lastStaticContacts = new Array();

    /**
     * Called by the stage once it has resolved this actor against the static bodies it overlapped:
     * runs handleTriggers on every frame of contact, onCollision only when a body was not touched
     * in the frame before (a new hit), then onAfterCollide.
     */
    public void onStaticContact(Array others) {
        staticContacts.addAll(others);
        handleTriggers(others);
        for (int i = 0; i < others.size; i++) {
            if (!lastStaticContacts.contains(others.get(i), true)) {
                onCollision(others);
                break;
            }
        }
        onAfterCollide(others);
    }

    /** Hook: runs on every frame that the actor touches static bodies. */
    public void handleTriggers(Array others) {
    }

    /** Hook: the actor ran into static bodies in this frame. */
    public void onCollision(Array others) {
    }

    /** Hook: runs after onCollision, once the contact has been handled. */
    public void onAfterCollide(Array others) {
    }

    /** Hook: the actor came down on static ground. */
    public void onLanded(Array others) {
    }

    /** Hook: the actor ran into the side of a static body. */
    public void onWallHit(Array others) {
    }

    /** Hook: the actor hit a static body from below. */
    public void onCeilingHit() {
    }

    /** Hook: a spotlight that held the actor (SpotlightEnemy.setSpotlightTarget) lets it go. */
    public void releaseSpotlight() {
    }
}
