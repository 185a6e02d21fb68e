/*
 * Completion listener for the boss's landing animation; when playback ends it forces the boss into
 * idleState.
 */
package game.enemy;

import app.spine.SpineActor;

class LandingCallback implements SpineActor.CompleteListener {
	final /* synthetic */ EnemyBoss this$0;

	LandingCallback(final /* synthetic */ EnemyBoss enemyBoss) {
		this.this$0 = enemyBoss;
	}

	@Override
	public void onComplete() {
		this.this$0.setState(this.this$0.idleState, true);
	}
}
