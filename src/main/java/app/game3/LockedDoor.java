/*
 * Door that shows a lock image and refuses to close until removeLock is called. lockId picks both
 * the panel region and the lock image; for example, lock 2 uses "n_door2" and "lock2".
 */
package app.game3;

import app.collision.GameActor;
import app.game2.GameAtlases;
import app.screen.ImageFactory;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class LockedDoor extends Door {

	// display a lock
	private boolean hasLock;
	private Image lockImage;
	private GameActor key;
	private int lockId;

	public LockedDoor(boolean horizontal, float gateSize, GameActor key, int lockId) {
		super(horizontal, gateSize);

		this.key = key;
		this.lockId = lockId;
		regionName = "n_door" + lockId;
	}

	private void attachLock() {
		// hasLock is false until buildPanels runs, so closeDoor still works before then.
		hasLock = true;

		String name = "lock" + lockId;
		addActor(lockImage = ImageFactory.atlasImage(GameAtlases.mainAtlas, name));
		lockImage.setX(-1 * (lockImage.getWidth() / 2));
		lockImage.setY(-1 * (lockImage.getHeight() / 2));
	}

	@Override
	public void buildPanels() {
		super.buildPanels();

		attachLock();
	}

	@Override
	public void closeDoor() {
		if (hasLock) {
			// only closing when lock is removed
			return;
		}
		super.closeDoor();
	}

	public int getLockId() {
		return lockId;
	}

	public GameActor getKey() {
		return key;
	}

	public void removeLock() {
		// Requires buildPanels to have run, since lockImage is created there.
		lockImage.remove();
		hasLock = false;
	}
}
