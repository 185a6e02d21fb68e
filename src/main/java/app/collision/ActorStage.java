package app.collision;

import app.screen.BaseScreen;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class ActorStage extends BaseScreen {

    public static boolean debugDraw = false;
    private static Map lastContact = new HashMap();
    protected CameraController physics;
    /** Index of nearby static bodies. */
    private BaseQuadNode spatialIndex;
    /** Index of visible actors which collide with each other. */
    private BaseQuadNode queryIndex;
    /** Frames left until the spatial index is rebuilt. */
    private int rebuildCountdown;
    /** Configured interval between rebuilds. */
    private int rebuildInterval;
    /** Accumulates elapsed time in seconds. */
    private float elapsed;
    /** Delta time for the current frame. */
    protected float deltaTime;
    /** Actors currently managed by this stage. */
    protected Array<GameActor> actors = new Array<>();
    /** Actors near the camera, updated each frame. */
    protected Array visibleActors = new Array();
    /** Actors queued for removal on the next flush. */
    private final Array pendingRemovals = new Array();
    /** Static bodies of the stage. */
    protected Array staticBodies = new Array();
    /** Static bodies near the camera for quick collisions. */
    protected Array nearbyStatic = new Array();
    /** Static bodies queued for removal on the next flush. */
    private final Array pendingAdds = new Array();
    /** Extra margin around the camera to treat actors as inside the view. */
    protected float viewMargin = 800f;
    /** Countdown until the visible lists are refreshed. */
    private float cleanupTimer = 0f;
    /** Camera bounds used to refresh the visible lists. */
    private final Rectangle viewBounds = new Rectangle();
    /** If true, the on-screen check covers every actor instead of only visible ones. */
    private boolean useFullList = false;

    private final Array candidates = new Array();
    private final Array walls = new Array();
    /** Reusable list for quad tree query results. */
    private Array neighbors = new Array();
    private final Map lookup = new HashMap();
    /** Actors taken out of the contact index since the last rebuild. */
    private final Array gridRemoved = new Array();

    private final Vector2 spareVector = new Vector2();
    /** Scratch vectors used by projectionInRange. */
    private final Vector2 edgeA = new Vector2();
    private final Vector2 edgeB = new Vector2();
    /** Push direction used by moveToContact. */
    private final Vector2 pushDir = new Vector2();
    /** Offset between the original position and the contact position. */
    private final Vector2 contactOffset = new Vector2();

    /** Movement step applied to nudge the actor until it lies clear of impact. */
    private float stepSize = 0.05f;
    /** Reused vector for stepping along the velocity. */
    private Vector2 probeDir = new Vector2();

    /** Current position used by sweepTo. */
    private final Vector2 sweepPos = new Vector2();
    /** Step vector used by sweepTo. */
    private final Vector2 sweepDir = new Vector2();
    /** Start position used by sweepTo. */
    private final Vector2 sweepStart = new Vector2();
    /** Destination position used by sweepTo. */
    private final Vector2 sweepEnd = new Vector2();
    /** Probe shape used by castRayAgainst. */
    private final GameActor probe = new GameActor();
    /** Reusable vector for direction calculations. */
    private final Vector2 tmpDir = new Vector2();

    /**
     * Move the body step by step until it is no longer overlapping any of the supplied colliders.
     *
     * @param probe The object to move
     * @param others The colliders used for the boundaries check
     */
    private void moveToContact(GameActor probe, Array others) {
        // Backs out opposite to the velocity in steps of stepSize until clear. The loop has no
        // step limit, so callers must pass a non-zero velocity; resolveCollision makes sure of
        // this first.
        Vector2 d = pushDir;
        d.set(-probe.getVelocityX(), -probe.getVelocityY());
        d.setLength(stepSize);
        while (collidesWithAny(probe, others)) {
            probe.setX(probe.getX() + d.x);
            probe.setY(probe.getY() + d.y);
        }
        // Then creeps forward along the velocity, first in 0.005 steps and, only if contact was
        // found, again in 0.0025 steps. Each pass stops one step short, which leaves the actor
        // clear but within about 0.0025 of the contact.
        if (tryUnstuck(probe, others, stepSize / 10f)) {
            tryUnstuck(probe, others, stepSize / 20f);
        }
    }

    /**
     * Walk the actor along its velocity direction until a collision occurs.
     *
     * @param probe actor to move
     * @param others colliders checked during movement
     * @param step distance of each move step
     * @param maxSteps number of steps allowed before giving up
     * @return true if a collider was reached; the actor is left one step before it
     */
    private boolean tryMoveAlong(GameActor probe, Array others, float step, int maxSteps){
        float ox = probe.getX();
        float oy = probe.getY();
        probeDir.set(probe.getVelocity());
        probeDir.setLength(step);
        int count = 0;
        while(true){
            if (!collidesWithAny(probe, others)){
                probe.setX(probe.getX() + probeDir.x);
                probe.setY(probe.getY() + probeDir.y);
                // The counter is checked after moving, so up to maxSteps + 2 steps are taken
                // before giving up and restoring the start. With 500 steps of 0.005 that is about
                // 2.5 units. A probe that already overlaps on entry is stepped back once and true
                // is returned.
                if(count++ > maxSteps){
                    probe.setPosition(ox, oy);
                    return false;
                }
                continue;
            }else{
                probe.setX(probe.getX() - probeDir.x);
                probe.setY(probe.getY() - probeDir.y);
                return true;
            }
        }
    }

    /**
     * Rebuild both indices from the visible actors and the nearby static bodies.
     */
    private void rebuildIndex() {
        gridRemoved.clear();
        queryIndex.clear();
        for (int i = 0; i < visibleActors.size; i++) {
            GameActor d = (GameActor) visibleActors.get(i);
            // Only actors colliding with other actors go in the query index; static bodies go in
            // spatialIndex.
            if (d.collidesWithActors()) queryIndex.insert(d);
        }
        spatialIndex.clear();
        for (int i = 0; i < nearbyStatic.size; i++) {
            GameActor s = (GameActor) nearbyStatic.get(i);
            spatialIndex.insert(s);
        }
    }

    /**
     * Resolve collisions between all active dynamic actors using an o(n^2)
     * approach. Used when the spatial index is disabled.
     */
    private void resolvePairs() {
        for (int i = 0; i < visibleActors.size; i++) {
            GameActor a = (GameActor) visibleActors.get(i);
            if (!a.collidesWithActors()) continue;
            // A disabled actor (a sheathed weapon, a switched-off zone) touches nothing but what
            // holds back even it (a closed gate), and one that takes no part in the game (a dust
            // speck, a zone that has fired) touches nothing.
            if (!a.isActive()) continue;
            if (a.getParent() == null) continue;
            if (!a.isVisible()) continue;
            // Starting at i + 1 visits each unordered pair once. Both actors need
            // collidesWithActors, a parent and visibility.
            for (int j = i + 1; j < visibleActors.size; j++) {
                GameActor b = (GameActor) visibleActors.get(j);
                if (!b.collidesWithActors()) continue;
                if (!b.isActive()) continue;
                if (a.isDisabled() && !b.holdsDisabled() || b.isDisabled() && !a.holdsDisabled()) continue;
                if (b.getParent() == null) continue;
                if (!b.isVisible()) continue;
                if (overlaps(a, b)) bounce(a, b);
            }
        }
    }

    /**
     * Resolve dynamic actor contacts using the quad tree to reduce the number
     * of pair checks.
     */
    private void resolveContactsIndexed() {
        // A pair already reported as (b, a) in this pass is skipped so bounce fires once per pair.
        // put replaces the previous entry, so only the most recent partner per actor is
        // remembered.
        lastContact.clear();
        for (int i = 0; i < visibleActors.size; i++) {
            GameActor a = (GameActor) visibleActors.get(i);
            if (!a.collidesWithActors()) continue;
            // A disabled actor (a sheathed weapon, a switched-off zone) touches nothing but what
            // holds back even it (a closed gate), and one that takes no part in the game (a dust
            // speck, a zone that has fired) touches nothing.
            if (!a.isActive()) continue;
            if (a.getParent() == null) continue;
            if (!a.isVisible()) continue;
            neighbors.clear();
            queryIndex.retrieve(neighbors, a);
            for (int j = 0; j < neighbors.size; j++) {
                GameActor b = (GameActor) neighbors.get(j);
                if (!b.collidesWithActors()) continue;
                if (!b.isActive()) continue;
                if (a.isDisabled() && !b.holdsDisabled() || b.isDisabled() && !a.holdsDisabled()) continue;
                if (b.getParent() == null) continue;
                if (!b.isVisible()) continue;
                if (a == b) continue;
                if (lastContact.get(b) == a) continue;
                if (overlaps(a, b)) {
                    bounce(a, b);
                    lastContact.put(a, b);
                }
            }
        }
    }

    /**
     * Resolve actor movement against all nearby static bodies using a brute-force check.
     */
    private void resolveAll() {
        for (int i = 0; i < visibleActors.size; i++) {
            GameActor a = (GameActor) visibleActors.get(i);
            if (!a.collidesWithStatics()) continue;
            a.resetContacts();
            resolveAgainst(a, nearbyStatic);
        }
    }

    /**
     * Helper method used by both resolveAll and resolveAgainstIndexed.
     */
    private void resolveAgainst(GameActor a, Array s) {
        candidates.clear();
        for (int j = 0; j < s.size; j++) {
            GameActor w = (GameActor) s.get(j);
            if (overlaps(a, w)) candidates.add(w);
        }
        // With no overlapping static body the actor is treated as airborne.
        if (candidates.size > 0) resolveCollision(a, candidates);
        else {
            a.setGround(null);
            a.setFalling(true);
        }
    }

    /**
     * Resolve actor movement using the spatial index to limit the number of
     * collision checks performed each frame.
     */
    private void resolveAgainstIndexed() {
        for (int i = 0; i < visibleActors.size; i++) {
            GameActor a = (GameActor) visibleActors.get(i);
            if (!a.collidesWithStatics()) continue;
            a.resetContacts();
            neighbors.clear();
            spatialIndex.retrieve(neighbors, a);
            resolveAgainst(a, neighbors);
        }
    }

    /**
     * Squared distance between a point and the line through two vertices, or
     * Float.MAX_VALUE if the point does not project onto the segment.
     */
    private float distanceToSegmentSq(float px, float py, float ax, float ay, float bx, float by) {
        // Points whose foot lies beyond either end return MAX_VALUE, so the caller's radius test
        // fails for them. The vertex and containment checks in circleHitsPolygon cover those
        // cases.
        if (!projectionInRange(px, py, ax, ay, bx, by)) return Float.MAX_VALUE;
        float dx = bx - ax;
        float dy = -(by - ay);
        float cp = (px - ax) * dy + (py - ay) * dx;
        // cp is the cross product of AB and AP, and cp squared over the squared length of AB is
        // the squared perpendicular distance. E.g. A(0,0), B(4,0), P(2,3): cp = 12, 144 / 16 = 9,
        // so the distance is 3.
        return cp * cp / (dy * dy + dx * dx);
    }

    /** @return true if the actor overlaps any collider in the list */
    private boolean collidesWithAny(GameActor a, Array s) {
        for (Iterator it = s.iterator(); it.hasNext(); ) {
            GameActor b = (GameActor) it.next();
            if (overlaps(a, b)) return true;
        }
        return false;
    }

    /** Collide two supposed polygon-like actors */
    private boolean alwaysCollides(GameActor a, GameActor b) {
        return true;
    }

    /** Collide a circle shape and a rectangular actor */
    private boolean circleHitsRect(GameActor c, GameActor r) {
        // The clamp box starts at r.getBottom() plus the surface offset and extends getHeight()
        // upward. Two extra point tests at r.getX() ± 1 on r.getBottom() catch contacts below that
        // box.
        float top = r.getBottom() + r.getSurfaceOffset();
        float closeX = c.getX();
        float closeY = c.getY();
        if (c.getX() < r.getLeft())
            closeX = r.getLeft();
        else if (c.getX() > r.getLeft() + r.getWidth())
            closeX = r.getLeft() + r.getWidth();
        if (c.getY() > top + r.getHeight())
            closeY = top + r.getHeight();
        else if (c.getY() < top)
            closeY = top;

        float minDist = c.getRadius();
        float dx = c.getX() - closeX;
        float dy = c.getY() - closeY;
        float distSqr = dx * dx + dy * dy;
        if (distSqr < minDist * minDist)
            return true;

        if (c.containsPoint(r.getX() - 1, r.getBottom()))
            return true;

        if (c.containsPoint(r.getX() + 1, r.getBottom()))
            return true;

        return false;
    }

    /** Collide two supposed circle shapes */
    private boolean circlesOverlap(GameActor a, GameActor b) {
        float dx = a.getX() - b.getX();
        float dy = a.getY() - b.getY();
        float dist = a.getRadius() + b.getRadius();
        // Strict comparison: radii 3 and 4 with centres 7 apart give 49 < 49, which is false, so
        // touching circles do not collide.
        return dx * dx + dy * dy < dist * dist;
    }

    /** Collide a circle shape and a polygonal actor */
    private boolean circleHitsPolygon(GameActor a, GameActor w) {
        float ox = w.getX();
        float oy = w.getY();
        float[] p = w.getVertices();
        int numv = p.length / 2;

        // The last vertex pairs with the first. Edge distance is tested first, then vertices
        // inside the circle, then the circle centre inside the polygon.
        for (int i = 0; i < p.length / 2; i++) {
            float distSqr;
            if (i == numv - 1) {
                distSqr = distanceToSegmentSq(a.getX(), a.getY(), p[i * 2] + ox, p[i * 2 + 1] + oy, p[0] + ox, p[1] + oy);
            } else {
                distSqr = distanceToSegmentSq(a.getX(), a.getY(), p[i * 2] + ox, p[i * 2 + 1] + oy, p[i * 2 + 2] + ox, p[i * 2 + 3] + oy);
            }
            if (distSqr < a.getRadius() * a.getRadius()) return true;
        }
        for (int i = 0; i < numv; i++) {
            if (a.containsPoint(p[i * 2] + ox, p[i * 2 + 1] + oy)) return true;
        }
        if (w.containsPoint(a.getX(), a.getY())) return true;
        return false;
    }

    /** Collide a circle shape and a rectangular shape */
    private boolean circleHitsBox(GameActor circ, GameActor box) {
        float closeX = circ.getX();
        float closeY = circ.getY();
        if (circ.getX() < box.getLeft())
            closeX = box.getLeft();
        else if (circ.getX() > box.getLeft() + box.getWidth())
            closeX = box.getLeft() + box.getWidth();
        if (circ.getY() > box.getBottom() + box.getHeight())
            closeY = box.getBottom() + box.getHeight();
        else if (circ.getY() < box.getBottom())
            closeY = box.getBottom();
        float minDist = circ.getRadius();
        float dx = circ.getX() - closeX;
        float dy = circ.getY() - closeY;
        return dx * dx + dy * dy < minDist * minDist;
    }

    /** Collide two polygonal shapes by their edges */
    private boolean polygonsOverlap(GameActor a, GameActor b) {
        if (polygonsIntersect(a.getX(), a.getY(), a.getVertices(), b.getX(), b.getY(), b.getVertices())) return true;
        return false;
    }

    /** Collide two polygonal shapes */
    private boolean bodiesIntersect(GameActor a, GameActor b) {
        if (a.containsPoint(b.getX(), b.getY())) return true;
        if (b.containsPoint(a.getX(), a.getY())) return true;
        if (polygonsIntersect(a.getX(), a.getY(), a.getVertices(), b.getX(), b.getY(), b.getVertices())) return true;
        return false;
    }

    /** Collide a rectangular shape and a polygonal actor */
    private boolean boxHitsPolygon(GameActor box, GameActor poly) {
        float top = poly.getBottom() + poly.getSurfaceOffset();
        // overlaps has already passed the bounding box test, so any box whose top is above the
        // surface line counts as a hit.
        if (box.getTop() > top) return true;
        if (box.containsPoint(poly.getX() - poly.getHalfWidth(), poly.getBottom())) return true;
        if (box.containsPoint(poly.getX() + poly.getHalfWidth(), poly.getBottom())) return true;
        if (poly.containsPoint(box.getLeft(), box.getTop())) return true;
        if (poly.containsPoint(box.getRight(), box.getTop())) return true;
        float[] b2 = box.getVertices(), p = poly.getVertices();
        if (polygonsIntersect(poly.getX(), poly.getY(), p, box.getX(), box.getY(), b2)) return true;
        return false;
    }

    /**
     * Handles Rect/body collisions.
     */
    private boolean boxHitsPolyBody(GameActor box, GameActor body) {
        if (body.containsPoint(box.getLeft(), box.getTop())) return true;
        if (body.containsPoint(box.getRight(), box.getTop())) return true;
        if (body.containsPoint(box.getLeft(), box.getBottom())) return true;
        if (body.containsPoint(box.getRight(), box.getBottom())) return true;
        if (body.containsPoint(box.getX(), box.getY())) {
            return true;
        }
        float[] p = body.getVertices();
        // A vertex counts only when strictly inside the box. Vertices on the border fall through
        // to the edge test.
        for (int i = 0; i < p.length / 2; i++) {
            float px = p[i * 2] + body.getX();
            float py = p[i * 2 + 1] + body.getY();
            if (px > box.getLeft() && px < box.getRight()) {
                if (py > box.getBottom() && py < box.getTop()) return true;
            }
        }
        if (body.getX() > box.getLeft() && body.getX() < box.getRight()) {
            if (body.getY() > box.getBottom() && body.getY() < box.getTop()) return true;
        }
        if (polygonsIntersect(body.getX(), body.getY(), body.getVertices(), box.getX(), box.getY(), box.getVertices())) return true;
        return false;
    }

    /** True if segment (a, b) crosses segment (c, d). */
    private boolean segmentsIntersect(float ax, float ay, float bx, float by, float cx, float cy, float dx, float dy) {
        float abx = bx - ax;
        float aby = by - ay;
        float cdx = dx - cx;
        float cdy = dy - cy;
        // Parallel or collinear segments make denom zero. The float division then yields infinity
        // or NaN, every comparison below is false, and such edges never count. Touching endpoints
        // (s or t exactly 0 or 1) do count.
        float denom = -cdx * aby + abx * cdy;
        float aex = ax - cx;
        float aey = ay - cy;
        float s = (-aby * aex + abx * aey) / denom;
        float t = (cdx * aey - cdy * aex) / denom;
        return s >= 0 && s <= 1 && t >= 0 && t <= 1;
    }

    /** collision helper, checks that the point (x1, y1) projects onto the
     * segment given by the two other coordinates
     */
    private boolean projectionInRange(float x1, float y1, float x2, float y2, float x3, float y3) {
        float ang;
        edgeA.set(x1 - x2, y1 - y2);
        edgeB.set(x3 - x2, y3 - y2);
        // angleDeg returns [0, 360). Folding into (-180, 180] lets abs give the unsigned corner
        // angle, e.g. 350 becomes -10. Both corner angles at most 90 means the point's foot lies
        // on the segment, ends included.
        ang = edgeA.angleDeg(edgeB);
        if (ang > 180) ang -= 360;
        if (Math.abs((ang < -180) ? ang + 360 : ang) > 90) return false;
        edgeA.set(x1 - x3, y1 - y3);
        edgeB.set(x2 - x3, y2 - y3);
        ang = edgeA.angleDeg(edgeB);
        if (ang > 180) ang -= 360;
        if (Math.abs((ang < -180) ? ang + 360 : ang) > 90) return false;
        return true;
    }

    /** True if any edge of the first polygon crosses any edge of the second. */
    private boolean polygonsIntersect(float x1, float y1, float[] p1, float x2, float y2, float[] p2) {
        int i;
        int n = p1.length / 2;
        int m = p2.length / 2;
        float a, b, c, d;
        i = 0;
        // Vertices are offsets from (x1, y1), and the last vertex closes back to the first. Only
        // edge crossings are found, which is why callers add containsPoint tests for one shape
        // lying wholly inside the other.
        while (i < p1.length / 2) {
            int o = i * 2;
            a = x1 + p1[o];
            b = y1 + p1[o + 1];
            if (i == n - 1) {
                c = x1 + (p1[0]);
                d = y1 + (p1[1]);
            } else {
                c = x1 + (p1[o + 2]);
                d = y1 + (p1[o + 3]);
            }
            int j = 0;
            while (j < p2.length / 2) {
                o = j * 2;
                float e = x2 + p2[o];
                float f = y2 + p2[o + 1];
                float g, h;
                if (j == m - 1) {
                    g = x2 + (p2[0]);
                    h = y2 + (p2[1]);
                } else {
                    g = x2 + (p2[o + 2]);
                    h = y2 + (p2[o + 3]);
                }
                if (segmentsIntersect(a, b, c, d, e, f, g, h)) return true;
                j++;
            }
            i++;
        }
        return false;
    }

    /**
     * Reset the internal cleanup timer to force an update on the next frame.
     * */
    protected void resetCleanup() {
        cleanupTimer = 0;
        // Without an index the brute-force path runs and no countdown applies.
        if (queryIndex != null) {
            rebuildCountdown = 0;
        }
    }

    /**
     * Called after an actor is added and initialized.
     * Subclasses may override to perform additional setup.
     *
     * @param a the actor that was added
     */
    protected void onActorAdded(GameActor a) {
        // no-op by default
    }

    /**
     * Per frame update: flushes queued changes, moves the actors and resolves their collisions.
     */
    @Override
    protected void afterRender(float delta) {

        // cap the frame time at 0.03 seconds
        if (delta > 0.03f) delta = 0.03f;
        // Removals flush before static removals, and both zero cleanupTimer. Because they run
        // before the timer check, the visible lists refresh in this same frame.
        elapsed += delta;
        deltaTime = delta;
        flushRemovals();
        flushPendingAdds();

        cleanupTimer -= delta;
        if (cleanupTimer <= 0f) {
            updateVisible();
            // Lists refresh every 0.5 s of capped time, unless resetCleanup or a flush zeroes the
            // timer sooner.
            cleanupTimer = 0.5f;
        }

        physics.update(delta);

        // Zoom scales the viewport, e.g. width 800 at zoom 1.5 gives vw 1200 and camLeft = x -
        // 600.
        float vw = camera.viewportWidth * camera.zoom;
        float vh = camera.viewportHeight * camera.zoom;
        float camLeft = camera.position.x - vw / 2f;
        float camBottom = camera.position.y - vh / 2f;
        for (int i = 0; i < visibleActors.size; i++) {
            GameActor g = (GameActor) visibleActors.get(i);
            applyFriction(g);
            // Damping slows the body per second, as Fish does: k = 1 - damping * delta, not below 0.
            g.getVelocity().scl(Math.max(0f, 1 - g.getDamping() * delta));
            // apply velocity before checking collisions
            g.applyVelocity(delta);
        }

        // flag which actors are inside the camera view
        Array list = useFullList ? actors : visibleActors;
        for (Iterator it = list.iterator(); it.hasNext(); ) {
            GameActor g = (GameActor) it.next();
            // Starts on screen and is cleared by the first side the actor lies beyond, with its
            // own cull margin added.
            g.setOnScreen(true);
            if (g.getRight() + g.getCullMargin() < camLeft) {
                g.setOnScreen(false);
                continue;
            }
            if (g.getLeft() > camLeft + vw + g.getCullMargin()) {
                g.setOnScreen(false);
                continue;
            }
            if (g.getBottom() - g.getCullMargin() > camBottom + vh) {
                g.setOnScreen(false);
                continue;
            }
            if (g.getTop() + g.getCullMargin() < camBottom) {
                g.setOnScreen(false);
                continue;
            }
        }

        // move the nearby static bodies
        for (int i = 0; i < nearbyStatic.size; i++) {
            GameActor s = (GameActor) nearbyStatic.get(i);
            // Static bodies move before the index rebuild and the resolution, so actors are
            // resolved against this frame's positions.
            s.applyVelocity(delta);
        }

        if (queryIndex != null) {
            // The countdown starts at 0, so the first frame builds the index. With interval 5 it
            // then rebuilds every fifth frame, and updateVisible forces a rebuild on the next
            // frame.
            if (--rebuildCountdown <= 0) {
                rebuildIndex();
                rebuildCountdown = rebuildInterval;
            }
            // Static bodies are resolved first, so actor contacts see the corrected positions.
            resolveAgainstIndexed();
            resolveContactsIndexed();
        } else {
            resolveAll();
            resolvePairs();
        }

        for (int i = 0; i < visibleActors.size; i++) {

            GameActor g = (GameActor) visibleActors.get(i);

            // perform local updates for all active actors
            g.update(delta);

            // perform actions due in the current frame
            g.updateActions(delta);
        }

        // update remaining static bodies
        for (int i = 0; i < nearbyStatic.size; i++) {
            GameActor x = (GameActor) nearbyStatic.get(i);
            x.updateActions(delta);
        }
    }

    /**
     * Notifies two actors of their contact with each other. Both get onOverlap and onContact;
     * only collidable actors push each other apart (GameActor.onContact).
     *
     * @param a The first actor
     * @param b The second actor
     */
    protected void bounce(GameActor a, GameActor b) {
        a.onOverlap(b);
        b.onOverlap(a);
        a.onContact(b);
        b.onContact(a);
    }

    /** Add an actor to the stage. */
    public void addActor(GameActor actor) {
        // Re-adding an actor queued for removal cancels that removal. The contains check keeps the
        // list unique, but scene setup and start() run again.
        pendingRemovals.removeValue(actor, true);
        addToMainStage(actor);
        actor.setWorld(this);
        actor.start();
        onActorAdded(actor);
        resetCleanup();
        if (!this.actors.contains(actor, true))
            this.actors.add(actor);
    }


    /**
     * Called after an actor is removed from the stage.
     * Subclasses may override to clean up references.
     *
     * @param actor The actor that was removed
     */
    protected void onActorRemoved(GameActor actor) {
    }

    /** Add a static body unless it was already added. */
    public void addStaticBody(GameActor s) {
        // The duplicate guard runs before any setup, so a repeat call has no effect.
        if (pendingAdds.removeValue(s, true)) staticBodies.removeValue(s, true);
        if (staticBodies.contains(s, true)) return;
        staticBodies.add(s);
        addToMainStage(s);
        // A static body keeps its place: it moves only by its own velocity, never by gravity.
        s.setDynamic(false);
        s.setDebugColor(Color.RED);
        s.setWorld(this);
        s.start();
        resetCleanup();
    }

    /**
     * Remove an actor from the stage and dispose it if possible.
     */
    public boolean removeActor(GameActor actor) {
        return removeActor(actor, true);
    }

    /**
     * Remove an actor from the stage. The actor is taken out of the lists
     * at the next flush.
     *
     * @param actor The actor to remove.
     * @param dispose If true, also call dispose() on the actor
     */
    public boolean removeActor(GameActor actor, boolean dispose) {
        // Returns false if the actor is already queued or not managed. It leaves the scene now but
        // stays in the lists until flushRemovals.
        if (pendingRemovals.contains(actor, true)) return false;
        if (!this.actors.contains(actor, true)) return false; // skip already-removed
        pendingRemovals.add(actor);
        actor.onRemoved();
        removeFromScene(actor);
        onActorRemoved(actor);
        // Disposal happens before the flush, which still calls release() and setWorld(null) on the
        // actor.
        if (dispose && actor instanceof Disposable) {
            ((Disposable) actor).dispose();
        }
        resetCleanup();
        return true;
    }

    /**
     * Helper method to apply surface friction to the x or y velocity of an
     * actor while resolving a collision.
     *
     * @param obj      The actor
     * @param x        true for the x velocity, false for the y velocity
     */
    protected void applyDrag(GameActor obj, boolean x) {
        float speed;
        if (x) speed = obj.getVelocityX();
		else speed = obj.getVelocityY();
        if (speed == 0)
            return;
        float newSpeed = 0f;
        // Speeds of 0.05 or less snap to 0.
        if (Math.abs(speed) > 0.05) {
            // Drag is scaled to a 0.016 s frame: speed 10, friction 0.1 gives 9 at 0.016 s and
            // 8.125 at 0.03 s. A result that would flip sign becomes 0.
            newSpeed = speed - obj.getSurfaceFriction() * speed * deltaTime / 0.016f;
            if (speed * newSpeed < 0) newSpeed = 0;
        }
        if (x) obj.setVelocityX(newSpeed);
		else obj.setVelocityY(newSpeed);
    }

    /**
     * Resolve the collision of an actor with the static bodies it overlaps.
     *
     * @param obj    The actor to resolve
     * @param others The overlapped static bodies
     */
    private void resolveCollision(GameActor obj, Array others) {
        Vector2 adjustment;

        // Needed for logic below
        boolean wasOnGround = obj.isFalling();
        obj.setFalling(true);

        // Restored after the contact tests below
        float oldVelX = obj.getVelocityX();
        float oldVelY = obj.getVelocityY();

        // With exactly two colliders and no horizontal speed, last frame's velocity gives the
        // back-out a direction. Like the fallback below, it only steers moveToContact.
        if (others.size == 2 && obj.getVelocityX() == 0) {
            obj.setVelocityX(obj.getLastVelocityX());
            obj.setVelocityY(obj.getLastVelocityY());
        }

        // Without a velocity there is no direction to back out along
        if ((obj.getVelocityY() == 0) && (obj.getVelocityX() == 0)) {
            // moveToContact backs out against the velocity and has no step limit, so a zero
            // velocity would never move the actor. Straight down is used only for the back-out;
            // the arrival velocity is restored before the response.
            obj.setVelocity(0, -1);
        }

        // Calculate initial entry point
        boolean octant1A;
        boolean octant1B;
        boolean simulate = false;
        boolean hitWall = false;
        boolean hitCeiling = false;
        float contactX;
        float contactY;
        // velX and velY hold the position before the back-out, not a velocity. The adjustment is
        // contact minus start, e.g. starting at (10, 5) and clearing at (10.2, 5.4) gives (0.2,
        // 0.4).
        float velX = obj.getX();
        float velY = obj.getY();
        moveToContact(obj, others);
        contactX = obj.getX();
        contactY = obj.getY();
        adjustment = contactOffset;
        adjustment.x = (contactX - velX);
        adjustment.y = (contactY - velY);

        // Test for intersections
        obj.setY(velY);
        // Each axis is put back alone. octant1A is true when restoring only the start y overlaps,
        // so the vertical move made the contact; octant1B is the same test for x. The branches
        // below treat A alone as a floor or ceiling hit, B alone as a wall hit and both together
        // as a corner.
        octant1A = collidesWithAny(obj, others);
        obj.setY(contactY);
        obj.setX(velX);
        octant1B = collidesWithAny(obj, others);
        obj.setX(contactX);
        // The same test for each body: the vertical move alone met its top or bottom (1), the
        // horizontal move alone one of its sides (0), both a corner (2).
        for (int i = 0; i < others.size; i++) {
            GameActor b = (GameActor) others.get(i);
            obj.setY(velY);
            boolean byY = overlaps(obj, b);
            obj.setY(contactY);
            obj.setX(velX);
            boolean byX = overlaps(obj, b);
            obj.setX(contactX);
            b.setContactSide(byY ? (byX ? 2 : 1) : (byX ? 0 : -1));
        }

        // For shape type 3 the axis test is replaced by a straight lift (simulate). This happens
        // when a single type 1 collider holds one of the actor's bottom corner points. It also
        // happens when, of two colliders, a type 1 has its bottom below the actor's bottom plus 3
        // and a type 0 has its top below the actor's bottom plus 6.
        if (obj.getShapeType() == 3) {
            GameActor one = (GameActor) others.first();
            obj.setX(velX);
            obj.setY(velY);
            if (others.size == 1 && one.getShapeType() == 1) {
                if (one.containsPoint(obj.getX() + obj.getHalfWidth(), obj.getBottom()) || one.containsPoint(obj.getX() - obj.getHalfWidth(), obj.getBottom())) {
                    simulate = true;
                }
            } else if (others.size == 2) {
                boolean hitPlat = false;
                boolean hitSpike = false;
                for (Iterator it = others.iterator(); it.hasNext(); ) {
                    GameActor d = (GameActor) it.next();
                    if (d.getShapeType() == 1) {
                        if (d.getBottom() < obj.getBottom() + 3) {
                            hitPlat = true;
                        }
                    } else if (d.getShapeType() == 0) {
                        if (d.getTop() < obj.getBottom() + 6) {
                            hitSpike = true;
                        }
                    }
                }
                if (hitPlat && hitSpike) {
                    simulate = true;
                }
            }
        }

        // The velocities substituted above only steered the back-out. The response works on the
        // velocity the actor arrived with.
        obj.setVelocity(oldVelX, oldVelY);

        if (!simulate) {
            obj.setX(contactX);
            obj.setY(contactY);

            // What was the hit?
            if (octant1A && !octant1B) {

                // A sides collision
                obj.setX(velX);
                obj.setY(contactY);
                // x returns to its start while y keeps the contact height. x is then stepped by
                // 0.05 against its velocity until clear, so horizontal motion survives a floor or
                // ceiling hit.
                float dx = stepSize;
                if (obj.getVelocityX() > 0) dx = -stepSize;
                while (collidesWithAny(obj, others)) {
                    obj.setX(obj.getX() + dx);
                }
                // Vertical speed flips and is scaled by restitution, e.g. -10 with restitution 0.5
                // becomes 5. When the captured flag is set, a downward arrival counts as a landing
                // and an upward one as a ceiling hit.
                obj.setVelocityY(-obj.getVelocityY() * obj.getRestitution());

                applyDrag(obj, true);
                if (wasOnGround) {
                    if (oldVelY < 0) {
                        wasOnGround = true;
                    } else {
                        wasOnGround = false;
                        hitCeiling = true;
                    }
                }
            } else if (!octant1A && octant1B) {

                // B sides collision
                obj.setX(contactX);
                obj.setY(velY);
                // Mirror of the branch above: y returns to its start and is stepped 0.05 against
                // the vertical velocity until clear, and the horizontal speed is reflected.
                float dy = stepSize;
                if (obj.getVelocityY() > 0) dy = -stepSize;
                while (collidesWithAny(obj, others)) {
                    obj.setY(obj.getY() + dy);
                }
                obj.setVelocityX(-obj.getVelocityX() * obj.getRestitution());
                applyDrag(obj, false);
                wasOnGround = false;
                hitWall = true;
            } else if (octant1A && octant1B) {

                // collision on the corner. bounce away
                obj.setVelocityX(-obj.getVelocityX() * obj.getRestitution());
                obj.setVelocityY(-obj.getVelocityY() * obj.getRestitution());
                if (oldVelY < 0 && wasOnGround) {
                    wasOnGround = true;
                } else wasOnGround = false;
                hitWall = true;
            } else {
                wasOnGround = false;
            }
        } else {
            // Lifts the actor in 0.05 steps. After each lift, nudgeUntilFree lowers it in 0.005
            // and then 0.0005 steps to just above contact, so the actor ends resting on the
            // surface rather than up to 0.05 above it.
            obj.setX(velX);
            obj.setY(velY);
            while (collidesWithAny(obj, others)) {
                obj.setY(obj.getY() + stepSize);
                if (nudgeUntilFree(obj, others, 0, -stepSize / 10)) {
                    nudgeUntilFree(obj, others, 0, -stepSize / 100);
                }

            }
            // Downward speed bounces by restitution. Upward speed is zeroed so the lift does not
            // launch the actor.
            if (obj.getVelocityY() < 0) {
                obj.setVelocityY(-obj.getVelocityY() * obj.getRestitution());
            } else if (obj.getVelocityY() > 0) {
                obj.setVelocityY(0);
            }
            obj.setFalling(false);
            applyDrag(obj, true);
        }

        // A lift meets the bodies on their tops (1).
        if (simulate) {
            for (int i = 0; i < others.size; i++) {
                ((GameActor) others.get(i)).setContactSide(1);
            }
        }

        // Update bounds before performing more checks
        obj.onStaticContact(others);

        if (octant1A && obj.getGravity().y < 0) {
            obj.setFalling(false);
        }

        if (wasOnGround) {
            obj.setFalling(false);
            // Snaps the actor down in 0.1 steps until it sits one step above contact, for up to
            // 1001 steps (about 100 units). If nothing is reached, the position is restored.
            nudgeUntilFree(obj, others, 0, -0.1f);
            obj.onLanded(others);
            // The ground reference is only set when exactly one collider was overlapped.
            if (others.size == 1) {
                obj.setGround((GameActor) others.get(0));
            }
        }
        // A ceiling hit leaves the actor falling even if the gravity check above cleared the flag.
        if (hitCeiling) obj.setFalling(true);
        if (hitWall) {
            // The wall hit reports the bodies met on a side or a corner, not the ground below.
            walls.clear();
            for (int i = 0; i < others.size; i++) {
                if (((GameActor) others.get(i)).getContactSide() != 1) walls.add(others.get(i));
            }
            obj.onWallHit(walls);
        }
        if (hitCeiling) {
            obj.onCeilingHit();
        }
    }

    private void applyFriction(GameActor obj) {
        float friction = obj.getFriction();
        float speed = obj.getVelocityX();
        float limit = obj.getMinSpeed();
        if (Math.abs(speed) > 0) {
            float newSpeed = 0f;
            if (Math.abs(speed) > limit) {
                // Same scaling as applyDrag, but speeds at or below getMinSpeed() snap to 0.
                newSpeed = speed - speed * friction * deltaTime / 0.016f;
                if (speed * newSpeed < 0) newSpeed = 0;
            }
            obj.setVelocityX(newSpeed);
        }
        speed = obj.getVelocityY();
        if (Math.abs(speed) > 0) {
            float newSpeed = 0f;
            if (Math.abs(speed) > limit) {
                newSpeed = speed - friction * speed * deltaTime / 0.016f;
                if (speed * newSpeed < 0) newSpeed = 0;
            }
            obj.setVelocityY(newSpeed);
        }
    }

    /** Queue a static body for removal on the next flush. */
    public void addDetached(GameActor a) {
        // Queues a static body for removal. Its world is cleared now; the lists are updated in
        // flushPendingAdds.
        if (pendingAdds.contains(a, true)) return;
        pendingAdds.add(a);
        removeFromScene(a);
        a.setWorld(null);
        resetCleanup();
    }

    /**
     * Move obj along its velocity in steps of deltaStep until it touches one of the colliders.
     *
     */
    private boolean tryUnstuck(GameActor obj, Array others, float deltaStep) {
        return tryMoveAlong(obj, others, deltaStep, 500);
    }

    /** moves the actor by dx and dy per step until it collides, then steps back once.
     * returns false and restores the position if no collision happened within the step limit.
     */
    private boolean nudgeUntilFree(GameActor obj, Array others, float dx, float dy) {
        float oldy = obj.getY();
        float oldx = obj.getX();
        boolean adjusted = false;
        int count = 0;
        do {
            if (collidesWithAny(obj, others)) {
                adjusted = true;
                break;
            }
            obj.setX(obj.getX() + dx);
            obj.setY(obj.getY() + dy);
        } while (++count <= 1000);
        if (adjusted) {
            obj.setX(obj.getX() - dx);
            obj.setY(obj.getY() - dy);
        } else {
            obj.setX(oldx);
            obj.setY(oldy);
            return false;
        }
        return true;
    }

    /**
     * If true, the on-screen check runs over every actor instead of only the
     * visible ones.
     */
    public void setUseFullList(boolean fullList) {
        this.useFullList = fullList;
    }

    protected void updateVisible() {

        final float margin = viewMargin;

        viewBounds.setSize(camera.viewportWidth * camera.zoom, camera.viewportHeight * camera.zoom);
        viewBounds.setCenter(camera.position.x, camera.position.y);
        visibleActors.clear();
        for (Iterator it = actors.iterator(); it.hasNext(); ) {
            GameActor actor = (GameActor) it.next();
            // skip actors beyond the visible margin
            if (actor.getRight() < viewBounds.x - margin) {
                actor.setActive(false, elapsed);
                continue;
            }
            if (actor.getLeft() > viewBounds.x + viewBounds.width + margin) {
                actor.setActive(false, elapsed);
                continue;
            }
            if (actor.getBottom() > viewBounds.y + viewBounds.height + margin) {
                actor.setActive(false, elapsed);
                continue;
            }
            if (actor.getTop() < viewBounds.y - margin) {
                actor.setActive(false, elapsed);
                continue;
            }
            visibleActors.add(actor);
            actor.setActive(true, elapsed);
        }

        // Static bodies get 100 more margin than actors, e.g. a 1200 wide view at x 0 keeps actors
        // overlapping -800 to 2000 and static bodies overlapping -900 to 2100.
        float sMargin = viewMargin + 100f;
        nearbyStatic.clear();
        for (Iterator it = staticBodies.iterator(); it.hasNext(); ) {
            GameActor s = (GameActor) it.next();
            if (s.getRight() < viewBounds.x - sMargin) continue;
            if (s.getLeft() > viewBounds.x + viewBounds.width + sMargin) continue;
            if (s.getBottom() > viewBounds.y + viewBounds.height + sMargin) continue;
            if (s.getTop() < viewBounds.y - sMargin) continue;
            nearbyStatic.add(s);
        }
        if (queryIndex != null) rebuildCountdown = 0;
        onVisibleUpdated();
    }

    /**
     * Hook called at the end of updateVisible after lists are refreshed.
     * Subclasses may override to perform additional updates.
     */
    protected void onVisibleUpdated() {
        // no-op by default
    }

    /**
     * Get the distance a point travels from (sx, sy) in the direction supplied until it lies inside the actor.
     * Returns -1f if the actor was not reached within maxDistance
     *
     */
    public float sweepDistance(GameActor actor, float sx, float sy, float dx, float dy, float step, float maxDistance) {
        Vector2 dir = new Vector2(dx, dy);
        dir.setLength(step);
        float totalDistance = 0f;

        while (true) {
            if (!actor.containsPoint(sx, sy)) {
                sx += dir.x;
                sy += dir.y;
                totalDistance += step;

                // A start point inside the actor returns 0. A sample exactly at maxDistance is
                // still tested.
                if (totalDistance > maxDistance) {
                    return -1f;
                }
                continue;
            } else {
                return totalDistance;
            }
        }
    }

    /**
     * Cast a ray from (x,y) in the direction (dx,dy) until it hits a nearby static body. Returns
     * the distance travelled, or -1 if the tracing reached its max limit without hit.
     */
    public float castRay(float x, float y, float dx, float dy, float step, float maxLen) {
        tmpDir.set(dx, dy);
        Vector2 dir = tmpDir;
        dir.setLength(step);
        float distance = 0f;
        // Samples are taken at 0, step, 2·step and so on while below maxLen, e.g. step 2, maxLen
        // 10 tests 0, 2, 4, 6 and 8.
        while (distance < maxLen) {
            if (hitsAny(x, y, true)) {
                return distance;
            }
            x += dir.x;
            y += dir.y;
            distance += step;
        }
        return -1f;
    }

    /**
     * Sweep a probe shape of the given size from (x,y) in the direction (dx,dy) against the
     * nearby static bodies. Returns the distance travelled, or -1 if nothing was hit.
     *
     */
    public float castRayAgainst(float width, float height, float x, float y, float dx, float dy, float step, float maxLen) {
        GameActor p = probe;
        p.setBodySize(width, height);
        tmpDir.set(dx, dy);
        Vector2 dir = tmpDir;
        dir.setLength(step);
        float distance = 0f;
        boolean hit = false;
        // Same sampling as castRay, but the shape test uses the resized probe against nearby
        // static bodies.
        while (distance < maxLen) {
            p.setPosition(x, y);
            for (Iterator it = nearbyStatic.iterator(); it.hasNext(); ) {
                GameActor go = (GameActor) it.next();
                if (overlaps(go, p)) {
                    hit = true;
                    break;
                }
            }
            if (hit) break;
            x += dir.x;
            y += dir.y;
            distance += step;
        }
        return hit ? distance : -1;
    }

    /**
     * Remove any pending actor references that are now un-needed.
     */
    public void flushRemovals() {
        if (pendingRemovals.size > 0) {
            for (Iterator it = pendingRemovals.iterator(); it.hasNext(); ) {
                GameActor rem = (GameActor) it.next();
                this.actors.removeValue(rem, true);
                visibleActors.removeValue(rem, true);
                rem.release();
                rem.setWorld(null);
            }
            cleanupTimer = 0;
            pendingRemovals.clear();
        }
    }

    /**
     * Flush pending static body removals. Removes the bodies from the
     * static lists.
     */
    protected void flushPendingAdds() {
        if (pendingAdds.size > 0) {
            for (Iterator it = pendingAdds.iterator(); it.hasNext(); ) {
                GameActor s = (GameActor) it.next();
                removeFromScene(s);
                staticBodies.removeValue(s, true);
                nearbyStatic.removeValue(s, true);
                s.release();
            }
            cleanupTimer = 0;
            pendingAdds.clear();
        }
    }

    /** The actors taken out of the stage, kept until the next flush lets them go. */
    public Array getRemovedActors() {
        return pendingRemovals;
    }

    /**
     *
     * @return The current list of visible actors.
     */
    public Array getVisibleActors() {
        return visibleActors;
    }

    /**
     * @return The full actor list.
     */
    public Array<GameActor> getActors() {
        return actors;
    }

    /**
     * @return The list of static bodies.
     */
    public Array getStaticBodies() {
        return staticBodies;
    }

    /**
     * Find the static body near the camera which contains the point. This would be used in most cases.
     */
    public GameActor getActorAt(float x, float y) {
        return findActorAt(x, y, true);
    }

    /**
     * Find the static body containing the point, searching only the nearby ones or all of them.
     */
    public GameActor findActorAt(float x, float y, boolean nearStatics) {
        if (nearStatics) {
            for (Iterator it = this.nearbyStatic.iterator(); it.hasNext(); ) {
                GameActor e = (GameActor) it.next();
                if (e.containsPoint(x, y)) return e;
            }
        } else {
            for (Iterator it = staticBodies.iterator(); it.hasNext(); ) {
                GameActor e = (GameActor) it.next();
                if (e.containsPoint(x, y)) return e;
            }
        }
        return null;
    }


    /**
     * Get a static actor by its uniqueId
     *
     * @param id The actor id
     * @return The actor
     */
    protected GameActor findStaticById(int id) {
        for (Iterator it = staticBodies.iterator(); it.hasNext(); ) {
            GameActor s = (GameActor) it.next();
            if (s.getId() == id) return s;
        }
        return null;
    }

    protected void initSpatialIndex(float w, float h, int rebuildEvery) {
        float ratio = w / h;
        // A ratio of at least 2 or at most 0.5 picks QuadNode, e.g. 4000 x 1000 gives 4. h = 0
        // gives infinity and also picks it.
        if (ratio >= 2f || ratio <= 0.5f) {
            spatialIndex = new QuadNode(0, 0, 0, w, h);
            queryIndex = new QuadNode(0, 0, 0, w, h);
        } else {
            spatialIndex = new BaseQuadNode(0, 0, 0, w, h);
            queryIndex = new BaseQuadNode(0, 0, 0, w, h);
        }
        rebuildInterval = rebuildEvery;
    }

    public boolean isFreeOfStatic(float x, float y, int group) {
        for (Iterator it = nearbyStatic.iterator(); it.hasNext(); ) {
            GameActor s = (GameActor) it.next();
            // Group -1 tests every nearby static body.
            if (group == -1) {
                if (s.containsPoint(x, y)) return false;
            } else {
                if (s.getGroup() == group) {
                    if (s.containsPoint(x, y)) return false;
                }
            }
        }
        return true;
    }

    /** True if a nearby static body of the group (-1 for any) holds the point. */
    public boolean isSolidAt(float x, float y, int group) {
        return !isFreeOfStatic(x, y, group);
    }

    /**
     * Dispose the screen and every disposable actor and static body.
     */
    @Override
    public void dispose() {
        super.dispose();
        for (Iterator it = actors.iterator(); it.hasNext(); ) {
            GameActor a = (GameActor) it.next();
            if (a instanceof Disposable) {
                ((Disposable) a).dispose();
            }
        }
        for (Iterator it = staticBodies.iterator(); it.hasNext(); ) {
            GameActor a = (GameActor) it.next();
            if (a instanceof Disposable) {
                ((Disposable) a).dispose();
            }
        }
    }
    /**
     * Check whether the supplied area is free of static bodies.
     */
    public boolean isAreaFree(Rectangle area, boolean nearStatics) {
        for (Iterator it = (nearStatics ? nearbyStatic : staticBodies).iterator(); it.hasNext(); ) {
            GameActor b = (GameActor) it.next();
            // Only bounding boxes are compared, and edges that merely touch count as occupied.
            if (b.getRight() < area.x) continue;
            if (b.getLeft() > area.x + area.width) continue;
            if (b.getBottom() > area.y + area.height) continue;
            if (b.getTop() < area.y) continue;
            return false;
        }
        return true;
    }

    /** Height the camera shows: an actor moved up by it leaves the view. */
    public float getCeilingOffset() {
        return camera.viewportHeight * camera.zoom;
    }

    /** Takes the actor out of the contact index; addToGrid puts it back where it is now. */
    public void removeFromGrid(GameActor actor) {
        if (queryIndex == null) return;
        if (!gridRemoved.contains(actor, true)) gridRemoved.add(actor);
        queryIndex.clear();
        for (int i = 0; i < visibleActors.size; i++) {
            GameActor d = (GameActor) visibleActors.get(i);
            if (!gridRemoved.contains(d, true) && d.collidesWithActors()) queryIndex.insert(d);
        }
    }

    public void addToGrid(GameActor actor) {
        gridRemoved.removeValue(actor, true);
        if (queryIndex != null && actor.collidesWithActors()) queryIndex.insert(actor);
    }


    public boolean overlaps(GameActor a, GameActor b) {

        // No collisions if the bounding rects don't intersect
        if (a.getRight() < b.getLeft()) return false;
        if (a.getLeft() > b.getRight()) return false;
        if (a.getTop() < b.getBottom()) return false;
        if (a.getBottom() > b.getTop()) return false;
        int shapeA = a.getShapeType();
        int shapeB = b.getShapeType();
        // Each shape type pair is routed to its helper, with arguments swapped so the helper gets
        // them in its own order. Pairs not listed report a hit.
        if (shapeA == 0 && shapeB == 0) return true;
        if (shapeA == 0 && shapeB == 1) return boxHitsPolyBody(a, b);
        if (shapeB == 0 && shapeA == 1) return boxHitsPolyBody(b, a);
        if (shapeA == 0 && shapeB == 2) return circleHitsBox(b, a);
        if (shapeB == 0 && shapeA == 2) return circleHitsBox(a, b);
        if (shapeA == 0 && shapeB == 3) return boxHitsPolygon(a, b);
        if (shapeB == 0 && shapeA == 3) return boxHitsPolygon(b, a);
        if (shapeA == 2 && shapeB == 2) return circlesOverlap(a, b);
        if (shapeA == 2 && shapeB == 1) return circleHitsPolygon(a, b);
        if (shapeB == 2 && shapeA == 1) return circleHitsPolygon(b, a);
        if (shapeA == 2 && shapeB == 3) return circleHitsRect(a, b);
        if (shapeB == 2 && shapeA == 3) return circleHitsRect(b, a);
        if (shapeA == 1 && shapeB == 1) return bodiesIntersect(a, b);
        if (shapeA == 1 && shapeB == 3) return polygonsOverlap(a, b);
        if (shapeB == 1 && shapeA == 3) return polygonsOverlap(b, a);
        if (shapeA == 3 && shapeB == 3) return alwaysCollides(a, b);
        return true;
    }

    @Override
    protected void initScreen() {
        physics = new CameraController(getCamera());
    }

    /**
     * Check if an actor is overlapping a static body. This would use the nearby list to fasten it up.
     */
    public boolean isTouching(GameActor a) {
        return isTouching(a, true);
    }

    public boolean isTouching(GameActor a, boolean nearStatics) {
        for (Iterator it = (nearStatics ? nearbyStatic : staticBodies).iterator(); it.hasNext(); ) {
            if (overlaps((GameActor) it.next(), a)) return true;
        }
        return false;
    }

    @Override
    public void render(float delta) {
        // The draw counter is reset before the frame is drawn.
        GameActor.drawnCount = 0;
        super.render(delta);
    }

    /**
     * Sweep from one point to a target point on a straight linear path. The
     * method will return true if the point reaches its target without colliding.
     *
     * @param sx Source x
     * @param sy Source y
     * @param ex Target x
     * @param ey Target y
     * @param vel The length of each step along the path
     * @param inc The distance after which the sweep gives up
     * @param group The object group to avoid, -1 for all objects
     * @return true if the sweep completed, false if it hit a static obstacle
     */
    public boolean sweepTo(float sx, float sy, float ex, float ey, int vel, float inc, int group) {
        sweepStart.set(sx, sy);
        sweepEnd.set(ex, ey);
        sweepPos.set(sweepStart);
        sweepDir.set(sweepEnd.x - sweepStart.x, sweepEnd.y - sweepStart.y);
        sweepDir.nor().scl(vel);

        float totalDistance = 0f;
        int velSq = vel * vel;
        // Success means coming within sqrt(1.2) steps of the target, e.g. vel 10 gives radiusSq
        // 120, about 10.95 units.
        float radiusSq = velSq * 1.2f;

        while (isFreeOfStatic(sweepPos.x, sweepPos.y, group)) {
            sweepPos.x += sweepDir.x;
            sweepPos.y += sweepDir.y;
            if (Vector2.dst2(sweepPos.x, sweepPos.y, sweepEnd.x, sweepEnd.y) < radiusSq) {
                return true;
            }
            // totalDistance is checked before it grows, so up to inc / vel + 2 steps are taken. A
            // start point inside a static body returns false at once.
            if (totalDistance > inc) return false;
            totalDistance += vel;
        }

        return false;
    }

    /** True if a direct line without obstacles can be drawn from the actor's position to the other actor. */
    public boolean canReach(GameActor src, GameActor target, int vel, float inc) {
        return canReachActors(src, target, vel, inc, -1);
    }

    /**
     * Returns true if the target can be reached on a straight line from the specified actor.
     */
    public boolean canReachActors(GameActor actor, GameActor target, int vel, float inc, int group) {
        return sweepTo(actor.getX(), actor.getY(), target.getX(), target.getY(), vel, inc, group);
    }


    /**
     * Point collision check. Optionally limits the search to nearby static bodies.
     *
     * @param x          The x-coordinate
     * @param y          The y-coordinate
     * @param nearStatic If true only check nearby static
     * @return true if the point collides with any existing statics
     */
    public boolean hitsAny(float x, float y, boolean nearStatic) {
        if (nearStatic) {
            for (Iterator it = nearbyStatic.iterator(); it.hasNext(); ) {
                GameActor s = (GameActor) it.next();
                if (s.containsPoint(x, y)) return true;
            }
        } else {
            for (Iterator it = staticBodies.iterator(); it.hasNext(); ) {
                GameActor s = (GameActor) it.next();
                if (s.containsPoint(x, y)) return true;
            }
        }
        return false;
    }

}
