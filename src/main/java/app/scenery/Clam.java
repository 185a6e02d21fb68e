package app.scenery;

import com.badlogic.gdx.scenes.scene2d.ui.Image;

import app.collision.GameActor;
import app.events.IdGenerator;
import app.game4.Atlases;
import app.game4.BoardSlot;
import app.game4.SoundManager;
import app.screen.ImageFactory;

/**
 * Open a clam when the board slot actor collides with it
 */
public class Clam extends GameActor {

	// fired when open
	public static final int snapEvent = IdGenerator.nextId();

	private Image closedImage;
	private Image openImage;

	public Clam() {
		setBodySize(45, 20);

		// add base case
		closedImage = ImageFactory.atlasImage(Atlases.levelAtlas, "clam");
		addActor(closedImage);
		closedImage.setX(-closedImage.getWidth()/2);
		closedImage.setY(-getHeight()/2-4);

		// add open case
		openImage = ImageFactory.atlasImage(Atlases.levelAtlas, "clam_open");
		addActor(openImage);
		openImage.setX(-openImage.getWidth()/2);
		openImage.setY(-getHeight()/2-4);

		// Sets the starting state: closed image shown and actor collisions on.
		close();
	}

	private void close() {
		closedImage.setVisible(true);
		openImage.setVisible(false);
		
		// enable collisions if they've since been disabled
		setActorCollisions(true);
	}

	private void open() {
		closedImage.setVisible(false);
		openImage.setVisible(true);
		
		// disable further collision checks
		setActorCollisions(false);

		fireEvent(snapEvent);
	}

	@Override
	public void onContact(GameActor collider) {
		super.onContact(collider);

		// open when the board hits it
		if(collider instanceof BoardSlot) {

			// notify the player with sound
	    	SoundManager.getInstance().play("hit");
			
			open();
		}
	}

	/**
	 * Back to closed and collidable, ready to snap again.
	 */
	public void reset() {
		close();
	}
}
