/*
 * Updates two action groups as tension progress falls below 0.5 and then 0.25, with a thunderstorm
 * each time. A thunderstorm also plays when a notice clears, at most once every 5 seconds.
 */
package game.scene;

import app.collision.GameActor;

import game.level.DelayedActionGroup;

import java.util.Iterator;

public class TimedSwitchScene  extends TensionScreen{
	private DelayedActionGroup switchA;
	private DelayedActionGroup switchB;
	private float timer;
	private float lastProgress;

	@Override
	protected void onTensionLevel(float prog) {
		// Downward crossings only, tracked through lastProgress, which starts at 0.
		if(prog<0.5f && lastProgress>=0.5f) {
			switchA.updateAll(player);
			playThunderStorm();
		}
		if(prog<0.25f && lastProgress>=0.25f) {
			switchB.updateAll(player);
			playThunderStorm();
		}
		lastProgress = prog;
	}
	public TimedSwitchScene(String config, Config level) {
		super(config, level);
	}
	@Override
	protected void act2(float delta) {
		super.act2(delta);
		if(timer>0)timer-=delta;
	}
	protected void clearNotice() {
		super.clearNotice();
		// act2 counts timer down to just below 0; a notice cleared within 5 s of the last storm
		// plays none.
		if(timer<=0) {
			playThunderStorm();
			timer = 5;
		}
	}
	protected void loadLevel() {
		super.loadLevel();
		Iterator<GameActor> iterator = actors.iterator();
		while(iterator.hasNext()) {
			GameActor obj = iterator.next();
			if(obj instanceof DelayedActionGroup) {
				DelayedActionGroup v = (DelayedActionGroup) obj;
				if(v.getPriority()==1) {
					this.switchA=v;
				}else if(v.getPriority()==2) {
					this.switchB=v;
				}
			}
		}
	}
}
