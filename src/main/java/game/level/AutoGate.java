/*
 * A gate frame with an extra third index and a flag that decides its starting state. It ticks a
 * second tween timer alongside the inherited one, and when the flag is set, refresh leaves the
 * gate fully closed.
 */
package game.level;

import app.screen.TweenManager;

public class AutoGate extends GateFrame {
	private TweenManager timer2=new TweenManager();
	private final int index3;
	private boolean autoOpen;
	public AutoGate(int index3,float height,boolean autoOpen) {
		// Both inherited indexes are fixed at -1, so only index3 carries a value of its own.
		super(-1, -1,height);
		this.index3=index3;
		this.autoOpen=autoOpen;
	}
	@Override
	public void update(float delta) {
		super.update(delta);
		timer2.update(delta);
	}

	public int getIndex3() {
		return index3;
	}
	
	@Override
	public void refresh() {
		super.refresh();
		if(autoOpen) {
			snapClosed();
		}
	}
	public boolean isAutoOpen() {
		return autoOpen;
	}
}
