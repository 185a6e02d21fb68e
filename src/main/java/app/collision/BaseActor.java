package app.collision;

import app.screen.BaseScreen.ScreenData;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;

/**
 * Base of the characters and of the actors that take part in fights: events are handled by the
 * actor itself before they reach its listener, and subclasses say whether they can be attacked or
 * knocked back. The actors share one off-screen buffer of a default size for effects drawn into a
 * texture.
 */
public abstract class BaseActor extends GameActor {

    private static int defaultWidth = 256;
    private static int defaultHeight = 256;
    private static FrameBuffer sharedBuffer;

    /** Size of the shared buffer made after this call. */
    public static void setDefaultSize(int width, int height) {
        if (width != defaultWidth || height != defaultHeight) releaseSharedBuffers();
        defaultWidth = width;
        defaultHeight = height;
    }

    /** The shared off-screen buffer, made at the default size on first use. */
    protected static FrameBuffer getSharedBuffer() {
        if (sharedBuffer == null) {
            sharedBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, defaultWidth, defaultHeight, false);
        }
        return sharedBuffer;
    }

    public static void releaseSharedBuffers() {
        if (sharedBuffer != null) {
            sharedBuffer.dispose();
            sharedBuffer = null;
        }
    }

    /** Delivers an event to the actor's own handleEvent. */
    public void postEvent(int eventId) {
        handleEvent(eventId, null);
    }

    /** Handles an event of this actor; by default it goes on to the listener. */
    protected void handleEvent(int eventId, ScreenData data) {
        fireEvent(eventId, data);
    }

    /** Whether attacks can hit the actor now. */
    protected boolean isAttackable() {
        return true;
    }

    /** Whether hits push the actor back. */
    protected boolean canBeKnockedBack() {
        return true;
    }
}
