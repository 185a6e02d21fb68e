/*
 * Keeps a set of frames cut from texture regions and plays them in order, drawing the current
 * frame centred on a point. A play call stores the sequence of frame indices to show and resets
 * the clock. update(delta) then advances the clock and picks the frame, looping or stopping at the
 * end. draw(...) renders whatever frame update or setFrame last chose.
 */
package app.screen;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;

public class Animation {

	protected float x;
	protected float y;
	protected Color tint;

	protected float scaleX = 1;
	protected float scaleY = 1;

	protected float rotation;

	public static interface CompletionListener {
		public void onComplete();
	}

	static protected class Frame {
		public TextureRegion region;
		public int width;
		public int height;

		public Frame(TextureRegion region) {
			this.region = region;
			width = region.getRegionWidth();
			height = region.getRegionHeight();
		}
	}

	public static interface FrameListener {
		public void onFrameChanged(int frameID);
	}

	public boolean active = false;

	/**
	 * Every constructor needs at least one frame, since each ends with setFrame(0).
	 */
	protected Frame[] frames;
	/**
	 * Frames advanced per unit of stateTime, which is per second when delta is in seconds: at 30,
	 * a stateTime of 0.1 shows sequence entry 3.
	 */
	protected int frameDuration = 30;
	protected float stateTime = 0;
	/**
	 * Sequence of frame indices being played; null means nothing is playing, and update does
	 * nothing.
	 */
	protected int frameIndices[];
	protected int lastFrame = -1;
	protected boolean looping;
	protected CompletionListener listener;
	protected Frame currentFrame;
	/**
	 * With the array constructors this is the largest frame width, so frames of different sizes
	 * still give the actor one bounding size.
	 */
	private int frameWidth;
	private int frameHeight;
	protected boolean enabled = true;
	protected FrameListener frameListener;
	private int currentIndex;

	/**
	 * Each region becomes one frame in the given order, and frameWidth and frameHeight end as the
	 * maxima over all of them.
	 */
	public Animation(TextureRegion[] frameRegs) {
		frames = new Frame[frameRegs.length];
		for (int i = 0; i < frames.length; i++) {
			frames[i] = new Frame(frameRegs[i]);
			int w = frames[i].width;
			if (w > frameWidth)
				frameWidth = w;
			int h = frames[i].height;
			if (h > frameHeight)
				frameHeight = h;
		}
		setFrame(0);
	}

	public Animation(TextureRegion frameRegion, int width, int height) {
		this.frameWidth = width;
		this.frameHeight = height;
		splitRegion(frameRegion);
		setFrame(0);
	}

	/**
	 * The image's drawable must be a TextureRegionDrawable, or the cast throws ClassCastException.
	 */
	public Animation(Image image, int width, int height) {
		TextureRegionDrawable drawable = (TextureRegionDrawable) image
				.getDrawable();
		this.frameWidth = width;
		this.frameHeight = height;
		splitRegion(drawable.getRegion());
		setFrame(0);
	}

	public Animation(Array<TextureRegion> frameRegs) {
		frames = new Frame[frameRegs.size];
		for (int i = 0; i < frames.length; i++) {
			frames[i] = new Frame(frameRegs.get(i));
			int w = frames[i].width;
			if (w > frameWidth)
				frameWidth = w;
			int h = frames[i].height;
			if (h > frameHeight)
				frameHeight = h;
		}
		setFrame(0);
	}

	/**
	 * Cuts the sheet row by row, left to right; width and height must be positive because they
	 * divide. A 128x64 sheet in 32x32 cells gives 4 columns, 2 rows and 8 frames, and frame 5 sits
	 * at (5%4*32, 5/4*32) = (32, 32). Leftover pixels past the last whole cell are dropped.
	 */
	private void splitRegion(TextureRegion frameRegion) {
		int cols = frameRegion.getRegionWidth() / frameWidth;
		int rows = frameRegion.getRegionHeight() / frameHeight;
		int nbFrames = rows * cols;
		frames = new Frame[nbFrames];
		for (int m = 0; m < nbFrames; m++) {
			Frame frame = new Frame(new TextureRegion(frameRegion,
					(m % cols) * frameWidth, (m / cols) * frameHeight,
					frameWidth, frameHeight));
			frames[m] = frame;
		}
	}

	/**
	 * Only alpha is applied to the batch colour. The origin is half the frame size, so scale and
	 * rotation turn about the centre: a 32-wide frame at x=100 spans 84 to 116.
	 */
	public void draw(Batch batch, float delta, float a) {
		// TODO : Can use a shader to support tint
		batch.setColor(1, 1, 1, a);
		float realX = x;
		float realY = y;
		int w = currentFrame.width;
		int h = currentFrame.height;

		// The frame is centered on the x,y pos
		batch.draw(currentFrame.region, realX - w / 2f, realY - h / 2f, w / 2f,
				h / 2f, w, h, scaleX, scaleY, rotation);
	}

	public int getFrameCount() {
		return frames.length;
	}

	public float getFrameHeight() {
		return frameHeight;
	}

	public float getScaleX() {
		return scaleX;
	}

	public float getScaleY() {
		return scaleY;
	}

	public float getFrameWidth() {
		return frameWidth;
	}

	public void play(boolean loop) {
		playRange(0, getFrameCount() - 1, loop);
	}

	/**
	 * Builds the inclusive list first..last; playRange(2, 5, ...) plays frames {2, 3, 4, 5}.
	 */
	public void playRange(int first, int last, boolean loop) {
		int[] frames = new int[last - first + 1];
		int i = 0;
		while (first <= last) {
			if (i < frames.length)
				frames[i] = first;
			i++;
			first++;
		}
		playFrames(frames, loop);
	}

	public void playFrames(int[] toFrames, boolean loop) {
		playFramesWithListener(toFrames, loop, null);
	}

	/**
	 * Only resets the clock and stores the sequence; the shown frame changes on the next update.
	 */
	public void playFramesWithListener(int[] toFrames, boolean loop,
			CompletionListener listener) {
		this.stateTime = 0;
		this.frameIndices = toFrames;
		this.looping = loop;
		this.listener = listener;
	}

	public void setTintRGBA(float r, float g, float b, float a) {
		tint = new Color(r, g, b, a);
	}

	public void setTint(Color c) {
		tint = c;
	}

	public void setFrameDuration(int frameDur) {
		this.frameDuration = frameDur;
	}

	public void setFrameListener(FrameListener listener) {
		this.frameListener = listener;
	}

	public void setPosition(float x, float y) { // the animation is drawn centered on this point
		this.x = x;
		this.y = y;
	}

	public void setRotation(float angle) {
		this.rotation = angle;
	}

	public void setScale(float scaleX, float scaleY) {
		this.scaleX = scaleX;
		this.scaleY = scaleY;
	}

	/**
	 * stateTime can set the starting animation frame, if needed.
	 */
	public void setStateTime(float stateTime) {
		this.stateTime = stateTime;
	}

	/**
	 * Clearing frameIndices stops any playback, so the chosen frame stays until something is
	 * played again.
	 */
	public void setFrame(int frameId) {
		frameIndices = null;
		currentFrame = frames[frameId];
		currentIndex = frameId;
		if (frameListener != null)
			frameListener.onFrameChanged(frameId);
	}

	public void update(float delta) {
		if (frameIndices == null)
			return;

		stateTime += delta;
		// Truncation picks the sequence entry: with frameDuration 30 and stateTime 0.07, entry 2.
		int frameId = (int) (frameDuration * stateTime);

		if (frameId >= frameIndices.length) // played past the last frame
		{
			if (!looping) {
				// A non-looping play holds the last frame of its sequence. It then clears the
				// sequence so later updates return early, and tells the listener once.
				currentFrame = frames[frameIndices[frameIndices.length - 1]];
				frameIndices = null;
				if (listener != null) {
					listener.onComplete();
				}
				return;
			}
			if (frameDuration > 0) {
				// Wraps the clock into one cycle of length frames/frameDuration. With 10 frames at
				// 30, one cycle is 0.333; a stateTime of 0.4 becomes 0.067, which is entry 2.
				stateTime = stateTime % (frameIndices.length / (float) frameDuration);
				frameId = (int) (frameDuration * stateTime);
			}
		}

		if ((frameId >= 0) && (frameId < frameIndices.length)) {
			int frameNb = frameIndices[frameId];
			if ((frameNb >= 0) && (frameNb < frames.length)) {
				currentFrame = frames[frameNb];
				// The listener fires only when the shown frame differs from the last one reported.
				if (frameListener != null && frameNb != lastFrame) {
					frameListener.onFrameChanged(frameNb);
					lastFrame = frameIndices[frameId];
				}

				currentIndex = frameIndices[frameId];
			}
		}
	}

}
