package app.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

import java.util.HashMap;
import java.util.Map;

/**
 * Base for screens with three stages drawn with one shared batch. Input goes to the overlay stage
 * first, then to the main stage. Subclasses build their content in initScreen, which initStages
 * calls once.
 */
public abstract class BaseScreen implements Screen, InputProcessor {
	private final Rectangle cullingArea = new Rectangle();
	/**
	 * Simple callback interface for communicating the result of a screen to
	 * whatever launched it.
	 */
	public interface ResultListener {
		void onResult(int resultCode, ScreenData data);
	}

	/** Holder class for data returned to a Screen's creator. */
	public static class ScreenData {
		private int[] intArray;
		private float floatValue;
		private int intValue;
		private Object objectValue;
		private Map mapExtras;
		private String stringValue = "";
		private Map stringExtras;

		public ScreenData() {
		}

		public ScreenData(
				final Object theObjectValue) {
			this.objectValue = theObjectValue;
		}

		public ScreenData(final float theFloatValue) {
			setFloatValue(theFloatValue);
		}

		public ScreenData(final int theIntValue) {
			setIntValue(theIntValue);
		}

		public ScreenData(final int theIntValue, final String theStringValue) {
			setIntValue(theIntValue);
			setStringValue(theStringValue);
		}

		public ScreenData(final int[] theIntArray) {
			this.intArray = theIntArray;
		}

		public ScreenData(final String theStringValue) {
			setStringValue(theStringValue);
		}

		public void putString(String key, String value) {
			if (stringExtras == null) stringExtras = new HashMap();
			stringExtras.put(key, value);
		}

		public int[] getIntArray() {
			return intArray;
		}

		public float getFloatValue() {
			return floatValue;
		}

		public int getIntValue() {
			return intValue;
		}

		public Object getObjectValue() {
			return objectValue;
		}

		/**
		 * When no map extras were set, a new empty map is returned on each call and not stored, so
		 * changes to it are not kept.
		 */
		public Map getMapExtras() {
			if (mapExtras == null) return new HashMap();
			return mapExtras;
		}

		public String getStringValue() {
			return stringValue;
		}

		/**
		 * Unlike getMapExtras, this creates and stores the map, so callers can add to the result.
		 */
		public Map getStringExtras() {
			if (stringExtras == null) stringExtras = new HashMap();
			return stringExtras;
		}

		public void setIntArray(final int[] value) {
			this.intArray = value;
		}

		public void setFloatValue(final float value) {
			this.floatValue = value;
		}

		public void setIntValue(final int value) {
			this.intValue = value;
		}

		public void setObjectValue(final Object value) {
			this.objectValue = value;
		}

		/**
		 * Copies the entries, so later changes to the argument do not reach this object. A null
		 * argument throws from putAll.
		 */
		public void setMapExtras(final Map data2) {
			if (mapExtras != null) {
				this.mapExtras.clear();
			} else {
				this.mapExtras = new HashMap();
			}
			this.mapExtras.putAll(data2);
		}

		public void setStringValue(final String value) {
			this.stringValue = value;
		}

		public void setStringExtras(final Map value) {
			if (stringExtras == null) {
				this.stringExtras = new HashMap();
			} else {
				this.stringExtras.clear();
			}
			this.stringExtras.putAll(value);
		}
	}

	/**
	 * Layer for stuff displayed in the back of the view; it doesn't receive
	 * input events.
	 */
	protected Stage backgroundStage;

	/**
	 * Default world stage (rendered between backgroundStage and overlayStage).
	 */
	protected Stage mainStage;

	/**
	 * Layer for stuff displayed on top of the rest; it gets input events before
	 * mainStage.
	 */
	protected Stage overlayStage;

	protected OrthographicCamera camera;

	/** Listener to be notified of this screen's results. */
	private ResultListener resultListener;

	protected SpriteBatch batch;

	/** When true, render() does not call act() on the main stage. */
	protected boolean actingPaused;

	protected boolean cullingEnabled;

	/**
	 * Default color value used to clear the display before the stages are drawn.
	 */
	protected Color clearColor = new Color(Color.BLACK);

	/**
	 * The amount of space around the camera's view that is included in the
	 * culling area.
	 */
	protected float margin = 100;

	/**
	 * When false, actors on the main stage don't receive touch-down events.
	 */
	private boolean mainTouchEnabled = true;

	/** Viewport for the main stage. */
	protected Viewport mainViewport = new ExtendViewport(BaseGame.worldWidth, BaseGame.worldHeight);

	protected Viewport overlayViewport = new ExtendViewport(BaseGame.worldWidth, BaseGame.worldHeight);

	protected boolean skipBlending;

	protected boolean overlayBlocksInput;

	private void captureCamera() {
		this.camera = (OrthographicCamera) mainStage.getCamera();
	}

	/**
	 * The culling rectangle is the zoomed view plus margin on each side, centred on the camera.
	 * Example: an 800x480 viewport at zoom 1 with margin 100 gives 1000x680.
	 */
	private void updateCullingArea() {
		float width = camera.viewportWidth * camera.zoom + margin * 2,
				height = camera.viewportHeight * camera.zoom + margin * 2;
		cullingArea.setPosition(camera.position.x - width / 2, camera.position.y - height / 2);
		cullingArea.setSize(width, height);
		mainStage.getRoot().setCullingArea(cullingArea);
	}

	protected void actStage(float delta) {
		// Cap the time step at 0.05 s (20 frames per second).
		if (delta > 0.05f) delta = 0.05f;

		// Only the main stage gets the capped delta. In render, the background and overlay stages
		// act with the raw delta.
		mainStage.act(delta);
	}

	/** Called after rendering each frame. */
	protected void afterRender(float delta) {
	}

	/**
	 * Adds the actor to the background stage and scales it to cover the screen
	 * while preserving its aspect ratio.
	 **/
	protected void fitActor(Actor actor, boolean centerX, boolean centerY) {
		addFitted(actor, centerX, centerY, 0);
	}

	protected void addFitted(Actor actor, boolean centerX, boolean centerY, float margin) {
		backgroundStage.addActor(actor);
		fitWithMargin(actor, centerX, centerY, margin);
	}

	public void addToMainStage(Actor actor) {
		mainStage.addActor(actor);
	}

	public void addToOverlayStage(Actor actor) {
		overlayStage.addActor(actor);
	}

	/**
	 * Releases the {@link #setResultListener(app.screen.BaseScreen.ResultListener)
	 * ResultListener}. Classes that extend this Screen should call
	 * super.dispose().
	 */
	@Override
	public void dispose() {
		// After this call, results are dropped. The stages and the batch passed to initStages are
		// not disposed here.
		resultListener = null;
	}

	/**
	 * Passes a result code to the resultListener's onResult().
	 */
	protected void sendResult(int result) {
		// With no listener the result is dropped. The listener always gets a ScreenData, never
		// null.
		if (resultListener != null) resultListener.onResult(result, new ScreenData());
	}

	/** As sendResult, but allows additional data to be sent via ScreenData. */
	protected void sendResultData(int result, ScreenData data) {
		if (resultListener != null) resultListener.onResult(result, data);
	}

	protected void centerHorizontally(Actor actor) {
		actor.setX((getScreenWidth() - actor.getWidth()) / 2);
	}

	protected void centerOnScreen(Actor actor) {
		centerHorizontally(actor);
		centerVertically(actor);
	}

	protected abstract void initScreen();

	@Override
	public void hide() {
	}

	protected void centerVertically(Actor actor) {
		actor.setY((getScreenHeight() - actor.getHeight()) / 2);
	}

	/**
	 * Nothing is drawn until initStages has set the batch. Layers are drawn back to front, so the
	 * overlay ends up on top. Empty background and overlay stages are not drawn.
	 */
	protected void renderStages() {
		if (batch == null) {
			return;
		}
		Gdx.gl.glClearColor(clearColor.r, clearColor.g, clearColor.b, clearColor.a);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		if (backgroundStage.getActors().size > 0) {
			// Unless skipBlending is set, the background is drawn with blending off, so its pixels
			// replace the cleared colour instead of mixing with it.
			if (!skipBlending) {
				batch.disableBlending();
				backgroundStage.draw();
				batch.enableBlending();
			} else {
				backgroundStage.draw();
			}
		}
		drawMainStage();
		if (overlayStage.getActors().size > 0) overlayStage.draw();
		camera.update();
	}

	/**
	 * Both stages get every key event whether or not the overlay handled it. Returning true means
	 * no input processor after this one sees key down or key up.
	 */
	@Override
	public boolean keyDown(int keycode) {
		overlayStage.keyDown(keycode);
		mainStage.keyDown(keycode);
		return true;
	}

	@Override
	public boolean keyTyped(char character) {
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {
		overlayStage.keyUp(keycode);
		mainStage.keyUp(keycode);
		return true;
	}

	protected void drawMainStage() {
		mainStage.draw();
	}

	/**
	 * Covers the screen grown by margin on every side. An axis that is not centred is shifted by
	 * -margin from its current position, so the extra part hangs past the edge. Example: margin 20
	 * on an 800-wide screen fits to 840 wide.
	 */
	protected void fitWithMargin(Actor actor, boolean centerX, boolean centerY, float margin) {
		scaleToFit(actor, getScreenWidth() + margin * 2, getScreenHeight() + margin * 2, centerX, centerY);
		if (!centerX) actor.moveBy(-margin, 0);
		if (!centerY) actor.moveBy(0, -margin);
	}

	@Override
	public boolean mouseMoved(int screenX, int screenY) {
		return false;
	}

	/**
	 * Scales to cover, not to fit. Both sides end at least as large as the target and the aspect
	 * ratio is kept. Example: a 200x100 actor into 800x600 gives 2 > 1.33, so scale = 600/100 = 6
	 * and the size becomes 1200x600. Width and height must be non-zero. Centring uses the screen
	 * size, not the target size.
	 */
	protected void scaleToFit(Actor actor, float width, float height, boolean centerX, boolean centerY) {
		float scale;

		if (actor.getWidth() / actor.getHeight() > width / height) {
			scale = height / actor.getHeight();
		} else {
			scale = width / actor.getWidth();
		}

		actor.setWidth(actor.getWidth() * scale);
		actor.setHeight(actor.getHeight() * scale);

		if (centerX) actor.setX((getScreenWidth() - actor.getWidth()) / 2);
		if (centerY) actor.setY((getScreenHeight() - actor.getHeight()) / 2);
	}

	public OrthographicCamera getCamera() {
		return camera;
	}

	public float getScreenHeight() {
		return mainStage.getHeight();
	}

	@Override
	public void pause() {
	}

	/**
	 * Inverse of toScreenX. Example: viewportWidth 800, zoom 2, position.x 400: screenX 0 gives
	 * (0-400)*2+400 = -400, and toScreenX(-400) gives 0 again.
	 */
	protected float toWorldX(float screenX) {
		return (screenX - camera.viewportWidth / 2) * camera.zoom + camera.position.x;
	}

	/**
	 * Y is not flipped, so the input must already use y-up viewport coordinates.
	 */
	protected float toWorldY(float screenY) {
		return (screenY - camera.viewportHeight / 2) * camera.zoom + camera.position.y;
	}

	/**
	 * Acting comes before drawing, and the culling area is updated just before drawing, so it uses
	 * this frame's camera position.
	 */
	@Override
	public void render(float delta) {
		if (!actingPaused) {
			actStage(delta);
		}
		backgroundStage.act(delta);
		overlayStage.act(delta);
		if (cullingEnabled) updateCullingArea();
		renderStages();
		afterRender(delta);
	}

	@Override
	public void resize(int width, int height) {
	}

	/**
	 * Registers a {@link BaseScreen.ResultListener ResultListener} to be notified
	 * of this screen's results.
	 */
	public void setResultListener(ResultListener listener) {
		resultListener = listener;
	}

	@Override
	public void resume() {
	}

	public float toScreenX(float worldX) {
		return (worldX - camera.position.x) / camera.zoom + camera.viewportWidth / 2;
	}

	@Override
	public boolean scrolled(float amountX, float amountY) {
		return false;
	}

	protected void setMainTouchEnabled(boolean value) {
		this.mainTouchEnabled = value;
	}

	@Override
	public void show() {
	}

	public float toScreenY(float worldY) {
		return (worldY - camera.position.y) / camera.zoom + camera.viewportHeight / 2;
	}

	@Override
	public boolean touchCancelled(int screenX, int screenY, int pointer, int button) {
		return false;
	}

	/**
	 * If the overlay handles a touch and overlayBlocksInput is false, the main stage is skipped.
	 * Otherwise the main stage also gets it. False is returned even when the main stage handled
	 * the touch. mainTouchEnabled gates only touch-down; drags and releases still reach the main
	 * stage.
	 */
	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		if (overlayStage.touchDown(screenX, screenY, pointer, button)) {
			if (!overlayBlocksInput) return true;
		}
		if (mainTouchEnabled) mainStage.touchDown(screenX, screenY, pointer, button);
		return false;
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		if (overlayStage.touchDragged(screenX, screenY, pointer)) {
			if (!overlayBlocksInput) return true;
		}
		mainStage.touchDragged(screenX, screenY, pointer);
		return false;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		if (overlayStage.touchUp(screenX, screenY, pointer, button)) {
			if (!overlayBlocksInput) return true;
		}
		mainStage.touchUp(screenX, screenY, pointer, button);
		return false;
	}

	public float getScreenWidth() {
		return mainStage.getWidth();
	}

	public void removeActor(Actor actor) {
		actor.remove();
	}

	/** Takes the actor out of the scene; unlike removeActor it is not overloaded by subclasses. */
	protected void removeFromScene(Actor actor) {
		actor.remove();
	}

	/**
	 * Removes the actor from whatever stage holds it. It is disposed only if it implements
	 * Disposable.
	 */
	public void removeAndDispose(Actor actor) {
		actor.remove();
		if (actor instanceof Disposable) ((Disposable) actor).dispose();
	}

	/**
	 * Must run before render or any input method, because those use the stages without null
	 * checks. A non-null batch marks the stages as built, so any later call returns at once.
	 */
	protected void initStages(final SpriteBatch theBatch) {
		if (batch != null) return; // Stages are already initialized.
		batch = theBatch;
		mainStage = new Stage(mainViewport, batch);
		// Only the overlay's children take touches, not its root; the
		// background stage takes none.
		overlayStage = new Stage(overlayViewport, batch);
		overlayStage.getRoot().setTouchable(Touchable.childrenOnly);
		// The background stage shares the overlay viewport and so its camera. Moving the main
		// camera does not move the background.
		backgroundStage = new Stage(overlayViewport, batch);
		backgroundStage.getRoot().setTouchable(Touchable.disabled);
		captureCamera();
		// The view size is published before initScreen so that subclasses already see the final
		// stage size.
		BaseGame.setViewSize(getScreenWidth(), getScreenHeight());
		initScreen();
	}
}
