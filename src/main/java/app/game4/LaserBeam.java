/*
 * A rotating laser actor whose length is recomputed every update by casting a ray from its
 * position along its rotation and clipping the beam at the first obstacle. update builds
 * beamVector, clips it, stores the hit offset, and calls updateBeamLayout. That method sizes the
 * nine-patch line, rotates the caps, and moves the flame particle and the LaserEndpoint actor to
 * the tip. onActivate creates the flame and adds the endpoint to the world; onDeactivate stops the
 * flame and destroys the endpoint. The beam destroys itself once its target has left the world.
 */
package app.game4;

import app.collision.ActorStage;
import app.collision.GameActor;
import app.screen.ImageFactory;
import app.screen.ParticleActor;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import game.enemy.CharacterActor;

public class LaserBeam extends GameActor {

    private int variant; // 0 - normal laser, 1 - blue thick
    protected Group beamBody;
    protected Image beamLine;
    protected Image startCap;
    protected Image endCap;
    private boolean flameActive;
    private CharacterActor target;
    /**
     * Offset from the beam's origin to its tip. A zero vector draws a collapsed beam.
     */
    private final Vector2 beamVector = new Vector2();
    private final Vector2 offsetVector = new Vector2();
    private final Vector2 directionVector = new Vector2();
    private float hitX;
    private float hitY;
    private ParticleActor flameEffect;
    private LaserEndpoint endpoint;
    /**
     * Loaded once on first use and shared; each beam gets its own ParticleActor built from the
     * template's effect.
     */
    public static ParticleActor fireEffectTemplate;
    public static ParticleActor blueFireEffectTemplate;

    /**
     * A static, zero-mass actor that does not collide and only marks the beam's tip position in
     * the world.
     */
    public static class LaserEndpoint extends GameActor {

        public LaserEndpoint() {
            setCollidable(false);
            setDynamic(false);
            setMass(0);
        }
    }

    public LaserBeam(int variant) {
        this.variant = variant;
        // The images take the beam's angle themselves (updateBeamLayout): the beam's own rotation
        // must not turn them a second time.
        setTransform(false);
        // Equals the longest beam clipBeamToObstacle allows.
        setRadius(1000);
        setDynamic(false);
        setMass(0);
        endpoint = new LaserEndpoint();

        String lineAssetName;
        String startName;
        if (variant == 1) {
            lineAssetName = "laser_line2";
            startName = "laser_start2";
        } else {
            lineAssetName = "laser_line";
            startName = "laser_start";
        }

        beamBody = new Group();
        beamLine = new Image(new NinePatch(Atlases.levelAtlas.findRegion(lineAssetName), 2, 2, 2, 2));
        beamBody.addActor(beamLine);
        beamLine.setY(-beamLine.getHeight() / 2f);

        addActor(beamBody);

        startCap = ImageFactory.atlasImage(Atlases.levelAtlas, startName);
        addActor(startCap);
        startCap.setOrigin(startCap.getWidth() / 2f, startCap.getHeight() / 2f);
        startCap.setX(-startCap.getWidth() / 2f);
        startCap.setY(-startCap.getHeight() / 2f);

        endCap = ImageFactory.atlasImage(Atlases.levelAtlas, startName);
        endCap.setScaleX(-1f);
        addActor(endCap);
        endCap.setOrigin(endCap.getWidth() / 2f, endCap.getHeight() / 2f);

        beamVector.set(0, 0);
        updateBeamLayout();
    }

    private void clipBeamToObstacle() {
        ActorStage gameStage = getWorld();
        float length = gameStage.castRay(getX(), getY(),
                beamVector.x, beamVector.y,
                32, 1000);
        // A negative ray result means nothing was hit, so the beam runs the full 1000 units; any
        // shorter result is raised to at least 10.
        if (length < 0) {
            length = 1000;
        }
        if (length < 10) {
            length = 10;
        }
        if (length < 1000) {
            // step back from the hit point until it is free of static geometry
            directionVector.set(beamVector);
            directionVector.setLength(length);
            float tx = getX() + directionVector.x;
            float ty = getY() + directionVector.y;
            // Reversed and cut to length 3, the vector walks back toward the origin in 3-unit
            // steps, and each step removes 3 from length. For example, a hit at 200 that needs two
            // steps ends at 194.
            directionVector.scl(-1);
            directionVector.setLength(3);
            while (!getWorld().isFreeOfStatic(tx, ty, -1)) {
                tx += directionVector.x;
                ty += directionVector.y;
                length -= directionVector.len();
            }
            // The walk-back can take the length below the earlier floor, so the floor of 10 is
            // applied again.
            if (length < 10) {
                length = 10;
            }
        }
        beamVector.setLength(length);
    }

    private static ParticleActor newFireEffect() {
        if (fireEffectTemplate == null) {
            fireEffectTemplate = new ParticleActor("particle/fire", Atlases.levelAtlas);
        }
        return new ParticleActor(fireEffectTemplate.getEffect());
    }

    private static ParticleActor newBlueFireEffect() {
        if (blueFireEffectTemplate == null) {
            blueFireEffectTemplate = new ParticleActor("particle/fire_blue", Atlases.levelAtlas);
        }
        return new ParticleActor(blueFireEffectTemplate.getEffect());
    }

    private void updateBeamLayout() {
        float angleDegrees = beamVector.angleDeg(Vector2.X);
        startCap.setRotation(angleDegrees);

        // The line is shortened by 7.34 and shifted half that distance along the beam, leaving
        // 3.67 at each end. A 100-unit beam draws a 92.66-unit line that starts 3.67 from the
        // origin.
        float offset = 7.34f;
        float beamLength = beamVector.len() - offset;
        beamLine.setWidth(beamLength);
        offsetVector.set(beamVector);
        offsetVector.setLength(offset / 2f);
        beamBody.setRotation(angleDegrees);
        beamBody.setX(offsetVector.x);
        beamBody.setY(offsetVector.y);

        endCap.setRotation(angleDegrees);
        // Centres the end cap on the tip, since its position is its lower-left corner.
        endCap.setX(beamVector.x - endCap.getWidth() / 2f);
        endCap.setY(beamVector.y - endCap.getHeight() / 2f);

        if (flameActive && flameEffect != null) {
            // The flame and endpoint live in world coordinates, so the beam's own position is
            // added to the tip offset.
            flameEffect.setX(getX() + beamVector.x);
            flameEffect.setY(getY() + beamVector.y);
        }

        endpoint.setX(getX() + beamVector.x);
        endpoint.setY(getY() + beamVector.y);
    }

    @Override
    public void update(float delta) {
        super.update(delta);
        // Rebuilt from scratch every frame as a 100-unit vector at the current rotation, so the
        // ray always follows getRotation.
        beamVector.set(100, 0);
        beamVector.setAngleDeg(getRotation());
        // Without a world there is nothing to cast against: the unclipped 100-unit beam is drawn
        // and hitX/hitY keep their previous values.
        if (getWorld() != null) {
            clipBeamToObstacle();
            // Stored as offsets from the beam's origin, not as world coordinates.
            hitX = beamVector.x;
            hitY = beamVector.y;
        }
        updateBeamLayout();

        if (target != null) {
            if (target.getWorld() == null) {
                destroy();
            }
        }
    }

    public void disposeFlame() {
        if (flameEffect != null) {
            flameEffect.remove();
            flameEffect.dispose();
            flameEffect = null;
        }
    }

    public float getThicknessScale() {
        // Variant 1 reports 2; every other variant reports 1.
        if (variant == 1) {
            return 2;
        }
        return 1;
    }

    public int getVariant() {
        return variant;
    }

    public float getHitX() {
        return hitX;
    }

    public float getHitY() {
        return hitY;
    }

    public CharacterActor getTarget() {
        return target;
    }

    public void stopFlame() {
        flameActive = false;
        if (flameEffect != null) {
            flameEffect.stop();
        }
    }

    public void setTarget(CharacterActor t) {
        target = t;
    }

    @Override
    protected void rotationChanged() {

    }

    @Override
    public void onActivate() {
        super.onActivate();
        // Each activation creates a new flame of the variant's colour. The endpoint sits at the
        // beam's origin until the next layout moves it to the tip.
        flameActive = true;
        if (variant == 1) {
            flameEffect = newBlueFireEffect();
        } else {
            flameEffect = newFireEffect();
        }
        getWorld().addToMainStage(flameEffect);
        getWorld().addActor(endpoint);
        endpoint.setX(getX());
        endpoint.setY(getY());
    }

    @Override
    protected void onDeactivate() {
        super.onDeactivate();
        stopFlame();
        // The flame is only stopped here; disposeFlame is what removes and disposes it. The
        // endpoint is destroyed and is added again by the next onActivate.
        endpoint.destroy();
    }

    @Override
    public void sizeChanged() {
        super.sizeChanged();
    }

    /**
     * Re-enables the flame flag, drops the target, and collapses the beam to zero length until the
     * next update recomputes it.
     */
    public void reset() {
        clearActions();
        flameActive = true;
        target = null;
        beamVector.set(0, 0);
        updateBeamLayout();
    }
}
