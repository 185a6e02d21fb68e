/*
 * Sets up a game with a static world size and one SpriteBatch. Each BaseScreen gets that batch and
 * the input focus when it is set. With debug on, it draws frame statistics over the screen after
 * the screen renders. The debug flag must already be true when create() runs, since the profiler
 * and label exist only if it was.
 */
package app.screen;

import app.collision.GameActor;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.FPSLogger;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.profiling.GLProfiler;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

// Enhance the Game with a world size, a shared batch
// and optional debug statistics
public abstract class BaseGame extends Game {
	public static float worldWidth;
	public static float worldHeight;
	protected SpriteBatch batch;
	private static float viewWidth;
	private static float viewHeight;
	private GLProfiler profiler;
	private Label fpsLabel;
	private float fpsTimer;
	private FPSLogger fpsLogger;
	protected boolean debug = false;

	public BaseGame(float worldWidth, float worldHeight) {
		setWorldSize(worldWidth, worldHeight);
	}

	public static void setViewSize(float w, float h) {
		Gdx.app.log("GdxGame", "setsize = " + w + " x " + h);
		viewWidth = w;
		viewHeight = h;
	}

	public void setWorldSize(float w, float h) {
		worldWidth = w;
		worldHeight = h;
	}

	public void create() {
		// Room for 2000 sprites per flush; a null shader makes SpriteBatch build its default one.
		batch = new SpriteBatch(2000, null);

		if (debug) {
			Gdx.app.log("GdxGame", "create stats");
			fpsLogger = new FPSLogger();
			profiler = new GLProfiler(Gdx.graphics);
			profiler.enable();
			Label.LabelStyle style = new Label.LabelStyle();
			style.fontColor = Color.YELLOW;
			style.font = new BitmapFont();
			fpsLabel = new Label("test", style);
			fpsLabel.setTouchable(Touchable.disabled);
		}
	}

	public void dispose() {
		super.dispose();
		// Nulling the batch makes a second dispose call skip it.
		if (batch != null) {
			batch.dispose();
			batch = null;
		}
	}

	public void render() {
		if (debug) {
			// Counters are zeroed before the screen renders so the figures cover this frame only.
			profiler.reset();
			GameActor.drawnCount = 0;
		}
		super.render(); // important!
		if (debug) {
			fpsTimer -= Gdx.graphics.getDeltaTime();
			if (fpsTimer < 0) {
				// The label text is rebuilt at most every 0.01 seconds of frame time.
				fpsTimer = 0.01f;
				int calls = profiler.getDrawCalls();
				int textures = profiler.getTextureBindings();
				int fps = Gdx.graphics.getFramesPerSecond();
				fpsLabel.setText("FPS : " + fps + "\nDraw calls : " + calls
						+ "\nTexture Binding :" + textures + "\nEntity Draws :"
						+ GameActor.drawnCount);
				fpsLabel.pack();
			}
			batch.begin();
			fpsLabel.draw(batch, 1);
			batch.end();

		}
	}

	/**
	 * The stages get the shared batch, and input goes to the screen, before super.setScreen calls
	 * show().
	 */
	@Override
	public void setScreen(Screen screen) {
		if (screen instanceof BaseScreen) {
			BaseScreen newScreen = (BaseScreen) screen;
			newScreen.initStages(batch);
			Gdx.input.setInputProcessor(newScreen);
		}
		super.setScreen(screen);
	}
}
