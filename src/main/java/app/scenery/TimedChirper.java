/*
 * An invisible, inert actor that fires chirpEvent at random times, first after 0 to 3 seconds and
 * then every 2 to 4 seconds; listeners decide what a chirp does.
 */
package app.scenery;

import com.badlogic.gdx.math.MathUtils;

import app.collision.GameActor;
import app.events.IdGenerator;

public class TimedChirper extends GameActor {
	
	public static final int chirpEvent = IdGenerator.nextId();
	private float timer;

	public TimedChirper() {
		setActorCollisions(false);
		setBoardCollisions(false);
		setGravityScale(0);
		
		timer = MathUtils.random(0f, 3f);
	}

	@Override
	public void update(float dt) {
		super.update(dt);
		
		timer = timer-dt;
		if(timer < 0) {
			timer = MathUtils.random(2f, 4f);
			fireEvent(chirpEvent);
		}
	}
}
