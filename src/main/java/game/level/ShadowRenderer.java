/*
 * Draws pooled shadow images on a separate Stage under chosen world actors. setActors picks the
 * casters and makes sure each one has a shadow image. updatePositions runs each frame: it culls
 * casters by camera bounds, keeps a shadow whose offset from its actor is unchanged, and otherwise
 * measures the height above ground and calls updateShadow. updateShadow lifts the shadow to the
 * ground's top, fades it with height, scales it to the actor's width and tilts it to the slope.
 * removeShadow detaches a shadow and returns it to the pool.
 */
package game.level;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;

import java.util.HashMap;
import java.util.Map;

import app.collision.ActorStage;
import app.collision.CameraController;
import app.collision.GameActor;
import app.game4.Atlases;
import app.scenery.Frog;
import app.scenery.Radio;

import game.enemy.CharacterActor;
import game.enemy.Hero;
import game.objects.GameObject;

public class ShadowRenderer {

    private final ActorStage world;
    private final Stage stage;
    private final Array shadowCasters = new Array();
    /**
     * Maps each caster to its shadow. setActors clears only the caster list, so an entry here
     * stays until removeShadow is called for its actor.
     */
    private final Map shadows = new HashMap();
    private boolean enabled = true;
    /**
     * A scratch vector that updateShadow both writes and reads, so it holds a valid value only
     * within one call.
     */
    private final Vector2 tmpVector = new Vector2();
    private final Pool shadowPool = new Pool() {
        @Override
        protected ShadowImage newObject() {
            return new ShadowImage(Atlases.levelAtlas.findRegion("shadow"));
        }
    };

    public ShadowRenderer(ActorStage world, Stage stage) {
        this.world = world;
        this.stage = stage;
    }

    /**
     * Returns -1 when the downward ray finds nothing. Otherwise it steps z up one unit at a time
     * until no actor covers it. For example, y=100 and a hit 40 below give z=60; if an actor
     * covers 60 to 63, z ends at 64 and the result is 36.
     */
    private float findGroundY(float x, float y) {
        float d = world.castRay(x, y, 0f, -1f, 32f, 320f);
        if (d < 0) {
            return -1;
        }
        float z = y - d;
        GameActor a = world.findActorAt(x, z, true);

        // Climb out of any actor covering the hit point
        while (a != null) {
            while (a.containsPoint(x, z)) {
                z++;
            }
            a = world.findActorAt(x, z, true);
        }

        return y - z;
    }

    // True unless the shadow still sits at its last offset from the actor
    private boolean isHidden(GameActor a, ShadowImage b) {
        // The hero always counts as hidden, so its shadow is recomputed every frame. Other actors
        // need an exact x match, while y may drift by less than 0.1.
        if (a instanceof Hero) {
            return true;
        }
        final float dx = b.getX() - a.getX();
        final float dy = b.getY() - a.getY();
        return !(dx == b.offsetX && Math.abs(dy - b.offsetY) < 0.1f);
    }

    /**
     * Samples the ground a quarter of the width left and right of the actor's centre. The actor
     * counts as blocked if either sweep misses, or if the two distances differ by more than the
     * width. For example, with w=40, distances 10 and 60 differ by 50, so it is blocked.
     */
    private boolean isBlocked(GameActor a, GameActor ground) {
        final float w = a.getWidth();
        float d = world.sweepDistance(ground, a.getX() - w / 4, a.getBottom(), 0f, -1f, 2f, 220f);
        if (d < 0) {
            return true;
        }
        float e = world.sweepDistance(ground, a.getX() + w / 4, a.getBottom(), 0f, -1f, 2f, 220f);
        if (e < 0) {
            return true;
        }
        return Math.abs(d - e) > w;
    }

    private void updateShadow(final GameActor actor, final ShadowImage shadow, float x, float y) {
        boolean isSlopeShown = false;
        // A grounded character supplies its own slope normal; any other actor gets a normal
        // computed from the ground heights below its two edges.
        if ((actor instanceof CharacterActor) && !actor.isFalling()) {
            CharacterActor c = (CharacterActor) actor;
            tmpVector.set(c.getSlopeNormal());
            isSlopeShown = true;
        }

        final float w1 = shadow.getWidth();
        GameActor ground = world.findActorAt(x, y, true);
        float alpha = 1f;
        // Over blocked ground the alpha is 0, so the climb below is skipped and the shadow is
        // hidden.
        if (ground != null && isBlocked(actor, ground)) {
            alpha = 0f;
        }
        if (alpha > 0f) {
            while (ground != null) {
                while (ground.containsPoint(x, y)) {
                    y++;
                }
                ground = world.findActorAt(x, y, true);
            }
            // Align the top edge of the shadow with the ground
            shadow.setY(y + 2, 2);
            // Fade out with the actor's height above the ground
            alpha = 1f - Math.abs(actor.getY() - y) / 220f;
        }
        if (alpha <= 0f) {
            shadow.setVisible(false);
            return;
        } else {
            shadow.setVisible(true);
            shadow.getColor().a = alpha;
        }

        // The shadow is made 1.3 times the actor's width and scaled around its top centre, so it
        // stays centred on x.
        final float scaleX = actor.getWidth() * 1.3f / w1;
        shadow.setOrigin(shadow.getWidth() / 2, shadow.getHeight());
        shadow.setScaleX(scaleX);
        shadow.setX(x - shadow.getWidth() / 2);

        if (!isSlopeShown) {
            final float x1 = actor.getLeft();
            final float x2 = actor.getRight();
            final float y1 = actor.getY() - findGroundY(x1, actor.getY());
            final float y2 = actor.getY() - findGroundY(x2, actor.getY());
            tmpVector.x = x2 - x1;
            tmpVector.y = y2 - y1;
            // Rotating the edge-to-edge vector by 90° turns it into the surface normal.
            tmpVector.rotate90(1);
        }
        // angleDeg gives 0 to 360, and this folds it into the range -180 to 180. Tilts steeper
        // than 30° hide the shadow and mark it inactive, so the next frame recomputes it.
        float d = tmpVector.angleDeg(Vector2.Y);
        if (d > 180f) {
            d -= 360f;
        }
        if (d < 30f && d > -30f) {
            shadow.setRotation(d);
        } else {
            shadow.setVisible(false);
            shadow.active = false;
        }

        // These stored offsets are what isHidden compares against on later frames to tell whether
        // the actor has moved.
        shadow.offsetX = shadow.getX() - actor.getX();
        shadow.offsetY = shadow.getY() - actor.getY();
    }

    /**
     * Gives every caster a pooled shadow, then hides all shadows until updatePositions places
     * them.
     */
    private void refreshShadows() {
        for (Object item : shadowCasters) {
            GameActor actor = (GameActor) item;
            if (!shadows.containsKey(actor)) {
                ShadowImage shadow = (ShadowImage) shadowPool.obtain();
                stage.addActor(shadow);
                shadows.put(actor, shadow);
            }
        }
        for (Object key : shadows.entrySet()) {
            ((ShadowImage) ((Map.Entry) key).getValue()).setVisible(false);
        }
    }

    public void removeShadow(GameActor actor) {
        final ShadowImage i = (ShadowImage) shadows.remove(actor);
        if (i != null) {
            i.remove();
            i.setPosition(0f, 0f);
            // Freeing the image calls reset, which clears active, so the image is placed again
            // when it is next reused.
            shadowPool.free(i);
        }
    }

    public void updatePositions(CameraController camera) {
        if (!enabled) {
            return;
        }

        for (Object item : shadowCasters) {
            final GameActor a = (GameActor) item;
            final ShadowImage b = (ShadowImage) shadows.get(a);
            if (b == null) {
                continue;
            }

            // Hiding the shadow first means that any caster culled below keeps its shadow hidden
            // this frame.
            b.setVisible(false);

            // Casters within 64 of the camera sides, or with a bottom up to 220 above its top,
            // still get a shadow.
            if (a.getRight() + 64 < camera.getLeft()) {
                continue;
            }
            if (a.getLeft() - 64 > camera.getRight()) {
                continue;
            }
            if (a.getTop() < camera.getBottom()) {
                continue;
            }
            if (a.getBottom() - 220 > camera.getTop()) {
                continue;
            }
            if (a.getColor().a < 0.5f) {
                continue;
            }
            if (!a.isVisible()) {
                continue;
            }

            // Fast path: a shadow that is still active and still at its stored offset is shown
            // again without recomputing.
            if (b.active && !isHidden(a, b)) {
                b.setVisible(true);
                continue;
            }

            // A falling actor measures its height with a ray. A grounded one uses the distance
            // from its y down to 2 below its bottom.
            float height = a.isFalling() ? world.castRay(a.getX(), a.getY(), 0f, -1f, 32f, 220f) : a.getY() - (a.getBottom() - 2);
            if (height > -1) {
                b.active = true;
                updateShadow(a, b, a.getX(), a.getY() - height);
                continue;
            }
            b.active = false;
        }
    }

    /**
     * Characters count as casters only while attacking is enabled. Radio, GameObject and Frog
     * actors always count.
     */
    public void setActors(Array actors) {
        if (!enabled) {
            return;
        }
        shadowCasters.clear();
        for (Object item : actors) {
            final GameActor a = (GameActor) item;
            if (a instanceof CharacterActor) {
                CharacterActor c = (CharacterActor) a;
                if (c.isAttackEnabled()) {
                    shadowCasters.add(a);
                }
                continue;
            }
            if (a instanceof Radio) {
                shadowCasters.add(a);
                continue;
            }
            if (a instanceof GameObject) {
                shadowCasters.add(a);
                continue;
            }
            if (a instanceof Frog) {
                shadowCasters.add(a);
            }
        }
        refreshShadows();
    }

    /**
     * A pooled shadow that remembers its last offset from its actor, and whether that placement is
     * still usable.
     */
    private static class ShadowImage extends Image implements Pool.Poolable {

        private float offsetX, offsetY;
        private boolean active;

        public ShadowImage(TextureRegion region) {
            super(region);
        }

        @Override
        public void reset() {
            active = false;
        }
    }
}
