/*
 * Wraps a Spine skeleton in a scene2d actor: each act call advances an AnimationState and applies
 * it to the skeleton, and each draw copies the actor's position, scale and tint onto the skeleton
 * before rendering it through one renderer shared by all instances. Skeleton data is parsed from
 * JSON; when an atlas object is passed in, the result is cached by file path in a static map
 * shared across instances. Animations are set per track index, with an optional per-track listener
 * for completion of non-looping entries and one listener that receives animation event names.
 */
package app.spine;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Disposable;

import java.util.HashMap;
import java.util.Map;

import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationState.TrackEntry;
import com.esotericsoftware.spine.AnimationStateData;
import app.skeleton.SkeletonBone;
import gdx.Chunk;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.SkeletonRenderer;

public class SpineActor extends Actor implements Disposable {

    protected static SkeletonRenderer renderer;
    /**
     * Maps a skeleton file path to its parsed SkeletonData; only the constructor taking a
     * TextureAtlas reads or fills it, and the key ignores the atlas, so later actors with the same
     * path reuse data parsed with the first atlas.
     */
    private static final Map dataCache = new HashMap<>();

    protected Chunk skeleton;
    private AnimationState animationState;
    private TrackEntry currentTrack;
    /**
     * Track index to CompleteListener; setting an animation on a track replaces its entry, and a
     * null listener clears it.
     */
    private final Map trackListeners = new HashMap<>();

    private boolean firstFrame = true;

    private NameCallback eventListener;

    private boolean paused;

    /**
     * Set only by the FileHandle constructor, which loads and owns this atlas; stays null when the
     * caller passes an atlas in, so dispose leaves that one alone.
     */
    private TextureAtlas atlas;

    public static void clearCache() {
        dataCache.clear();

    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // While frozen the state is neither advanced nor reapplied, so the skeleton keeps its last
        // pose; scene2d actions still run through super.act.
        if (!paused) {

            animationState.update(delta);
            animationState.apply(skeleton);
        }
    }

    @Override
    public void dispose() {
        if (atlas != null) {
            atlas.dispose();
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        // World transforms are recomputed here, after position and scale are pushed, because act
        // only applies the animation to the bones.
        skeleton.setPosition(getX(), getY());
        skeleton.setScaleX(getScaleX());
        skeleton.setScaleY(getScaleY());
        skeleton.updateWorldTransform();
        Color color = getColor();
        if (firstFrame) {
            firstFrame = false;
        }
        // Tint is the actor colour with alpha scaled by the parent's, e.g. actor alpha 0.5 under
        // parentAlpha 0.8 gives 0.4; the batch keeps this colour after the call.
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
        // The runtime's renderer tints by the skeleton's colour, not the batch's.
        skeleton.getColor().set(batch.getColor());
        drawSkeleton(batch, parentAlpha);
    }

    public void clearTrack(int trackIndex) {
        animationState.clearTrack(trackIndex);
    }

    protected void drawSkeleton(Batch batch, float parentAlpha) {
        renderer.draw(batch, skeleton);
    }

    public SkeletonBone findBone(String name) {
        return skeleton.findBone(name);
    }

    public AnimationState getAnimationState() {
        return animationState;
    }

    public TrackEntry getCurrentTrack() {
        return currentTrack;
    }

    /**
     * Reads track 0 only, so an animation must be set there; otherwise getCurrent returns null and
     * this call throws.
     */
    public String getCurrentAnimationName() {
        return animationState.getCurrent(0).getAnimation().getName();
    }

    public Chunk getSkeleton() {
        return skeleton;
    }

    public boolean hasAnimation(String name) {
        return animationState.getData().getSkeletonData().findAnimation(name) != null;
    }

    protected void setSkeletonData(SkeletonData skeletonData) {
        if (renderer == null) renderer = new SkeletonRenderer();
        skeleton = new Chunk(skeletonData);
        AnimationStateData data = new AnimationStateData(skeleton.getData());
        animationState = new AnimationState(data);
        animationState.addListener(new AnimationState.AnimationStateListener() {
            @Override
            public void start(AnimationState.TrackEntry entry) {
            }

            @Override
            public void interrupt(AnimationState.TrackEntry entry) {
            }

            @Override
            public void end(AnimationState.TrackEntry entry) {
            }

            @Override
            public void dispose(AnimationState.TrackEntry entry) {
            }

            @Override
            public void complete(AnimationState.TrackEntry entry) {
                // Looping entries also report complete at each loop end, so they are filtered out
                // and a listener fires only for one-shot animations.
                if (!entry.getLoop()) {
                    CompleteListener listener = (CompleteListener) trackListeners.get(entry.getTrackIndex());
                    if (listener != null) {
                        listener.onComplete();
                    }
                }
            }

            @Override
            public void event(AnimationState.TrackEntry entry, Event event) {
                if (eventListener != null) {
                    eventListener.onEvent(event.getData().getName());
                }
            }
        });
        skeleton.updateWorldTransform();
        skeleton.setPosition(getX(), getY());
    }

    public TrackEntry setTrackAnimation(int trackIndex, String animation, boolean loop, float timeScale) {
        return setTrackAnimationWithListener(trackIndex, animation, loop, timeScale, null);
    }

    public TrackEntry setTrackAnimationWithListener(int trackIndex, String animation, boolean loop, float timeScale, CompleteListener listener) {
        // Replaces whatever plays on that track at once; the entry's time scale multiplies delta
        // for this animation only.
        currentTrack = animationState.setAnimation(trackIndex, animation, loop);
        currentTrack.setTimeScale(timeScale);
        trackListeners.put(trackIndex, listener);
        return currentTrack;
    }

    @Override
    protected void positionChanged() {
        super.positionChanged();
        skeleton.setPosition(getX(), getY());
    }

    public TrackEntry setAnimation(String animation, boolean loop, float timeScale) {
        return setTrackAnimationWithListener(0, animation, loop, timeScale, null);
    }

    public TrackEntry setAnimationWithListener(String animation, boolean loop, float timeScale, CompleteListener listener) {
        return setTrackAnimationWithListener(0, animation, loop, timeScale, listener);
    }

    @Override
    protected void rotationChanged() {
        super.rotationChanged();
        skeleton.getRootBone().setRotation(getRotation());
    }

    public void setEventListener(NameCallback event) {
        this.eventListener = event;
    }

    @Override
    protected void scaleChanged() {
        super.scaleChanged();
        skeleton.setScaleX(getScaleX());
        skeleton.setScaleY(getScaleY());
    }

    @Override
    public void setColor(Color color) {
        super.setColor(color);
        getSkeleton().setColor(color);
    }

    @Override
    protected void setParent(Group parent) {
        super.setParent(parent);
        // On attach, position is applied and the state advanced by 0.016 seconds so a pose exists
        // before the first draw; a null parent skips this.
        if (parent != null) {
            skeleton.updateWorldTransform();
            skeleton.setPosition(getX(), getY());
            act(0.016f);
        }
    }

    public void setFrozen(boolean paused) {
        this.paused = paused;
    }

    @Override
    public void setColor(float r, float g, float b, float a) {
        super.setColor(r, g, b, a);
        getSkeleton().setColor(r, g, b, a);
    }

    public interface CompleteListener {
        void onComplete();
    }

    public interface NameCallback {
        void onEvent(String name);
    }


    public SpineActor(TextureAtlas atlas, FileHandle skel) {
        SkeletonData skelData = null;
        // A cached entry skips parsing; a miss parses with the given atlas and stores the result
        // under the file path.
        if (dataCache.containsKey(skel.path())) {
            skelData = (SkeletonData) dataCache.get(skel.path());
        }
        if (skelData == null) {
            skelData = new SkeletonJson(atlas).readSkeletonData(skel);
            dataCache.put(skel.path(), skelData);
        }
        setSkeletonData(skelData);
    }


    /**
     * Not cached: each call loads its own atlas and parses the file again.
     */
    public SpineActor(FileHandle atlas, FileHandle skel) {
        this.atlas = new TextureAtlas(atlas);
        setSkeletonData(new SkeletonJson(this.atlas).readSkeletonData(skel));
    }

}
