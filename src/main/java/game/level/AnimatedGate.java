package game.level;

import app.collision.ActorStage;
import app.collision.GameActor;
import app.events.IdGenerator;
import app.game4.SoundManager;
import app.screen.TweenManager;

import game.enemy.CharacterActor;

/**
 * A gate that grows upward from baseY to maxHeight when closing and shrinks to zero when opening.
 */
public abstract class AnimatedGate extends GameActor {
	public static final int ANIM_OPEN = IdGenerator.nextId();
	public static final int ANIM_CLOSE = IdGenerator.nextId();
	public static final int ANIM_SETTLED = IdGenerator.nextId();
	private float baseY;
	protected boolean closing, opening;
	private boolean settled;
	private final TweenManager timer = new TweenManager();
	private int index;
	private float maxHeight;

	public AnimatedGate(int index, float height) {
		this.index = index;
		this.maxHeight = height;
		setBodySize(64, height);
		// The gate stands where the map puts it and only grows and shrinks: nothing pushes it.
		setDynamic(false);
	}

	private void resetAnim() {
		fireEvent(ANIM_OPEN);
	}

	@Override
	public void update(float delta) {
		timer.update(delta);
		float h = getHeight();
		// the gate grows or shrinks at 600 units per second, kept standing on baseY
		if (closing) {
			// For example, a 120-unit gate closes fully in 0.2 seconds.
			h += delta * 600;
			float targetH = maxHeight;
			if (h >= targetH) {
				closing = false;
				fireEvent(ANIM_SETTLED);
				h = targetH;
			}
			setHeight(h);
			float dy = getHeight() / 2;
			setY(baseY + dy);
			if (ActorStage.debugDraw) {
				setDebug(true);
			}
		} else if (opening) {
			h -= delta * 600;
			if (h <= 0) {
				opening = false;
				fireEvent(ANIM_SETTLED);
				h = 0;
			}
			setHeight(h);
			float dy = getHeight() / 2;
			setY(baseY + dy);
			if (ActorStage.debugDraw) {
				setDebug(true);
			}
		}
	}

	/**
	 * A gate that stands holds back what runs into it; an open one (under 24 high) is hidden and
	 * touches nothing.
	 */
	@Override
	public void onContact(GameActor other) {
		// A character is held even while it has no body for other actors (a boss's long jump,
		// summon or stagger); a summoned weapon or a shot passes.
		other.pushOutOf(this, other instanceof CharacterActor);
	}

	/** It holds back a switched-off monkey too (MonkeyEnemy2.setAggressive(false)). */
	@Override
	public boolean holdsDisabled() {
		return true;
	}

	public void close() {
		if (opening) {
			opening = false;
		}
		closing = true;
		fireEvent(ANIM_CLOSE);
		final AnimatedGate gate = this;
		// 0.2 seconds after closing starts, resetAnim fires ANIM_OPEN.
		timer.addOneShot(0.2f, new Runnable() {

			@Override
			public void run() {
				gate.resetAnim();
			}
		});
		if (isAwake())
			SoundManager.getInstance().play("gate_close");
		// Settled turns true as closing starts, not when it finishes.
		settled = true;
	}

	/**
	 * Does not clear closing or opening, so an animation in progress keeps running on the next
	 * update.
	 */
	public void snapClosed() {
		setHeight(maxHeight);
		float dy = getHeight() / 2;
		setY(baseY + dy);
		if (ActorStage.debugDraw) {
			setDebug(true);
		}
		settled = true;
	}

	public float getMaxHeight() {
		return maxHeight;
	}

	public int getIndex() {
		return index;
	}

	public int getDirection() {
		// Returns 1 while closing, -1 while opening and 0 when idle.
		return closing ? 1 : opening ? -1 : 0;
	}

	public boolean isSettled() {
		return settled;
	}

	public void open() {
		if (closing) {
			closing = false;
		}
		opening = true;
		fireEvent(ANIM_OPEN);
		if (isAwake())
			SoundManager.getInstance().play("gate_open");
		settled = false;
	}

	public void snapOpen() {
		setHeight(0);
		float dy = getHeight() / 2;
		setY(baseY + dy);
		if (ActorStage.debugDraw) {
			setDebug(true);
		}
		settled = false;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	@Override
	public void refresh() {
		// baseY must be set before snapOpen positions the gate, and every refresh leaves it open
		// with height 0.
		baseY = getBottom();
		snapOpen();
		super.refresh();
	}
}
