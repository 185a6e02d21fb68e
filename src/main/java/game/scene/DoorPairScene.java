/*
 * Updates two door groups as the tension progress falls: crossing below 0.5 updates the group with
 * priority 3, and crossing below 0.25 the group with priority 4.
 */
package game.scene;

import app.collision.GameActor;

import game.level.DelayedActionGroup;

import java.util.Iterator;

public class DoorPairScene extends TensionScreen {
	private DelayedActionGroup doorA;
	private DelayedActionGroup doorB;
	private float lastProgress;

	@Override
	protected void onTensionLevel(float prog) {
		super.onTensionLevel(prog);
		// Only a downward crossing counts; lastProgress starts at 0, so the first call just
		// records the value.
		if(prog<0.5f && lastProgress>=0.5f) {
			openDoor(1);
		}
		if(prog<0.25f && lastProgress>=0.25f) {
			openDoor(2);
		}
		lastProgress = prog;
	}
	private void openDoor(int id) {
		if(id==1) {
			doorA.updateAll(player);
		}else if(id==2) {
			doorB.updateAll(player);
		}
	}
	protected void loadLevel() {
		super.loadLevel();
		Iterator<GameActor> iterator = actors.iterator();
		while(iterator.hasNext()) {
			GameActor obj = iterator.next();
			if(obj instanceof DelayedActionGroup) {
				DelayedActionGroup v = (DelayedActionGroup) obj;
				if(v.getPriority()==3) {
					doorA=v;
				}else if(v.getPriority()==4) {
					doorB=v;
				}
			}
		}
	}
	public DoorPairScene(String config, Config level) {
		super(config, level);
	}

}
