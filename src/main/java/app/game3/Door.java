/*
 * Animates a two-panel door together with a companion GameActor that it keeps in the world.
 * buildPanels must run before openDoor or closeDoor, because it sizes the body and creates the
 * panel images that those methods resize through timed actions. closeDoor sets the closed flag,
 * shrinks the panels, passes the companion to addDetached and starts a 0.3 s timer. When that
 * timer runs out, update calls openDoor, which restores the panel sizes and re-adds the companion
 * as a static body. Each change also plays a sound and fires an event.
 */
package app.game3;

import app.collision.GameActor;
import app.events.IdGenerator;
import app.game2.GameAtlases;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class Door extends DecoratedActor {

	public static final int OPEN_EVENT = IdGenerator.nextId();
	public static final int CLOSE_EVENT = IdGenerator.nextId();

	// top & bot, or right&left
	private Image leftPanel;
	private Image rightPanel;

	private GameActor attachment;
	private float autoCloseTimer;
	private boolean closed = false;
	private boolean horizontal;
	private float gateSize;
	protected String regionName;

	public Door(boolean horizontal, float gateSize) {
		setType(3);
		setSolid(false);

		this.horizontal = horizontal;
		this.gateSize = gateSize;
		padding = 200;
		// With attachable false, DecoratedActor never attaches an image to this door.
		attachable = false;
		regionName = "n_door";
	}

	/**
	 * Does nothing until onAdded() has created the attachment. On vertical doors the attachment sits 20
	 * units below the door's position.
	 */
	private void toggleAttachment(boolean show) {
		if (attachment != null) {
			if (show) {
				if (horizontal) {
					attachment.setPosition(getX(), getY());
				} else {
					attachment.setPosition(getX(), getY() - 20);
				}
				getWorld().addStaticBody(attachment);
			} else {
				getWorld().addDetached(attachment);
			}
		}
	}

	@Override
	public void update(float dt) {
		super.update(dt);

		if (closed) {
			// Each closeDoor call resets the timer to 0.3. The door therefore stays closed while
			// closeDoor keeps being called, and reopens about 0.3 s after the last call.
			autoCloseTimer -= dt;

			if (autoCloseTimer < 0) {
				openDoor();
			}
		}
	}

	@Override
	public float getPriority() {
		// Vertical doors sort by their top edge; horizontal ones use the bottom edge from
		// DecoratedActor.
		if (!horizontal) {
			// top
			return getTop();
		}
		return super.getPriority();
	}

	public void buildPanels() {
		if (horizontal) {
			setBodySize(gateSize, 88);
		} else {
			setBodySize(32, 124);
		}

		if (horizontal) {
			leftPanel = new Image(new NinePatch(GameAtlases.mainAtlas.findRegion(regionName), 2, 2, 4, 4));
			rightPanel = new Image(new NinePatch(GameAtlases.mainAtlas.findRegion(regionName), 2, 2, 4, 4));
			leftPanel.setSize(getWidth() / 2, 88);
			rightPanel.setSize(getWidth() / 2, 88);
			leftPanel.setX(-(getWidth() / 2));
			rightPanel.setX(0);
			leftPanel.setY(-(getHeight() / 2));
			rightPanel.setY(leftPanel.getY());
		} else {
			// top & bot panel is not symmetrical
			leftPanel = new Image(new NinePatch(GameAtlases.mainAtlas.findRegion(regionName + "_bot"), 4, 4, 4, 4));
			rightPanel = new Image(new NinePatch(GameAtlases.mainAtlas.findRegion(regionName + "_top"), 4, 4, 4, 64));
			// In vertical mode leftPanel is the bottom piece, 16 wide and half the body height.
			// rightPanel is the top piece, 60 units taller; with a 124-high body the heights are
			// 62 and 122.
			leftPanel.setSize(16, getHeight() / 2);
			rightPanel.setSize(16, (getHeight() / 2) + 60);
			leftPanel.setY(-(getHeight() / 2) - 4);
			leftPanel.setX(-(getWidth() / 2) + leftPanel.getWidth() / 2);
			rightPanel.setX(-(getWidth() / 2) + rightPanel.getWidth() / 2);
		}

		addActor(rightPanel);
		addActor(leftPanel);
	}

	public void openDoor() {
		if (!closed) {
			return;
		}

		closed = false;

		// Clearing pending actions first stops a half-finished close animation from overriding the
		// new size.
		leftPanel.clearActions();
		rightPanel.clearActions();

		if (horizontal) {
			leftPanel.addAction(Actions.sizeTo(getWidth() / 2, leftPanel.getHeight(), 0.3f));
			rightPanel.addAction(Actions.sizeTo(getWidth() / 2, rightPanel.getHeight(), 0.3f));
		} else {
			leftPanel.addAction(Actions.sizeTo(leftPanel.getWidth(), getHeight() / 2, 0.3f));
			rightPanel.addAction(Actions.sizeTo(rightPanel.getWidth(), getHeight() / 2 + 60, 0.3f));
		}

		toggleAttachment(true);
		SoundManager.getInstance().playSound("pintu_tutup");
		fireEvent(CLOSE_EVENT);
	}

	public boolean isOpen() {
		return !closed;
	}

	public void closeDoor() {
		autoCloseTimer = 0.3f;
		if (closed) {
			return;
		}

		closed = true;

		leftPanel.clearActions();
		rightPanel.clearActions();

		// Shrinks the panels to 10 wide, or to 12 and 72 high, in 0.15 s, which is half the time
		// openDoor takes to restore them.
		if (horizontal) {
			leftPanel.addAction(Actions.sizeTo(10, leftPanel.getHeight(), 0.15f));
			rightPanel.addAction(Actions.sizeTo(10, rightPanel.getHeight(), 0.15f));
		} else {
			leftPanel.addAction(Actions.sizeTo(leftPanel.getWidth(), 12, 0.15f));
			rightPanel.addAction(Actions.sizeTo(rightPanel.getWidth(), 72, 0.15f));
		}
		toggleAttachment(false);
		SoundManager.getInstance().playSound("pintu_buka");
		fireEvent(OPEN_EVENT);
	}

	@Override
	public void onAdded() {
		super.onAdded();

		// The attachment is created only once, so repeated onAdded() calls don't stack actors.
		if (horizontal) {
			if (attachment == null) {
				attachment = new GameActor();
				attachment.setBodySize(getWidth() + 10, 60);
				toggleAttachment(true);
			}
		} else {
			if (attachment == null) {
				attachment = new GameActor();
				attachment.setBodySize(30, 75);
				toggleAttachment(true);
			}
		}
	}

	@Override
	public void act(float delta) {
		super.act(delta);

		// Keeps rightPanel's right edge at width/2, or its top at height/2 - 4, while its size
		// animates, so it shrinks toward that edge rather than toward its origin.
		if (horizontal) {
			rightPanel.setX((getWidth() / 2) - rightPanel.getWidth());
		} else {
			rightPanel.setY((getHeight() / 2) - rightPanel.getHeight() - 4);
		}
	}
}
